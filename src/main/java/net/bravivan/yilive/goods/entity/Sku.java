/*
 * Carries one specification of a commodity and moves it through Parcels between screens. The
 * no-argument constructor gives an empty Sku whose id is 0, the boxed constructor turns missing
 * stock or price into 0, and the Parcel constructor and writeToParcel mirror each other field by
 * field. Setters let the id, specification, stock and price change after creation.
 */
package net.bravivan.yilive.goods.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One specification of a commodity with its own price, stock and image. An id of 0 means no
 * specification is chosen.
 */
public class Sku implements Parcelable {

    private long id;
    private int spuId;
    private String specification;
    private int stock;
    private int meetingId;
    private double price;
    private String image;

    public Sku() {
    }

    /**
     * Stock and price arrive boxed, so a null from the source becomes 0 instead of failing on
     * unboxing.
     */
    public Sku(long id, int spuId, String specification, Integer stock, int meetingId, Double price, String image) {
        this.id = id;
        this.spuId = spuId;
        this.specification = specification;
        this.stock = stock == null ? 0 : stock;
        this.meetingId = meetingId;
        this.price = price == null ? 0 : price;
        this.image = image;
    }

    /**
     * Must read the seven fields in exactly the order writeToParcel writes them: long, int,
     * string, int, int, double, string; any mismatch shifts every later field.
     */
    protected Sku(Parcel in) {
        id = in.readLong();
        spuId = in.readInt();
        specification = in.readString();
        stock = in.readInt();
        meetingId = in.readInt();
        price = in.readDouble();
        image = in.readString();
    }

    public static final Creator<Sku> CREATOR = new Creator<Sku>() {
        @Override
        public Sku createFromParcel(Parcel in) {
            return new Sku(in);
        }

        @Override
        public Sku[] newArray(int size) {
            return new Sku[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSpuId() {
        return spuId;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getMeetingId() {
        return meetingId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(spuId);
        dest.writeString(specification);
        dest.writeInt(stock);
        dest.writeInt(meetingId);
        dest.writeDouble(price);
        dest.writeString(image);
    }
}
