/*
 * One withdrawal record with an amount, time text, description, state, bank, withdrawal type and a
 * day count. All values are read-only and come from deserialization; the time stays an unparsed
 * string in this class.
 */
package net.bravivan.yilive.money.entity;

public class TakeoutHistory {
    private int numOfDays;
    private double amount;
    private String datatime;
    private String description;
    private String state;
    private String userbank;
    private String withdrawType;

    public int getNumOfDays() {
        return numOfDays;
    }

    public double getAmount() {
        return amount;
    }

    public String getDatatime() {
        return datatime;
    }

    public String getDescription() {
        return description;
    }

    public String getState() {
        return state;
    }

    public String getUserbank() {
        return userbank;
    }

    public String getWithdrawType() {
        return withdrawType;
    }
}
