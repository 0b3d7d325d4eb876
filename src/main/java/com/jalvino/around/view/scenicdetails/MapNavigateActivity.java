/*
 * Shows a scenic area on an AMap view with a custom tile overlay and markers for spots and points
 * of interest, and ties those markers to audio narration and location tracking. onCreate builds
 * the map, the tile provider and the marker animation frames, then calls loadData. loadsuccess,
 * which works from scenicDetailBean, centres the camera, adds the markers and starts location,
 * first offering a GPS dialog when the preference asks for one. Marker clicks, the play buttons
 * and EventBus AudioEvents share mSelectMarker, the spot marker being narrated, and swap its icon
 * between a frame animation and a "played" icon. Location fixes are compared with the scenic
 * centre radius to decide whether to follow the user or return to the scenic view, and isAutoMove
 * and isManual let onCameraChangeFinish tell code-driven camera moves from user drags.
 */
package com.jalvino.around.view.scenicdetails;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TileOverlayOptions;
import com.baidu.location.BDLocation;
import com.jalvino.around.R;
import com.jalvino.around.SMaoApplication;
import com.jalvino.around.adapter.ScenicInfoWindowAdapter;
import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.audio.AudioUtil;
import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.MarkersBean;
import com.jalvino.around.bean.response.ScenicDetailBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.commons.Commons;
import com.jalvino.around.manager.PlayManager;
import com.jalvino.around.service.AudioService;
import com.jalvino.around.service.LocationService;
import com.jalvino.around.utils.AMapUtil;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ScreenUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.SpotPlayActivity;
import com.jalvino.around.view.navigate.ScenicSpotsActivity;
import com.jalvino.around.widget.customdialog.AutoAudioEvent;
import com.jalvino.around.widget.customdialog.CustomAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图景点导航页面
 */
