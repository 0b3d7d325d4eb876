package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * markers of a scenic detail: the numbered spots and the POI groups (toilets, exits ...).
 */
public class MarkersBean implements Serializable {

    private List<ScenicSpotsBean> spots;
    private List<ScenicPoint> pois;

    /**
     * Never null: an absent list becomes an empty one kept on the bean.
     */
    public List<ScenicSpotsBean> getSpots() {
        if (spots == null) {
            spots = new ArrayList<>();
        }
        return spots;
    }

    public void setSpots(List<ScenicSpotsBean> spots) {
        this.spots = spots;
    }

    /**
     * Never null: an absent list becomes an empty one kept on the bean.
     */
    public List<ScenicPoint> getPois() {
        if (pois == null) {
            pois = new ArrayList<>();
        }
        return pois;
    }

    /**
     * A POI group: type is the filter key its points carry as lable_id.
     */
    public static class ScenicPoint implements Serializable {

        private int type;
        private String name;
        private String icon_url;
        private List<ScenicPointData> pois_data;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        /**
         * Never null: an absent list becomes an empty one kept on the bean.
         */
        public List<ScenicPointData> getPois_data() {
            if (pois_data == null) {
                pois_data = new ArrayList<>();
            }
            return pois_data;
        }
    }

    /**
     * One POI. lat/lng arrive encoded and are decoded in place.
     */
    public static class ScenicPointData implements Serializable {

        private String name;
        private double lat;
        private double lng;
        private String icon_pic_url;
        private int type;
        private int lable_id;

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

        public String getIcon_pic_url() {
            return icon_pic_url;
        }

        public int getType() {
            return type;
        }

        public int getLable_id() {
            return lable_id;
        }
    }
}
