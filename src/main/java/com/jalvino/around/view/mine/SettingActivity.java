/*
 * Shows the app version and the cache size, with rows to clear the cache, rate the app in a market
 * app, and open the about screen. The version comes from the package info. The cache size is read
 * through DataManager when the screen opens and again after a clear. Clicks on the back icon and
 * the rows all go to onClick.
 */
package com.jalvino.around.view.mine;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvino.around.R;
import com.jalvino.around.utils.DataManager;
import com.jalvino.around.utils.ToastUtil;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView mBackIv;
    private TextView mTitle;
    private TextView mCacheTv;//缓存大小
    private TextView mVersionTv;//显示当前版本
    private LinearLayout mClearLl;//清理缓存布局
    private LinearLayout mCheckUpDataLl;//检测更新
    private LinearLayout mGradeLl;//去评分
    private LinearLayout mStoryLl;//封面故事
    private LinearLayout mAboutSanmao;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
    }

    private void initView() {
        mContext = this;
        mTitle = (TextView) findViewById(R.id.tv_title);
        mBackIv = (ImageView) findViewById(R.id.iv_exit);

        mBackIv.setOnClickListener(this);

        mTitle.setText(R.string.setting);

        mCacheTv = (TextView) findViewById(R.id.tv_cache);
        mClearLl = (LinearLayout) findViewById(R.id.ll_clear_data);
        mCheckUpDataLl = (LinearLayout) findViewById(R.id.ll_check_updata);

        mGradeLl = (LinearLayout) findViewById(R.id.ll_grade);
        mStoryLl = (LinearLayout) findViewById(R.id.ll_cover_story);
        mAboutSanmao = (LinearLayout) findViewById(R.id.ll_about_sanmao);
        mVersionTv = (TextView) findViewById(R.id.tv_version);

        // Shows the installed versionName with a "V" prefix, e.g. "2.1" becomes "V2.1". If the
        // lookup throws, the layout's own text stays.
        try {
            String pkName = mContext.getPackageName();
            String versonName = mContext.getPackageManager().getPackageInfo(pkName, 0).versionName;
            mVersionTv.setText("V" + versonName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mClearLl.setOnClickListener(this);
        mCheckUpDataLl.setOnClickListener(this);
        mGradeLl.setOnClickListener(this);
        mStoryLl.setOnClickListener(this);
        mAboutSanmao.setOnClickListener(this);

        // Any exception while measuring the cache is printed and leaves the text unchanged.
        try {
            mCacheTv.setText(DataManager.getCacheSize(getApplicationContext().getCacheDir()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_exit:
                finish();
                break;
            case R.id.ll_clear_data:
                // Clears the app cache directory, then measures it again. The success toast
                // appears only if that second reading does not throw.
                DataManager.deleteFolderFile(getApplicationContext().getCacheDir().toString(),false);
                try {
                    mCacheTv.setText(DataManager.getCacheSize(getApplicationContext().getCacheDir()));
                    ToastUtil.showShortToast(this, R.string.clear_cache_success);
                } catch (Exception e) {//缓存获取失败
                    e.printStackTrace();
                }
                break;
            case R.id.ll_grade:
                goToMarket(mContext);
                break;
            case R.id.ll_about_sanmao:
                startActivity(mContext, AboutSanmaoActivity.class);
                break;
        }
    }

    /**
     * Private overload that starts the given activity class.
     */
    private void startActivity(Context mContext, Class c){
        Intent intent = new Intent(mContext,c);
        startActivity(intent);
    }

    //去应用商店评分
    private void goToMarket(Context context) {
        // Builds a market "details" URI for this app's own package. If no installed app can handle
        // it, a toast is shown and nothing else happens.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
        }
    }
}
