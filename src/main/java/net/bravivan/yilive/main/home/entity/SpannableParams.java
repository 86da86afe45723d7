package net.bravivan.yilive.main.home.entity;

/**
 * One piece of a styled text: the text, its size in pixels and its colour.
 */
public class SpannableParams {

    private final String text;
    private final int textSize;
    private final int textColor;

    public SpannableParams(CharSequence text, int textSize, int textColor) {
        this.text = text == null ? "" : text.toString();
        this.textSize = textSize;
        this.textColor = textColor;
    }

    public String getText() {
        return text;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }
}
