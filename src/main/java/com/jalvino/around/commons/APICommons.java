/*
 * Holds the app's server endpoints as compile-time string constants, each built by joining a base
 * host with a path. Because every value is a constant expression, the compiler copies it into each
 * class that reads it, so changing a host means rebuilding those classes too. Constants share
 * bases only through the concatenations shown here: HOST, API_HOST, API_HOST_NEW and IMAGE_API
 * each feed a separate group of URLs.
 */
package com.jalvino.around.commons;

/**
 * Endpoint constants. Some are full URLs, while others are bare paths (URL_SCENIC_LIST_PATH, URL_SCENIC_DETAILL,
 * CHECK_FAVOR, URL_OTHER_BIND, URL_OTHER_LOGIN, URL_FIND_PASSWORD, URL_GET_AUTHCODE,
 * URL_DOWNLOAD_LIST, URL_TIP_LIST) that callers must prefix with a host. Constants ending in "?"
 * expect query pairs appended directly, with no extra separator.
 */
public class APICommons {
    /**
     * Base for URL_COLLECT and URL_ANSWER only. It has the same text as API_HOST_NEW, but the two
     * are separate constants, so editing one leaves the other's URLs unchanged.
     */
    public static final String HOST = "https://gateway.travelguide.example";
    /**
     * Base of IMAGE_SERVER_SCENIC, which adds a trailing "/" so an image key can be appended
     * directly; this host is plain http, unlike the https API hosts.
     */
    public static final String IMAGE_API = "http://image.travelguide.example";

    //首页接口
    public static final String API_HOST = "https://api.travelguide.example";
    //景区相关接口
    public static final String API_HOST_NEW = "https://gateway.travelguide.example";
    //景区默认语音地址
    public static final String DEFAULT_AUDIO_URL = "http://cdn.travelguide.example/audio/library/2016-05-13/5735a24625aaf.mp3";

    //景区列表
    public static final String URL_SCENIC_LIST = API_HOST_NEW + "/api/scenic/list";
    //景区列表路径
    public static final String URL_SCENIC_LIST_PATH = "/api/scenic/list?";
    //景区详情
    public static final String URL_SCENIC_DETAILL = "/api/scenic/";
    //按标签搜索景区
    public static final String URL_SEARCH_TAG = API_HOST_NEW + "/api/scenic/search/tags";
    //搜索自动提示
    public static final String URL_SEARCH_HINT = API_HOST_NEW + "/api/scenic/search/auto_match";
    //上传图片
    public static final String UPLOAD_IMAGE = API_HOST + "/upload";
    //登录
    public static final String URL_LOGIN = API_HOST + "/member/login";
    //注册
    public static final String URL_SIGNUP = API_HOST + "/member/register";

    //收藏景区
    public static final String URL_COLLECT = HOST + "/add_favorite/v2?";
    //检测当前景区是否收藏
    public static final String CHECK_FAVOR = "/api/favorite/check?";
    //收藏景区
    public static final String URL_ADD_COLLECT = API_HOST + "/me/add_favorite/v2";
    //取消收藏景区
    public static final String URL_CANCEL_COLLECT = API_HOST + "/me/cancel_favorite/v2";
    //获取收藏列表
    public static final String URL_COLLECT_LIST = API_HOST_NEW + "/api/favorite/list";
    //景区服务器配置
    public static final String IMAGE_SERVER_SCENIC = IMAGE_API + "/";

    //视频地址
    public static final String URL_VIDEO = "http://www.travelguide.example/Home/Tips/show/tips_id/367";
    //提交景区点评信息
    public static final String URL_ADD_COMMENT = API_HOST + "/me/comment/add/v2";
    //删除景区点评信息
    public static final String URL_DELETE_COMMENT = API_HOST + "/me/comment/delete/v2";
    //获取我的点评列表
    public static final String URL_MY_COMMENT = API_HOST + "/me/comment/list";

