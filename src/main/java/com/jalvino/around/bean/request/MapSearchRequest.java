package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

/**
 * GET query of the places around "lat,lng" of one category type; pagetoken asks for the next page.
 */
public class MapSearchRequest extends BaseRequestBean {

    private String location;
    private int type;
    private String pagetoken;

    public MapSearchRequest(String location, int type) {
        this.location = location;
        this.type = type;
    }

    public MapSearchRequest(String location, int type, String pagetoken) {
        this.location = location;
        this.type = type;
        this.pagetoken = pagetoken;
    }

    @Override
    public String toParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("location", location);
        map.put("type", String.valueOf(type));
        map.put("pagetoken", pagetoken);
        return TextUtil.mapToString(map);
    }
}
