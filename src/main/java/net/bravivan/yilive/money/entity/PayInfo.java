/*
 * Describes one payment, built with newPayInfo and chained setters and passed between screens as a
 * Parcelable. The pay type chosen at creation decides what getOrderNumberAndTypes returns: a small
 * JSON text keyed by a server type code. Some of its cases read the current user from AppUser. The
 * Parcel constructor and writeToParcel carry all ten fields in matching order.
 */
package net.bravivan.yilive.money.entity;

import android.os.Parcel;
import android.os.Parcelable;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;

/**
 * 封装支付信息
 */

public class PayInfo implements Parcelable {

    /**
     * 订单
     */
    public static final int PAY_TYPE_ORDER = 12;
    /**
     * 充值
     */
    public static final int PAY_TYPE_CHARGE = 13;
    /**
     * 实店购买
     */
    public static final int PAY_TYPE_AGENT = 17;
    /**
     * These three codes are not public constants, but getOrderNumberAndTypes still handles each of
     * them.
     */
    private static final int PAY_TYPE_RED_CHARGE = 21;
    private static final int PAY_TYPE_APPLY_PAY_CODE = 30;
    private static final int PAY_TYPE_CODE_PAY = 31;
    /**
     * 购买便利店
     */
    public static final int PAY_TYPE_STORE = 32;
    /**
     * 子账户充值
     */
    public static final int PAY_TYPE_ACCOUNT_CHARGE = 22;

    public static final Parcelable.Creator<PayInfo> CREATOR = new Parcelable.Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel source) {
            return new PayInfo(source);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };

    /**
     * 支付类型
     */
    private int payType;
    /**
     * 支付金额
     */
    private double amount;
    /**
     * 订单号
     */
    private String orderNumber;
    /**
     * 密码
     */
    private String signKey;
    /**
     * 是否是虚拟资金池 1为虚拟
     */
    private int fictitious;
    /**
     * 代付信息，只有企业用户需要使用
     */
    private String[] daifuInfo;
    /**
     * 地址，只有企业用户需要使用
     */
    private String address;

    private String mobile;

    private String number;

    private String orgId;

    /**
     * Private, so instances come only from newPayInfo or the Parcel constructor; all other fields
     * keep their defaults until a setter is called.
     */
    private PayInfo(int payType) {
        this.payType = payType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together.
     */
    protected PayInfo(Parcel in) {
        this.payType = in.readInt();
        this.amount = in.readDouble();
        this.orderNumber = in.readString();
        this.signKey = in.readString();
        this.fictitious = in.readInt();
        this.daifuInfo = in.createStringArray();
        this.address = in.readString();
        this.mobile = in.readString();
        this.number = in.readString();
        this.orgId = in.readString();
    }

    public static PayInfo newPayInfo(int payType) {
        return new PayInfo(payType);
    }

    public int getPayType() {
        return payType;
    }

    public double getAmount() {
        return amount;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * Each setter returns this so a payment can be built in one chain, e.g.
     * newPayInfo(PAY_TYPE_ORDER).setAmount(10).setOrderNumber(n).
     */
    public PayInfo setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public PayInfo setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
        return this;
    }

    public PayInfo setSignKey(String signKey) {
        this.signKey = signKey;
        return this;
    }

    public String getSignKey() {
        return signKey;
    }

    public PayInfo setFictitious(int fictitious) {
        this.fictitious = fictitious;
        return this;
    }

    public int getFictitious() {
        return fictitious;
    }

    /**
     * Builds the JSON by string concatenation, so values are inserted unescaped. For example, an
     * order with orderNumber A1 yields {"12":"A1"} and a charge yields {"13":""}. Any type without
     * a case yields an empty string.
     */
    public String getOrderNumberAndTypes() {
        switch (payType) {
            case PAY_TYPE_CHARGE:
                // 充值
                return "{\"" + PAY_TYPE_CHARGE + "\":\"\"}";
            case PAY_TYPE_ORDER:
                // 订单
                return "{\"" + PAY_TYPE_ORDER + "\":\"" + orderNumber + "\"}";
            case PAY_TYPE_STORE:
                // Store payments read the open-store order number, use fee and deposit from the
                // current user's circle info, so both the user and the circle info must be
                // non-null here.
                User.CircleInfo circleInfo = AppUser.getUser().getCircleInfo();
                // 支付便利店，服务端使用类型 49
                return "{\"49\":\"" + circleInfo.getOpenStoreOrderNumber() + "\","
                        + "\"useFee\":\"" + circleInfo.getUseFee() + "\","
                        + "\"cashDeposit\":\"" + circleInfo.getCashDeposit() + "\"}";
            case PAY_TYPE_AGENT:
                return "{\"" + PAY_TYPE_AGENT + "\":\"" + AppUser.getUser().getNumber() + "\"}";
            case PAY_TYPE_CODE_PAY:
                return "{\"" + PAY_TYPE_CODE_PAY + "\":\"\"}";
            // Account charge falls through to the red-charge branch, so both send key 21.
            case PAY_TYPE_ACCOUNT_CHARGE:
            case PAY_TYPE_RED_CHARGE:
                return "{\"" + PAY_TYPE_RED_CHARGE + "\":\"\"}";
            case PAY_TYPE_APPLY_PAY_CODE:
                return "{\"" + PAY_TYPE_APPLY_PAY_CODE + "\":\"\"}";
            default:
                return "";
        }
    }

    public String[] getDaifuInfo() {
        return daifuInfo;
    }

    public PayInfo setDaifuInfo(String[] daifuInfo) {
        this.daifuInfo = daifuInfo;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public PayInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public PayInfo setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public PayInfo setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    public String getNumber() {
        return number;
    }

    public PayInfo setNumber(String number) {
        this.number = number;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.payType);
        dest.writeDouble(this.amount);
        dest.writeString(this.orderNumber);
        dest.writeString(this.signKey);
        dest.writeInt(this.fictitious);
        dest.writeStringArray(this.daifuInfo);
        dest.writeString(this.address);
        dest.writeString(this.mobile);
        dest.writeString(this.number);
        dest.writeString(this.orgId);
    }
}
