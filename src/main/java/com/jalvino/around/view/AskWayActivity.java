/*
 * Shows the place passed in the launching intent as three name and address pairs, and offers two
 * actions on it. onCreate reads the bean and its road audio id, then looks up the views before
 * filling them, because initUI writes into the views that initView finds. The read row plays that
 * audio through PlayManager, or shows a toast when there is none. The go row opens WebActivity in
 * its Google mode with the English name.
 */
package com.jalvino.around.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.ScenicDetailBean;
import com.jalvino.around.manager.PlayManager;
import com.jalvino.around.utils.LogUtil;


public class AskWayActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mChineseAddressTv;
    private TextView mChineseNameTv;
    private TextView mEnglishAddressTv;
    private TextView mEnglishNameTv;
    private TextView mThailandAddressTv;
    private TextView mThailandNameTv;
    private LinearLayout mGoLl;
    private LinearLayout mReadLl;

    /**
     * Read from the "scenicBean" extra, so the caller must put a Serializable ScenicDetailBean
     * there. onCreate calls methods on it straight away.
     */
    private ScenicDetailBean scenicDetailBean;
    /**
     * Road audio id, taken once in onCreate; the read row uses it to decide between playing audio
     * and showing a toast.
     */
    private String audioId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_way);
        scenicDetailBean = (ScenicDetailBean) getIntent().getSerializableExtra("scenicBean");
        LogUtil.i("获取到的景点数据", scenicDetailBean.toString());
        audioId = scenicDetailBean.getInfo().getRoad_audio_id();
        initView();
        initUI();
    }

    private void initView() {
        mChineseAddressTv = (TextView) findViewById(R.id.tv_chinese_address);
        mChineseNameTv = (TextView) findViewById(R.id.tv_chinese_name);
        mEnglishAddressTv = (TextView) findViewById(R.id.tv_english_address);
        mEnglishNameTv = (TextView) findViewById(R.id.tv_english_name);
        mThailandAddressTv = (TextView) findViewById(R.id.tv_thailand_address);
        mThailandNameTv = (TextView) findViewById(R.id.tv_thailand_name);
        mGoLl = (LinearLayout) findViewById(R.id.ll_ask_go);
        mReadLl = (LinearLayout) findViewById(R.id.ll_ask_read);
        mGoLl.setOnClickListener(this);
        mReadLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ask_read: {
                // TextUtils.isEmpty is true for both null and "", so a bean without road audio
                // only gets the no_audios toast.
                if (TextUtils.isEmpty(audioId)) {
                    Toast.makeText(this, R.string.no_audios, Toast.LENGTH_SHORT).show();
                } else {
                    PlayManager.play(this, -1, "", "", scenicDetailBean.getIntro_pic_id(),
                            audioId, -1, -1, scenicDetailBean.getId(), 3);
                }
            }
            break;
            case R.id.ll_ask_go: {
                Intent googleIntent = new Intent(this, WebActivity.class);
                googleIntent.putExtra("type", WebActivity.TYPE_GOOGLE);
                // WebActivity gets the Google type constant and the bean's English name under
                // "enName".
                googleIntent.putExtra("enName", scenicDetailBean.getEn_name());
                startActivity(googleIntent);
            }
            break;
        }
    }

    private void initUI() {
        if (scenicDetailBean != null) {
            mChineseNameTv.setText(scenicDetailBean.getName());
            mChineseAddressTv.setText(scenicDetailBean.getAddress());
            mEnglishNameTv.setText(scenicDetailBean.getEn_name());
            mEnglishAddressTv.setText(scenicDetailBean.getEn_address());
            mThailandNameTv.setText(scenicDetailBean.getTh_name());
            mThailandAddressTv.setText(scenicDetailBean.getTh_address());
        }
    }
}