    //话题活动地址
    public static final String URL_ANSWER = HOST + "/Home/Activity/reg3?access_token=";
    //统计语音播放的次数
    public static final String URL_AUDIO_COUNT_ADD = API_HOST + "/scenic/audio_count";
    //第三方账号绑定
    public static final String URL_OTHER_BIND = "/member/bind";
    //第三方登录
    public static final String URL_OTHER_LOGIN = "/member/login_other";
    //提交反馈信息
    public static final String URL_SUGGEST = API_HOST + "/me/feedback/v2";
    //提交反馈信息
    public static final String URL_APP_SUGGEST = API_HOST + "/me/feedback/v3";
    //找回密码
    public static final String URL_FIND_PASSWORD = "/member/modify_passwd";
    //获取验证码
    public static final String URL_GET_AUTHCODE = "/member/send_verification";
    //检查注册验证码是否正确
    public static final String URL_CHECK_AUTH_CODE = API_HOST + "/member/check_captcha";
    //创建新密码
    public static final String URL_CREATE_NEW_PW = API_HOST + "/member/modify_passwd/v2";
    //修改昵称
    public static final String URL_CHANGE_NICK = API_HOST + "/member/modify_nick/v2";
    //景区分享
    public static final String URL_SCENIC_SHARE = "http://www.travelguide.example/index.php/Mobile/Navigation/map_navigation/scenic_id/";
    //分享APP
    public static final String URL_SHARE_APP = "http://www.travelguide.example/App/Index/share_app?from=appshare";
    //用户协议
    public static final String URL_AGREE = "http://www.travelguide.example/agreement.html";
    //汇率换算
    public static final String URL_TRANSLATE = "http://op.juhe.cn/onebox/exchange/currency";
    //文字翻译
    public static final String URL_TRANSLATE_TEXT = "http://api.tourapp.example/api/translate";
    //地图路线规划接口
    public static final String URL_MAP_PLAN_PATH = API_HOST_NEW + "/api/directions?";
    //地图搜索功能接口
    public static final String URL_MAP_SEARCH = API_HOST_NEW + "/api/gmap/places";
    //地图搜索自动匹配封装接口
    public static final String URL_MAP_SEARCH_HINT = API_HOST_NEW + "/api/gmap/place/search/autocomplete";
    //地图地点详情接口
    public static final String URL_MAP_SPOT_DETAIL = API_HOST_NEW + "/api/gmap/place/";

    //检测APP版本号
    public static final String URL_CHECK_UPDATE = API_HOST_NEW + "/api/app/upgrade";
    //分享APP
    public static final String URL_APP_SHARE = API_HOST_NEW + "/api/app/share";
    //获取可定制的国家列表
    public static final String URL_VIABLE_CONNTRY = API_HOST_NEW + "/api/area/countrys?";
    //国家搜索密码
    public static final String SEARCH_COUNTRY_PASSWORD = "<search-country-password>";
    //获取全部地区列表
    public static final String URL_GET_ALL_CITY = API_HOST_NEW + "/api/area/all_citys";
    //获取开放地区列表
    public static final String URL_GET_COUNTRY = API_HOST + "/home/open_area/v2";
    //获取可离线数据包列表
    public static final String URL_DOWNLOAD_LIST = "/scenic/zip/v2";
    //获取tip列表
    public static final String URL_TIP_LIST = "/api/tips/list/v2";
    //检测活动是否进行
    public static final String URL_GET_ACTIVITY = API_HOST_NEW + "/api/activity/info";
    //检测景区是否已收藏
    public static final String URL_CHECK_IS_FAV = API_HOST_NEW + "/api/favorite/check";
    //获取天气信息
    public static final String URL_WEATHER = API_HOST + "/strategy/weather/v3";

    /**
     * Has no trailing slash, so any path joined to it must start with "/"; it is the same CDN host
     * that DEFAULT_AUDIO_URL uses.
     */
    public static final String OFFLINE_HOST = "http://cdn.travelguide.example";
    /**
     * Ends with "/", so route segments are appended directly with no extra separator.
     */
    public static final String GOOLE_MAP_URL = "http://www.google.cn/maps/dir/";
}
