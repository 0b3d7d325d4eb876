/*
 * Wraps the Baidu location client in a lazily created singleton that registers itself as the
 * location callback. startLocation begins a request and onReceiveLocation hands each result to the
 * listener. In the default one-shot mode, stopLocation then stops the client and drops the
 * listener, so a caller must set the listener again before every start.
 */
package com.jalvino.around.manager;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位管理器
 */
public class LocationManager implements BDLocationListener {

    private static LocationManager locationManager;
    private LocationClient locationClient;
    LocationClientOption option = null;
    private onLocationCompleteListener listener;
    /**
     * Defaults to true; after setOnceLocation(false), results arrive without the client being
     * stopped.
     */
    private boolean isLocationOnce = true;

    private LocationManager(Context context){
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(this);
        option = new LocationClientOption();
        option.setLocationMode(
                LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("gcj02");//设置返回的定位结果坐标系

        option.setScanSpan(0);//0即仅定位一次

        option.setIsNeedAddress(true);//设置是否需要地址信息

        option.setOpenGps(true);//设置是否使用gps

        option.setLocationNotify(true);//设置是否当gps有效时输出GPS结果

        locationClient.setLocOption(option);
    }

    /**
     * 单例，懒加载，同步块保证只创建一个定位管理器
     */
    public static LocationManager getInstance(Context context){
        // Only the Context from the first call builds the client; Context arguments in later calls
        // are ignored.
        synchronized (LocationManager.class) {
            if (locationManager == null) {
                locationManager = new LocationManager(context);
            }
        }
        return locationManager;
    }

    public void setOnLocationCompleteListener(onLocationCompleteListener listener){
        this.listener = listener;
    }

    public void setOnceLocation(boolean isOnceLocation){
        isLocationOnce = isOnceLocation;
    }

    public void startLocation(){
        locationClient.start();
    }

    public void stopLocation(){
        locationClient.stop();
        // Any result that arrives later is dropped until a listener is registered again.
        listener = null;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The listener is called before any stop, because stopLocation clears it.
        if(listener !=  null) {listener.onLocationComplete(bdLocation);}
        if(isLocationOnce){ stopLocation();}//如果只获取一次就直接关了
    }

    public interface onLocationCompleteListener {
        void onLocationComplete(BDLocation bdLocation);
    }
}
