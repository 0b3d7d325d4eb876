package com.jalvino.around.bean.response;

import java.io.Serializable;

/**
 * A plain point. toString gives "lat,lng", the form the map search calls send.
 */
public class Location implements Serializable {

    private double lat;
    private double lng;

    public Location() {
    }

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public String toString() {
        return lat + "," + lng;
    }
}
