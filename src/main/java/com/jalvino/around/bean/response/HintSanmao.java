package com.jalvino.around.bean.response;

import com.jalvino.around.bean.BaseHintBean;

import java.io.Serializable;

/**
 * A scenic-guide hint of the map search: id (a decimal string, the scenic id) and name.
 * BaseHintBean is not Serializable, so Java serialization does not carry id.
 */
public class HintSanmao extends BaseHintBean implements Serializable {

    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
