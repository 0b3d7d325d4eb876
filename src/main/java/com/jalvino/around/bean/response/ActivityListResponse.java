/*
 * Response of the strategy list: result carries the tip articles and the list of all cities,
 * alongside the envelope fields of BaseResponseBean.
 */
package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityListResponse extends BaseResponseBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {

        private List<ActivityEntity> tips;
        private List<CityEntity> all_citys;

        /**
         * Never null: an absent list becomes an empty one kept on the bean.
         */
        public List<ActivityEntity> getTips() {
            if (tips == null) {
                tips = new ArrayList<>();
            }
            return tips;
        }

        /**
         * Unlike getTips, this can return null when the list is absent.
         */
        public List<CityEntity> getAll_citys() {
            return all_citys;
        }
    }
}
