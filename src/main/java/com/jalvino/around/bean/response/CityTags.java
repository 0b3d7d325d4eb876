/*
 * Pairs a public id and name, both Strings; toString prints them without quotes, so null shows as
 * null.
 */
package com.jalvino.around.bean.response;

public class CityTags {
    public String id;
    public String name;

    @Override
    public String toString() {
        return "CityTags{" +
                "id=" + id +
                ", name=" + name +
                '}';
    }
}
