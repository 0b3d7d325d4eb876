package com.jalvino.around.bean.response;

import java.io.Serializable;

/**
 * Places around a point. pagetoken is null or "" on the last page.
 */
public class MapMarkerResponse extends BaseResponseBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {

        private String pagetoken;
        private MarkerBean markers;

        public String getPagetoken() {
            return pagetoken;
        }

        public MarkerBean getMarkers() {
            return markers;
        }
    }
}
