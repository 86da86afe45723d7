package net.bravivan.yilive.money.entity;

/**
 * 账户类型
 */

public final class AccountType {

    /**
     * 现金账户
     */
    public static final String CASH = "现金账户";
    /**
     * 红包账户
     */
    public static final String RED = "红包账户";
}
