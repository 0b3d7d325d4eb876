/*
 * First step of the app-feedback flow, which asks whether the app is good. The feedback bean comes
 * from the launching intent's "bean" extra, or from SharedPreferences through SPUtil when that
 * extra is absent. A good answer records GOOD and opens CommentAppActivity. A bad answer records
 * BAD and opens SelectSuggestActivity. In both cases the updated bean is passed on as an extra and
 * also saved again, so later steps can recover it.
 */
package com.jalvino.around.view.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.SuggestAppBean;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.utils.UmengUtil;

public class AppIsGoodActivity extends AppBaseActivity {

    private Context mContext;
    private TextView mGoodTv;
    private TextView mBadTv;
    /**
     * These values are stored in the bean's is_good field; AppSuggestActivity compares against
     * GOOD to choose its hint and the field that receives the text.
     */
    public static final int GOOD = 1;
    public static final int BAD = 0;
    private SuggestAppBean mSuggestBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_app_is_good);
        setTitle( getResources().getString(R.string.my_suggest));
        //获取数据
        if (getIntent().getSerializableExtra("bean") != null){
            mSuggestBean = (SuggestAppBean) getIntent().getSerializableExtra("bean");
        }else{
            // 在不同activity中无法通过intent进行传递数据时，从sharedPreferance将数据读出来
            mSuggestBean = SPUtil.getAppSuggest(mContext);
        }
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mGoodTv = (TextView) findViewById(R.id.tv_good);
        mBadTv = (TextView) findViewById(R.id.tv_bad);
        //点击
        mGoodTv.setOnClickListener(this);
        mBadTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super handles the back icon in the shared title bar before the answer buttons are
        // checked.
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_good:
                //app is good
                mSuggestBean.setIs_good(GOOD);
                UmengUtil.statistics(mContext,"app_is_good");
                UmengUtil.statistics(mContext,"app_suggest","App好用吗—好用");
                startActivity(CommentAppActivity.class);
                break;
            case R.id.tv_bad:
                //app is bad
                mSuggestBean.setIs_good(BAD);
                UmengUtil.statistics(mContext,"app_is_bad");
                UmengUtil.statistics(mContext,"app_suggest","App好用吗—不好用");
                startActivity(SelectSuggestActivity.class);
                break;
        }
    }

    /**
     * Overloads startActivity with a class argument. Saving the bean here backs up the intent
     * extra for screens that start without one.
     */
    public void startActivity(Class clazz){
        Intent intent = new Intent(mContext,clazz);
        intent.putExtra("bean",mSuggestBean);
        SPUtil.saveAppSuggest(mContext,mSuggestBean);
        startActivity(intent);
    }

}
