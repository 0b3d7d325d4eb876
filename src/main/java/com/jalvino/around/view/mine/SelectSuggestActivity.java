/*
 * Lets the user pick what they disliked from five check boxes. Each tap of "next" writes "true" or
 * an empty string into the matching fields of a SuggestAppBean, then opens the follow-up screen
 * for the first checked topic. The bean comes from the intent extra "bean" when present, otherwise
 * from SPUtil. It is saved back and passed on under the same key, so later screens keep filling
 * the same bean.
 */
package com.jalvino.around.view.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.SuggestAppBean;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.utils.UmengUtil;
import com.jalvino.around.view.discover.WherePlayActivity;

public class SelectSuggestActivity extends AppBaseActivity {

    /**
     * Reset on every "next" tap; becomes true when at least one box is checked.
     */
    private boolean isChecked = false;//是否有选中

    private Context mContext;
    private SuggestAppBean mSuggestBean;
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    /**
     * The first follow-up screen found in box order; reset on every tap.
     */
    private Class mClass = null;
    private TextView mNextTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (getIntent().getSerializableExtra("bean")!=null) {
            mSuggestBean = (SuggestAppBean) getIntent().getSerializableExtra("bean");
        }else{
            mSuggestBean = SPUtil.getAppSuggest(mContext);
        }
        setContentView(R.layout.activity_select_suggest);
        setTitle(getResources().getString(R.string.my_suggest));
        initView();
    }

    private void initView() {
        mNextTv = (TextView) findViewById(R.id.tv_next);
        // Only "next" gets a listener here; AppBaseActivity.onClick runs before the switch.
        mNextTv.setOnClickListener(this);

        checkBox1 = (CheckBox) findViewById(R.id.checkbox1);
        checkBox2 = (CheckBox) findViewById(R.id.checkbox2);
        checkBox3 = (CheckBox) findViewById(R.id.checkbox3);
        checkBox4 = (CheckBox) findViewById(R.id.checkbox4);
        checkBox5 = (CheckBox) findViewById(R.id.checkbox5);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.tv_next:
                mClass = null;
                isChecked = false;
                // The check order sets priority: box 1, then 2, then 3, then 4 or 5. For example,
                // with boxes 2 and 4 checked, WhatScenicActivity opens, spot and app_advise become
                // "true", and place and tip become "".
                if (checkBox1.isChecked()) {//玩的地方不合理
                    isChecked = true;
                    mClass = WherePlayActivity.class;
                    mSuggestBean.setPlace("true");
                }else{
                    mSuggestBean.setPlace("");
                }
                if (checkBox2.isChecked()) {//景点放置不好
                    isChecked = true;
                    if (mClass==null){
                        mClass = WhatScenicActivity.class;
                    }
                    mSuggestBean.setSpot("true");
                }else{
                    mSuggestBean.setSpot("");
                }
                if (checkBox3.isChecked()) {//查看攻略写的不好
                    isChecked = true;
                    if (mClass==null){
                        mClass = WhatStategyActivity.class;
                    }
                    mSuggestBean.setTip("true");
                }else{
                    mSuggestBean.setTip("");
                }
                // Boxes 4 and 5 share a single field and a single target screen.
                if (checkBox4.isChecked() || checkBox5.isChecked()) {//app操作不便
                    isChecked = true;
                    if (mClass==null){
                        mClass = AppSuggestActivity.class;
                    }
                    mSuggestBean.setApp_advise("true");
                }else{
                    mSuggestBean.setApp_advise("");
                }

                // With nothing checked the bean is neither saved nor passed on; only a toast
                // appears.
                if (isChecked) {
                    Intent intent = new Intent(mContext, mClass);
                    intent.putExtra("bean", mSuggestBean);
                    SPUtil.saveAppSuggest(mContext, mSuggestBean);

                    UmengUtil.statistics(mContext, "select_suggest");
                    UmengUtil.statistics(mContext, "app_suggest","选择不好用的原因");
                    startActivity(intent);
                }else{
                    ToastUtil.showShortToast(mContext, R.string.please_select_one);
                }
                break;
        }
    }
}
