package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A spot on the scenic map (markers.spots). lat/lng arrive encoded and are decoded in place.
 * inside_type 2 means an indoor spot whose floors are listed in inside_scenic.
 */
public class ScenicSpotsBean implements Serializable {

    private int id;
    private String name;
    private double lat;
    private double lng;
    private int can_listen;
    private int inside_type;
    private List<FloorBean> inside_scenic;
    private List<BroadCastPointBean> broadcast_points;
    /**
     * Client-side state: the 1-based marker number and the lock flag.
     */
    private int index;
    private boolean isLocked;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getCan_listen() {
        return can_listen;
    }

    public int getInside_type() {
        return inside_type;
    }

    public List<FloorBean> getInside_scenic() {
        return inside_scenic;
    }

    /**
     * Never null: an absent list becomes an empty one kept on the bean.
     */
    public List<BroadCastPointBean> getBroadcast_points() {
        if (broadcast_points == null) {
            broadcast_points = new ArrayList<>();
        }
        return broadcast_points;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }
}
