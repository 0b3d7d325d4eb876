/*
 * Sets up process-wide services at startup and holds app-wide state. onCreate stores the
 * application as a static context, then configures the image loader, the JSON cache, the HTTP
 * client and the downloader, in that order. Screens read and write state through it: a GPS
 * preference, the current country, a static first-run flag, and a list of open floor-navigation
 * screens that exitFloor closes together.
 */
package com.jalvino.around;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jalvino.around.download.core.DownloadConfiguration;
import com.jalvino.around.download.core.DownloadManager;
import com.jalvino.around.utils.ACache;
import com.jalvino.around.utils.AgentStatistics;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.view.LauncherActivity;
import com.jalvino.around.view.scenicdetails.FloorNavigateActivity;
import com.litesuits.http.HttpConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class SMaoApplication extends Application implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "JPush";
    private static final int INTERVAL = 1000 * 60 * 60 * 24;
    private boolean userGPSPreference = true;
    /**
     * Static, so it is shared across the process and starts as true again on each launch.
     */
    private static boolean isFirst = true;


private String currentCountry;//记录当前app所在国家
    /**
     * Keeps registered floor screens in insertion order. Duplicates are allowed, and
     * removeActivity drops only the first equal entry.
     */
    private ArrayList<FloorNavigateActivity> floorActs = new ArrayList<FloorNavigateActivity>();
    public static Context mAppLicationContext;
    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any initializer runs, so the static context is already set while they
        // run.
        mAppLicationContext = this;

        AgentStatistics.init(this);
        initImageLoader();
        configJSONCache();
        configLiteHttp();
        initDownloader();

    }


    /**
     * 初始化图片加载器
     */
    private void initImageLoader() {
        // Image files go in cache/image under the app's private cache directory.
        File cacheDir = new File(getCacheDir() + "/cache/image");
        LogUtil.i("henry", "图片缓存路径：" + cacheDir);
        // Uses a 2 MB memory cache and three loader threads. Disk entries are named by the MD5
        // hash of the image URI, so every URI maps to a fixed-length file name.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(200 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileCount(300)
                .threadPoolSize(3)
                .writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 配置json缓存路径和缓存大小
     */
    private void configJSONCache() {
        String CacheDir = getCacheDir() + "//cache/json";
        LogUtil.i("henry", "缓存路径：" + CacheDir);
        // Passes the JSON directory, a size of 50 MB (52,428,800 bytes) and Integer.MAX_VALUE as
        // the count argument.
        ACache.get(new File(CacheDir), 1024 * 1024 * 50, Integer.MAX_VALUE);
    }

    /**
     * 配置 LiteHttp
     */
    private void configLiteHttp() {
        // With this config the network is checked before each request, and both timeouts are
        // 10,000 ms, which is ten seconds.
        HttpConfig config = new HttpConfig(this);
        // 设置debug模式
        config.setDebugged(true).setDoStatistics(true)
                // 设置每次联网时，直接检测网络状况
                .setDetectNetwork(true)
                        // 超时设置
                .setTimeOut(10000, 10000);

        LiteHttpUtils.getInstance().initConfig(config);
    }

    private void initDownloader() {
        DownloadConfiguration configuration = new DownloadConfiguration();
        // Sets both the maximum and the working download thread count to three.
        configuration.setMaxThreadNum(3);
        configuration.setThreadNum(3);
         DownloadManager.getInstance().init(getApplicationContext(), configuration);
    }

    public static Context getContext() {
        if (mAppLicationContext == null) {
            mAppLicationContext = getContext();
        }
        return mAppLicationContext;
    }

    /**
     * 添加floor Activity到容器中
     */
    public void addActivity(FloorNavigateActivity act) {

        floorActs.add(act);
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exitFloor() {
        // Finishes each non-null registered screen, then empties the list, so a second call finds
        // nothing to finish.
        if (floorActs != null) {
            Iterator<FloorNavigateActivity> iter = floorActs.iterator();
            while (iter.hasNext()) {
                FloorNavigateActivity act = iter.next();
                if (act != null) {
                    act.finish();
                }
            }
            floorActs.clear();
        }
    }

    public void removeActivity(FloorNavigateActivity act) {
        floorActs.remove(act);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        System.exit(0);
        Intent restartIntent = new Intent(this,
                LauncherActivity.class);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(restartIntent);
    }

    /**
     * 获得用户是否使用GPS定位
     *
     * @return
     */
    public boolean isUserGPSPreference() {
        // Starts as true and lives only in memory, so it resets whenever the process starts.
        return userGPSPreference;
    }

    /**
     * 设置用户是否使用GPS定位
     */
    public void setUserGPSPreference(boolean use) {
        this.userGPSPreference = use;
    }

    public String getCurrentCountry() {
        return currentCountry;
    }

    public void setCurrentCountry(String currentCountry) {
        this.currentCountry = currentCountry;
    }

    public static boolean isFirst() {
        return isFirst;
    }

    public static void setIsFirst(boolean isFirst) {
        SMaoApplication.isFirst = isFirst;
    }


}
