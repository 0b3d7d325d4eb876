/*
 * Full-screen player for one audio item. It takes the item from the intent, or else from the
 * last-played JSON, and finishes with a toast when neither gives one. If the shared AudioService
 * player already holds the same URL, the screen copies that player's position, duration and
 * buffer; otherwise it starts the item through PlayManager. Later state changes arrive as
 * AudioEvent posts on the EventBus, and onEventMainThread maps them onto the play widget, the
 * 0–100 seek bar and the two time labels. The screen registers with the EventBus after init in
 * onCreate and unregisters in onDestroy.
 */
package com.jalvino.around.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvino.around.R;
import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.manager.PlayManager;
import com.jalvino.around.service.AudioService;
import com.jalvino.around.utils.BlurUtil;
import com.jalvino.around.utils.DateUtil;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.widget.AudioManagerRelativeLayoutTwo;
import com.jalvino.around.widget.customdialog.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

public class PlayActivity extends AppCompatActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{

    private ImageView back;
    private ImageView more;
    private ShareDialog shareDialog;
    private TextView title;
    private ImageView background;
    private AudioManagerRelativeLayoutTwo play;
    private SeekBar seekBar;
    private ImageView colPic;
    private TextView colNum;
    private TextView discroption;
    private TextView commentHintTv;
    private TextView send;
    private TextView currentTime;
    private TextView endTime;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, PLAYING events
     * still update the widget but leave the seek bar and current-time label alone, so the thumb is
     * not pulled away from the user's finger.
     */
    private boolean isDrag = false;
    private ExplainAudioBean explainAudioBean;
    private DisplayMetrics metrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_play_popupwindow);

        //获取播放url
        // Falls back to the last played item saved as JSON when no bean is passed in the intent.
        explainAudioBean = (ExplainAudioBean) getIntent().getSerializableExtra("audioData");
        // There are two failure paths, each ending with a toast and finish: no saved JSON, or JSON
        // that Gson turns into null. The return keeps init and EventBus registration from running
        // on a finishing activity.
        if (explainAudioBean == null) {
            String json = SPUtil.getAppInformationLastPlayed(this);
            if (TextUtils.isEmpty(json)) {
                ToastUtil.showShortToast(this, R.string.play_error);
                finish();
                return;
            }
            explainAudioBean = new Gson().fromJson(json, ExplainAudioBean.class);
            if (explainAudioBean == null) {
                ToastUtil.showShortToast(this, R.string.play_error);
                finish();
                return;
            }
        }
        // init must run after explainAudioBean is set, because it reads the item's URL, icon, name
        // and intro.
        init();
        EventBus.getDefault().register(this);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    private void init() {
        back = (ImageView) findViewById(R.id.iv_actionbar_flot);
        more = (ImageView) findViewById(R.id.iv_actionbar_more);
        title = (TextView) findViewById(R.id.tv_play_title);
        play = (AudioManagerRelativeLayoutTwo) findViewById(R.id.iv_play);
        currentTime = (TextView) findViewById(R.id.tv_start_time);
        endTime = (TextView) findViewById(R.id.tv_end_time);
        seekBar = (SeekBar) findViewById(R.id.sb_seekbar);
        colPic = (ImageView) findViewById(R.id.iv_collect);
        colNum = (TextView) findViewById(R.id.tv_collect_num);
        discroption = (TextView) findViewById(R.id.tv_scenic_discription);
        discroption.setMovementMethod(new ScrollingMovementMethod()) ;
        commentHintTv = (TextView) findViewById(R.id.tv_comment_hint);
        send = (TextView) findViewById(R.id.tv_send);
        background = (ImageView) findViewById(R.id.iv_bg_pic);
        // Reuse case: the service's player already has this item's URL, so the screen takes on its
        // state instead of restarting the audio.
        if(AudioService.mMediaPlayer!=null &&AudioService.mMediaPlayer.getUrl().equals(explainAudioBean.getAudioUrl())) {
            int currentPosition = AudioService.mMediaPlayer.getCurrentPosition();
            int duration = AudioService.mMediaPlayer.getDuration();
            // Duration is forced to 1 so the percentage below cannot divide by zero while the
            // player reports no length yet; position 0 then gives progress 0.
            if(duration == 0) {
                duration = 1;
            }
            play.initPlaying(explainAudioBean.getIconUrl());
            // A paused player holding this URL is passed back through play(). What happens next
            // depends on PlayManager.
            if(!AudioService.mMediaPlayer.isPlaying()) {
                play();
            }
            currentTime.setText(DateUtil.getHHMMSS(currentPosition));
            endTime.setText(DateUtil.getHHMMSS(duration));
            seekBar.setSecondaryProgress(AudioService.mMediaPlayer.getBuffer());
            // Progress is a percentage of the duration. For example, position 45000 of duration
            // 180000 gives 45000*100/180000 = 25.
            seekBar.setProgress(currentPosition *100 / duration);
        }else {
            // With no player, or a player on a different URL, the item is started through
            // PlayManager.
            play();
        }


        // The icon loads without a target view. On success, a copy blurred by BlurUtil.fastblur
        // becomes the background; a failed or cancelled load leaves the background as laid out.
        ImageLoader.getInstance().loadImage(explainAudioBean.getIconUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String url, View view) {

            }

            @Override
            public void onLoadingFailed(String url, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                 //高斯模糊
                Bitmap blurBitmap = BlurUtil.fastblur(PlayActivity.this,bitmap,4);
                if(blurBitmap!=null) {
                    background.setImageBitmap(blurBitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String url, View view) {

            }
        });
        title.setText(explainAudioBean.getName());
        discroption.setText(explainAudioBean.getIntro());
        back.setOnClickListener(this);
        more.setOnClickListener(this);
        play.setOnClickListener(this);
        colPic.setOnClickListener(this);
        send.setOnClickListener(this);
        commentHintTv.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Hands the whole bean to PlayManager. The first start and the play button both go through
     * here.
     */
    private void play() {
        PlayManager.play(this,explainAudioBean);
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish(), so every exit, including the error paths in onCreate,
        // uses the slide-down animation.
        overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_bottom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_actionbar_flot:
                finish();
                break;
            case R.id.iv_actionbar_more:
                // The share dialog is built on the first tap and reused after that.
                if(shareDialog == null) {
                    shareDialog = new ShareDialog(this,explainAudioBean.getName(),explainAudioBean.getIconUrl(),"",explainAudioBean.getIntro(),explainAudioBean.getScenicId(),1);
                }
                shareDialog.show();
                break;
            case R.id.iv_play:
                play();
                break;
            case R.id.tv_comment_hint:
            // Both the comment hint and the send button open the scenic comment list, passing the
            // scenic id as a string.
            case R.id.tv_send:
                Intent intent = new Intent(this, ScenicCommentActivity.class);
                intent.putExtra("scenicId", ""+explainAudioBean.getScenicId());
                intent.putExtra("type", ScenicCommentActivity.SCENIC);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(AudioEvent audioEvent) {
        LogUtil.i("henry","code"+audioEvent.getCode());
        // Only type 1 events for this item's scenic drive the controls. Any other event, from
        // another scenic or of another type, puts the widget in its ended state.
        if(audioEvent.getType() == 1 &&audioEvent.getScenicId() == explainAudioBean.getScenicId()) {
            int code = audioEvent.getCode();
            LogUtil.i("ddd",""+code);
            if (code == AudioEvent.READY_PLAY) {
                play.readyToPlay(explainAudioBean.getIconUrl());
            }else if(code == AudioEvent.NEW_PLAY) {
                play.newPlay(AudioService.mMediaPlayer.getDuration(),AudioService.mMediaPlayer.getDuration());
                // NEW_PLAY is where the end-time label gets the track length.
                endTime.setText(DateUtil.getHHMMSS(AudioService.mMediaPlayer.getDuration()));
            }else if(code == AudioEvent.REPLAY) {
                play.rePlay(AudioService.mMediaPlayer.getDuration(),AudioService.mMediaPlayer.getCurrentPosition());
            }else if(code == AudioEvent.PAUSE_PLAY) {
                play.pausePlay(AudioService.mMediaPlayer.getDuration(), AudioService.mMediaPlayer.getCurrentPosition());
            }else if(code == AudioEvent.END_PLAY) {
                // END_PLAY rewinds the bar to 0 and sets the end label to the formatted value of
                // 0.
                play.endPlay();
                seekBar.setProgress(0);
                endTime.setText(DateUtil.getHHMMSS(0));
            }else if(code == AudioEvent.BUFFRING) {
                LogUtil.i("henry","seek:" + AudioService.mMediaPlayer.getBuffer());
                seekBar.setSecondaryProgress(AudioService.mMediaPlayer.getBuffer());
            }else if(code == AudioEvent.PLAYING) {
                int currentPosition = AudioService.mMediaPlayer.getCurrentPosition();
                int duration = AudioService.mMediaPlayer.getDuration();
                LogUtil.i("henry","currentPosition:" + currentPosition + "-duration:" + duration );
                play.playing(duration,currentPosition);
                // During a drag, only the widget follows playback; the bar and the current-time
                // label wait until the drag ends.
                if(!isDrag) {
                    seekBar.setProgress(currentPosition * 100 / duration);
                    currentTime.setText(DateUtil.getHHMMSS(currentPosition));
                }
            }
        } else {
            play.endPlay();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isDrag = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the 0–100 progress back to a player position. For example, progress 25 on a
        // duration of 180000 seeks to 180000*25/100 = 45000. Without a player, the bar snaps back
        // to 0.
        int progress = seekBar.getProgress();
        if (progress > 100 || progress < 0)
            return;
        if (AudioService.mMediaPlayer != null) {
            AudioService.mMediaPlayer.seekTo(AudioService.mMediaPlayer.getDuration()*progress/100);
        } else {
            seekBar.setProgress(0);
        }
        // Clearing the flag lets PLAYING events drive the bar and label again.
        isDrag = false;
    }
}
