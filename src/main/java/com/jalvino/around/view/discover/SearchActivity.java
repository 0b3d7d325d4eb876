/*
 * Runs a global search screen that offers typed-ahead hints, preset tags and a saved search
 * history, and sends each query to two endpoints (scenic spots and tips) whose results go to an
 * embedded fragment. onCreate reads the launch type and country from the intent, binds views,
 * attaches the text and editor listeners, then requests the tag lists and draws the stored
 * history. Every edit of the search box requests hints. A search started from the keyboard, a tag,
 * a history entry or a hint row saves the query to history, hides the default scroll view and
 * fires both requests. The shared isNothing flag links the two responses so the empty page shows
 * when an empty response arrives while an earlier empty response has already set the flag. The
 * back key closes an open results panel before it leaves the screen.
 */
package com.jalvino.around.view.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.request.ActivityListRequest;
import com.jalvino.around.bean.request.SearchCountryIdRequest;
import com.jalvino.around.bean.request.SearchHintsRequestBean;
import com.jalvino.around.bean.request.SenicListRequestBean;
import com.jalvino.around.bean.response.ActivityListResponse;
import com.jalvino.around.bean.response.CityTags;
import com.jalvino.around.bean.response.CountryTags;
import com.jalvino.around.bean.response.ResponseHint;
import com.jalvino.around.bean.response.ScenicTags;
import com.jalvino.around.bean.response.SearchHintResponse;
import com.jalvino.around.bean.response.SearchTagsResponse;
import com.jalvino.around.bean.response.SenicListBean;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.DisplayUtil;
import com.jalvino.around.utils.KeyBoardUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.view.SenicAndStategyActiviy;
import com.jalvino.around.view.scenicdetails.MapNavigateActivity;
import com.jalvino.around.view.scenicdetails.PlaneNavigateActivity;
import com.jalvino.around.widget.FlowLayout;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局搜索
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Launch modes read from the "type" extra; initView and initData switch on them to pick the
     * section titles and which tag lists fill the two flow layouts. A value with no case in those
     * switches leaves the titles untouched and both tag layouts empty.
     */
    public static final int ALL = 1102;
    public static final int COME_FROM_HOME = 1103;
    public static final int COME_FROM_HRAE = 1104;
    public static final int COME_FROM_COUNTRY=1105;

    private TextView mCancelTv;
    private FlowLayout mHotCityFL;
    private FlowLayout mHaveCityFL;
    private ImageView mDeleteIv;
    private FlowLayout mSearchedFL;
    /**
     * Tag padding in pixels, set to 5dp in initView; setTextView and setCountryTextView read it,
     * so no tag may be built before initView has run.
     */
    int padding;
    private LinearLayout mLinearLayout;
    private int type;
    private RelativeLayout mAllRelativeLayout;
    private Context mContext;
    private SenicAndStategyFragment fragment;
    private TextView mTitleTv2;
    private TextView mTitleTv3;
    private AutoCompleteTextView mAutoText;

    /**
     * Country id from the intent, 0 by default; 0 makes initData send the tags request with no
     * request body.
     */
    private int mCountryId;
    private LinearLayout mNothingLl;
    private DialogUtil mDialog;

    private ScrollView scrollView;

    /**
     * Refilled by the tags response, and cleared first so a repeated response does not duplicate
     * entries. The positional tag listener reads mScenicTagses at click time, not when the tag was
     * built.
     */
    private List<CityTags> mCityTagses = new ArrayList<>();
    private List<ScenicTags> mScenicTagses = new ArrayList<>();
    private List<ResponseHint> mResponseHint = new ArrayList<>();
    private List<CountryTags> mCountryTagses = new ArrayList<>();
    /**
     * Backs the hint adapter; the hint response refills it, and both search responses clear it so
     * the dropdown empties once results arrive.
     */
    private List<String> mHintList = new ArrayList<>();
    private String countryName;
    /**
     * Stays null until the first non-empty hint response, which is why the search callbacks check
     * it before clearing the list.
     */
    private ArrayAdapter<String> hintAdapter;
    private LinearLayout mSearchHistoryLl;
    //景区和攻略两个搜索共用，两者都无结果时才显示缺省页
    private boolean isNothing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mContext = this;
        mAutoText = (AutoCompleteTextView) findViewById(R.id.autotext);
        mAutoText.setThreshold(1);//输入一个字符,自动提示信息
        // A missing "type" extra falls back to ALL.
        type = getIntent().getIntExtra("type", ALL);
        mCountryId = getIntent().getIntExtra("country", 0);
        countryName = getIntent().getStringExtra("country_name");
        // The order matters: initView computes padding and binds the flow layouts and the
        // fragment, which the tag callbacks in initData and the history drawing then use.
        initView();
        initListener();
        initData();
    }

    /**
     * TextWatcher用于监听EditText内部文字的变化
     */
    private void initListener() {
        mAutoText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including setText from a tag or a hint row, so picking
                // one of those also sends a hint request. A blank trimmed text still sends a
                // request.
                String hint = mAutoText.getText().toString().trim();
                SearchHintsRequestBean searchHintsRequestBean = new SearchHintsRequestBean(hint);
                String url = "http://api.tourguide.example/api/scenic/search/auto_match";
                JsonAbsRequest<SearchHintResponse> hintsRequest=new JsonAbsRequest<SearchHintResponse>(url, searchHintsRequestBean){};
                hintsRequest.setHttpListener(new HttpListener<SearchHintResponse>() {
                    @Override
                    public void onSuccess(SearchHintResponse searchHintResponse, Response<SearchHintResponse> response) {
                        super.onSuccess(searchHintResponse, response);
                        // Only error code "1" updates the hints; any other code only logs the
                        // server message and leaves the current list as it is.
                        if(searchHintResponse.getErrorCode().equals("1")){
                            LogUtil.i("提示数据==",searchHintResponse.toString());
                            mResponseHint = searchHintResponse.result;
                            mHintList.clear();
                            // With a null or empty result the list stays cleared and no new
                            // adapter is set.
                            if(mResponseHint != null && mResponseHint.size() != 0){
                                for(int i = 0; i < mResponseHint.size(); i++){
                                    if(mResponseHint.get(i).name != null){
                                        mHintList.add(mResponseHint.get(i).name);
                                    }
                                }
                                // A fresh adapter is built on each non-empty response, over the
                                // shared mHintList.
                                hintAdapter = new HintAdapter(mContext,android.R.layout.simple_list_item_1, mHintList);
                                mAutoText.setAdapter(hintAdapter);
                                hintAdapter.notifyDataSetChanged();
                            }
                        }else {
                            LogUtil.i("搜索提示数据出错",searchHintResponse.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, Response<SearchHintResponse> response) {
                        super.onFailure(e, response);
                        new CHttpExceptionHandler(SearchActivity.this).handleException(e);
                    }
                });
                LiteHttpUtils.getInstance().executeAsync(hintsRequest);

            }
        });

        mAutoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyevent) {
                boolean onEditorAction = false;

                // The soft keyboard's action key comes with a null KeyEvent. A hardware ENTER comes
                // down and then up; it searches on the down and the up is only consumed.
                if (keyevent == null || keyevent.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
                    if (keyevent == null || keyevent.getAction() == KeyEvent.ACTION_DOWN) {
                        //查询景区
                        searchScenic();
                        searchStategy();
                    }
                    onEditorAction=true;
                }
                return onEditorAction;
            }
        });

    }

    private void initView() {
        padding = DisplayUtil.dip2px(mContext,5);//标签的内边距

        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mDeleteIv = (ImageView) findViewById(R.id.iv_delete);
        mSearchedFL = (FlowLayout) findViewById(R.id.fl_searched);
        mHotCityFL = (FlowLayout) findViewById(R.id.fl_hot_city);
        mHaveCityFL = (FlowLayout) findViewById(R.id.fl_have_city);
        mLinearLayout = (LinearLayout) findViewById(R.id.ll_default);
        mAllRelativeLayout = (RelativeLayout) findViewById(R.id.rl_search_result);
        scrollView=(ScrollView)findViewById(R.id.scrollView);
        mNothingLl= (LinearLayout) findViewById(R.id.rl_nothing);
        mSearchHistoryLl = (LinearLayout) findViewById(R.id.ll_search_history);

        mTitleTv3 = (TextView)findViewById(R.id.tv_title3);
        mTitleTv2 = (TextView)findViewById(R.id.tv_title2);
        // COME_FROM_HRAE puts countryName into the title; startAction adds no "country_name"
        // extra, so that value comes only from callers that put it in themselves.
        switch(type){
            case ALL:
                mTitleTv2.setText("热门城市景区");
                mTitleTv3.setText("开通地区");
                break;
            case COME_FROM_HOME:
                mTitleTv2.setText("热门城市");
                mTitleTv3.setText("已开通国家及地区");
                break;
            case COME_FROM_HRAE:
                mTitleTv2.setText(countryName+"已开通城市");
                mTitleTv3.setText("已开通国家和地区");
                break;

        }
        // Both searches pass their results to this fragment, so activity_search must contain it
        // under this id.
        fragment = (SenicAndStategyFragment) this.getSupportFragmentManager().findFragmentById(R.id.senic_and_stategy);

        //设置查询框图标的大小
        int drawablewidth= DisplayUtil.dip2px(mContext,10);
        Drawable drawable = getResources().getDrawable(R.mipmap.search_green);
        drawable.setBounds(0,0,drawablewidth,drawablewidth);
        mAutoText.setCompoundDrawables(drawable,null,null,null);
        mDeleteIv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        mDialog = new DialogUtil(mContext);

    }
    /**
     * 网络请求获取文字内容
     */
    private void initData() {
        String url= "http://api.tourguide.example/api/scenic/search/tags";
        JsonAbsRequest<SearchTagsResponse> searchTagsRequest;
        // With no country the request carries no body; otherwise the country id goes in the
        // request bean.
        if (mCountryId==0){
            searchTagsRequest = new JsonAbsRequest<SearchTagsResponse>(url){};
        } else {
            SearchCountryIdRequest bean=new SearchCountryIdRequest(mCountryId);
            searchTagsRequest = new JsonAbsRequest<SearchTagsResponse>(url,bean){};
        }

        searchTagsRequest.setHttpListener(new HttpListener<SearchTagsResponse>() {
            @Override
            public void onSuccess(SearchTagsResponse searchTagsResponse, Response<SearchTagsResponse> response) {
                super.onSuccess(searchTagsResponse, response);
                LogUtil.i("搜索返回数据",searchTagsResponse.toString());
                mScenicTagses.clear();
                mCityTagses.clear();
                mCountryTagses.clear();
                // Reads the three lists straight from the response's result object.
                mScenicTagses.addAll(searchTagsResponse.result.scenic_tags);
                mCityTagses.addAll(searchTagsResponse.result.city_tags);
                mCountryTagses.addAll(searchTagsResponse.result.country_tags);
                LogUtil.i("热门景点",mScenicTagses.toString());
                LogUtil.i("开通城市",mCityTagses.toString());
                LogUtil.i("开通国家及地区",mCountryTagses.toString());

                switch (type){
                    // In ALL mode the scenic tags get their index, so a tap opens that scenic's
                    // navigation page; the city tags run a text search instead.
                    case ALL://显示热门景点和开通城市
                        for (int i = 0; i < mScenicTagses.size(); i++) {
                            setTextView(mScenicTagses.get(i).getName(), mHotCityFL,i);
                        }
                        for (int i = 0; i < mCityTagses.size(); i++) {
                            setTextView(mCityTagses.get(i).name, mHaveCityFL);
                        }
                        break;
                    // COME_FROM_HOME and COME_FROM_HRAE fill the layouts the same way: cities as
                    // search tags in the first, countries as tags that open a country page in the
                    // second.
                    case COME_FROM_HOME:

                        for (int i = 0; i < mCityTagses.size(); i++) {
                            setTextView(mCityTagses.get(i).name, mHotCityFL);
                        }
                        for (int i = 0; i < mCountryTagses.size(); i++) {
                            setCountryTextView(mCountryTagses.get(i).getName(), mHaveCityFL,i);
                        }
                        break;

                    case COME_FROM_HRAE:
                        for (int i = 0; i < mCityTagses.size(); i++) {
                            setTextView(mCityTagses.get(i).name, mHotCityFL);
                        }
                        for (int i = 0; i < mCountryTagses.size(); i++) {
                            setCountryTextView(mCountryTagses.get(i).getName(), mHaveCityFL,i);
                        }
                        break;
                }
            }


        });
        LiteHttpUtils.getInstance().executeAsync(searchTagsRequest);



        // History is one comma-joined string in which each entry ends with a comma; split drops
        // the trailing empty piece, so "a,b," gives the two tags a and b. This load draws every
        // stored entry, while saveSearchHistory draws at most 10.
        String searchText = SharedPreferencesUtil.getSearchHistory();
        //有搜索记录
        if(!searchText.equals("") && searchText != null){
            String[] text = searchText.split(",");
            for(int i = 0; i < text.length; i++){
                setTextView(text[i],mSearchedFL);
            }
            mSearchHistoryLl.setVisibility(View.VISIBLE);

        }
        //没有搜索记录
        else{
            mSearchHistoryLl.setVisibility(View.GONE);
        }

    }

    /**
     * 动态设置TextView
     * @param title
     * @param mFlowLayout
     */
    private void setTextView(String title, ViewGroup mFlowLayout,final int position) {
        // Builds a scenic tag. A click opens MapNavigateActivity when the scenic's map_type is "1"
        // and PlaneNavigateActivity for any other value, passing the id parsed with parseInt (a
        // non-numeric id throws NumberFormatException) and the intro picture id.
        final TextView textview = new TextView(mContext);
        textview.setText(title);
        textview.setGravity(Gravity.CENTER);
        textview.setTextSize(14);
        textview.setTextColor(getResources().getColor(R.color.text_gray_8d));
        textview.setBackgroundResource(R.drawable.text_bg);
        textview.setPadding(padding, padding/2, padding, padding/2); // 设置内边距
        // 设置textview的点击事件
        textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list is refilled by each tags response, so a tag whose index lies past the
                // current end does nothing when tapped.
                if (position<mScenicTagses.size()){
                    Intent intent;
                    if (mScenicTagses.get(position).getMap_type().equals("1")){
                        intent=new Intent(mContext, MapNavigateActivity.class);
                    } else {
                        intent=new Intent(mContext, PlaneNavigateActivity.class);
                    }
                    intent.putExtra("scenic_id", Integer.parseInt(mScenicTagses.get(position).getId()));
                    intent.putExtra("scenicImg",mScenicTagses.get(position).getIntro_pic_id());
                    startActivity(intent);
                }
            }
        });


        mFlowLayout.addView(textview);
    }
    /**
     * Builds a tag for a city or a history entry. A click copies the tag text into the search box
     * and runs both searches; that setText also fires the TextWatcher hint request.
     */
    private void setTextView(String title, ViewGroup mFlowLayout) {
        final TextView textview = new TextView(mContext);
        textview.setText(title);
        textview.setGravity(Gravity.CENTER);
        textview.setTextSize(14);
        textview.setTextColor(getResources().getColor(R.color.text_gray_8d));
        textview.setBackgroundResource(R.drawable.text_bg);
        textview.setPadding(padding, padding/2, padding, padding/2); // 设置内边距
        // 设置textview的点击事件
        textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAutoText.setText(textview.getText().toString());
                //查询景区
                searchScenic();
                //查询攻略
                searchStategy();
            }
        });


        mFlowLayout.addView(textview);
    }
    private void setCountryTextView(String title, ViewGroup mFlowLayout,final int position) {
        // A click opens SenicAndStategyActiviy with the country id (parsed with parseInt) and the
        // country name, both read from mCountryTagses by position at click time.
        final TextView textview = new TextView(mContext);
        textview.setText(title);
        textview.setGravity(Gravity.CENTER);
        textview.setTextSize(14);
        textview.setTextColor(getResources().getColor(R.color.text_gray_8d));
        textview.setBackgroundResource(R.drawable.text_bg);
        textview.setPadding(padding, padding/2, padding, padding/2); // 设置内边距
        // 设置textview的点击事件
        textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, SenicAndStategyActiviy.class);
                intent.putExtra("area_mode_country",Integer.parseInt(mCountryTagses.get(position).getId()));
                intent.putExtra("country_name",mCountryTagses.get(position).getName());
                startActivity(intent);
            }
        });


        mFlowLayout.addView(textview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Cancel finishes the screen without saving anything.
            case R.id.tv_cancel:

                SearchActivity.this.finish();
                break;

            // Saving an empty string is what initData and saveSearchHistory take as having no
            // history, so the next query starts a fresh list.
            case R.id.iv_delete:
                mSearchedFL.removeAllViews();
                SharedPreferencesUtil.saveSearchHistory("");
                mSearchHistoryLl.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first BACK event is handled here, and it is consumed in both branches; repeats
        // from a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // While results show, BACK returns to the default tags and history instead of closing
            // the screen.
            if(mAllRelativeLayout.getVisibility() == View.VISIBLE){
                mAllRelativeLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }else{
                SearchActivity.this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void searchStategy() {
        // Does nothing for blank text; the history save, the hidden scroll view and the request
        // all sit inside this check.
        String searchText = mAutoText.getText().toString().trim();
        if(searchText != null && !searchText.equals("")){
            saveSearchHistory(searchText);
            scrollView.setVisibility(View.GONE);

        String url= "http://api.tourguide.example/api/tips/list/v2";

        String urlName = null;
        // urlName first takes the raw text, so if encoding threw, the unencoded query would be
        // sent. UTF-8 is a charset every Java platform must support. Only the tips query is
        // URL-encoded; searchScenic sends the raw text.
        try {
            urlName = searchText ;
            urlName = URLEncoder.encode(searchText,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ActivityListRequest bean=new ActivityListRequest(1,urlName,1,20);
        JsonAbsRequest<ActivityListResponse> beanJsonAbsRequest=new JsonAbsRequest<ActivityListResponse>(url,bean){};
        beanJsonAbsRequest.setHttpListener(new HttpListener<ActivityListResponse>() {
            @Override
            public void onSuccess(ActivityListResponse activityListResponse, Response<ActivityListResponse> response) {
                super.onSuccess(activityListResponse, response);
                LogUtil.i("搜索攻略返回数据",activityListResponse.toString());
                // Empties the hint dropdown once results come back.
                if(hintAdapter != null){
                    mHintList.clear();
                    hintAdapter.notifyDataSetChanged();
                }
                // Empty-page trace: isNothing starts false; an empty scenic response sets it to
                // true, then an empty tips response finds it true and shows the page. The flag is
                // not reset when a search starts, so its value carries over from the previous
                // search.
                if(activityListResponse.getResult().getTips() == null || activityListResponse.getResult().getTips().size() == 0){
                    if(isNothing){
                        mNothingLl.setVisibility(View.VISIBLE);
                    }
                    isNothing = true;
                    fragment.passSearchStategyArgument(new ArrayList<>());
                }else{
                    //隐藏缺省页
                    mNothingLl.setVisibility(View.INVISIBLE);
                    isNothing = true;
                    // An empty result passes an empty list (above), so the fragment never keeps an
                    // earlier query's tips.
                    fragment.passSearchStategyArgument(activityListResponse.getResult().getTips());
                    // Shows the results panel that BACK later hides.
                    mAllRelativeLayout.setVisibility(View.VISIBLE);
                    // Across this branch the flag ends false, so a following empty scenic response
                    // does not show the empty page.
                    isNothing = false;
                }

            }

            @Override
            public void onFailure(HttpException e, Response<ActivityListResponse> response) {
                super.onFailure(e, response);
                new CHttpExceptionHandler(SearchActivity.this).handleException(e);
            }
        });
        LiteHttpUtils.getInstance().executeAsync(beanJsonAbsRequest);
        }
    }


    /**
     * 搜索景区信息
     */
    private void searchScenic(){
        String searchText = mAutoText.getText().toString().trim();
        // Same blank check as searchStategy; both calls save the same text to history, and the
        // second call finds it already present and returns without saving or redrawing.
        if(!searchText.equals("") && searchText != null){
            saveSearchHistory(searchText);
            scrollView.setVisibility(View.GONE);
            LogUtil.i("全局搜索","相对布局设置为显示");
            String url= "http://api.tourguide.example/api/scenic/list";
            SenicListRequestBean requestBean = new SenicListRequestBean(1,20,searchText);
            JsonAbsRequest<SenicListBean> jsonAbsRequest=new JsonAbsRequest<SenicListBean>(url, requestBean){};
            jsonAbsRequest.setHttpListener(new HttpListener<SenicListBean>() {
                @Override
                public void onSuccess(SenicListBean senicListBean, Response<SenicListBean> response) {
                    super.onSuccess(senicListBean, response);
                    if(hintAdapter != null){
                        mHintList.clear();
                        hintAdapter.notifyDataSetChanged();
                    }
                    // A null result, null scenics or an empty list all count as empty, and the
                    // fragment gets an empty Result.
                    if(senicListBean.getResult() == null || senicListBean.getResult().getScenics() == null || senicListBean.getResult().getScenics().size() == 0){
                        if(isNothing){
                            mNothingLl.setVisibility(View.VISIBLE);
                        }
                        isNothing = true;
                        fragment.passSearchSenicArgument(new SenicListBean.Result());
                    }else{
                        mNothingLl.setVisibility(View.INVISIBLE);
                        // An empty result passes an empty one (above), as for the tips.
                        fragment.passSearchSenicArgument(senicListBean.getResult());
                        mAllRelativeLayout.setVisibility(View.VISIBLE);
                        isNothing = false;
                    }
                }

                @Override
                public void onFailure(HttpException e, Response<SenicListBean> response) {
                    super.onFailure(e, response);
                    new CHttpExceptionHandler(SearchActivity.this).handleException(e);
                }
            });
            LiteHttpUtils.getInstance().executeAsync(jsonAbsRequest);

        }
    }

    /**
     * 保存搜索历史
     */
    private void saveSearchHistory(String searchText) {
        // Keeps at most 10 entries, oldest first, each followed by a comma, and skips a query that
        // is already stored. With 10 or more stored entries the first is dropped: stored e0..e9
        // plus query x gives e1..e9,x. The duplicate check starts after the dropped entry, so a
        // query equal to e0 gives e1..e9,e0. A match among e1..e9 returns at once, with no save
        // and no redraw.
        String preSearchText = SharedPreferencesUtil.getSearchHistory();
        //有搜索记录
        if(!preSearchText.equals("") && preSearchText != null){

            String[] preSearchTextArray = preSearchText.split(",");

            //已有的记录达到10条
            if(preSearchTextArray.length >= 10){
                StringBuilder sb = new StringBuilder();
                for(int i = 1; i < preSearchTextArray.length; i++){
                    //如果搜索到已有的，就不加入了
                    if(preSearchTextArray[i].equals(searchText)){
                        return;
                    }
                    sb.append(preSearchTextArray[i] + ",");
                }
                sb.append(searchText + ",");
                SharedPreferencesUtil.saveSearchHistory(sb.toString());
            }
            //没超过就继续加
            else{
                // Below 10 entries any match returns; otherwise the query is appended to the
                // stored string, which already ends with a comma.
                for(int i = 0; i < preSearchTextArray.length; i++){
                    //如果搜索到已有的，就不加入了
                    if(preSearchTextArray[i].equals(searchText)){
                        return;
                    }
                }
                StringBuilder sb = new StringBuilder(preSearchText);
                sb.append(searchText + ",");
                SharedPreferencesUtil.saveSearchHistory(sb.toString());
            }

            //将这些做成历史搜索记录
            String[] text = SharedPreferencesUtil.getSearchHistory().split(",");
            mSearchedFL.removeAllViews();
            // Draws at most the first 10 stored entries.
            int size = text.length >= 10 ? 10 : text.length;
            for(int i = 0; i < size; i++){
                setTextView(text[i],mSearchedFL);
            }
            mSearchHistoryLl.setVisibility(View.VISIBLE);

        }
        //没有搜索记录
        else{
            // First entry, saved with its trailing comma. Drawing splits the query on commas, so a
            // query "a,b" shows as two tags, and the saved "a,b," reads back later as two entries.
            SharedPreferencesUtil.saveSearchHistory(searchText + ",");
            //将这些做成历史搜索记录
            String[] text = searchText.split(",");
            mSearchedFL.removeAllViews();
            for(int i = 0; i < text.length; i++){
                setTextView(text[i],mSearchedFL);
            }
            mSearchHistoryLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts only the type and the country id into the intent; the screen reads "country_name" as
     * null unless a caller adds it.
     */
    public static void startAction(Context context, int type,int countryId){
        Intent intent=new Intent(context,SearchActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("country",countryId);
        context.startActivity(intent);
    }

    /**
     * ArrayAdapter for the hint dropdown whose rows run a search when tapped; textList is the list
     * handed in, here mHintList, and it is read by position at click time.
     */
    class HintAdapter extends ArrayAdapter{

        private List<String> textList;

        public HintAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
            this.textList = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The base class builds the row text. The listener is set again on every bind, so a
            // recycled row uses its current position. A tap sets the box text (which also fires a
            // hint request), runs both searches and hides the soft keyboard.
            View view = super.getView(position, convertView, parent);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAutoText.setText(textList.get(position));
                    //查询景区
                    searchScenic();
                    //查询攻略
                    searchStategy();
                    KeyBoardUtil.hideSystemKeyBoard(mContext);
                }
            });
            return view;
        }
    }
}
