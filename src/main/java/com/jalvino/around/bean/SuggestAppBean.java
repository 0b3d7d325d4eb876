/*
 * Serializable form for one piece of app feedback: source, an is_good int, place, spot, tip,
 * advice text and an extra evaluation, each with a getter and setter. The no-arg constructor fills
 * every string with an empty string and is_good with 0, so nothing starts null.
 */
package com.jalvino.around.bean;

import java.io.Serializable;

public class SuggestAppBean implements Serializable {

    private String source;
    /**
     * Stored as an int rather than a boolean; this class gives its values no meaning beyond the
     * default 0.
     */
    private int is_good;
    private String place;
    private String spot;
    private String tip;
    private String app_advise;
    private String add_evaluate;

    public SuggestAppBean() {
        this.source = "";
        this.is_good = 0;
        this.place = "";
        this.spot = "";
        this.tip = "";
        this.app_advise = "";
        this.add_evaluate = "";
    }

    /**
     * The app_addvise parameter is stored in the app_advise field; unlike the no-arg constructor,
     * this one keeps any null that is passed in.
     */
    public SuggestAppBean(String source, int is_good, String place, String spot, String tip, String app_addvise, String add_evaluate) {
        this.source = source;
        this.is_good = is_good;
        this.place = place;
        this.spot = spot;
        this.tip = tip;
        this.app_advise = app_addvise;
        this.add_evaluate = add_evaluate;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getIs_good() {
        return is_good;
    }

    public void setIs_good(int is_good) {
        this.is_good = is_good;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getSpot() {
        return spot;
    }

    public void setSpot(String spot) {
        this.spot = spot;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getApp_advise() {
        return app_advise;
    }

    public void setApp_advise(String app_addvise) {
        this.app_advise = app_addvise;
    }

    public String getAdd_evaluate() {
        return add_evaluate;
    }

    public void setAdd_evaluate(String add_evaluate) {
        this.add_evaluate = add_evaluate;
    }
}
