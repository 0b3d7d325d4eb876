package com.jalvino.around.bean.response;

import java.io.Serializable;

/**
 * A hot scenic tag of the search screen. id (a decimal string) and map_type ("1" = map guide) are
 * text.
 */
public class ScenicTags implements Serializable {

    private String id;
    private String name;
    private String map_type;
    private String intro_pic_id;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMap_type() {
        return map_type;
    }

    public String getIntro_pic_id() {
        return intro_pic_id;
    }
}
