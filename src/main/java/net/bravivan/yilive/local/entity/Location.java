/*
 * Holds one location fix as longitude, latitude, city, district and street. The constructor sets
 * them once; only longitude, latitude and district have getters here.
 */
package net.bravivan.yilive.local.entity;

/**
 * The user's last location fix, kept as JSON under the "location" preference.
 */
public class Location {
    private double longitude;
    private double latitude;
    private String city;
    private String district;
    private String street;

    /**
     * Longitude comes before latitude in the argument order.
     */
    public Location(double longitude, double latitude, String city, String district, String street) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getDistrict() {
        return district;
    }
}
