/*
 * Mutable holder for the company and side-business choices of a purchase, with no logic beyond
 * getters and setters. The name and id strings start as "" rather than null, so callers can read
 * them before anything has been set.
 */
package net.bravivan.yilive.shopCart.model;

/**
 * <p>
 * Description：填写的本次采购信息（公司和兼营信息
 * <p>
 */

public class CompanyInfo {
    private boolean lastOrderIsCompany;//上次提交录入的第一个订单是否为公司
    private boolean isCompany;//本次第一个订单是否为公司
    /**
     * Set independently of isCompany; nothing here makes the two flags mutually exclusive.
     */
    private boolean isCommerce;
    private String buyCompName = "";//本次公司名字
    private String tmpBuyCompName = "";//上次公司名字
    private String buyCompId = "";//本次公司id
    private String buyCommerceId = "";//本次兼营id
    private String  buyCommerceName = "";//本次兼营姓名

    /**
     * Bean-style getter name for the lastOrderIsCompany field.
     */
    public boolean isLastOrderIsCompany() {
        return lastOrderIsCompany;
    }

    public void setLastOrderIsCompany(boolean lastOrderIsCompany) {
        this.lastOrderIsCompany = lastOrderIsCompany;
    }

    /**
     * The accessor pair isCompany/setCompany reads and writes the isCompany field.
     */
    public boolean isCompany() {
        return isCompany;
    }

    public void setCompany(boolean company) {
        isCompany = company;
    }

    public boolean isCommerce() {
        return isCommerce;
    }

    public void setCommerce(boolean commerce) {
        isCommerce = commerce;
    }

    public String getBuyCompName() {
        return buyCompName;
    }

    public void setBuyCompName(String buyCompName) {
        this.buyCompName = buyCompName;
    }

    /**
     * Never cleared here, so it keeps whatever value the caller last stored.
     */
    public String getTmpBuyCompName() {
        return tmpBuyCompName;
    }

    public void setTmpBuyCompName(String tmpBuyCompName) {
        this.tmpBuyCompName = tmpBuyCompName;
    }

    public void setBuyCommerceId(String buyCommerceId) {
        this.buyCommerceId = buyCommerceId;
    }

    public String getBuyCommerceId() {
        return buyCommerceId;
    }

    public void setBuyCompId(String buyCompId) {
        this.buyCompId = buyCompId;
    }

    public String getBuyCompId() {
        return buyCompId;
    }

    public void setBuyCommerceName(String buyCommerceName) {
        this.buyCommerceName = buyCommerceName;
    }

    public String getBuyCommerceName() {
        return buyCommerceName;
    }
}
