/*
 * Wraps a response whose nested Result holds AreaZip entries and never hands out a null list.
 */
package com.jalvino.around.bean.response;

import java.util.ArrayList;
import java.util.List;

public class DownloadListBean extends BaseResponseBean {

    private Result result;

    public static class Result {
        List<AreaZip> area_zips;

        public List<AreaZip> getArea_zips() {
            // The first read with nothing set stores an empty list, so callers can iterate or add
            // without a null check.
            if (area_zips == null) {
                area_zips = new ArrayList<>();
            }

            return area_zips;
        }

        public void setArea_zips(List<AreaZip> area_zips) {
            // Null is ignored, so a list once set stays.
            if (area_zips != null) {
                this.area_zips = area_zips;
            }

        }
    }


    public Result getResult() {
        return result;
    }
}
