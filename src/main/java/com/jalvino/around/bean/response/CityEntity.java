/*
 * Holds one city record with every field a String except pic_key, an Object kept in whatever shape
 * it is given. Values go in through the constructors and setters and come out through getters and
 * toString; the id is stored as text but read back as an int, so that text must parse.
 */
package com.jalvino.around.bean.response;

import java.io.Serializable;

public class CityEntity implements Serializable {
    private String id;
    private String name;
    private String en_name;
    private String pingyin;
    private String pid;
    private String level;
    private Object pic_key;

    public CityEntity() {

    }

    /**
     * Sets only name and leaves id null, so getId throws NumberFormatException until setId
     * supplies digits.
     */
    public CityEntity(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public void setPingyin(String pingyin) {
        this.pingyin = pingyin;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setPic_key(Object pic_key) {
        this.pic_key = pic_key;
    }

    /**
     * Parses on every call: "42" gives 42, while null, "" or "4a" throws NumberFormatException, as
     * does a value outside the int range.
     */
    public int getId() {
        return Integer.parseInt(id);
    }

    public String getName() {
        return name;
    }

    public String getEn_name() {
        return en_name;
    }

    public String getPingyin() {
        return pingyin;
    }

    public String getPid() {
        return pid;
    }

    public String getLevel() {
        return level;
    }

    public Object getPic_key() {
        return pic_key;
    }

    @Override
    public String toString() {
        // Prints the raw id text, so it works even when getId would throw.
        return "CityEntity{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", en_name='" + en_name + '\'' +
                ", pingyin='" + pingyin + '\'' +
                ", pid='" + pid + '\'' +
                ", level='" + level + '\'' +
                ", pic_key=" + pic_key +
                '}';
    }
}
