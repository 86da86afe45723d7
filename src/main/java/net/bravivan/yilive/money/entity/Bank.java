/*
 * Carries one bank entry between screens as a Parcelable. The protected Parcel constructor,
 * reached only through CREATOR, reads the four strings back in exactly the order writeToParcel
 * writes them: id, name, icon, backGround.
 */
package net.bravivan.yilive.money.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bank from the wallet server's bank list: its id, name, logo and the card background colour.
 */
public class Bank implements Parcelable {
    private String id;
    private String name;
    private String icon;
    private String backGround;

    /**
     * The read order must match writeToParcel; swapping two lines here would put, say, the name
     * into icon without any error.
     */
    protected Bank(Parcel in) {
        id = in.readString();
        name = in.readString();
        icon = in.readString();
        backGround = in.readString();
    }

    public static final Creator<Bank> CREATOR = new Creator<Bank>() {
        @Override
        public Bank createFromParcel(Parcel in) {
            return new Bank(in);
        }

        @Override
        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(backGround);
    }

    @Override
    public int describeContents() {
        // 0 because a bank holds only strings and no file descriptors.
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getBackGround() {
        return backGround;
    }
}
