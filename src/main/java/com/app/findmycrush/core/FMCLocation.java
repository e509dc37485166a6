/*
 * Plain holder for a looked-up location: latitude and longitude with getters and setters, plus
 * city, country and region names that can only be set. Unset coordinates read as 0.0, which is
 * itself a valid point.
 */
package com.app.findmycrush.core;

/**
 * Location looked up for the device: coordinates plus city, region and country names.
 */
public class FMCLocation {

    private double latitude;
    private double longitude;
    private String city;
    private String country;
    private String regionName;

    public FMCLocation() {}

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
