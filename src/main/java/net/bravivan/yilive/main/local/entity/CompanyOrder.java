/*
 * Holds one company's order summary: enterprise name, order count and total amount, with plain
 * getters and setters. The total is a BigDecimal, which keeps decimal amounts exact, and it stays
 * null until set.
 */
package net.bravivan.yilive.main.local.entity;

import java.math.BigDecimal;

public class CompanyOrder {

    private String enterpriseName;
    private int ordernum;
    private BigDecimal totalAmount;

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public int getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(int ordernum) {
        this.ordernum = ordernum;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }
}
