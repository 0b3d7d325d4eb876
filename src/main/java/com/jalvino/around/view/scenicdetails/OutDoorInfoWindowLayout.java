/*
 * A clickable info-window view for an outdoor scenic spot: it inflates layout_info_window into
 * itself, loads the spot's thumbnail, and on click opens SpotPlayActivity for that spot. The
 * thumbnail URL and the audio data both come from the spot's first broadcast point. When that
 * point has at least one audio, the intent also carries an ExplainAudioBean built from it and, if
 * one was given, the intro broadcast point.
 */
package com.jalvino.around.view.scenicdetails;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvino.around.R;
import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.view.SpotPlayActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OutDoorInfoWindowLayout extends RelativeLayout implements View.OnClickListener {

    private ImageView spotThumbnail;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private ScenicSpotsBean scenicSpotsBean;
    private BroadCastPointBean introBroadCastBean;

    /**
     * The fields must be set before init(), which reads scenicSpotsBean to pick the thumbnail URL.
     */
    public OutDoorInfoWindowLayout(Context context, ScenicSpotsBean scenicSpotsBean, BroadCastPointBean introBroadCastBean) {
        super(context);
        this.scenicSpotsBean = scenicSpotsBean;
        this.introBroadCastBean = introBroadCastBean;
        init();
    }

    public OutDoorInfoWindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OutDoorInfoWindowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {

        // Attaches the inflated layout as children of this view, so findViewById below searches
        // inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_info_window, this, true);
        spotThumbnail = (ImageView) findViewById(R.id.iv_thumbnail);

        imageLoader = ImageLoader.getInstance();

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .showImageForEmptyUri(R.mipmap.bg_load_failed_rectangle)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.bg_load_failed_rectangle)// 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnLoading(R.mipmap.bg_loading_rectangle)// 设置图片在下载期间显示的图片
                .build();// 构建完成

        // Stays empty when the spot has no broadcast points, so the loader shows the empty-uri
        // image set in the options above.
        String url = "";

        if (scenicSpotsBean.getBroadcast_points() != null && scenicSpotsBean
                .getBroadcast_points().size() > 0) {
            url = scenicSpotsBean.getBroadcast_points().get(0)
                    .getIcon_url();
        }

        imageLoader.displayImage(url, spotThumbnail,
                imageOptions);

        // The whole view is the click target, not only the thumbnail.
        setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intentSpotPlay = new Intent(getContext(), SpotPlayActivity.class);
        intentSpotPlay.putExtra("spotId", scenicSpotsBean.getId());
        // The activity starts only when the first broadcast point has at least one audio; with no
        // points or no audio, the click builds the intent and stops there.
        if (scenicSpotsBean.getBroadcast_points() != null && scenicSpotsBean.getBroadcast_points().size() > 0) {
            BroadCastPointBean poi = scenicSpotsBean.getBroadcast_points().get(0);

            if (poi.getAudios() != null && poi.getAudios().size() > 0) {
                // Uses the id and URL of the first audio only; the point's scenic id is a string
                // turned into an int by Integer.parseInt, which throws NumberFormatException on
                // non-numeric text.
                ExplainAudioBean explainAudioBean = new ExplainAudioBean(poi.getAudios()
                        .get(0).getAudio_id(), poi.getName(), poi.getIntro(),
                        poi.getIcon_url(), poi.getAudios().get(0).getAudio_url(), poi.getId(), scenicSpotsBean.getId(), Integer.parseInt(poi.getScenic_id())
                        , 2);
                intentSpotPlay.putExtra("audioData", explainAudioBean);

                if (introBroadCastBean != null) {
                    intentSpotPlay.putExtra("floorIntro", introBroadCastBean);
                }

                getContext().startActivity(intentSpotPlay);
            }
        }
    }
}
