package net.bravivan.yilive.agents.certify.entity;

import java.util.List;

/**
 * A sub-user's certification as an operator reviews it: personal (real name, ID card and its
 * photos) or company (name, area, legal person, licence), the review state and its history.
 */
public class AgentValidateUser {
    /**
     * 认证状态
     */
    private int authentication;
    private String realName;
    private String idCard;
    private String cardPic;
    private String cardBackPic;
    private String companyName;
    private String companyArea;
    private String legalName;
    private String licensePic;
    /**
     * 审核记录
     */
    private List<AudioBean> record;

    public int getAuthentication() {
        return authentication;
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

    public String getCompanyArea() {
        return companyArea;
    }

    public String getLegalName() {
        return legalName;
    }

    public String getLicensePic() {
        return licensePic;
    }

    public List<AudioBean> getRecord() {
        return record;
    }
}
