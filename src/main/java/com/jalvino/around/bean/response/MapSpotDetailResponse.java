/*
 * Carries one place's location, name, picture, place id and an Address whose vicinity is its
 * address line. All nested classes are serializable and read-only.
 */
package com.jalvino.around.bean.response;

import java.io.Serializable;

/**
 * Details of one Google place.
 */
public class MapSpotDetailResponse extends BaseResponseBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {

        private Location location;
        private String name;
        private String pic_url;
        private String place_id;
        private Address address;

        public Location getLocation() {
            return location;
        }

        public String getName() {
            return name;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getPlace_id() {
            return place_id;
        }

        /**
         * The address text sits one level down in Address.vicinity. This returns null when no
         * address object was given.
         */
        public Address getAddress() {
            return address;
        }
    }

    public static class Address implements Serializable {

        private String vicinity;

        public String getVicinity() {
            return vicinity;
        }
    }
}
