/*
 * Step of the app-feedback flow for users who said the app is good. It loads the feedback bean
 * from the "bean" extra or from SharedPreferences, then offers two choices. Declining opens
 * AppSuggestActivity with the bean, which is also saved again as a backup. Accepting opens the
 * device's app-market page for this package. When the market activity returns, any result sends
 * the user back to MainActivity.
 */
package com.jalvino.around.view.mine;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvino.around.R;
import com.jalvino.around.bean.SuggestAppBean;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.utils.UmengUtil;
import com.jalvino.around.view.MainActivity;

public class CommentAppActivity extends AppBaseActivity {

    private Context mContext;
    private TextView mGoTv;
    private TextView mNoTv;
    /**
     * Request code for the market launch; onActivityResult runs its code for any request code.
     */
    private static final int GO_TO_MARKET = 10;
    private SuggestAppBean mSuggestBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_comment_app);
        setTitle( getResources().getString(R.string.comment_app));
        //获取从上个界面传递过来的数据
        if (getIntent().getSerializableExtra("bean") != null){
            mSuggestBean = (SuggestAppBean) getIntent().getSerializableExtra("bean");
        }else{
            // 在不同activity中无法通过intent进行传递数据时，从sharedPreferance将数据读出来
            mSuggestBean = SPUtil.getAppSuggest(mContext);
        }
        initView();
    }

    private void initView() {
        mGoTv = (TextView) findViewById(R.id.tv_go_cmment);
        mNoTv = (TextView) findViewById(R.id.tv_no_comment);

        //点击
        mGoTv.setOnClickListener(this);
        mNoTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // super handles the back icon in the shared title bar.
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_no_comment:
                //不去评分，进入建议界面
                Intent intent = new Intent(mContext,AppSuggestActivity.class);
                intent.putExtra("bean",mSuggestBean);
                //统计事件
                UmengUtil.statistics(mContext,"no_comment_app");
                UmengUtil.statistics(mContext,"app_suggest","好用—不评分");
                // Saved before starting the next screen, so AppSuggestActivity can fall back to it
                // if the extra is missing.
                SPUtil.saveAppSuggest(mContext,mSuggestBean);
                startActivity(intent);
                break;
            case R.id.tv_go_cmment:
                //去应用市场评分
                UmengUtil.statistics(mContext,"comment_app");
                UmengUtil.statistics(mContext,"app_suggest","好用—去评分");
                goToMarket(mContext);
                break;
        }
    }

    private void goToMarket(Context context) {

        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivityForResult(goToMarket, GO_TO_MARKET);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Couldn't launch the market !",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //回到第一个界面
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }
}
