/*
 * Request holding an access token that toParams puts into a one-entry map string through
 * TextUtil.mapToString.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

public class ActivityRequest extends BaseRequestBean {

    private String access_token;

    public ActivityRequest(String access_token) {
        this.access_token = access_token;
    }

    public ActivityRequest() {
    }

    /**
     * Reads its own access_token field, not the inherited accessToken, so after the no-arg
     * constructor the map entry is null.
     */
    @Override
    public String toParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        return TextUtil.mapToString(params);
    }
}
