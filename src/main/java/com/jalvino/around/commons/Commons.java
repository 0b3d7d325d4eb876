/*
 * Gathers app-wide settings used across modules: bundle keys, data-type codes, cache locations and
 * sizes, network timeouts, location search radii and offline data folders.
 */
package com.jalvino.around.commons;

public class Commons {
    public static final String CITY_ID = "cityId";
    public static final String COUNTRY_ID = "countryId";

    //数据类型
    public static final int DATA_COUNTRY = 0;
    /**
     * The data-type codes run 0 (DATA_COUNTRY) to 3 (DATA_NEW) and must stay distinct, since one
     * int selects the kind of list.
     */
    public static final int DATA_CITY = 1;
    public static final int DATA_HOT = 2;
    public static final int DATA_NEW = 3;
    public static final String DATA_KEY_NAME = "key";

    public static final String ZIP_PWD = "<zip-password>";//解压密码
    public static final int SECENIC_LOCATION_RATIO = 3;

    //[常量开始]
    public static final boolean IS_DEBUG = true;
    public static final boolean DETECT_NETWORK = true;    //是否检查网络
    public static final boolean DO_STATISTICS = true;    //是否统计
    public static final String APP_NAME = "sanmaoyou";
    //应用数据库
    public static final String DB_NAME = "thailandtong";
    //版本
    public static final int DB_VERSION = 1;

    //[IMAGE缓存]
    //存储路径
    public final static String IMAGE_CACHE_DIR = "/cache/image";
    //最大容量
    public final static int IMAGE_CACHE_MEMORY_SIZE = 4 * 1024 * 1024;
    //硬盘容量
    public final static int IMAGE_CACHE_DISC_SIZE = 200 * 1024 * 1024;
    //图片云端缩放方式
    public static final String IMAGE_SHOW_LIMITE = "?imageView2/0/w/";
    //图片渐进显示
    public static final String IMAGE_SHOW_MODE = "/interlace/1";

    //[AUDIO缓存]
    //存储路径
    public final static String AUDIO_CACHE_DIR = "/cache/audio";

    //[json缓存]
    //存储路径
    public final static String JSON_CACHE_DIR = "/cache/json";
    //最大容量
    public final static int JSON_CACHE_MAX_SIZE = 50 * 1024 * 1024;
    //最大条目
    public final static int JSON_CACHE_MAX_COUNT = Integer.MAX_VALUE;
    //保持时间 秒
    public final static int JSON_CACHE_TIME = 1 * 60 * 60 * 3;

    //[地图缓存]
    public static final String MAP_CACHE_DIR = "/cache/map";
    /**
     * Evaluates to 5120, about a thousandth of the other caches' byte sizes, which are multiplied
     * by 1024 twice (JSON: 50*1024*1024 = 52,428,800).
     */
    public static final int MAP_CACHE_MAX_SIZE = 5 * 1024;

    /**
     * The connect and read timeouts are separate constants, both 10000, so either can be tuned
     * alone.
     */
    public static final int REQUEST_TIME_OUT = 10000;// 连接超时
    public static final int RESPONSE_TIME_OUT = 10000;// 读取超时

    //首次定位
    public final static int FIRST_LOCATION_CIRCLE = 1000 * 100;//首次定位景区的圈
    /**
     * The first search uses a circle of 100000 with ratio 300; the second narrows to 10000 with
     * ratio 60.
     */
    public final static int FIRST_LOCATION_RATIO = 300;
    //第二次定位
    public final static int SECOND_LOCATION_CIRCLE = 1000 * 10;//定位景区的圈
    public final static int SECOND_LOCATION_RATIO = 60;
    /**
     * 50000 lies between the first (100000) and second (10000) location circles.
     */
    public final static int UNLOCK_LIMITED = 50000;//开通右上角显示所有城市和定制按钮的定位距离

    //离线数据
    public static final String OFFLINE_DATA_ROOT_DIR = "scenics";
    /**
     * Differs from OFFLINE_DATA_ROOT_DIR only by the missing trailing "s"; the two name different
     * folders and must not be swapped.
     */
    public static final String UNZIPED_OFFLINE_DATA_DIR = "scenic";
}
