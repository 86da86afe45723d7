/*
 * Connects an on-screen keypad to a PasswordView. The constructor attaches this one listener to
 * the ten digit buttons and the delete button found in the given view. Each tap is forwarded as a
 * single digit or a delete. The class is not itself a View, and setPasswordView must be called
 * before the first tap, because input and delete call into passwordView directly.
 */
package net.bravivan.yilive.view;

import android.view.View;

import net.bravivan.yilive.R;

public class PasswordInputView implements View.OnClickListener {

    private PasswordView passwordView;

    /**
     * The given view must contain all eleven ids, because a missing one makes findViewById return
     * null and the listener call fail.
     */
    public PasswordInputView(View view) {
        view.findViewById(R.id.input_0).setOnClickListener(this);
        view.findViewById(R.id.input_1).setOnClickListener(this);
        view.findViewById(R.id.input_2).setOnClickListener(this);
        view.findViewById(R.id.input_3).setOnClickListener(this);
        view.findViewById(R.id.input_4).setOnClickListener(this);
        view.findViewById(R.id.input_5).setOnClickListener(this);
        view.findViewById(R.id.input_6).setOnClickListener(this);
        view.findViewById(R.id.input_7).setOnClickListener(this);
        view.findViewById(R.id.input_8).setOnClickListener(this);
        view.findViewById(R.id.input_9).setOnClickListener(this);
        view.findViewById(R.id.input_delete).setOnClickListener(this);
    }

    public void setPasswordView(PasswordView passwordView) {
        this.passwordView = passwordView;
    }

    @Override
    public void onClick(View v) {
        // Each digit id maps to its own character and input_delete maps to delete. Any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.input_0:
                input("0");
                break;
            case R.id.input_1:
                input("1");
                break;
            case R.id.input_2:
                input("2");
                break;
            case R.id.input_3:
                input("3");
                break;
            case R.id.input_4:
                input("4");
                break;
            case R.id.input_5:
                input("5");
                break;
            case R.id.input_6:
                input("6");
                break;
            case R.id.input_7:
                input("7");
                break;
            case R.id.input_8:
                input("8");
                break;
            case R.id.input_9:
                input("9");
                break;
            case R.id.input_delete:
                delete();
                break;
        }
    }

    /**
     * Appending, the length limit and the completion callback are all handled by
     * PasswordView.input.
     */
    private void input(String value) {
        passwordView.input(value);
    }

    private void delete() {
        passwordView.delete();
    }
}
