/*
 * A scenic details screen that, once data has loaded, picks a navigation manager and attaches it
 * to mainContentWrapper: a tile manager when the detail has titles, otherwise a plane manager.
 * Play-tool clicks, spot audio and voice and spot switches are passed to that manager. After
 * loading, the activity registers on EventBus and turns AudioEvents for its own scenicId into UI
 * updates. Type 1 drives the play widget, and type 2 goes through the manager and then drives
 * playBtn and audioTitle. It unregisters in onDestroy.
 */
package com.jalvino.around.view.scenicdetails;

import android.os.Bundle;

import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.service.AudioService;
import com.jalvino.around.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PlaneNavigateActivity extends BaseScenicDetailsActivity {
    /**
     * Null until loadsuccess, so every delegating method here assumes the data has already loaded.
     */
    IPlaneNavigateManager planeNavigateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        location.setImageResource(com.jalvino.around.R.mipmap.icon_location_plane);
        loadData();
    }

    @Override
    protected void onClickPlayTools() {
        planeNavigateManager.onClickPlayTools();
    }

    @Override
    protected void onHeaderCollapsed() {
        // Needs scenicDetailBean and its markers to be loaded, since getMarkers is dereferenced
        // directly.
        List<ScenicSpotsBean> spots = scenicDetailBean.getMarkers().getSpots();
        ScenicSpotsBean spotsBean = planeNavigateManager.getSelectedSpot();
        // This runs only when no spot is selected. The title is the first point of the first
        // unlocked spot with broadcast points.
        if (spotsBean == null && spots != null && spots.size() > 0) {
            for (ScenicSpotsBean spot : spots) {
                List<BroadCastPointBean> broadCastPointBeans = spot.getBroadcast_points();
                if (!(spot.isLocked()) && broadCastPointBeans != null && broadCastPointBeans.size() > 0) {
                    audioTitle.setText(broadCastPointBeans.get(0).getName());
                    break;
                }
            }
        }
    }

    @Override
    protected void onClickSpotAudioBtn() {
        planeNavigateManager.spotPlay();
    }

    @Override
    protected void loadsuccess() {
        // Example: if titles is null or empty, the else branch builds a PlaneNavigateManager. Any
        // non-empty list selects the tile manager.
        if (scenicDetailBean.getTitles() != null && scenicDetailBean.getTitles().size() > 0) {
            planeNavigateManager = new TileNavigateManager(this, scenicDetailBean);
            ((TileNavigateManager) planeNavigateManager).attachToParent(mainContentWrapper);
            ((TileNavigateManager) planeNavigateManager).init();
        } else {
            // The plane is attached with a null second argument and then shown.
            planeNavigateManager = new PlaneNavigateManager(this, scenicDetailBean);
            ((PlaneNavigateManager) planeNavigateManager).attachPlane(mainContentWrapper, null);
            ((PlaneNavigateManager) planeNavigateManager).showPlane();
        }


        // Registration happens only after the manager exists, because type-2 events call
        // planeNavigateManager.handleEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void cutVoice() {
        planeNavigateManager.cutVoice();
    }

    @Override
    protected void cutSpots(int type) {
        planeNavigateManager.cutSpots(type);
    }

    /**
     * By EventBus naming, this runs on the main thread, so it can update views. Events for another
     * scenicId are ignored.
     */
    public void onEventMainThread(AudioEvent audioEvent) {
        if (audioEvent.getScenicId() == scenicId) {
            int code = audioEvent.getCode();
            LogUtil.i("ddd", code + "");
            // Type 1 ends playBtn first, and type 2 ends play, so only one of the two players is
            // active at a time.
            if (audioEvent.getType() == 1) {
                playBtn.endPlay();
                if (code == AudioEvent.READY_PLAY) {
                    play.readyToPlay(scenicDetailBean.getIntro_pic_id());
                } else if (code == AudioEvent.NEW_PLAY) {                                          //准备播放新的资源
                    play.newPlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getDuration());     //初始化播放时间
                } else if (code == AudioEvent.REPLAY) {                                                 //继续播放
                    play.rePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());
                } else if (code == AudioEvent.PAUSE_PLAY) {                                             //暂停播放
                    play.pausePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());
                } else if (code == AudioEvent.END_PLAY) {                                               //结束播放
                    play.endPlay();
                } else if (code == AudioEvent.PLAYING) {
                    // Progress is read from the service's static player on each PLAYING event.
                    int currentPosition = AudioService.mMediaPlayer.getCurrentPosition();
                    int duration = AudioService.mMediaPlayer.getDuration();
                    LogUtil.i("henry", "currentPosition:" + currentPosition + "-duration:" + duration);
                    play.playing(duration, currentPosition);
                }
            }
            if (audioEvent.getType() == 2) {
                if (play.isActive()) {
                    play.endPlay();
                }
                // The selected spot is read after the manager handles the event, so the title
                // follows the selection as the manager holds it then.
                planeNavigateManager.handleEvent(audioEvent);
                ScenicSpotsBean spotsBean = planeNavigateManager.getSelectedSpot();
                BroadCastPointBean currentBroadCastPoint = null;
                if (spotsBean != null && spotsBean.getBroadcast_points().size() > 0) {
                    // This takes the selected spot's first broadcast point. READY_PLAY, NEW_PLAY
                    // and REPLAY show its name; with no selected spot, or one without points,
                    // the title stays.
                    currentBroadCastPoint = spotsBean.getBroadcast_points().get(0);
                }
                if (code == AudioEvent.READY_PLAY) {
                    playBtn.readyToPlay(scenicDetailBean.getIntro_pic_id());
                    if (currentBroadCastPoint != null) audioTitle.setText(currentBroadCastPoint.getName());

                } else if (code == AudioEvent.NEW_PLAY) {                                          //准备播放新的资源
                    playBtn.newPlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getDuration());     //初始化播放时间
                    if (currentBroadCastPoint != null) audioTitle.setText(currentBroadCastPoint.getName());
                } else if (code == AudioEvent.REPLAY) {                                                 //继续播放
                    playBtn.rePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());
                    if (currentBroadCastPoint != null) audioTitle.setText(currentBroadCastPoint.getName());
                } else if (code == AudioEvent.PAUSE_PLAY) {                                             //暂停播放
                    // Pausing keeps the current title. Only END_PLAY clears it.
                    playBtn.pausePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());

                } else if (code == AudioEvent.END_PLAY) {                                               //结束播放
                    playBtn.endPlay();
                    audioTitle.setText("");
                } else if (code == AudioEvent.PLAYING) {
                    int currentPosition = AudioService.mMediaPlayer.getCurrentPosition();
                    int duration = AudioService.mMediaPlayer.getDuration();
                    // On the first PLAYING event, an inactive button is set up with the event's
                    // image URL. Later events only update its progress.
                    if (!playBtn.isActive()) {
                        playBtn.initPlaying(audioEvent.getImage_url());
                    } else {
                        playBtn.playing(duration, currentPosition);
                    }

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in loadsuccess.
        EventBus.getDefault().unregister(this);
    }
}
