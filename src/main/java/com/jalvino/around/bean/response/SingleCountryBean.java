package com.jalvino.around.bean.response;

import java.io.Serializable;

/**
 * A country in the country list (and ScenicDetailBean.country). status "2" means hidden;
 * continent 1-5. The counts are text, they go straight to setText.
 */
public class SingleCountryBean implements Serializable {

    private int id;
    private String name;
    private String en_name;
    private String pic_url;
    private String status;
    private int continent;
    private String audio_count;
    private String strategy_count;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEn_name() {
        return en_name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getStatus() {
        return status;
    }

    public int getContinent() {
        return continent;
    }

    public String getAudio_count() {
        return audio_count;
    }

    public String getStrategy_count() {
        return strategy_count;
    }
}
