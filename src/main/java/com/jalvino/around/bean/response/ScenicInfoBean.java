/*
 * Holds the details of one scenic place as three ints and ten Strings, filled by setters and read
 * by getters that pass values through unchanged. No field is checked, parsed or given a default
 * beyond Java's own zero and null, so times, text and ids come back exactly as they were set. It
 * is Serializable and sits in the info field of ScenicDetailBean, which is Serializable too.
 */
package com.jalvino.around.bean.response;

import java.io.Serializable;

public class ScenicInfoBean implements Serializable {

    /**
     * The three ints read 0 until set, so an unset comments count looks the same as a real zero.
     */
    private int id;
    private int scenic_id;
    private int comments;
    /**
     * recommend_play_time and business_time are plain Strings with no format enforced, so
     * comparing or sorting them needs parsing first.
     */
    private String recommend_play_time;
    private String business_time;
    private String traffic_line;
    /**
     * create_time and update_time are text as well, so nothing here orders them or checks that one
     * follows the other.
     */
    private String create_time;
    private String update_time;
    private String tips;
    /**
     * road_card_pic, audio_time, road_audio_id and road_card_map_pic are kept as Strings; nothing
     * here resolves or validates them.
     */
    private String road_card_pic;
    private String audio_time;
    private String road_audio_id;
    private String road_card_map_pic;

    public int getId() {
        return id;
    }

    public int getScenic_id() {
        return scenic_id;
    }

    public int getComments() {
        return comments;
    }

    public String getRecommend_play_time() {
        return recommend_play_time;
    }

    public String getBusiness_time() {
        return business_time;
    }

    public String getTraffic_line() {
        return traffic_line;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getTips() {
        return tips;
    }

    public String getRoad_card_pic() {
        return road_card_pic;
    }

    public String getAudio_time() {
        return audio_time;
    }

    public String getRoad_audio_id() {
        return road_audio_id;
    }

    public String getRoad_card_map_pic() {
        return road_card_map_pic;
    }

    /**
     * The setters assign exactly what they are given, null and negative values included, with no
     * side effects.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setScenic_id(int scenic_id) {
        this.scenic_id = scenic_id;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setRecommend_play_time(String recommend_play_time) {
        this.recommend_play_time = recommend_play_time;
    }

    public void setBusiness_time(String business_time) {
        this.business_time = business_time;
    }

    public void setTraffic_line(String traffic_line) {
        this.traffic_line = traffic_line;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setRoad_card_pic(String road_card_pic) {
        this.road_card_pic = road_card_pic;
    }

    public void setAudio_time(String audio_time) {
        this.audio_time = audio_time;
    }

    public void setRoad_audio_id(String road_audio_id) {
        this.road_audio_id = road_audio_id;
    }

    public void setRoad_card_map_pic(String road_card_map_pic) {
        this.road_card_map_pic = road_card_map_pic;
    }

    @Override
    public String toString() {
        // Quotes the String fields and prints the ints bare, so null text shows as 'null' in
        // quotes while unset ints show as 0.
        return "ScenicInfoBean{"
                + "id=" + id
                + ", scenic_id=" + scenic_id
                + ", comments=" + comments
                + ", recommend_play_time='" + recommend_play_time + '\''
                + ", business_time='" + business_time + '\''
                + ", traffic_line='" + traffic_line + '\''
                + ", create_time='" + create_time + '\''
                + ", update_time='" + update_time + '\''
                + ", tips='" + tips + '\''
                + ", road_card_pic='" + road_card_pic + '\''
                + ", audio_time='" + audio_time + '\''
                + ", road_audio_id='" + road_audio_id + '\''
                + ", road_card_map_pic='" + road_card_map_pic + '\''
                + '}';
    }
}
