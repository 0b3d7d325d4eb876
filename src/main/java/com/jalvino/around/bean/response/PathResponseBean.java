package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A route between two points: result.all_points.routes[].legs[]. A leg runs from start_location
 * to end_location and is made of steps; each step carries the points of its line in order.
 */
public class PathResponseBean extends BaseResponseBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {

        private AllPoints all_points;

        public AllPoints getAll_points() {
            return all_points;
        }
    }

    public static class AllPoints implements Serializable {

        private List<Route> routes;

        public List<Route> getRoutes() {
            return routes;
        }
    }

    public static class Route implements Serializable {

        private List<Leg> legs;

        public List<Leg> getLegs() {
            return legs;
        }
    }

    public static class Leg implements Serializable {

        private Coordinate start_location;
        private Coordinate end_location;
        private TextValue distance;
        private TextValue duration;
        private List<Step> steps;

        public Coordinate getStart_location() {
            return start_location;
        }

        public Coordinate getEnd_location() {
            return end_location;
        }

        public TextValue getDistance() {
            return distance;
        }

        public TextValue getDuration() {
            return duration;
        }

        /**
         * Never null: an absent list becomes an empty one kept on the bean.
         */
        public List<Step> getSteps() {
            if (steps == null) {
                steps = new ArrayList<>();
            }
            return steps;
        }
    }

    /**
     * One stretch of a leg: points is its line from start to end (both included).
     */
    public static class Step implements Serializable {

        private List<Coordinate> points;

        /**
         * Never null: an absent list becomes an empty one kept on the bean.
         */
        public List<Coordinate> getPoints() {
            if (points == null) {
                points = new ArrayList<>();
            }
            return points;
        }
    }

    /**
     * A distance or duration as its display text ("1.2 km").
     */
    public static class TextValue implements Serializable {

        private String text;

        public String getText() {
            return text;
        }
    }

    /**
     * A named point; also used by the map screens for route ends and search centres.
     */
    public static class Coordinate implements Serializable {

        private String name;
        private double lat;
        private double lng;

        public Coordinate() {
        }

        public Coordinate(String name, double lat, double lng) {
            this.name = name;
            this.lat = lat;
            this.lng = lng;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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
    }
}
