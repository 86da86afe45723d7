/*
 * Holds seven integer beauty-filter levels, each with a default, and carries them between Android
 * components as a Parcelable. writeToParcel writes the fields in one fixed order, the private
 * Parcel constructor reads them back in that same order, and CREATOR is how the framework reaches
 * that constructor. The getters and setters only store and return the values, with no range
 * checks.
 */
package net.bravivan.yilive.live.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BeautyConfig implements Parcelable {

    /**
     * 嫩肤
     */
    private int cheekPink = 15;

    /**
     * 美白
     */
    private int white = 70;

    /**
     * 磨皮
     */
    private int skin = 40;

    /**
     * 红润
     */
    private int ruddy = 40;

    /**
     * 瘦脸
     */
    private int slimFace = 40;

    /**
     * 缩脸
     */
    private int shortenFace = 50;

    /**
     * 大眼
     */
    private int bigEye = 30;

    public BeautyConfig() {
    }

    /**
     * The reads must match the order in writeToParcel exactly. A field added to only one side, or
     * at a different position, shifts every later value into the wrong field.
     */
    private BeautyConfig(Parcel in) {
        cheekPink = in.readInt();
        white = in.readInt();
        skin = in.readInt();
        ruddy = in.readInt();
        slimFace = in.readInt();
        shortenFace = in.readInt();
        bigEye = in.readInt();
    }

    public int getCheekPink() {
        return cheekPink;
    }

    public void setCheekPink(int cheekPink) {
        this.cheekPink = cheekPink;
    }

    public int getWhite() {
        return white;
    }

    public void setWhite(int white) {
        this.white = white;
    }

    public int getSkin() {
        return skin;
    }

    public void setSkin(int skin) {
        this.skin = skin;
    }

    public int getRuddy() {
        return ruddy;
    }

    public void setRuddy(int ruddy) {
        this.ruddy = ruddy;
    }

    public int getSlimFace() {
        return slimFace;
    }

    public void setSlimFace(int slimFace) {
        this.slimFace = slimFace;
    }

    public int getShortenFace() {
        return shortenFace;
    }

    public void setShortenFace(int shortenFace) {
        this.shortenFace = shortenFace;
    }

    public int getBigEye() {
        return bigEye;
    }

    public void setBigEye(int bigEye) {
        this.bigEye = bigEye;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only plain ints are written and there are no file descriptors to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(cheekPink);
        parcel.writeInt(white);
        parcel.writeInt(skin);
        parcel.writeInt(ruddy);
        parcel.writeInt(slimFace);
        parcel.writeInt(shortenFace);
        parcel.writeInt(bigEye);
    }

    public static final Parcelable.Creator<BeautyConfig> CREATOR = new Parcelable.Creator<BeautyConfig>() {  // 创建Parcelable.Creator接口的对象
        public BeautyConfig createFromParcel(Parcel in) {
            return new BeautyConfig(in);
        }

        // Gives the framework an array of the requested size with every slot null, for
        // unparcelling arrays of configs.
        public BeautyConfig[] newArray(int size) {
            return new BeautyConfig[size];
        }
    };
}
