package net.bravivan.yilive.local.entity;

/**
 * One block of a released dynamic: an image (empty for a text-only block) and the text under it.
 */
public class Articles {
    private String image;
    private String text;

    public Articles(String image, String text) {
        this.image = image;
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
