/*
 * Builds query parameters for checking one favorite: fav_id, type and its own access_token field,
 * filled through setters after the no-arg constructor and flattened by toParams.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

public class CheckFavorRequest extends BaseRequestBean {
//    收藏ID

    private int fav_id;
    private int type;
    private String access_token;

    public CheckFavorRequest() {
    }

    //    收藏ID
    public int getId() {
        return fav_id;
    }

    //    收藏对象类型
    public int getType() {
        return type;
    }

    //    access_token
    public String getAccess_token() {
        return access_token;
    }

    /**
     * Writes fav_id; the accessor pair is named id while the sent key stays fav_id.
     */
    public void setId(int id) {
        this.fav_id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    @Override
    public String toParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("fav_id", String.valueOf(fav_id));
        params.put("type", String.valueOf(type));
        params.put("access_token", access_token);
        return TextUtil.mapToString(params);
    }

}
