/*
 * Collects the options of a scenic detail request through setters and turns them into a query
 * string with TextUtil.mapToString. Any field left unset goes in with its default value.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

/**
 * GET query of one scenic area's detail: marker/tiles ask for markers and tiles (1 = yes).
 */
public class ScenicDetailRequestBean extends BaseRequestBean {

    private int marker;
    private int tiles;
    private String params;
    private String access_token;

    public void setMarker(int marker) {
        this.marker = marker;
    }

    public void setTiles(int tiles) {
        this.tiles = tiles;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    @Override
    public String toParams() {
        HashMap<String, String> map = new HashMap<>();
        // Ints that were never set are sent as "0", so marker and tiles go as "0" unless set to 1.
        // String.valueOf never yields null here.
        map.put("marker", String.valueOf(marker));
        map.put("tiles", String.valueOf(tiles));
        map.put("params", params);
        map.put("access_token", access_token);
        return TextUtil.mapToString(map);
    }
}
