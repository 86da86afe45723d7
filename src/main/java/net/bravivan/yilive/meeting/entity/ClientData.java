/*
 * Carries one page of a meeting's customers plus two counts and the room password.
 * ManageClientFragment shows userMined/userMins as the sign-in ratio.
 */
package net.bravivan.yilive.meeting.entity;

import java.util.List;

/**
 * 活动的客户列表
 */
public class ClientData {

    private long userMined;
    private long userMins;
    private String roompwd;
    private List<Customer> userMin;

    public long getUserMined() {
        return userMined;
    }

    public long getUserMins() {
        return userMins;
    }

    public String getRoompwd() {
        return roompwd;
    }

    public List<Customer> getUserMin() {
        return userMin;
    }
}
