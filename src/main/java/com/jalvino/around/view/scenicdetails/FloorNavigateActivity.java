/*
 * An Android screen that shows one floor of a multi-floor scenic area as a map, lets the user
 * switch floors with a wheel, and keeps a play button in step with the shared audio player. The
 * floor list, an optional intro broadcast point and the parent scenic id come from the launching
 * intent. Each floor load goes through ScenicDetailsManager, whose listener stores the floor
 * detail, builds a tile-based or plane map manager in loadSuccess, and then lets fillUI rebuild
 * the title, the POI-type filter buttons and the play state. Playback starts through PlayManager
 * with type 2. Audio events of that type reach onEventMainThread over EventBus, are filtered to
 * this floor, are forwarded to the map manager, and drive the button. Player state is read from
 * the static AudioService.mMediaPlayer, so this screen reflects audio that another screen may have
 * started.
 */
package com.jalvino.around.view.scenicdetails;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvino.around.R;
import com.jalvino.around.SMaoApplication;
import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.audio.AudioUtil;
import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.bean.request.CollectionRequest;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.FloorBean;
import com.jalvino.around.bean.response.MarkersBean;
import com.jalvino.around.bean.response.ScenicDetailBean;
import com.jalvino.around.bean.response.ScenicDetailResponseBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.manager.DisplayImageOptionManager;
import com.jalvino.around.manager.PlayManager;
import com.jalvino.around.manager.ScenicDetailsManager;
import com.jalvino.around.service.AudioService;
import com.jalvino.around.utils.CollectManager;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.utils.ScreenUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.SpotPlayActivity;
import com.jalvino.around.view.navigate.ScenicSpotsActivity;
import com.jalvino.around.widget.AudioManagerRelativeLayout;
import com.jalvino.around.widget.WheelView;
import com.jalvino.around.widget.customdialog.CustomProgressDialog;
import com.jalvino.around.widget.customdialog.ScenicDetailDialog;
import com.jalvino.around.widget.customdialog.ShareDialog;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for its own views and as the ShareDialog collect callback, so
 * clickCollect runs when the user collects from the share dialog.
 */
public class FloorNavigateActivity extends AppCompatActivity implements View.OnClickListener, ShareDialog.OnCollectClick {

    protected RelativeLayout mainContentWrapper;
    protected AudioManagerRelativeLayout playBtn;
    protected TextView scenicTitle;
    protected ImageView flag;
    protected View allSpots;
    protected View reset;
    protected LinearLayout toolsBtns;
    protected ShareDialog shareDialog;
    protected CustomProgressDialog pd;
    protected ScenicDetailDialog dialog;
    protected View playTools;
    protected View picloadingView;
    protected View spot;
    protected View pb;
    protected TextView audioTitle;

    private ScenicDetailsManager scenicManager;
    private LinearLayout loadingLayout;
    /**
     * Wheel index of the floor now shown. It stays -1 unless the wheel is built, which needs more
     * than one floor, and endSelect compares against it so that re-selecting the same floor does
     * not reload.
     */
    private int currentSelectIndex = -1;
    private DisplayMetrics metrics;
    /**
     * Null until the first successful load. Each successful floor load replaces it with a new tile
     * or plane manager for that floor.
     */
    private IPlaneNavigateManager iPlaneNavigateManager;
    /**
     * Detail of the floor last loaded successfully. Null means nothing has loaded yet: onClick
     * refuses most actions, and the progress dialog's dismiss listener closes the screen.
     */
    protected ScenicDetailBean scenicDetailBean;
    private WheelView wheelView;



