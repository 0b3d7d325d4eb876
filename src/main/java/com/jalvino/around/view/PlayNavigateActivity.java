/*
 * Travel-guide screen for one scenic spot, built from a ScenicDetailBean and a header image URL in
 * the intent extras. It fills text fields for play time, tickets, opening hours, traffic, address
 * and tips. Depending on the map type, it shows either an interactive AMap with a marker or a
 * static route image. A mini player for the scenic's audio is synced from the shared AudioService
 * player at start and then kept current by AudioEvent posts on the EventBus; tapping the player
 * starts the audio through PlayManager. MapView lifecycle calls are forwarded only when the live
 * map was created.
 */
package com.jalvino.around.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.jalvino.around.R;
import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.audio.AudioUtil;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.bean.response.ScenicDetailBean;
import com.jalvino.around.bean.response.ScenicInfoBean;
import com.jalvino.around.manager.DisplayImageOptionManager;
import com.jalvino.around.manager.PlayManager;
import com.jalvino.around.service.AudioService;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.widget.AudioManagerRelativeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class PlayNavigateActivity extends AppCompatActivity implements View.OnClickListener,AMapLocationListener {
    private ImageView back;
    private ImageView more;
    private TextView actionTitle;
    private TextView title;
    private TextView recommendPlayTime;
    private TextView ticketInfo;
    private TextView busnessTime;
    private TextView trafficInfo;
    private TextView location;
    private TextView tips;
    private ImageView requestTrafficCard;
    private ImageView roadCardPic;
    private MapView roadCardMapPic;
    /**
     * Set only in the live-map branch of init. Its null checks decide whether the MapView
     * lifecycle calls are forwarded.
     */
    private AMap aMap;
    private ImageView roadCardMapPicture;
    private ScenicDetailBean scenicDetailBean;
    private AudioManagerRelativeLayout play;
    /**
     * Audio that AudioUtil picks for this scenic from its list. It can be null, and the sync check
     * in onCreate allows for that.
     */
    private AudioBean audioBean;
    private String scenicImg;
    private DisplayImageOptions options;
    private ImageView backIv;
    private ImageView userGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, the status bar becomes transparent and the layout extends behind the
        // system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 透明状态栏，内容布局延伸到系统栏之下
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // The intent must carry a bundle with the detail bean, because both are dereferenced here
        // and in init without checks.
        Bundle bundle = getIntent().getExtras();
        scenicDetailBean =(ScenicDetailBean) bundle.getSerializable("scenicDetailBean");
        scenicImg = bundle.getString("scenicImg");
        // Used for the intro picture and the static route map. These options cache on disk but not
        // in memory and show placeholders while loading and on failure.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .showImageOnLoading(R.mipmap.rectangle_loading)
                .showImageOnFail(R.mipmap.square_loading_failed)
                .build();
        // init runs after scenicImg and scenicDetailBean are read, because it uses both.
        setContentView(R.layout.activity_play_navigate_layout);
        init(savedInstanceState);
        //加载数据
        ScenicInfoBean infoBean =scenicDetailBean.getInfo();
        actionTitle.setText(scenicDetailBean.getName());
        title.setText(scenicDetailBean.getName()+ getResources().getString(R.string.play_navigate));
        recommendPlayTime.setText(infoBean.getRecommend_play_time());
        ticketInfo.setText(scenicDetailBean.getNormal_price());
        busnessTime.setText(infoBean.getBusiness_time());
        trafficInfo.setText(infoBean.getTraffic_line());
        // Joins the three address fields (getAddress, getEn_address, getTh_address) with CRLF so
        // each appears on its own line.
        location.setText(scenicDetailBean.getAddress()+"\r\n"+scenicDetailBean.getEn_address()+"\r\n"+scenicDetailBean.getTh_address());
        tips.setText(infoBean.getTips());

        // The guide overlay appears only on the first visit. The flag is saved at once, so later
        // visits hide the overlay even if this one is closed without tapping it.
        if (SPUtil.getAppInformationPlayNavGuide(this)) {
            userGuide.setVisibility(View.GONE);
        } else {
            userGuide.setVisibility(View.VISIBLE);
            SPUtil.saveAppInformationPlayNav(this,true);
        }

        // roadCardPic already got the scenicImg thumbnail in init; this call replaces it with the
        // intro picture.
        ImageLoader.getInstance().displayImage(scenicDetailBean.getIntro_pic_id(), roadCardPic,options);
        audioBean = AudioUtil.getAudioBean(this,scenicDetailBean.getAudios(),scenicDetailBean.getId());
        // If the shared player already holds this audio's URL, the widget starts out playing or
        // paused to match it. Otherwise it keeps its initial layout state.
        if(AudioService.mMediaPlayer!=null && audioBean!=null && AudioService.mMediaPlayer.getUrl().equals(audioBean.getAudio_url())) {
            int currentPosition = AudioService.mMediaPlayer.getCurrentPosition();
            int duration = AudioService.mMediaPlayer.getDuration();
            if (AudioService.mMediaPlayer.isPlaying()) {
                play.initPlaying(scenicDetailBean.getIntro_pic_id());
            } else {
                play.initPause(scenicDetailBean.getIntro_pic_id(), duration, currentPosition);
            }
        }
        back.setOnClickListener(this);
        more.setOnClickListener(this);
        roadCardPic.setOnClickListener(this);
        roadCardMapPic.setOnClickListener(this);
        requestTrafficCard.setOnClickListener(this);
        backIv.setOnClickListener(this);
        userGuide.setOnClickListener(this);
        // Registration comes last, after the widget and audioBean are ready to handle events.
        EventBus.getDefault().register(this);
    }

    private void init(Bundle savedInstanceState) {
        back = (ImageView) findViewById(R.id.iv_actionbar_back);
        more = (ImageView) findViewById(R.id.iv_actionbar_more);
        actionTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        title = (TextView) findViewById(R.id.tv_nav_title);
        recommendPlayTime = (TextView) findViewById(R.id.tv_recommend_time);
        ticketInfo = (TextView) findViewById(R.id.tv_ticket_info);
        busnessTime = (TextView) findViewById(R.id.tv_busness_time);
        trafficInfo = (TextView) findViewById(R.id.tv_traffic_info);
        location = (TextView) findViewById(R.id.tv_location);
        requestTrafficCard = (ImageView) findViewById(R.id.iv_request_traffic_info);
        roadCardPic = (ImageView) findViewById(R.id.iv_header);
        // Loads the header image with the URL suffix "?imageView2/0/w/200//interlace/1" appended,
        // using the shared square image options.
        ImageLoader.getInstance().displayImage(scenicImg+"?imageView2/0/w/200//interlace/1", roadCardPic,DisplayImageOptionManager.getSquareImageOptions());
        roadCardMapPic = (MapView) findViewById(R.id.iv_location_pic);
        roadCardMapPicture = (ImageView) findViewById(R.id.iv_location_picture);
        play = (AudioManagerRelativeLayout) findViewById(R.id.player);
        tips = (TextView) findViewById(R.id.tv_tips);
        backIv = (ImageView)findViewById(R.id.iv_exit);
        userGuide = (ImageView)findViewById(R.id.nav_user_guide);

        // Map type 1 shows the live AMap centred on the scenic's coordinates. Any other value
        // hides the MapView and loads the static route-map image instead.
        if(scenicDetailBean.getMap_type() ==1) {
            roadCardMapPic.setVisibility(View.VISIBLE);
            roadCardMapPicture.setVisibility(View.GONE);
            aMap = roadCardMapPic.getMap();
            // The MapView needs onCreate with the saved state in order to render. onResume,
            // onPause and onDestroy are forwarded later by the activity.
            roadCardMapPic.onCreate(savedInstanceState);

            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(scenicDetailBean.getLat(), scenicDetailBean.getLng())));
            MarkerOptions markerOptions = new MarkerOptions()
                    .zIndex(1).title(scenicDetailBean.getName()).position(new LatLng(scenicDetailBean.getLat(), scenicDetailBean.getLng()))
                    .icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(this).inflate(R.layout.
                            layout_marker, null)));
            // Anchor (0.5, 1.0) places the bottom centre of the marker view on the coordinate, so
            // the tip of the pin marks the spot.
            markerOptions.anchor(0.5f, 1.0f);
            aMap.addMarker(markerOptions);

            // A tap anywhere on the map opens the same web map page as tapping the map view or the
            // static image.
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                    Intent intent = new Intent(PlayNavigateActivity.this, WebActivity.class);
                    intent.putExtra("type", WebActivity.TYPE_GOOGLE);
                    intent.putExtra("enName", scenicDetailBean.getEn_name());
                    startActivity(intent);
                }
            });
        } else {
            roadCardMapPic.setVisibility(View.GONE);
            roadCardMapPicture.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(scenicDetailBean.getInfo().getRoad_card_map_pic(), roadCardMapPicture, options);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_actionbar_back:
            case R.id.iv_exit:
                finish();
                break;

            case R.id.iv_request_traffic_info:
                Intent intent = new Intent(this, AskWayActivity.class);
                intent.putExtra("scenicBean", scenicDetailBean);
                startActivity(intent);
                break;
            case R.id.iv_location_pic:
            case R.id.iv_location_picture:
                Intent intent2 = new Intent(this, WebActivity.class);
                intent2.putExtra("type", WebActivity.TYPE_GOOGLE);
                intent2.putExtra("enName", scenicDetailBean.getEn_name());
                startActivity(intent2);
                break;
            case R.id.player:
                // Starts the scenic's audio through PlayManager, using audioBean's id and URL
                // along with the scenic's name, intro, picture and id.
                PlayManager.play(this, audioBean.getAudio_id(), scenicDetailBean.getName(), scenicDetailBean.getIntro(),
                        scenicDetailBean.getIntro_pic_id(), audioBean.getAudio_url(), -1, -1, scenicDetailBean.getId(), 1);
                break;
            case R.id.nav_user_guide:
                // Tapping the guide overlay hides it for this visit.
                userGuide.setVisibility(View.GONE);
                break;

        }

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
    }

    private void audioController(){
    }

    /**
     * The mini player follows the service's intro (type 1) events for this scenic, as the guide's
     * player does; a spot audio (type 2) ends it.
     */
    public void onEventMainThread(AudioEvent audioEvent) {
        // Events for other scenics are ignored entirely here; the full player screen instead ends
        // its widget on them.
        if (audioEvent.getScenicId() == scenicDetailBean.getId()) {
            int code = audioEvent.getCode();
            if (audioEvent.getType() == 2) {
                play.endPlay();
            } else if (code == AudioEvent.READY_PLAY) {
                play.readyToPlay(scenicDetailBean.getIntro_pic_id());
            } else if (code == AudioEvent.NEW_PLAY) {
                play.newPlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getDuration());
            } else if (code == AudioEvent.REPLAY) {
                play.rePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());
            } else if (code == AudioEvent.PAUSE_PLAY) {
                play.pausePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());
            } else if (code == AudioEvent.END_PLAY) {
                play.endPlay();
            } else if (code == AudioEvent.PLAYING) {
                play.playing(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // aMap is non-null only when the live map was created, so the static-image case skips this
        // call.
        if (aMap != null) {
            roadCardMapPic.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (aMap != null) {
            roadCardMapPic.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops further AudioEvents from reaching the widget while the screen
        // is torn down.
        EventBus.getDefault().unregister(this);
        // Only the live map (map type 1) was created.
        if (aMap != null) {
            roadCardMapPic.onDestroy();
        }
        super.onDestroy();
    }
}
