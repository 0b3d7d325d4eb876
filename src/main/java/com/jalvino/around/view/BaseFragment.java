/*
 * Base fragment that reports page start and end to AgentStatistics and keeps a subclass's audio
 * row in step with the audio that is playing. It registers on the default EventBus in onCreate and
 * unregisters in onDestroy, so audio events reach it only between those calls. On each AudioEvent
 * it compares the adapter's audio row URL with the URL of AudioService's shared player, and
 * forwards the event code only when the two match.
 */
package com.jalvino.around.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvino.around.adapter.RecommendBaseAdapter;
import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.bean.response.ScenicBean;
import com.jalvino.around.service.AudioService;
import com.jalvino.around.utils.AgentStatistics;
import com.jalvino.around.utils.LogUtil;

import de.greenrobot.event.EventBus;

public class BaseFragment extends Fragment {
    /**
     * Set by subclasses; while it is null or has no audio row, audio events are ignored.
     */
    protected RecommendBaseAdapter adapter = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // getClass().getName() reports the concrete subclass, so each fragment type is counted as
        // a separate page.
        AgentStatistics.onPageStart(getActivity(), getClass().getName());
    }

    public void onPause() {
        super.onPause();
        AgentStatistics.onPageEnd(getActivity(), getClass().getName());
    }

    /**
     * EventBus delivers this on the main thread, so the row's views can be changed directly.
     */
    public void onEventMainThread(AudioEvent audioEvent) {
        if (adapter != null && adapter.getAudioManagerRelativeLayout() != null) {
            if (AudioService.mMediaPlayer != null && AudioService.mMediaPlayer.getUrl() != null
                    && adapter.getAudioManagerRelativeLayout().getPlayUrl() != null &&
                    adapter.getAudioManagerRelativeLayout().getPlayUrl().equals(AudioService.mMediaPlayer.getUrl())) {
                // The row's tag must be a ScenicBean, because this log line casts it.
                LogUtil.i("ddd33", "" + ((ScenicBean) adapter.getAudioManagerRelativeLayout()
                        .getTag()).getName());
                final int code = audioEvent.getCode();
                LogUtil.i("ddd2", code + adapter.getAudioManagerRelativeLayout().getPlayUrl());
                LogUtil.i("ddd22", code + AudioService.mMediaPlayer.getUrl());
                // Each code maps to one row method. The progress methods get the player's current
                // duration and position, and an unknown code changes nothing.
                if (code == AudioEvent.READY_PLAY) {
                    adapter.getAudioManagerRelativeLayout().readyToPlay(AudioService.mMediaPlayer.getImage_url());
                } else if (code == AudioEvent.NEW_PLAY) {
                    adapter.getAudioManagerRelativeLayout().newPlay(AudioService.mMediaPlayer.getDuration(), AudioService
                            .mMediaPlayer.getCurrentPosition());
                } else if (code == AudioEvent.REPLAY) {
                    adapter.getAudioManagerRelativeLayout().rePlay(AudioService.mMediaPlayer.getDuration(), AudioService
                            .mMediaPlayer.getCurrentPosition());
                } else if (code == AudioEvent.PAUSE_PLAY) {
                    adapter.getAudioManagerRelativeLayout().pausePlay(AudioService.mMediaPlayer.getDuration(), AudioService
                            .mMediaPlayer.getCurrentPosition());
                } else if (code == AudioEvent.END_PLAY) {
                    adapter.getAudioManagerRelativeLayout().endPlay();
                } else if (code == AudioEvent.PLAYING) {
                    adapter.getAudioManagerRelativeLayout().playing(AudioService.mMediaPlayer.getDuration(), AudioService
                            .mMediaPlayer.getCurrentPosition());
                }
            } else {
                // When the row's URL differs from the player's, or either one is null, endPlay
                // resets the row so it does not show the progress of other audio.
                adapter.getAudioManagerRelativeLayout().endPlay();
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
