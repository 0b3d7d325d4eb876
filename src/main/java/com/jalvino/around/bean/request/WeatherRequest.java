package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

/**
 * GET query of a city's weather (Chinese name, pinyin or English name).
 */
public class WeatherRequest extends BaseRequestBean {

    private String city;

    public WeatherRequest(String city) {
        this.city = city;
    }

    @Override
    public String toParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("city", city);
        return TextUtil.mapToString(map);
    }
}
