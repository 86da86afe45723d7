/*
 * Index bar for a sorted list. setmSourceDatas runs the list through the helper and then
 * buildIndex, which fills indexDatas. onDraw splits the padded height into one equal cell per
 * entry, and onTouchEvent maps a touch to the same cells and scrolls the list to the first item
 * with that tag. Scrolling does nothing until both setmLayoutManager and setmSourceDatas have been
 * called. The setters return this, so they can be chained.
 */
package net.bravivan.yilive.clientele.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import net.bravivan.yilive.clientele.sidebar.helper.IIndexBarDataHelper;
import net.bravivan.yilive.clientele.sidebar.helper.IndexBarDataHelperImpl;
import net.bravivan.yilive.clientele.sidebar.model.BaseIndexPinyinBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical index bar beside a list. setmSourceDatas works out each item's pinyin and index letter
 * and sorts the list in place; touching a letter scrolls the list to the first item under it.
 * With setNeedRealIndex(true) the bar shows only the letters the data has, otherwise A-Z and "#"
 * (plus any preset tags the data has, first).
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Letters currently shown; drawing and touch handling both divide the height by its size, so a
     * touched cell always matches the letter drawn there.
     */
    private final List<String> indexDatas = new ArrayList<>();
    private final IIndexBarDataHelper dataHelper = new IndexBarDataHelperImpl();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<? extends BaseIndexPinyinBean> sourceDatas;
    private LinearLayoutManager layoutManager;
    private boolean needRealIndex;
    private int pressedIndex = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        // Built once with no data yet, so a bar without data still shows the fixed letters.
        buildIndex();
    }

    public SideBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        buildIndex();
        return this;
    }

    public SideBar setmLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /**
     * Fills pinyin and tags, sorts the list in place (the adapter showing it should be notified)
     * and rebuilds the letters. Call invalidate() on the result to redraw.
     */
    public SideBar setmSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        this.sourceDatas = sourceDatas;
        // The three helper calls run in this order on the caller's own list, and the sort changes
        // that list's order. Positions used by scrollToTag therefore match the screen only after
        // the list adapter is notified.
        dataHelper.convert(sourceDatas).fillInexTag(sourceDatas).sortSourceDatas(sourceDatas);
        buildIndex();
        return this;
    }

    private void buildIndex() {
        indexDatas.clear();
        // First takes the tags found in the data, in the helper's order.
        dataHelper.getSortedIndexDatas(sourceDatas, indexDatas);
        if (!needRealIndex) {
            List<String> preset = new ArrayList<>();
            for (String tag : indexDatas) {
                // Keeps only tags that are not a single A-Z letter or "#", in their current order,
                // and puts them ahead of the full alphabet. Example: data tags "Top", "A", "C" and
                // "#" become "Top" followed by A to Z and "#".
                if (!tag.matches("[A-Z#]")) {
                    preset.add(tag);
                }
            }
            indexDatas.clear();
            indexDatas.addAll(preset);
            for (String letter : LETTERS) {
                indexDatas.add(letter);
            }
        }
        // The entry count has changed, so layout is requested; a redraw still needs invalidate().
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexDatas.isEmpty()) {
            return;
        }
        // Equal cell per entry. Example: 540 px of height with no padding and 27 entries gives
        // cells of 20 px.
        float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexDatas.size();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative and descent positive, so this baseline centers the text in its cell.
        float baseline = cell / 2 - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < indexDatas.size(); i++) {
            canvas.drawText(indexDatas.get(i), getWidth() / 2f, getPaddingTop() + cell * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexDatas.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Tints the bar while a finger is on it.
                setBackgroundColor(0x22000000);
                float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexDatas.size();
                // Maps y to a cell and clamps it, so dragging past either end stays on the first
                // or last letter. Example: y = 45 with 20 px cells gives index 2, "C".
                int index = (int) ((event.getY() - getPaddingTop()) / cell);
                index = Math.max(0, Math.min(indexDatas.size() - 1, index));
                // Scrolls only when the finger reaches a new letter, not on every move event.
                if (index != pressedIndex) {
                    pressedIndex = index;
                    scrollToTag(indexDatas.get(index));
                }
                return true;
            // Up, cancel and any other action clear the tint and reset pressedIndex, so pressing
            // the same letter again scrolls again.
            default:
                setBackgroundColor(Color.TRANSPARENT);
                pressedIndex = -1;
                return true;
        }
    }

    private void scrollToTag(String tag) {
        // Until both the list and its layout manager are set, touching a letter does nothing.
        if (sourceDatas == null || layoutManager == null) {
            return;
        }
        // Because the list is sorted by tag, the first match begins that letter's group, and
        // offset 0 puts it at the top. A letter with no items leaves the list where it is.
        for (int i = 0; i < sourceDatas.size(); i++) {
            if (tag.equals(sourceDatas.get(i).getBaseIndexTag())) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
