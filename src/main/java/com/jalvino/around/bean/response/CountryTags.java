package com.jalvino.around.bean.response;

/**
 * A country tag: the shape of CityTags (id as a decimal string, name), read through getters.
 * Like CityTags it is not Serializable; tags never leave the search screen.
 */
public class CountryTags extends CityTags {

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
