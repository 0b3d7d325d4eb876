package com.jalvino.around.bean.response;

import java.io.Serializable;

/**
 * A strategy (travel tip) article; page_url is opened in WebActivity.
 */
public class ActivityEntity implements Serializable {

    private int id;
    private String name;
    private String main_pic;
    private String page_url;
    private String about;
    private String is_fav;
    /**
     * Text, it goes straight to setText.
     */
    private String read_count;
    /**
     * Only tested for null: an article with audio shows the audio badge.
     */
    private AudioBean audio;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMain_pic() {
        return main_pic;
    }

    public String getPage_url() {
        return page_url;
    }

    public String getAbout() {
        return about;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public String getRead_count() {
        return read_count;
    }

    public AudioBean getAudio() {
        return audio;
    }
}
