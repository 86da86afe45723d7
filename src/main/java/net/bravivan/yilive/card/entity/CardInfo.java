package net.bravivan.yilive.card.entity;

/**
 * Details of one shopping card. appointType: 0 whole platform, 1 one area shop, 2 one store, 3
 * both. Times are milliseconds; validTimeEnd 0 means no end.
 */
public class CardInfo {

    private double faceValue;
    private double balance;
    private long putTime;
    private long activateTime;
    private long validTimeEnd;
    private int useRecordCount;
    private int appointType;
    private String areaShopName;
    private String circleName;

    public double getFaceValue() {
        return faceValue;
    }

    public double getBalance() {
        return balance;
    }

    public long getPutTime() {
        return putTime;
    }

    public long getActivateTime() {
        return activateTime;
    }

    public long getValidTimeEnd() {
        return validTimeEnd;
    }

    public int getUseRecordCount() {
        return useRecordCount;
    }

    public int getAppointType() {
        return appointType;
    }

    public String getAreaShopName() {
        return areaShopName;
    }

    public String getCircleName() {
        return circleName;
    }
}
