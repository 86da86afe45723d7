/*
 * Mutable holder for the invoice form. The type, attribute and title-type codes default to "1",
 * and the other strings default to null. Several accessors use names that differ from their
 * fields: getPayCode reads taxpayer, getInvoiceClass reads invoiceAttribute, getInvoiceHead reads
 * invoiceNameType, and getInvoiceCompName reads invoiceName. clone returns a field-by-field copy,
 * so a caller can edit the copy without touching the original.
 */
package net.bravivan.yilive.shopCart.model;

/**
 * <p>
 * Description：填写的发票信息
 * <p>
 */

public class InvoiceInfo implements Cloneable {
    private boolean lastHaveInvoice;//上次是否有发票
    /**
     * Defaults to false until setHaveInvoice is called.
     */
    private boolean haveInvoice;
    private String invoiceType = "1";// 发票类型：1个人，2公司
    private String invoiceAttribute = "1";// 发票属性控制：1增值发票，2普通发票
    private String invoiceNameType = "1";//发票抬头：1个人/单位，2明细
    /**
     * This field and the string fields after it default to null, so callers must handle null until
     * they are filled in.
     */
    private String invoiceName;//抬头
    private String taxpayer;//纳税人识别号
    private String invoiceContactName;// 联系人名字
    private String invoiceBankAccount;// 开户账号
    private String invoiceBankName;// 开户银行
    private String invoiceBankAddress;// 开户基地
    private String invoicePhone;//联系电话
    private String invoiceEmail;//收票地址

    public boolean isHaveInvoice() {
        return haveInvoice;
    }

    public void setHaveInvoice(boolean haveInvoice) {
        this.haveInvoice = haveInvoice;
    }

    /**
     * Reads and writes invoiceName, the invoice title.
     */
    public String getInvoiceCompName() {
        return invoiceName;
    }

    public void setInvoiceCompName(String invoiceCompName) {
        this.invoiceName = invoiceCompName;
    }

    /**
     * Pay code is stored in the taxpayer field.
     */
    public String getPayCode() {
        return taxpayer;
    }

    public void setPayCode(String payCode) {
        this.taxpayer = payCode;
    }

    public String getInvoiceContactName() {
        return invoiceContactName;
    }

    public void setInvoiceContactName(String invoiceContactName) {
        this.invoiceContactName = invoiceContactName;
    }

    public String getInvoiceBankAccount() {
        return invoiceBankAccount;
    }

    public void setInvoiceBankAccount(String invoiceBankAccount) {
        this.invoiceBankAccount = invoiceBankAccount;
    }

    public String getInvoiceBankName() {
        return invoiceBankName;
    }

    public void setInvoiceBankName(String invoiceBankName) {
        this.invoiceBankName = invoiceBankName;
    }

    public String getInvoiceBankAddress() {
        return invoiceBankAddress;
    }

    public void setInvoiceBankAddress(String invoiceAddress) {
        this.invoiceBankAddress = invoiceAddress;
    }

    /**
     * Phone accessors map to invoicePhone.
     */
    public String getPhoneNumber() {
        return invoicePhone;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.invoicePhone = phoneNumber;
    }

    /**
     * Email accessors map to invoiceEmail.
     */
    public String getEmail() {
        return invoiceEmail;
    }

    public void setEmail(String email) {
        this.invoiceEmail = email;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String type) {
        this.invoiceType = type;
    }

    /**
     * Exposes invoiceAttribute, which holds the "1" or "2" code from its field comment.
     */
    public String getInvoiceClass() {
        return invoiceAttribute;
    }

    public void setInvoiceClass(String invoiceClass) {
        this.invoiceAttribute = invoiceClass;
    }

    /**
     * Exposes invoiceNameType, the title-type code, which defaults to "1".
     */
    public String getInvoiceHead() {
        return invoiceNameType;
    }

    public void setInvoiceHead(String invoiceHead) {
        this.invoiceNameType = invoiceHead;
    }

    /**
     * super.clone copies every field shallowly. All fields are booleans or Strings, and Strings
     * cannot be changed, so the copy shares no mutable state with the original.
     */
    @Override
    public InvoiceInfo clone() {
        InvoiceInfo o = null;
        try {
            o = (InvoiceInfo)super.clone();
            o.lastHaveInvoice = this.lastHaveInvoice;
            o.haveInvoice = this.haveInvoice;
            o.invoiceType = this.invoiceType;
            o.invoiceAttribute = this.invoiceAttribute;
            o.invoiceNameType = this.invoiceNameType;
            o.invoiceName = this.invoiceName;
            o.taxpayer = this.taxpayer;
            o.invoiceContactName = this.invoiceContactName;
            o.invoiceBankAccount = this.invoiceBankAccount;
            o.invoiceBankName = this.invoiceBankName;
            o.invoiceBankAddress = this.invoiceBankAddress;
            o.invoicePhone = this.invoicePhone;
            o.invoiceEmail = this.invoiceEmail;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Only a setter exists here; nothing in this class reads lastHaveInvoice.
     */
    public void setLastHaveInvoice(boolean lastHaveInvoice) {
        this.lastHaveInvoice = lastHaveInvoice;
    }
}
