/*
 * Holds one pay-assistant message record as plain fields, each with a getter and none with a
 * setter or constructor, so nothing in this class assigns them; values must come from outside the
 * class, and any field left unset reads as null or false.
 */
package net.bravivan.yilive.message.model;

public class PayAssistantMessage {
    private String addTime;
    /**
     * Amounts are kept as String, so any parsing, formatting or arithmetic on them is left to the
     * caller.
     */
    private String amount;
    private String amountAccount;
    private String body;
    private String description;
    private String headImg;
    private String id;
    private String orderNumber;
    private String payType;
    private boolean readMessage;
    private String sourceData;
    private String tranType;
    private String userName;

    /**
     * The range and recipient fields come after the rest; amountFlow, like readMessage, defaults
     * to false until set from outside.
     */
    private String startTime;
    private String endTime;
    private String toUserName;
    private boolean amountFlow;

    public String getAddTime() {
        return addTime;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmountAccount() {
        return amountAccount;
    }

    public String getBody() {
        return body;
    }

    public String getDescription() {
        return description;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getId() {
        return id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getPayType() {
        return payType;
    }

    public boolean isReadMessage() {
        return readMessage;
    }

    public String getSourceData() {
        return sourceData;
    }

    public String getTranType() {
        return tranType;
    }

    public String getUserName() {
        return userName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getToUserName() {
        return toUserName;
    }

    public boolean isAmountFlow() {
        return amountFlow;
    }
}
