/*
 * EditText whose accepted characters are fixed at construction from two XML attributes. The
 * constructor reads an input-type code and a maximum length, then initial installs a key listener
 * for that code. For codes 1 and 6 it also adds a text watcher that clears the field when the
 * first character is not allowed and otherwise forwards callbacks to the watcher given through
 * setTextWatcher. A positive maximum length installs a length filter.
 */
package net.bravivan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

import net.bravivan.library.R;

public class EditTextView extends EditText {

    /**
     * Codes 1 to 6 select a character set in initial; 0 or any other value leaves the default
     * input behaviour.
     */
    private int valueInputType = 0;
    private int valueMaxLength = 0;
    /**
     * Read at callback time, so it can be set after construction, but only the watchers for codes
     * 1 and 6 call it; null forwards nothing.
     */
    private TextWatcher mTextWatcher;

    public EditTextView(Context context) {
        this(context, null);
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditTextView);
        valueInputType = ta.getInt(R.styleable.EditTextView_EditTextView_valueInputType, 0);
        valueMaxLength = ta.getInt(R.styleable.EditTextView_EditTextView_valueMaxLength, 0);
        ta.recycle();
        initial();
    }


    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initial() {
        switch (valueInputType) {
            case 1:
                setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (mTextWatcher != null) {
                            mTextWatcher.onTextChanged(s, start, before, count);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        if (mTextWatcher != null) {
                            mTextWatcher.beforeTextChanged(s, start, count, after);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Typing 5 into an empty field fails this check and setText("") clears it.
                        // That fires this watcher again with length 0, which passes and is
                        // forwarded, so the outer watcher sees the empty text, not the rejected
                        // one.
                        if (s.length() > 0 && !getText().toString().startsWith(
                                "1")) {
                            setText("");
                            return;
                        }
                        if (mTextWatcher != null) {
                            mTextWatcher.afterTextChanged(s);
                        }
                    }
                });
                break;
            case 2:
                // Digits only, with no rule on the first digit.
                setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                break;
            case 3:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Accepts ASCII letters of both cases and digits, shown as a password.
                setKeyListener(new DigitsKeyListener() {

                    @Override
                    protected char[] getAcceptedChars() {
                        return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
                    }

                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }
                });
                break;
            case 4:
                setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                break;
            case 5:
                setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));
                break;
            case 6:
                setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (mTextWatcher != null) {
                            mTextWatcher.onTextChanged(s, start, before, count);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        if (mTextWatcher != null) {
                            mTextWatcher.beforeTextChanged(s, start, count, after);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Same rule as code 1, but a leading 0 or 1 is accepted: 0 and 13 stay, 7
                        // is cleared.
                        if (s.length() > 0 && !getText().toString().startsWith(
                                "0") && !getText().toString().startsWith("1")) {
                            setText("");
                            return;
                        }
                        if (mTextWatcher != null) {
                            mTextWatcher.afterTextChanged(s);
                        }
                    }
                });
                break;
        }
        if (valueMaxLength > 0) {
            // setFilters replaces any filters already on the view; with valueMaxLength 11, input
            // stops after 11 characters.
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    valueMaxLength)});
        }
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }
}
