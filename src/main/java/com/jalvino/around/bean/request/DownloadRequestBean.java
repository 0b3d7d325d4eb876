/*
 * Mutable trio of country, city and scenic ids, filled by setters and flattened by toParams into a
 * three-entry map string.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

public class DownloadRequestBean extends BaseRequestBean {

    private int country_id;
    private int city_id;
    private int scenic_id;

    public int getCountry_id() {
        return country_id;
    }

    //    城市ID
    public int getCity_id() {
        return city_id;
    }

    //景点ID
    public int getScenic_id() {
        return scenic_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setScenic_id(int scenic_id) {
        this.scenic_id = scenic_id;
    }

    @Override
    public String toParams() {
        // Every id is always included, so one never set is sent as "0"; with only country 3 set,
        // the entries are country_id=3, city_id=0 and scenic_id=0.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("country_id", String.valueOf(country_id));
        hashMap.put("city_id", String.valueOf(city_id));
        hashMap.put("scenic_id", String.valueOf(scenic_id));
        return TextUtil.mapToString(hashMap);
    }

}
