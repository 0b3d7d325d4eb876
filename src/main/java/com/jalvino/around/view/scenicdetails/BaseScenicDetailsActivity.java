/*
 * Hosts the scenic-area detail screen that concrete subclasses extend. The subclass calls
 * loadData, ScenicDetailsManager fetches the detail bean, and onFinish fills the views, opens the
 * draggable header and binds LocationService. The progress dialog stays up until the service
 * connects, and only then does the subclass hook loadsuccess run. Almost every click goes through
 * the single onClick switch, which logs an analytics event and then opens dialogs or activities,
 * or calls abstract hooks for spot filtering, audio and voice switching. The header's open and
 * closed states swap the title-bar buttons and the mask, and guideIndex steps through the
 * first-run guide images.
 */
package com.jalvino.around.view.scenicdetails;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvino.around.R;
import com.jalvino.around.audio.AudioUtil;
import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.bean.request.CollectionRequest;
import com.jalvino.around.bean.request.DownloadRequestBean;
import com.jalvino.around.bean.response.AreaZip;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.DownloadListBean;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.bean.response.MarkersBean;
import com.jalvino.around.bean.response.ScenicDetailBean;
import com.jalvino.around.bean.response.ScenicDetailResponseBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.manager.DisplayImageOptionManager;
import com.jalvino.around.manager.ScenicDetailsManager;
import com.jalvino.around.service.LocationService;
import com.jalvino.around.utils.BlurUtil;
import com.jalvino.around.utils.CollectManager;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.utils.ScreenUtil;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.BaseActivity;
import com.jalvino.around.view.PlayActivity;
import com.jalvino.around.view.PlayNavigateActivity;
import com.jalvino.around.view.discover.MapAcitvity;
import com.jalvino.around.view.navigate.ScenicSpotsActivity;
import com.jalvino.around.widget.AudioManagerRelativeLayout;
import com.jalvino.around.widget.TopDragLayout;
import com.jalvino.around.widget.customdialog.CustomAlertDialog;
import com.jalvino.around.widget.customdialog.CustomProgressDialog;
import com.jalvino.around.widget.customdialog.DownloadDialog;
import com.jalvino.around.widget.customdialog.ScenicDetailDialog;
import com.jalvino.around.widget.customdialog.ShareDialog;
import com.jalvino.around.widget.customdialog.VoiceManagerDialog;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseScenicDetailsActivity extends BaseActivity implements View.OnClickListener, ShareDialog.OnCollectClick, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    /**
     * Intent extra key for the scenic id. onCreate reads it with a default of 0, and 0 makes it
     * show a no-data toast and call finish.
     */
    public static final String SCENIC_ID = "scenic_id";
    public static final String SCENIC_FLOOR_BEAN = "floor_beans";

    //需要传递过来的景区id
    protected int scenicId;
    protected Bundle savedInstanceState;
    /**
     * Id of the logged-in user, parsed from the stored login info. It is 0 when no info is stored
     * or its uid is empty.
     */
    protected int uid;
    protected String url;

    // 标题按钮区域
    protected ImageView camera; // 相机
    protected ImageView scenicList; // 景点列表
    protected ImageView more; // 更多

    // 标题标签
    protected TextView scenicTitle;

    // 展开区域
    protected TopDragLayout contentWrapper; // 详情区域，可拖动
    protected RelativeLayout mainContentWrapper; //展开布局
    protected TextView scenicName; // 景区名称
    protected TextView scenicDis; // 景区描述
    protected TextView picCount; // 图片数量
    protected TextView colCount; // 收藏数量
    protected AudioManagerRelativeLayout play; // 播放按钮
    /**
     * Overlay that is shown while the header is open. Tapping it closes the header through the
     * iv_mask branch of onClick.
     */
    protected ImageView maskIv;

    // 照片加载异常控件
    protected View picloadingView;

    // 浮动按钮区域
    protected View scenicNavigate; // 景区导航
    protected View scenicDiscription; // 景区简介
    protected View playNavigate; // 讲解导航
    protected View scenicDownload; // 离线下载
    protected View scenicMore; // 更多
    protected ImageView scenicbgIv; //景区图片

    //景点属性按钮区域
    protected ImageView flag; // 标记按钮
    protected ImageView location; // 定位按钮
    protected AudioManagerRelativeLayout playBtn; // 播放按钮
    protected TextView audioTitle; // 播放标题
    protected ImageView toolMore; // 箭头
    protected View pb; // 进度条
    protected View allSpots;//显示全部景点（包含点击事件）
    protected View reset;
    protected LinearLayout toolsBtns; // 景点类型列表
    protected View playTools; // 景点事件按钮区域
    protected ImageView userGuide; // 用户指引
    protected View spot;// 景点按钮

    //分享对话框
    protected ShareDialog shareDialog;

    //定位服务
    protected LocationService locationService;

    //语音包对话框
    protected VoiceManagerDialog voiceDialog;
    /**
     * Voice pack label in use for this scenic id, first read from user preferences.
     * onActivityResult compares the returned label against it to decide whether cutVoice must run.
     */
    private String currentVoiceLabel;

    //更多景区对话框
    protected ScenicDetailDialog dialog;

    //景区详情数据bean
    protected ScenicDetailBean scenicDetailBean;

    /**
     * Created in onCreate with its load listener attached, so loadData must not be called before
     * onCreate has run.
     */
    private ScenicDetailsManager scenicDetailsManager;
    //进度条对话框
    protected CustomProgressDialog pd;
    /**
     * Image options built in onCreate, used for the POI type icons inside fillUI.
     */
    protected DisplayImageOptions options;

     // 景区下载对话框
    protected DownloadDialog downloadDialog;
    // 景区下载提示对话框
    private CustomAlertDialog customAlertDialog;

    // 指引索引
    private int guideIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //读取用户登录信息
        LoginAccountInfo loginAccountInfo = SharedPreferencesUtil.getUserInfo();
        // A missing login or an empty uid leaves the user as 0. Otherwise the stored uid string is
        // parsed as a decimal int.
        if (loginAccountInfo != null && !TextUtils.isEmpty(loginAccountInfo.getUid())) {
            uid = Integer.parseInt(loginAccountInfo.getUid());
        } else {
            uid = 0;
        }
        // The default 0 doubles as "no id given", so a caller must pass a non-zero id.
        scenicId = getIntent().getIntExtra(SCENIC_ID, 0);
        if (scenicId == 0) {
            Toast.makeText(BaseScenicDetailsActivity.this, getResources().getString(R.string.scenic_details_no_data), Toast.LENGTH_SHORT).show();
            this.finish();
        }
        // Icons show placeholder drawables while loading and on failure, are cached on disk and in
        // memory, and are decoded as RGB_565, which uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.bg_loading_rectangle) //设置图片在下载期间显示的图片
                .showImageOnFail(R.mipmap.bg_load_failed_rectangle)//设置图片加载/解码过程中错误时候显示的图片
                .showImageForEmptyUri(R.mipmap.bg_load_failed_rectangle)//设置图片Uri为空或是错误的时候显示的图片
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();//构建完成
        //设置布局
        setContentView(R.layout.activity_scenic_details);
        // initViews must run before setListeners, which dereferences every field that initViews
        // assigns.
        initViews();
        setListeners();
        //初始化语音包数据
        currentVoiceLabel = SPUtil.getUserPreferenceVoice(this, scenicId);
        //初始化景区详情管理类
        scenicDetailsManager = new ScenicDetailsManager(this);

        // onStart shows the progress dialog. onFinish stores the bean, fills the UI, opens the
        // header if it is closed and binds the location service. The dialog is dismissed only in
        // onServiceConnected, so on a successful load it stays visible until the service is bound.
        scenicDetailsManager.setOnLoadScenicDetailDataListener(new ScenicDetailsManager.OnLoadScenicDetailDataListener() {

            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onFinish(ScenicDetailResponseBean scenicDetailResponseBean) {
                // A null response or a null result counts as a failed load and only shows the
                // error toast.
                if (scenicDetailResponseBean != null && scenicDetailResponseBean.getResult() != null) {
                    scenicDetailBean = scenicDetailResponseBean.getResult().getScenic();
                    //填充界面
                    fillUI();
                    //开启定位服务
                    if (contentWrapper.getStatus() == TopDragLayout.STATUS_CLOSE) {
                        contentWrapper.open();
                    }
                    // The bind must come after scenicDetailBean is assigned, because binderService
                    // puts that bean into the service intent.
                    binderService();
                } else {
                    //加载景区详情数据失败时
                    ToastUtil.showShortToast(BaseScenicDetailsActivity.this, R.string.load_data_error);
                }
            }
        });
    }

    public TopDragLayout getContentWrapper() {
        return contentWrapper;
    }

    /**
     * Fills the views from scenicDetailBean and builds one filter button per POI type. It must
     * only be called after the bean has been set.
     */
    private void fillUI() {
        // The first-run guide shows only once: the flag is saved as soon as the guide is made
        // visible, so every later visit hides it.
        if (SPUtil.getAppInformationScenicDeteal(this)) {
            userGuide.setVisibility(View.GONE);
        } else {
            userGuide.setVisibility(View.VISIBLE);
            SPUtil.saveAppInformationScenicDeteal(this, true);
        }
        //标题
        scenicTitle.setText(scenicDetailBean.getName());
        // Loads the intro picture without a target view. On completion the bitmap is blurred with
        // radius 4 and set as the background, and a failed or cancelled load leaves the background
        // unchanged.
        ImageLoader.getInstance().loadImage(scenicDetailBean.getIntro_pic_id(), DisplayImageOptionManager.getSquareImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    Bitmap blurredBitmap = BlurUtil.fastblur(BaseScenicDetailsActivity.this, bitmap, 4);
                    if (blurredBitmap != null) {
                        scenicbgIv.setImageBitmap(blurredBitmap);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        //音频名称
        audioTitle.setText(scenicDetailBean.getName());
        //景区名称
        scenicName.setText(scenicDetailBean.getName());
        //景区描述
        scenicDis.setText(scenicDetailBean.getShort_intro());
        if (scenicDetailBean.getPics() != null) {
            picCount.setText(String.valueOf(scenicDetailBean.getPics().size())); // 图片数量
        } else {
            picCount.setText(String.valueOf(0));
        }
        // With no POI types, the flag button that opens the type list is hidden. Otherwise each
        // POI type becomes a row holding its icon and name.
        if (scenicDetailBean.getMarkers().getPois().size() < 1) {
            flag.setVisibility(View.GONE);
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (MarkersBean.ScenicPoint scenicPoint : scenicDetailBean.getMarkers().getPois()) {
                //景点滚动条填充
                LinearLayout spotView = (LinearLayout) inflater.inflate(R.layout.layout_poi_type_item, null);
                TextView typeText = (TextView) spotView.findViewById(R.id.tv_marker_type_text);
                ImageView typeImg = (ImageView) spotView.findViewById(R.id.iv_marker_type_icon);

                ImageLoader.getInstance().displayImage(scenicPoint.getIcon_url(), typeImg, options);

                typeText.setText(scenicPoint.getName());
                // The tag holds the POI type, which the click handler casts back to int and passes
                // to cutSpots.
                spotView.setTag(scenicPoint.getType());
                spotView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cutSpots((int) v.getTag());
                    }
                });
                // Inserting at childCount minus 1 keeps the container's last child at the end. For
                // example, if the container starts with one child, the first POI row goes to index
                // 0 and the second to index 1, and the original child stays last.
                toolsBtns.addView(spotView, toolsBtns.getChildCount() - 1); // 将景点类型添加到倒数第二个
            }
        }
        // -2 for all spots and -1 for the spot button are fixed type values that cutSpots receives
        // next to real POI types. This listener replaces the one setListeners attached to
        // allSpots, so its taps no longer reach onClick.
        allSpots.setTag(-2);
        allSpots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutSpots((int) allSpots.getTag());
            }
        });
        spot.setTag(-1);
        spot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutSpots((int) spot.getTag());
            }
        });

    }

    /**
     * 初始化试图组件
     */
    private void initViews() {

        // 标题按钮区域
        camera = (ImageView) findViewById(R.id.iv_actionbar_camera); // 相机
        scenicList = (ImageView) findViewById(R.id.iv_actionbar_list); // 景点列表
        more = (ImageView) findViewById(R.id.iv_actionbar_more);

        // 标题标签
        scenicTitle = (TextView) findViewById(R.id.tv_scenic_title);

        // 展开区域
        contentWrapper = (TopDragLayout) findViewById(R.id.rl_content_wrapper);
        mainContentWrapper = (RelativeLayout) findViewById(R.id.rl_main_content_wrapper);
        scenicName = (TextView) findViewById(R.id.tv_scenic_name);
        scenicDis = (TextView) findViewById(R.id.tv_scenic_discription); // 景区描述
        picCount = (TextView) findViewById(R.id.tv_pic_num); // 图片数量
        colCount = (TextView) findViewById(R.id.tv_collect_num); // 收藏数量
        play = (AudioManagerRelativeLayout) findViewById(R.id.iv_play_btn);

        // 浮动按钮
        scenicNavigate = findViewById(R.id.ll_navigation); // 景区导航
        scenicDiscription = findViewById(R.id.ll_discription); // 景区简介
        playNavigate = findViewById(R.id.ll_play_navigate); // 讲解导航
        scenicDownload = findViewById(R.id.ll_download); // 离线下载
        scenicMore = findViewById(R.id.ll_more); // 更多

        maskIv = (ImageView) findViewById(R.id.iv_mask);


        //景点属性按钮区域
        flag = (ImageView) findViewById(R.id.iv_flag); // 标记按钮
        location = (ImageView) findViewById(R.id.iv_location); // 定位按钮
        playBtn = (AudioManagerRelativeLayout) findViewById(R.id.iv_play_green); // 播放按钮
        audioTitle = (TextView) findViewById(R.id.tv_audio_title); // 播放标题
        toolMore = (ImageView) findViewById(R.id.iv_tool_more); // 箭头
        pb = findViewById(R.id.pb_location); // 进度条
        allSpots = findViewById(R.id.ll_all_spots);
        reset = findViewById(R.id.iv_reset); // 还原
        toolsBtns = (LinearLayout) findViewById(R.id.ll_tools_btns); // 景点类型列表
        playTools = findViewById(R.id.ll_play_tools); // 景点事件按钮区域
        spot = findViewById(R.id.ll_scenic_spot);
        scenicbgIv = (ImageView) findViewById(R.id.iv_scenic_bg2);

        picloadingView = findViewById(R.id.ll_loading_default);

        userGuide = (ImageView) findViewById(R.id.user_guide);

    }

    /**
     * 设置监听
     */
    private void setListeners() {

        // These two views have no fields, so they are looked up directly and routed to the shared
        // onClick.
        findViewById(R.id.iv_actionbar_back).setOnClickListener(this);
        findViewById(R.id.pic_num_wrapper).setOnClickListener(this);
        camera.setOnClickListener(this);
        scenicList.setOnClickListener(this);
        more.setOnClickListener(this);
        play.setOnClickListener(this);
        scenicNavigate.setOnClickListener(this);
        scenicDiscription.setOnClickListener(this);
        playNavigate.setOnClickListener(this);
        scenicDownload.setOnClickListener(this);
        scenicMore.setOnClickListener(this);
        flag.setOnClickListener(this);
        location.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        toolMore.setOnClickListener(this);
        allSpots.setOnClickListener(this);
        reset.setOnClickListener(this);
        maskIv.setOnClickListener(this);
        playTools.setOnClickListener(this);
        picCount.setOnClickListener(this);
        scenicbgIv.setOnClickListener(this);
        userGuide.setOnClickListener(this);
        // Opening the header shows the mask and hides the flag, camera, list and title. Closing
        // reverses this, restores the flag only when POIs exist, and then calls the subclass hook.
        contentWrapper.setDragListener(new TopDragLayout.DragListener() {
            @Override
            public void onOpen() {
                maskIv.setVisibility(View.VISIBLE);
                flag.setVisibility(View.GONE);
                camera.setVisibility(View.GONE);
                scenicList.setVisibility(View.GONE);
                scenicTitle.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDraging(float percent) {
            }

            @Override
            public void onClosed() {
                // Guide trace: taps on the guide raise guideIndex to 1 and 2, which show the
                // second and third images, and to 3, which hides it. The next header collapse at 3
                // shows the last guide image and moves to 4. One more tap reaches 5 and hides it
                // for good.
                if (guideIndex == 3) {
                    userGuide.setVisibility(View.VISIBLE);
                    userGuide.setImageResource(R.mipmap.scenic_details_guide);
                    guideIndex ++;
                }


                maskIv.setVisibility(View.GONE);
                // The bean is null if the header closes before data loads. This check repeats
                // fillUI's rule of showing the flag only when POI types exist.
                if (scenicDetailBean != null) {
                    if (scenicDetailBean.getMarkers().getPois().size() > 0) {
                        flag.setVisibility(View.VISIBLE);
                    }
                }

                camera.setVisibility(View.VISIBLE);
                scenicList.setVisibility(View.VISIBLE);
                scenicTitle.setVisibility(View.VISIBLE);
                //调用子类方法
                onHeaderCollapsed();
            }
        });

    }

    @Override
    public void onClick(View v) {

        // Single dispatcher for the views registered with this listener. Most branches record an
        // analytics event named after the view id before acting.
        switch (v.getId()) {
            case R.id.iv_location: //定位按钮
                statistics("iv_location");
                onLocationClick();
                break;
            case R.id.ll_play_tools:
                statistics("ll_play_tools");
                onClickPlayTools();
                break;
            case R.id.iv_play_green: //播放按钮
                statistics("iv_play_green");
                onClickSpotAudioBtn();
                break;
            case R.id.iv_tool_more:
                statistics("iv_tool_more");
                // The voice dialog is built once, from the audios of the first broadcast point of
                // the first spot. If any part of that chain is missing, a toast is shown and the
                // dialog stays null, so the next tap checks again.
                if (voiceDialog == null) {
                    if (scenicDetailBean.getMarkers() == null
                            || scenicDetailBean.getMarkers().getSpots() == null
                            || scenicDetailBean.getMarkers().getSpots().size() < 1
                            || scenicDetailBean.getMarkers().getSpots().get(0).getBroadcast_points().size() < 1) {
                        ToastUtil.showShortToast(this, R.string.no_broadcast_data);
                        break;
                    }
                    List<AudioBean> audioBean = scenicDetailBean.getMarkers().getSpots().get(0).getBroadcast_points().get(0).getAudios();
                    // Passing this as the show and dismiss listener lets onShow and onDismiss flip
                    // the arrow icon while the dialog is open.
                    voiceDialog = new VoiceManagerDialog(this, R.style.customDialog, SPUtil.getUserPreferenceVoice(this, scenicId),
                            scenicDetailBean.getName(), audioBean, scenicId);
                    voiceDialog.setOnShowListener(this);
                    voiceDialog.setOnDismissListener(this);
                }
                voiceDialog.show();
                break;
            case R.id.iv_reset:
                statistics("iv_reset");
                // Reset and flag swap between the flag button and the POI type list, so only one
                // of the two is visible at a time.
                toolsBtns.setVisibility(View.GONE); // 景点类型
                flag.setVisibility(View.VISIBLE); // 标记按钮
                break;
            case R.id.iv_flag:
                statistics("iv_flag");
                flag.setVisibility(View.GONE); // 标记图标的显示、隐藏
                toolsBtns.setVisibility(View.VISIBLE); // 景点列表
                break;
            case R.id.iv_actionbar_back: // 标题栏-返回
                statistics("iv_actionbar_back");
                // Back first reopens a collapsed header, and only finishes the activity when the
                // header is already open.
                if (contentWrapper.getStatus() == TopDragLayout.STATUS_CLOSE) {
                    contentWrapper.open();
                } else {
                    finish();
                }
                break;

            case R.id.iv_actionbar_camera: // 标题栏-相机
                statistics("iv_actionbar_camera");
                // Starts the system camera without asking for a result, so no photo is returned to
                // this screen.
                startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                break;
            case R.id.iv_actionbar_list: // 标题栏-景点列表
                statistics("iv_actionbar_list");
                startScenicSpotsList();
                break;
            case R.id.iv_actionbar_more: // 标题栏-更多
                statistics("iv_actionbar_more");
                // The share dialog is built once. The thumbnail is preferred, and the intro
                // picture is used when the thumbnail is null.
                if (shareDialog == null) {
                    //编写分享
                    LogUtil.i("检查是否收藏", scenicDetailBean.getIs_fav()+"");
                    String imageUrl;
                    if (scenicDetailBean.getThumbnail_id() == null) {
                        imageUrl = scenicDetailBean.getIntro_pic_id();
                    } else {
                        imageUrl = scenicDetailBean.getThumbnail_id();
                    }
                    shareDialog = new ShareDialog(this, scenicDetailBean.getName(), imageUrl, "", scenicDetailBean.getShort_intro(), scenicDetailBean.getId(), CollectManager.SCENIC);
                    shareDialog.setOnCollectClick(this);
                }
                shareDialog.show();
                break;
            case R.id.user_guide:
                // Each guide tap moves to the next image. The third tap, or any tap past that,
                // hides the guide.
                guideIndex ++;
                switch (guideIndex) {
                    case 1:
                        userGuide.setImageResource(R.mipmap.scenic_detail_guide_2);
                        break;
                    case 2:
                        userGuide.setImageResource(R.mipmap.scenic_details_guide_4);
                        break;
                    default:
                        userGuide.setVisibility(View.GONE);
                        break;
                }
                break;
            case R.id.iv_mask:
                contentWrapper.close();
                break;
            // The background image, the count text and its wrapper all open the photo gallery, but
            // only when at least one picture exists. The list goes as a Serializable extra under
            // "scenicPics".
            case R.id.iv_scenic_bg2:
            case R.id.tv_pic_num:
            case R.id.pic_num_wrapper:
                statistics("tv_pic_num");
                if (scenicDetailBean != null) {
                    if (scenicDetailBean.getPics() != null && scenicDetailBean.getPics().size() > 0) {
                        Intent picIntent = new Intent(this, ScenicPhotoActivity.class);
                        picIntent.putExtra("scenicPics", (Serializable) scenicDetailBean.getPics());
                        startActivity(picIntent);
                    }
                }
                break;
            case R.id.iv_play_btn:
                statistics("iv_play_btn");
                // AudioUtil picks an entry from the scenic's audios for this scenic id. A missing
                // entry or an empty URL shows the no-audio toast, otherwise PlayActivity opens
                // with an ExplainAudioBean slid in from the bottom.
                if (scenicDetailBean.getAudios().size() <= 0) {
                    Toast.makeText(this, "该景区暂无音频数据", Toast.LENGTH_LONG).show();
                } else {

                    List<AudioBean> lists = scenicDetailBean.getAudios();
                    if (lists == null || lists.size() == 0) {
                        break;
                    }

                    AudioBean audioBean = AudioUtil.getAudioBean(this, lists, scenicId);
                    if (audioBean == null || TextUtils.isEmpty(audioBean.getAudio_url())) {
                        Toast.makeText(this, "该景区暂无音频数据", Toast.LENGTH_LONG).show();
                    } else {
                        // Repeats the same lookup with the same arguments, and the second result
                        // is the one used to build the play data.
                        AudioBean audioBean2 = AudioUtil.getAudioBean(this, scenicDetailBean.getAudios(), scenicId);
                        Intent playIntent = new Intent(this, PlayActivity.class);
                        ExplainAudioBean explainAudioBean = new ExplainAudioBean(audioBean2.getAudio_id(),
                                scenicDetailBean.getName(), scenicDetailBean.getIntro(), scenicDetailBean.getIntro_pic_id(),
                                audioBean2.getAudio_url(), -1, -1, scenicDetailBean.getId(), 1);
                        playIntent.putExtra("audioData", explainAudioBean);
                        startActivity(playIntent);
                        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
                    }
                }

                break;
            // Closing the header fires onClosed, which restores the title-bar buttons and calls
            // onHeaderCollapsed.
            case R.id.ll_navigation:
                statistics("ll_navigation");
                if (contentWrapper != null) {
                    contentWrapper.close();
                }
                break;
            case R.id.ll_discription:
                statistics("ll_discription");
                // Same play flow as the play button, but it goes straight to the AudioUtil lookup
                // without first checking the list's size.
                AudioBean audioBean = AudioUtil.getAudioBean(this, scenicDetailBean.getAudios(), scenicId);
                if (audioBean == null || TextUtils.isEmpty(audioBean.getAudio_url())) {
                    Toast.makeText(this, "该景区暂无音频解说", Toast.LENGTH_SHORT).show();
                } else {
                    ExplainAudioBean explainAudioBean = new ExplainAudioBean(audioBean.getAudio_id(), scenicDetailBean.getName(),
                            scenicDetailBean.getIntro(), scenicDetailBean.getIntro_pic_id(), audioBean.getAudio_url(), -1, -1, scenicDetailBean.getId(), 1);
                    Intent playIntent = new Intent(this, PlayActivity.class);
                    playIntent.putExtra("audioData", explainAudioBean);
                    startActivity(playIntent);
                    overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
                }
                break;
            case R.id.ll_play_navigate:
                statistics("ll_play_navigate");
                // Passes the whole detail bean plus its intro picture URL to the narration
                // navigation screen.
                Intent playNavIntent = new Intent(this, PlayNavigateActivity.class);
                playNavIntent.putExtra("scenicDetailBean", scenicDetailBean);
                playNavIntent.putExtra("scenicImg", scenicDetailBean.getIntro_pic_id());
                startActivity(playNavIntent);
                break;

            case R.id.ll_download:
                // 下载离线包
                statistics("ll_download");
                loadZipData();
                break;

            case R.id.ll_more:
                statistics("ll_more");
                // The more-info dialog is built once with the current bean, so later taps reuse
                // that same instance.
                if (dialog == null) {
                    dialog = new ScenicDetailDialog(this, scenicId, scenicDetailBean);
                }
                dialog.show();
                break;

            // Opens the map search screen at the scenic's coordinates, tagged with the
            // "action_search" action.
            case R.id.iv_search:
                Intent searchIntent = new Intent(this, MapAcitvity.class);
                searchIntent.putExtra("lat", scenicDetailBean.getLat());
                searchIntent.putExtra("lng", scenicDetailBean.getLng());

                searchIntent.setAction("action_search");
                startActivity(searchIntent);
                break;

            default:
                break;

        }

    }

    /**
     * Records an analytics event with the given key. Every key passed in from this class is a view
     * id name.
     */
    protected void statistics(String key) {
        MobclickAgent.onEvent(this, key);
    }

    /**
     * Posts a favorite request for this scenic as a JSON body and runs it asynchronously. Success
     * shows a toast, while failure and cancel both show the failed toast. The stored is_fav flag
     * is only changed through onCollectedSuccess.
     */
    @Override
    public void clickCollect() {
        final CollectionRequest requestBean = new CollectionRequest();
        requestBean.setFavId(scenicDetailBean.getId());
        requestBean.setType(CollectManager.SCENIC);
        String url = "http://api2.scenic-guide.example/add_favorite/v2?";
        JsonAbsRequest<BaseResponseBean> baseResponseRequest = new JsonAbsRequest<BaseResponseBean>(url) {

        };
        baseResponseRequest.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
                super.onSuccess(baseResponseBean, response);
                Toast.makeText(BaseScenicDetailsActivity.this, getString(R.string.collect_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                super.onFailure(e, response);
                Toast.makeText(BaseScenicDetailsActivity.this, getString(R.string.collect_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
                super.onCancel(baseResponseBean, response);
                Toast.makeText(BaseScenicDetailsActivity.this, getString(R.string.collect_failed), Toast.LENGTH_SHORT).show();
            }
        });
        baseResponseRequest.setHttpBody(new JsonBody(requestBean));
        LiteHttpUtils.getInstance().executeAsync(baseResponseRequest);
    }

    /**
     * The dialog is created once and reused. It can be cancelled with back but not by touching
     * outside. Dismissing it before the bean has loaded finishes the activity, so cancelling the
     * first load closes the screen.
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
                    if (scenicDetailBean == null) {
                        finish();
                    }
                }
            });
        }
        pd.show();
    }

    /**
     * 定位服务连接成功
     */
    protected abstract void loadsuccess();

    /**
     * Safe to call before the dialog exists, since it does nothing when pd is null.
     */
    private void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * onCreate only registers the load listener, so nothing is fetched until a subclass calls
     * this. The listener's onStart then shows the progress dialog.
     */
    protected void loadData() {
        //调用服务端接口，加载景区详情数据
        scenicDetailsManager.loadScenicDataAsync(scenicId);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The detail bean travels in the
     * intent under "scenicDetailBean".
     */
    private void binderService() {
        Intent intent = new Intent(this, LocationService.class);
        intent.putExtra("scenicDetailBean", scenicDetailBean);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Its service reference is what onDestroy checks before unbinding.
     */
    private ServiceConnection connection = new ServiceConnection() {

        /**
         * 与服务建立连接
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assigning locationService before calling loadsuccess lets the subclass use the
            // service there. It also marks the bind as done for onDestroy.
            locationService = ((LocationService.LocationBinder) service).getService();
            dismissProgressDialog();
            loadsuccess();
        }

        /**
         * 与服务断开
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    /**
     * 切换景点类型
     *
     * @param type 景点类型
     */
    protected abstract void cutSpots(int type);

    /**
     * 播放按钮事件
     */
    protected abstract void onClickSpotAudioBtn();

    /**
     * 切换语音包
     */
    protected abstract void cutVoice();

    /**
     * 点击定位按钮
     */
    protected void onLocationClick() {

    }

    /**
     * Returns true when every spot is locked, and returns false as soon as an unlocked spot is
     * found. An empty spot list also yields true, so startScenicSpotsList then shows the locked
     * toast rather than the no-spot toast.
     */
    protected boolean isAllLocked() {
        for (ScenicSpotsBean scenicSpotsBean : scenicDetailBean.getMarkers().getSpots()) {
            if (!scenicSpotsBean.isLocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the spot list with the broadcast points of every spot merged into one list, unless all
     * spots are locked.
     */
    private void startScenicSpotsList() {

        if (isAllLocked()) {
            ToastUtil.showShortToast(this, R.string.it_is_locked);
        } else {
            List<ScenicSpotsBean> scenicSpotsList = scenicDetailBean.getMarkers().getSpots();
            if (scenicSpotsList != null && scenicSpotsList.size() > 0) {
                // The list keeps spot order: two spots with 3 and 2 broadcast points give 5
                // entries, the first spot's 3 first.
                List<BroadCastPointBean> allSpots = new ArrayList<>();
                for (ScenicSpotsBean scenicSpotsBean : scenicSpotsList) {
                    allSpots.addAll(scenicSpotsBean.getBroadcast_points());
                }

                ScenicSpotsActivity.open(this, scenicDetailBean.getName(), allSpots);
            } else {
                Toast.makeText(BaseScenicDetailsActivity.this, getResources().getString(R.string.scenic_detail_no_spot), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // locationService is set only in onServiceConnected, so the unbind runs only after a
        // completed connection.
        if (locationService != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the voice-settings result. A result without data is ignored.
        if (requestCode == VoiceManagerDialog.VOICE_SETTING_REQUEST_CODE && data != null) {
            String newVoice = data.getStringExtra("voice");
            //新换的语音包不同于当前的
            if (!newVoice.equals(currentVoiceLabel)) {
                currentVoiceLabel = newVoice;
                cutVoice();
                if (voiceDialog != null) {
                    voiceDialog.setCurrentVoice(currentVoiceLabel);
                }
            }
        }
    }

    /**
     * Called at the end of onClosed, after the title bar, mask and flag have been restored.
     */
    protected abstract void onHeaderCollapsed();

    /**
     * Called when the play tools area is tapped, after its analytics event.
     */
    protected abstract void onClickPlayTools();

    /**
     * 加载景区离线包信息并显示下载对话框
     */
    public void loadZipData() {
        // Shows pd directly, so it relies on the dialog already created by the initial load.
        pd.show();
        String url = "http://api.scenic-guide.example/scenic/zip/v2";
        final DownloadRequestBean downloadRequestBean = new DownloadRequestBean();
        // 没有国家信息时不请求
        if (scenicDetailBean.getCountry() != null) {
            downloadRequestBean.setCountry_id(scenicDetailBean.getCountry().getId());
            downloadRequestBean.setScenic_id(scenicDetailBean.getId());
            JsonAbsRequest<DownloadListBean> downloadListsRequest = new JsonAbsRequest<DownloadListBean>(url, downloadRequestBean) {};
            downloadListsRequest.setHttpListener(new HttpListener<DownloadListBean>() {
                @Override
                public void onSuccess(DownloadListBean downloadListBean, Response<DownloadListBean> response) {
                    super.onSuccess(downloadListBean, response);
                    // The download dialog is built once from the first area zip. Later successes
                    // skip the list check and reuse that same dialog.
                    if (downloadDialog == null) {
                        List<AreaZip> areaZips = downloadListBean.getResult().getArea_zips();
                        // An empty zip list dismisses the progress dialog and returns without
                        // building a download dialog.
                        if (areaZips == null || areaZips.size() < 1) {
                            Toast.makeText(BaseScenicDetailsActivity.this, "该景区没有离线数据包", Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                            return;
                        }
                        downloadDialog = new DownloadDialog(BaseScenicDetailsActivity.this, areaZips.get(0), scenicDetailBean.getCountry().getId());
                    }
                    pd.dismiss();
                    downloadDialog.show();

                }

                @Override
                public void onFailure(HttpException e, Response<DownloadListBean> response) {
                    super.onFailure(e, response);
                    pd.dismiss();
                    // Network errors are passed to CHttpExceptionHandler after the progress dialog
                    // is dismissed.
                    new CHttpExceptionHandler(BaseScenicDetailsActivity.this).handleException(e);
                }

                @Override
                public void onCancel(DownloadListBean downloadListBean, Response<DownloadListBean> response) {
                    super.onCancel(downloadListBean, response);
                    pd.dismiss();
                }

            });
            LiteHttpUtils.getInstance().executeAsync(downloadListsRequest);
        } else {
            ToastUtil.showShortToast(this, R.string.no_data_to_download);
            pd.dismiss();
        }

    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The arrow points down while the voice dialog is open. Other dialogs that use this
        // listener are ignored.
        if (dialog instanceof VoiceManagerDialog) {
            toolMore.setImageResource(R.mipmap.icon_more_down);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog instanceof VoiceManagerDialog) {
            toolMore.setImageResource(R.mipmap.icon_more_up);
        }
    }

    // 收藏结果回调，更新收藏标记
    public void onCollectedSuccess(int isFav) {
        // Updates only the in-memory flag on the bean. Nothing is saved or sent from here.
        scenicDetailBean.setIs_fav(isFav);
    }

    // 创建下载提示框
    public void showAlertDialog() {
        // Built once and reused. Confirm starts the download on downloadDialog, so that dialog
        // must already exist, as it does after loadZipData succeeds.
        if (customAlertDialog == null) {
            customAlertDialog = new CustomAlertDialog(this, ScreenUtil.getDisplayMetrics(this));
            customAlertDialog.setAlertContentText(R.string.can_be_continue_without_wifi);
            customAlertDialog.setConfirmText(R.string.confirm);
            customAlertDialog.setCancelText(R.string.cancel);
            customAlertDialog.setAlertDialogClickListener(new CustomAlertDialog.AlertDialogClickListener() {
                @Override
                public void clickConfirm() {
                    // 确认下载
                    downloadDialog.download();
                    ToastUtil.showShortToast(BaseScenicDetailsActivity.this, R.string.add_in_download_queue);
                    customAlertDialog.dismiss();
                    downloadDialog.dismiss();
                }

                @Override
                public void clickCancel() {
                    // 取消下载
                    customAlertDialog.dismiss();
                }
            });
        }
        customAlertDialog.show();
    }
}
