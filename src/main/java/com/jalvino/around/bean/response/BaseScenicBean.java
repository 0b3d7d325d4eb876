package com.jalvino.around.bean.response;

import java.io.Serializable;

/**
 * A place on the around-me map: a guided scenic area (ScenicBean) or a Google place (GoogleData).
 * index (its marker/row number) and is_Checked (selected, drawn blue) are client-side state.
 */
public abstract class BaseScenicBean implements Serializable {

    protected String name;
    protected int index;
    protected boolean is_Checked;

    public BaseScenicBean(String name, int index, boolean is_Checked) {
        this.name = name;
        this.index = index;
        this.is_Checked = is_Checked;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean is_Checked() {
        return is_Checked;
    }

    public void setIs_Checked(boolean is_Checked) {
        this.is_Checked = is_Checked;
    }

    public abstract double getLat();

    public abstract double getLng();

    public abstract String getAdress();

    public abstract String getPicUrl();
}
