package net.bravivan.yilive.local.comment.entity.spannable;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets the clickable spans of a comment row take their taps while the rest of the row stays
 * clickable: a touched span is highlighted with clickedColor until the finger lifts, then
 * clicked. isPassToTv() tells the row's own click listener whether the last touch missed every
 * span and so belongs to the row.
 */
public class CircleMovementMethod extends BaseMovementMethod {

    private final int clickedColor;
    private ClickableSpan pressedSpan;
    private BackgroundColorSpan highlight;
    private boolean passToTv = true;

    /**
     * @param clickedColor background of a span while it is pressed
     * @param defaultColor background of a span at rest; spans are drawn without one, so this is
     *                     not used
     */
    public CircleMovementMethod(int clickedColor, int defaultColor) {
        this.clickedColor = clickedColor;
    }

    public boolean isPassToTv() {
        return passToTv;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = findSpan(widget, buffer, event);
            passToTv = pressedSpan == null;
            if (pressedSpan != null) {
                highlight = new BackgroundColorSpan(clickedColor);
                buffer.setSpan(highlight, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            ClickableSpan span = pressedSpan;
            clearHighlight(buffer);
            if (span != null) {
                if (action == MotionEvent.ACTION_UP && span == findSpan(widget, buffer, event)) {
                    span.onClick(widget);
                }
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE && pressedSpan != null) {
            if (pressedSpan != findSpan(widget, buffer, event)) {
                clearHighlight(buffer);
            }
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void clearHighlight(Spannable buffer) {
        if (highlight != null) {
            buffer.removeSpan(highlight);
            highlight = null;
        }
        pressedSpan = null;
        Selection.removeSelection(buffer);
    }

    /**
     * The clickable span under the touch point, or null.
     */
    private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