    /**
     * Intent extra key whose value is a serialized BroadCastPointBean for the floor intro, not a
     * plain URL string.
     */
    public static final String INTRO_AUDIO_URL = "intro_audio_url";
    protected String currentVoiceLabel;
    /**
     * Null when the intent carries no intro; every intro-related branch below checks for this.
     */
    private BroadCastPointBean introBroadCastBean;
    /**
     * Parent scenic id, 0 when the extra is absent. It keys the voice preference, picks the
     * intro's audio, and is sent with every floor load.
     */
    private int parentScenicId;
    /**
     * Order matches the wheel entries, so a wheel index selects the floor whose scenic id is
     * loaded.
     */
    private List<FloorBean> floorBeans;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((SMaoApplication) getApplicationContext()).addActivity(this);

            // The extras are read before initViews because initViews builds the wheel from
            // floorBeans and may start the intro audio.
            floorBeans = (List) getIntent().getSerializableExtra("floor_beans");
        introBroadCastBean = (BroadCastPointBean) getIntent().getSerializableExtra(INTRO_AUDIO_URL);

        parentScenicId=getIntent().getIntExtra("scenic_id",0);

        setContentView(R.layout.activity_floor_navigate);

        // The views must be looked up before setListeners attaches handlers to them.
        initViews();
        setListeners();

        // A first floor whose scenic id is 0 counts as no data: the screen closes without loading
        // and without registering for audio events.
        if (floorBeans.get(0).getScenic_id() == 0){
            ToastUtil.showShortToast(this, R.string.scenic_details_no_data);
            finish();
        }else {
            // The voice label is stored per parent scenic id, so floors of the same scenic area
            // share one choice.
            currentVoiceLabel = SPUtil.getUserPreferenceVoice(this, parentScenicId);
            metrics = ScreenUtil.getDisplayMetrics(this);
            scenicManager = new ScenicDetailsManager(this);
            scenicManager.setOnLoadScenicDetailDataListener(new ScenicDetailsManager.OnLoadScenicDetailDataListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(ScenicDetailResponseBean scenicDetailResponseBean) {
                    // Dismisses the loading dialog if one exists. A null or incomplete response
                    // only shows a toast and leaves the previous floor's detail and map in place.
                    hideProgressDialog();
                    if (scenicDetailResponseBean == null || scenicDetailResponseBean.getResult() == null || scenicDetailResponseBean.getResult().getScenic() == null) {
                        ToastUtil.showShortToast(FloorNavigateActivity.this, R.string.load_data_error);
                    } else {
                        // The detail must be stored before loadSuccess, because the map managers
                        // and fillUI all read scenicDetailBean.
                        scenicDetailBean = scenicDetailResponseBean.getResult().getScenic();

                        loadSuccess();
                    }
                }
            });

            // The first floor is loaded at start, which matches the wheel default of index 0.
            loadData(floorBeans.get(0).getScenic_id());

