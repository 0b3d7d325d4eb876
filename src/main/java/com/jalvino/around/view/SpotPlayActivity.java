/*
 * Shows the audio-guide screen for one broadcast point of a scenic area. It reads the requested
 * audio from the launching intent and loads the area's details through ScenicDetailsManager. Every
 * spot's broadcast points go into one list, which feeds a horizontal thumbnail strip and a picture
 * pager. Starting a point goes through startService with an ExplainAudioBean. The service's static
 * mMediaPlayer and the AudioEvent messages on EventBus then update the player view, seek bar and
 * remaining-time text. broadCastPointBeans, pics and mPosition are shared by the adapters and
 * handlers, so mPosition must index a loaded entry before they read it.
 */
package com.jalvino.around.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvino.around.R;
import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.audio.AudioUtil;
import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.bean.request.CollectionRequest;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.PicBean;
import com.jalvino.around.bean.response.ScenicDetailResponseBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.manager.DisplayImageOptionManager;
import com.jalvino.around.manager.ScenicDetailsManager;
import com.jalvino.around.service.AudioService;
import com.jalvino.around.utils.DateUtil;
import com.jalvino.around.utils.DisplayUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.scenicdetails.PhotoDetailActivity;
import com.jalvino.around.widget.AudioManagerRelativeLayout;
import com.jalvino.around.widget.CircleIndicatorViewPager;
import com.jalvino.around.widget.ImageCheckBox;
import com.jalvino.around.widget.customdialog.CustomProgressDialog;
import com.jalvino.around.widget.customdialog.ShareDialog;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 景点讲解详情
 */

