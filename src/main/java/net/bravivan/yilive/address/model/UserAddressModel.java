/*
 * Read-only holder of one delivery address record. The fields have getters only, and nothing in
 * this class sets them.
 */
package net.bravivan.yilive.address.model;

/**
 * A delivery address of the user. address is the full text (region plus detail), userRegion the
 * region alone.
 */
public class UserAddressModel {

    /**
     * The id is an int, while areaId is kept as a String.
     */
    private int id;
    private String userName;
    private String phone;
    private String areaId;
    private String userRegion;
    private String detailAddress;
    private String address;
    private String postcode;
    private boolean isDefault;

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getAddress() {
        return address;
    }

    public String getPostcode() {
        return postcode;
    }

    /**
     * Returns the isDefault flag.
     */
    public boolean isIsDefault() {
        return isDefault;
    }
}
