/*
 * Holds one area record with numeric fields as ints and text fields as Strings, set and read
 * through plain accessors with no checks or conversion. Unlike CityEntity it does not implement
 * Serializable, and its area id is already an int, so nothing here parses.
 */
package com.jalvino.around.bean.response;

public class CountryEntity {

    /**
     * The int fields default to 0 when no setter runs, so a getter returning 0 cannot tell an
     * unset value from a real zero.
     */
    private int internal;
    private int areaId;
    private String pinyin;
    private int is_capital;
    private String areaName;
    private String enName;
    private String pic_url;
    private int status;

    public void setInternal(int internal) {
        this.internal = internal;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setIs_capital(int is_capital) {
        this.is_capital = is_capital;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setStatus(int status) {
        this. status = status;
    }

    public int getInternal() {
        return internal;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getPinyin() {
        return pinyin;
    }

    public int getIs_capital() {
        return is_capital;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getEnName() {
        return enName;
    }

    public String getPic_url() {
        return pic_url;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Quotes the String fields but not the ints, so a null areaName prints as 'null' in quotes
        // and an unset status prints as 0.
        return "CountryEntity" +
                "{" + "internal=" + internal
                + ", areaId=" + areaId
                + ", pinyin='" + pinyin + '\''
                + ", is_capital=" + is_capital
                + ", areaName='" + areaName + '\''
                + ", enName='" + enName + '\''
                + ", pic_url='" + pic_url + '\''
                + ", status=" + status
                + '}';
    }
}
