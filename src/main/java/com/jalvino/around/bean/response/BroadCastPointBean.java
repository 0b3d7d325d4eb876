package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A broadcast point (the audio guide entry) of a spot. For secret spots name, intro, pics and
 * audio URLs arrive DES-encrypted and are decrypted or locked by ScenicDetailsManager.
 */
public class BroadCastPointBean implements Serializable {

    private int id;
    private String name;
    private String intro;
    private String number;
    private String icon_url;
    private String pic_url;
    private List<PicBean> pics;
    private List<AudioBean> audios;
    /**
     * Ids as decimal strings; callers parse them.
     */
    private String scenic_id;
    private String scenic_spot_id;
    private float radius;
    /**
     * Client-side state: set when the spot is locked (far away and not free to listen).
     */
    private boolean isLock;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getNumber() {
        return number;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    /**
     * Never null: an absent list becomes an empty one kept on the bean.
     */
    public List<PicBean> getPics() {
        if (pics == null) {
            pics = new ArrayList<>();
        }
        return pics;
    }

    public void setPics(List<PicBean> pics) {
        this.pics = pics;
    }

    /**
     * Never null: an absent list becomes an empty one kept on the bean.
     */
    public List<AudioBean> getAudios() {
        if (audios == null) {
            audios = new ArrayList<>();
        }
        return audios;
    }

    public void setAudios(List<AudioBean> audios) {
        this.audios = audios;
    }

    public String getScenic_id() {
        return scenic_id;
    }

    public void setScenic_id(String scenic_id) {
        this.scenic_id = scenic_id;
    }

    public String getScenic_spot_id() {
        return scenic_spot_id;
    }

    public float getRadius() {
        return radius;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setIsLock(boolean isLock) {
        this.isLock = isLock;
    }
}
