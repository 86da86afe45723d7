/*
 * Holds a user's profile and role flags as read-only values. Each getter returns its field
 * unchanged, and no code in the class writes a field, so a field keeps its Java default (null, 0
 * or false) unless it is filled from outside the class.
 */
package net.bravivan.yilive.agents.model;

public class User {
    private String head;
    private String realName;
    private String nickName;
    private String phone;
    private long registerDate;
    private int authentication;
    private int userType;
    private int id;
    private String companyName;
    /**
     * The boolean flags are separate fields, and nothing here derives one from another or from
     * userType or authentication, so callers should not assume they agree.
     */
    private boolean normol;
    private boolean administrator;
    private boolean agent;
    private boolean certified;
    private boolean personal;
    private boolean enterprise;
    private boolean unauthorized;
    private boolean directly;
    private int cid;
    private String number;

    public int getAuthentication() {
        return authentication;
    }

    public int getUserType() {
        return userType;
    }

    public int getId() {
        return id;
    }

    public String getHead() {
        return head;
    }

    public String getRealName() {
        return realName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public long getRegisterDate() {
        return registerDate;
    }

    public boolean isNormol() {
        return normol;
    }

    public boolean isAdministrator() {
        return administrator;
    }

    public boolean isAgent() {
        return agent;
    }

    public boolean isCertified() {
        return certified;
    }

    public boolean isEnterprise() {
        return enterprise;
    }

    public boolean isPersonal() {
        return personal;
    }

    public boolean isUnauthorized() {
        return unauthorized;
    }

    public boolean isDirectly() {
        return directly;
    }

    public int getCid() {
        return cid;
    }
    public String getNumber() {
        return number;
    }
}