public class MapNavigateActivity extends BaseScenicDetailsActivity implements
        AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener {

	/**
	 * Intent extra keys that onCreate reads for the first camera centre; a missing extra yields 0.
	 */
	public static final String KEY_CENTER_LAT = "center_lat";
	public static final String KEY_CENTER_LNG = "center_lng";

	/**
	 * Z-index given to every marker; the tile overlay is added at z-index 0, so markers draw above
	 * the tiles.
	 */
	private static final int    MARKER_Z_INDEX  = 1;

	/**
	 * Request code for the system location-settings screen; onActivityResult restarts location
	 * when that screen returns, whatever the result code.
	 */
	private static final int    GPS_SETTING_REQUEST_CODE = 1000;

	private MapView              mapView;
	private AMap                 aMap;
	private LayoutInflater       inflater;
	private TextView             test1, test2;
    /**
     * Last zoom recorded by onCameraChangeFinish; -1 until a camera move has finished.
     */
    private float                currentZoom                = -1.0f;
	/**
	 * One entry per marker added by addMarkers, spots and POIs alike; cutSpots and the AudioEvent
	 * handler walk this list to filter markers or find a spot by id.
	 */
	private List<AMapMarkerManager> mMarkers                = new ArrayList<AMapMarkerManager>();
	/**
	 * Twenty-one frames built in initAnim; startMarkerPlay sets them on the selected spot marker
	 * to animate it during narration.
	 */
	private ArrayList<BitmapDescriptor> giflist             = new ArrayList<BitmapDescriptor>();
	/**
	 * Fifteen frames for the animated user-location marker made in addLocationMarker.
	 */
	private ArrayList<BitmapDescriptor> locationGiflist     = new ArrayList<BitmapDescriptor>();
	/**
	 * Built in onCreate and handed to the tile overlay; onDestroy calls shutdownDownlaod on it.
	 */
	LocalTileProvider tileProvider                  = null;
	/**
	 * Set in loadsuccess from CoordinateConverter for the scenic centre point, and read by
	 * getTileUrl after its remote-tile lookup fails.
	 */
	boolean isAMapDataAvailable = false;

	/**
	 * Tile paths relative to the tile host, built lazily in getTileUrl and kept index-aligned with
	 * scenicDetailBean.getTitles(), so indexOf on a path also finds its timestamp.
	 */
	private List<String> myTiles;
	//进入景区的toast标志
	private boolean toastTag = false;
    //跳离景区的toast标志
    private boolean toastTag2 = false;
	/**
	 * True once the user has moved the camera themselves; while true, fixes inside the scenic area
	 * no longer pan the camera to the user. onLocationClick resets it.
	 */
	private boolean isManual = false;
	/**
	 * Marks the next camera move as one the code started: it is set just before animateCamera and
	 * cleared by the first onCameraChangeFinish that follows.
	 */
	private boolean isAutoMove = false;

	/**
	 * POI marker whose info window was last opened by a click; onMapClick hides that window.
	 */
	private Marker           mSelectCustomMarker;
	/**
	 * Spot marker being narrated, or null. Every assignment takes a marker whose object is a
	 * ScenicSpotsBean, so the casts elsewhere rely on that.
	 */
	private Marker           mSelectMarker;
	/**
	 * Animated user-location marker; it exists only while the latest fix lies within the scenic
	 * radius.
	 */
	private Marker           locationMarker;

	/**
	 * First camera centre, taken from the intent extras.
	 */
	private double centerLat, centerLng;
	//自动讲解开始标志
	private int inScenice = 4;

	/**
	 * Builds the map in code, styles it, installs listeners and the tile overlay, then starts the
	 * first camera move and the data load; the order matters because the frame lists must be
	 * filled before markers can animate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		test1 = (TextView) findViewById(R.id.tv_test);
		test2 = (TextView) findViewById(R.id.tv_test2);

		// Defaults to 0 when the caller passes no centre, so the first camera move then targets
		// latitude 0, longitude 0.
		centerLat = getIntent().getDoubleExtra(KEY_CENTER_LAT, 0);
		centerLng = getIntent().getDoubleExtra(KEY_CENTER_LNG, 0);

		inflater = LayoutInflater.from(this);
		// The MapView is created in code and inserted at index 0 of mainContentWrapper, so it sits
		// beneath any views already in that wrapper.
		mapView = new MapView(this);
		aMap = mapView.getMap();

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mainContentWrapper.addView(mapView, 0, rl);

		// Forwards the saved state to the MapView, as the AMap view lifecycle requires.
		mapView.onCreate(savedInstanceState);

		// A transparent stroke and fill hide the accuracy circle, leaving only the location icon.
		MyLocationStyle style = new MyLocationStyle();
		style.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_gd));
		style.strokeColor(Color.TRANSPARENT);
		style.radiusFillColor(Color.TRANSPARENT);
		aMap.setMyLocationStyle(style);

		//移动地图监听
		aMap.setOnCameraChangeListener(this);
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
		setCustomInfoWindow();

		//新建离线地图瓦片的存放目录
		File file = new File(getExternalFilesDir(null) + "/cache/map");
		// Creates the directory used as the tile overlay's disk cache when it does not exist yet.
		if (!file.exists()) {
			file.mkdirs();
		}

		//瓦片管理类
		tileProvider = new LocalTileProvider(file.getAbsolutePath(), this) {
			// Picks a source for each tile: a downloaded file for this scenic area first, then a
			// listed remote tile with its timestamp, else null.
			@Override
			public String getTileUrl(int x, int y, int zoom) {
				String tileUrl = null;
				// Example: scenicId 12, zoom 17, x 3, y 5 gives a path under the external
				// "scenics" files dir ending in "/scenic/12/scenic/12/map/17/", then the fixed
				// name prefix followed by "3_5.png".
				String myTileUrl = getExternalFilesDir("scenics") + "/scenic/" + scenicId + "/scenic/" + scenicId + "/map/" + zoom + "/compose_gmap_m_zh-CN_cn_" + x + "_" + y + ".png";
				LogUtil.i("mapnav", "本地瓦片地址：" + myTileUrl);
				//优先使用离线地图
				if (new File(myTileUrl).exists()) {
					LogUtil.i("mapnav", "使用离线瓦片");
					tileUrl = "file://" + myTileUrl;
					//如果当前瓦片不存在再使用接口里的瓦片
				} else {
					// The relative path ends in "?" so that appending the timestamp forms a query
					// string; it has to be written exactly as getMyTileList writes its entries, or
					// contains() below finds nothing.
					myTileUrl = "/scenic/" + scenicDetailBean.getId() + "/map/" + zoom + "/compose_gmap_m_zh-CN_cn_" + x + "_" + y + ".png?";
					// Built on the first miss and reused for every later tile.
					if (myTiles == null) {
						myTiles = AMapUtil.getMyTileList(scenicDetailBean.getTitles(), scenicDetailBean.getId());
					}

					if (myTiles.contains(myTileUrl)) {
						// Same index in getTitles gives this tile's timestamp; e.g. a path at
						// index 7 takes getTitles().get(7).getTimestamp().
						String timeStamp = scenicDetailBean.getTitles().get(myTiles.indexOf(myTileUrl)).getTimestamp();
						LogUtil.i("mapnav", "myTileUrl: " + scenicDetailBean.getTiles_level().getHost() + myTileUrl);
						// Final URL is host + relative path + "?" + timestamp.
						tileUrl = scenicDetailBean.getTiles_level().getHost() + myTileUrl + timeStamp;
					} else if (isAMapDataAvailable) {
					}
				}
				// Null when neither a local file nor a listed remote tile exists.
				return tileUrl;
			}
		};
		// Disk cache lives in the directory made above, up to Commons.MAP_CACHE_MAX_SIZE, drawn at
		// z-index 0 under the markers.
		TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
				.tileProvider(tileProvider)
				.diskCacheDir(file.getAbsolutePath())
				.diskCacheSize(Commons.MAP_CACHE_MAX_SIZE)
				.diskCacheEnabled(true)
				.zIndex(0);
		//把瓦片添加到地图上去
		aMap.addTileOverlay(tileOverlayOptions);

		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);

		aMap.setInfoWindowAdapter(new ScenicInfoWindowAdapter(this));

		// Set before animating so the resulting onCameraChangeFinish is not taken as a user drag;
		// zoom 18 holds until loadsuccess moves to the scenic view.
		isAutoMove = true;
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerLat, centerLng), 18));
		// The frame lists must be filled before addMarkers, which may call startMarkerPlay.
		initAnim();
		loadData();

		// Registers the onEventMainThread handlers below; onDestroy unregisters them.
		EventBus.getDefault().register(this);
	}

	/**
	 * Opens SpotPlayActivity for the selected spot, or for the first unlocked spot when nothing is
	 * selected, starting from that spot's first broadcast point.
	 */
	@Override
	protected void onClickPlayTools() {
		if (isAllLocked()) {
			ToastUtil.showShortToast(this, R.string.it_is_locked);
		} else {
			Intent intentSpotPlay = new Intent(this, SpotPlayActivity.class);
			ScenicSpotsBean spot = null;
			if (mSelectMarker == null) {
				// With no spots at all a toast is shown and nothing opens.
				if (scenicDetailBean.getMarkers().getSpots().size() < 1) {
					ToastUtil.showShortToast(this, R.string.no_broadcast_data);
					return;
				} else {
					// Takes the first spot in list order that is not locked.
					for (ScenicSpotsBean tempSpot : scenicDetailBean.getMarkers().getSpots()) {
						if (tempSpot.isLocked()) {
							continue;
						}
						spot = tempSpot;
						break;
					}
				}
			} else {
				// Only this branch adds the spotId extra.
				spot = (ScenicSpotsBean) mSelectMarker.getObject();
				intentSpotPlay.putExtra("spotId", spot.getId());
				LogUtil.i("播报点的id", spot.getId() + "");
			}

			// The activity opens only when the spot has broadcast points; the first point's first
			// audio is packed into an ExplainAudioBean with type 2.
			if (spot.getBroadcast_points().size() > 0) {
				BroadCastPointBean poi = spot.getBroadcast_points().get(0);
				ExplainAudioBean explainAudioBean = new ExplainAudioBean(poi.getAudios().get(0).getAudio_id(), poi.getName(), poi.getIntro(), poi.getIcon_url(), poi.getAudios().get(0).getAudio_url(),
						poi.getId(), spot.getId(), scenicDetailBean.getId(), 2);
				intentSpotPlay.putExtra("audioData", explainAudioBean);
				startActivity(intentSpotPlay);
			}
		}
	}

	@Override
	protected void onHeaderCollapsed() {
		List<ScenicSpotsBean> spots = scenicDetailBean.getMarkers().getSpots();
		// When nothing is selected, the title shows the first broadcast point name of the first
		// unlocked spot that has points.
		if (mSelectMarker == null && spots != null && spots.size() > 0) {
			for(ScenicSpotsBean spot : spots) {
				List<BroadCastPointBean> broadCastPointBeans = spot.getBroadcast_points();
				if(!spot.isLocked() && broadCastPointBeans != null && broadCastPointBeans.size() > 0){
					audioTitle.setText(broadCastPointBeans.get(0).getName());
					break;
				}
			}
		}
	}

	/**
	 * 初始化帧动画
	 */
	private void initAnim() {
		// The marker layout is inflated only to read its image's intrinsic size, so every
		// animation frame is scaled to match the static marker.
		View view = inflater.inflate(R.layout.layout_marker, null);
		ImageView iv = (ImageView) view.findViewById(R.id.markerImage);
		Drawable drawable = iv.getDrawable();
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();

		Bitmap bp1 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_0);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp1, width, height, true)));
		Bitmap bp2 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_1);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp2, width, height, true)));
		Bitmap bp3 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_2);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp3, width, height, true)));
		Bitmap bp4 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_3);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp4, width, height, true)));
		Bitmap bp5 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_4);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp5, width, height, true)));
		Bitmap bp6 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_5);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp6, width, height, true)));
		Bitmap bp7 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_6);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp7, width, height, true)));
		Bitmap bp8 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_7);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp8, width, height, true)));
		Bitmap bp9 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_8);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp9, width, height, true)));
		Bitmap bp10 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_9);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp10, width, height, true)));
		Bitmap bp11 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_10);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp11, width, height, true)));
		Bitmap bp12 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_11);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp12, width, height, true)));
		Bitmap bp13 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_12);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp13, width, height, true)));
		Bitmap bp14 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_13);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp14, width, height, true)));
		Bitmap bp15 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_14);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp15, width, height, true)));
		Bitmap bp16 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_15);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp16, width, height, true)));
		Bitmap bp17 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_16);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp17, width, height, true)));
		Bitmap bp18 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_17);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp18, width, height, true)));
		Bitmap bp19 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_18);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp19, width, height, true)));
		Bitmap bp20 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_19);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp20, width, height, true)));
		Bitmap bp21 = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_20);
		giflist.add(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bp21, width, height, true)));

		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_gd));
		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_1));
		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_2));
		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_3));
		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_4));
		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_5));
		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_6));
		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_7));
		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_8));
		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_9));
		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_10));
		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_11));
		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_12));
		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_13));
		locationGiflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_14));

	}

	/**
	 * 增加所有的Markers
	 */
	private void addMarkers() {
		// Resets the tracking list before it is refilled below.
		mMarkers.clear();

		// One-element array so the anonymous image listener below can assign it, since captured
		// locals must be effectively final.
		TextView[] indexText = new TextView[1];

		List<ScenicSpotsBean> spots = scenicDetailBean.getMarkers().getSpots();
		for (int i = 0; i < spots.size(); i++) {
			ScenicSpotsBean scenicSpot = spots.get(i);

			List<BroadCastPointBean> broadCastPoionts = scenicSpot.getBroadcast_points();
			View markerLayout = null;

			// Layout rule: locked spots get the lock layout; inside_type 2, or more than one
			// broadcast point, gets the room-map layout; anything else gets the plain marker.
			if (scenicSpot.isLocked()) {
				markerLayout = inflater.inflate(R.layout.layout_marker_lock, null);
			} else {
				if (scenicSpot.getInside_type() == 2) {
					markerLayout = inflater.inflate(R.layout.layout_marker_room_map, null);
				} else {
					if (broadCastPoionts.size() > 1) {
						markerLayout = inflater.inflate(R.layout.layout_marker_room_map, null);
					} else {
						markerLayout = inflater.inflate(R.layout.layout_marker, null);
					}
				}
			}

			indexText[0] = (TextView) markerLayout.findViewById(R.id.indexText);
			// Shows the 1-based list position; the third spot shows "3".
			indexText[0].setText(String.valueOf((i + 1)));
			MarkerOptions markerOptions = new MarkerOptions()
					.zIndex(MARKER_Z_INDEX).title("景点")
					.position(new LatLng(scenicSpot.getLat(), scenicSpot.getLng())).
							icon(BitmapDescriptorFactory.fromView(markerLayout));
			// Spots with several broadcast points are anchored at their centre, others at the
			// bottom centre like a pin tip; inside_type plays no part here.
			if (broadCastPoionts.size() > 1) {
				markerOptions.anchor(0.5f, 0.5f);
			} else {
				markerOptions.anchor(0.5f, 1f);
			}
			Marker marker = aMap.addMarker(markerOptions);
			marker.setObject(scenicSpot);
			// Spot markers are tagged 1000 in their manager; POI markers use the POI's getType().
			mMarkers.add(new AMapMarkerManager(1000, marker));

			//听到一半跳转到地图页面
			if(AudioService.mMediaPlayer != null && AudioService.mMediaPlayer.getSpot_id() == scenicSpot.getId()){
				// Restores state when the audio service is already playing this spot: selects the
				// marker, then either animates it or shows the paused progress, and titles the
				// current broadcast point.
				mSelectMarker = marker;
				if(AudioService.mMediaPlayer.isPlaying()){
					startMarkerPlay();
					playBtn.initPlaying(AudioService.mMediaPlayer.getImage_url());
				}else{
					playBtn.initPause(AudioService.mMediaPlayer.getImage_url(),AudioService.mMediaPlayer.getDuration(),AudioService.mMediaPlayer.getCurrentPosition());
				}
				for (BroadCastPointBean broadCastPointBean : scenicSpot.getBroadcast_points()) {
					if(broadCastPointBean.getId() == AudioService.mMediaPlayer.getBroadcastId()){
						audioTitle.setText(broadCastPointBean.getName());
					}
				}
			}

		}
		// A null POI list is treated as empty.
		List<MarkersBean.ScenicPoint> mScenicPoi = scenicDetailBean.getMarkers().getPois();
		if (mScenicPoi == null) {
			mScenicPoi = new ArrayList<MarkersBean.ScenicPoint>();
		}
		for (int j = 0; j < mScenicPoi.size(); j++) {
			MarkersBean.ScenicPoint scenicPoint = mScenicPoi.get(j);
			for (int i = 0; i < scenicPoint.getPois_data().size(); i++) {
				final MarkersBean.ScenicPointData spdata = scenicPoint.getPois_data().get(i);
				final View markerLayout = inflater.inflate(R.layout.layout_custom_marker, null);

				final ImageView markerPic = (ImageView) markerLayout.findViewById(R.id.markerImage);
				final TextView nameText = (TextView) markerLayout.findViewById(R.id.nameText);

				// POI markers are added only once their icon image loads, so they reach the map
				// and mMarkers after addMarkers returns; a failed or cancelled load adds no
				// marker.
				ImageLoader.getInstance().displayImage(spdata.getIcon_pic_url(), markerPic, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {
						// do nothing
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						// do nothing
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						markerPic.setImageBitmap(bitmap);

						nameText.setText(spdata.getName());
						// Rebinds the shared holder to this POI's index text and hides it, since
						// POIs show a name instead of a number.
						indexText[0] = (TextView) markerLayout.findViewById(R.id.indexText);
						indexText[0].setVisibility(View.GONE);
						MarkerOptions markerOptions = new MarkerOptions()
								.zIndex(MARKER_Z_INDEX).title(spdata.getName())
								.position(new LatLng(spdata.getLat(), spdata.getLng()))
								.icon(BitmapDescriptorFactory.fromView(markerLayout))
								.anchor(0.5f, 1f);

						Marker marker = aMap.addMarker(markerOptions);
						marker.setObject(spdata);
						// Type from the POI data, unlike the fixed 1000 used for spots.
						mMarkers.add(new AMapMarkerManager(spdata.getType(), marker));

					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						// do nothing
					}
				});
			}
		}
	}

	/**
	 * Runs with scenicDetailBean available: moves the camera to the scenic view, records tile-data
	 * availability, adds markers and starts location, possibly after a GPS prompt.
	 */
	@Override
	protected void loadsuccess() {
		// aMap is null once onDestroy has run.
		if (aMap != null) {
			CameraUpdate cu;
			if (scenicDetailBean.getTiles_level() != null) {
				cu = CameraUpdateFactory.newLatLngZoom(new LatLng(scenicDetailBean.getLat(), scenicDetailBean.getLng()), scenicDetailBean.getZoom());
			} else {
				cu = CameraUpdateFactory.newLatLngZoom(new LatLng(scenicDetailBean.getLat(), scenicDetailBean.getLng()), scenicDetailBean.getZoom());
			}
			if (cu != null) {
				// Marks this move as code-driven for onCameraChangeFinish.
				isAutoMove = true;
				aMap.animateCamera(cu);
			}
			CoordinateConverter converter = new CoordinateConverter(this);
			// Result is used by getTileUrl for tiles that have neither a local file nor a remote
			// entry.
			isAMapDataAvailable = converter.isAMapDataAvailable(
					scenicDetailBean.getCenter_point().getCenter_lat(),
					scenicDetailBean.getCenter_point().getCenter_lng());

			addMarkers();

			LocationManager systemLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Prompts only while the user GPS preference is on and the GPS provider is off; onShow
			// turns the preference off, so while it stays off later loads skip the dialog.
			if (((SMaoApplication)getApplication()).isUserGPSPreference() && !systemLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				CustomAlertDialog customAlertDialog = new CustomAlertDialog(MapNavigateActivity.this,
						ScreenUtil.getDisplayMetrics(MapNavigateActivity.this));
				customAlertDialog.setAlertContentText(R.string.open_gps);
				customAlertDialog.setConfirmText(R.string.confirm);
				customAlertDialog.setCancelText(R.string.cancel);
				customAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						((SMaoApplication)getApplication()).setUserGPSPreference(false);
					}
				});
				customAlertDialog.setAlertDialogClickListener(new CustomAlertDialog.AlertDialogClickListener() {
					@Override
					public void clickConfirm() {
						// Location restarts in onActivityResult after the settings screen closes.
						startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_SETTING_REQUEST_CODE);
					}

					@Override
					public void clickCancel() {
						// Cancel still starts location, without GPS.
						startLocation();
					}
				});
				customAlertDialog.show();
			} else {
				startLocation();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Starts location whatever resultCode says, so GPS may still be off at this point.
		if (requestCode == GPS_SETTING_REQUEST_CODE) {
			startLocation();
		}
	}

	/**
	 * 设置自定义infowindow
	 */
	private void setCustomInfoWindow() {
		// Info window clicks act only for spot markers; a spot with no broadcast points opens
		// nothing.
		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				if (marker.getObject() instanceof ScenicSpotsBean) {
					ScenicSpotsBean spot = (ScenicSpotsBean) marker.getObject();
					Intent intentSpotPlay = new Intent(MapNavigateActivity.this, SpotPlayActivity.class);
					intentSpotPlay.putExtra("spotId", spot.getId());
					if (spot.getBroadcast_points().size() > 0) {
						BroadCastPointBean poi = spot.getBroadcast_points().get(0);
						ExplainAudioBean explainAudioBean = new ExplainAudioBean(poi.getAudios().get(0).getAudio_id(), poi.getName(), poi.getIntro(), poi.getIcon_url(), poi.getAudios().get(0).getAudio_url(), poi.getId(), spot.getId(), scenicDetailBean.getId(), 2);
						intentSpotPlay.putExtra("audioData", explainAudioBean);
						startActivity(intentSpotPlay);
					}
				}
			}
		});
	}

	/**
	 * Replays the selected spot from its first broadcast point; does nothing when no spot is
	 * selected.
	 */
	@Override
	protected void cutVoice() {
		if (mSelectMarker != null) {
			play((ScenicSpotsBean)mSelectMarker.getObject());
		}
	}

	/**
	 * Filters marker visibility. Example: type 5 shows POIs whose lable_id is 5, hides other POIs
	 * and all spots; -1 hides POIs and shows spots; -2 shows everything.
	 */
	@Override
	protected void cutSpots(int type) {//-2 是全部，-1是景点
		for (AMapMarkerManager markerManager : mMarkers) {
			if (type == -2) {
				markerManager.getMarker().setVisible(true);
			} else if (type == -1) {
				Object obj = markerManager.getMarker().getObject();
				if (obj instanceof MarkersBean.ScenicPointData) {
					markerManager.getMarker().setVisible(false);
				} else if (obj instanceof ScenicSpotsBean) {
					markerManager.getMarker().setVisible(true);
				}
			} else {
				Object obj = markerManager.getMarker().getObject();
				if (obj instanceof MarkersBean.ScenicPointData) {
					if (((MarkersBean.ScenicPointData) obj).getLable_id() == type) {
						markerManager.getMarker().setVisible(true);
					} else {
						markerManager.getMarker().setVisible(false);
					}
				} else if (obj instanceof ScenicSpotsBean) {
					markerManager.getMarker().setVisible(false);
				}
			}
		}
	}


	@Override
	protected void onDestroy() {
		// Unregisters first so no events reach a torn-down map, then stops location, destroys and
		// clears the map, and stops tile downloads before the base teardown.
		EventBus.getDefault().unregister(this);
		stopLocation();
		if (mapView != null) {
			mapView.onDestroy();
		}

		if (aMap != null) {
			aMap.clear();
			aMap = null;
		}
		if (tileProvider != null) {
			tileProvider.shutdownDownlaod();
		}
		super.onDestroy();
	}

	/**
	 * Logs every intermediate camera change; the real handling is in onCameraChangeFinish.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		LogUtil.i("mapnav1234","cameraPosition:"+cameraPosition);
	}

	//移动地图后监听
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// The first finish after a code-driven move only clears the flag; any other finish is
		// treated as a user move and stops location-follow.
		if (isAutoMove) {
			isAutoMove = false;
		} else {
			//点击刷新按钮后   设置为false
			isManual = true;
		}
		
		// Tracked zoom; nothing else in the shown code reads it.
		if (currentZoom != cameraPosition.zoom) {
			currentZoom = cameraPosition.zoom;
		}
		
		LogUtil.i("mapnav", "测试定位");
		if (scenicDetailBean == null) return; // the first camera move finishes before the detail has loaded
		// Keeps zoom inside tiles_level bounds. Example: max level 19 and a finished zoom of 19.5
		// animates back to 19 at the same target and shows a toast.
		if (cameraPosition.zoom > scenicDetailBean.getTiles_level().getMax_level()) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition.target, scenicDetailBean.getTiles_level().getMax_level()));
			Toast.makeText(this, getResources().getString(R.string.map_can_not_be_larger), Toast.LENGTH_SHORT).show();
		} else if (cameraPosition.zoom < scenicDetailBean.getTiles_level().getMin_level()) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition.target, scenicDetailBean.getTiles_level().getMin_level()));
			Toast.makeText(this, getResources().getString(R.string.map_can_not_be_smaller), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true in every case, which consumes the click, so info windows appear only where this
	 * code shows them.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		Object obj = marker.getObject();
		// Locked spot: plays the jump animation and a toast, with no narration.
		if (obj instanceof ScenicSpotsBean && ((ScenicSpotsBean)obj).isLocked()) {
			jumpPoint(marker);
			ToastUtil.showShortToast(this, R.string.it_is_locked);
		} else if (obj instanceof MarkersBean.ScenicPointData) {
			// POI marker: shows its info window and remembers it for onMapClick.
			if (!marker.isInfoWindowShown()){
				marker.showInfoWindow();
			}
			mSelectCustomMarker = marker;
		} else if (obj instanceof ScenicSpotsBean) {
			// Indoor spot: opens FloorNavigateActivity with the inside-scenic list and, when
			// present, the first broadcast point.
			if (((ScenicSpotsBean)obj).getInside_type() == 2) {
				Intent intent = new Intent(this, FloorNavigateActivity.class);
				intent.putExtra("floor_beans", (Serializable) ((ScenicSpotsBean)obj).getInside_scenic());
				if (((ScenicSpotsBean)obj).getBroadcast_points() != null &&
						((ScenicSpotsBean)obj).getBroadcast_points().size() > 0) {
					intent.putExtra("intro_audio_url", (Serializable) ((ScenicSpotsBean)obj).getBroadcast_points().get(0));
				}
				intent.putExtra("scenic_id", scenicDetailBean.getId());
				startActivity(intent);
			} else {
				// More than one point opens the point list, exactly one starts playback, and none
				// does nothing.
				if (((ScenicSpotsBean)obj).getBroadcast_points().size() > 1) {
					//多个播报点  弹出播报点列表
					ScenicSpotsActivity.open(this, ((ScenicSpotsBean)obj).getName(), ((ScenicSpotsBean)obj).getBroadcast_points());
				} else if (((ScenicSpotsBean)obj).getBroadcast_points().size() == 1) {
					// Hides the previously selected spot's info window before playing the new
					// spot.
					if(mSelectMarker != null){
						mSelectMarker.hideInfoWindow();
					}
					play((ScenicSpotsBean)marker.getObject());
					// Shows the info window only when it is not already shown and this spot is not
					// already playing, and schedules it to close after 5 seconds through handler
					// message 3.
					if(!(marker.isInfoWindowShown() || (AudioService.mMediaPlayer != null && AudioService.mMediaPlayer.isPlaying() && AudioService.mMediaPlayer.getSpot_id() == ((ScenicSpotsBean) marker.getObject()).getId()))) {
						marker.showInfoWindow();
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = marker;
						handler.sendMessageDelayed(msg, 5000);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Message 3 carries a Marker and hides its info window if it is still showing.
	 */
	private Handler          handler         = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {
				Marker marker = (Marker)msg.obj;
				if (marker.isInfoWindowShown()) {
					marker.hideInfoWindow();
				}
			}
		}
	};

	/**
	 * Starts a six-step horizontal shake chained through one Handler, ticking every 16 ms; the
	 * pixel anchors from the spot are +20, -20, +14, -8, +4 and 0, and the marker is finally
	 * snapped back to the spot's coordinates.
	 */
	public void jumpPoint(final Marker marker) {
		final ScenicSpotsBean scenicSpotsBean = (ScenicSpotsBean) marker.getObject();
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		// Offsets are screen pixels converted back to coordinates with the current projection, so
		// the shake looks the same at any zoom.
		Point startPoint = proj.toScreenLocation(new LatLng(scenicSpotsBean.getLat(), scenicSpotsBean.getLng()));
		startPoint.offset(20, 0);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final Interpolator interpolator = new LinearInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// LinearInterpolator returns its input, so t is elapsed/128 and reaches 1 after
				// 128 ms, about eight 16 ms ticks.
				float t = interpolator.getInterpolation((float)elapsed / 128);
				double lng = t * startLatLng.longitude + (1 - t) * scenicSpotsBean.getLng();
				double lat = t * startLatLng.latitude + (1 - t) * scenicSpotsBean.getLat();
				marker.setPosition(new LatLng(lat, lng));
				Log.e("mapnav", "t:" + t);
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else if (t >= 1.0) {
					// Passes the same Handler on so the whole chain runs on one queue.
					jumpPoint1(marker, startLatLng, handler);
				}
			}
		});

	}

	/**
	 * Second step: the anchor moves 40 px left of the first step's point, and the step lasts 104
	 * ms.
	 */
	public void jumpPoint1(final Marker marker, final LatLng startLatLng, final Handler handler) {
		final long start = SystemClock.uptimeMillis();
		final Interpolator interpolator = new LinearInterpolator();
		Projection proj = aMap.getProjection();
		Point endPoint = proj.toScreenLocation(startLatLng);
		endPoint.offset(-40, 0);
		final LatLng endLatLng = proj.fromScreenLocation(endPoint);

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float)elapsed / 104);
				// Weight t sits on the parameter point, so at t = 0 the marker is at the newly
				// computed point.
				double lng = t * startLatLng.longitude + (1 - t) * endLatLng.longitude;
				double lat = t * startLatLng.latitude + (1 - t) * endLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				Log.e("mapnav", "t:" + t);
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else if (t >= 1.0) {
					jumpPoint2(marker, endLatLng, handler);
				}
			}
		});

	}

	/**
	 * Third step: +34 px from the previous anchor over 104 ms.
	 */
	public void jumpPoint2(final Marker marker, final LatLng startLatLng, final Handler handler) {
		final long start = SystemClock.uptimeMillis();
		final Interpolator interpolator = new LinearInterpolator();
		Projection proj = aMap.getProjection();
		Point endPoint = proj.toScreenLocation(startLatLng);
		endPoint.offset(34, 0);
		final LatLng endLatLng = proj.fromScreenLocation(endPoint);

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float)elapsed / 104);
				double lng = t * startLatLng.longitude + (1 - t) * endLatLng.longitude;
				double lat = t * startLatLng.latitude + (1 - t) * endLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				Log.e("mapnav", "t:" + t);
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else if (t >= 1.0) {
					jumpPoint3(marker, endLatLng, handler);
				}
			}
		});

	}

	/**
	 * Fourth step: -22 px over 128 ms.
	 */
	public void jumpPoint3(final Marker marker, final LatLng startLatLng, final Handler handler) {
		final long start = SystemClock.uptimeMillis();
		final Interpolator interpolator = new LinearInterpolator();
		Projection proj = aMap.getProjection();
		Point endPoint = proj.toScreenLocation(startLatLng);
		endPoint.offset(-22, 0);
		final LatLng endLatLng = proj.fromScreenLocation(endPoint);

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float)elapsed / 128);
				double lng = t * startLatLng.longitude + (1 - t) * endLatLng.longitude;
				double lat = t * startLatLng.latitude + (1 - t) * endLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				Log.e("mapnav", "t:" + t);
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else if (t >= 1.0) {
					jumpPoint4(marker, endLatLng, handler);
				}
			}
		});

	}

	/**
	 * Fifth step: +12 px over 136 ms.
	 */
	public void jumpPoint4(final Marker marker, final LatLng startLatLng, final Handler handler) {
		final long start = SystemClock.uptimeMillis();
		final Interpolator interpolator = new LinearInterpolator();
		Projection proj = aMap.getProjection();
		Point endPoint = proj.toScreenLocation(startLatLng);
		endPoint.offset(12, 0);
		final LatLng endLatLng = proj.fromScreenLocation(endPoint);

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float)elapsed / 136);
				double lng = t * startLatLng.longitude + (1 - t) * endLatLng.longitude;
				double lat = t * startLatLng.latitude + (1 - t) * endLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				Log.e("mapnav", "t:" + t);
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else if (t >= 1.0) {
					jumpPoint5(marker, endLatLng, handler);
				}
			}
		});

	}

	/**
	 * Last step: -4 px over 200 ms, which brings the pixel anchor back to the spot
	 * (20-40+34-22+12-4 = 0).
	 */
	public void jumpPoint5(final Marker marker, final LatLng startLatLng, final Handler handler) {
		final ScenicSpotsBean spot = (ScenicSpotsBean)marker.getObject();
		final long start = SystemClock.uptimeMillis();
		final Interpolator interpolator = new LinearInterpolator();
		Projection proj = aMap.getProjection();
		Point endPoint = proj.toScreenLocation(startLatLng);
		endPoint.offset(-4, 0);
		final LatLng endLatLng = proj.fromScreenLocation(endPoint);


		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float)elapsed / 200);
				double lng = t * startLatLng.longitude + (1 - t) * endLatLng.longitude;
				double lat = t * startLatLng.latitude + (1 - t) * endLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				Log.e("mapnav", "t:" + t);
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else if (t >= 1.0) {
					// Snaps to the exact spot coordinates so projection rounding leaves no drift.
					marker.setPosition(new LatLng(spot.getLat(), spot.getLng()));
				}
			}
		});

	}

	/**
	 * 停止景点播放动画
	 */
	public void stopMarkerPlay() {
		LogUtil.i("mapnav1", "停止播放:" + ((ScenicSpotsBean) mSelectMarker.getObject()).getId());
		// Replaces the animated icons with a static "played" icon, using the room-map layout for
		// inside_type 2 and the plain layout otherwise; the label comes from spot.getIndex(), not
		// the list position.
		if (mSelectMarker != null) {
			ScenicSpotsBean spot = (ScenicSpotsBean)mSelectMarker.getObject();
			View markerLayout;
			if (spot.getInside_type() == 2) {
				markerLayout = inflater.inflate(R.layout.layout_marker_room_map, null);
				TextView tv = (TextView)markerLayout.findViewById(R.id.indexText);
				ImageView iv = (ImageView)markerLayout.findViewById(R.id.markerImage);
				tv.setText(String.valueOf(spot.getIndex()));
				iv.setImageResource(R.mipmap.icon_marker_played);
			} else {
				markerLayout = inflater.inflate(R.layout.layout_marker, null);
				TextView tv = (TextView)markerLayout.findViewById(R.id.indexText);
				ImageView iv = (ImageView)markerLayout.findViewById(R.id.markerImage);
				tv.setText(String.valueOf(spot.getIndex()));
				iv.setImageResource(R.mipmap.icon_marker_played);
			}
			mSelectMarker.setIcon(BitmapDescriptorFactory.fromView(markerLayout));
		}
	}

	/**
	 * 开始景点播放动画
	 */
	public void startMarkerPlay() {
		// Animates through the 21 frames with period 10; callers assign mSelectMarker before
		// calling this.
		mSelectMarker.setIcons(giflist);
		mSelectMarker.setPeriod(10);
	}

	/**
	 *获取音频数据 开始播放音频
     */
	private void play(ScenicSpotsBean spot){
		// Plays the spot's first broadcast point; a spot with no points plays nothing.
		if(spot.getBroadcast_points().size()>0){
			BroadCastPointBean poi = spot.getBroadcast_points().get(0);
			// scenic_id arrives as a string and is parsed to int for AudioUtil, which picks one
			// entry from the point's audios.
			AudioBean audioBean = AudioUtil.getAudioBean(this, poi.getAudios(), Integer.parseInt(poi.getScenic_id()));
			// Type 2 marks spot narration, the type the AudioEvent handler matches to drive
			// playBtn and the marker animation.
			PlayManager.play(this, audioBean.getAudio_id(), poi.getName(), poi.getIntro(), poi.getIcon_url(), audioBean.getAudio_url(), poi.getId(), spot.getId(), scenicId, 2);
		}
	}

	/**
	 * 开启定位服务
	 */
	private void startLocation() {
		// Swaps the location button for the progress view until the first fix arrives; the
		// listener swaps them back.
		pb.setVisibility(View.VISIBLE);
		location.setVisibility(View.GONE);
		if (locationService != null) {
			locationService.startLocation(scenicDetailBean);
			// A new listener is attached on every start.
			locationService.setOnLocationChangeListener(new OnLocationChangeListener());
		}
	}

	/**
	 * 停止定位
	 */
	private void stopLocation(){
		// Stops only when the location service exists.
		if(locationService != null){
			locationService.stopLocation();
		}
	}

	/**
	 * True once a fix has fallen within the scenic radius; the field starts at 4, and 1 is the
	 * only value set or tested in this class.
	 */
	public boolean isInScenice() {
		return inScenice == 1;
	}

	/**
	 * Any tap on bare map closes the remembered POI info window.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		if (mSelectCustomMarker != null) {
			mSelectCustomMarker.hideInfoWindow();
		}
	}

	@Override
	protected void onLocationClick() {
		// Resets isManual so the next fix inside the area pans the camera to the user again;
		// unlike loadsuccess, the GPS dialog here ignores the stored preference.
		isManual = false;
		LocationManager systemLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!systemLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			CustomAlertDialog customAlertDialog = new CustomAlertDialog(MapNavigateActivity.this, ScreenUtil.getDisplayMetrics(MapNavigateActivity.this));
			customAlertDialog.setAlertContentText(R.string.open_gps);
			customAlertDialog.setConfirmText(R.string.confirm);
			customAlertDialog.setCancelText(R.string.cancel);
			customAlertDialog.setAlertDialogClickListener(new CustomAlertDialog.AlertDialogClickListener() {
				@Override
				public void clickConfirm() {
					startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_SETTING_REQUEST_CODE);
				}

				@Override
				public void clickCancel() {
					startLocation();
				}
			});
			customAlertDialog.show();
		} else {
			startLocation();
		}
	}

	public void onEventMainThread(AutoAudioEvent autoAudioEvent) {
		// Auto-narration switch: on starts location tracking, off stops it.
		if (autoAudioEvent.isOpenAuto()) {
			startLocation();
		} else {
			stopLocation();
		}
	}

	public void onEventMainThread(AudioEvent audioEvent){
		LogUtil.i("ddd", audioEvent.getBroadCastId() + "**" + audioEvent.getCode());
		// Events for other scenic areas are ignored; type 1 drives the scenic-intro player and
		// type 2 drives spot narration.
		if(audioEvent.getScenicId() == scenicId){
			int code;
			if(audioEvent.getType() == 1){
				// Intro audio takes over, so any spot selection is ended first.
				if(mSelectMarker != null){
					stopMarkerPlay();
					mSelectMarker = null;
					playBtn.endPlay();
				}
				// Maps the event code onto the intro player view, with progress read from the
				// shared media player.
				code = audioEvent.getCode();
				LogUtil.i("ddd", "" + code);
				if(code == AudioEvent.READY_PLAY){
					play.readyToPlay(scenicDetailBean.getIntro_pic_id());
				} else if(code == AudioEvent.NEW_PLAY){
					play.newPlay(AudioService.mMediaPlayer.getDuration(),AudioService.mMediaPlayer.getDuration());
				}else if(code == AudioEvent.REPLAY){
					play.rePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());
				} else if (code == AudioEvent.PAUSE_PLAY) {
					play.pausePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());
				} else if(code == AudioEvent.END_PLAY){
					play.endPlay();
				}else if(code == AudioEvent.PLAYING){
					int currentPosition = AudioService.mMediaPlayer.getCurrentPosition();
					int duration = AudioService.mMediaPlayer.getDuration();
					LogUtil.i("mapnav","currentPosition:"+currentPosition+"-duration:"+duration);
					play.playing(duration,currentPosition);
				}
			}
			if(audioEvent.getType() == 2){
				//当来源是导览的时候先关闭
				if(play.isActive()){
					play.endPlay();
				}

				// Holds the broadcast point of the selected spot that matches the event's
				// broadcast id.
				BroadCastPointBean currentBroadCastPointBean = null;

				// With nothing selected, only READY_PLAY selects a marker, by spot id; every other
				// code is dropped.
				if(mSelectMarker == null){
					if(audioEvent.getCode() == AudioEvent.READY_PLAY){
						for (AMapMarkerManager markerManager : mMarkers) {
							if(markerManager.getMarker().getObject() instanceof ScenicSpotsBean && ((ScenicSpotsBean) markerManager.getMarker().getObject()).getId() == audioEvent.getSpotId()){
								mSelectMarker = markerManager.getMarker();
								break;
							}
						}
					}else{
						return;
					}
				}else{
					int spotId = ((ScenicSpotsBean) mSelectMarker.getObject()).getId();
					// A different spot becomes selected only on READY_PLAY, after the old marker's
					// animation is stopped; for other codes the old selection stays, and the
					// lookup below searches the old spot's points.
					if (spotId != audioEvent.getSpotId()) {

						if (audioEvent.getCode() == AudioEvent.READY_PLAY) {
							//结束原来的markers
							if(audioEvent.getCode() == AudioEvent.READY_PLAY){
								stopMarkerPlay();
								mSelectMarker = null;
							}
							for (AMapMarkerManager markerManager : mMarkers) {
								if(markerManager.getMarker().getObject() instanceof ScenicSpotsBean && ((ScenicSpotsBean) markerManager.getMarker().getObject()).getId() == audioEvent.getSpotId()){
									mSelectMarker = markerManager.getMarker();
									break;
								}
							}
						}
					}
				}

				if(mSelectMarker != null){
					// The event is applied only if its broadcast id belongs to the selected spot.
					for(BroadCastPointBean bp : ((ScenicSpotsBean) mSelectMarker.getObject()).getBroadcast_points()){
						if(bp.getId() == audioEvent.getBroadCastId()){
							currentBroadCastPointBean = bp;
							break;
						}
					}

					if(currentBroadCastPointBean != null){
						code = audioEvent.getCode();
						LogUtil.i("ddd", audioEvent.getBroadCastId() + "**" + code);
						// READY_PLAY readies the button, titles the point, animates the marker and
						// shows its info window for 5 seconds.
						if(code == AudioEvent.READY_PLAY){
							playBtn.readyToPlay(scenicDetailBean.getIntro_pic_id());
							audioTitle.setText(currentBroadCastPointBean.getName());
							startMarkerPlay();
							if (!mSelectMarker.isInfoWindowShown()){
								mSelectMarker.showInfoWindow();
								Message msg = Message.obtain();
								msg.what = 3;
								msg.obj = mSelectMarker;
								handler.sendMessageDelayed(msg, 5000);
							}
						} else if(code == AudioEvent.NEW_PLAY){
							playBtn.newPlay(AudioService.mMediaPlayer.getDuration(),AudioService.mMediaPlayer.getDuration());
							audioTitle.setText(currentBroadCastPointBean.getName());
							startMarkerPlay();
						}else if(code == AudioEvent.REPLAY){
							playBtn.rePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());
							audioTitle.setText(currentBroadCastPointBean.getName());
							startMarkerPlay();
						}else if(code == AudioEvent.PAUSE_PLAY){
							playBtn.pausePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());
							stopMarkerPlay();
						}else if(code == AudioEvent.END_PLAY){
							// END_PLAY clears the title and selection, so the next narration
							// starts from an empty selection.
							playBtn.endPlay();
							audioTitle.setText("");
							stopMarkerPlay();
							mSelectMarker = null;
						}else if(code == AudioEvent.PLAYING){
							// Progress ticks update the button from the shared media player.
							int currentPosition = AudioService.mMediaPlayer.getCurrentPosition();
							int duration = AudioService.mMediaPlayer.getDuration();
							LogUtil.i("mapnav","currentPosition:"+currentPosition+"-duration:"+duration);
							playBtn.playing(duration, currentPosition);
						}
					}
				}
			}
		}
	}

	/**
	 * Plays the selected spot, otherwise the first spot in the list, whether or not it is locked.
	 */
	@Override
	protected void onClickSpotAudioBtn() {
		if (mSelectMarker != null) {
			play((ScenicSpotsBean) mSelectMarker.getObject());
		} else {
			List<ScenicSpotsBean> scenicSpotsBeans = scenicDetailBean.getMarkers().getSpots();
			if (scenicSpotsBeans.size() > 0) {
				play(scenicSpotsBeans.get(0));
			}
		}
	}

	/**
	 * Straight-line distance in metres from the scenic centre; returns 1,000,000 when there is no
	 * detail or centre point.
	 */
	private double getDistance(double lat, double lng){
		double distance = 1000 * 1000;
		if(scenicDetailBean != null && scenicDetailBean.getCenter_point() != null){
			LatLng startLatlng = new LatLng(scenicDetailBean.getCenter_point().getCenter_lat(),scenicDetailBean.getCenter_point().getCenter_lng());
			LatLng endLatlng = new LatLng(lat,lng);
			// 距离
			distance = AMapUtils.calculateLineDistance(startLatlng, endLatlng);
		}
		return distance;
	}

	private void addLocationMarker(BDLocation bdLocation) {
		// Creates the marker only once; later fixes move it with setPosition.
		if(locationMarker == null){
			MarkerOptions markerOptions = new MarkerOptions().zIndex(MARKER_Z_INDEX)
					.position(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()))
					.icons(locationGiflist)
					.anchor(0.5f, 0.5f)
					.period(2)
					.title("");

			locationMarker = aMap.addMarker(markerOptions);
		}
	}

	/**
	 * Hides any info window, then removes the marker and clears the field so the next in-range fix
	 * creates a new one.
	 */
	private void removeLocationMarker(){
		if(locationMarker != null){
			if (locationMarker.isInfoWindowShown()){
				locationMarker.hideInfoWindow();
			}
			locationMarker.remove();
			locationMarker = null;
		}
	}

	/**
	 * Handles each fix: measures the distance to the scenic centre and either follows the user
	 * inside the radius or returns the map to the scenic view outside it.
	 */
	private class OnLocationChangeListener implements LocationService.OnLocationChangeListener {
		@Override
		public void onLocationChange(BDLocation bdLocation) {
			// Country is logged only.
			String country = bdLocation.getCountry();
			LogUtil.i("mapnav","国家:"+country);

			// The first fix after startLocation restores the location button.
			if(pb.getVisibility()==View.VISIBLE){
				pb.setVisibility(View.GONE);
				location.setVisibility(View.VISIBLE);
			}
			// 纬度和经度
			double lat = bdLocation.getLatitude();
			double lng = bdLocation.getLongitude();

			ScenicDetailBean.CenterPosition sc = scenicDetailBean.getCenter_point();
			double scenicLat = sc.getCenter_lat();
			double scenicLng = sc.getCenter_lng();

			// 距离
			float distance = AMapUtils.calculateLineDistance(new LatLng(lat,lng), new LatLng(scenicLat, scenicLng));
			// Radius is compared with the metre distance from calculateLineDistance.
			double radius = scenicDetailBean.getCenter_point().getLocation_radius();
			if (distance <= radius) {
				// The toast shows once per entry; toastTag is cleared only by the far-exit toast
				// below.
				if (!toastTag) {

					ToastUtil.showShortToast(MapNavigateActivity.this, R.string.open_navigate);
					toastTag = true;
					toastTag2 = false;
				}
				// Follows the user at the maximum tile level unless the user has moved the camera.
				if(!isManual){
					//监听地图移动
					isAutoMove = true;
					//地图移动到定位处
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), scenicDetailBean.getTiles_level().getMax_level()));
				}
				// Creates or moves the user marker.
				if(locationMarker == null){
					addLocationMarker(bdLocation);
				}else{
					locationMarker.setPosition(new LatLng(lat, lng));
				}
				//进入景区
				inScenice = 1;

			} else {
				// The exit toast needs 1000 m past the radius. Example: radius 500 and distance
				// 1200 shows no toast but still recentres and removes the marker; distance 1600
				// also shows the toast.
				if(!toastTag2 && distance > radius + 1000){
					ToastUtil.showShortToast(MapNavigateActivity.this, R.string.ont_in_scenic);
					toastTag2 = true;
					toastTag = false;
				}
				//当定位点在景区外的时候 地图回到景区
				List<ScenicSpotsBean> spots = scenicDetailBean.getMarkers().getSpots();
				// Returns to the scenic default view only when the area has spots.
				if(spots != null && spots.size() > 0) {
					isAutoMove = true;
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(scenicDetailBean.getLat(), scenicDetailBean.getLng()), scenicDetailBean.getZoom()));
				}

				// Outside the radius the user marker is removed.
				removeLocationMarker();
			}
		}
	}

	@Override
	public void finish() {
		//关闭当前景区的定位 如果正在定位另一个景泣则不作任务操作
		if (locationService != null && locationService.getScenicDetailBean() != null) {
			// Ids are compared, so tracking is stopped only when the service follows this same
			// scenic area.
			if (scenicDetailBean != null && locationService.getScenicDetailBean().getId() == scenicDetailBean.getId()) {
				stopLocation();
			}
		}

		super.finish();
	}
}
