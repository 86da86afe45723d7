/*
 * Parcelable holder for a bank card record, so it can be passed between Android components. The
 * Parcel constructor and writeToParcel read and write the same ten fields in the same order,
 * ending with the nested Bank object. CREATOR rebuilds instances from a Parcel.
 */
package net.bravivan.yilive.money.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Card implements Parcelable {
    private String account;
    private String banknumber;
    private String cardType;
    private String id;
    private String idCard;
    private String mobile;
    private String org;
    private String provinceName;
    private String cityName;
    private Bank bank;

    /**
     * The field order here must match writeToParcel exactly; adding or reordering a field on one
     * side only would shift every later value.
     */
    protected Card(Parcel in) {
        account = in.readString();
        banknumber = in.readString();
        cardType = in.readString();
        id = in.readString();
        idCard = in.readString();
        mobile = in.readString();
        org = in.readString();
        provinceName = in.readString();
        cityName = in.readString();
        // Bank's own class loader is passed so that its creator can be found while unparceling.
        bank = in.readParcelable(Bank.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract; Android uses it to recreate single Card objects and
     * Card arrays.
     */
    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(banknumber);
        dest.writeString(cardType);
        dest.writeString(id);
        dest.writeString(idCard);
        dest.writeString(mobile);
        dest.writeString(org);
        dest.writeString(provinceName);
        dest.writeString(cityName);
        dest.writeParcelable(bank, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccount() {
        return account;
    }

    public String getBanknumber() {
        return banknumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getId() {
        return id;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOrg() {
        return org;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public Bank getBank() {
        return bank;
    }

    public static Creator<Card> getCREATOR() {
        return CREATOR;
    }
}
