/*
 * Serializable record of one explanation audio clip: its own id, name, intro, icon and audio URLs,
 * the broadcast, spot and scenic ids it is tied to, a type code, and whether the user has
 * favorited it. The two full constructors differ only in whether the favorite flag is supplied.
 * Plain getters and setters expose every field without checks.
 */
package com.jalvino.around.bean;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so Java serialization of the whole object needs no other
 * type to be serializable.
 */
public class ExplainAudioBean implements Serializable {

    private int id;       //语音id
    private String name;//语音名称
    private String intro; //语音描述
    private String iconUrl; //景点图标
    private String audioUrl;//录音的url
    private int broadcastId;   //录音的id
    private int spotId;      //景点id
    private int scenicId;    //风景区的id
    private int type;        //音频类型
    /**
     * Defaults to false, so objects built by the no-arg or nine-argument constructor count as not
     * favorited until setIsFavor is called.
     */
    private boolean isFavor=false;//是否已收藏

    public ExplainAudioBean() {
    }

    /**
     * Leaves isFavor at its false default; use the ten-argument form when the favorite state is
     * already known.
     */
    public ExplainAudioBean(int id, String name, String intro, String iconUrl, String audioUrl, int broadcastId, int spotId, int scenicId, int type) {
        this.id = id;
        this.name = name;
        this.intro = intro;
        this.iconUrl = iconUrl;
        this.audioUrl = audioUrl;
        this.broadcastId = broadcastId;
        this.spotId = spotId;
        this.scenicId = scenicId;
        this.type = type;
    }


    public ExplainAudioBean(int id, String name, String intro, String iconUrl, String audioUrl, int broadcastId, int spotId, int scenicId, int type,boolean isFavor) {
        this.id = id;
        this.name = name;
        this.intro = intro;
        this.iconUrl = iconUrl;
        this.audioUrl = audioUrl;
        this.broadcastId = broadcastId;
        this.spotId = spotId;
        this.scenicId = scenicId;
        this.type = type;
        this.isFavor = isFavor;
    }

    public int getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getBroadcastId() {
        return broadcastId;
    }

    public int getSpotId() {
        return spotId;
    }

    public int getScenicId() {
        return scenicId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public boolean isFavor() {
        return isFavor;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setBroadcastId(int broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setSpotId(int spotId) {
        this.spotId = spotId;
    }

    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsFavor(boolean isFavor) {
        this.isFavor = isFavor;
    }
}
