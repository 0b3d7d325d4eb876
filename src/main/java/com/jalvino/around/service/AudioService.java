/*
 * Plays one narration track at a time through a static SMMediaPlayer, driven by start intents that
 * carry an ExplainAudioBean. A command whose URL matches the loaded track pauses or resumes it.
 * Any other URL resets the player and prepares the new track asynchronously, and playback begins
 * in the prepared callback. Each state change goes out through AudioThread.sendMsg with the
 * scenic, spot, type and broadcast ids, and the timing threads run only between a start and the
 * next pause or end. Audio focus is requested on each command and given back on pause, end or
 * focus loss.
 */
package com.jalvino.around.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.google.gson.Gson;
import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.audio.AudioThread;
import com.jalvino.around.audio.SMMediaPlayer;
import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.bean.request.AudioCountRequestBean;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SPUtil;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;

import java.io.IOException;

public class AudioService extends Service {
    private Gson mGson;
    public static final String KEY_AUDIO_TO_BE_PLAYED = "audioData";
    /**
     * Static so other classes can see whether anything is loaded. Null means no track, and each
     * path that releases the player sets it back to null, so the next command builds a fresh one
     * with its completion listener.
     */
    public static SMMediaPlayer mMediaPlayer = null;
    public static int status = -1;
    /**
     * Replaced by each start command that carries a bean. The listeners read it when they fire, so
     * their messages carry the ids of the latest command.
     */
    private ExplainAudioBean audioBean;
    /**
     * True from prepareAsync until onPrepared: the loaded track cannot be started or paused yet.
     */
    private boolean preparing = false;

