/*
 * Wraps one country id and renders it as the single country_id query parameter through
 * TextUtil.mapToString.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

/**
 * GET query of the search tags of one country.
 */
public class SearchCountryIdRequest extends BaseRequestBean {

    private int country_id;

    public SearchCountryIdRequest(int country_id) {
        this.country_id = country_id;
    }

    @Override
    public String toParams() {
        HashMap<String, String> map = new HashMap<>();
        // The int becomes decimal text, so 7 is sent as "7".
        map.put("country_id", String.valueOf(country_id));
        return TextUtil.mapToString(map);
    }
}
