/*
 * Loads countries with their cities over HTTP and splits the cities into domestic and foreign
 * lists for two tabbed WeatherCityList pages. onCreate builds the pager first, then requests the
 * full list. Pressing send or enter in the text box posts a SearchCityRequest to the same URL.
 * Both requests show the dialog and send a response with error code "1" to initUI. initUI regroups
 * each city by the uppercase first letter of its pinyin, rebuilds four shared lists and hands them
 * to the pages. Any other code ends with a toast, and a failure goes through
 * CHttpExceptionHandler; both then close the dialog.
 */
package com.jalvino.around.view.discover;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.adapter.TabFragmentAdapter;
import com.jalvino.around.bean.request.SearchCityRequest;
import com.jalvino.around.bean.response.AllCityResponse;
import com.jalvino.around.bean.response.CityEntity;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ToastUtil;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SearchCityActivity extends AppCompatActivity {
    private Context mContext;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private List<Fragment> mFragmentList;
    private List<String> mTitleList;
    private FragmentPagerAdapter mAdapter;
    private AutoCompleteTextView mAutoTv;
    private DialogUtil mDialog;
    /**
     * Both the full load and the search post to this one URL; only the search adds a request body.
     */
    private String mUrl = "http://api.cityguide.example/api/area/all_citys";

    private WeatherCityList homeCityFragment;
    private WeatherCityList foreignCityFragment;

    /**
     * chinaTitles and chinaContents stay index-aligned: chinaContents.get(i) holds the domestic
     * cities whose letter is chinaTitles.get(i).
     */
    private List<String> chinaTitles = new ArrayList<>();
    private List<List<CityEntity>> chinaContents = new ArrayList<>();

    /**
     * Same pairing as the domestic lists, for cities of every other named country.
     */
    private List<String> foreignTitles = new ArrayList<>();
    private List<List<CityEntity>> foreignContents = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_city);
        mContext = SearchCityActivity.this;
        mDialog = new DialogUtil(mContext);

        // initView must run first, because initUI later calls setArgument on the fragments that
        // initView creates.
        initView();
        loadData();
    }

    private void initView() {

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mAutoTv = (AutoCompleteTextView) findViewById(R.id.autotext);


        mAutoTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // IME actions such as send arrive with a null KeyEvent, so the key code is read
                // only after the null check.
                if (i == EditorInfo.IME_ACTION_SEND || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    //点击搜索要做的事
                    String cityName = mAutoTv.getText().toString().trim();
                    // Blank input sends no request, but the action is still reported as handled,
                    // so the keyboard event is consumed.
                    if (!cityName.equals("")) {
                        //搜索当前城市天气
                        searchCityData(cityName);
                    }
                    handled = true;
                }

                return handled;
            }
        });

        //给ViewPager添加适配器
        mFragmentList = new ArrayList<>();
        // Page order matters: index 0 is the domestic list and index 1 the foreign list, matching
        // the order of mTitleList.
        // A recreated screen shows the pages restored under the pager's tags, so those get the cities.
        String tag = "android:switcher:" + R.id.viewPager + ":";
        homeCityFragment = getSupportFragmentManager().findFragmentByTag(tag + 0) == null ? new WeatherCityList() : (WeatherCityList) getSupportFragmentManager().findFragmentByTag(tag + 0);
        foreignCityFragment = getSupportFragmentManager().findFragmentByTag(tag + 1) == null ? new WeatherCityList() : (WeatherCityList) getSupportFragmentManager().findFragmentByTag(tag + 1);
        mFragmentList.add(homeCityFragment);
        mFragmentList.add(foreignCityFragment);

        //把fragment标题装入list
        mTitleList = new ArrayList<>();
        mTitleList.add("境内");
        mTitleList.add("境外");

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);//设置tab模式，当前为系统默认模式
        if (mTitleList != null && mTitleList.size()>0){
            mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));//添加tab选项卡默认第一个选中
            mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
        }

        // The adapter gets the fragments and titles in matching order, so page 0 is titled with
        // mTitleList.get(0).
        mAdapter = new TabFragmentAdapter(getSupportFragmentManager(), mFragmentList, mTitleList);
        mViewPager.setAdapter(mAdapter);//给ViewPager设置适配器
        mTabLayout.setupWithViewPager(mViewPager);//将TabLayout和ViewPager关联起来
    }

    /**
     * Requests every country and city with no body; on success initUI fills both pages and closes
     * the dialog it opened.
     */
    private void loadData() {
        mDialog.show();
        // The empty braces make an anonymous subclass, which keeps AllCityResponse as its generic
        // superclass argument at runtime.
        JsonAbsRequest<AllCityResponse> request = new JsonAbsRequest<AllCityResponse>(mUrl) {
        };
        request.setHttpListener(new HttpListener<AllCityResponse>() {
            @Override
            public void onSuccess(AllCityResponse response, Response<AllCityResponse> res) {
                super.onSuccess(response, res);
                LogUtil.i("获取全部城市数据", response.toString());
                // Error code "1" is the success case; only initUI closes the dialog on this
                // branch.
                if (response.getErrorCode().equals("1")){
                    initUI(response);

                } else {
                    ToastUtil.showShortToast(mContext, response.getErrorMsg());
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<AllCityResponse> res) {
                super.onFailure(e, res);
                CHttpExceptionHandler exceptionHandler = new CHttpExceptionHandler(SearchCityActivity.this);
                exceptionHandler.handleException(e);
                mDialog.dismiss();
            }
        });

        // Runs off the caller's thread; the listener callbacks deliver the outcome later, so this
        // method returns before any data arrives.
        LiteHttpUtils.getInstance().executeAsync(request);
    }

    /**
     * Same flow as loadData with the typed name as the request body, so a search result replaces
     * both pages' lists in the same way.
     */
    private void searchCityData(String cityName) {
        mDialog.show();
        SearchCityRequest bean = new SearchCityRequest(cityName);
        JsonAbsRequest<AllCityResponse> request = new JsonAbsRequest<AllCityResponse>(mUrl, bean) {
        };
        request.setHttpListener(new HttpListener<AllCityResponse>() {
            @Override
            public void onSuccess(AllCityResponse response, Response<AllCityResponse> res) {
                super.onSuccess(response, res);
                LogUtil.i("获取搜索城市数据", response.toString());
                if (response.getErrorCode().equals("1")){
                    initUI(response);
                } else {
                    ToastUtil.showShortToast(mContext, response.getErrorMsg());
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<AllCityResponse> res) {
                super.onFailure(e, res);
                CHttpExceptionHandler exceptionHandler = new CHttpExceptionHandler(SearchCityActivity.this);
                exceptionHandler.handleException(e);
                mDialog.dismiss();
            }
        });

        LiteHttpUtils.getInstance().executeAsync(request);
    }


    /**
     * Works in two passes: it first collects and sorts the distinct first letters per side, then
     * builds one city group per letter. A country whose name is null or equals "中国" counts as
     * domestic; every other country counts as foreign.
     */
    private void initUI(AllCityResponse response) {
        if (response.getErrorCode().equals("1")) {
            // All four lists are cleared so that a new response replaces the previous grouping
            // instead of adding to it.
            chinaTitles.clear();
            foreignTitles.clear();
            chinaContents.clear();
            foreignContents.clear();

            int County_size = response.getResult().size();
            int child_size = 0;
            List<AllCityResponse.Result> countyList = response.getResult();
            for (int i = 0; i < County_size; i++) {
                List<CityEntity> list_chk = countyList.get(i).getCitys();
                // A country with a null city list is treated as having zero cities, so the letter
                // loops below skip it.
                if (list_chk != null) {
                    child_size = list_chk.size();
                } else {
                    child_size = 0;
                }

                if (countyList.get(i).getCountry_name() == null || countyList.get(i).getCountry_name().equals("中国")) {

                    for (int j = 0; j < child_size; j++) {
                        // A null pinyin becomes "" and the value is trimmed, so blank names give
                        // no letter. For example, " chengdu" gives "C". Letters are compared in
                        // uppercase, so "beijing" and "Baoding" share "B".
                        String t = list_chk.get(j).getPingyin() == null ? "" : list_chk.get(j).getPingyin().trim();
                        if (t != null && !t.equals("")) {
                            t = t.substring(0, 1);
                            if (!chinaTitles.contains(t.toUpperCase())) {
                                chinaTitles.add(t.toUpperCase());
                            }
                        }
                    }

                } else {
                    for (int j = 0; j < child_size; j++) {
                        String t = list_chk.get(j).getPingyin() == null ? "" : list_chk.get(j).getPingyin().trim();
                        if (t != null && !t.equals("")) {
                            t = t.substring(0, 1);
                            if (!foreignTitles.contains(t.toUpperCase())) {
                                foreignTitles.add(t.toUpperCase());
                            }
                        }

                    }
                }

            }

            // String order is by character code, so any digit or symbol first character sorts
            // ahead of the letters.
            Collections.sort(chinaTitles);
            Collections.sort(foreignTitles);


            // 按首字母分组，已归组的城市从原列表中移除
            for (int i = 0; i < chinaTitles.size(); i++) {
                List<CityEntity> list = new ArrayList<>();
                String t = chinaTitles.get(i);
                // Every country is scanned again for each letter, and each matched city is
                // removed, so later letters scan shorter lists. With Beijing, Chengdu and Baoding,
                // the titles are [B, C]: the B pass takes Beijing and Baoding, and the C pass
                // finds only Chengdu. Each title came from a city that only its own letter can
                // remove, so no group is empty.
                for (int j = 0; j < County_size; j++) {
                    if (countyList.get(j).getCountry_name() == null || countyList.get(j).getCountry_name().equals("中国")) {
                        List<CityEntity> list_chk = countyList.get(j).getCitys();
                        if (list_chk != null && list_chk.size()!= 0) {
                            Iterator<CityEntity> chk_it = list_chk.iterator();
                            while (chk_it.hasNext()) {
                                CityEntity ct = chk_it.next();
                                String t1 = ct.getPingyin() == null ? "" : ct.getPingyin().trim();
                                // Cities with a blank pinyin are dropped through the iterator, the
                                // one way to remove elements during iteration without a
                                // ConcurrentModificationException.
                                if (t1==null || t1.equals("")){
                                    chk_it.remove();
                                    continue;
                                }
                                // The key is derived exactly as in the first pass, so it always
                                // equals one of the collected titles.
                                t1 = t1.substring(0, 1).toUpperCase();
                                if (t1.equals(t)) {
                                    list.add(ct);
                                    chk_it.remove();
                                }
                            }

                        }

                    }

                }
                chinaContents.add(list);

            }


            for (int i = 0; i < foreignTitles.size(); i++) {
                List<CityEntity> list = new ArrayList<>();
                String t = foreignTitles.get(i);
                for (int j = 0; j < County_size; j++) {
                    // This is the exact complement of the domestic test, so each country feeds
                    // only one side.
                    if (countyList.get(j).getCountry_name() != null && !countyList.get(j).getCountry_name().equals("中国")) {
                        List<CityEntity> list_chk = countyList.get(j).getCitys();
                        if (list_chk != null && list_chk.size()!= 0) {
                            Iterator<CityEntity> chk_it = list_chk.iterator();
                            while (chk_it.hasNext()) {
                                CityEntity ct = chk_it.next();
                                String t1 = ct.getPingyin() == null ? "" : ct.getPingyin().trim();
                                if (t1==null || t1.equals("")){
                                    chk_it.remove();
                                    continue;
                                }
                                t1 = t1.substring(0, 1).toUpperCase();
                                if (t1.equals(t)) {
                                    list.add(ct);
                                    chk_it.remove();
                                }
                            }
                        }

                    }

                }
                foreignContents.add(list);

            }


            LogUtil.i("chinaContents的内容", chinaContents.toString());
            LogUtil.i("foreignContents的内容", foreignContents.toString());

            // These are the activity's own list objects, which the next initUI call clears and
            // refills.
            foreignCityFragment.setArgument(foreignTitles, foreignContents);
            homeCityFragment.setArgument(chinaTitles, chinaContents);
            mDialog.dismiss();
        }
    }
}
