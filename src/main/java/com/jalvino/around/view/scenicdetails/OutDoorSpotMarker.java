/*
 * Ties one outdoor scenic spot to two views: a marker icon and an info window that starts hidden.
 * Tapping the icon plays the spot's first broadcast point through PlayManager and then shows the
 * window, unless that spot's audio is already playing. The tap is also reported to the shared
 * MarkersManager, which hides the window after five seconds or when another marker is clicked.
 * Tapping the window opens SpotPlayActivity with the spot's audio data. Callers attach both views
 * to a RelativeLayout and call invalidateLocation with the screen point the marker should stand
 * on.
 */
package com.jalvino.around.view.scenicdetails;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvino.around.R;
import com.jalvino.around.audio.AudioUtil;
import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.manager.PlayManager;
import com.jalvino.around.service.AudioService;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.SpotPlayActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OutDoorSpotMarker extends BaseMarker implements View.OnClickListener {
    private OutDoorMarkerRelativeLayout outDoorMarker;
    /**
     * Inflated with a null root, so the root layout attributes of layout_info_window are not
     * applied; attachInfoWindowToParent supplies the layout params.
     */
    private View infoWindow;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private Context context;
    private ImageView spotThumbnail;
    private boolean isPlaying = false;


    public static final float SPOT_MARKER_WIDTH_RATIO = 0.06666667f;
    public static final float SPOT_MARKER_HEIGHT_RATIO = 0.075f;
    public static final float SPOT_INFO_WINDOW_WIDTH_RATIO = 0.4f;
    public static final float SPOT_INFO_WINDOW_HEIGHT_RATIO = 0.3f;

    private MarkersManager markersManager;
    private BroadCastPointBean introBroadCastBean;

    /**
     * scenicSpotsBean must be assigned before initInfoWindow reads it; the marker view's index
     * label also comes from it.
     */
    public OutDoorSpotMarker(Context context, int scenicId, ScenicSpotsBean scenicSpotsBean, MarkersManager markersManager, BroadCastPointBean introBroadCastBean) {
        this.scenicId = scenicId;
        this.scenicSpotsBean = scenicSpotsBean;
        this.markersManager = markersManager;
        this.context = context;
        this.introBroadCastBean = introBroadCastBean;


        outDoorMarker = new OutDoorMarkerRelativeLayout(context, scenicSpotsBean);

        infoWindow = LayoutInflater.from(context).inflate(
                R.layout.layout_info_window, null);
        initInfoWindow();

        infoWindow.setVisibility(View.GONE);

        outDoorMarker.setOnClickListener(this);
    }

    private void initInfoWindow() {

        spotThumbnail = (ImageView) infoWindow.findViewById(R.id.iv_thumbnail);

        imageLoader = ImageLoader.getInstance();

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .showImageForEmptyUri(R.mipmap.bg_load_failed_rectangle)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.bg_load_failed_rectangle)// 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnLoading(R.mipmap.bg_loading_rectangle)// 设置图片在下载期间显示的图片
                .build();// 构建完成

        String url = "";

        if (scenicSpotsBean.getBroadcast_points() != null && scenicSpotsBean
                .getBroadcast_points().size() > 0) {
            url = scenicSpotsBean.getBroadcast_points().get(0)
                    .getIcon_url();
        }

        imageLoader.displayImage(url, spotThumbnail,
                imageOptions);

        infoWindow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both views share this listener and are told apart by identity; audio is started before
        // the window is shown.
        if (v == outDoorMarker) {
            play();
            showInfoWindow();
        } else if (v == infoWindow) {

            Intent intentSpotPlay = new Intent(context, SpotPlayActivity.class);
            intentSpotPlay.putExtra("spotId", scenicSpotsBean.getId());
            // Same rule as the icon tap path in OutDoorInfoWindowLayout: the activity starts only
            // when the first broadcast point has at least one audio.
            if (scenicSpotsBean.getBroadcast_points() != null && scenicSpotsBean.getBroadcast_points().size() > 0) {
                BroadCastPointBean poi = scenicSpotsBean.getBroadcast_points().get(0);

                if (poi.getAudios() != null && poi.getAudios().size() > 0) {
                    ExplainAudioBean explainAudioBean = new ExplainAudioBean(poi.getAudios()
                            .get(0).getAudio_id(), poi.getName(), poi.getIntro(),
                            poi.getIcon_url(), poi.getAudios().get(0).getAudio_url(), poi.getId(), scenicSpotsBean.getId(), Integer.parseInt(poi.getScenic_id())
                            , 2);
                    intentSpotPlay.putExtra("audioData", explainAudioBean);

                    if (introBroadCastBean != null) {
                        intentSpotPlay.putExtra("floorIntro", introBroadCastBean);
                    }

                    context.startActivity(intentSpotPlay);
                }
            }
        }
    }

    public void showInfoWindow() {
        if (infoWindow.getVisibility() != View.VISIBLE) {
            // Compares the spot id reported by the static AudioService player with this spot's id;
            // while that player is playing this spot, the window stays hidden.
            if (AudioService.mMediaPlayer != null && AudioService
                    .mMediaPlayer.isPlaying() && AudioService.mMediaPlayer.getSpot_id() == scenicSpotsBean.getId()) {//判断声音是否播放

            } else {
                infoWindow.setVisibility(View.VISIBLE);
            }

        }
        // Runs even when the window stays hidden, so the previous selection is still closed and a
        // five-second hide is still queued.
        markersManager.onMarkerClick(this);
    }

    public void play() {
        List<BroadCastPointBean> pois = scenicSpotsBean.getBroadcast_points();
        if (pois != null && pois.size() >= 1) {
            BroadCastPointBean poi = pois.get(0);
            // AudioUtil picks the AudioBean from the point's audios; a null result means there is
            // nothing to play, and a toast is shown instead.
            AudioBean audioBean = AudioUtil.getAudioBean(context, poi.getAudios(), Integer.parseInt(poi.getScenic_id()));
            if (audioBean == null) {
                Toast.makeText(context, R.string.no_broadcast_data, Toast.LENGTH_SHORT).show();
            } else {
                PlayManager.play(context, audioBean.getAudio_id(),
                        poi.getName(),
                        poi.getIntro(), poi.getIcon_url(),
                        audioBean.getAudio_url(), poi.getId(),
                        Integer.parseInt(poi.getScenic_spot_id()),
                        scenicId, 2);
            }
        } else {
            ToastUtil.showShortToast(context, R.string.no_broadcast_data);
        }
    }

    public void hideInfoWindow() {
        infoWindow.setVisibility(View.GONE);
    }

    /**
     * Toggles only the marker icon; the info window keeps its own visibility.
     */
    public void setVisible(boolean visible) {

        if (visible) {
            outDoorMarker.setVisibility(View.VISIBLE);
        } else {
            outDoorMarker.setVisibility(View.GONE);
        }
    }

    /**
     * Inserted at child index 2, or last when the parent holds fewer than two children.
     */
    public void attachToParent(RelativeLayout targetParent, RelativeLayout.LayoutParams layoutParams) {
        targetParent.addView(outDoorMarker, Math.min(2, targetParent.getChildCount()), layoutParams);
    }

    /**
     * Added as the last child, so it is drawn above children added earlier, including the marker.
     */
    public void attachInfoWindowToParent(RelativeLayout targetParent, RelativeLayout.LayoutParams layoutParams) {
        targetParent.addView(infoWindow, layoutParams);
    }

    @Override
    public void invalidateLocation(float x, float y) {

        // Puts the marker's bottom centre on (x, y): with width 40, height 60 and point (100,
        // 200), the bounds are left 80, top 140, right 120, bottom 200.
        outDoorMarker.layout((int) (x - width / 2.0f), (int) (y - height), (int) (x + width / 2.0f), (int) y);
        outDoorMarker.postInvalidate();

        // These stay 0 until the window has gone through a measure pass, so before that the window
        // is laid out with no size.
        int windowWidth = infoWindow.getMeasuredWidth();
        int windowHeight = infoWindow.getMeasuredHeight();

        // For a measured 200 by 150 window at the same point, the window spans left 0 to right 200
        // and top 200-60-150 = -10 to bottom 200. Halving is integer division, so a width of 201
        // gives halves of 100 and a laid-out width of 200.
        infoWindow.layout((int) (x - windowWidth / 2), (int) (y - height - windowHeight), (int) (x + windowWidth / 2), (int) y);
        infoWindow.postInvalidate();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public int getScenicId() {
        return scenicId;
    }

    /**
     * isPlaying changes only through this setter; startPlay and endPlay affect only the animation.
     */
    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    @Override
    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public void endPlay() {

        outDoorMarker.endAnimation();

    }

    public void startPlay() {

        outDoorMarker.startAnimation();
    }

    public OutDoorMarkerRelativeLayout getOutDoorMarker() {
        return outDoorMarker;
    }

    public View getInfoWindow() {
        return infoWindow;
    }

}
