/*
 * Shows two tabbed lists of scenic places, one sorted by popularity and one by newest, in a
 * ViewPager linked to a TabLayout. onCreateView inflates the layout and hands it to initView.
 * initView wires the search bar, creates both ScenicListFragment pages with their argument bundles
 * and attaches them through TabFragmentAdapter. The fragment list and the title list run in
 * parallel: index 0 is the hot list and index 1 the newest.
 */
package com.jalvino.around.view.recommend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvino.around.R;
import com.jalvino.around.adapter.TabFragmentAdapter;
import com.jalvino.around.view.BaseFragment;
import com.jalvino.around.view.ScenicListFragment;
import com.jalvino.around.view.discover.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 景点推荐已列表形式显示景点,两个列表:最热和最新
 */

public class RecommendFragment extends BaseFragment {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<String> mTitleList; //页卡标题集合
    private List<Fragment> mFragmentList; //页卡视图集合
    private FragmentPagerAdapter mAdapter;
    private RelativeLayout mSeachRl;
    private LinearLayout mLinearLayout;

    /**
     * 初始化界面
     */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        mSeachRl = (RelativeLayout) view.findViewById(R.id.rl_seach);
        // Opens SearchActivity marked as coming from the home page, with 0 passed as its third
        // argument.
        mSeachRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.startAction(getActivity(), SearchActivity.COME_FROM_HOME, 0);
            }
        });
        mFragmentList = new ArrayList<>();
        ScenicListFragment recommendHotFragment = new ScenicListFragment();
        ScenicListFragment recommendNewFragment = new ScenicListFragment();

        Bundle bundle = new Bundle();
        // Only the hot list gets a banner mode; the newest list's bundle carries just the sort
        // mode.
        bundle.putInt("banner_mode", ScenicListFragment.BANNER_MODE_HOME);
        bundle.putInt("sort_mode", ScenicListFragment.SORT_MODE_HOT);
        recommendHotFragment.setArguments(bundle);

        Bundle bundle1 = new Bundle();
        bundle1.putInt("sort_mode", ScenicListFragment.SORT_MODE_NEWEST);
        recommendNewFragment.setArguments(bundle1);

        mFragmentList.add(recommendHotFragment);
        mFragmentList.add(recommendNewFragment);

        mTitleList = new ArrayList<>();
        mTitleList.add(getResources().getString(R.string.hot_scenic));
        mTitleList.add(getResources().getString(R.string.newest_scenic));

        // 设置TabLayout标签的显示方式
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tabs added here are rebuilt from the pager's adapter when setupWithViewPager runs below.
        if (mTitleList != null && mTitleList.size() > 0) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
            mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
        }

        //添加页卡视图
        // 创建ViewPager适配器
        mAdapter = new TabFragmentAdapter(getChildFragmentManager(), mFragmentList, mTitleList);
        // The adapter uses the child fragment manager because the pages are nested in this
        // fragment; it must be set before setupWithViewPager so the tabs can take their titles
        // from it.
        mViewPager.setAdapter(mAdapter);
        // 关联ViewPager,viewPager加载adapter
        mTabLayout.setupWithViewPager(mViewPager);
    }


}