    public AudioService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is driven only through startService intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Used only to store the bean as JSON for the last-played record.
        mGson = new Gson();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping and releasing here, then nulling the static field, keeps a later start of the
        // service from reusing a released player.
        if(mMediaPlayer!=null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service can be restarted with a null intent; nothing is played or changed then.
        if(intent == null){
            return super.onStartCommand(intent, START_STICKY,startId);
        }
        audioBean = (ExplainAudioBean) intent.getSerializableExtra(KEY_AUDIO_TO_BE_PLAYED);
        if(audioBean == null){
            return super.onStartCommand(intent,START_STICKY,startId);
        }
        LogUtil.i("AudioService获取到的type", String.valueOf(audioBean.getType()));

        // The completion listener is attached only when a player is created, so it stays in place
        // across track changes on the same instance.
        if(mMediaPlayer==null){
            mMediaPlayer = new SMMediaPlayer();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUtil.i("devlog1",
                            "监听到播放完成2**进度:" +
                                    mMediaPlayer.getCurrentPosition() +
                                    "**" + mMediaPlayer.getDuration());
                    // A position above zero is taken as a real end: the player is released and
                    // dropped, END_PLAY goes out, the timing threads stop and focus is returned.
                    // At position zero nothing was heard, so the same stored URL is reset and
                    // prepared again instead.
                    if (mMediaPlayer.getCurrentPosition() > 0) {
                        mMediaPlayer.release();
                        mMediaPlayer.setUrl(null);
                        mMediaPlayer = null;

                        AudioThread.sendMsg(AudioEvent.END_PLAY, null
                            , audioBean.getScenicId()
                            , audioBean.getSpotId()
                            , audioBean.getType()
                            , audioBean.getBroadcastId());

                        //播放结束时关闭计时线程
                        AudioThread.stopAudioThreads();
                        abandonAudioFocus();
                        return;
                    }


                    mMediaPlayer.reset();
                    mMediaPlayer.setLooping(false);
                    Uri uri = Uri.parse(mMediaPlayer.getUrl());
                    try {
                        mMediaPlayer.setDataSource(AudioService.this, uri);

                        mMediaPlayer.prepareAsync();
                        // Marked as preparing so a repeat of this URL is ignored until the track
                        // is ready.
                        preparing = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the reload fails, the error is reported and the player is dropped, so
                        // the next command for this URL loads it from scratch.
                        AudioThread.sendMsg(AudioEvent.PLAY_ERROR, mMediaPlayer.getImage_url()
                                , audioBean.getScenicId()
                                , audioBean.getSpotId()
                                , audioBean.getType()
                                , audioBean.getBroadcastId());
                        mMediaPlayer.release();
                        mMediaPlayer.setUrl(null);
                        mMediaPlayer = null;
                    }
                }
            });

        }

        // Requested before every command, even one that ends up pausing; the pause path then gives
        // it straight back.
        requestAudioFocus();

        try {
            LogUtil.i("audio_url",audioBean.getAudioUrl());
            // The same URL as the loaded track toggles between pause and resume, and is ignored
            // while that track is still preparing (it starts in onPrepared). A different URL, or no
            // URL yet, loads the new track.
            if(mMediaPlayer.getUrl()!=null && mMediaPlayer.getUrl().equals(audioBean.getAudioUrl())){
                if(mMediaPlayer.isPlaying()){
                    LogUtil.i("audio_url1",audioBean.getAudioUrl());
                    AudioThread.sendMsg(AudioEvent.PAUSE_PLAY
                            , mMediaPlayer.getImage_url()
                            , audioBean.getScenicId()
                            , audioBean.getSpotId()
                            , audioBean.getType()
                            , audioBean.getBroadcastId());
                    mMediaPlayer.pause();
                    //暂停时关闭计时线程
                    AudioThread.stopAudioThreads();
                    abandonAudioFocus();
                }else if(!preparing){
                    LogUtil.i("audio_url2",audioBean.getAudioUrl());
                    AudioThread.sendMsg(AudioEvent.REPLAY
                            , mMediaPlayer.getImage_url()
                            , audioBean.getScenicId()
                            , audioBean.getSpotId()
                            , audioBean.getType()
                            , audioBean.getBroadcastId());
                    // Resumes from the paused position. The timing threads restart here because
                    // pausing stopped them.
                    mMediaPlayer.start();
                    //播放时开启计时线程
                    AudioThread.startAudiosThread(audioBean.getType()
                            , audioBean.getScenicId()
                            , audioBean.getSpotId()
                            , audioBean.getBroadcastId()
                            ,mMediaPlayer.getUrl()
                    );
                }
            }else{
                // Tracks of type 0 are not saved as last played; any other type is stored as the
                // whole bean in JSON.
                if(audioBean.getType()!=0) {
                    //记录最后播放的信息
                    SPUtil.saveAppInformationLastPlayed(this,mGson.toJson(audioBean));

                }

                LogUtil.i("audio_url3",audioBean.getAudioUrl());
                // reset returns the player to the idle state whatever it was doing, which
                // setDataSource requires.
                mMediaPlayer.reset();
                // END_PLAY for the outgoing track reads its ids from the player's fields, so it
                // must be sent before the setters below overwrite them with the new track's
                // values.
                AudioThread.sendMsg(AudioEvent.END_PLAY, mMediaPlayer.getImage_url()
                        , mMediaPlayer.getScenic_id()
                        , mMediaPlayer.getSpot_id()
                        , mMediaPlayer.getType()
                        , mMediaPlayer.getBroadcastId());

                mMediaPlayer.setLooping(false);
                LogUtil.i("======",audioBean.getAudioUrl());
                // The stored URL is what the same-URL check compares against and what the
                // completion listener reloads.
                mMediaPlayer.setUrl(audioBean.getAudioUrl());
                mMediaPlayer.setImage_url(audioBean.getIconUrl());
                mMediaPlayer.setType(audioBean.getType());
                mMediaPlayer.setScenic_id(audioBean.getScenicId());
                mMediaPlayer.setSpot_id(audioBean.getSpotId());
                mMediaPlayer.setBroadcastId(audioBean.getBroadcastId());
                mMediaPlayer.setDataSource(this,Uri.parse(audioBean.getAudioUrl()));
                // prepareAsync returns at once, so start waits for onPrepared; READY_PLAY tells
                // listeners the track is loading.
                mMediaPlayer.prepareAsync();
                preparing = true;
                AudioThread.sendMsg(AudioEvent.READY_PLAY, mMediaPlayer.getImage_url()
                        , audioBean.getScenicId()
                        , audioBean.getSpotId()
                        , audioBean.getType()
                        , audioBean.getBroadcastId());

                mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                    }
                });

                // These listeners are set again on every new load, replacing the previous track's
                // ones.
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        LogUtil.i("audio_url4", mMediaPlayer.getUrl());
                        // Cleared before start so a repeat of the same URL toggles pause and
                        // resume again.
                        preparing = false;
                        mMediaPlayer.start();
                        AudioThread.sendMsg(AudioEvent.NEW_PLAY, mMediaPlayer.getImage_url()
                                , audioBean.getScenicId()
                                , audioBean.getSpotId()
                                , audioBean.getType()
                                , audioBean.getBroadcastId());
                        //播放时开启计时线程
                        AudioThread.startAudiosThread(audioBean.getType()
                                , audioBean.getScenicId()
                                , audioBean.getSpotId()
                                , audioBean.getBroadcastId()
                                ,mMediaPlayer.getUrl()
                        );
                        //上传播放次数
                        countAudioPlay(audioBean.getScenicId(), audioBean.getType());
                    }
                });

                mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // The latest percentage is kept on the player. BUFFRING is only sent while
                        // a bean is set.
                        mMediaPlayer.setBuffer(percent);
                        if(audioBean!=null){
                            AudioThread.sendMsg(AudioEvent.BUFFRING, mMediaPlayer.getImage_url()
                                    , audioBean.getScenicId()
                                    , audioBean.getSpotId()
                                    , audioBean.getType()
                                    , audioBean.getBroadcastId());
                        }
                    }
                });
            }
        } catch (IOException e) {
            LogUtil.i("devlog1", "播放异常："+e.toString());
            // setDataSource with a Uri throws IOException, so this catch covers a track that could
            // not be loaded.
            AudioThread.sendMsg(AudioEvent.PLAY_ERROR, mMediaPlayer.getImage_url()
                    , audioBean.getScenicId()
                    , audioBean.getSpotId()
                    , audioBean.getType()
                    , audioBean.getBroadcastId());
            // The track did not load: the player goes, as on the completion listener's failure, so
            // the next tap on it loads it again instead of resuming it.
            mMediaPlayer.release();
            mMediaPlayer = null;


            e.printStackTrace();
        }
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    /**
     * Pauses on focus loss and does nothing when no track is playing. Unlike the pause in
     * onStartCommand, it takes the ids from the player's fields, which describe the loaded track
     * rather than the latest command.
     */
    private void stopAudio() {
        if(mMediaPlayer==null || !mMediaPlayer.isPlaying()){
            return;
        }
        AudioThread.sendMsg(AudioEvent.PAUSE_PLAY
                , mMediaPlayer.getImage_url()
                , mMediaPlayer.getScenic_id()
                , mMediaPlayer.getSpot_id()
                , mMediaPlayer.getType()
                , mMediaPlayer.getBroadcastId());
        mMediaPlayer.pause();
        //暂停时关闭计时线程
        AudioThread.stopAudioThreads();
        abandonAudioFocus();
    }

    /**
     * Any loss of focus, whether permanent, transient or duckable, pauses through stopAudio. A
     * gain only sets the flag and does not resume playback.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener
            = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtil.i("audio", "AudioFocusChange AUDIOFOCUS_LOSS");
                    mAudioFocus = false;
                    stopAudio();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtil.i("audio", "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    mAudioFocus = false;
                    stopAudio();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtil.i("audio", "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    mAudioFocus = false;
                    stopAudio();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtil.i("audio", "AudioFocusChange AUDIOFOCUS_GAIN");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    LogUtil.i("audio", "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    LogUtil.i("audio", "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    mAudioFocus = true;
                    break;
                default:
                    LogUtil.i("audio", "AudioFocusChange focus = " + focusChange);
                    break;
            }
        }
    };

    /**
     * Whether this service holds focus, so repeated requests and abandons are skipped.
     */
    private boolean mAudioFocus = false;
    private void requestAudioFocus() {
        LogUtil.v("audio", "requestAudioFocus mAudioFocus = " + mAudioFocus);
        if (!mAudioFocus) {
            // Asks for transient focus on the music stream. If it is refused, the command still
            // goes ahead, and the flag stays false so the next command asks again.
            int result = ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(afChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else {
                LogUtil.e("audio", "AudioPlayManager request Audio Focus result = " + result);
            }
        }
    }

    /**
     * 放弃音频焦点
     */
    private void abandonAudioFocus() {
        LogUtil.v("audio", "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        // Given back only when held; clearing the flag makes the next request ask the system
        // again.
        if (mAudioFocus) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }

    /**
     * 记录语音播放次数
     */
    private void countAudioPlay(int id, int type) {
        // Posts the scenic id and type as a JSON body asynchronously. The response is not read
        // here, so the count's outcome has no effect on playback.
        JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>("http://api.audioguide.example/scenic/audio_count") {
        };
        request.setMethod(HttpMethods.Post);
        AudioCountRequestBean.Params params = new AudioCountRequestBean.Params(id, type);
        request.setHttpBody(new JsonBody(new AudioCountRequestBean(params)));
        LiteHttpUtils.getInstance().executeAsync(request);
    }
}
