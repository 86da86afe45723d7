/*
 * Inflates a circle-info layout into itself and, once attached, listens to its enclosing
 * AppBarLayout so that every scroll offset drives a blend between collapsed and expanded looks.
 * onOffsetChanged turns the offset into a fraction, 1 when fully expanded and 0 at maxOffset, and
 * updateViews uses that fraction to set this view's translation, the top and bottom container
 * heights, side padding, avatar size and title text size. Padding, image and text sizes come from
 * styled attributes, with dimension resources as the fallback. The fixed dp heights and maxOffset
 * are computed on the first offset callback. In the layout editor no listener is added and the
 * expanded state is drawn once instead.
 */
package net.bravivan.yilive.circle.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.view.VerticalArrangeView;

public class CollapsingHeaderView extends LinearLayout implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Set on the first onOffsetChanged so the dp conversions in calculateValues run only once.
     */
    private boolean valuesCalculatedAlready = false;

    private FrameLayout collapsingContainer;
    private LinearLayout collapsingBottom;
    private LinearLayout collapsingBottomLayout;
    private RelativeLayout collapsingTop;

    private ImageView circleIcon;
    private ImageView circleBg;
    private TextView circleTitle;
    private TextView circleFs;
    private TextView circleGz;

    private VerticalArrangeView verticalType;
    private VerticalArrangeView verticalAsk;
    private VerticalArrangeView verticalContact;
    private VerticalArrangeView verticalMessage;
    private VerticalArrangeView verticalHelp;

    private AppBarLayout appBarLayout;

    /**
     * Filled by calculateValues: 44dp, 110dp and 60dp respectively.
     */
    private float collapsedHeight;
    private float expandedHeight;
    private float collapsedBottom;

    /**
     * Scroll distance (126dp) at which the fraction passed to updateViews reaches 0.
     */
    private float maxOffset;

    private float collapsedPadding;
    private float expandedPadding;
    private float collapsedImageSize;
    private float expandedImageSize;
    private float collapsedTextSize;
    private float expandedTextSize;

    public LinearLayout getCollapsingBottomLayout() {
        return collapsingBottomLayout;
    }

    public CollapsingHeaderView(final Context context) {
        this(context, null);
    }

    public CollapsingHeaderView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fragment_collapsing_circle_info, this, true);

        // Attributes are read by raw index into the styleable array, so each index must match that
        // attribute's position there. A missing attribute yields the -1 default.
        final TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.CollapsingHeaderView, 0, 0);
        try {
            collapsedPadding = attrArray.getDimension(1, -1);
            expandedPadding = attrArray.getDimension(4, -1);
            collapsedImageSize = attrArray.getDimension(0, -1);
            expandedImageSize = attrArray.getDimension(3, -1);
            collapsedTextSize = attrArray.getDimension(2, -1);
            expandedTextSize = attrArray.getDimension(5, -1);
        } finally {
            // Recycling in finally releases the TypedArray even if a read throws.
            attrArray.recycle();
        }

        final Resources resources = getResources();
        // A negative value means the attribute was not given, so an explicit 0 is kept and only -1
        // falls back to the resource default.
        if (collapsedPadding < 0) {
            collapsedPadding = resources.getDimension(R.dimen.default_collapsed_padding);
        }
        if (expandedPadding < 0) {
            expandedPadding = resources.getDimension(R.dimen.default_expanded_padding);
        }
        if (collapsedImageSize < 0) {
            collapsedImageSize = resources.getDimension(R.dimen.default_collapsed_image_size);
        }
        if (expandedImageSize < 0) {
            expandedImageSize = resources.getDimension(R.dimen.default_expanded_image_size);
        }
        if (collapsedTextSize < 0) {
            collapsedTextSize = resources.getDimension(R.dimen.default_collapsed_text_size);
        }
        if (expandedTextSize < 0) {
            expandedTextSize = resources.getDimension(R.dimen.default_expanded_text_size);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Views are looked up here rather than in the constructor because findAppBarLayout needs
        // getParent, which is only set once the view is attached.
        findViews();

        if (!isInEditMode()) {
            appBarLayout.addOnOffsetChangedListener(this);
        } else {
            setExpandedValuesForEditMode();
        }
    }

    private void findViews() {
        collapsingContainer = (FrameLayout) findViewById(R.id.collapsing_top_container);
        collapsingBottom = (LinearLayout) findViewById(R.id.collapsing_bottom_container);
        collapsingBottomLayout = (LinearLayout) findViewById(R.id.collapsing_bottom_layout);
        collapsingTop = (RelativeLayout) findViewById(R.id.collapsing_top_layout);
        circleIcon = (ImageView) findViewById(R.id.fragment_circle_iv_icon);
        circleBg = (ImageView) findViewById(R.id.collapsing_top_image);
        circleTitle = (TextView) findViewById(R.id.fragment_circle_tv_name);
        circleFs = (TextView) findViewById(R.id.fragment_circle_fs_sub);
        circleGz = (TextView) findViewById(R.id.fragment_circle_gz_sub);

        verticalType = (VerticalArrangeView) findViewById(R.id.fragment_va_circle_type);
        verticalAsk = (VerticalArrangeView) findViewById(R.id.fragment_va_circle_ask);
        verticalContact = (VerticalArrangeView) findViewById(R.id.fragment_va_circle_contact);
        verticalMessage = (VerticalArrangeView) findViewById(R.id.fragment_va_circle_message);
        verticalHelp = (VerticalArrangeView) findViewById(R.id.fragment_va_circle_help);

        appBarLayout = findAppBarLayout();
    }

    /**
     * Accepts an AppBarLayout as either the direct parent or the grandparent. Any other nesting
     * throws, so this view cannot run outside an app bar.
     */
    private AppBarLayout findAppBarLayout() {
        final ViewParent parent = getParent();

        if (parent instanceof AppBarLayout) {
            return (AppBarLayout) parent;
        } else if (parent.getParent() instanceof AppBarLayout) {
            return (AppBarLayout) parent.getParent();
        }
        throw new IllegalStateException("Must be inside in AppBarLayout");
    }

    private void setExpandedValuesForEditMode() {
        calculateValues();
        // A fraction of 1 with offset 0 draws the fully expanded state: 44dp translation, 110dp
        // top container and 90dp bottom container.
        updateViews(1, 0);
    }

    private void calculateValues() {
        collapsedHeight = ScreenUtil.dip2px(getContext(), 44);
        expandedHeight = ScreenUtil.dip2px(getContext(), 110);
        collapsedBottom = ScreenUtil.dip2px(getContext(), 60);
        maxOffset = ScreenUtil.dip2px(getContext(), 126);
    }

    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
        if (!valuesCalculatedAlready) {
            calculateValues();

            valuesCalculatedAlready = true;
        }

        // Offset 0 means the app bar is fully expanded, and only then are the children of the five
        // vertical views shown. Any scroll hides them.
        if (verticalOffset == 0) {
            verticalType.setChildVisible(true);
            verticalAsk.setChildVisible(true);
            verticalContact.setChildVisible(true);
            verticalMessage.setChildVisible(true);
            verticalHelp.setChildVisible(true);
        } else {
            verticalType.setChildVisible(false);
            verticalAsk.setChildVisible(false);
            verticalContact.setChildVisible(false);
            verticalMessage.setChildVisible(false);
            verticalHelp.setChildVisible(false);
        }

        // AppBarLayout reports 0 or negative offsets while collapsing, so negating gives the
        // distance scrolled. For example, -63dp gives 63/126, and the fraction is 1 - 0.5 = 0.5.
        // Float division applies because maxOffset is a float.
        final int collapsingOffset = -verticalOffset;
        updateViews(1 - collapsingOffset / maxOffset, verticalOffset);
    }

    private void updateViews(final float percentage, final int verticalOffset) {
        // The -verticalOffset term cancels the app bar's scroll, and a further 44dp shrinks to 0
        // as the header collapses. Expanded, this is 0 + 44dp. At offset -126dp it is 126dp + 0.
        final float collapsingTopContainerOffset = -verticalOffset + ScreenUtil.dip2px(getContext(), 44) * percentage;
        // Linear blend from 110dp at fraction 1 down to 44dp at 0. At 0.5 it is 77dp.
        final float collapsingTopContainerHeight = collapsedHeight + (expandedHeight - collapsedHeight) * percentage;

        // The same linear blend written from the collapsed side: expandedPadding at fraction 1,
        // collapsedPadding at 0.
        final float padding = expandedPadding + (collapsedPadding - expandedPadding) * (1 - percentage);

        final float imageSize = (collapsedImageSize + (expandedImageSize - collapsedImageSize) * percentage);
        final float textSize = collapsedTextSize + (expandedTextSize - collapsedTextSize) * percentage;

        // The bottom container goes from 90dp when expanded to 60dp when collapsed.
        float collapsingBottomHeight = collapsedBottom + ScreenUtil.dip2px(getContext(), 30) * percentage;

        setBottomHeight((int) collapsingBottomHeight);
        setContainerOffset(collapsingTopContainerOffset);
        setContainerHeight((int) collapsingTopContainerHeight);
        // This is the private one-argument setPadding, which pads only the top layout's left and
        // right sides, not View.setPadding on this view.
        setPadding((int) padding);
        setAvatarSize((int) imageSize);
        setTextSize(textSize);

        // The translation equals 44dp only at fraction 1 with zero offset, so this toggles the
        // expanded-only views.
        setVisibility(collapsingTopContainerOffset, ScreenUtil.dip2px(getContext(), 44));
    }

    private void setContainerOffset(final float collapsingTopContainerOffset) {
        // Translates this whole header, not just the top container.
        setTranslationY(collapsingTopContainerOffset);
    }

    private void setContainerHeight(final int collapsingTopContainerHeight) {
        collapsingContainer.getLayoutParams().height = collapsingTopContainerHeight;
    }

    private void setBottomHeight(final int collapsingBottomHeight) {
        collapsingBottom.getLayoutParams().height = collapsingBottomHeight;
    }

    private void setPadding(final int padding) {
        collapsingTop.setPadding(padding, 0, padding, 0);
    }

    private void setAvatarSize(final int imageSize) {
        circleIcon.getLayoutParams().height = imageSize;
        circleIcon.getLayoutParams().width = imageSize;
    }

    private void setTextSize(final float textSize) {
        // Pixel units are used because getDimension has already converted the attribute or
        // resource to pixels.
        circleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    // Background and subscription counts are only shown when fully expanded
    private void setVisibility(float containerOffset, float height) {
        // This is exact float equality, so any offset other than 0 counts as not expanded.
        if (containerOffset == height) {
            circleBg.setVisibility(VISIBLE);
            circleFs.setVisibility(VISIBLE);
            circleGz.setVisibility(VISIBLE);
        } else {
            circleBg.setVisibility(GONE);
            circleFs.setVisibility(GONE);
            circleGz.setVisibility(GONE);
        }


    }


    /**
     * Null until the view is attached, because findViews runs in onAttachedToWindow. The same
     * applies to getCollapsingBottomLayout.
     */
    public LinearLayout getCollapsingBottom() {
        return collapsingBottom;
    }
}
