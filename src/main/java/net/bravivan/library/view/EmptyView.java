/*
 * Vertical placeholder layout that shows an optional image, a primary line and a secondary line,
 * centered across and set above the vertical middle. init reads the XML attributes, or keeps
 * defaults when built without them. It adds five children in order: top spacer, image, two text
 * views and bottom spacer. It then applies the image and texts through the public setters, which
 * hide a text view whose text is empty.
 */
package net.bravivan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.R;
import net.bravivan.library.utils.ScreenUtil;

public class EmptyView extends LinearLayout {

    private ImageView imageView;
    private TextView primaryTextView;
    private TextView secondTextView;

    public EmptyView(Context context) {
        super(context);
        init(null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Defaults when an attribute is absent: no image, a 0x0 image size, the TextView's own
        // text size, dark gray and light gray text.
        int imageRes = 0;
        int imageWidth = 0;
        int imageHeight = 0;
        int primaryTextSize = 0;
        int primaryTextColor = android.graphics.Color.DKGRAY;
        String primaryText = "";
        int secondTextSize = 0;
        int secondTextColor = android.graphics.Color.LTGRAY;
        String secondText = "";

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.EmptyView);
            imageRes = typedArray.getResourceId(R.styleable.EmptyView_imageRes, 0);
            imageWidth = typedArray.getDimensionPixelSize(R.styleable.EmptyView_imageWidth, 0);
            imageHeight = typedArray.getDimensionPixelSize(R.styleable.EmptyView_imageHeight, 0);
            // getString gives null for an unset attribute; setPrimaryText treats null like empty
            // and hides the line.
            primaryText = typedArray.getString(R.styleable.EmptyView_primaryText);
            primaryTextSize = typedArray.getDimensionPixelSize(R.styleable.EmptyView_primaryTextSize, 0);
            primaryTextColor = typedArray.getColor(R.styleable.EmptyView_primaryTextColor,
                    android.graphics.Color.DKGRAY);
            secondText = typedArray.getString(R.styleable.EmptyView_secondText);
            secondTextSize = typedArray.getDimensionPixelSize(R.styleable.EmptyView_secondTextSize, 0);
            secondTextColor = typedArray.getColor(R.styleable.EmptyView_secondTextColor,
                    android.graphics.Color.LTGRAY);
            typedArray.recycle();
        }
        View spaceTop = new View(getContext());
        // Zero-height spacers with weights 1 and 2 split the leftover height one third above and
        // two thirds below; 300px spare puts 100px above the content and 200px below.
        LayoutParams params1 = new LayoutParams(0, 0);
        params1.weight = 1;
        spaceTop.setLayoutParams(params1);
        addView(spaceTop);

        imageView = new ImageView(getContext());
        // Without imageWidth and imageHeight attributes this is 0x0, so the image takes no space
        // even after setImage.
        LayoutParams params = new LayoutParams(imageWidth, imageHeight);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);

        primaryTextView = new TextView(getContext());
        primaryTextView.setGravity(Gravity.CENTER);
        if (primaryTextSize > 0) primaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, primaryTextSize);
        primaryTextView.setTextColor(primaryTextColor);
        // Added without layout params, so it gets the vertical LinearLayout default of full width
        // and wrapped height; its centered gravity centers the text.
        addView(primaryTextView);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Top margin computed by ScreenUtil.dip2px from 12 separates the second line from the
        // first.
        params.setMargins(0, ScreenUtil.dip2px(getContext(), 12), 0, 0);
        secondTextView = new TextView(getContext());
        secondTextView.setGravity(Gravity.CENTER);
        secondTextView.setLayoutParams(params);
        if (secondTextSize > 0) secondTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondTextSize);
        secondTextView.setTextColor(secondTextColor);
        addView(secondTextView);

        View spaceBottom = new View(getContext());
        LayoutParams params2 = new LayoutParams(0, 0);
        params2.weight = 2;
        spaceBottom.setLayoutParams(params2);
        addView(spaceBottom);

        // The setters use the child views, so they run only after all children are added.
        setImage(imageRes);
        setPrimaryText(primaryText);
        setSecondText(secondText);
    }

    public void setImage(int res) {
        // A res of 0 is ignored, so it never clears an image already shown.
        if (res != 0) imageView.setImageResource(res);
    }

    public void setPrimaryText(String text) {
        if (TextUtils.isEmpty(text)) {
            primaryTextView.setVisibility(GONE);
        } else {
            primaryTextView.setVisibility(VISIBLE);
            primaryTextView.setText(text);
        }
    }

    public void setSecondText(String text) {
        if (TextUtils.isEmpty(text)) {
            secondTextView.setVisibility(GONE);
        } else {
            secondTextView.setVisibility(VISIBLE);
            secondTextView.setText(text);
        }
    }
}
