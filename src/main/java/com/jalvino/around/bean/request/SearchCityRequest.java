package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

/**
 * GET query of the city list filtered by a typed name.
 */
public class SearchCityRequest extends BaseRequestBean {

    private String keyword;

    public SearchCityRequest(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String toParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("keyword", keyword);
        return TextUtil.mapToString(map);
    }
}
