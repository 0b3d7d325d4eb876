/*
 * Pairs an access token, kept in the inherited accessToken field, with a SuggestAppBean payload
 * for an app-feedback request.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.bean.SuggestAppBean;

public class AppSuggestRequest extends BaseRequestBean {

    private SuggestAppBean param;

    public AppSuggestRequest(String accessToken, SuggestAppBean param) {
        this.accessToken = accessToken;
        this.param = param;
    }

    @Override
    public String toParams() {
        return null;
    }

}
