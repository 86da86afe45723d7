/*
 * Holds a company's entry record as read-only fields: name, credit code, legal person and ID
 * number, ID and licence photos, area id, two address parts and a qualification text with images.
 * Unlike CompanyValidateInfo it does not implement Serializable, so it cannot be put into a Bundle
 * as a Serializable.
 */
package net.bravivan.yilive.user.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Enterprise entry (qualification) record of a company as the server returns it.
 */
public class EnterpriseEnterInfo {

    private int id;
    private String enterpriseName;
    private String creditCode;
    private String legalPerson;
    private String legalPersonIdCard;
    private String cardPic;
    private String cardBackPic;
    private String businessLicensePic;
    /**
     * An int id, so an unset area reads as 0.
     */
    private int areaId;
    private String address;
    private String streetaddress;
    private String qualification;
    /**
     * Starts as an empty list, so getQualificationImageList gives an empty list rather than null
     * unless the field is set to null afterwards.
     */
    private List<String> qualificationImageList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getCreditCode() {
        return creditCode;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public String getLegalPersonIdCard() {
        return legalPersonIdCard;
    }

    public String getCardPic() {
        return cardPic;
    }

    public String getCardBackPic() {
        return cardBackPic;
    }

    public String getBusinessLicensePic() {
        return businessLicensePic;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getAddress() {
        return address;
    }

    public String getStreetaddress() {
        return streetaddress;
    }

    public String getQualification() {
        return qualification;
    }

    public List<String> getQualificationImageList() {
        return qualificationImageList;
    }
}
