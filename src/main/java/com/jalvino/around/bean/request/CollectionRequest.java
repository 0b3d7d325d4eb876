/*
 * Mutable pair of favorite id and type that toParams turns into a two-entry map string.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

public class CollectionRequest extends BaseRequestBean {

    private int type;
    private int favId;

    public CollectionRequest() {
    }

    //    收藏类型
    public int getType() {
        return type;
    }

    //    收藏 ID
    public int getFavId() {
        return favId;
    }


    public void setFavId(int favId) {
        this.favId = favId;
    }


    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toParams() {

        HashMap<String, String> hashMap = new HashMap<>();
        // Uses the camel-case key favId, unlike the fav_id key in CheckFavorRequest; unset ints
        // are sent as "0".
        hashMap.put("favId", String.valueOf(favId));
        hashMap.put("type", String.valueOf(type));
        return TextUtil.mapToString(hashMap);
    }
}
