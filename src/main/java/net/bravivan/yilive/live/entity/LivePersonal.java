package net.bravivan.yilive.live.entity;

/**
 * A user as seen in a live room: profile, store, whether they follow the anchor's store (fans) and
 * the store follows them (userfans), and the anchor's measures against them (gag, kick).
 */
public class LivePersonal {

    private String userId;
    private String userName;
    private String userHead;
    private String sex;
    private String province;
    private String city;
    private String signature;
    private String circleId;
    private int payGoodCount;
    private boolean fans;
    private boolean userfans;
    private boolean gag;
    private boolean kick;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHead() {
        return userHead;
    }

    public String getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getSignature() {
        return signature;
    }

    public String getCircleId() {
        return circleId;
    }

    public int getPayGoodCount() {
        return payGoodCount;
    }

    public boolean isfans() {
        return fans;
    }

    public boolean isuserfans() {
        return userfans;
    }

    public boolean isgag() {
        return gag;
    }

    public boolean isGag() {
        return gag;
    }

    public boolean iskick() {
        return kick;
    }
}
