/*
 * Holds one negotiation message as read-only fields: the sender's name and head image, its time,
 * its text and any attached images.
 */
package net.bravivan.yilive.order.model;

import java.util.List;

/**
 * One message in the negotiation history of an after-sale request.
 */
public class SaleServiceNote {

    private String userHead;
    private String userName;
    private long messageDate;
    private String content;
    /**
     * No initializer, so getImageList returns null, not an empty list, when no images were set.
     */
    private List<String> imageList;

    public String getUserHead() {
        return userHead;
    }

    public String getUserName() {
        return userName;
    }

    public long getMessageDate() {
        return messageDate;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImageList() {
        return imageList;
    }
}
