/*
 * Holds one row of a release as a plain mutable value: an id, a name, an image or video reference,
 * a minimum price and optional description text. Instances are built with or without a
 * description, and any field can be replaced later through its setter.
 */
package net.bravivan.yilive.local.entity;

/**
 * 上传商品
 */

public class MeetGoodsBase {
    private String meetingGoodId;
    private String meetingGoodName;
    private String imageorvideo;
    /**
     * Kept as a double; the release screen passes 0 for rows it builds from images or text instead
     * of real goods.
     */
    private double minprice;
    private String describe; // 描述

    /**
     * Leaves describe null; the five-argument constructor or setDescribe fills it.
     */
    public MeetGoodsBase(String meetingGoodId, String meetingGoodName, String imageorvideo, double minprice) {
        this.meetingGoodId = meetingGoodId;
        this.meetingGoodName = meetingGoodName;
        this.imageorvideo = imageorvideo;
        this.minprice = minprice;
    }

    public MeetGoodsBase(String meetingGoodId, String meetingGoodName, String imageorvideo, double minprice, String describe) {
        this.meetingGoodId = meetingGoodId;
        this.meetingGoodName = meetingGoodName;
        this.imageorvideo = imageorvideo;
        this.minprice = minprice;
        this.describe = describe;
    }

    public String getMeetingGoodId() {
        return meetingGoodId;
    }

    public void setMeetingGoodId(String meetingGoodId) {
        this.meetingGoodId = meetingGoodId;
    }

    public String getMeetingGoodName() {
        return meetingGoodName;
    }

    public void setMeetingGoodName(String meetingGoodName) {
        this.meetingGoodName = meetingGoodName;
    }

    public String getImageorvideo() {
        return imageorvideo;
    }

    public void setImageorvideo(String imageorvideo) {
        this.imageorvideo = imageorvideo;
    }

    public double getMinprice() {
        return minprice;
    }

    public void setMinprice(double minprice) {
        this.minprice = minprice;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
