/*
 * Two-button dialog whose checkbox stores a per-type flag in shared preferences. The type string
 * comes from the arguments Bundle and selects which int key each checkbox change writes, 1 when
 * checked and 0 when unchecked. The value is written at the moment of toggling, not on a button
 * press, so it stays even if the user then taps the negative button. Both buttons call the
 * optional Operator and then dismiss.
 */
package net.bravivan.yilive.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.yilive.R;

public class TwoButtonDialogWithRemind extends BaseDialogFragment implements View.OnClickListener {

    private Operator operator;
    private String type;
    private CheckBox checkBox;

    /**
     * Only the type is placed in the arguments, and the texts come from the layout.
     */
    public static TwoButtonDialogWithRemind newInstance(String type) {
        return newInstance(JumpUtil.BundleBuilder.newBuilder()
                .putString("type", type)
                .getBundle());
    }

    public static TwoButtonDialogWithRemind newInstance(Bundle arguments) {
        TwoButtonDialogWithRemind twoButtonDialog = new TwoButtonDialogWithRemind();
        twoButtonDialog.setArguments(arguments);
        return twoButtonDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills type before findViews so the checkbox listener can read it.
        init();
        setContentView(R.layout.dialog_two_button_with_remind);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        // Must be non-null when the box is toggled, because a switch on a null String throws
        // NullPointerException.
        type = bundle.getString("type");
    }

    @Override
    protected void findViews() {
        checkBox = (CheckBox) findView(R.id.remind_check);
        TextView btnPositive = (TextView) findView(R.id.dialog_positive_button);
        TextView btnNegative = (TextView) findView(R.id.dialog_negative_button);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: with type "运营商", checking writes "yys" = 1 and unchecking writes "yys"
                // = 0; any type outside the three cases writes nothing.
                switch (type) {
                    case "周边事":
                        if (isChecked) {
                            SharedPreferenceUtil.saveIntContent(getContext(), "zbs", 1);
                        } else {
                            SharedPreferenceUtil.saveIntContent(getContext(), "zbs", 0);
                        }
                        break;
                    case "运营商":
                        if (isChecked) {
                            SharedPreferenceUtil.saveIntContent(getContext(), "yys", 1);
                        } else {
                            SharedPreferenceUtil.saveIntContent(getContext(), "yys", 0);
                        }
                        break;
                    case "钱包子":
                        if (isChecked) {
                            SharedPreferenceUtil.saveIntContent(getContext(), "qdz", 1);
                        } else {
                            SharedPreferenceUtil.saveIntContent(getContext(), "qdz", 0);
                        }
                        break;
                }
            }
        });
        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
    }

    /**
     * Set apart from the arguments; without it the buttons only dismiss.
     */
    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public interface Operator {

        void clickPositiveButton();

        void clickNegativeButton();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_positive_button:
                if (operator != null) {
                    operator.clickPositiveButton();
                }
                // Dismissal follows the callback in every case, operator or not.
                dismiss();
                break;
            case R.id.dialog_negative_button:
                if (operator != null) {
                    operator.clickNegativeButton();
                }
                dismiss();
                break;
        }
    }
}
