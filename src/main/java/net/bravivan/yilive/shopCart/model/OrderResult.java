package net.bravivan.yilive.shopCart.model;

/**
 * One order created by a submit, with the amount to pay including freight.
 */
public class OrderResult {

    private String orderNumber;
    private double totalAmountAndFreight;

    public String getOrderNumber() {
        return orderNumber;
    }

    public double getTotalAmountAndFreight() {
        return totalAmountAndFreight;
    }
}
