/*
 * Serializable base record for one audio item, holding its numeric id, display name and full URL
 * with plain getters and setters.
 */
package com.jalvino.around.manager;

import java.io.Serializable;

/**
 * 音频数据的基类
 */
public class BaseAudioBean implements Serializable {

    /**
     * Being Serializable lets instances travel in an Intent extra or Bundle, and the protected
     * fields let subclasses assign them without the setters.
     */
    protected int id; //音频的ID
    protected String audioName; //音频的名称
    protected String url; //音频的完整URL

    public int getId() {
        return id;
    }

    public String getAudioName() {
        return audioName;
    }

    public String getUrl() {
        return url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints all three fields, for log output.
     */
    @Override
    public String toString() {
        return "BaseAudioBean{" +
                "id=" + id +
                ", audioName='" + audioName + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
