/*
 * Shows a map with the user's position, fetches nearby places of one category from a server page
 * by page, and draws each place as a numbered marker that matches a row in a draggable bottom
 * list. A search centres either on the last known location fix or on a chosen target point
 * (targetCoordinate), depending on aroundMyLocation; results from MapSearchActivity come back
 * through onActivityResult and can switch the category, the centre or replace the list with a
 * single place. The current page lives in markersInfo, and its markers sit in markers at the same
 * indexes; every page fetched for the search is cached in markersInfos, so refresh steps back and
 * load-more steps forward without refetching. The selected marker is kept as the MapView's tag,
 * and selecting or clearing it recolours both the marker and its list row. Locating runs through
 * an AMapLocationClient that startLocation creates lazily, and the map's my-location layer
 * receives each fix through the listener that activate stores.
 */
package com.jalvino.around.view.discover;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TileOverlayOptions;
import com.jalvino.around.R;
import com.jalvino.around.SMaoApplication;
import com.jalvino.around.bean.request.MapSearchRequest;
import com.jalvino.around.bean.response.BaseScenicBean;
import com.jalvino.around.bean.response.GoogleData;
import com.jalvino.around.bean.response.Location;
import com.jalvino.around.bean.response.MapMarkerResponse;
import com.jalvino.around.bean.response.MarkerBean;
import com.jalvino.around.bean.response.PathResponseBean;
import com.jalvino.around.bean.response.ScenicBean;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.manager.VersionManager;
import com.jalvino.around.utils.AMapUtil;
import com.jalvino.around.utils.ApplicationUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ScreenUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.WebActivity;
import com.jalvino.around.view.scenicdetails.LocalTileProvider;
import com.jalvino.around.view.scenicdetails.MapNavigateActivity;
import com.jalvino.around.view.scenicdetails.PlaneNavigateActivity;
import com.jalvino.around.widget.BottomDragLayout;
import com.jalvino.around.widget.CustomXListView;
import com.jalvino.around.widget.customdialog.CustomAlertDialog;
import com.jalvino.around.widget.customdialog.CustomProgressDialog;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 地图页面
 *
 */
