/*
 * Gathers the filters and paging of a scenic list or search request, filled through either
 * constructor and the setters, and flattens them into a query string with TextUtil.mapToString.
 * All ten fields go into the map each time. Int fields that were never set go as "0", and unset
 * strings go in as null values.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

/**
 * GET query of the scenic list and the scenic search.
 */
public class SenicListRequestBean extends BaseRequestBean {

    private int country_id;
    private int city_id;
    private int request_type;
    private int banner;
    private String params;
    private int page;
    private int page_size;
    private int cate;
    private String package_name;
    private String keyword;

    public SenicListRequestBean() {
    }

    /**
     * Constructor for the search form: only paging and the keyword are set, and every other int
     * stays 0 until its setter runs.
     */
    public SenicListRequestBean(int page, int page_size, String keyword) {
        this.page = page;
        this.page_size = page_size;
        this.keyword = keyword;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setRequest_type(int request_type) {
        this.request_type = request_type;
    }

    public void setBanner(int banner) {
        this.banner = banner;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setCate(int cate) {
        this.cate = cate;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    @Override
    public String toParams() {
        HashMap<String, String> map = new HashMap<>();
        // String.valueOf turns each int into decimal text, so page 2 with page_size 20 is sent as
        // "2" and "20".
        map.put("country_id", String.valueOf(country_id));
        map.put("city_id", String.valueOf(city_id));
        map.put("request_type", String.valueOf(request_type));
        map.put("banner", String.valueOf(banner));
        map.put("params", params);
        map.put("page", String.valueOf(page));
        map.put("page_size", String.valueOf(page_size));
        map.put("cate", String.valueOf(cate));
        map.put("package_name", package_name);
        map.put("keyword", keyword);
        return TextUtil.mapToString(map);
    }
}
