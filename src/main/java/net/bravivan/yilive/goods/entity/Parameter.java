/*
 * Holds one property/value pair and can travel in a Parcel between Android components; CREATOR
 * rebuilds it by reading the two strings in the order writeToParcel writes them.
 */
package net.bravivan.yilive.goods.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a commodity's parameter table: the property name and its value.
 */
public class Parameter implements Parcelable {

    private String property;
    private String parameter;

    /**
     * Reads property then parameter; changing this order without changing writeToParcel to match
     * swaps the two values.
     */
    protected Parameter(Parcel in) {
        property = in.readString();
        parameter = in.readString();
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };

    public String getProperty() {
        return property;
    }

    public String getParameter() {
        return parameter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(property);
        dest.writeString(parameter);
    }
}
