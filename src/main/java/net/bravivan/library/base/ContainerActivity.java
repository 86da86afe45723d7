package net.bravivan.library.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.R;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.library.utils.ScreenUtil;

/**
 * Generic host for one fragment under a title bar. JumpUtil starts it with the extras
 * {@link #EXTRA_CLASS_NAME} (the fragment's class name), {@link #EXTRA_TITLE},
 * {@link #EXTRA_BUNDLE} (the fragment's arguments) and {@link #EXTRA_FULL_SCREEN} (true hides the
 * title bar). The hosted fragment reaches the title bar through the methods below.
 */
public class ContainerActivity extends BaseActivity {

    public static final String EXTRA_CLASS_NAME = "className";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BUNDLE = "bundle";
    public static final String EXTRA_FULL_SCREEN = "fullScreen";

    /**
     * Horizontal padding of an image button, in dp, when the caller gives none.
     */
    private static final int DEFAULT_IMAGE_PADDING = 10;

    private View navigationBar;
    private ImageView backButton;
    private TextView titleTextView;
    private LinearLayout actionLayout;
    private OnKeyDownListener onKeyDownListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        navigationBar = findViewById(R.id.container_navigation_bar);
        backButton = (ImageView) findViewById(R.id.container_navigation_bar_back);
        titleTextView = (TextView) findViewById(R.id.container_navigation_bar_title);
        actionLayout = (LinearLayout) findViewById(R.id.container_navigation_bar_action);
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        setTitle(title == null ? "" : title);
        if (intent.getBooleanExtra(EXTRA_FULL_SCREEN, false)) {
            hideNavigationBar();
        }
        // After a restart the fragment manager has already put the old fragment back.
        if (savedInstanceState == null) {
            Fragment fragment = newFragment(intent.getStringExtra(EXTRA_CLASS_NAME));
            if (fragment == null) {
                finish();
                return;
            }
            // Null when the caller passed none: the fragments read null arguments as "none given".
            fragment.setArguments(intent.getBundleExtra(EXTRA_BUNDLE));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, fragment)
                    .commit();
        }
    }

    private Fragment newFragment(String className) {
        try {
            return (Fragment) Class.forName(className).newInstance();
        } catch (Exception e) {
            LogUtil.logError("ContainerActivity", "cannot create fragment " + className + ": " + e);
            return null;
        }
    }

    /**
     * Keeps the title bar in step with setTitle.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * The listener sees every key first. Returning true there consumes the key; otherwise the
     * activity handles it as usual (back finishes).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (onKeyDownListener != null && onKeyDownListener.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnKeyDownListener(OnKeyDownListener onKeyDownListener) {
        this.onKeyDownListener = onKeyDownListener;
    }

    /**
     * Replaces what the title bar's back button does (by default it finishes the activity).
     */
    public void onBackButtonClick(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public TextView getNavigationBarTitle() {
        return titleTextView;
    }

    public String getTitleText() {
        return titleTextView.getText().toString();
    }

    public LinearLayout getActionLayout() {
        return actionLayout;
    }

    public void hideNavigationBar() {
        navigationBar.setVisibility(View.GONE);
    }

    public void showNavigationBar() {
        navigationBar.setVisibility(View.VISIBLE);
    }

    /**
     * Removes every button added to the right side of the title bar.
     */
    public void clearActionButton() {
        actionLayout.removeAllViews();
    }

    public ImageView addImageButton(@DrawableRes int imageRes, String tag, View.OnClickListener listener) {
        return addImageButton(imageRes, tag, listener, DEFAULT_IMAGE_PADDING);
    }

    /**
     * Adds an icon button at the right end of the title bar.
     *
     * @param tag     set as the view's tag and content description
     * @param padding horizontal padding around the icon, in dp
     */
    public ImageView addImageButton(@DrawableRes int imageRes, String tag, View.OnClickListener listener, int padding) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(imageRes);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setTag(tag);
        imageView.setContentDescription(tag);
        int paddingPx = ScreenUtil.dip2px(this, padding);
        imageView.setPadding(paddingPx, 0, paddingPx, 0);
        imageView.setOnClickListener(listener);
        actionLayout.addView(imageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    public TextView addTextButton(String text, View.OnClickListener listener) {
        return addTextButton(text, ContextCompat.getColor(this, R.color.libbase_title_button_text), listener);
    }

    /**
     * Adds a text button at the right end of the title bar.
     *
     * @param textColor the text colour (a colour value, not a resource id)
     */
    public TextView addTextButton(String text, @ColorInt int textColor, View.OnClickListener listener) {
        TextView textView = newTextButton(text, textColor, listener);
        int padding = ScreenUtil.dip2px(this, 10);
        textView.setPadding(padding, 0, padding, 0);
        actionLayout.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return textView;
    }

    /**
     * Adds a text button drawn on a background (for example a selector with an enabled and a
     * disabled state). The caller keeps the returned view to enable, disable or recolour it.
     *
     * @param textColor     the text colour (a colour value)
     * @param backgroundRes the button's background drawable
     */
    public TextView addTextButton(String text, @ColorInt int textColor, @DrawableRes int backgroundRes, View.OnClickListener listener) {
        TextView textView = newTextButton(text, textColor, listener);
        textView.setBackgroundResource(backgroundRes);
        int horizontal = ScreenUtil.dip2px(this, 12);
        int vertical = ScreenUtil.dip2px(this, 5);
        textView.setPadding(horizontal, vertical, horizontal, vertical);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ScreenUtil.dip2px(this, 6);
        params.rightMargin = ScreenUtil.dip2px(this, 6);
        actionLayout.addView(textView, params);
        return textView;
    }

    private TextView newTextButton(String text, int textColor, View.OnClickListener listener) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.libbase_title_button_text_size));
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        textView.setOnClickListener(listener);
        return textView;
    }
}
