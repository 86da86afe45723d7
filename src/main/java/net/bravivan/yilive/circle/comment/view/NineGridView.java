/*
 * Lays out comment image thumbnails in a grid of up to three columns. setImageResource picks the
 * rows and columns from the URL count, adds or removes CustomImage children to match the new
 * count, and stores the list. It then calls layoutChildView, which sets the container height and
 * places every child right away. The container width is the screen width minus 32 dip, set in the
 * two-argument constructor, and each cell is a square of one third of that width less the gaps.
 * rows, columns and urls are shared state and must be set before layoutChildView runs.
 */
package net.bravivan.yilive.circle.comment.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.bravivan.library.utils.ScreenUtil;

/**
 * 评论中的图片视图
 */
public class NineGridView extends ViewGroup {
    /**
     * 图片的间隙
     */
    private int gap = 5;
    /**
     * 行
     */
    private int rows;
    /**
     * 列
     */
    private int columns;
    /**
     * 全部view的宽度
     */
    private int totalWidth;
    /**
     * 图片Url
     */
    private List<String>  urls;

    public NineGridView(Context context) {
        super(context);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //整个容器view的宽度
        totalWidth = ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 32.0F);
    }

    /**
     * 布局子View
     */
    private void layoutChildView() {
        // Children are positioned here, from setImageResource, rather than in onLayout.
        int count = urls.size();
        //定义每一个子view视图的宽度和高度
        int preWidth = (totalWidth - gap * 2) / 3;
        //调整容器的高度
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The height covers the rows of squares plus the gaps between them; with 2 rows and
        // preWidth 330 it is 2 * 330 + 5 = 665. getLayoutParams must be non-null, so the view
        // needs layout params from its parent first.
        layoutParams.height = rows * preWidth + (rows - 1) * gap;
        setLayoutParams(layoutParams);
        for (int i = 0; i < count; i++) {
            // The cast relies on every child having been created by generateCustomImage.
            CustomImage childAt = (CustomImage) getChildAt(i);
            childAt.setImageUrl(urls.get(i));
            int[] location = findPosition(i);
            // Offsets step by one cell plus one gap; row 1, column 2 lands at left 670 and top 335
            // when preWidth is 330.
            int childl = (preWidth + gap) * location[1];
            int childt = (preWidth + gap) * location[0];
            int childr = childl + preWidth;
            int childb = childt + preWidth;
            childAt.layout(childl, childt, childr, childb);
        }
    }

    /**
     * 根据图片的顺序，返回图片所在具体的行与列
     * 返回int[0]表示图片的行
     * 返回int[1]表示图片的列
     */
    private int[] findPosition(int childNum) {
        int[] position = new int[2];
        // Scans the grid for the cell whose row-major index equals childNum; with four images in
        // two columns, index 3 gives row 1, column 1. If no cell matches, both entries stay 0.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if ((i * columns + j) == childNum) {
                    position[0] = i;//行
                    position[1] = j;//列
                    break;
                }
            }
        }
        return position;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * 直接添加图片，不需要在外部构造视图
     */
    public void setImageResource(List<String> urls) {
        // A null or empty list leaves the current children and urls unchanged.
        if (urls == null || urls.isEmpty()) return;
        generateChildrenLayout(urls.size());
        //根据图片的数目，进行添加子view
        //如果之前的图片数目大于现在的图片数目，就去掉一些View
        //如果之前的图片数目小于现在的图片数目，就添加一些VIew

        if (this.urls == null) {//之前没有图片信息
            for (int i = 0; i < urls.size(); i++) {
                addView(generateCustomImage(), generateDefaultLayoutParams());
            }
        } else {//之前有图片信息
            // Existing children are reused, and only the difference in count is removed or added.
            int preCount = this.urls.size();
            int currentCount = urls.size();
            if (preCount > currentCount) {//之前的图片数目大于现在的图片数目
                removeViews(currentCount - 1, preCount - currentCount);
            } else {//之前的图片数目不大于现在的图片数目
                for (int i = 0; i < (urls.size() - preCount); i++) {
                    addView(generateCustomImage(), generateDefaultLayoutParams());
                }
            }
        }
        // The list is stored before layout because layoutChildView reads urls for the count and
        // for each child's URL.
        this.urls = urls;
        layoutChildView();
    }


    /**
     * 根据图片的数目决定行数和列数
     */
    private void generateChildrenLayout(int length) {
        // One to three images share one row; four use a 2x2 grid; five or six use two rows of
        // three; seven or more use three rows of three.
        if (length <= 3) {
            rows = 1;
            columns = length;
        } else if (length <= 6) {
            rows = 2;
            columns = 3;
            if (length == 4) {
                columns = 2;
            }
        } else {
            rows = 3;
            columns = 3;
        }
    }

    private CustomImage generateCustomImage() {
        // Each child crops its image to fill the square and shows a light grey background until an
        // image is set.
        CustomImage imageView = new CustomImage(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        imageView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return imageView;
    }
}
