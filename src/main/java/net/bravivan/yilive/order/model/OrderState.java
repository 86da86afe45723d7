package net.bravivan.yilive.order.model;

/**
 * The current state of one order, as the state check request returns it ("success" once paid).
 */
public class OrderState {

    private String number;
    private String state;

    public String getNumber() {
        return number;
    }

    public String getState() {
        return state;
    }
}
