package net.bravivan.yilive.order.model;

/**
 * A refund reason the user can pick for an after-sale request.
 */
public class ServiceReason {

    private String id;
    private String reason;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
