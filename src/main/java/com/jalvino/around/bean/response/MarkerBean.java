/*
 * Holds two lists side by side, one of GoogleData and one of ScenicBean, each read and replaced
 * whole through its accessors.
 */
package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.List;

public class MarkerBean implements Serializable {

    /**
     * Both lists stay null until set; the getters do not create empty ones.
     */
    private List<GoogleData> google_data;

    private List<ScenicBean> sanmao_data;

    public List<GoogleData> getGoogle_data() {
        return google_data;
    }

    public void setGoogle_data(List<GoogleData> google_data) {
        this.google_data = google_data;
    }

    public List<ScenicBean> getSanmao_data() {
        return sanmao_data;
    }

    public void setSanmao_data(List<ScenicBean> sanmao_data) {
        this.sanmao_data = sanmao_data;
    }
}