public class MapAcitvity extends AppCompatActivity implements OnClickListener, LocationSource, AMapLocationListener,
        RadioGroup.OnCheckedChangeListener, AMap.OnMarkerClickListener, CustomXListView.IXListViewListener, AMap.OnMapClickListener, AdapterView.OnItemClickListener {

    //default location (Bangkok)
    public static final double DEFAULT_LAT = 13.7563309;
    /**
     * Paired with DEFAULT_LAT; both are the fallback when the intent has no "lat"/"lng" extras,
     * and the centre used when the first-run prompt in onLocationChanged is accepted.
     */
    public static final double DEFAULT_LNG = 100.5017651;

    /**
     * Holds one of SCENIC, PLAY, SHOPPING or FOOD and is sent with each marker request; a
     * successful search result overwrites it from the "searchType" extra, where a missing extra
     * yields 0, which matches none of the radio cases.
     */
    private int searchType = SCENIC; //存存当前的界面搜索类型

    /**
     * Created lazily by showProgressDialog and reused; the marker request dismisses it in each of
     * its success, empty, error and failure outcomes.
     */
    private CustomProgressDialog mDialog;

    private MapView mMapView;
    private AMap aMap;
    private Context mContext;
    private ImageView planPath, mUpIv, mDownIv, mLocationIv;
    private RadioGroup mRadioGroup;
    private RadioButton mScenicRb, mPlayRb, mShoppingRb, mFoodRb;

    private RelativeLayout mSearchRl;
    /**
     * Request code for the system location settings screen; onActivityResult checks it before
     * anything else and reruns startLocation, because that screen returns no data.
     */
    private static final int GPS_SETTING_REQUEST_CODE = 0x1010;

    //Radio类型参数
    public static final int FOOD = 4;
    public static final int SHOPPING = 3;
    public static final int PLAY = 2;
    public static final int SCENIC = 1;

    /**
     * SEARCH_AROUND is the request code used when this activity starts with ACTION_SEARCH;
     * onActivityResult has no requestCode case for it, so for that result only the category and
     * resultCode branches apply.
     */
    public static final int SEARCH_MAP = 222;
    public static final int SEARCH_AROUND = 223;

    /**
     * These tell onActivityResult where a search was opened: from the search bar (recentre on my
     * location) or from a row's search-around button (keep the clicked place as the target).
     */
    public static final int REQUEST_CODE_MY_LOCATION = 0x1001;
    public static final int REQUEST_CODE_TARGET_LOCATION = 0x1002;

    /**
     * Zoom level used by moveMapTo for each camera move.
     */
    public static final int MAP_RANK = 15;

    public static final String ACTION_SEARCH = "action_search"; //其他地方需要搜索时的intent Action

    /**
     * Replaced by each successful fix in onLocationChanged; the search bar passes it to
     * MapSearchActivity, so before the first fix a default-constructed Location is sent.
     */
    private Location myLocation = new Location();

    /**
     * Picks one of three tile URL variants for each tile the overlay provider requests.
     */
    private Random random = null;
    /**
     * Kept as a field so onDestroy can stop its downloads.
     */
    private LocalTileProvider tileProvider = null;

    //权限处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the phone-state request and code 2 the location request made in onCreate; the
        // location case needs both entries, coarse then fine, granted before startLocation runs.
        switch (requestCode) {
            case 1:
                // An empty grantResults array, which the platform delivers when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    VersionManager.checkUpdateFirst(this);
                } else {
                    ToastUtil.showShortToast(this, "手机状态读取状态已被禁用,应用无法更新，如要开启，请重启应用");
                }
                break;
            case 2:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                } else {
                    ToastUtil.showShortToast(this, "定位权限被禁用，基于位置的服务无法生效，请在设置中打开定位权限");
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before API 23, permissions are granted at install, so the update check and location
        // start right away. From 23 on, a missing permission is requested and the work starts in
        // onRequestPermissionsResult once it is granted; a granted phone state checks at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MapAcitvity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            } else {
                VersionManager.checkUpdateFirst(this);
            }
            // A granted location permission needs no call here, because both branches at the end
            // of onCreate reach startLocation.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MapAcitvity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            }
        } else {
            VersionManager.checkUpdateFirst(this);
            startLocation();
        }
        setContentView(R.layout.activity_map_main);
        mContext = this;

        initView(savedInstanceState);

        //read the coordinate from the intent and open the search if the search action was requested
        Intent intent = getIntent();
        // Both extras default to the fixed coordinates, so an ACTION_SEARCH intent without them
        // searches around DEFAULT_LAT/DEFAULT_LNG.
        double lat = intent.getDoubleExtra("lat", DEFAULT_LAT);
        double lng = intent.getDoubleExtra("lng", DEFAULT_LNG);

        String action = intent.getAction();
        // With ACTION_SEARCH the map stops following my location, MapSearchActivity opens at once
        // for the given point, and that point becomes targetCoordinate so the marker load below
        // runs for it.
        if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase(ACTION_SEARCH)) {
            changeTargetCoordinate(false);
            Intent intent1 = new Intent(mContext, MapSearchActivity.class);
            intent1.putExtra("location", new Location(lat, lng));
            startActivityForResult(intent1, SEARCH_AROUND);
            targetCoordinate = new PathResponseBean.Coordinate();
            targetCoordinate.setLat(lat);
            targetCoordinate.setLng(lng);
        }

        // Only the ACTION_SEARCH branch sets targetCoordinate this early, so a plain launch takes
        // the backToMyLocation path, which loads markers once the first fix arrives.
        if (targetCoordinate != null) {
            loadMarkerInfo(targetCoordinate);
            startLocation();
        }

        if (targetCoordinate == null) {
            backToMyLocation(true);

        }
    }

    /**
     * One-shot flag read by onLocationChanged: when set, the next successful fix becomes
     * targetCoordinate, the camera moves there and the marker list loads, and then the flag is
     * cleared.
     */
    boolean needBackToMyLocation = false;

    /**
     * Shows the progress dialog, starts locating and arms the flag; the dialog is closed by the
     * marker request that the next successful fix triggers.
     */
    private void backToMyLocation(boolean needBackToMyLocation) {
        showProgressDialog();
        startLocation();
        this.needBackToMyLocation = needBackToMyLocation;
    }

    /**
     * The dialog is built on the first call; later calls only show it again.
     */
    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new CustomProgressDialog(this);
            mDialog.setContentText(getResources().getString(R.string.loading));
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.show();
    }

    /**
     * Does nothing if showProgressDialog has never run.
     */
    private void dismissProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Binds views, then builds the list and the map; setListeners runs last, after every field its
     * handlers touch has been assigned.
     */
    private void initView(Bundle savedInstanceState) {
        planPath = (ImageView) findViewById(R.id.iv_path);
        mUpIv = (ImageView) findViewById(R.id.iv_up);
        mDownIv = (ImageView) findViewById(R.id.iv_down);
        mLocationIv = (ImageView) findViewById(R.id.iv_location);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        mSearchRl = (RelativeLayout) findViewById(R.id.rl_search);
        mScenicRb = (RadioButton) findViewById(R.id.rb_map_scenic);
        // The scenic button is checked before setListeners registers the RadioGroup listener, so
        // this initial check triggers no marker load.
        mScenicRb.setChecked(true);
        mFoodRb = (RadioButton) findViewById(R.id.rb_map_food);
        mPlayRb = (RadioButton) findViewById(R.id.rb_map_play);
        mShoppingRb = (RadioButton) findViewById(R.id.rb_map_shopping);

        contentWrapper = (BottomDragLayout) findViewById(R.id.rl_content_wrapper);
        mHandleIv = findViewById(R.id.iv_handle);
        mPlayIv = (ImageView) findViewById(R.id.iv_play);
        mTextLl = (LinearLayout) findViewById(R.id.ll_text);
        mCloseIv = (ImageView) findViewById(R.id.iv_close);

        initListView();
        initAMap(savedInstanceState);

        setListeners();
    }

    /**
     * The list has a header view, so markersInfo item i appears at list position i + 1;
     * onMarkerClick, onItemClick and the adapter all rely on this offset.
     */
    private CustomXListView mListView;
    private MapSpotAdapter mMapSpotAdapter;
    private ImageView mPlayIv;


    /**
     * Pull-to-refresh starts disabled and is enabled only once a second page has loaded; refresh
     * steps back to the previous cached page while load-more steps forward.
     */
    private void initListView() {
        mListView = (CustomXListView) findViewById(R.id.lv_content);
        mListView.setHeaderDividersEnabled(false);
        mMapSpotAdapter = new MapSpotAdapter();
        mListView.setAdapter(mMapSpotAdapter);
        mListView.setPullRefreshEnable(false);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
    }

    /**
     * 初始化AMap对象
     *
     * @param savedInstanceState
     */
    private void initAMap(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.map_view);
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        //初始化地图控制器对象
        aMap = mMapView.getMap();
        // 设置定位监听
        aMap.setLocationSource(this);
        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        UiSettings mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);

        // The my-location layer draws the map_marker icon with a white outline and a translucent
        // blue accuracy circle.
        MyLocationStyle myLocationStyle = new MyLocationStyle();

        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker));

        myLocationStyle.strokeColor(Color.WHITE);
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.transparent_blue));

        aMap.setMyLocationStyle(myLocationStyle);

        // Tile cache directory under the app's external files dir; it is created if missing and
        // passed both to the provider and to the overlay as its disk cache.
        File file = new File(getExternalFilesDir(null) + "/cache/map");
        if (!file.exists()) {
            file.mkdirs();
        }

        random = new Random();

        //缩放级别不超过10时加载谷歌瓦片
        tileProvider = new LocalTileProvider(file.getAbsolutePath(), this) {
            // For zoom above 10 this returns null; for zoom 10 or less, e.g. x=5, y=3, zoom=4, it
            // returns the randomly chosen base URL with "&x=5&y=3&z=4" appended.
            @Override
            public String getTileUrl(int x, int y, int zoom) {
                String googleTileUrl = null;
                if (zoom <= 10) {
                    googleTileUrl = AMapUtil.getGoogleMapTileUrl(random.nextInt(3)) + "&x=" + x + "&y=" + y + "&z=" + zoom;
                    LogUtil.i("maplog", "googleTileUrl: " + googleTileUrl);
                }
                return googleTileUrl;
            }
        };

        // The overlay sits at zIndex 1, below the markers at MARKER_Z_INDEX 2, with disk caching
        // on and a cache size of 5120.
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                .tileProvider(tileProvider)
                .diskCacheDir(file.getAbsolutePath())
                .diskCacheSize(5120)
                .diskCacheEnabled(true)
                .zIndex(1);

        aMap.addTileOverlay(tileOverlayOptions);

        // 设置定位监听
        aMap.setLocationSource(this);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);

        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        // Once the map has loaded in target mode (aroundMyLocation false), the target gets its pin
        // and the camera moves to it; this needs targetCoordinate to be set already, which the
        // ACTION_SEARCH branch of onCreate does before the map loads.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                if (!aroundMyLocation) {
                    addBlueMarker(targetCoordinate);
                    moveMapTo(targetCoordinate.getLat(), targetCoordinate.getLng());
                }
            }
        });
    }

    /**
     * Created lazily in startLocation; deactivate stops and destroys it and sets it back to null,
     * and onDestroy destroys it too.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * The map's callback for the blue location dot, stored by activate and cleared by deactivate;
     * onLocationChanged passes each successful fix to it.
     */
    private LocationSource.OnLocationChangedListener mListener;

    /**
     * Builds the client once for continuous high-accuracy updates, then starts it only if it is
     * not already running. With GPS off it asks first: confirm opens the location settings and the
     * result reruns this method, while cancel starts the client anyway.
     */
    private void startLocation() {
        if (mLocationClient == null) {
            //初始化定位
            mLocationClient = new AMapLocationClient(this);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否只定位一次,默认为false
            mLocationOption.setOnceLocation(false);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
        }

        //检测GPS定位是否打开
        if (!mLocationClient.isStarted()) {
            LocationManager systemService = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!systemService.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, ScreenUtil.getDisplayMetrics(this));
                customAlertDialog.setAlertContentText(R.string.open_gps);
                customAlertDialog.setConfirmText(R.string.confirm);
                customAlertDialog.setCancelText(R.string.cancel);
                customAlertDialog.setAlertDialogClickListener(new CustomAlertDialog.AlertDialogClickListener() {
                    @Override
                    public void clickConfirm() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, GPS_SETTING_REQUEST_CODE);
                    }

                    @Override
                    public void clickCancel() {
                        mLocationClient.startLocation();
                    }
                });
                customAlertDialog.show();
            } else {
                mLocationClient.startLocation();
            }
        }
    }

    /**
     * Drag panel that holds the list; it has closed, half-open and open states, and the handle,
     * map taps, marker taps and search results move it between them.
     */
    private BottomDragLayout contentWrapper;
    private View mHandleIv;
    private ImageView mCloseIv;
    private LinearLayout mTextLl;

    private void setListeners() {
        mSearchRl.setOnClickListener(this);
        mLocationIv.setOnClickListener(this);
        mUpIv.setOnClickListener(this);
        mDownIv.setOnClickListener(this);
        planPath.setOnClickListener(this);
        mHandleIv.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        mPlayIv.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        mTextLl.setOnClickListener(this);
    }

    /**
     * The point that marker searches use when aroundMyLocation is false; it stays null until one
     * of the paths that sets it creates it on demand.
     */
    private PathResponseBean.Coordinate targetCoordinate;
    /**
     * When true, category changes search around the last known fix; when false, around
     * targetCoordinate.
     */
    private boolean aroundMyLocation = true;

    /**
     * Sets only the flag; passing false does not set targetCoordinate, so callers set that
     * themselves.
     */
    private void changeTargetCoordinate(boolean aroundMyLocation) {
        this.aroundMyLocation = aroundMyLocation;

    }

    /**
     * Starts a fresh search: the page counter and page cache are reset, the handle is shown, the
     * panel is closed and load-more is re-enabled before the first page is requested. loadMaker
     * sends pagetoken only while isLoadMore is set, which onLoadMore sets and each response
     * clears.
     */
    private void loadMarkerInfo(PathResponseBean.Coordinate coordinate) {
        showProgressDialog();
        pageIndex = 0;
        markersInfos.clear();
        if (mHandleIv.getVisibility() != View.VISIBLE) {
            mHandleIv.setVisibility(View.VISIBLE);
        }
        if (contentWrapper.getStatus() != BottomDragLayout.STATUS_CLOSE) {
            contentWrapper.close();
        }
        mListView.setPullLoadEnable(true);
        loadMaker(coordinate);
    }

    /**
     * Posts the coordinate (as Location.toString()) and searchType to the places endpoint, adding
     * pagetoken only for a load-more. On response, an errorCode of "1" with data replaces the
     * page, markers and list and caches the page; "1" without data shows a no-data toast; anything
     * else shows a load-error toast.
     */
    private void loadMaker(PathResponseBean.Coordinate coordinate) {
        String url = "http://api.tripmap.example/api/gmap/places";
        MapSearchRequest bean;
        if ((pagetoken != null) && isLoadMore) {
            bean = new MapSearchRequest(new Location(coordinate.getLat(), coordinate.getLng()).toString(), searchType, pagetoken);
        } else {
            bean = new MapSearchRequest(new Location(coordinate.getLat(), coordinate.getLng()).toString(), searchType);
        }

        JsonAbsRequest<MapMarkerResponse> request = new JsonAbsRequest<MapMarkerResponse>(url, bean) {
        };
        request.setHttpListener(new HttpListener<MapMarkerResponse>() {
            @Override
            public void onSuccess(MapMarkerResponse mapMarkerResponse, Response<MapMarkerResponse> response) {
                super.onSuccess(mapMarkerResponse, response);
                LogUtil.i("maplog321", "加载标记点数据");
                mListView.stopLoadMore();
                // Every answer ends the load, so an empty or failed page still lets the next pull run.
                setIsLoading(false);
                setIsLoadMore(false);
                // Success needs errorCode to equal the string "1"; a null response or any other
                // code takes the error branch.
                if (mapMarkerResponse != null && mapMarkerResponse.getErrorCode() != null && mapMarkerResponse.getErrorCode().equals("1")) {
                    MapMarkerResponse.Result result = mapMarkerResponse.getResult();
                    // No data means Google_data is null and Sanmao_data is null or empty; a
                    // non-null Google_data list counts as data even when it is empty.
                    if ((result.getMarkers().getGoogle_data() == null)
                            && (result.getMarkers().getSanmao_data() == null || result.getMarkers().getSanmao_data().size() == 0)) {
                        ToastUtil.showShortToast(MapAcitvity.this, R.string.no_data);
                        dismissProgressDialog();
                    } else {
                        // 每请求一次成功，加载页数加1
                        pageIndex++;
                        // Refresh is enabled only from the second page on; after the first success
                        // pageIndex is 1, so refresh stays off.
                        if (pageIndex > 1) {
                            mListView.setPullRefreshEnable(true);
                        }

                        // A new page replaces the previous one on the map and in the list; pages
                        // are not appended to the screen.
                        markersInfo.clear();
                        clearMarkers();
                        pagetoken = mapMarkerResponse.getResult().getPagetoken();
                        // An empty or null token means no further page, so load-more is switched
                        // off for this search.
                        if (TextUtils.isEmpty(pagetoken)) {
                            mListView.setPullLoadEnable(false);
                        }
                        MarkerBean markerBean = mapMarkerResponse.getResult().getMarkers();
                        // Sanmao_data takes priority: when it has items, Google_data is not drawn
                        // for this page.
                        if (markerBean.getSanmao_data() != null && markerBean.getSanmao_data().size() > 0) {
                            for (int i = 0; i < markerBean.getSanmao_data().size(); i++) {
                                ScenicBean sc = markerBean.getSanmao_data().get(i);
                                // Each coordinate is shifted by city_id + city_id * id and then
                                // passed through AMapUtil.getDPoint, and the bean is updated in
                                // place so distances and camera moves use the converted values;
                                // e.g. city_id 2 and id 5 give an offset of 12, so a latitude of
                                // 25.0 enters the conversion as 13.0.
                                int offset = sc.getCity_id() + sc.getCity_id() * sc.getId();
                                DPoint dPoint = AMapUtil.getDPoint(mContext, sc.getLat() - offset, sc.getLng() - offset);
                                sc.setLat(dPoint.getLatitude());
                                sc.setLng(dPoint.getLongitude());
                                // Marker index i equals the bean's position in markersInfo,
                                // because addAll below keeps the same order.
                                addMarker(i, R.drawable.icon_marker_green, markerBean.getSanmao_data().get(i));
                            }
                            markersInfo.addAll(markerBean.getSanmao_data());
                        } else if (markerBean.getGoogle_data() != null) {
                            for (int i = 0; i < markerBean.getGoogle_data().size(); i++) {
                                addMarker(i, R.drawable.icon_marker_green, markerBean.getGoogle_data().get(i));
                            }
                            markersInfo.addAll(markerBean.getGoogle_data());
                        } else {
                            pagetoken = null;
                        }
                        // A copy of the page is appended to markersInfos so refresh and load-more
                        // can replay it without a request; it sits at position pageIndex - 1, e.g.
                        // the first page at 0.
                        List<BaseScenicBean> pageItemInfo = new ArrayList<>();
                        pageItemInfo.addAll(markersInfo);
                        markersInfos.add(pageItemInfo);

                        // The adapter's notifyDataSetChanged also selects list position 1, so the
                        // list jumps back to the first item.
                        mMapSpotAdapter.notifyDataSetChanged();
                        dismissProgressDialog();
                        setIsLoading(false);
                        setIsRefresh(false);
                        setIsLoadMore(false);
                    }
                } else {
                    ToastUtil.showShortToast(MapAcitvity.this, R.string.load_data_error);
                    dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<MapMarkerResponse> response) {
                super.onFailure(e, response);
                setIsLoading(false);
                setIsRefresh(false);
                setIsLoadMore(false);
                dismissProgressDialog();
                mListView.stopLoadMore();
                new CHttpExceptionHandler(MapAcitvity.this).handleException(e);
            }
        });
        LiteHttpUtils.getInstance().executeAsync(request);
    }

    /**
     * The single pin for the search target, separate from the numbered markers; it is not in
     * markers, so clearMarkers leaves it on the map.
     */
    private Marker blueMaker;

    /**
     * Replaces any previous target pin; it uses the icon_marker_old image and has no title, so
     * onMarkerClick ignores taps on it.
     */
    public void addBlueMarker(PathResponseBean.Coordinate targetCoordinate) {
        if (blueMaker != null) {
            blueMaker.remove();
        }
        View markerLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_map_marker, null);
        ((ImageView) markerLayout.findViewById(R.id.markerImage)).setImageResource(R.drawable.icon_marker_old);
        MarkerOptions markerOption = new MarkerOptions().zIndex(MARKER_Z_INDEX).icon(BitmapDescriptorFactory.fromView(markerLayout))
                .position(new LatLng(targetCoordinate.getLat(), targetCoordinate.getLng()));
        blueMaker = aMap.addMarker(markerOption);
    }

    private static final int MARKER_Z_INDEX = 2;

    /**
     * Draws a numbered marker for list slot i: the bean gets index i, and the icon text and the
     * title both show i + 1; the title is what onMarkerClick uses to tell list markers from the
     * target pin. The bean is stored as the marker's object and the marker is inserted into
     * markers at i, so callers clear first and add in ascending order.
     */
    public void addMarker(int i, int recourseId, GoogleData googleData) {
        googleData.setIndex(i);
        View markerLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_map_marker, null);
        ImageView markerPic = (ImageView) markerLayout.findViewById(R.id.markerImage);
        markerPic.setImageResource(recourseId);

        TextView nameText = (TextView) markerLayout.findViewById(R.id.indexText);
        nameText.setText(String.valueOf(i + 1));
        MarkerOptions markerOption = new MarkerOptions().zIndex(MARKER_Z_INDEX).icon(BitmapDescriptorFactory.fromView(markerLayout))
                .position(new LatLng(googleData.getLocation().getLat(), googleData.getLocation().getLng())).title(String.valueOf(i + 1));
        final Marker marker = aMap.addMarker(markerOption);
        marker.setObject(googleData);
        markers.add(i, marker);
    }

    /**
     * Same steps as the GoogleData overload, but the position comes from the bean's own lat/lng
     * rather than from a nested location.
     */
    public void addMarker(int i, int recourseId, ScenicBean scenicBean) {
        scenicBean.setIndex(i);
        View markerLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_map_marker, null);
        ImageView markerPic = (ImageView) markerLayout.findViewById(R.id.markerImage);
        markerPic.setImageResource(recourseId);

        TextView nameText = (TextView) markerLayout.findViewById(R.id.indexText);
        nameText.setText(String.valueOf(i + 1));
        MarkerOptions markerOption = new MarkerOptions().zIndex(MARKER_Z_INDEX).icon(BitmapDescriptorFactory.fromView(markerLayout))
                .position(new LatLng(scenicBean.getLat(), scenicBean.getLng())).title(String.valueOf(i + 1));
        final Marker marker = aMap.addMarker(markerOption);
        marker.setObject(scenicBean);
        markers.add(i, marker);
    }

    public final static int TEXT = 0;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_location:
                // Uses the client's last known fix instead of waiting for a new one, and switches
                // category searches back to my location; it does not reload the markers.
                AMapLocation location = mLocationClient.getLastKnownLocation();
                if (location != null) {
                    moveMapTo(location.getLatitude(), location.getLongitude());
                    changeTargetCoordinate(true);
                } else {
                    ToastUtil.showShortToast(this, "无法获取当前位置");
                }
                break;

            case R.id.rl_search:
                // Search-bar results come back with REQUEST_CODE_MY_LOCATION, which recentres on
                // my location.
                Intent intent = new Intent(mContext, MapSearchActivity.class);
                intent.putExtra("location", myLocation);
                startActivityForResult(intent, REQUEST_CODE_MY_LOCATION);
                break;

            case R.id.ll_text:
            case R.id.iv_play:
                Intent intent2 = new Intent(mContext, WebActivity.class);
                intent2.putExtra("url", "http://www.tripmap.example/index.php/Mobile/Recommend/hot_list");
                startActivity(intent2);
                break;

            case R.id.iv_close:
                // The pivot is the bar's own left edge, so the bar shrinks in
                // width towards its left edge over 500 ms. Fill-after keeps it at zero width.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 1f,Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, 0);
                scaleAnimation.setDuration(500);
                scaleAnimation.setFillAfter(true);
                mTextLl.startAnimation(scaleAnimation);
                break;
            case R.id.iv_up:
                aMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;

            case R.id.iv_down:
                aMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;

            case R.id.iv_path:
                // Route planning starts from the last known fix with no end point; the list's
                // go-to button is the variant that also passes an endPosition.
                AMapLocation aMapLocation = mLocationClient.getLastKnownLocation();
                if (aMapLocation == null) {
                    ToastUtil.showShortToast(this, "无法获取当前位置");
                } else {
                    Intent planPathIntent = new Intent(mContext, PlanPathActivity.class);
                    PathResponseBean.Coordinate startPosition = new PathResponseBean.Coordinate();
                    startPosition.setName(getString(R.string.my_location));
                    startPosition.setLat(aMapLocation.getLatitude());
                    startPosition.setLng(aMapLocation.getLongitude());
                    planPathIntent.putExtra("startPosition", startPosition);
                    startActivity(planPathIntent);
                }
                break;
            case R.id.iv_handle:
                // A closed or half-open panel opens; an open one closes.
                if (contentWrapper.getStatus() == BottomDragLayout.STATUS_CLOSE) {
                    contentWrapper.open();
                } else if (contentWrapper.getStatus() == BottomDragLayout.STATUS_OPEN) {
                    contentWrapper.close();
                } else if (contentWrapper.getStatus() == BottomDragLayout.STATUS_HALF) {
                    contentWrapper.open();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GPS_SETTING_REQUEST_CODE) {
            startLocation();
            return;
        }

        // Cancelled searches and other results without data stop here.
        if (data == null) {
            return;
        }

        LogUtil.i("maplog", "onActivityResult加载标记点");

        // A category result either recentres on my location or pins the search-around target, then
        // checks the matching radio button; that fires onCheckedChanged and loads markers, unless
        // the button was already checked, because a RadioGroup reports only changes.
        if (resultCode == RESULT_OK) {
            searchType = data.getIntExtra("searchType", 0);
            switch (requestCode) {
                case REQUEST_CODE_MY_LOCATION:
                    AMapLocation aMapLocation = mLocationClient.getLastKnownLocation();
                    if (aMapLocation == null) {
                        ToastUtil.showShortToast(this, "无法获取当前位置");
                    } else {
                        moveMapTo(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        // From here on, category changes search around my location.
                        aroundMyLocation = true;
                    }
                    break;
                case REQUEST_CODE_TARGET_LOCATION:
                    // targetCoordinate was set by the row's search-around button before the search
                    // opened.
                    addBlueMarker(targetCoordinate);
                    changeTargetCoordinate(false);
                    aroundMyLocation = false;
                    break;
            }

            switch (searchType) {
                case SCENIC:
                    mScenicRb.setChecked(true);
                    break;
                case PLAY:
                    mPlayRb.setChecked(true);
                    break;
                case SHOPPING:
                    mShoppingRb.setChecked(true);
                    break;
                case FOOD:
                    mFoodRb.setChecked(true);
                    break;
            }
        }

        // A picked place becomes the target and replaces the list with one blue marker at index 0;
        // paging is turned off, the handle hidden and the panel half-opened if closed. Clearing
        // the radio group means the next category tap is a change and searches around this place.
        if (resultCode == MapSearchActivity.GOOGLEDATA) {    //google地点
            final GoogleData googleData = (GoogleData) data.getSerializableExtra("googleData");
            if (targetCoordinate == null)
                targetCoordinate = new PathResponseBean.Coordinate();

            targetCoordinate.setName(googleData.getName());
            targetCoordinate.setLat(googleData.getLat());
            targetCoordinate.setLng(googleData.getLng());

            aroundMyLocation = false;
            moveMapTo(googleData.getLocation().getLat(), googleData.getLocation().getLng());
            clearMarkers();
            addMarker(0, R.drawable.icon_marker_blue, googleData);
            mHandleIv.setVisibility(View.GONE);

            markersInfo.clear();
            markersInfo.add(googleData);
            pagetoken = null;
            mListView.setPullLoadEnable(false);
            mMapSpotAdapter.notifyDataSetChanged();
            if (contentWrapper.getStatus() == BottomDragLayout.STATUS_CLOSE) {
                contentWrapper.halfOpen();
            }
            contentWrapper.postInvalidate();
            mRadioGroup.clearCheck();
        }

        // Same flow for a scenic spot picked in search, positioned from the bean's own lat/lng.
        if (resultCode == MapSearchActivity.SANMAODATA) {    //景点
            final ScenicBean tempScenicBean = (ScenicBean) data.getSerializableExtra("scenicBean");
            if (targetCoordinate == null)
                targetCoordinate = new PathResponseBean.Coordinate();

            targetCoordinate.setName(tempScenicBean.getName());
            targetCoordinate.setLat(tempScenicBean.getLat());
            targetCoordinate.setLng(tempScenicBean.getLng());

            aroundMyLocation = false;
            clearMarkers();
            moveMapTo(tempScenicBean.getLat(), tempScenicBean.getLng());
            addMarker(0, R.drawable.icon_marker_blue, (tempScenicBean));
            mHandleIv.setVisibility(View.GONE);

            markersInfo.clear();
            markersInfo.add(tempScenicBean);
            pagetoken = null;
            mListView.setPullLoadEnable(false);
            mMapSpotAdapter.notifyDataSetChanged();
            if (contentWrapper.getStatus() == BottomDragLayout.STATUS_CLOSE) {
                contentWrapper.halfOpen();
            }
            contentWrapper.postInvalidate();
            mRadioGroup.clearCheck();
        }
    }

    /**
     * Animates the camera to the point at zoom MAP_RANK in a single update.
     */
    private void moveMapTo(double lat, double lng) {
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), MAP_RANK));
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        if (mLocationClient != null)
        mLocationClient.onDestroy();
        if (tileProvider != null)
            tileProvider.shutdownDownlaod();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 定位监听
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            ToastUtil.showShortToast(mContext, "定位失败,");
            return;
        }
        if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            myLocation = new Location(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            String country = aMapLocation.getCountry();
            // The flag is cleared on the first successful fix that sees it set, whatever the
            // country, so this check runs its prompt logic once for that flag value.
            boolean isFirst = SMaoApplication.isFirst();

            if (isFirst) {
                SMaoApplication.setIsFirst(false);
                // The prompt appears only when the reported country matches either spelling;
                // accepting it moves the search to the default coordinates.
                if (country.equals("中国") || country.equalsIgnoreCase("china")) {
                    AlertDialog show = new AlertDialog.Builder(mContext)
                            .setTitle(R.string.friend_hint)
                            .setMessage(R.string.enter_go_thailand)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Accepting moves to the default coordinates and starts a new
                                    // search there.
                                    moveMapTo(DEFAULT_LAT, DEFAULT_LNG);
                                    changeTargetCoordinate(false);
                                    if (targetCoordinate == null)
                                        targetCoordinate = new PathResponseBean.Coordinate();

                                    targetCoordinate.setLat(DEFAULT_LAT);
                                    targetCoordinate.setLng(DEFAULT_LNG);
                                    targetCoordinate.setName("曼谷");
                                    loadMarkerInfo(targetCoordinate);
                                }
                            }).create();
                    show.show();
                }
            }
            // Completes the backToMyLocation request: the fix becomes the named target and the
            // first marker page loads around it.
            if (needBackToMyLocation) {
                needBackToMyLocation = false;
                if (targetCoordinate == null) {
                    targetCoordinate = new PathResponseBean.Coordinate();
                }
                targetCoordinate.setLat(aMapLocation.getLatitude());
                targetCoordinate.setLng(aMapLocation.getLongitude());
                targetCoordinate.setName(getString(R.string.my_location));
                moveMapTo(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                loadMarkerInfo(targetCoordinate);
            }
            //显示系统小蓝点
            mListener.onLocationChanged(aMapLocation);
        } else {
            String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        LogUtil.i("maplog121", "选中的ID:" + mRadioGroup.getCheckedRadioButtonId());
        switch (checkedId) {
            case R.id.rb_map_scenic:
                LogUtil.i("maplog121", "景点：" + mScenicRb.isChecked());
                searchType = SCENIC;
                if (mScenicRb.isChecked()) {
                    loadMarkersInfo();
                }
                break;

            case R.id.rb_map_food:
                searchType = FOOD;
                if (mFoodRb.isChecked()) {
                    loadMarkersInfo();
                }
                break;

            case R.id.rb_map_shopping:
                searchType = SHOPPING;
                if (mShoppingRb.isChecked()) {
                    loadMarkersInfo();
                }
                break;

            case R.id.rb_map_play:
                searchType = PLAY;
                if (mPlayRb.isChecked()) {
                    loadMarkersInfo();
                }
                break;
        }
    }

    /**
     * Chooses the search centre: the last known fix, named as my location, when aroundMyLocation
     * is set, otherwise targetCoordinate.
     */
    private void loadMarkersInfo() {
        if (aroundMyLocation) {
            AMapLocation aMapLocation = mLocationClient.getLastKnownLocation();
            if (aMapLocation != null) {
                loadMarkerInfo(new PathResponseBean.Coordinate(
                        getString(R.string.my_location), aMapLocation.getLatitude(), aMapLocation.getLongitude()));
            } else {
                ToastUtil.showShortToast(this, "无法获取当前位置，请确定已开启定位权限");
            }
        } else {
            loadMarkerInfo(targetCoordinate);
        }

    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
         LogUtil.i("监听Marker", marker.toString());
        if (marker.getTitle() != null) {
            refreshOldMarker();
                BaseScenicBean baseScenicBean = (BaseScenicBean) marker.getObject();
                mMapView.setTag(marker);
                markersInfo.get(baseScenicBean.getIndex()).setIs_Checked(true);
                mMapSpotAdapter.notifyDataSetChanged();
                if (contentWrapper.getStatus() == BottomDragLayout.STATUS_CLOSE) {
                    contentWrapper.halfOpen();
                }
                moveMapTo(baseScenicBean.getLat(), baseScenicBean.getLng());

                View markerLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_map_marker, null);
                //title marker改成索引，不用标题
                ImageView markerPic = (ImageView) markerLayout.findViewById(R.id.markerImage);
                TextView nameText = (TextView) markerLayout.findViewById(R.id.indexText);
                markerPic.setImageResource(R.drawable.icon_marker_blue);
                nameText.setText(String.valueOf(baseScenicBean.getIndex() + 1));
                marker.setIcon(BitmapDescriptorFactory.fromView(markerLayout));

                mListView.smoothScrollToPosition(baseScenicBean.getIndex() + 1);
                mListView.setSelection(baseScenicBean.getIndex() + 1);
        }
        return true;
    }

    /**
     * Selection used by list taps: unlike onMarkerClick it neither recolours the marker nor
     * scrolls the list, because the caller has already inserted a blue marker. The row is found by
     * its ll_bg tag, the place name; if it is off screen nothing is found, and getView paints it
     * from is_Checked later.
     */
    public boolean clickMarker(final Marker marker) {

        refreshOldMarker();
        BaseScenicBean baseScenicBean = (BaseScenicBean) marker.getObject();
        mMapView.setTag(marker);
        markersInfo.get(baseScenicBean.getIndex()).setIs_Checked(true);
        View view = mListView.findViewWithTag(baseScenicBean.getName());
        if (view != null) {
            view.setBackgroundResource(R.color.checked_color);
        }
        moveMapTo(baseScenicBean.getLat(), baseScenicBean.getLng());
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean canExit = ApplicationUtil.canExit(this);
            if (canExit) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Numbered markers of the current page; markers.get(i) belongs to markersInfo.get(i).
     */
    private List<Marker> markers = new ArrayList<>();

    /**
     * Removes the numbered markers and the selection tag; the target pin in blueMaker stays.
     */
    public void clearMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        mMapView.setTag(null);
    }

    /**
     * 把之前选中的Marker图标恢复成绿色，并取消其选中状态
     */
    public void refreshOldMarker() {
        Marker oldMarker = null;
        GoogleData oldMarkerBean = null;
        ScenicBean oldScenicBean = null;
        // No tag means nothing is selected, and the method does nothing.
        if (mMapView.getTag() != null) {
            oldMarker = (Marker) mMapView.getTag();

            Object object = oldMarker.getObject();
            BaseScenicBean baseScenicBean = (BaseScenicBean) object;
            // clearMarkers drops the tag with the markers, so the tagged marker's index is valid
            // in markersInfo.
            markersInfo.get(baseScenicBean.getIndex()).setIs_Checked(false);
            View view = mListView.findViewWithTag(baseScenicBean.getName());
            if (view != null) {
                view.setBackgroundResource(R.color.white);
            }

            // The bean's type only chooses the branch below; both redraw the old marker green with
            // its index + 1 as the number.
            if (object instanceof GoogleData) {
                oldMarkerBean = (GoogleData) object;
            } else if (object instanceof ScenicBean) {
                oldScenicBean = (ScenicBean) object;
            }
        }


        if (oldMarker != null) {
            if (oldMarkerBean != null) {
                View markerLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_map_marker, null);
                ImageView markerPic = (ImageView) markerLayout.findViewById(R.id.markerImage);
                TextView nameText = (TextView) markerLayout.findViewById(R.id.indexText);
                markerPic.setImageResource(R.drawable.icon_marker_green);
                nameText.setText(String.valueOf(oldMarkerBean.getIndex() + 1));
                oldMarker.setIcon(BitmapDescriptorFactory.fromView(markerLayout));
                markersInfo.get(oldMarkerBean.getIndex()).setIs_Checked(false);
            } else if (oldScenicBean != null) {
                View markerLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_map_marker, null);
                ImageView markerPic = (ImageView) markerLayout.findViewById(R.id.markerImage);
                TextView nameText = (TextView) markerLayout.findViewById(R.id.indexText);
                markerPic.setImageResource(R.drawable.icon_marker_green);
                nameText.setText(String.valueOf(oldScenicBean.getIndex() + 1));
                oldMarker.setIcon(BitmapDescriptorFactory.fromView(markerLayout));
                markersInfo.get(oldScenicBean.getIndex()).setIs_Checked(false);
            }
        }
    }

    /**
     * Row view cache stored as the tag of each inflated row, so a recycled row skips the
     * findViewById lookups.
     */
    class MapSpotHolder {
        /**
         * 景点的名称
         */
        public TextView nameTv;
        /**
         * 景点的地址
         */
        public TextView addressTv;
        /**
         * 景点的图像
         */
        public ImageView scenicIv;

        /**
         * 距离
         */
        public TextView distenceTv;
        /**
         * 搜索周边按钮
         */
        public LinearLayout searchRimLl;
        /**
         * 去这里按钮
         */
        public LinearLayout gotoLl;

        /**
         * Row background; its tag holds the place name so clickMarker and refreshOldMarker can
         * find the row and recolour it.
         */
        public LinearLayout mBgLl;

        /**
         * Visible only for ScenicBean rows.
         */
        public ImageView playIv;
    }

    /**
     * Renders markersInfo directly; getItem and getItemId both return the position rather than the
     * bean.
     */
    public class MapSpotAdapter extends BaseAdapter {

        /**
         * Images are cached in memory and on disk, with one placeholder while loading and another
         * for a failed load or an empty URL.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageOnFail(R.mipmap.image_nothing)
                .showImageForEmptyUri(R.mipmap.image_nothing)
                .showImageOnLoading(R.mipmap.rectangle_loading)
                .build();

        @Override
        public int getCount() {
            return markersInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            mListView.setSelection(1);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MapSpotHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_map_spot, null);
                holder = new MapSpotHolder();
                holder.addressTv = (TextView) convertView.findViewById(R.id.tv_address);
                holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
                holder.scenicIv = (ImageView) convertView.findViewById(R.id.iv_scenic);
                holder.distenceTv = (TextView) convertView.findViewById(R.id.tv_distance);
                holder.searchRimLl = (LinearLayout) convertView.findViewById(R.id.ll_search_rim);
                holder.gotoLl = (LinearLayout) convertView.findViewById(R.id.ll_go_to);
                holder.mBgLl = (LinearLayout) convertView.findViewById(R.id.ll_bg);
                holder.playIv = (ImageView) convertView.findViewById(R.id.iv_play);
                convertView.setTag(holder);
            } else {
                holder = (MapSpotHolder) convertView.getTag();
            }

            final BaseScenicBean baseScenicBean = markersInfo.get(position);

            if (baseScenicBean instanceof ScenicBean) {
                holder.playIv.setVisibility(View.VISIBLE);
            } else {
                holder.playIv.setVisibility(View.GONE);
            }

            holder.nameTv.setText((position + 1) + "." + baseScenicBean.getName());
            holder.addressTv.setText(baseScenicBean.getAdress());

            // The picture URL is kept on the image view's tag so that a recycled row already
            // showing the same URL is not reloaded.
            if (holder.scenicIv.getTag() == null || !((String) holder.scenicIv.getTag()).equals(baseScenicBean.getPicUrl())) {
                ImageLoader.getInstance().displayImage(baseScenicBean.getPicUrl(), holder.scenicIv, options);
            }
            holder.scenicIv.setTag(baseScenicBean.getPicUrl());

            LogUtil.i("加载图片", baseScenicBean.getPicUrl());
            holder.mBgLl.setTag(baseScenicBean.getName());

            // The background follows is_Checked, so a selection made by a marker tap survives
            // scrolling and row recycling.
            if (baseScenicBean.is_Checked()) {
                holder.mBgLl.setBackgroundColor(getResources().getColor(R.color.checked_color));
            } else {
                holder.mBgLl.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // Distance to the last known fix, truncated to whole metres; from 1000 m upward it
            // shows whole kilometres by integer division, e.g. 2750 m shows "2km" and 999 m shows
            // "999m".
            AMapLocation aMapLocation = mLocationClient.getLastKnownLocation();
            if (aMapLocation == null) {
                holder.distenceTv.setText("无法获取当前位置");
            } else {
                int distance = (int) AMapUtils.calculateLineDistance(new LatLng(baseScenicBean.getLat(), baseScenicBean.getLng()), new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                if (distance >= 1000) {
                    distance = distance / 1000;
                    holder.distenceTv.setText(distance + "km");
                } else {
                    holder.distenceTv.setText(distance + "m");
                }
            }

            // Makes this place the target and opens MapSearchActivity around it; the result comes
            // back with REQUEST_CODE_TARGET_LOCATION.
            holder.searchRimLl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetCoordinate == null)
                        targetCoordinate = new PathResponseBean.Coordinate();

                    targetCoordinate.setLat(baseScenicBean.getLat());
                    targetCoordinate.setLng(baseScenicBean.getLng());
                    targetCoordinate.setName(baseScenicBean.getName());

                    aroundMyLocation = false;
                    Intent intent = new Intent(mContext, MapSearchActivity.class);
                    intent.putExtra("place", baseScenicBean.getName());
                    intent.putExtra("location", new Location(baseScenicBean.getLat(), baseScenicBean.getLng()));
                    startActivityForResult(intent, REQUEST_CODE_TARGET_LOCATION);
                }
            });

            // Opens route planning from the last known fix to this place.
            holder.gotoLl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AMapLocation aMapLocation = mLocationClient.getLastKnownLocation();
                    if (aMapLocation == null) {
                        ToastUtil.showShortToast(mContext, "无法获取当前位置");
                    } else {
                        Intent planPathIntent = new Intent(mContext, PlanPathActivity.class);
                        PathResponseBean.Coordinate startPosition = new PathResponseBean.Coordinate();
                        startPosition.setName(getString(R.string.my_location));
                        startPosition.setLat(aMapLocation.getLatitude());
                        startPosition.setLng(aMapLocation.getLongitude());
                        planPathIntent.putExtra("startPosition", startPosition);
                        PathResponseBean.Coordinate endPosition = new PathResponseBean.Coordinate();
                        endPosition.setName(baseScenicBean.getName());
                        endPosition.setLat(baseScenicBean.getLat());
                        endPosition.setLng(baseScenicBean.getLng());
                        planPathIntent.putExtra("endPosition", endPosition);

                        startActivity(planPathIntent);

                    }
                }
            });
            return convertView;
        }

    }

    /**
     * 是否正在刷新
     */
    private boolean isRefresh = true;

    /**
     * 滚动条是否正在加载
     */
    private boolean isLoading = false;
    /**
     * 没有更多数据
     */
    private boolean noMoreData = false;

    /**
     * 是否正在加载更多
     */
    private boolean isLoadMore = false;

    /**
     * Server token for the next page; onLoadMore stops when it is null, and it is cleared when a
     * single search result replaces the list.
     */
    private String pagetoken;

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    @Override
    public void onRefresh() {

        if (isLoading) {
            mListView.stopRefresh();
            return;
        }
        if (pageIndex <= 1) {
            ToastUtil.showShortToast(this, "已到达第一页");
            mListView.stopRefresh();
            mListView.setPullRefreshEnable(false);
            return;
        }
        setIsRefresh(true);
        setIsLoading(true);

        pageIndex--;

        // A later page is cached after stepping back, so load-more is turned on again.
        if (markersInfos.size() > pageIndex) {
            mListView.setPullLoadEnable(true);
        }

        markersInfo.clear();
        markersInfo.addAll(markersInfos.get(pageIndex - 1));
        clearMarkers();
        for (int i = 0; i < markersInfo.size(); i++) {
            BaseScenicBean baseScenicBean = markersInfo.get(i);
            if (baseScenicBean instanceof ScenicBean) {
                addMarker(i, R.drawable.icon_marker_green, ((ScenicBean) baseScenicBean));
            } else if (baseScenicBean instanceof GoogleData) {
                addMarker(i, R.drawable.icon_marker_green, (GoogleData) baseScenicBean);
            }
        }
        mMapSpotAdapter.notifyDataSetChanged();
        setIsLoading(false);
        setIsRefresh(false);
        mListView.stopRefresh();


    }

    /**
     * Number of the page on screen, counted from 1, or 0 before the first page arrives;
     * markersInfos.get(pageIndex - 1) is the page shown.
     */
    private int pageIndex = 0;

    /**
     * Every page fetched for the current search, in order; loadMarkerInfo clears it.
     */
    private List<List<BaseScenicBean>> markersInfos = new ArrayList<>();
    /**
     * The page on screen; the adapter, the markers list and the bean indexes all refer to it.
     */
    private List<BaseScenicBean> markersInfo = new ArrayList<>();

    @Override
    public void onLoadMore() {
        if (pagetoken == null) {
            ToastUtil.showShortToast(this, R.string.no_broadcast_data);
            return;
        }

        // isLoading blocks a second request while one is in flight; each response clears it.
        if (isLoading) {
            return;
        }
        setIsRefresh(false);
        setIsLoading(true);
        setIsLoadMore(true);
        if (markersInfos.size() > pageIndex) {
            markersInfo.clear();
            clearMarkers();
            markersInfo.addAll(markersInfos.get(pageIndex));
            pageIndex++;
            for (int i = 0; i < markersInfo.size(); i++) {
                BaseScenicBean baseScenicBean = markersInfo.get(i);
                if (baseScenicBean instanceof ScenicBean) {
                    addMarker(i, R.drawable.icon_marker_green, ((ScenicBean) baseScenicBean));
                } else if (baseScenicBean instanceof GoogleData) {
                    addMarker(i, R.drawable.icon_marker_green, (GoogleData) baseScenicBean);
                }
            }
            mMapSpotAdapter.notifyDataSetChanged();
            setIsLoading(false);
            setIsLoadMore(false);
            mListView.stopLoadMore();
        } else {
            loadMaker(targetCoordinate);
        }
        LogUtil.i("maplog", "onLoadMore 加载标记点");

    }

    @Override
    public void onNoMore() {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (contentWrapper.getStatus() != BottomDragLayout.STATUS_CLOSE) {
            contentWrapper.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // the list has a header view, so list positions are shifted by one
        i--;
        // Positions outside the data are ignored, such as the header, which is -1 after the shift.
        if (i >= 0 && i < markersInfo.size()) {
            final BaseScenicBean baseScenicBean = markersInfo.get(i);

            if (baseScenicBean.is_Checked()) {
                if (baseScenicBean instanceof ScenicBean) {
                    ScenicBean scenicBean = (ScenicBean) baseScenicBean;
                    Intent intent;
                    if (scenicBean.getMap_type() == 1) {
                        intent = new Intent(mContext, MapNavigateActivity.class);
                        intent.putExtra("center_lat", scenicBean.getLat());
                        intent.putExtra("center_lng", scenicBean.getLng());
                    } else {
                        intent = new Intent(mContext, PlaneNavigateActivity.class);
                    }
                    intent.putExtra("scenic_id", scenicBean.getId());
                    startActivity(intent);
                } else {
                    GoogleData googleData = (GoogleData) baseScenicBean;
                    Intent intent = new Intent(mContext, MapSpotDetailActivity.class);
                    intent.putExtra("placeId", googleData.getPlace_id());
                    startActivity(intent);
                }
            } else {
                //title marker改成索引，不用标题
                final Marker marker = markers.remove(i);
                // The old marker is removed from the list and the map and a blue one is inserted at position i,
                // so markers.get(i) below returns the new marker.
                marker.remove();
                if (baseScenicBean instanceof GoogleData) {
                    addMarker(i, R.drawable.icon_marker_blue, (GoogleData) baseScenicBean);
                } else if (baseScenicBean instanceof ScenicBean) {
                    addMarker(i, R.drawable.icon_marker_blue, (ScenicBean) baseScenicBean);
                }

                // This is the blue marker just inserted at i, so the selection tag and the checked
                // flag point at it.
                clickMarker(markers.get(i));
            }

        }
    }
}
