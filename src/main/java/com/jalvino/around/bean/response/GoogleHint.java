package com.jalvino.around.bean.response;

import com.jalvino.around.bean.BaseHintBean;

import java.io.Serializable;

/**
 * One Google autocomplete prediction: description (the text shown) and place_id.
 * BaseHintBean is not Serializable, so Java serialization does not carry its id.
 */
public class GoogleHint extends BaseHintBean implements Serializable {

    private String description;
    private String place_id;

    public String getDescription() {
        return description;
    }

    public String getPlace_id() {
        return place_id;
    }
}
