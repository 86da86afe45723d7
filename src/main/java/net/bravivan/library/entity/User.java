/*
 * Plain data holder for a user profile, filled by Gson, as AppUser does with its stored userInfo
 * JSON. Only the two subscribe fields have setters, so a key missing from the JSON leaves its
 * field at the Java default (0, false or null), with nested objects left null.
 */
package net.bravivan.library.entity;

public class User {
    private int id;
    private String head;
    private String realName;
    private String sex;
    private long birthday;
    private String phone;
    private String token;
    private String sn;
    private String number;
    private boolean certified;
    private boolean personal;
    private String province;
    private String city;
    private String unionid;
    private String signature;
    private CircleInfo circleInfo;
    /**
     * Integer code compared only by isCertificated; getAuthentication exposes the raw value.
     */
    private int authentication;
    private String locaTime;
    /**
     * These start as "" rather than null; Gson keeps this initial value when the JSON lacks the
     * key, because User has an implicit no-argument constructor.
     */
    private String subscribeName = "";
    private String subscribePhone = "";
    private boolean existpassword;
    private boolean agent;
    private boolean enterprise;
    private boolean saleman;
    /**
     * Only the two name fields below are mapped; other keys under certificationInfo are ignored by
     * Gson.
     */
    private CertificationInfo certificationInfo;

    public int getId() {
        return id;
    }

    public String getHead() {
        return head;
    }

    public String getRealName() {
        return realName;
    }

    public String getSex() {
        return sex;
    }

    public long getBirthday() {
        return birthday;
    }

    public int getAuthentication() {
        return authentication;
    }

    /**
     * Derived from authentication, not from the certified flag: authentication 2 gives true, and 0
     * or 1 gives false, whatever certified holds.
     */
    public boolean isCertificated() {
        return authentication == 2;
    }

    public String getPhone() {
        return phone;
    }

    public String getLocaTime() {
        return locaTime;
    }

    /**
     * token and sn are what AppUser.login copies into its own fields and preferences.
     */
    public String getToken() {
        return token;
    }

    public String getSn() {
        return sn;
    }

    public String getNumber() {
        return number;
    }

    public boolean isCertified() {
        return certified;
    }

    public boolean isPersonal() {
        return personal;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getSignature() {
        return signature;
    }

    public CircleInfo getCircleInfo() {
        return circleInfo;
    }

    public String getSubscribeName() {
        return subscribeName;
    }

    public void setSubscribeName(String subscribeName) {
        this.subscribeName = subscribeName;
    }

    public String getSubscribePhone() {
        return subscribePhone;
    }

    public void setSubscribePhone(String subscribePhone) {
        this.subscribePhone = subscribePhone;
    }

    public boolean isExistpassword() {
        return existpassword;
    }

    public boolean isAgent() {
        return agent;
    }

    public boolean isEnterprise() {
        return enterprise;
    }

    public boolean isSaleman() {
        return saleman;
    }

    /**
     * Left null when the JSON has no certificationInfo object.
     */
    public CertificationInfo getCertificationInfo() {
        return certificationInfo;
    }

    /**
     * The certified name: realName for a person, companyName for a company.
     */
    public static class CertificationInfo {
        private String realName;
        private String companyName;

        public String getRealName() {
            return realName;
        }

        public String getCompanyName() {
            return companyName;
        }
    }

    /**
     * Nested object read from the circleInfo key; getCircleInfo returns null when that key is
     * absent.
     */
    public static class CircleInfo{
        private int id;
        private String openStoreOrderNumber;
        private double cashDeposit;
        private double useFee;
        private String reason;

        public int getId() {
            return id;
        }

        public String getOpenStoreOrderNumber() {
            return openStoreOrderNumber;
        }

        public double getCashDeposit() {
            return cashDeposit;
        }

        public double getUseFee() {
            return useFee;
        }

        public String getReason() {
            return reason;
        }
    }
}
