package com.jalvino.around.audio;

import android.os.Handler;
import android.os.Looper;

import com.jalvino.around.service.AudioService;

import de.greenrobot.event.EventBus;

/**
 * Posts AudioEvents for AudioService, and while a track plays posts PLAYING every 500 ms so the
 * screens can move their progress. The ticker runs on the main looper, the thread that changes
 * AudioService.mMediaPlayer, so a PLAYING event never reaches a screen after the player is gone.
 */
public class AudioThread {
    private static final long PERIOD = 500;
    private static Handler handler;
    private static Runnable ticker;

    public static void sendMsg(int code, String imageUrl, int scenicId, int spotId, int type, int broadcastId) {
        EventBus.getDefault().post(new AudioEvent(code, imageUrl, scenicId, spotId, type, broadcastId));
    }

    public static synchronized void startAudiosThread(final int type, final int scenicId, final int spotId,
                                                      final int broadcastId, final String url) {
        stopAudioThreads();
        handler = new Handler(Looper.getMainLooper());
        ticker = new Runnable() {
            @Override
            public void run() {
                SMMediaPlayer player = AudioService.mMediaPlayer;
                boolean playing;
                try {
                    playing = player != null && url != null && url.equals(player.getUrl()) && player.isPlaying();
                } catch (IllegalStateException e) {
                    playing = false;
                }
                if (!playing || ticker != this) {
                    return;
                }
                sendMsg(AudioEvent.PLAYING, player.getImage_url(), scenicId, spotId, type, broadcastId);
                handler.postDelayed(this, PERIOD);
            }
        };
        handler.postDelayed(ticker, PERIOD);
    }

    public static synchronized void stopAudioThreads() {
        if (ticker != null) {
            handler.removeCallbacks(ticker);
            ticker = null;
        }
    }
}
