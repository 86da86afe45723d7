/*
 * One tracking entry's time and status text, exposed through getters only.
 */
package net.bravivan.yilive.order.model;

public class ExpressItem {

    private String time;
    private String status;

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }
}
