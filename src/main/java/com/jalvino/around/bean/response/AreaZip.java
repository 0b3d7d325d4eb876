package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The packages of one city (id = the city id). The filter builds an "all" entry with id -1.
 */
public class AreaZip implements Serializable {

    private int id;
    private String name;
    private List<ScenicZip> zips;
    private boolean isChecked;

    public AreaZip(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Never null: an absent list becomes an empty one kept on the bean.
     */
    public List<ScenicZip> getZips() {
        if (zips == null) {
            zips = new ArrayList<>();
        }
        return zips;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
