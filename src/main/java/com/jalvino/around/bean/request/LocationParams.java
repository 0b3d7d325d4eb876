/*
 * Serializable latitude and longitude pair whose toString yields the coordinates as JSON, passed
 * through DESUtil.encrypt and then URL-encoded as UTF-8.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.DESUtil;
import com.jalvino.around.utils.LogUtil;

import java.io.Serializable;
import java.net.URLEncoder;

public class LocationParams implements Serializable {

    private String lat;
    private String lng;

    public LocationParams(String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString() {
        String params;
        params = "{\"lat\":\"" + lat + "\", \"lng\":\"" + lng + "\"}";

        // If encryption or encoding throws, the exception is printed and the unencrypted JSON
        // string is returned instead.
        try {
            LogUtil.i("测试加密前数据", params);
            params = URLEncoder.encode(new DESUtil().encrypt(params), "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

}
