package net.bravivan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.R;

/**
 * 可选择的表单属性: a row with the name on the left, the chosen value (or a hint) on the right and
 * an arrow after it. The caller opens the chooser from its click listener and writes the result back
 * with {@link #setValue(CharSequence)}.
 */
public class FormSelectView extends LinearLayout {

    private TextView valueTextView;
    private ImageView arrowImageView;

    public FormSelectView(Context context) {
        super(context);
        init(null);
    }

    public FormSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.form_row_min_height));
        LayoutInflater.from(getContext()).inflate(R.layout.view_form_select, this, true);
        TextView nameTextView = (TextView) findViewById(R.id.form_select_name);
        valueTextView = (TextView) findViewById(R.id.form_select_value);
        arrowImageView = (ImageView) findViewById(R.id.form_select_arrow);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FormSelectView);
            nameTextView.setText(typedArray.getString(R.styleable.FormSelectView_FormSelectView_name));
            valueTextView.setText(typedArray.getString(R.styleable.FormSelectView_FormSelectView_value));
            valueTextView.setHint(typedArray.getString(R.styleable.FormSelectView_FormSelectView_hint));
            typedArray.recycle();
        }
    }

    public String getValue() {
        return valueTextView.getText().toString();
    }

    public void setValue(CharSequence value) {
        valueTextView.setText(value);
    }

    public TextView getValueTextView() {
        return valueTextView;
    }

    /**
     * Hides the arrow, e.g. for a value that cannot be changed; the value then keeps the row's
     * right padding.
     */
    public void hideArrow() {
        arrowImageView.setVisibility(GONE);
        setValuePaddingRight(getResources().getDimensionPixelSize(R.dimen.form_padding));
    }

    public void showArrow() {
        arrowImageView.setVisibility(VISIBLE);
        setValuePaddingRight(0);
    }

    private void setValuePaddingRight(int right) {
        valueTextView.setPadding(valueTextView.getPaddingLeft(), valueTextView.getPaddingTop(),
                right, valueTextView.getPaddingBottom());
    }
}
