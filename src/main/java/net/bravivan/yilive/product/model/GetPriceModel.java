/*
 * Carries two strings, json and priceSec, through an Android Parcel. Both default to empty. The
 * parcel constructor reads them in the same order that writeToParcel writes them.
 */
package net.bravivan.yilive.product.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GetPriceModel implements Parcelable {


    private String json = "", priceSec = "";


    /**
     * The read order must match writeToParcel, json then priceSec, or the values swap.
     */
    private GetPriceModel(Parcel in) {
        json = in.readString();
        priceSec = in.readString();
    }

    public GetPriceModel() {
    }

    /**
     * Android rebuilds parcelled instances through this static CREATOR.
     */
    public static final Creator<GetPriceModel> CREATOR = new Creator<GetPriceModel>() {
        @Override
        public GetPriceModel createFromParcel(Parcel in) {
            return new GetPriceModel(in);
        }

        @Override
        public GetPriceModel[] newArray(int size) {
            return new GetPriceModel[size];
        }
    };

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getPriceSec() {
        return priceSec;
    }

    public void setPriceSec(String priceSec) {
        this.priceSec = priceSec;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
        dest.writeString(priceSec);
    }
}
