/*
 * Read-only set of wallet amounts, filled by deserialization since it has no setters, and cached
 * by WalletUser. Every amount is a double, so sums and comparisons carry floating-point rounding.
 */
package net.bravivan.yilive.money.entity;

public class Balance {

    /**
     * 余额
     */
    private double amount;
    /**
     * 保证金
     */
    private double bail;
    /**
     * 红包价格
     */
    private double redPrice;
    /**
     * 二维码
     */
    private double qrCodePrice;
    /**
     * 子账户金额
     */
    private double subAmount;
    /**
     * 冻结金额
     */
    private double frozenPrice;

    public double getAmount() {
        return amount;
    }

    public double getBail() {
        return bail;
    }

    public double getRedPrice() {
        return redPrice;
    }

    public double getQrCodePrice() {
        return qrCodePrice;
    }

    public double getSubAmount() {
        return subAmount;
    }

    public double getFrozenPrice() {
        return frozenPrice;
    }
}
