/*
 * Keeps one process-wide audio player: getInstance lazily creates the single manager under a class
 * lock, and play records the bean to work on and creates the MediaPlayer the first time it is
 * needed. A caller registers a listener whose callback carries one of the STATUS codes.
 */
package com.jalvino.around.manager;

import android.media.MediaPlayer;

/**
 * 音频的播放管理器
 */
public class AudioPlayManager {

    /**
     * Status codes passed to the listener callback, running from idle through preparing and
     * playing to paused.
     */
    public static final int STATUS_IDLE = 0; //空闲状态
    public static final int STATUS_PREPARING = 1; //预处理
    public static final int STATUS_PLAYING = 2; //播放的状态
    public static final int STATUS_PAUSED = 3;  //暂停


    private OnPlayStatusChangedListener onPlayStatusChangedListener;
    private MediaPlayer mediaPlayer;
    private BaseAudioBean currentAudioBean; //当前被操作的类

    private int status; //当前状态

    private static AudioPlayManager audioPlayManager;
    public static AudioPlayManager getInstance(){
        synchronized (AudioPlayManager.class){
            if(audioPlayManager == null){
                audioPlayManager = new AudioPlayManager();
            }
        }
        return audioPlayManager;
    }

    private AudioPlayManager(){

    }

    private void initMediaPlayer(){

    }

    /**
     * Each call replaces the current bean, but an existing MediaPlayer is reused rather than built
     * again.
     */
    public void play(BaseAudioBean bean){
        currentAudioBean = bean;
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }
    }

    public void pause(){

    }

    public void stop(){

    }

    public void setOnPlayStatusChangedListener(OnPlayStatusChangedListener onPlayStatusChangedListener) {
        this.onPlayStatusChangedListener = onPlayStatusChangedListener;
    }

    interface  OnPlayStatusChangedListener{
        void onPlayStatusChanged(int playStatus);
    }
}
