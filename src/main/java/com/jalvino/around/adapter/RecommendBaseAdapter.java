/*
 * Binds a list of scenic items to rows that show an image, a name, the area and counts, optional
 * category tags, and an inline audio player widget. When built, the adapter reads the last-played
 * record from SPUtil as JSON. getView uses its type and scenic id to find the row to sync with the
 * shared AudioService player. The same happens for any row whose audio URL equals the player's
 * current URL. mAmrl tracks that one synced widget: onClick swaps it to the tapped row before
 * starting playback through PlayManager, and notifyDataSetChanged resets it before rows are bound
 * again.
 */
package com.jalvino.around.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvino.around.R;
import com.jalvino.around.audio.AudioUtil;
import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.bean.response.AreaBean;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.bean.response.CateBean;
import com.jalvino.around.bean.response.ScenicBean;
import com.jalvino.around.holder.RecommendBaseHolder;
import com.jalvino.around.manager.PlayManager;
import com.jalvino.around.service.AudioService;
import com.jalvino.around.utils.DisplayUtil;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.utils.ScreenUtil;
import com.jalvino.around.view.ScenicListFragment;
import com.jalvino.around.widget.AudioManagerRelativeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecommendBaseAdapter extends BaseAdapter implements View.OnClickListener {
    private List<ScenicBean> scenics;
    private List<CateBean> cates;
    private int padding;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private DisplayMetrics metrics;
    /**
     * The single player widget kept in step with AudioService. It is null until getView or onClick
     * picks a row.
     */
    private AudioManagerRelativeLayout mAmrl = null;
    int type = 0;
    int fromType = 0;
    private Context mContext;
    /**
     * Together with type, this comes from the saved last-played record. It stays -1, and type
     * stays 0, when no record is saved.
     */
    int lastScenicBeanId = -1;

    public RecommendBaseAdapter(Context context, List<ScenicBean> scenics, ImageLoader imageLoader) {
        mContext = context;
        this.scenics = scenics;
        inflater = LayoutInflater.from(context);
        cates = new ArrayList<CateBean>();
        this.imageLoader = imageLoader;
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        metrics = ScreenUtil.getDisplayMetrics((Activity) context);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_load_failed_rectangle)
                .showImageOnFail(R.mipmap.bg_load_failed_rectangle)
                .showImageOnLoading(R.mipmap.bg_loading_rectangle)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .build();
        String lastPlay = SPUtil.getAppInformationLastPlayed(mContext);
        if (!TextUtils.isEmpty(lastPlay)) {

            Gson gson = new Gson();
            // Only type and scenic id are kept. A row is synced on binding when type is 1 and its
            // scenic id matches.
            ExplainAudioBean bean = gson.fromJson(lastPlay, ExplainAudioBean.class);
            type = bean.getType();
            lastScenicBeanId = bean.getScenicId();

        }
        mAmrl = null;
    }

    /**
     * Unlike the other constructor, this one records fromType and computes padding as 3dp in
     * pixels, which sizes the tag labels. The other constructor leaves both at 0.
     */
    public RecommendBaseAdapter(Context context, List<ScenicBean> scenics, ImageLoader imageLoader,int fromType) {
        mContext = context;
        this.scenics = scenics;
        this.fromType = fromType;
        cates = new ArrayList<CateBean>();
        inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        metrics = ScreenUtil.getDisplayMetrics((Activity) context);
        padding = DisplayUtil.dip2px(mContext, 3);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_load_failed_rectangle)
                .showImageOnFail(R.mipmap.bg_load_failed_rectangle)
                .showImageOnLoading(R.mipmap.bg_loading_rectangle)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .build();
        String lastPlay = SPUtil.getAppInformationLastPlayed(mContext);
        if (!TextUtils.isEmpty(lastPlay)) {

            Gson gson = new Gson();
            ExplainAudioBean bean = gson.fromJson(lastPlay, ExplainAudioBean.class);
            type = bean.getType();
            lastScenicBeanId = bean.getScenicId();

        }
        mAmrl = null;
    }

    @Override
    public int getCount() {
        return scenics.size();
    }

    @Override
    public Object getItem(int position) {
        return scenics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the bean's hashCode, so it depends on how ScenicBean defines hashCode, not on
        // the row's position.
        return scenics.get(position).hashCode();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendBaseHolder myViewHolder;
        if (convertView == null) {
            myViewHolder = new RecommendBaseHolder();
            convertView = inflater.inflate(R.layout.item_recommend, null);
            myViewHolder.scenicIv = (ImageView) convertView.findViewById(R.id.iv_scenic);
            myViewHolder.mAudioManagerRelativeLayout = (AudioManagerRelativeLayout) convertView.findViewById(R.id.player_item);
            myViewHolder.scenicNameTv = (TextView) convertView.findViewById(R.id.tv_scenic_name);
            myViewHolder.scenicAddTv = (TextView) convertView.findViewById(R.id.tv_scenic_address);
            myViewHolder.collectNumIv = (ImageView) convertView.findViewById(R.id.iv_collect_num);
            myViewHolder.collectNumTv = (TextView) convertView.findViewById(R.id.tv_collect_num);
            myViewHolder.playNumTv = (TextView) convertView.findViewById(R.id.tv_play_num);
            myViewHolder.tagLl = (LinearLayout) convertView.findViewById(R.id.ll_tag);
            myViewHolder.scenicMarkTv = (TextView) convertView.findViewById(R.id.tv_scenic_mark);
            myViewHolder.divider = convertView.findViewById(R.id.view_divider);
            convertView.setTag(myViewHolder);
        } else {
            myViewHolder = (RecommendBaseHolder) convertView.getTag();
        }

        // Both branches are needed because recycled rows keep the visibility from their earlier
        // position. Only the last row hides its divider.
        if(position == scenics.size()-1){
            myViewHolder.divider.setVisibility(View.GONE);
        }else{
            myViewHolder.divider.setVisibility(View.VISIBLE);
        }

        ScenicBean scenicBean = scenics.get(position);
        myViewHolder.scenicNameTv.setText(scenicBean.getName());
        String url = scenicBean.getIntro_pic_id();
        int picWidth ;
        // Wide screens request two thirds of the width. For example, 1080 px gives 720, while a
        // 480 px screen uses its full 480.
        if (metrics.widthPixels >= 720) {
            picWidth = metrics.widthPixels * 2 / 3;
        } else {
            picWidth = metrics.widthPixels;
        }
        // The chosen width is added to the image URL as a query parameter. For example, a 720 px
        // request ends in ?imageView2/0/w/720/interlace/1.
        imageLoader.displayImage(url + "?imageView2/0/w/" + picWidth + "/interlace/1",
                myViewHolder.scenicIv, options);

        if(fromType == ScenicListFragment.COME_FROM_NAVIGATE){
            // cates is reused for each row, so it is cleared first. removeAllViews stops a
            // recycled row from piling up tags from earlier items.
            cates.clear();
            cates.addAll(scenicBean.getCate());
            myViewHolder.tagLl.removeAllViews();
            if (cates != null && cates.size() > 0) {
                for (CateBean cate : cates) {
                    if (cate != null) {
                        setTextView(cate.getName(),myViewHolder.tagLl);
                    }
                }
            }
        }

        LogUtil.i("type",ScenicListFragment.TYPE+"");
        // Resets the recycled widget first, so it does not keep showing the playing or paused
        // state of whatever item it bound before.
        myViewHolder.mAudioManagerRelativeLayout.endPlay();
        if (scenicBean.getAudios() != null && scenicBean.getAudios().size() > 0) {
            myViewHolder.mAudioManagerRelativeLayout.setVisibility(View.VISIBLE);
            // The tag carries the bean to onClick, which reads the scenic item back from the
            // clicked view.
            myViewHolder.mAudioManagerRelativeLayout.setTag(scenicBean);
            myViewHolder.mAudioManagerRelativeLayout.setOnClickListener(this);
            AudioBean audioBean = AudioUtil.getAudioBean(mContext, scenicBean.getAudios(), scenicBean.getId());
            String audio_url = audioBean.getAudio_url();
            myViewHolder.mAudioManagerRelativeLayout.setPlayUrl(audio_url);

            // Matches the saved last-played record. If AudioService has a player, the widget shows
            // playing, or paused at the player's current position out of its duration.
            if (type == 1 && lastScenicBeanId == scenicBean.getId()) {
                LogUtil.i("ddd3",scenicBean.getName()+"");
                mAmrl = myViewHolder.mAudioManagerRelativeLayout;
                if(AudioService.mMediaPlayer!=null) {
                    if (AudioService.mMediaPlayer.isPlaying()) {
                        mAmrl.initPlaying(AudioService.mMediaPlayer.getImage_url());
                    } else {
                        mAmrl.initPause(AudioService.mMediaPlayer.getImage_url(), AudioService.mMediaPlayer.getDuration(),AudioService.mMediaPlayer.getCurrentPosition());
                    }
                }
            }
            // A second match on the player's current URL. It can pick this row even when the saved
            // record points elsewhere. When several rows match, the last one bound becomes mAmrl.
            if(AudioService.mMediaPlayer!=null&&AudioService.mMediaPlayer.getUrl().equals(audio_url)){
                mAmrl = myViewHolder.mAudioManagerRelativeLayout;
                if(AudioService.mMediaPlayer!=null) {
                    if (AudioService.mMediaPlayer.isPlaying()) {
                        mAmrl.initPlaying(AudioService.mMediaPlayer.getImage_url());
                    } else {
                        mAmrl.initPause(AudioService.mMediaPlayer.getImage_url(), AudioService.mMediaPlayer.getDuration(),AudioService.mMediaPlayer.getCurrentPosition());
                    }
                }
            }
        } else {
            myViewHolder.mAudioManagerRelativeLayout.setVisibility(View.GONE);
            myViewHolder.mAudioManagerRelativeLayout.setTag(null);
            myViewHolder.mAudioManagerRelativeLayout.setPlayUrl(null);
        }

        List<AreaBean> areas = scenicBean.getAreas();
        if (areas != null && areas.size() != 0) {
            // Shows the spot count followed by a label, for example "12个讲解点".
            myViewHolder.scenicMarkTv.setText(scenicBean.getSpots_count()+"个讲解点");
            String address = areas.get(0).getName();
            if (areas.size() > 1) {
                // At most two area names are joined. For example, areas A, B and C give "A·B", and
                // the third is ignored.
                address = address + "·" + areas.get(1).getName();
            }
            myViewHolder.scenicAddTv.setText(address);
            // Caps the displayed play count. For example, 120000 shows as "99999", while 500 shows
            // as "500".
            if (scenicBean.getAudios_count() > 99999) {
                myViewHolder.playNumTv.setText("99999");
            } else {
                myViewHolder.playNumTv.setText(String.valueOf(scenicBean.getAudios_count()));
            }
        } else {
            // A recycled row keeps nothing from its previous item.
            myViewHolder.scenicMarkTv.setText("");
            myViewHolder.scenicAddTv.setText("");
            myViewHolder.playNumTv.setText("");
        }

        return convertView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_item:
                ScenicBean scenicBean = (ScenicBean) v.getTag();
                if (scenicBean.getAudios() != null && scenicBean.getAudios().size() > 0) {
                    // The audio is re-selected the same way getView chose the row's URL, and
                    // nothing happens if it has no URL.
                    AudioBean highAudio = AudioUtil.getAudioBean(mContext, scenicBean.getAudios(), scenicBean.getId());
                    if (highAudio != null && !TextUtils.isEmpty(highAudio.getAudio_url())) {
                        if (mAmrl != null) {
                            // Resets the previously synced row before this widget takes over, so
                            // only one row shows player state.
                            mAmrl.endPlay();
                        }
                        mAmrl = (AudioManagerRelativeLayout) v;
                        // Syncs with the player's state as it is before the new play request
                        // below.
                        if(AudioService.mMediaPlayer!=null) {
                            if (AudioService.mMediaPlayer.isPlaying()) {
                                mAmrl.initPlaying(AudioService.mMediaPlayer.getImage_url());
                            } else {
                                mAmrl.initPause(AudioService.mMediaPlayer.getImage_url(), AudioService.mMediaPlayer.getDuration(),AudioService.mMediaPlayer.getCurrentPosition());
                            }
                        }

                        // The -1 pair and the trailing 1 are passed as they are. The 1 is the same
                        // type value that getView tests for in the saved record.
                        PlayManager.play(mContext, highAudio.getAudio_id(), scenicBean.getName(), scenicBean.getIntro(),
                                scenicBean.getIntro_pic_id(), highAudio.getAudio_url(), -1, -1, scenicBean.getId(), 1);
                        highAudio.setIs_playing(true);
                    }
                } else {
                    Toast.makeText(mContext, "无语音文件可播放", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * May return null if no row has been synced yet or since the last notifyDataSetChanged.
     */
    public AudioManagerRelativeLayout getAudioManagerRelativeLayout() {
        return mAmrl;
    }

    @Override
    public void notifyDataSetChanged() {
        LogUtil.i("ddd4","www");
        // Clears the tracked widget so the next binding pass can choose it again from the current
        // data and player state.
        if (mAmrl != null) {
            mAmrl.endPlay();
        }
        mAmrl = null;
        super.notifyDataSetChanged();
    }

    private void setTextView(String str, ViewGroup viewGroup) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The left margin is twice the padding. At 3dp on a density-2 screen, padding is 6 px, so
        // the margin is 12 px and the vertical padding is 3 px.
        params.setMargins(padding * 2, 0, 0, 0);
        TextView text = new TextView(mContext);
        text.setLayoutParams(params);
        text.setText(str);
        text.setGravity(Gravity.CENTER);
        // setTextSize(float) takes scaled pixels, so the tags follow the user's font-size setting.
        text.setTextSize(10);
        text.setSingleLine(true);
        text.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        text.setBackgroundResource(R.drawable.bg_text_green2);
        text.setPadding(padding, padding / 2, padding, padding / 2);
        viewGroup.addView(text);
    }



}
