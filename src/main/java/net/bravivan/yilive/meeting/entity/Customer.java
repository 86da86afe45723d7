/*
 * Read-only data for one meeting customer, filled from a response. The two customer adapters take
 * the avatar, name, phone, online state (status 1) and signed-in flag from these getters.
 */
package net.bravivan.yilive.meeting.entity;

/**
 * 活动的客户信息
 */
public class Customer {

    private String id;
    private String realName; //真实昵称
    private String realStringName; //真实昵称
    private String head; //头像地址
    private String phone; //手机号
    private int status; //1表示在线
    private boolean type; //true表示签到

    public String getId() {
        return id;
    }

    public String getRealName() {
        return realName;
    }

    public String getRealStringName() {
        return realStringName;
    }

    public String getHead() {
        return head;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public boolean isType() {
        return type;
    }
}
