/*
 * Holds the list filters and paging, and toParams turns them into a query string by putting every
 * field into a map and passing it to TextUtil.mapToString.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

/**
 * GET query of the strategy (tips) list and favourites list.
 */
public class ActivityListRequest extends BaseRequestBean {

    private int country_id;
    private int city_id;
    private int type;
    private String params;
    private String access_token;
    private int page;
    private int page_size;
    private String keyword;

    public ActivityListRequest() {
    }

    /**
     * Only type is set here; every other int field is sent as "0" and the string fields stay null.
     */
    public ActivityListRequest(int type) {
        this.type = type;
    }

    /**
     * Used for keyword search with paging; country, city, params and access_token stay unset.
     */
    public ActivityListRequest(int type, String keyword, int page, int page_size) {
        this.type = type;
        this.keyword = keyword;
        this.page = page;
        this.page_size = page_size;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    @Override
    public String toParams() {
        // All eight keys are put every time, whether set or not. Unset ints are sent as "0"; for
        // example, new ActivityListRequest(3) gives type "3" and page "0". Unset strings enter the
        // map as null, and TextUtil.mapToString decides how they appear.
        HashMap<String, String> map = new HashMap<>();
        map.put("country_id", String.valueOf(country_id));
        map.put("city_id", String.valueOf(city_id));
        map.put("type", String.valueOf(type));
        map.put("params", params);
        map.put("access_token", access_token);
        map.put("page", String.valueOf(page));
        map.put("page_size", String.valueOf(page_size));
        map.put("keyword", keyword);
        return TextUtil.mapToString(map);
    }
}
