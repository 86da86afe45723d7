/*
 * Builds a vertical icon-over-label layout in code and keeps the icon and text colour in step with
 * the view's selected state. Every path that changes an icon, a colour or the selection ends in
 * refresh, which applies the pair matching isSelected. Initial values come from the
 * BottomMenuItemView styleable attributes, with fixed default text colours when those attributes
 * are absent. BottomMenuView reads getFragment to decide which fragment to show.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

/**
 * One item of the bottom menu: an icon over a label, drawn in its selected or normal look. The
 * item names the fragment it shows (app:BottomMenuItemView_fragment, a class name).
 */
public class BottomMenuItemView extends LinearLayout {

    /**
     * Both children are created once in the constructor, after the attributes are read, and are
     * never replaced.
     */
    private final ImageView imageView;
    private final TextView textView;
    private String fragment;
    /**
     * Drawable resource ids for the normal and selected looks, set from attributes or
     * setImageResource.
     */
    private int icon;
    private int iconSelected;
    private int textColor;
    private int textColorSelected;

    public BottomMenuItemView(Context context) {
        this(context, null);
    }

    public BottomMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        String text = null;
        textColor = Color.parseColor("#888888");
        textColorSelected = Color.parseColor("#E62129");
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BottomMenuItemView);
            fragment = array.getString(R.styleable.BottomMenuItemView_BottomMenuItemView_fragment);
            text = array.getString(R.styleable.BottomMenuItemView_BottomMenuItemView_text);
            icon = array.getResourceId(R.styleable.BottomMenuItemView_BottomMenuItemView_icon, 0);
            // When no selected icon is given it falls back to the normal one, so an item with only
            // an icon shows the same image in both states.
            iconSelected = array.getResourceId(R.styleable.BottomMenuItemView_BottomMenuItemView_iconSelected, icon);
            textColor = array.getColor(R.styleable.BottomMenuItemView_BottomMenuItemView_textColor, textColor);
            textColorSelected = array.getColor(R.styleable.BottomMenuItemView_BottomMenuItemView_textColorSelected, textColorSelected);
            array.recycle();
        }
        // Children are added only after attribute parsing: first the 22 dp icon square, then the
        // label with a 2 dp top margin.
        imageView = new ImageView(context);
        int size = ScreenUtil.dip2px(context, 22);
        addView(imageView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextSize(11);
        textView.setText(text);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = ScreenUtil.dip2px(context, 2);
        addView(textView, textParams);
        // refresh runs last because it needs both child views and the parsed values to apply the
        // initial look.
        refresh();
    }

    /**
     * Class name of the fragment this item shows.
     */
    public String getFragment() {
        return fragment;
    }

    public void setImageResource(int icon, int iconSelected) {
        this.icon = icon;
        this.iconSelected = iconSelected;
        // refresh applies the new pair at once, without waiting for a change in selection.
        refresh();
    }

    /**
     * Note the order: the selected colour comes first.
     */
    public void setTextResource(int textColorSelected, int textColor) {
        this.textColorSelected = textColorSelected;
        this.textColor = textColor;
        refresh();
    }

    /**
     * Gives the icon the larger size of the themed menu art.
     */
    public void setSize() {
        // refresh never touches layout params, so the 28 dp square stays through later selection
        // changes.
        int size = ScreenUtil.dip2px(getContext(), 28);
        imageView.setLayoutParams(new LayoutParams(size, size));
    }

    @Override
    public void setSelected(boolean selected) {
        // View stores the new state first, so refresh sees it through isSelected.
        super.setSelected(selected);
        refresh();
    }

    private void refresh() {
        int resId = isSelected() ? iconSelected : icon;
        // A resource id of 0 skips the call, so the previously set drawable stays in place.
        if (resId != 0) {
            imageView.setImageResource(resId);
        }
        textView.setTextColor(isSelected() ? textColorSelected : textColor);
    }
}
