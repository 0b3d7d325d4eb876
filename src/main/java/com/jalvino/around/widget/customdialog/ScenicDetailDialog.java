/*
 * A full-width centered menu dialog for one scenic spot whose entries call close() on the hosting
 * activity's content wrapper, play the spot's audio explanation, open the play-and-navigate or
 * comment screen, ask the activity to load offline zip data, or dismiss. onCreate inflates the
 * layout, sizes the window, finds the six views and only then attaches this dialog as their click
 * listener, since the listeners need the views. The context must be a BaseScenicDetailsActivity,
 * as the metrics lookup and two of the entries cast it.
 */
package com.jalvino.around.widget.customdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalvino.around.R;
import com.jalvino.around.audio.AudioUtil;
import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.bean.response.ScenicDetailBean;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.NetUtils;
import com.jalvino.around.utils.ScreenUtil;
import com.jalvino.around.view.PlayActivity;
import com.jalvino.around.view.PlayNavigateActivity;
import com.jalvino.around.view.ScenicCommentActivity;
import com.jalvino.around.view.scenicdetails.BaseScenicDetailsActivity;

public class ScenicDetailDialog extends Dialog implements View.OnClickListener {

    private View navigate;
    private View discription;
    private View playNavigate;
    private View download;
    private View comment;
    private View cancel;
    private Context mContext;
    private ScenicDetailBean scenicDetailBean;
    private int scenicId;

    public ScenicDetailDialog(Context context) {
        super(context);
    }

    /**
     * The only constructor that sets mContext, scenicId and scenicDetailBean, which onCreate and
     * every entry except cancel read.
     */
    public ScenicDetailDialog(Context context, int scenicId, ScenicDetailBean scenicDetailBean) {
        super(context);
        this.mContext = context;
        this.scenicId = scenicId;
        this.scenicDetailBean = scenicDetailBean;
    }

    public ScenicDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ScenicDetailDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scenic_detail);
        DisplayMetrics metrics = ScreenUtil.getDisplayMetrics((Activity)mContext);
        init(metrics);
        initViews();
        setListener();
    }

    private void initViews(){
        navigate = findViewById(R.id.ll_navigation);
        discription = findViewById(R.id.ll_discription);
        playNavigate = findViewById(R.id.ll_play_navigate);
        download = findViewById(R.id.ll_download);
        comment = findViewById(R.id.ll_comment);
        cancel = findViewById(R.id.tv_dialog_cancel);
    }

    private void setListener(){
        navigate.setOnClickListener(this);
        discription.setOnClickListener(this);
        playNavigate.setOnClickListener(this);
        download.setOnClickListener(this);
        comment.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void init(DisplayMetrics metrics) {
        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        // Full screen width, with no side margin.
        wl.width = metrics.widthPixels;
        LogUtil.i("henry", "屏幕宽度：" + String.valueOf(metrics.widthPixels));
        dialogWindow.setAttributes(wl);
        // 设置 dialog的背景为透明
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_navigation:
                ((BaseScenicDetailsActivity)mContext).getContentWrapper().close();
                dismiss();
                break;
            case R.id.ll_discription:
                // AudioUtil picks an audio from the bean's list for this spot's id; when none is
                // found or it has no URL, only a toast appears and the dialog stays open.
                AudioBean audio = AudioUtil.getAudioBean(mContext, scenicDetailBean.getAudios(), scenicDetailBean.getId());
                if (audio != null && !TextUtils.isEmpty(audio.getAudio_url())) {
                    Intent playIntent = new Intent(mContext, PlayActivity.class);
                    // PlayActivity receives the audio's id and URL together with the spot's name,
                    // intro, intro picture id and id, under the key audioData.
                    playIntent.putExtra("audioData", new ExplainAudioBean(audio.getAudio_id(), scenicDetailBean.getName(),
                            scenicDetailBean.getIntro(), scenicDetailBean.getIntro_pic_id(), audio.getAudio_url(), -1, -1, scenicDetailBean.getId(), 1));
                    mContext.startActivity(playIntent);
                    dismiss();
                } else {
                    Toast.makeText(mContext, "该景区暂无音频解说", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_play_navigate:
                // Unlike the audio entry, this one does not dismiss; the whole bean travels as the
                // scenicDetailBean extra.
                Intent playNavIntent = new Intent(mContext, PlayNavigateActivity.class);
                playNavIntent.putExtra("scenicDetailBean", scenicDetailBean);
                mContext.startActivity(playNavIntent);
                break;
            case R.id.ll_download:
                // Without a Wi-Fi connection the tap does nothing and the dialog stays open; on
                // Wi-Fi the activity loads the zip data and the dialog closes.
                if (!NetUtils.isWifiConnected(mContext)) {
                    return;
                }
                ((BaseScenicDetailsActivity) mContext).loadZipData();
                dismiss();
                break;
            case R.id.ll_comment:
                Intent intent = new Intent(mContext, ScenicCommentActivity.class);
                // The id is sent as a String, so 42 becomes "42", together with the SCENIC type.
                intent.putExtra("scenicId", "" + scenicId);
                intent.putExtra("type", ScenicCommentActivity.SCENIC);
                mContext.startActivity(intent);
                break;
            case R.id.tv_dialog_cancel:
                dismiss();
                break;


        }
    }
}
