/*
 * Holds the origin, destination and travel mode of a route request and flattens them into a query
 * string through TextUtil.mapToString when toParams is called.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

/**
 * GET query of a route: origin and destination "lat,lng", mode walking|driving.
 */
public class PathRequestBean extends BaseRequestBean {

    private String origin;
    private String destination;
    private String mode;

    public PathRequestBean(String origin, String destination, String mode) {
        this.origin = origin;
        this.destination = destination;
        this.mode = mode;
    }

    @Override
    public String toParams() {
        // A new map is built on each call. Null values are kept, since HashMap accepts them.
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", origin);
        map.put("destination", destination);
        map.put("mode", mode);
        return TextUtil.mapToString(map);
    }
}
