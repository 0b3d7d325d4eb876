/*
 * Builds the comment list query. Every field is a string, so paging values arrive already
 * formatted.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

/**
 * GET query of comments: those on one object (obj_id + type), or the user's own (access_token, type "0" = all).
 */
public class CommentListRequest extends BaseRequestBean {

    private String access_token;
    private String obj_id;
    private String type;
    private String page_size;
    private String page;

    /**
     * The two-argument form leaves obj_id, page_size and page null, so only the token and type
     * carry values.
     */
    public CommentListRequest(String access_token, String type) {
        this.access_token = access_token;
        this.type = type;
    }

    public CommentListRequest(String access_token, String obj_id, String type, String page_size, String page) {
        this.access_token = access_token;
        this.obj_id = obj_id;
        this.type = type;
        this.page_size = page_size;
        this.page = page;
    }

    @Override
    public String toParams() {
        // All five keys are added every time, null or not, and TextUtil.mapToString handles the
        // null ones.
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", access_token);
        map.put("obj_id", obj_id);
        map.put("type", type);
        map.put("page_size", page_size);
        map.put("page", page);
        return TextUtil.mapToString(map);
    }
}
