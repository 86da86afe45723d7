/*
 * One wallet transaction as parsed from the server: its amount, direction, time string and type,
 * with getDate turning the time into milliseconds for display.
 */
package net.bravivan.yilive.money.entity;

import net.bravivan.library.utils.DateUtils;

/**
 * 交易
 */
public class Trade {
    /**
     * 金额
     */
    private double amount;
    /**
     * 是否收入
     */
    private boolean amountFlow;

    private String datatime;
    /**
     * 描述
     */
    private String description;

    private String sourceid;
    /**
     * 交易类型
     */
    private String trantype;

    public double getAmount() {
        return amount;
    }

    public boolean isAmountFlow() {
        return amountFlow;
    }

    public String getDatatime() {
        return datatime;
    }

    /**
     * Parses datatime with the pattern yyyy-MM-dd HH:mm:ss and returns epoch milliseconds, so
     * datatime must follow that layout.
     */
    public long getDate() {
        return DateUtils.string2Date(datatime, "yyyy-MM-dd HH:mm:ss").getTime();
    }

    public String getDescription() {
        return description;
    }

    public String getSourceid() {
        return sourceid;
    }

    public String getTrantype() {
        return trantype;
    }
}