public class SpotPlayActivity extends BaseActivity implements View.OnClickListener, ShareDialog.OnCollectClick,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Custom player view; fillUI sets its state from the service's player, and onEventMainThread
     * updates it as audio events arrive.
     */
    private AudioManagerRelativeLayout player;
    /**
     * Created lazily by showProgressDialog; the load callback dismisses it, which relies on
     * onStart having run before onFinish.
     */
    private CustomProgressDialog pd;

    private TextView mProgressTv;
    private SeekBar mSeekBar;

    /**
     * Adapter for the thumbnail strip. The RecyclerView's tag holds the green border ImageView of
     * the highlighted item, so a click can hide the previous border.
     */
    private ScrollAdapter scrollAdapter;
    private RecyclerView recyclerView;
    private TextView spotName;
    private TextView mIntroTv;
    private ImageCheckBox disController;
    private CircleIndicatorViewPager viewPager;
    private SpotPageAdapter spotPageadapter;

    private Context mContext;
    private ShareDialog shareDialog;

    private ScenicDetailsManager scenicDetailsManager;

    /**
     * Pictures of the selected point that back the pager; they are rebuilt in place by fillUI and
     * by item clicks, and the pager's count is their size.
     */
    private List<PicBean> pics = new ArrayList<PicBean>(); //列表图片或ViewPager图片
    /**
     * The special bean from the intent, when present, sits at index 0, and the loaded points
     * follow it, so their indices shift up by one.
     */
    private List<BroadCastPointBean> broadCastPointBeans = new ArrayList<BroadCastPointBean>(); //列表

    private ExplainAudioBean explainAudioBean; //外部传递进来的数据
    private BroadCastPointBean specialBroadCastBean; //外部传递进来的数据(若是导览进音频)

    /**
     * Index into broadCastPointBeans of the selected point; the strip highlights it and the player
     * tap plays it.
     */
    private int mPosition = 0;
    /**
     * True between the start and end of a seek-bar touch, so PLAYING events do not move the thumb
     * under the user's finger.
     */
    private boolean isDrag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_play);

        // initViews must run first, because setListeners uses player, mSeekBar and scrollAdapter,
        // which initViews assigns.
        initViews();
        setListeners();

        explainAudioBean = (ExplainAudioBean) getIntent().getSerializableExtra("audioData");
        specialBroadCastBean = (BroadCastPointBean) getIntent().getSerializableExtra("floorIntro");

        if (specialBroadCastBean != null) {
            broadCastPointBeans.add(specialBroadCastBean);
        }

        scenicDetailsManager = new ScenicDetailsManager(this);
        scenicDetailsManager.setOnLoadScenicDetailDataListener(new ScenicDetailsManager.OnLoadScenicDetailDataListener() {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onFinish(ScenicDetailResponseBean responseBean) {
                pd.dismiss();
                if (responseBean == null || responseBean.getResult() == null
                        || responseBean.getResult().getScenic() == null) {

                    ToastUtil.showShortToast(SpotPlayActivity.this, R.string.load_data_error);

                } else {

                    // Points are appended spot by spot in order. For example, with no special
                    // bean, spot A holding points 7 and 8 and spot B holding point 9, a requested
                    // id of 9 gives [7,8,9] with mPosition 2. If several points share the
                    // requested id, the last one found sets mPosition.
                    List<ScenicSpotsBean> scenicSpotsBeans = responseBean.getResult().getScenic().getMarkers().getSpots();
                    for (ScenicSpotsBean spot : scenicSpotsBeans) {

                        List<BroadCastPointBean> spotPoints = spot.getBroadcast_points();
                        for (BroadCastPointBean broadCastPointBean : spotPoints) {
                            SpotPlayActivity.this.broadCastPointBeans.add(broadCastPointBean);
                            if (broadCastPointBean.getId() == explainAudioBean.getBroadcastId()) {
                                mPosition = SpotPlayActivity.this.broadCastPointBeans.indexOf(broadCastPointBean);
                            }
                        }
                    }

                    // With no point loaded there is nothing to play or show.
                    if (!broadCastPointBeans.isEmpty()) {
                        fillUI();
                    }
                }
            }
        });
        // The listener is registered above before the async load starts, so both onStart and
        // onFinish reach this screen.
        loadData();
        // Registration lets onEventMainThread receive AudioEvent posts; onDestroy unregisters to
        // stop delivery to a finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called once the list is loaded. If the shared player is already on the requested broadcast,
     * the player view is brought in line with it and nothing restarts; otherwise the selected entry
     * is started.
     */
    private void fillUI() {
        //状态统一
        if (AudioService.mMediaPlayer == null) {

            // The service holds no player yet, so the selected entry is started.
            play(broadCastPointBeans.get(mPosition));

        } else {

            // Compares with the intent's broadcast id, not with the id of the entry at mPosition.
            if (AudioService.mMediaPlayer.getBroadcastId() == explainAudioBean.getBroadcastId()) {

                if (AudioService.mMediaPlayer.isPlaying()) {
                    player.initPlaying(explainAudioBean.getIconUrl());
                } else {
                    player.initPause(explainAudioBean.getIconUrl(), AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());
                }

            } else {

                play(broadCastPointBeans.get(mPosition));
            }
        }

        // Name and intro come from the intent bean, while the pictures come from the list entry.
        spotName.setText(explainAudioBean.getName());
        mIntroTv.setText(explainAudioBean.getIntro());
        pics.clear();

        // When the entry has a picture list, its pic_url (if non-empty) goes in front. For
        // example, pictures [a,b] with pic_url c give [c,a,b]. When the list is null, pics stays
        // empty even if pic_url is set.
        if (broadCastPointBeans.get(mPosition).getPics() != null) {

            pics.addAll(broadCastPointBeans.get(mPosition).getPics());
            String poiPicUrl = broadCastPointBeans.get(mPosition).getPic_url();

            if (!TextUtils.isEmpty(poiPicUrl)) {
                PicBean picBean = new PicBean();
                picBean.setPic_url(poiPicUrl);
                pics.add(0, picBean);
            }
        }

        // Both adapters re-read the shared lists, and the strip scrolls so the selected thumbnail
        // comes into view.
        spotPageadapter.notifyDataSetChanged();
        scrollAdapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(mPosition);
    }

    private void initViews() {
        mContext = this;

        viewPager = (CircleIndicatorViewPager) findViewById(R.id.vp_gallery);
        player = (AudioManagerRelativeLayout) findViewById(R.id.amr_player);
        mSeekBar = (SeekBar) findViewById(R.id.sb_seekbar);
        mProgressTv = (TextView) findViewById(R.id.tv_start_time);
        spotName = (TextView) findViewById(R.id.tv_spot_name);
        disController = (ImageCheckBox) findViewById(R.id.ck_discrip_controller);
        recyclerView = (RecyclerView) findViewById(R.id.rv_spot_list);
        mIntroTv = (TextView) findViewById(R.id.tv_scenic_intro);
        // Lets the intro text scroll inside its own bounds; an item click resets its scroll to the
        // top.
        mIntroTv.setMovementMethod(new ScrollingMovementMethod());

        spotPageadapter = new SpotPageAdapter();
        viewPager.setAdapter(spotPageadapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Adds a 10 dp gap between thumbnails, converted to pixels for this screen's density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(mContext, 10)));
        recyclerView.setSelected(true);
        scrollAdapter = new ScrollAdapter(mContext);
        recyclerView.setAdapter(scrollAdapter);
    }

    private void setListeners() {
        findViewById(R.id.iv_actionbar_back).setOnClickListener(this);
        findViewById(R.id.iv_actionbar_more).setOnClickListener(this);

        player.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        disController.setOnClickListener(this);
        findViewById(R.id.ll_title).setOnClickListener(this);

        scrollAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A locked entry only shows a toast; the selection, pictures and playback stay as
                // they were.
                if (broadCastPointBeans.get(position).isLock()) {

                    ToastUtil.showShortToast(SpotPlayActivity.this, R.string.it_is_locked);

                } else {

                    // Moves the highlight: the border stored in the tag is hidden, the clicked
                    // item's border is shown and then stored as the new tag.
                    ImageView image = (ImageView) recyclerView.getTag();
                    if (image != null) {
                        image.setVisibility(View.INVISIBLE);
                    }
                    ImageView greenBorder = (ImageView) view.findViewById(R.id.iv_green_border);
                    greenBorder.setVisibility(View.VISIBLE);
                    recyclerView.setTag(greenBorder);
                    pics.clear();
                    ArrayList<PicBean> picList = (ArrayList<PicBean>) broadCastPointBeans.get(position).getPics();
                    BroadCastPointBean mBroadCastPointBean = broadCastPointBeans.get(position);
                    // Playback is requested before the pager and text are updated.
                    play(mBroadCastPointBean);

                    // Unlike fillUI, no pic_url picture is put in front here.
                    if (picList != null && picList.size() > 0) {
                        pics.addAll(picList);
                    }

                    spotName.setText(mBroadCastPointBean.getName());
                    mIntroTv.setText(mBroadCastPointBean.getIntro());
                    mIntroTv.setScrollY(0);

                    // The buffered (secondary) progress is cleared only when switching to a
                    // different entry; tapping the same entry again keeps it.
                    if (mPosition != position) {
                        mSeekBar.setSecondaryProgress(0);
                    }
                    mPosition = position;

                    spotPageadapter.notifyDataSetChanged();
                    // Both the pager and the intro text start again from their beginning for the
                    // new entry.
                    viewPager.setCurrentItem(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_actionbar_back:
                finish();
                break;

            case R.id.iv_actionbar_more:
                // The dialog is built once, with the scenic id and type 1, and then reused on
                // later taps.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(this, explainAudioBean.getScenicId(), 1);
                    shareDialog.setOnCollectClick(this);
                }
                shareDialog.show();
                break;

            // Tapping the title and tapping the checkbox both flip the checkbox and the intro's
            // visibility, so the two stay in step.
            case R.id.ll_title:
                disController.toggle();
                if (mIntroTv.getVisibility() == View.GONE) {
                    mIntroTv.setVisibility(View.VISIBLE);
                } else {
                    mIntroTv.setVisibility(View.GONE);
                }
                break;

            // Tapping the player sends the selected point, if any is loaded, to the audio service.
            case R.id.amr_player:
                play(broadCastPointBeans.isEmpty() ? null : broadCastPointBeans.get(mPosition));
                break;

            case R.id.ck_discrip_controller:
                disController.toggle();
                if (mIntroTv.getVisibility() == View.GONE) {
                    mIntroTv.setVisibility(View.VISIBLE);
                } else {
                    mIntroTv.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void clickCollect() {
        // The favourite request carries the scenic id from the intent and type 1, sent as a JSON
        // body in an async POST.
        CollectionRequest requestBean = new CollectionRequest();
        requestBean.setFavId(explainAudioBean.getScenicId());
        requestBean.setType(1);

        JsonAbsRequest<BaseResponseBean> postRequest = new JsonAbsRequest<BaseResponseBean>("http://api.example/add_favorite/v2?") {
        };
        postRequest.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean data, Response<BaseResponseBean> response) {
                super.onSuccess(data, response);
                Toast.makeText(mContext, mContext.getString(R.string.collect_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                super.onFailure(e, response);
                Toast.makeText(mContext, mContext.getString(R.string.collect_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(BaseResponseBean data, Response<BaseResponseBean> response) {
                super.onCancel(data, response);
                Toast.makeText(mContext, mContext.getString(R.string.collect_failed), Toast.LENGTH_SHORT).show();
            }
        });
        postRequest.setHttpBody(new JsonBody(requestBean));
        LiteHttpUtils.getInstance().executeAsync(postRequest);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isDrag = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is read as a percentage from 0 to 100; anything outside that range is ignored
        // and isDrag stays set.
        int progress = seekBar.getProgress();
        if (progress > 100 || progress < 0) return;

        if (AudioService.mMediaPlayer != null) {
            // The target is duration times percent over 100. For example, a duration of 200000 at
            // 25 seeks to 50000. The multiplication is done before the division, so the percentage
            // is not truncated to zero.
            AudioService.mMediaPlayer.seekTo(AudioService.mMediaPlayer.getDuration() * progress / 100);
        } else {
            // With no player, the thumb snaps back to the start.
            seekBar.setProgress(0);
        }
        isDrag = false;
    }

    /**
     * Does nothing for null. AudioUtil picks one audio of the point for its scenic id; if none
     * comes back, only a toast shows. The scenic and spot ids must be numeric strings, or parseInt
     * throws NumberFormatException.
     */
    private void play(BroadCastPointBean poi) {
        if (poi != null) {
            AudioBean audioBean = AudioUtil.getAudioBean(this, poi.getAudios(),
                    Integer.parseInt(poi.getScenic_id()));

            if (audioBean != null) {
                // Packs the chosen audio with the point's name, intro, icon and ids, plus a final
                // value of 2, for the service.
                ExplainAudioBean explainAudioBean = new ExplainAudioBean(audioBean.getAudio_id(), poi.getName(), poi
                        .getIntro(),
                        poi.getIcon_url(), audioBean.getAudio_url(), poi.getId(), Integer.parseInt(poi
                        .getScenic_spot_id()), Integer
                        .parseInt(poi.getScenic_id()), 2);

                Intent intent = new Intent(this, AudioService.class);
                // Uses the same extra key this activity reads in onCreate, and startService
                // delivers it to AudioService.
                intent.putExtra("audioData", explainAudioBean);
                startService(intent);

            } else {
                ToastUtil.showShortToast(this, R.string.no_broadcast_data);
            }
        }
    }

    /**
     * EventBus calls this on the main thread because of the method name, so views can be touched
     * directly. Only type 2 events are handled.
     */
    public void onEventMainThread(AudioEvent audioEvent) {
        if (audioEvent.getType() == 2) {

            //过滤不是该景区的消息
            if (audioEvent.getScenicId() != this.explainAudioBean.getScenicId() && (specialBroadCastBean == null || specialBroadCastBean.getId() != audioEvent.getBroadCastId())) {
                return;
            }

            int code = audioEvent.getCode();

            if (code == AudioEvent.READY_PLAY) {
                player.readyToPlay(audioEvent.getImage_url());

            } else if (code == AudioEvent.NEW_PLAY) {
                player.newPlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getDuration());

            } else if (code == AudioEvent.REPLAY) {
                player.rePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());

            } else if (code == AudioEvent.PAUSE_PLAY) {
                player.pausePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());

            } else if (code == AudioEvent.END_PLAY) {
                player.endPlay();
                mSeekBar.setProgress(0);
                mProgressTv.setText(DateUtil.getHHMMSS(0));

            } else if (code == AudioEvent.BUFFRING) {
                LogUtil.i("henry", "seek:" + AudioService.mMediaPlayer.getBuffer());
                // The service's buffer value is shown as the seek bar's secondary progress.
                mSeekBar.setSecondaryProgress(AudioService.mMediaPlayer.getBuffer());

            } else if (code == AudioEvent.PLAYING) {

                int currentPosition = AudioService.mMediaPlayer.getCurrentPosition();
                int duration = AudioService.mMediaPlayer.getDuration();

                LogUtil.i("henry", "currentPosition:" + currentPosition + "-duration:" + duration);

                // If the view is not yet active, for example when this screen opens during
                // playback, it is first set to the playing state.
                if (!player.isActive()) {
                    player.initPlaying(audioEvent.getImage_url());
                }

                if (!isDrag) {
                    // For example, position 30000 of duration 120000 gives progress 25, and the
                    // text shows the remaining 90000 formatted by DateUtil.
                    mSeekBar.setProgress(currentPosition * 100 / duration);
                    mProgressTv.setText(DateUtil.getHHMMSS(duration - currentPosition));
                }

                player.playing(duration, currentPosition);
            }
        }
    }

    private void showProgressDialog() {
        if (pd == null) {
            // Built on first use only; back can cancel it, but touching outside cannot.
            pd = new CustomProgressDialog(this);
            pd.setContentText(getResources().getString(R.string.loading));
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
        }
        pd.show();
    }

    private void loadData() {
        // Loads the details of the scenic area named by the intent's audio bean; results arrive in
        // the listener set in onCreate.
        scenicDetailsManager.loadScenicDataAsync(explainAudioBean.getScenicId());
    }

    /**
     * Pages over pics, one ImageView per picture. Tapping a page first hides the intro if it is
     * showing; otherwise it opens PhotoDetailActivity with the full list and the tapped index.
     */
    private class SpotPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(SpotPlayActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // ImageLoader fills the view asynchronously with the rectangle display options.
            ImageLoader.getInstance().displayImage(pics.get(position).getPic_url(),
                    imageView, DisplayImageOptionManager.getRectangleImageOptions());
            container.addView(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mIntroTv.getVisibility() == View.VISIBLE) {
                        mIntroTv.setVisibility(View.GONE);
                    } else {

                        Intent intent = new Intent(mContext, PhotoDetailActivity.class);
                        intent.putExtra("photos", (Serializable) pics);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page is the ImageView returned from instantiateItem, so removing it undoes that
            // method's addView.
            container.removeView((ImageView) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, which is
            // needed because pics changes in place while its size may stay the same.
            return POSITION_NONE;
        }
    }

    /**
     * Callback from a thumbnail holder to the activity with the clicked adapter position.
     */
    public interface MyItemClickListener {
        public void onItemClick(View view, int postion);
    }

    /**
     * Caches one thumbnail's views and forwards clicks on the whole item view to the listener it
     * was built with.
     */
    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView, greenBorder;
        TextView textView;
        ImageView lock;
        ImageView mask;
        private MyItemClickListener mListener;

        public MyHolder(View view, MyItemClickListener listener) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            greenBorder = (ImageView) view.findViewById(R.id.iv_green_border);
            textView = (TextView) view.findViewById(R.id.tv_broadcast_name);
            lock = (ImageView) view.findViewById(R.id.iv_lock);
            mask = (ImageView) view.findViewById(R.id.iv_mask);

            mListener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getPosition gives the holder's current adapter position, which indexes
                // broadCastPointBeans.
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Puts space on the left and top of every thumbnail and adds right space only to the last one,
     * so both ends of the strip are padded.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.top = space;
            // Compares with the shared list's size, so the last loaded point gets the trailing
            // gap.
            if (parent.getChildPosition(view) == broadCastPointBeans.size() - 1)
                outRect.right = space;
        }
    }

    /**
     * Binds broadCastPointBeans to fixed-size thumbnails and marks the entry at mPosition with a
     * green border.
     */
    public class ScrollAdapter extends RecyclerView.Adapter<MyHolder> {
        private Context context;

        public ScrollAdapter(Context context) {
            this.context = context;
        }

        /**
         * Holders keep the listener present when they are created, so it must be set before any
         * holder exists; setListeners does this before data loads.
         */
        private MyItemClickListener mItemClickListener;

        public void setOnItemClickListener(MyItemClickListener listener) {
            this.mItemClickListener = listener;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_img, null);
            ViewGroup.LayoutParams params = new ViewPager.LayoutParams();
            // Each thumbnail gets a fixed size of 125 by 145 dp, converted to pixels.
            params.height = DisplayUtil.dip2px(context, 145);
            params.width = DisplayUtil.dip2px(context, 125);
            view.setLayoutParams(params);
            return new MyHolder(view, mItemClickListener);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            if (position == mPosition) {
                holder.greenBorder.setVisibility(View.VISIBLE);
                // Storing the border as the tag keeps the click handler's hide-previous step
                // working after a rebind.
                recyclerView.setTag(holder.greenBorder);
            } else {
                holder.greenBorder.setVisibility(View.INVISIBLE);
            }
            ImageLoader.getInstance().displayImage(broadCastPointBeans.get(position).getIcon_url(),
                    holder.imageView, DisplayImageOptionManager.getRectangleImageOptions());
            // A locked entry shows the lock icon and mask, with the unlock label in place of its
            // name.
            if (broadCastPointBeans.get(position).isLock()) {
                holder.lock.setVisibility(View.VISIBLE);
                holder.mask.setVisibility(View.VISIBLE);
                holder.textView.setText(R.string.unlock);
            } else {
                holder.lock.setVisibility(View.GONE);
                holder.mask.setVisibility(View.GONE);
                holder.textView.setText(broadCastPointBeans.get(position).getName());
            }
        }

        @Override
        public int getItemCount() {
            return broadCastPointBeans.size();
        }
    }
}
