/* A plain stand-in for the Baidu location SDK's fix (the real SDK needs a device and the vendor's positioning
   servers). Failed fixes keep the SDK's 4.9E-324 coordinates. */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    int locType;
    String country;
    String countryCode;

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

    public int getLocType() {
        return locType;
    }

    /** Filled only when the option asked for the address. */
    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
