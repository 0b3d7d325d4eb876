/*
 * Lets the user pick one voice label for a scenic area from the AudioBean list passed in the
 * launching Intent, and saves the pick when the screen closes. onCreate works out the starting
 * label from the stored preference or the first bean. It inflates one row per bean and marks the
 * row whose label matches. Each row's ItemClickListener moves the highlight by swapping the shared
 * selectedLayout field. finish reads that row's label and, only if it differs from the starting
 * label, stores it through SPUtil and returns it as the "voice" extra with RESULT_OK.
 */
package com.jalvino.around.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class VoiceSetActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The value is cast to ArrayList in onCreate, so the sender must put an ArrayList under this
     * key.
     */
    public static final String AUDIO_BEANS = "audio_beans";
    public static final String CURRENT_SPOT_NAME = "currentSpotName";
    //父容器
    private LinearLayout rootView;
    //返回
    private ImageView back;
    //标题
    private TextView title;
    //景区id
    private int scenicId;
    //当前景点名字
    private String spotName;
    //音频信息列表
    private List<AudioBean> audioBeans;
    //用户当前偏好
    private String currentVoiceLabel;
    //选中整个布局
    private LinearLayout selectedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            scenicId = getIntent().getIntExtra("scenicId", 0);
            spotName = getIntent().getStringExtra(CURRENT_SPOT_NAME);
            audioBeans = (ArrayList) getIntent().getSerializableExtra(AUDIO_BEANS);
        }

        //偏好
        currentVoiceLabel = SPUtil.getUserPreferenceVoice(this, scenicId);
        // Without a stored preference the first bean's label becomes the default, so here
        // audioBeans must be non-null and non-empty.
        if (TextUtils.isEmpty(currentVoiceLabel))
            currentVoiceLabel = audioBeans.get(0).getLabel();

        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated with no parent so this LinearLayout itself is the content view, and the rows
        // added below are appended after its own children.
        rootView = (LinearLayout) mInflater.inflate(R.layout.activity_voice_set, null);
        setContentView(rootView);

        back = (ImageView) findViewById(R.id.actionbar_back);
        title = (TextView) findViewById(R.id.tv_voice_title);

        if (!TextUtils.isEmpty(spotName))
            title.setText(spotName);

        // Rows share view ids, so each row's label and check icon are looked up through the row.
        // If two beans carry the current label, both rows show as checked and the later one
        // becomes selectedLayout.
        for (AudioBean audioBean : audioBeans) {
            LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.layout_voice_set_item, null);
            TextView label = (TextView) ll.findViewById(R.id.tv_male);
            ImageView checkImg = (ImageView) ll.findViewById(R.id.iv_select_male);
            label.setText(audioBean.getLabel());
            if (currentVoiceLabel.equals(audioBean.getLabel())) {
                label.setTextColor(getResources().getColor(R.color.colorPrimary));
                checkImg.setVisibility(View.VISIBLE);
                selectedLayout = ll;
            }
            ll.setOnClickListener(new ItemClickListener(ll));
            rootView.addView(ll);
        }

        back.setOnClickListener(this);
    }

    /**
     * Caches the row's label and check icon once and compares its row by reference with the
     * activity's selectedLayout.
     */
    private class ItemClickListener implements View.OnClickListener {
        private LinearLayout selectedLinearLayout;
        private TextView textView;
        private ImageView checkImg;

        public ItemClickListener(LinearLayout linearLayout) {
            this.selectedLinearLayout = linearLayout;
            this.textView = (TextView) selectedLinearLayout.findViewById(R.id.tv_male);
            this.checkImg = (ImageView) selectedLinearLayout.findViewById(R.id.iv_select_male);
        }

        @Override
        public void onClick(View v) {
            // Clicking the row that is already selected does nothing. Otherwise this row is
            // highlighted first and the previous row is reset to the plain title color.
            if (selectedLayout != selectedLinearLayout) {
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                checkImg.setVisibility(View.VISIBLE);

                // the saved preference may match no item, so nothing is selected yet
                if (selectedLayout != null) {
                    TextView selectedLabel = (TextView) selectedLayout.findViewById(R.id.tv_male);
                    ImageView selectedCheckImg = (ImageView) selectedLayout.findViewById(R.id.iv_select_male);
                    selectedLabel.setTextColor(getResources().getColor(R.color.scenic_spots_title));
                    selectedCheckImg.setVisibility(View.INVISIBLE);
                }

                selectedLayout = selectedLinearLayout;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Any path through finish saves the choice, whether the action-bar icon or the system back
        // key. For example, starting on A and tapping B stores B for scenicId and returns it,
        // while tapping B and then A returns no result.
        if (selectedLayout != null) {
            TextView label = (TextView) selectedLayout.findViewById(R.id.tv_male);
            String chosenLabel = label.getText().toString();
            if (!chosenLabel.equals(currentVoiceLabel)) {
                SPUtil.saveUserPreferenceVoice(this, scenicId, chosenLabel);
                Intent intent = new Intent();
                intent.putExtra("voice", chosenLabel);
                setResult(RESULT_OK, intent);
            }
        }
        super.finish();
    }
}
