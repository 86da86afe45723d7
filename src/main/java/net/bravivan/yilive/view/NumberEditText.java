/*
 * An EditText that takes only digits and dots and, after every change, trims the text to fit the
 * integerDigits and decimalDigits limits. Most violations drop the last character. A leading dot
 * clears the field, and so does a value that does not start with "0" when integerDigits is 0. An
 * optional outer TextWatcher gets every event, and its afterTextChanged sees the already corrected
 * text. getNumber parses the text into a double and returns 0 when the text is empty or fails to
 * parse.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigDecimal;

import net.bravivan.yilive.R;

public class NumberEditText extends EditText {

    private int integerDigits;
    private int decimalDigits;
    private TextWatcher textWatcher;

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        integerDigits = 0;
        decimalDigits = 0;
        init(attrs);
    }

    public NumberEditText(Context context) {
        this(context, null);
    }

    private void init(AttributeSet attrs) {
        // Limits typed characters to the ten digits and '.'. This alone does not stop several dots
        // or too many digits.
        setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NumberEditText);
            // Both digit limits default to 0.
            integerDigits = typedArray.getInteger(R.styleable.NumberEditText_NumberEditText_integerDigits, 0);
            decimalDigits = typedArray.getInteger(R.styleable.NumberEditText_NumberEditText_decimalDigits, 0);
            typedArray.recycle();
        }
        // This internal watcher is always installed. setTextWatcher only sets the delegate it
        // forwards to, so checkInput always runs before the outer afterTextChanged.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any setText inside checkInput fires this watcher again, so a pasted value that
                // is too long is trimmed one character per pass until it fits.
                checkInput();
                if (textWatcher != null) {
                    // Passes getText() rather than s, so the outer watcher sees the text after
                    // checkInput corrected it.
                    textWatcher.afterTextChanged(getText());
                }
            }
        });
    }

    private void checkInput() {
        String string = getText().toString();
        if (!TextUtils.isEmpty(string)) {
            // Example: ".5" is cleared entirely.
            if (string.startsWith(".")) {
                setText("");
            } else if (integerDigits == 0) {
                if (!string.startsWith("0")) {
                    setText("");
                } else if (!string.equals("0") && !string.startsWith("0.")) {
                    setText("");
                } else if (getPointCount(string) > 1) {
                    setText(string.substring(0, string.length() - 1));
                    setSelection(getText().length());
                }
            } else if (string.startsWith("00")) {
                setText(string.substring(0, string.length() - 1));
                setSelection(getText().length());
            } else if (string.contains(".")) {
                // With integerDigits 2, "123." has its dot at index 3, so the last character is
                // dropped, giving "123".
                if (string.indexOf(".") > integerDigits) {
                    setText(string.substring(0, string.length() - 1));
                    setSelection(getText().length());
                } else if (string.length() - string.indexOf(".") - 1 > decimalDigits) {
                    setText(string.substring(0, string.length() - 1));
                    setSelection(getText().length());
                } else if (getPointCount(string) > 1) {
                    setText(string.substring(0, string.length() - 1));
                    setSelection(getText().length());
                }
            } else if (string.length() > integerDigits) {
                setText(string.substring(0, string.length() - 1));
                setSelection(getText().length());
            }
        }
    }

    /**
     * Counts the '.' characters, e.g. 2 for "1.2.".
     */
    private int getPointCount(String string) {
        int count = 0;
        for (int i = 0; i < string.length(); i++) {
            if (string.substring(i, i + 1).equals(".")) {
                count++;
            }
        }
        return count;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    /**
     * Parses through BigDecimal. Any exception is printed and 0 is returned, so 0 can mean empty,
     * zero or unparsable.
     */
    public double getNumber() {
        try {
            if (length() > 0) {
                BigDecimal decimal = new BigDecimal(getText().toString());
                return decimal.doubleValue();
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
