/*
 * Wraps a search bar view made of a back button, a text input and a type button whose label and
 * action depend on the mode. Taps and the keyboard search action go to a CallBack, so setCallBack
 * must be called before the user can interact. In DIF_TYPE mode the button opens type selection.
 * In SEARCH_TYPE mode it searches the trimmed input, or calls onSearch when the input is blank.
 */
package net.bravivan.yilive.circle.search;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;

public class CircleSearchBar implements View.OnClickListener{
    public static final int DIF_TYPE = 0;
    public static final int SEARCH_TYPE = 1;
    private EditText editInput;
    private TextView typeText;
    interface CallBack {
        void onGoBack();

        void onEdit();

        void selectType();

        void onSearch();

        void search(String str);
    }

    private CallBack callBack;
    /**
     * The bar starts in search mode; setType changes the mode and the button label together.
     */
    private int type = SEARCH_TYPE;


    public CircleSearchBar(View view) {
        view.findViewById(R.id.search_bar_back).setOnClickListener(this);
        editInput = (EditText) view.findViewById(R.id.search_bar_input);
        typeText = (TextView) view.findViewById(R.id.search_type_layout);
        editInput.setOnClickListener(this);
        typeText.setOnClickListener(this);
        editInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions return false and
                // are left to the editor. The text passed on here is not trimmed, unlike the text
                // from the button.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    callBack.search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_bar_back:
                callBack.onGoBack();
                break;
            case R.id.search_bar_input:
                callBack.onEdit();
                break;
            case R.id.search_type_layout:
                if(type == DIF_TYPE) {
                    callBack.selectType();
                } else if(type == SEARCH_TYPE) {
                    // Input made only of whitespace counts as empty, so it calls onSearch rather
                    // than searching for spaces.
                    if(!TextUtils.isEmpty(editInput.getText().toString().trim())){
                        callBack.search(editInput.getText().toString().trim());
                    } else {
                        callBack.onSearch();
                    }
                }
                break;
        }
    }

    public void setEditInput(String str) {
        if(!TextUtils.isEmpty(str)) {
            editInput.setText(str);
            // Places the cursor after the inserted text.
            editInput.setSelection(str.length());
        } else {
            editInput.setText("");
        }
    }

    public void hideInputMethod() {
        // Closes the keyboard and then drops focus; showInputMethod opens the keyboard and then
        // requests focus.
        Utils.closeInputMethod(editInput.getContext(), editInput);
        editInput.clearFocus();
    }

    public void showInputMethod() {
        Utils.openInputMethod(editInput.getContext(), editInput);
        editInput.requestFocus();
    }

    public void setCallBack(CallBack callBack){
        this.callBack = callBack;
    }

    public void setType(int type){
        this.type = type;
        if(type == DIF_TYPE){
            typeText.setText("分类");
        }else if(type == SEARCH_TYPE){
            typeText.setText("搜索本圈");
        }
    }
}
