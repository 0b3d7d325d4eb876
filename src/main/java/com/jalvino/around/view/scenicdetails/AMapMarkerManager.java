/*
 * Pairs an AMap Marker with an integer record type and a played flag, so map code can tell what a
 * marker stands for and whether its audio has been played.
 */
package com.jalvino.around.view.scenicdetails;

import com.amap.api.maps.model.Marker;

/**
 * 高德地图标注管理类。
 * 将Maker与景点的记录类型进行绑定，并记录该景点是否已播放。
 */
public class AMapMarkerManager {
    /**
     * Starts at -1, but the only constructor always overwrites it.
     */
    private int type = -1;
    private Marker marker;
    private boolean isPlayed = false;

    public AMapMarkerManager(int type, Marker marker) {
        this.type = type;
        this.marker = marker;
    }

    public int getType() {
        return type;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    public void setIsPlayed(boolean isPlayed){
        this.isPlayed = isPlayed;
    }

}
