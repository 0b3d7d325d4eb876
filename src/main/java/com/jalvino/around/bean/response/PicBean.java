/*
 * Pairs a name with a pic_url, both Strings kept as given, and is Serializable like
 * ScenicDetailBean, whose pics list holds these.
 */
package com.jalvino.around.bean.response;

import java.io.Serializable;

public class PicBean implements Serializable {

    private String name;
    private String pic_url;

    public String getName() {
        return name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    @Override
    public String toString() {
        return "PicBean{"
                + "name='" + name + '\''
                + ", pic_url='" + pic_url + '\''
                + '}';
    }
}
