package net.bravivan.yilive.card.entity;

/**
 * One use record of a card: sign true is a refund back to the card, false a deduction.
 */
public class CardUsed {

    private String id;
    private boolean sign;
    private double amount;
    private double balance;
    private long addTime;

    public String getId() {
        return id;
    }

    public boolean isSign() {
        return sign;
    }

    public double getAmount() {
        return amount;
    }

    public double getBalance() {
        return balance;
    }

    public long getAddTime() {
        return addTime;
    }
}
