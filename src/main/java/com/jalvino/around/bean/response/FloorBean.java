package com.jalvino.around.bean.response;

import java.io.Serializable;

/**
 * One floor of an indoor spot (inside_scenic): its own scenic id and a name for the floor picker.
 */
public class FloorBean implements Serializable {

    private int scenic_id;
    private String name;

    public int getScenic_id() {
        return scenic_id;
    }

    public String getName() {
        return name;
    }
}