            // Registration happens only on this branch, so audio events arrive once a real floor
            // is being loaded.
            EventBus.getDefault().register(this);
        }

    }



    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        ((SMaoApplication) getApplicationContext()).removeActivity(this);
        super.onDestroy();
    }


    /**
     * Runs after every successful floor load, so all per-floor widgets are rebuilt from the new
     * scenicDetailBean.
     */
    private void fillUI() {
        scenicTitle.setText(scenicDetailBean.getName());


        // The previous floor's POI type buttons go; the tool row keeps its three own children.
        toolsBtns.removeViews(2, toolsBtns.getChildCount() - 3);
        // With no POI types the flag is hidden, so the filter row cannot be opened from it.
        if (scenicDetailBean.getMarkers().getPois().size() < 1) {
            flag.setVisibility(View.GONE);
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Each POI type becomes one inflated button tagged with its type, and a click on it
            // passes that type to cutSpots.
            for (MarkersBean.ScenicPoint p : scenicDetailBean.getMarkers().getPois()) {
                LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.layout_poi_type_item, null);

                TextView text = (TextView) ll.findViewById(R.id.tv_marker_type_text);
                ImageView icon = (ImageView) ll.findViewById(R.id.iv_marker_type_icon);
                ImageLoader.getInstance().displayImage(p.getIcon_url(), icon, DisplayImageOptionManager.getRectangleImageOptions());
                text.setText(p.getName());
                ll.setTag(p.getType());
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cutSpots((Integer) v.getTag());
                    }
                });
                // Each button is inserted just before the last child, so the tool row's final
                // child stays at the end.
                toolsBtns.addView(ll, toolsBtns.getChildCount() - 1);
            }

        }

        // In place of a POI type, cutSpots receives the fixed value -2 from allSpots and -1 from
        // spot. This listener replaces the activity listener set on allSpots in setListeners.
        allSpots.setTag(-2);
        allSpots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutSpots((Integer) allSpots.getTag());
            }
        });
        spot.setTag(-1);
        spot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutSpots((Integer) spot.getTag());
            }
        });
        // With no player the button and title are reset. With an intro and a player, they are
        // reset only when the player belongs to neither this floor nor the intro.
        if (AudioService.mMediaPlayer == null){
            playBtn.endPlay();
            audioTitle.setText("");
        }else if (introBroadCastBean!=null){


            // Example: the player is on scenic 7 with broadcast 30, the floor id is 9 and the
            // intro id is 30. The ids differ on scenic but match on broadcast, so the intro's
            // playing state is kept.
            if (AudioService.mMediaPlayer.getScenic_id()!=scenicDetailBean.getId()&&
                    AudioService.mMediaPlayer.getBroadcastId()!=introBroadCastBean.getId()){

                playBtn.endPlay();
                audioTitle.setText("");
                }
        }

    }

    /**
     * loadingLayout and picloadingView are looked up from the same view id, so they refer to one
     * view.
     */
    private void initViews() {
        scenicTitle = (TextView) findViewById(R.id.tv_scenic_title);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading_default);
        mainContentWrapper = (RelativeLayout) findViewById(R.id.rl_main_content_wrapper);
        flag = (ImageView) findViewById(R.id.iv_flag);
        playBtn = (AudioManagerRelativeLayout) findViewById(R.id.iv_play_green);
        audioTitle = (TextView) findViewById(R.id.tv_audio_title);
        pb = findViewById(R.id.pb_location);
        allSpots = findViewById(R.id.ll_all_spots);
        reset = findViewById(R.id.iv_reset);
        toolsBtns = (LinearLayout) findViewById(R.id.ll_tools_btns);
        playTools = findViewById(R.id.ll_play_tools);
        spot = findViewById(R.id.ll_scenic_spot);
        picloadingView = findViewById(R.id.ll_loading_default);
        wheelView = (WheelView) findViewById(R.id.wheelView);

        // The wheel appears only with two or more floors. Otherwise its wrapper is hidden and
        // currentSelectIndex stays -1.
        if (floorBeans != null && floorBeans.size() > 1) {
            ArrayList<String> floorNames = new ArrayList<>();
            for (FloorBean floorBean:floorBeans){
                floorNames.add(floorBean.getName());
            }
            wheelView.setData(floorNames);
            wheelView.setDefault(0);
            currentSelectIndex = 0;
        } else {
            findViewById(R.id.wv_wrapper).setVisibility(View.GONE);
        }


        // When no player exists and there is an intro, the intro starts playing at once.
        if (AudioService.mMediaPlayer==null){
            if (introBroadCastBean!=null){
                play(introBroadCastBean);
            }
        }else {

            if (introBroadCastBean!=null){
                // If the player already holds the intro, the button is restored from the player's
                // state without restarting. A different broadcast is replaced by the intro.
                if (AudioService.mMediaPlayer.getBroadcastId()==introBroadCastBean.getId()){

                    if (AudioService.mMediaPlayer.isPlaying()){

                        playBtn.initPlaying(introBroadCastBean.getIcon_url());

                    }else {
                        // Passing duration and current position lets the paused button show how
                        // far playback got.
                        playBtn.initPause(introBroadCastBean.getIcon_url(), AudioService.mMediaPlayer.getDuration(),
                                AudioService.mMediaPlayer.getCurrentPosition());
                    }
                    audioTitle.setText(introBroadCastBean.getName());
                }else {
                    play(introBroadCastBean);
                }
            }

        }


    }

    private void setListeners() {
        findViewById(R.id.iv_actionbar_back).setOnClickListener(this);
        findViewById(R.id.iv_actionbar_camera).setOnClickListener(this);
        findViewById(R.id.iv_actionbar_list).setOnClickListener(this);
        findViewById(R.id.iv_actionbar_more).setOnClickListener(this);
        findViewById(R.id.iv_exit_floor).setOnClickListener(this);
        flag.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        allSpots.setOnClickListener(this);
        reset.setOnClickListener(this);
        playTools.setOnClickListener(this);
        findViewById(R.id.iv_cancel_tips).setOnClickListener(this);
        // endSelect fires when the wheel settles. Only a changed index triggers a new load, whose
        // result arrives through the listener set in onCreate.
        wheelView.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                LogUtil.i("henry1","滚轮选中"+id);
                if (currentSelectIndex != id){
                    currentSelectIndex = id;
                    loadData(floorBeans.get(id).getScenic_id());
                }
            }

            @Override
            public void selecting(int id, String text) {

            }
        });


    }

    /**
     * Back always works. Every other control waits until a floor detail has loaded.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_actionbar_back) {
            finish();
        } else if (scenicDetailBean == null) {
            ToastUtil.showShortToast(FloorNavigateActivity.this, R.string.scenic_details_no_data);
        } else
            switch (v.getId()) {
                case R.id.ll_play_tools:
                    onClickPlayTools();
                    break;
                case R.id.iv_play_green:
                    onClickSpotAudioBtn();

                    break;
                case R.id.iv_reset:
                    // Reset and the flag switch between showing the flag and showing the filter
                    // row.
                    toolsBtns.setVisibility(View.GONE);
                    flag.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_flag:
                    flag.setVisibility(View.GONE);
                    toolsBtns.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_exit_floor:
                    ((SMaoApplication) getApplicationContext()).exitFloor();
                    break;
                case R.id.iv_actionbar_camera:
                    // Opens the system camera through the standard image-capture intent without
                    // expecting a result.
                    startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                    break;
                case R.id.iv_actionbar_list:
                    startScenicSpotsList();
                    break;
                case R.id.iv_actionbar_more:
                    // The dialog is built once, from the floor loaded when it is first opened, and
                    // reused after later floor changes.
                    if (shareDialog == null) {
                        LogUtil.i("检查是否收藏", "" + scenicDetailBean.getIs_fav());

                        shareDialog = new ShareDialog(this, scenicDetailBean.getName(), scenicDetailBean.getThumbnail_id(), "", scenicDetailBean.getShort_intro(), scenicDetailBean.getId(), CollectManager.SCENIC);
                        shareDialog.setOnCollectClick(this);
                    }
                    shareDialog.show();
                    break;
                case R.id.iv_cancel_tips:
                    findViewById(R.id.ll_tips).setVisibility(View.GONE);
                    break;
                case R.id.ll_more:
                    if (dialog == null)
                        dialog = new ScenicDetailDialog(this, scenicDetailBean.getId(), scenicDetailBean);
                    dialog.show();
                    break;
                default:
                    break;
            }

    }


    /**
     * Playback priority is the selected spot's first broadcast point, then the floor intro, then
     * the first point of the first spot. If none of these applies, nothing happens. A selected
     * spot without points, or an intro without audio, gives the no-broadcast toast.
     */
    private void onClickSpotAudioBtn(){
       if (iPlaneNavigateManager.getSelectedSpot()!=null){
           List<BroadCastPointBean> points = iPlaneNavigateManager.getSelectedSpot().getBroadcast_points();
           play(points.size() > 0 ? points.get(0) : null);

       }else if (introBroadCastBean!=null){

           // The intro's audio is chosen with parentScenicId, whereas play() uses the point's own
           // scenic id.
           AudioBean audioBean = AudioUtil.getAudioBean(this, introBroadCastBean.getAudios(), parentScenicId);
           if (audioBean == null)
               ToastUtil.showShortToast(this, R.string.no_broadcast_data);
           else
                PlayManager.play(this, audioBean.getAudio_id(), introBroadCastBean.getName(),
                        introBroadCastBean.getIntro(), introBroadCastBean.getIcon_url(), audioBean.getAudio_url(),
                        introBroadCastBean.getId(), Integer.parseInt(introBroadCastBean.getScenic_spot_id()),
                        Integer.parseInt(introBroadCastBean.getScenic_id()),
                        2);
        } else {
           List<ScenicSpotsBean> scenicSpotsBeans = scenicDetailBean.getMarkers().getSpots();
           if (scenicSpotsBeans.size()>0&&scenicSpotsBeans.get(0).getBroadcast_points().size()>0){

               play(scenicSpotsBeans.get(0).getBroadcast_points().get(0));
                  }
        }
    }

    /**
     * Shows the no-broadcast toast for a null point or when AudioUtil finds no audio. Otherwise it
     * starts playback with type 2, the only type onEventMainThread accepts.
     */
    private void play(BroadCastPointBean poi) {
        if (poi ==null){
               ToastUtil.showShortToast(this, R.string.no_broadcast_data);
        }else {
             AudioBean audioBean = AudioUtil.getAudioBean(this, poi.getAudios(), Integer.parseInt(poi.getScenic_id()  ));
             if (audioBean ==null ){
                 ToastUtil.showShortToast(this, R.string.no_broadcast_data);
              }else {
                 PlayManager.play(this,audioBean.getAudio_id(),poi.getName(),poi.getIntro(),
                         poi.getIcon_url(),audioBean.getAudio_url(),poi.getId(), Integer.parseInt(poi.getScenic_spot_id()),
                         Integer.parseInt(poi.getScenic_id()), 2);

                }

          }
    }

    /**
     * The list starts with the intro, if any, and then gives each spot's points in spot order.
     * With no spots it only shows a toast, even when an intro exists.
     */
    private void startScenicSpotsList() {
        List<ScenicSpotsBean> spots = scenicDetailBean.getMarkers().getSpots();
        if (spots != null && spots.size() > 0) {
            List<BroadCastPointBean> broadCastPoints  = new ArrayList<>();
              if (introBroadCastBean!=null){
                broadCastPoints.add(introBroadCastBean);
               }
            for (ScenicSpotsBean spotsBean:spots){
                broadCastPoints.addAll(spotsBean.getBroadcast_points());
            }

           ScenicSpotsActivity.open(FloorNavigateActivity.this, scenicDetailBean.getName(), broadCastPoints);
        }else {
            Toast.makeText(FloorNavigateActivity.this,
                    getResources().getString(R.string.scenic_detail_no_spot),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the current floor's id and the scenic collect type as a JSON body without blocking the
     * caller. A cancelled request shows the same toast as a failure.
     */
    @Override
    public void clickCollect() {
        final CollectionRequest requestBean = new CollectionRequest();
        requestBean.setFavId(scenicDetailBean.getId());
        requestBean.setType(CollectManager.SCENIC);
        JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>("http://api.example/add_favorite/v2?") {
        };
        request.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
                super.onSuccess(baseResponseBean, response);
                Toast.makeText(FloorNavigateActivity.this, FloorNavigateActivity.this.getString(R.string.collect_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                super.onFailure(e, response);
                Toast.makeText(FloorNavigateActivity.this, FloorNavigateActivity.this.getString(R.string.collect_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
                super.onCancel(baseResponseBean, response);
                Toast.makeText(FloorNavigateActivity.this, FloorNavigateActivity.this.getString(R.string.collect_failed), Toast.LENGTH_SHORT).show();
            }
        });
        request.setHttpBody(new JsonBody(requestBean));
        LiteHttpUtils.getInstance().executeAsync(request);

    }


    /**
     * The dialog is created once and then reused. If it is dismissed while no floor detail has
     * loaded, the screen closes.
     */
    private void showProgressDialog() {
        if (pd == null) {
            pd = new CustomProgressDialog(this);
            pd.setContentText(getResources().getString(R.string.loading));
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
            pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //数据还没加载好的话，调用finish方法
                    if (scenicDetailBean == null)
                        finish();

                }
            });
        }
        pd.show();
    }

    private void hideProgressDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * The result comes back through the onFinish listener registered in onCreate, and
     * parentScenicId is sent with every request.
     */
    private void loadData(int scenicId) {
        scenicManager.loadScenicDataAsync(scenicId,parentScenicId);
    }

    /**
     * The filter value, a POI type, -1 or -2, is passed unchanged to the current map manager.
     */
    protected void cutSpots(int type) {
        iPlaneNavigateManager.cutSpots(type);
    }

    /**
     * Returns true for an empty spot list, because the loop never clears the flag. With spots
     * [locked, unlocked] the second spot gives false.
     */
    protected boolean isAllLocked() {
        boolean allLocked = true;
        for (ScenicSpotsBean s : scenicDetailBean.getMarkers().getSpots()) {
            if (!s.isLocked()) {
                allLocked = false;
                break;
            }
        }
        return allLocked;
    }

    /**
     * Picks the selected spot, or else the first spot. Its first point is used, or the intro if
     * the player is on the intro. The spot-play screen then opens with that audio and, if present,
     * the intro.
     */
    private void onClickPlayTools() {

        if (isAllLocked()) {
            ToastUtil.showShortToast(this, R.string.it_is_locked);
        } else {
            Intent intentSpotPlay = new Intent(this, SpotPlayActivity.class);

            ScenicSpotsBean spot = iPlaneNavigateManager.getSelectedSpot();
            if (spot != null) {
                intentSpotPlay.putExtra("spotId", spot.getId());
                LogUtil.i("播报点的id", spot.getId() + "");

            } else {
                List<ScenicSpotsBean> spots = scenicDetailBean.getMarkers().getSpots();

                // A null or empty spot list ends the action silently.
                if (spots == null || spots.size() < 1) {
                    return;
                } else {
                    spot = spots.get(0);
                }
            }

            BroadCastPointBean poi = null;
            if (spot.getBroadcast_points().size() > 0) {
                poi = spot.getBroadcast_points().get(0);
            } else if (AudioService.mMediaPlayer != null && introBroadCastBean != null && AudioService.mMediaPlayer.getBroadcastId() == introBroadCastBean.getId()) {
                poi = introBroadCastBean;
            }

            if (poi != null) {
                // This takes the first entry of the point's audios directly, unlike play(), which
                // asks AudioUtil to choose one.
                ExplainAudioBean explainAudioBean = new ExplainAudioBean(poi.getAudios().get(0).getAudio_id(),
                        poi.getName(), poi.getIntro(), poi.getIcon_url(),
                        poi.getAudios().get(0).getAudio_url(), poi.getId(), spot.getId(),
                        scenicDetailBean.getId(), 2);
                intentSpotPlay.putExtra("audioData", explainAudioBean);
                if(introBroadCastBean!=null)
                    intentSpotPlay.putExtra("floorIntro",introBroadCastBean);
                startActivity(intentSpotPlay);
            } else {
                ToastUtil.showShortToast(this, R.string.no_broadcast_data);
            }
        }

    }

    /**
     * Clearing the wrapper drops the previous floor's map, and the loading view is put back before
     * the new manager attaches.
     */
    private void loadSuccess() {
        mainContentWrapper.removeAllViews();
        mainContentWrapper.addView(loadingLayout);

        // Floors with tile data get the tile manager; all others get the plane manager.
        if (scenicDetailBean.getTitles()!=null && scenicDetailBean.getTitles().size()>0){
            iPlaneNavigateManager = new TileNavigateManager(FloorNavigateActivity.this,scenicDetailBean);
            ((TileNavigateManager) iPlaneNavigateManager).attachToParent(mainContentWrapper);
            ((TileNavigateManager) iPlaneNavigateManager).init();

        }else {

            iPlaneNavigateManager = new PlaneNavigateManager(FloorNavigateActivity.this,scenicDetailBean);
            ((PlaneNavigateManager)iPlaneNavigateManager).attachPlane(mainContentWrapper, null);
            ((PlaneNavigateManager)iPlaneNavigateManager).showPlane();
        }
        // fillUI comes after the manager is built, because the filter buttons it creates call into
        // iPlaneNavigateManager.
        fillUI();

    }



    //处理音频广播事件
    public void onEventMainThread(AudioEvent audioEvent) {
        // Only events of type 2, the type this screen uses when it starts playback, are handled.
        if (audioEvent.getType() != 2)
            return;

        // When there is an intro, an event is dropped only if both its broadcast id and its scenic
        // id differ from this floor's; before the first load, only the intro's events pass.
        if (introBroadCastBean != null && audioEvent.getBroadCastId() != introBroadCastBean.getId()&&
                (scenicDetailBean == null || audioEvent.getScenicId()!=scenicDetailBean.getId())) return;


        // Before the first floor loads there is no manager, so events change nothing on screen.
        if (iPlaneNavigateManager != null) {
            //调用图纸导航管理类的方法
            if (iPlaneNavigateManager != null) {
                iPlaneNavigateManager.handleEvent(audioEvent);
            }

            //处理播放按钮，文字事件
            ScenicSpotsBean spotsBean = iPlaneNavigateManager.getSelectedSpot();
            BroadCastPointBean currentBroadCastPoint = null;
            if (spotsBean != null && spotsBean.getBroadcast_points().size() > 0)
                currentBroadCastPoint = spotsBean.getBroadcast_points().get(0);
            if(introBroadCastBean != null && audioEvent.getBroadCastId() == introBroadCastBean.getId())
                currentBroadCastPoint = introBroadCastBean;
            int code = audioEvent.getCode();
            // Each player code maps to one button state. Ready, new and replay also update the
            // title, and end clears it.
            if (code == AudioEvent.READY_PLAY) {
                playBtn.readyToPlay(currentBroadCastPoint == null ? null : currentBroadCastPoint.getIcon_url());
                if (currentBroadCastPoint != null) audioTitle.setText(currentBroadCastPoint.getName());
            } else if (code == AudioEvent.NEW_PLAY) {
                playBtn.newPlay(AudioService.mMediaPlayer.getDuration(),AudioService.mMediaPlayer.getDuration());
                if (currentBroadCastPoint != null) audioTitle.setText(currentBroadCastPoint.getName());
            } else if (code == AudioEvent.REPLAY) {
                playBtn.rePlay(AudioService.mMediaPlayer.getDuration(),AudioService.mMediaPlayer.getCurrentPosition());
                if (currentBroadCastPoint != null) audioTitle.setText(currentBroadCastPoint.getName());
            } else if (code == AudioEvent.PAUSE_PLAY) {
                playBtn.pausePlay(AudioService.mMediaPlayer.getDuration(),AudioService.mMediaPlayer.getCurrentPosition());
            } else if (code == AudioEvent.END_PLAY) {
                playBtn.endPlay();
                audioTitle.setText("");
            } else if (code == AudioEvent.PLAYING) {
                int currentPosition = AudioService.mMediaPlayer.getCurrentPosition();
                int duration = AudioService.mMediaPlayer.getDuration();
                // A PLAYING event on an inactive button, for example after opening mid-playback,
                // sets up the button with the event's image. Later events only advance the
                // progress.
                if (!playBtn.isActive())
                    playBtn.initPlaying(audioEvent.getImage_url());
                else
                    playBtn.playing(duration, currentPosition);
            }
        }
    }


}
