package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tags of the search screen, read through the public fields; no list may be null.
 */
public class SearchTagsResponse extends BaseResponseBean {

    public Result result;

    public static class Result implements Serializable {

        public List<ScenicTags> scenic_tags = new ArrayList<>();
        public List<CityTags> city_tags = new ArrayList<>();
        public List<CountryTags> country_tags = new ArrayList<>();
    }
}
