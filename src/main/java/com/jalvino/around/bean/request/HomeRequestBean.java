/*
 * Holds a country id and a type and flattens both into a map string in toParams.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

public class HomeRequestBean extends BaseRequestBean {
    private int country_id;
    private int type;

    public HomeRequestBean(int country_id, int type) {
        this.country_id = country_id;
        this.type = type;
    }

    /**
     * The one-argument form leaves country_id at 0, and toParams still sends it as "0".
     */
    public HomeRequestBean(int type) {
        this.type = type;
    }

    @Override
    public String toParams() {
        //    请求项
        HashMap<String, String> params = new HashMap<>();
        params.put("country_id", String.valueOf(country_id)); //国家id
        params.put("type", String.valueOf(type));
        return TextUtil.mapToString(params);
    }
}
