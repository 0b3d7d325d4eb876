/*
 * Builds the favourites query from a token, a type and optional paging, all kept as strings.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

/**
 * GET query of the user's favourites of one type (1 scenic, 5 strategy).
 */
public class MyCollectRequest extends BaseRequestBean {

    private String access_token;
    private String type;
    private String page;
    private String page_size;

    /**
     * Without paging, page and page_size stay null.
     */
    public MyCollectRequest(String access_token, String type) {
        this.access_token = access_token;
        this.type = type;
    }

    public MyCollectRequest(String access_token, String type, String page, String page_size) {
        this.access_token = access_token;
        this.type = type;
        this.page = page;
        this.page_size = page_size;
    }

    @Override
    public String toParams() {
        // All four keys go into the map every time; null paging values are left for
        // TextUtil.mapToString to handle.
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", access_token);
        map.put("type", type);
        map.put("page", page);
        map.put("page_size", page_size);
        return TextUtil.mapToString(map);
    }
}
