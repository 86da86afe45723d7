/*
 * Read-only record of a shop membership card: id, card number, holder name and phone, face value,
 * balance, validity flag, end of validity, status, use state and appointType, all exposed only
 * through getters.
 */
package net.bravivan.yilive.card.entity;

/**
 * 店铺卡
 */

public class CardShop {
    private int appointType;//点将卡类型
    /**
     * The balance and the face value are doubles, so amounts carry binary floating-point rounding.
     */
    private double balance;
    private double faceValue;//面额
    private int id;
    /**
     * The boolean getter is named isValided(); the int status and useState are separate fields
     * with their own getters.
     */
    private boolean valided;
    private int status;//卡状态
    private String phone;
    private String realName;
    private String shopIngCardNo;//会员卡卡号
    private long validTimeEnd;//有效期
    private int useState;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getShopIngCardNo() {
        return shopIngCardNo;
    }

    public boolean isValided() {
        return valided;
    }

    public double getFaceValue() {
        return faceValue;
    }

    public double getBalance() {
        return balance;
    }

    public long getValidTimeEnd() {
        return validTimeEnd;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }

    public int getAppointType() {
        return appointType;
    }

    public int getUseState() {
        return useState;
    }
}
