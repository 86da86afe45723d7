/*
 * A horizontal form row built in code: a single-line label, a thin colored divider bar and an
 * editable value field that takes the remaining width. init reads styling from the FormEditDivider
 * attributes, or uses the same hard-coded defaults when the view is created without attributes. It
 * then adds the three children in that order and applies an input-type code that chooses the
 * allowed characters, the length limit and any leading-digit check. Callers read and write the
 * value through getValue and setValue, or reach the children directly. They can also attach one
 * outer TextWatcher, which the prefix-checking modes forward events to.
 */
package net.bravivan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.R;
import net.bravivan.library.utils.ScreenUtil;

/**
 * 可编辑的表单属性
 */
public class FormEditsView extends LinearLayout {

    /**
     * Outer watcher set through setTextWatcher. Only the inner watchers added for input types 1
     * and 6 forward events to it, so with other types it is stored but not called. It may be null,
     * which each forwarding call checks.
     */
    private TextWatcher textWatcher;

    /**
     * 基础布局属性
     */
    private ImageView dividerImage;

    private EditText valueEditText;

    /**
     * Label showing the name attribute, exposed through getNameTextView so callers can restyle it
     * after construction.
     */
    private TextView nameTextView;

    /**
     * Code-only constructor: with no attribute set, init uses the default sizes and colors and
     * empty name and hint.
     */
    public FormEditsView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Inflation constructor; attrs carries the FormEditDivider values from XML.
     */
    public FormEditsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Called only from the constructors. Each call adds three more children, so it must run once
     * per instance.
     */
    private void init(AttributeSet attrs) {
        String name, valueHint;
        int width, nameTextSize, nameTextColor, namePadding, dividerColor, height, valueTextSize, valueTextColor, valueHintColor, valuePaddingRight, inputType, valueMaxLength;
        if (attrs != null) {
            // The defaults below mirror the else branch, so an attribute missing from XML gets the
            // same value as in a code-created view. Dimensions come back already converted to
            // pixels.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FormEditDivider);
            name = typedArray.getString(R.styleable.FormEditDivider_FormEditDivider_name);
            width = typedArray.getDimensionPixelSize(R.styleable.FormEditDivider_FormEditDivider_nameWidth, ScreenUtil.dip2px(getContext(), 0));
            nameTextSize = typedArray.getDimensionPixelSize(R.styleable.FormEditDivider_FormEditDivider_nameTextSize, ScreenUtil.dip2px(getContext(), 15));
            nameTextColor = typedArray.getColor(R.styleable.FormEditDivider_FormEditDivider_nameTextColor, Color.parseColor("#111111"));
            namePadding = typedArray.getDimensionPixelSize(R.styleable.FormEditDivider_FormEditDivider_namePadding, ScreenUtil.dip2px(getContext(), 12));
            dividerColor = typedArray.getColor(R.styleable.FormEditDivider_FormEditDivider_dividerColor, Color.parseColor("#ededed"));
            height = typedArray.getDimensionPixelSize(R.styleable.FormEditDivider_FormEditDivider_height, ScreenUtil.dip2px(getContext(), 13));
            valueHint = typedArray.getString(R.styleable.FormEditDivider_FormEditDivider_valueHint);
            valueTextSize = typedArray.getDimensionPixelSize(R.styleable.FormEditDivider_FormEditDivider_valueTextSize, ScreenUtil.dip2px(getContext(), 15));
            valueTextColor = typedArray.getColor(R.styleable.FormEditDivider_FormEditDivider_valueTextColor, Color.parseColor("#111111"));
            valueHintColor = typedArray.getColor(R.styleable.FormEditDivider_FormEditDivider_valueTextColorHint, Color.parseColor("#cccccc"));
            valuePaddingRight = typedArray.getDimensionPixelSize(R.styleable.FormEditDivider_FormEditDivider_valuePaddingRight, ScreenUtil.dip2px(getContext(), 12));
            // A value of 0 for either integer means no length limit and no special input handling.
            valueMaxLength = typedArray.getInt(R.styleable.FormEditDivider_FormEditDivider_valueMaxLength, 0);
            inputType = typedArray.getInt(R.styleable.FormEditDivider_FormEditDivider_valueInputType, 0);
            // Recycled after every needed value has been copied into locals.
            typedArray.recycle();
        } else {
            name = "";
            width = ScreenUtil.dip2px(getContext(), 0);
            nameTextSize = ScreenUtil.dip2px(getContext(), 15);
            nameTextColor = Color.parseColor("#111111");
            namePadding = ScreenUtil.dip2px(getContext(), 12);
            dividerColor = Color.parseColor("#ededed");
            height = ScreenUtil.dip2px(getContext(), 13);
            valueHint = "";
            valueTextSize = ScreenUtil.dip2px(getContext(), 15);
            valueTextColor = Color.parseColor("#111111");
            valueHintColor = Color.parseColor("#cccccc");
            valuePaddingRight = ScreenUtil.dip2px(getContext(), 12);
            inputType = 0;
            valueMaxLength = 0;
        }
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameTextView = new TextView(getContext());
        // A width of 0 (the default) lets the label size to its text; any other value fixes its
        // width in pixels.
        if (width == 0) {
            nameTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {
            nameTextView.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
        }
        nameTextView.setSingleLine(true);
        nameTextView.setPadding(namePadding, 0, namePadding, 0);
        // Sizes are already pixels from getDimensionPixelSize or dip2px, so they are applied in px
        // units rather than being scaled again as sp.
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
        nameTextView.setTextColor(nameTextColor);
        nameTextView.setText(name);
        addView(nameTextView);
        dividerImage = new ImageView(getContext());
        // The divider width comes from converting 10 with px2dip; its height comes from the height
        // attribute, which defaults to 13dp in pixels.
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams((int) ScreenUtil.px2dip(getContext(), 10), height);
        dividerImage.setLayoutParams(dividerLayoutParams);
        dividerImage.setBackgroundColor(dividerColor);
        addView(dividerImage);
        valueEditText = new EditText(getContext());
        // Zero width with weight 1 makes the field fill whatever space the label and divider
        // leave.
        LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        editLayoutParams.weight = 1f;
        valueEditText.setLayoutParams(editLayoutParams);
        valueEditText.setGravity(Gravity.CENTER_VERTICAL);
        valueEditText.setSingleLine(true);
        // Left padding reuses namePadding, so the label and the value keep the same gap on each
        // side of the divider.
        valueEditText.setPadding(namePadding, 0, valuePaddingRight, 0);
        valueEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        valueEditText.setTextColor(valueTextColor);
        valueEditText.setHintTextColor(valueHintColor);
        valueEditText.setHint(valueHint);
        // A fully transparent color replaces the default EditText background drawable.
        valueEditText.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Input-type codes: 1 and 6 accept digits with a required leading digit and 11 characters;
        // 2 accepts digits; 3 accepts letters and digits as a password; 4 accepts digits and '.';
        // 5 accepts digits plus X or x. Any other value keeps the default keyboard.
        switch (inputType) {
            case 1:
                valueEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                valueEditText.addTextChangedListener(new TextWatcher() {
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
                        // Rejects a whole value whose first character is not 1 by clearing it.
                        // Example: typing 2 into an empty field gives "2". setText("") then
                        // re-enters this method with empty text, which is forwarded to the outer
                        // watcher. The outer call returns without forwarding, so the outer watcher
                        // sees only the cleared text.
                        if (valueEditText.length() > 0 && !valueEditText.getText().toString().startsWith("1")) {
                            valueEditText.setText("");
                        } else if (textWatcher != null) {
                            textWatcher.afterTextChanged(s);
                        }
                    }
                });
                // 11-digit number, configured length is ignored
                valueMaxLength = 11;
                break;
            case 2:
                valueEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                break;
            case 3:
                valueEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // setKeyListener replaces the field's input type with the listener's own.
                // getInputType is therefore overridden to keep the password class set just above,
                // instead of the numeric type a DigitsKeyListener reports.
                valueEditText.setKeyListener(new DigitsKeyListener() {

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
                valueEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                break;
            case 5:
                valueEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));
                break;
            case 6:
                valueEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                valueEditText.addTextChangedListener(new TextWatcher() {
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
                        // Same clearing rule as type 1, but both 0 and 1 are accepted as the first
                        // digit. For example, "05" is kept and forwarded, while "5" is cleared.
                        if (valueEditText.length() > 0 && !valueEditText.getText().toString().startsWith("0") && !valueEditText.getText().toString().startsWith("1")) {
                            valueEditText.setText("");
                        } else if (textWatcher != null) {
                            textWatcher.afterTextChanged(s);
                        }
                    }
                });
                // Fixed 11-character limit, overriding any configured length as in type 1.
                valueMaxLength = 11;
                break;
        }
        // LengthFilter replaces any existing filters on the field; a limit of 0 leaves input
        // unbounded.
        if (valueMaxLength > 0) {
            valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(valueMaxLength)});
        }
        addView(valueEditText);
    }

    public String getValue() {
        return valueEditText.getText().toString();
    }

    /**
     * Null is ignored and leaves the current text. setText still runs the length filter and any
     * input-type watcher, so a value breaking its prefix rule ends up cleared. The cursor then
     * moves to the end so further typing appends.
     */
    public void setValue(String value) {
        if (value != null) {
            valueEditText.setText(value);
            valueEditText.setSelection(valueEditText.length());
        }
    }

    public TextView getNameTextView() {
        return nameTextView;
    }

    public EditText getValueEditText() {
        return valueEditText;
    }

    /**
     * Replaces any previous outer watcher; passing null stops forwarding.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }
}
