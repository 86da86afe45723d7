// Stand-in for the AMap location fix (see AMapLocationClient): a Location with the address parts AMap adds.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** The SDK's code for "the device could not locate". */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private int errorCode;
    private String errorInfo = "success";
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String cityCode = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    /** "lat,lng[,province,city,district,street]", or null/empty for a failed fix. */
    static AMapLocation fromSetting(String setting) {
        AMapLocation location = new AMapLocation("lbs");
        String[] parts = setting == null || setting.trim().isEmpty() ? new String[0] : setting.split(",");
        if (parts.length < 2) {
            location.errorCode = ERROR_CODE_FAILURE_LOCATION;
            location.errorInfo = "no location source on this device";
            return location;
        }
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.province = parts.length > 2 ? parts[2].trim() : "";
        location.city = parts.length > 3 ? parts[3].trim() : "";
        location.district = parts.length > 4 ? parts[4].trim() : "";
        location.street = parts.length > 5 ? parts[5].trim() : "";
        return location;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getCityCode() {
        // Always empty in this stub; the SDK fills the city code in from the fix.
        return cityCode;
    }

    public String getAddress() {
        // Joined here from the parts with no separator; the SDK returns its own address string.
        return province + city + district + street;
    }
}
