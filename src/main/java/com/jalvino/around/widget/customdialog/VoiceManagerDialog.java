/*
 * Shows a panel over a scenic-details activity with the current narration voice and an
 * auto-navigation switch. Tapping the voice row starts VoiceSetActivity for a result with code
 * 1001. setCurrentVoice lets the caller update the label later, once onCreate has bound the text
 * view. Toggling the switch posts an AutoAudioEvent on the default EventBus, but only a
 * MapNavigateActivity host that reports being in the scenic area can keep the switch on.
 */
package com.jalvino.around.widget.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ScreenUtil;
import com.jalvino.around.view.VoiceSetActivity;
import com.jalvino.around.view.scenicdetails.BaseScenicDetailsActivity;
import com.jalvino.around.view.scenicdetails.MapNavigateActivity;
import com.jalvino.around.view.scenicdetails.PlaneNavigateActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VoiceManagerDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code the host activity receives back for the voice settings screen.
     */
    public static final int VOICE_SETTING_REQUEST_CODE = 1001;

    private View voiceSet;
    private TextView currentVoice;
    private TextView autoNaviState;
    private CheckBox autoNaviBtn;

    private BaseScenicDetailsActivity act;
    private String currentVoiceLabel;
    private int scenicId;
    private String spotName;
    private List<AudioBean> audioBeans;

    public VoiceManagerDialog(Context context) {
        super(context);
    }

    public VoiceManagerDialog(BaseScenicDetailsActivity act, int theme, String currentVoiceLabel,String spotName,List<AudioBean> audioBeans,int scenicId) {
        super(act, theme);
        this.act = act;
        this.currentVoiceLabel = currentVoiceLabel;
        this.scenicId = scenicId;
        this.spotName = spotName;
        this.audioBeans = audioBeans;
    }

    protected VoiceManagerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_voice_manager);
        init(ScreenUtil.getDisplayMetrics(act));

        voiceSet = findViewById(R.id.ll_voice_setting);
        currentVoice = (TextView) findViewById(R.id.tv_voice);
        autoNaviState = (TextView) findViewById(R.id.tv_auto_navi_state);
        autoNaviBtn = (CheckBox) findViewById(R.id.ck_nav_state_btn);

        // The initial state is set before the change listener is attached at the end of onCreate,
        // so it neither updates autoNaviState nor posts an event. A PlaneNavigateActivity host
        // forces the switch off and makes it unclickable. Any host other than these two keeps the
        // layout's default state.
        if(act instanceof PlaneNavigateActivity){
            autoNaviBtn.setChecked(false);
            autoNaviBtn.setClickable(false);
        }else if(act instanceof MapNavigateActivity){
            if(((MapNavigateActivity)act).isInScenice()){
                autoNaviBtn.setChecked(true);
            }else {
                autoNaviBtn.setChecked(false);
            }
        }

        // A null or empty label falls back to the default voice string.
        if(TextUtils.isEmpty(currentVoiceLabel)){
            currentVoiceLabel = getContext().getResources().getString(R.string.default_voice);
        }
        currentVoice.setText(currentVoiceLabel);

        voiceSet.setOnClickListener(this);
        autoNaviBtn.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_voice_setting:
                Intent intent = new Intent(act, VoiceSetActivity.class);
                intent.putExtra("scenicId", scenicId);
                intent.putExtra("currentSpotName",spotName);
                // The list travels as a Serializable extra, so audioBeans must be an ArrayList for
                // the cast to succeed; a null list passes through unchanged.
                intent.putExtra("audio_beans", (ArrayList) audioBeans);
                act.startActivityForResult(intent, VOICE_SETTING_REQUEST_CODE);
                break;
        }
    }

    /**
     * Only valid after onCreate, because currentVoice is bound there.
     */
    public void setCurrentVoice(String currentVoiceLabel){
        this.currentVoiceLabel = currentVoiceLabel;
        currentVoice.setText(currentVoiceLabel);
    }

    private void handleAutoNavigate(boolean isChecked){
        AutoAudioEvent autoAudioEvent = new AutoAudioEvent();
        autoAudioEvent.setOpenAuto(isChecked);
        EventBus.getDefault().post(autoAudioEvent);
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on outside the scenic area is rejected. The switch is reset, a toast
        // explains why, and no open event is posted.
        if(isChecked&&!((MapNavigateActivity)act).isInScenice()) {
            autoNaviBtn.setChecked(false);
            Toast.makeText(getContext(),getContext().getString(R.string.auto_navigate_unuasable),Toast.LENGTH_SHORT).show();
            // unchecking already re-entered this listener with the closed state
            return;
        }
        if(isChecked){
            autoNaviState.setText(getContext().getResources().getString(R.string.auto_navi_open));
        }else {
            autoNaviState.setText(getContext().getResources().getString(R.string.auto_navi_close));
        }

        // Every accepted change, on or off, is broadcast as an AutoAudioEvent carrying isChecked.
        handleAutoNavigate(isChecked);
    }

    private void init(DisplayMetrics metrics) {
        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);//设置该属性，使dialog可以按设置的params宽度显示，否则宽度默认是90%
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.width = metrics.widthPixels;
        // Unlike the other dialogs, no gravity is set here. y is half the screen height plus 75
        // pixels, minus 213 dp converted to pixels. For a screen 1920 pixels high at density 3
        // this gives 960 + 75 - 639 = 396.
        wl.y = (int)((metrics.heightPixels/2)+75-(213*metrics.density));
        LogUtil.i("devlog", "屏幕宽度：" + String.valueOf(metrics.widthPixels));
        dialogWindow.setAttributes(wl);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

}
