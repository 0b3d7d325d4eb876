/*
 * Shows the about screen: it inflates its layout, sets the title text, wires the back icon to
 * close the screen, and shows the app version with a "V" prefix.
 */
package com.jalvino.around.view.mine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.utils.ExampleUtil;

/**
 *
 * 用于显示关于三毛的界面
 *
 */

public class AboutSanmaoActivity extends AppCompatActivity{

    //控件
    private TextView mTitle;
    private ImageView mBackIv;
    private TextView mVersonCodeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_sanmao);

        initView();
    }

    /**
     * 初始化控件与数据
     */
    private void initView() {
        //控件与数据
        mTitle = (TextView) findViewById(R.id.tv_title);
        mBackIv = (ImageView) findViewById(R.id.iv_exit);

        // Tapping the back icon only finishes this activity, which returns to the screen that
        // launched it.
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitle.setText(R.string.about_sanmao);
        //获取当前版本号
        mVersonCodeTv = (TextView) findViewById(R.id.tv_version_code);
        // The text from ExampleUtil.getVersion gets a leading "V", so a version of 2.1 displays as
        // V2.1.
        mVersonCodeTv.setText("V"+ ExampleUtil.getVersion(this));
    }
}
