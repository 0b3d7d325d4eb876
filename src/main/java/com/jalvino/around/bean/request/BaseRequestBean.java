/*
 * Abstract base for request objects: implements LiteHttp's HttpParamModel and holds shared phone
 * model, platform, system version, app version and token fields that subclasses set directly. Each
 * subclass must define toParams to give its own parameter string.
 */
package com.jalvino.around.bean.request;

import com.litesuits.http.request.param.HttpParamModel;

public abstract class BaseRequestBean implements HttpParamModel {

//     手机型号
    protected String phoneModel;
//    手机平台类型
    protected String platformType = "Android";
//   系统本版
    protected String platformVersion;
//    应用版本
    protected String appVersion;
//    access_token
    protected String accessToken;

    /**
     * Leaves phoneModel null and replaces the "Android" default with the platformType given; the
     * no-arg constructor keeps that default.
     */
    public BaseRequestBean(String platformType, String platformVersion, String appVersion, String accessToken) {
        this.platformType = platformType;
        this.platformVersion = platformVersion;
        this.appVersion = appVersion;
        this.accessToken = accessToken;
    }

    public BaseRequestBean() {
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public abstract String toParams();

}
