/*
 * Lists a scenic area's unlocked broadcast points, lets the user filter them by number and name,
 * and starts playback either in a separate player screen or through AudioService. onCreate drops
 * locked points and keeps only their count for a list footer, so broadCastPoints holds the full
 * unlocked list and mSearchList holds the visible subset that SpotAdapter renders. The search
 * watcher rebuilds mSearchList from broadCastPoints and refreshes the adapter. Playback state
 * arrives on the main thread as EventBus AudioEvents, which are routed to a row's player widget
 * through the point id stored as that widget's tag. The share dialog and the favorite request both
 * use the first entry of the full unlocked list.
 */
package com.jalvino.around.view.navigate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.jalvino.around.service.AudioService;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.SpotPlayActivity;
import com.jalvino.around.widget.AudioManagerRelativeLayout;
import com.jalvino.around.widget.customdialog.ShareDialog;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScenicSpotsActivity extends AppCompatActivity
        implements View.OnClickListener, ShareDialog.OnCollectClick {
    private ImageView back;
    private TextView title;
    private ImageView map;
    private ImageView more;
    private ListView listView;

    /**
     * Full set of unlocked points; onCreate replaces this initial list with the one from the
     * intent, and the search filter reads from it.
     */
    private ArrayList<BroadCastPointBean> broadCastPoints = new ArrayList<>();
    /**
     * The adapter reads mSearchList on every call, so changing that list and calling
     * notifyDataSetChanged is enough to change what is shown.
     */
    private SpotAdapter adapter = new SpotAdapter();
    private String titleName;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private EditText mEditText;
    private String mSearchText;
    /**
     * Points currently visible; the adapter, the item click handler and play all index into it.
     */
    private ArrayList<BroadCastPointBean> mSearchList = new ArrayList<>();
    /**
     * Once set to true, this flag is never cleared, so every later click also attaches whatever
     * entry is first in mSearchList at that moment.
     */
    private boolean has_floorIntro = false;
    private ShareDialog shareDialog;
    private Context mContext;
    //获得屏幕宽高
    private DisplayMetrics metrics;
    /**
     * Number of locked points removed in onCreate; initView reads it to decide on the footer, so
     * the filtering has to happen first.
     */
    private int lockNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The cast assumes the extra was stored as a serializable ArrayList, which is what open
        // passes for an ArrayList argument.
        broadCastPoints = (ArrayList<BroadCastPointBean>) getIntent()
                .getSerializableExtra("broadCastPointBeans");

        // mSearchList is used as a scratch list here; afterwards both lists hold the same unlocked
        // points, in the same order, as two separate lists.
        mSearchList.clear();
        for (BroadCastPointBean broadCastPointBean : broadCastPoints) {
            if (broadCastPointBean.isLock()) {
                lockNum++;
                continue;
            }
            mSearchList.add(broadCastPointBean);
        }
        broadCastPoints.clear();
        broadCastPoints.addAll(mSearchList);


        LogUtil.i("播报点数据", broadCastPoints.toString());


        titleName = getIntent().getStringExtra("titleName");

        setContentView(R.layout.activity_scenic_spots);

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.mipmap.square_loading_failed)
                .showImageOnFail(R.mipmap.square_loading_failed)
                .showImageOnLoading(R.mipmap.square_loading)
                .build();

        initView();
        // initView has already added any footer before this call, which older ListView versions
        // require.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //底部提示语不响应点击
                if (position == adapter.getCount()) {
                    // With a footer present, its position equals the number of data rows, so this
                    // catches taps on the footer text.
                    return;
                }
                //判断第一条数据是否是概要介绍
                if (mSearchList.size() > 2) {
                    // With at least three visible entries, a first entry whose scenic_id differs
                    // from the second's is treated as an overview and takes the second's id. For
                    // example, ids "0","7","7" set the flag and turn the first id into "7".
                    if (!(mSearchList.get(1).getScenic_id().equals(mSearchList.get(0).getScenic_id()))) {
                        has_floorIntro = true;
                        mSearchList.get(0).setScenic_id(mSearchList.get(1).getScenic_id() + "");
                    }
                }
                // Position indexes mSearchList directly because the footer comes after all data
                // rows.
                BroadCastPointBean poi = mSearchList.get(position);
                //如果是锁住的景点点击提示
                if (poi.isLock()) {
                    ToastUtil.showShortToast(ScenicSpotsActivity.this, R.string.it_is_locked);
                    return;
                }
                Intent intentSpotPlay = new Intent(ScenicSpotsActivity.this, SpotPlayActivity.class);
                //取第一条音频数据; a point without audio entries opens the player with none.
                AudioBean audio = poi.getAudios().isEmpty() ? new AudioBean() : poi.getAudios().get(0);
                // Integer.parseInt throws NumberFormatException if the spot or scenic id is not a
                // plain decimal integer.
                ExplainAudioBean explainAudioBean = new ExplainAudioBean(audio.getAudio_id()
                        , poi.getName(), poi.getIntro(), poi.getIcon_url(), audio.getAudio_url(),
                        poi.getId(), Integer.parseInt(poi.getScenic_spot_id()),
                        Integer.parseInt(poi.getScenic_id()), 2);
                intentSpotPlay.putExtra("audioData", explainAudioBean);

                if (has_floorIntro) {
                    // The first visible entry travels to the player as the "floorIntro" extra.
                    intentSpotPlay.putExtra("floorIntro", mSearchList.get(0));
                }
                startActivity(intentSpotPlay);
            }
        });
        setListener();
        // Registration pairs with the unregister call in onDestroy; in between, onEventMainThread
        // receives audio events.
        EventBus.getDefault().register(this);
        metrics = new DisplayMetrics();
        // metrics is filled with the default display's size.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


    }

    /**
     * Entry point for other screens; the extra keys must match the ones read in onCreate, and the
     * list has to be a Serializable implementation or the cast throws.
     */
    public static void open(Context context, String titleName, List<BroadCastPointBean> broadCastPointBeans) {
        Intent intent = new Intent(context, ScenicSpotsActivity.class);
        intent.putExtra("titleName", titleName);
        intent.putExtra("broadCastPointBeans", (Serializable) broadCastPointBeans);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Without this, EventBus keeps a reference to the destroyed activity and keeps delivering
        // events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //初始化控件
    private void initView() {
        back = (ImageView) findViewById(R.id.iv_actionbar_back);
        title = (TextView) findViewById(R.id.tv_actionbar_title);
        map = (ImageView) findViewById(R.id.iv_actionbar_map);
        more = (ImageView) findViewById(R.id.iv_actionbar_more);

        listView = (ListView) findViewById(R.id.lv_content);
        //设置lockNum
        if (lockNum > 0) {
            // The footer is added only when some points are locked; its text reports lockNum.
            TextView tv = new TextView(this);
            tv.setText("还有" + lockNum + "个讲解点会在您达到该景区周边时自动解锁");
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            listView.addFooterView(tv);
        }

        title.setText(titleName);
        mEditText = (EditText) findViewById(R.id.et_search);
    }

    //给button添加监听事件
    private void setListener() {
        // The back and map buttons both just finish; the title listener falls through the switch
        // in onClick without any action.
        back.setOnClickListener(this);
        title.setOnClickListener(this);
        map.setOnClickListener(this);
        more.setOnClickListener(this);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is trimmed and upper-cased, but names are compared as stored. For
                // example, number "a3" and name "Gate" give "A3Gate", which matches "3g" (as "3G")
                // but not "gate" (as "GATE").
                mSearchText = mEditText.getText().toString().trim().toUpperCase();
                // The visible list is rebuilt from broadCastPoints on every edit, so locked points
                // can never show up in results.
                mSearchList.clear();
                if (mSearchText == null || mSearchText.equals("")) {
                    mSearchList.addAll(broadCastPoints);
                } else {
                    int j = broadCastPoints.size();
                    for (int i = 0; i < j; i++) {
                        //如果数字和名字联合查询
                        String code_name = broadCastPoints.get(i).getNumber().toUpperCase() + broadCastPoints.get(i).getName();
                        // A plain substring test on number followed by name, so a query may span
                        // the end of the number and the start of the name.
                        if (code_name.contains(mSearchText)) {
                            mSearchList.add(broadCastPoints.get(i));
                        }
                    }
                }
                // Without this refresh, the ListView would keep its old row count while the
                // backing list has already changed.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_actionbar_back:
                finish();
                break;
            case R.id.iv_actionbar_map:
                finish();
                break;
            case R.id.iv_actionbar_more:
                // The dialog is built once, from the first entry of the full unlocked list, so a
                // search that matches nothing does not matter. Later searches do not change the
                // text or id it holds.
                if (shareDialog == null) {
                    // Needs at least one unlocked point, since get(0) is read; the scenic id must
                    // parse as an integer.
                    shareDialog = new ShareDialog(this, titleName, "",
                            "", broadCastPoints.get(0).getIntro()
                            , Integer.parseInt(broadCastPoints.get(0).getScenic_id()), 1);
                    shareDialog.setOnCollectClick(this);
                }
                shareDialog.show();
                break;
        }
    }

    /**
     * 开启音频播放
     */
    private void play(BroadCastPointBean poi) {
        // The scenic id passed in comes from the first visible entry; a row exists to be tapped,
        // so the list is not empty at that point.
        AudioBean audioBean = AudioUtil
                .getAudioBean(this, poi.getAudios(),
                        Integer.parseInt(mSearchList.get(0).getScenic_id()));
        // A missing bean or an empty URL shows the no-data toast instead of starting the service.
        if (audioBean != null && !TextUtils.isEmpty(audioBean.getAudio_url())) {
            Intent intent = new Intent(this, AudioService.class);
            ExplainAudioBean explainAudioBean = new ExplainAudioBean(audioBean.getAudio_id(),
                    poi.getName(), poi.getIntro(),
                    poi.getIcon_url(),
                    audioBean.getAudio_url(),
                    poi.getId(),
                    Integer.parseInt(poi.getScenic_spot_id()),
                    Integer.parseInt(poi.getScenic_id()), 2);
            intent.putExtra("audioData", explainAudioBean);
            // The service receives the same audioData extra shape that the player screen receives
            // from the item click.
            startService(intent);
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_broadcast_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds a row's subviews so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        public ImageView thumbnail;
        public ImageView lock;
        public ImageView mask;
        public TextView title;
        public TextView discription;
        public TextView collectCount;
        public TextView playCount;
        public AudioManagerRelativeLayout audioPlayer;
    }

    private class SpotAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSearchList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSearchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the bean's hashCode, so two equal beans report the same id.
            return mSearchList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated only when the ListView has no recycled view to reuse;
            // otherwise the holder is read back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ScenicSpotsActivity.this)
                        .inflate(R.layout.item_scenic_spots, null);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
                holder.lock = (ImageView) convertView.findViewById(R.id.iv_lock);
                holder.mask = (ImageView) convertView.findViewById(R.id.iv_mask);
                holder.title = (TextView) convertView.findViewById(R.id.tv_spot_title);
                holder.discription = (TextView) convertView.findViewById(R.id.tv_spot_content);
                holder.collectCount = (TextView) convertView.findViewById(R.id.tv_spot_col_num);
                holder.playCount = (TextView) convertView.findViewById(R.id.tv_spot_play_num);
                holder.audioPlayer = (AudioManagerRelativeLayout) convertView.findViewById(R.id.iv_spot_play);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final BroadCastPointBean broadCastPoint = mSearchList.get(position);

            imageLoader.displayImage(broadCastPoint.getIcon_url(), holder.thumbnail, options);
            // Both branches set visibility because a recycled row keeps its previous state.
            if (broadCastPoint.isLock()) {
                holder.lock.setVisibility(View.VISIBLE);
                holder.mask.setVisibility(View.VISIBLE);
            } else {
                holder.lock.setVisibility(View.GONE);
                holder.mask.setVisibility(View.GONE);
            }

            holder.title.setText(broadCastPoint.getNumber() + broadCastPoint.getName());
            holder.discription.setText(broadCastPoint.getIntro());

            // A point with no audio entries shows 0 plays.
            if (broadCastPoint.getAudios().size() > 0) {
                holder.playCount.setText(broadCastPoint.getAudios().get(0).getAudio_count());
            } else {
                holder.playCount.setText(String.valueOf(0));
            }

            AudioBean audioBean = AudioUtil.getAudioBean(ScenicSpotsActivity.this,
                    broadCastPoint.getAudios(), Integer.parseInt(mSearchList.get(0).getScenic_id()));

            // The Integer tag lets onEventMainThread find this widget by point id; findViewWithTag
            // compares with equals, so the event id must be an equal Integer.
            holder.audioPlayer.setTag(Integer.valueOf(broadCastPoint.getId()));
            //判断当前景点音频是否在播放
            if (audioBean != null && !TextUtils.isEmpty(audioBean.getAudio_url())) {
                // The row shows live progress only when the service's static player holds this
                // point's URL and is playing. With the same URL while paused, the widget is left
                // as it was.
                if (AudioService.mMediaPlayer != null &&
                        AudioService.mMediaPlayer.getUrl().equals(audioBean.getAudio_url())) {
                    if (AudioService.mMediaPlayer.isPlaying()) {
                        holder.audioPlayer.readyToPlay(broadCastPoint.getIcon_url());
                        holder.audioPlayer.newPlay(AudioService.mMediaPlayer.getDuration(),
                                AudioService.mMediaPlayer.getCurrentPosition());
                    }
                } else {
                    // A different URL, or no playable audio at all, resets the widget so a
                    // recycled row does not show another point's progress.
                    holder.audioPlayer.endPlay();
                }
            } else {
                holder.audioPlayer.endPlay();
            }


            // The listener is replaced on every bind so that the captured broadCastPoint is always
            // the row's current point.
            holder.audioPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (broadCastPoint.isLock()) {
                        ToastUtil.showShortToast(ScenicSpotsActivity.this, R.string.it_is_locked);
                        return;
                    }
                    play(broadCastPoint);
                }
            });

            return convertView;
        }
    }

    @Override
    public void clickCollect() {
        // The favorite request body holds the first unlocked point's scenic id and type 1.
        CollectionRequest requestBean = new CollectionRequest();
        // Always favorites the scenic_id of the first entry in the full unlocked list, with type 1.
        requestBean.setFavId(Integer.parseInt(broadCastPoints.get(0).getScenic_id()));
        requestBean.setType(1);

        // The empty braces make an anonymous subclass, which keeps BaseResponseBean as a type
        // argument of its generic superclass at runtime.
        JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>("http://api.travelguide.example/add_favorite/v2?") {
        };
        //设置参数
        request.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean data, Response<BaseResponseBean> response) {
                // Each callback calls super first, then shows a toast on mContext.
                super.onSuccess(data, response);
                Toast.makeText(mContext, mContext.getString(R.string.collect_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                super.onFailure(e, response);
                Toast.makeText(mContext, mContext.getString(R.string.collect_failed), Toast.LENGTH_SHORT).show();
            }

            // A cancel shows the same failure message as an error.
            @Override
            public void onCancel(BaseResponseBean data, Response<BaseResponseBean> response) {
                super.onCancel(data, response);
                Toast.makeText(mContext, mContext.getString(R.string.collect_failed), Toast.LENGTH_SHORT).show();
            }
        });

        request.setHttpBody(new JsonBody(requestBean));
        // The request runs asynchronously, so this method returns before any toast appears.
        LiteHttpUtils.getInstance().executeAsync(request);
    }

    /**
     * Under EventBus's naming rule, a method with this name is called on the main thread for every
     * posted AudioEvent while the activity is registered.
     */
    public void onEventMainThread(AudioEvent audioEvent) {
        // Only events of type 2 concern this screen; others are ignored.
        if (audioEvent.getType() != 2) {
            return;
        }
        // The view is null when the point's row is not currently on screen, so every branch checks
        // for it before updating.
        View view = listView.findViewWithTag(audioEvent.getBroadCastId());
        int code = audioEvent.getCode();
        LogUtil.i("ddd", code + "");
        // Each code maps to one widget call, with progress values read from AudioService's static
        // player rather than from the event.
        if (code == AudioEvent.READY_PLAY) {
            if (view != null) {
                ((AudioManagerRelativeLayout) view).readyToPlay(audioEvent.getImage_url());
            }
        } else if (code == AudioEvent.NEW_PLAY) {
            if (view != null) {
                ((AudioManagerRelativeLayout) view).newPlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getDuration());
            }
        } else if (code == AudioEvent.REPLAY) {
            if (view != null) {
                ((AudioManagerRelativeLayout) view).rePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());
            }

        } else if (code == AudioEvent.PAUSE_PLAY) {
            if (view != null) {
                ((AudioManagerRelativeLayout) view).pausePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());
            }
        } else if (code == AudioEvent.END_PLAY) {
            if (view != null) {
                ((AudioManagerRelativeLayout) view).endPlay();
            }
        } else if (code == AudioEvent.PLAY_ERROR) {
            if (view != null) {
                ((AudioManagerRelativeLayout) view).endPlay();
            }
            // The error toast appears even when the row is off screen.
            Toast.makeText(ScenicSpotsActivity.this, getResources().getString(R.string.play_error), Toast.LENGTH_SHORT).show();
            return;
        } else if (code == AudioEvent.PLAYING) {
            // Position and duration are read and logged even when no row matches the event.
            int currentPosition = AudioService.mMediaPlayer.getCurrentPosition();
            int duration = AudioService.mMediaPlayer.getDuration();
            LogUtil.i("player", "currentPosition:" + currentPosition + "-duration:" + duration);
            if (view != null) {
                ((AudioManagerRelativeLayout) view).playing(duration, currentPosition);
            }

        }
    }
}
