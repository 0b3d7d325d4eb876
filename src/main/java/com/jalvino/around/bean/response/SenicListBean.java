package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Scenic list / search / favourites answer. Result is cached in ACache and passed in Bundles.
 */
public class SenicListBean extends BaseResponseBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {

        /**
         * The country/city the server located the user in, "" when it does not apply.
         */
        private String country_city;
        private List<ScenicBean> scenics;
        private List<BannerBean> banners;
        private List<CityEntity> all_citys;

        public String getCountry_city() {
            return country_city;
        }

        /**
         * Never null: an absent list becomes an empty one kept on the bean.
         */
        public List<ScenicBean> getScenics() {
            if (scenics == null) {
                scenics = new ArrayList<>();
            }
            return scenics;
        }

        public void setScenics(List<ScenicBean> scenics) {
            this.scenics = scenics;
        }

        /**
         * Never null: an absent list becomes an empty one kept on the bean.
         */
        public List<BannerBean> getBanners() {
            if (banners == null) {
                banners = new ArrayList<>();
            }
            return banners;
        }

        public void setBanners(List<BannerBean> banners) {
            this.banners = banners;
        }

        public List<CityEntity> getAll_citys() {
            return all_citys;
        }
    }
}
