/*
 * Holds the user's certification record as read-only fields: a personal part (real name, ID number
 * and its two photos) and a company part (name, legal person, address, county, licence photo,
 * qualification text and images), plus a reason text. Being Serializable lets it travel between
 * screens in a Bundle.
 */
package net.bravivan.yilive.user.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Certification record of the user (personal or company) as the server returns it; type is the
 * review state read through AgentsUtil.getCertification. Passed between screens in a Bundle.
 */
public class CompanyValidateInfo implements Serializable {

    /**
     * This class gives type's values no meaning of its own; it only stores and returns the number.
     */
    private int type;
    private String realName;
    private String idCard;
    private String cardPic;
    private String cardBackPic;
    private String companyName;
    private String legalName;
    private String companyAddr;
    private String county;
    private String licensePic;
    private String qualification;
    /**
     * Starts as an empty list, so the getter gives an empty list rather than null unless the field
     * is later set to null.
     */
    private List<String> qualificationImageList = new ArrayList<>();
    private String reason;

    public int getType() {
        return type;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getCardPic() {
        return cardPic;
    }

    public String getCardBackPic() {
        return cardBackPic;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getLegalName() {
        return legalName;
    }

    public String getCompanyAddr() {
        return companyAddr;
    }

    public String getCounty() {
        return county;
    }

    public String getLicensePic() {
        return licensePic;
    }

    public String getQualification() {
        return qualification;
    }

    public List<String> getQualificationImageList() {
        return qualificationImageList;
    }

    public String getReason() {
        return reason;
    }
}
