/*
 * Discover tab: a search bar, shortcuts for weather, translation and currency, and a small AMap
 * view that only shows where the user is. initMapSetting registers the fragment as the map's
 * LocationSource. Enabling the location layer leads the map to call activate, which starts a
 * one-shot, high-accuracy AMapLocationClient; its fix comes back to onLocationChanged, which moves
 * the camera and passes the fix to the map's listener to draw the location dot. A
 * LocalTileProvider overlay adds remote tiles for zoom 10 and below, cached under the app's
 * external files directory. Tapping the map or "use now" opens MapAcitvity with the last known
 * position, and the fragment's lifecycle calls are forwarded to the MapView.
 */
package com.jalvino.around.view.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TileOverlayOptions;
import com.jalvino.around.R;
import com.jalvino.around.utils.AMapUtil;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.BaseFragment;
import com.jalvino.around.view.scenicdetails.LocalTileProvider;

import java.io.File;
import java.util.Random;

/**
 * 发现界面
 */
public class DiscoverFragment extends BaseFragment implements View.OnClickListener,LocationSource,
        AMapLocationListener {

    private Context mContext;
    private RelativeLayout mRlSearch;
    private LinearLayout mLlweather,mLltranslate,mLlmoney;
    private TextView mUseTv;

    private MapView mMapView;
    private AMap aMap;
    /**
     * Given by the map in activate and cleared in deactivate; fixes reach the map only while it is
     * set.
     */
    private OnLocationChangedListener mListener;

    /**
     * Null until activate and again after deactivate; startMapActivity handles both.
     */
    private AMapLocationClient mLocationClient = null;
    private LocalTileProvider tileProvider;
    /**
     * Created in onCreateView before the tile provider, which draws one of three URL variants from
     * it for each tile.
     */
    private Random random = null;
    private static final int TILE_Z_INDEX = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, null);
        mContext = getActivity();

        mRlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);
        mLlweather = (LinearLayout) view.findViewById(R.id.ll_weather);
        mLltranslate = (LinearLayout) view.findViewById(R.id.ll_translate);
        mLlmoney = (LinearLayout) view.findViewById(R.id.ll_weather);
        mLlmoney = (LinearLayout) view.findViewById(R.id.ll_money);
        mUseTv = (TextView) view.findViewById(R.id.tv_use_now);

        mMapView = (MapView) view.findViewById(R.id.map_view);
        // The MapView must receive onCreate with the saved state before initMapSetting uses
        // getMap.
        mMapView.onCreate(savedInstanceState);

        // Has to run before the overlay and click listener below, since aMap is first assigned
        // inside it.
        initMapSetting();

        // 设置离线地图存储目录
        File file = new File(mContext.getExternalFilesDir(null)+"/cache/map");
        // mkdirs also creates any missing parent folders of cache/map.
        if(!file.exists()){
            file.mkdirs();
        }
        random = new Random();
        tileProvider = new LocalTileProvider(file.getAbsolutePath(),mContext){
            @Override
            public String getTileUrl(int col, int row, int zoom) {
                LogUtil.i("tiles123","zoom:"+zoom);
                if(zoom <= 10){
                    // nextInt(3) gives 0, 1 or 2 to choose the base URL. Column, row and zoom are
                    // appended, so col 5, row 3, zoom 4 adds "&x=5&y=3&z=4".
                    String googleTileUrl = AMapUtil.getGoogleMapTileUrl(random.nextInt(3)) + "&x=" + col + "&y=" + row + "&z=" + zoom;
                    LogUtil.i("tiles","googleTileUrl: "+googleTileUrl);
                    return googleTileUrl;
                }else{
                    // Above zoom 10 no URL is given, so this provider serves only zoom 10 and
                    // lower.
                    return null;
                }
            }
        };
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                .tileProvider(tileProvider) // 设置瓦片图层的提供者
                .diskCacheDir(file.getAbsolutePath()) // 设置著提供者的ache路径
                .diskCacheSize(5* 1024) // 设置硬盘缓存的大小
                .diskCacheEnabled(true)
                .zIndex(TILE_Z_INDEX); // 设置Z轴顺序
        aMap.addTileOverlay(tileOverlayOptions);

        mRlSearch.setOnClickListener(this);
        mLlweather.setOnClickListener(this);
        mLltranslate.setOnClickListener(this);
        mLlmoney.setOnClickListener(this);
        mUseTv.setOnClickListener(this);

        // Every gesture is disabled, so a tap is the only map input, and it opens the full map
        // screen.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                startMapActivity();
            }
        });
        return view;
    }

    /**
     * 设置一些amap的属性
     */
    private void initMapSetting() {

        // Map and UI settings are set up once per map view, so a recreated view gets its own. The
        // location style below is applied on every call.
        if (aMap != mMapView.getMap()) {
            aMap = mMapView.getMap();

            //设置定位监听
            aMap.setLocationSource(this);
            //设置定位模式
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

            UiSettings uiSettings = aMap.getUiSettings();
            //缩放控件
            uiSettings.setZoomControlsEnabled(false);
            //设置地图是否可以旋转
            uiSettings.setRotateGesturesEnabled(false);
            //定位按钮
            uiSettings.setMyLocationButtonEnabled(false);
            // With all gestures off, the map cannot be panned, zoomed or rotated by the user;
            // camera moves come only from onLocationChanged.
            uiSettings.setAllGesturesEnabled(false);
            //缩放手势
            uiSettings.setZoomGesturesEnabled(false);
        }
        //自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_my_location));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.WHITE);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.transparent_blue)); // 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
    }

    @Override
    public void onClick(View v) {
        // Each clickable view maps to one destination; any other id matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.rl_search:
                //搜索
                SearchActivity.startAction(mContext, SearchActivity.ALL, 0);
                break;

            case R.id.ll_weather:
                //天气
                startActivity(mContext, WeatherActivity.class);
                break;

            case R.id.ll_translate:
                //翻译
                startActivity(mContext, TranslateActivity.class);
                break;

            case R.id.ll_money:
                //货币
                startActivity(mContext, MoneyActivity.class);
                break;

            case R.id.tv_use_now:
                //点击立即使用
                startMapActivity();
                break;
        }
    }

    private void startMapActivity() {
        // The last fix can be null, as can the client before activate or after deactivate. In
        // that case lat and lng are simply not put in the intent.
        AMapLocation location = mLocationClient == null ? null : mLocationClient.getLastKnownLocation();
        //代入参数，启动“立刻使用”跳转引导地图Activity
        Intent intent = new Intent(mContext, MapAcitvity.class);
        if (location != null) {
            //获取当前定位信息的经纬度
            intent.putExtra("lat", location.getLatitude());
            intent.putExtra("lng", location.getLongitude());
        }
        startActivity(intent);
    }

    /**
     * Plain explicit-intent launch for the shortcut screens; the mContext parameter shadows the
     * field of the same name.
     */
    private void startActivity(Context mContext, Class clazz) {
        Intent intent = new Intent(mContext, clazz);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView is driven by hand: onResume, onPause, onDestroy and onSaveInstanceState each
        // pass the same event on to it.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();

        // tileProvider is null if the view was never created, so its download shutdown runs only
        // when it exists.
        if (tileProvider != null) {
            tileProvider.shutdownDownlaod();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null listener means the map has deactivated location, and the fix is then dropped
        // without any toast.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {

                //若定位成功，则移动镜头
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude()),18));
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            } else {
                // The failure message carries the SDK error code and its text, shown as a short
                // toast.
                String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
                ToastUtil.showShortToast(getActivity(), errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built only once; a repeated activate while it exists just replaces the
        // listener and starts nothing new.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getActivity());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setOnceLocation(true);
            mLocationClient.setLocationOption(mLocationOption);

            // Starts the request asynchronously; the result arrives in onLocationChanged through
            // the listener set above.
            mLocationClient.startLocation();

        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            // Stop, release, then null the field, so the next activate builds a fresh client and
            // startMapActivity sees no client.
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }
}
