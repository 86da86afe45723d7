/*
 * Read-only record of a card shown as a QR code, holding kind, activity name, face value, QR
 * string, status and validity end, each exposed only through a getter.
 */
package net.bravivan.yilive.card.entity;

/**
 * 其他卡(显示二维码)
 */

public class CardOther {
    private int cardKind;//卡类型
    private String activityName;//活动名称
    /**
     * Unlike the shop card's double face value, this face value is a whole number.
     */
    private int faceValue;
    private String qrcodeString;//二维码
    private int status;//卡状态
    private long validTimeEnd;//有效期

    public int getStatus() {
        return status;
    }

    public int getCardKind() {
        return cardKind;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getFaceValue() {
        return faceValue;
    }

    public long getValidTimeEnd() {
        return validTimeEnd;
    }

    public String getQrcodeString() {
        return qrcodeString;
    }
}
