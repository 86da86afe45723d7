/*
 * Recharge configuration that lists the Charge options together with start and end text and a
 * state string that marks whether a promotion is running.
 */
package net.bravivan.yilive.money.entity;

import java.util.List;

/**
 * 充值配置
 */
public class ChargeInfo {

    private List<Charge> amounts;
    private String end;
    private String start;
    /**
     * 判断是否优惠中
     */
    private String state;

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public String getState() {
        return state;
    }

    public List<Charge> getAmounts() {
        return amounts;
    }
}
