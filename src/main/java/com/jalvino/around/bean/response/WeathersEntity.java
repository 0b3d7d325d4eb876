package com.jalvino.around.bean.response;

import java.io.Serializable;

/**
 * Weather for today (day0) and the next two days. Temperatures are integer strings,
 * temperature1 the high and temperature2 the low; icons are image URLs.
 */
public class WeathersEntity implements Serializable {

    public Day0Entity day0;
    public Day1Entity day1;
    public Day2Entity day2;

    public static class Day1Entity implements Serializable {

        private String temperature1;
        private String temperature2;
        private String icon1;

        public String getTemperature1() {
            return temperature1;
        }

        public String getTemperature2() {
            return temperature2;
        }

        public String getIcon1() {
            return icon1;
        }
    }

    public static class Day2Entity extends Day1Entity {
    }

    /**
     * Today adds the weather text and the small icon (icon3, read as a field).
     */
    public static class Day0Entity extends Day1Entity {

        private String status1;
        public String icon3;

        public String getStatus1() {
            return status1;
        }
    }
}
