/*
 * Holds the details of the account a transfer goes to as read-only fields with getters only;
 * nothing here checks, formats or combines them.
 */
package net.bravivan.yilive.pay.model;

/**
 * The bank account an offline payment is transferred to.
 */
public class PayCardInfo {

    private String bankAccount;
    private String bankName;
    private String accountName;
    private String issuingBank;
    private String checkPhone;

    public String getBankAccount() {
        return bankAccount;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getIssuingBank() {
        return issuingBank;
    }

    public String getCheckPhone() {
        return checkPhone;
    }
}
