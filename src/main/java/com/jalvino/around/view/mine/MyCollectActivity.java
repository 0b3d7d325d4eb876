/*
 * Shows the user's favourites in two tabs, scenic spots and strategies, fetched by two parallel
 * requests to the same list endpoint that differ in their type value. onCreate creates both
 * fragments before initView so the callbacks can give them arguments, and runs initView before the
 * loads so the access token is read first. Whichever reply comes back first is stored and counted;
 * the second reply, success or failure, combines both and shows either the empty view or a view
 * pager whose adapter serves the two pre-built fragments.
 */
package com.jalvino.around.view.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.request.MyCollectRequest;
import com.jalvino.around.bean.response.FavActivityResponse;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.bean.response.SenicListBean;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.view.discover.SearchScenicListFragment;
import com.jalvino.around.view.discover.SearchStategyFragment;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;

import java.io.Serializable;

public class MyCollectActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView mTitle;
    private TextView mRightTv;
    private LinearLayout mResultLl;
    private LinearLayout mNothingRl;
    private Context mContext;
    private LoginAccountInfo info;
    private String access_token;
    private String mUrl = "https://favapi.tourguide.example/api/favorite/list";
    /**
     * Type values sent to the list endpoint: the scenic request uses 1 and the strategy request
     * uses 5.
     */
    public static final int TYPE_SECIC = 1;
    public static final int TYPE_STATEGY = 5;
    /**
     * Paging values, sent as strings and only with the scenic request; the strategy request uses
     * the constructor without them.
     */
    private String page_size = "30";
    private String page = "1";
    /**
     * Hold whichever reply arrives first, so the second callback can combine it with its own.
     */
    private SenicListBean senicListBean;
    private FavActivityResponse activityListResponse;
    // Number of favourite lists already received; the pager is built when the second one arrives
    private int receivedListCount = 0;
    private SearchScenicListFragment scenicListFragment;
    private SearchStategyFragment searchStategyFragment;

    private RelativeLayout mRelativeLayout;
    private ViewPager vp;
    private TabLayout tabLayout;
    /**
     * Tab titles, one per page; the array's length fixes the page count at two, and its order must
     * match getItem, which gives position 0 to the scenic fragment.
     */
    public static final int[] TITLES_RESOURCE = {R.string.tab_indicator_scenic, R.string.tab_indicator_stategy};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        scenicListFragment = new SearchScenicListFragment();
        searchStategyFragment = new SearchStategyFragment();
        initView();
        // Both loads are asynchronous and neither waits for the other; the receivedListCount check
        // in each callback decides which one builds the screen.
        loadSenicData();
        loadStategyData();
    }

    private void initView() {
        mContext = this;
        mTitle = (TextView) findViewById(R.id.tv_title);
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        mBackIv.setOnClickListener(this);

        mTitle.setText(R.string.my_collect);
        mRightTv = (TextView) findViewById(R.id.tv_right);
        mResultLl = (LinearLayout) findViewById(R.id.ll_result);
        mNothingRl = (LinearLayout) findViewById(R.id.rl_nothing);
        access_token = EncryptionManager.getAccessToken(mContext);
        vp = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.table_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

    }

    private void loadSenicData() {
        MyCollectRequest bean = new MyCollectRequest(access_token, TYPE_SECIC+"",page,page_size);
        JsonAbsRequest<SenicListBean> request = new JsonAbsRequest<SenicListBean>(mUrl, bean) {
        };
        request.setHttpListener(new HttpListener<SenicListBean>() {
            @Override
            public void onSuccess(SenicListBean rspData, Response<SenicListBean> response) {
                super.onSuccess(rspData, response);
                LogUtil.i("收藏的景点", rspData.toString());
                // A count of 1 means one reply is already stored; with each load answering once,
                // that is the strategy reply in activityListResponse. For example, if the strategy
                // reply comes first, it stores its bean and raises the count from 0 to 1, and this
                // scenic reply then takes this branch.
                if (receivedListCount == 1) {
                    // The empty view is shown only when both lists have a null result; a single
                    // non-empty list is enough to show the tabs.
                    if (rspData.getResult() == null && activityListResponse.getResult() == null) {
                        mNothingRl.setVisibility(View.VISIBLE);
                        mResultLl.setVisibility(View.GONE);
                    } else {
                        mNothingRl.setVisibility(View.INVISIBLE);
                        mResultLl.setVisibility(View.VISIBLE);
                        // Arguments are set on both fragments before vp gets its adapter, since
                        // the pager attaches fragments only after that; the scenic fragment gets
                        // the whole reply bean, the strategy fragment only its result.
                        Bundle senic = new Bundle();
                        senic.putSerializable("coscenic", rspData);
                        scenicListFragment.setArguments(senic);
                        Bundle stategy = new Bundle();
                        // The cast throws ClassCastException at runtime if the stored result does
                        // not implement Serializable.
                        stategy.putSerializable("costategy", (Serializable) activityListResponse.getResult());
                        searchStategyFragment.setArguments(stategy);

                        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
                        vp.setAdapter(pagerAdapter);
                        // Called after setAdapter so the tabs take their titles from getPageTitle.
                        tabLayout.setupWithViewPager(vp);
                    }
                } else {
                    // First reply: it is kept for the other callback, which will then see the
                    // count at 1.
                    senicListBean = rspData;
                    receivedListCount++;
                }
            }

            @Override
            public void onFailure(HttpException e, Response<SenicListBean> response) {
                super.onFailure(e, response);
                // A failed request counts as an empty list, so the other answer still builds the
                // pager, or the empty view when both are empty.
                new CHttpExceptionHandler(MyCollectActivity.this).handleException(e);
                onSuccess(new SenicListBean(), response);
            }
        });
        LiteHttpUtils.getInstance().executeAsync(request);
    }

    private void loadStategyData() {
        MyCollectRequest bean = new MyCollectRequest(access_token, TYPE_STATEGY+"");
        JsonAbsRequest<FavActivityResponse> request = new JsonAbsRequest<FavActivityResponse>(mUrl, bean) {
        };
        request.setHttpListener(new HttpListener<FavActivityResponse>() {
            @Override
            public void onSuccess(FavActivityResponse rspData, Response<FavActivityResponse> response) {
                super.onSuccess(rspData, response);
                LogUtil.i("收藏的攻略", rspData.toString());
                // Mirrors the scenic callback with the roles swapped: here a count of 1 means
                // senicListBean is already stored.
                if (receivedListCount == 1) {
                    if (senicListBean.getResult() == null && rspData.getResult() == null) {
                        mNothingRl.setVisibility(View.VISIBLE);
                        mResultLl.setVisibility(View.GONE);
                    } else {
                        mNothingRl.setVisibility(View.INVISIBLE);
                        mResultLl.setVisibility(View.VISIBLE);
                        Bundle senic = new Bundle();
                        senic.putSerializable("coscenic", senicListBean);
                        scenicListFragment.setArguments(senic);
                        Bundle stategy = new Bundle();
                        stategy.putSerializable("costategy", (Serializable) rspData.getResult());
                        searchStategyFragment.setArguments(stategy);

                        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
                        vp.setAdapter(pagerAdapter);
                        tabLayout.setupWithViewPager(vp);
                    }
                } else {
                    activityListResponse = rspData;
                    receivedListCount++;
                }
            }

            @Override
            public void onFailure(HttpException e, Response<FavActivityResponse> response) {
                super.onFailure(e, response);
                new CHttpExceptionHandler(MyCollectActivity.this).handleException(e);
                // Passing a new bean to onSuccess lets a failed strategy load still count toward
                // the pair, or complete it.
                onSuccess(new FavActivityResponse(), response);
            }
        });
        LiteHttpUtils.getInstance().executeAsync(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                finish();
                break;
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the same two fragment instances every time, so the pages receive the arguments
         * set in the callbacks.
         */
        @Override
        public Fragment getItem(int position) {
            return position == 0 ? scenicListFragment : searchStategyFragment;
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
}
