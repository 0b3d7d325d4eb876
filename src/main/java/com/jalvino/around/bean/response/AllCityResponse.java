package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * Cities grouped by country. A null country_name or "中国" counts as domestic.
 */
public class AllCityResponse extends BaseResponseBean {

    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public static class Result implements Serializable {

        private String country_name;
        private List<CityEntity> citys;

        public String getCountry_name() {
            return country_name;
        }

        public List<CityEntity> getCitys() {
            return citys;
        }
    }
}
