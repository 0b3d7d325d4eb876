/*
 * Turns the search text and an optional "lat,lng" location into a query string through
 * TextUtil.mapToString.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

/**
 * GET query of the map search autocomplete: typed text, optional "lat,lng".
 */
public class MapSearchHintRequest extends BaseRequestBean {

    private String text;
    private String location;

    public MapSearchHintRequest(String text, String location) {
        this.text = text;
        this.location = location;
    }

    @Override
    public String toParams() {
        // Both keys are put every time; when no location is known its value is null, and
        // mapToString decides how it is sent.
        HashMap<String, String> map = new HashMap<>();
        map.put("text", text);
        map.put("location", location);
        return TextUtil.mapToString(map);
    }
}
