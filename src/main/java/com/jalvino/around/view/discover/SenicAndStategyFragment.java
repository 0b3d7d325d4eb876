/*
 * Hosts two tabbed child pages, the scenic results and the strategy results, in a ViewPager driven
 * by the child fragment manager. The two page fragments are created once in onCreate, or looked up
 * after a restore, and the pager adapter hands out these same instances. Search results reach the
 * pages only through passSearchSenicArgument and passSearchStategyArgument, which forward to the
 * matching child.
 */
package com.jalvino.around.view.discover;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.ActivityEntity;
import com.jalvino.around.bean.response.SenicListBean;
import com.jalvino.around.view.BaseFragment;

import java.util.List;

/**
 * @desciption: 景区和攻略的fragment
 */
public class SenicAndStategyFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager vp;
    private TabLayout tabLayout;

    private SearchScenicListFragment scenicListFragment; //景区fragment
    private SearchStategyFragment searchStategyFragment; //攻略fragment
    private LinearLayout mResultLl;
    private LinearLayout mNothingRl;
    /**
     * The array length sets the page count at two; index 0 is the scenic page and index 1 the
     * strategy page, matching getItem.
     */
    public static final int[] TITLES_RESOURCE = {R.string.tab_indicator_scenic,
            R.string.tab_indicator_stategy};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both children get this empty bundle, so their getArguments() is non-null but holds
        // neither "coscenic" nor "costategy".
        Bundle bundle = new Bundle();

        if (savedInstanceState == null) {
            scenicListFragment = new SearchScenicListFragment();
            searchStategyFragment = new SearchStategyFragment();
        } else {
            // Restored: the child manager already holds both pages under the pager adapter's tags,
            // with their own arguments.
            scenicListFragment = (SearchScenicListFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":0");
            searchStategyFragment = (SearchStategyFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":1");
            // Returning here skips setArguments, which keeps the restored fragments' own
            // arguments.
            return;
        }
        scenicListFragment.setArguments(bundle);
        searchStategyFragment.setArguments(bundle);

    }

    /**
     * 传参
     * @param result
     */
    public void passSearchSenicArgument(SenicListBean.Result result) {
        // This needs onCreate to have set scenicListFragment, either new or restored.
        scenicListFragment.passSearchArgument(result);
    }

    public void passSearchStategyArgument(List<ActivityEntity> result) {
        searchStategyFragment.passSearchStategyArgument(result);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_senic_stategy, null);
        vp = (ViewPager) view.findViewById(R.id.vp);
        tabLayout = (TabLayout) view.findViewById(R.id.table_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The pages are nested inside this fragment, so they are managed by the child fragment
        // manager, not the activity's.
        vp.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(vp);

        mResultLl = (LinearLayout) view.findViewById(R.id.ll_result);
        mNothingRl = (LinearLayout) view.findViewById(R.id.rl_nothing);

        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * ViewPagerAdapter
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment with the page's tag exists
            // yet, so after a restore the restored pages are shown, and onCreate points the fields
            // at them.
            return position == 0 ? scenicListFragment : searchStategyFragment;
        }

        @Override
        public int getCount() {
            return TITLES_RESOURCE.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getResources() requires this fragment to be attached; the title is looked up at the
            // same index as the page.
            return getResources().getString(TITLES_RESOURCE[position]);
        }
    }
}
