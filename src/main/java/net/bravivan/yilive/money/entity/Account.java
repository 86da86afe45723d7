/*
 * Wallet account record holding a pay account, a key and a mobile number, filled only by
 * deserialization; TradeHistoryFragment sends its pay account with each request.
 */
package net.bravivan.yilive.money.entity;

public class Account {
    private String payaccount;
    private String seckey;
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public String getPayaccount() {
        return payaccount;
    }

    public String getSeckey() {
        return seckey;
    }
}
