/*
 * Hosts two tabs, a scenic list and a strategy list, for the country or city chosen by the caller.
 * onCreate obtains the two fragments and hands both the same arguments built from the intent
 * extras. It then inflates the layout, registers with EventBus, builds the views and creates the
 * floating audio button. Tab switches toggle the download icon, and the toolbar icons open the
 * download and search screens. Audio progress events arriving on the main thread are forwarded to
 * the floating button until onDestroy unregisters.
 */
package com.jalvino.around.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.jalvino.around.R;
import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.audio.AudioFloatingButton;
import com.jalvino.around.utils.DisplayUtil;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.view.discover.SearchActivity;
import com.jalvino.around.view.navigate.DownloadDialogActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 二级界面 景点 攻略
 */

public class SenicAndStategyActiviy extends AppCompatActivity implements View.OnClickListener {
    /**
     * These ids stay 0 when the intent lacks the extras; countryId is passed on to the download
     * and search screens.
     */
    private int countryId = 0;
    private int cityId = 0;
    private String countryName;

    private TabLayout tabLayout;
    private ViewPager vp;
    private ScenicListFragment scenicFragment;
    private StategyFragment stategyFragment;
    private FragmentManager fm;
    private ImageView downloadIv, searchIv, userGuide;
    private ImageView mbackIv;
    private int type;
    /**
     * Tab titles in page order; the array length is the pager's page count, so adding a tab means
     * extending this array and getItem together.
     */
    public static final int[] TITLES_RESOURCE = {R.string.tab_indicator_scenic, R.string.tab_indicator_stategy};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // The manager's list is non-empty only when fragments already exist, as after recreation.
        // Each lookup compares against the current field, which is still unset in a new instance,
        // and a fresh fragment is created when no entry matches.
        if (fragments != null && fragments.size() > 0) {
            if (fragments.contains(scenicFragment)) {
                scenicFragment = (ScenicListFragment) fragments.get(fragments.indexOf(scenicFragment));
            } else {
                scenicFragment = new ScenicListFragment();
            }
            if (fragments.contains(stategyFragment)) {
                stategyFragment = (StategyFragment) fragments.get(fragments.indexOf(stategyFragment));
            } else {
                stategyFragment = new StategyFragment();
            }
        } else {
            scenicFragment = new ScenicListFragment();
            stategyFragment = new StategyFragment();
        }

        Intent intent = getIntent();
        if (intent != null) {
            countryId = intent.getIntExtra("area_mode_country", 0);
            cityId = intent.getIntExtra("area_mode_city", 0);
            countryName = intent.getStringExtra("country_name");
            type = intent.getIntExtra("type", 0);
        }
        // One bundle is shared by both fragments; its type entry is always COME_FROM_NAVIGATE, so
        // the type read from the intent is not passed on.
        Bundle sendBundle = new Bundle();
        sendBundle.putInt("type", ScenicListFragment.COME_FROM_NAVIGATE);
        sendBundle.putString("country_name", countryName);
        sendBundle.putInt("area_mode_country", countryId);
        sendBundle.putInt("area_mode_city", cityId);

        // Arguments must be set before the fragments are added, which happens once the pager
        // adapter is attached in initView.
        scenicFragment.setArguments(sendBundle);
        stategyFragment.setArguments(sendBundle);
        setContentView(R.layout.activity_senic_stategy);

        // Registered here and unregistered in onDestroy; events that arrive before audioController
        // runs find the button null and are skipped.
        EventBus.getDefault().register(this);

        initView();

        audioController();
    }

    private void initView() {
        vp = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.table_layout);

        downloadIv = (ImageView) findViewById(R.id.iv_download);
        searchIv = (ImageView) findViewById(R.id.iv_search);
        mbackIv = (ImageView) findViewById(R.id.iv_back);
        userGuide = (ImageView) findViewById(R.id.stategy_user_guide);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        vp.setAdapter(new MyPagerAdapter(fm));
        // setupWithViewPager builds the tabs from the adapter and labels them with getPageTitle.
        tabLayout.setupWithViewPager(vp);

        searchIv.setOnClickListener(this);
        downloadIv.setOnClickListener(this);
        mbackIv.setOnClickListener(this);
        userGuide.setOnClickListener(this);


        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The download icon shows only on the scenic tab; INVISIBLE keeps its space, so
                // the toolbar layout does not shift.
                if (position == 0) {
                    downloadIv.setVisibility(View.VISIBLE);
                } else {
                    downloadIv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The guide overlay is shown only while the stored flag is unset; the flag is saved as
        // soon as the guide is shown, so later visits hide it.
        if (SPUtil.getAppInformationFloatBtn(this)) {
            userGuide.setVisibility(View.GONE);
        } else {
            userGuide.setVisibility(View.VISIBLE);
            SPUtil.saveAppInformationFloatBtn(this, true);
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_download:
                intent = new Intent(SenicAndStategyActiviy.this, DownloadDialogActivity.class);
                intent.putExtra("countryId", countryId);
                startActivity(intent);
                break;
            case R.id.iv_search:
                intent = new Intent(SenicAndStategyActiviy.this, SearchActivity.class);
                // Search is opened with this screen's caller tag and the current country id and
                // name.
                intent.putExtra("type", SearchActivity.COME_FROM_HRAE);
                intent.putExtra("country", countryId);
                intent.putExtra("country_name", countryName);
                startActivity(intent);
                break;
            case R.id.stategy_user_guide:
                userGuide.setVisibility(View.GONE);
                break;
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are requested, because getCount returns the length of the
            // two-entry title array, so the null branch is never reached.
            return position == 0 ? scenicFragment : position == 1 ? stategyFragment : null;
        }

        @Override
        public int getCount() {
            return TITLES_RESOURCE.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return getResources().getString(TITLES_RESOURCE[position]);
        }
    }

    /**
     * EventBus delivers AudioEvent on the main thread because of this method's name, so the button
     * can be updated directly.
     */
    public void onEventMainThread(AudioEvent audioEvent) {
        if (audioFloatingButton != null) {
            audioFloatingButton.setFProgress(audioEvent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // ================ 音频功能 ==================

    AudioFloatingButton audioFloatingButton = null;

    private void audioController() {
        // 11dp is converted to pixels for this screen's density and used as the button's starting
        // distance from the bottom.
        int initBottomDis = DisplayUtil.dip2px(this, 11);
        audioFloatingButton = new AudioFloatingButton(this, findViewById(R.id.floating_action_button_rl), initBottomDis);
    }
}
