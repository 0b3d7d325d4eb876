/*
 * Shows a pull-to-refresh list of scenic spots for a country or city. An optional auto-advancing
 * banner header sits above the list, and a horizontal city strip plus a popup grid let the user
 * switch area. Each area and sort combination maps to a cache key built from the request fields.
 * The cached list is shown at once and then replaced by a network fetch that pages in groups of
 * `count`. The network result is written back to the cache for a day. The flags `isRefresh`,
 * `isLoading` and `noMoreData` are shared by `onRefresh`, `onLoadMore` and `refreshUI` to decide
 * whether a request may start, which page it asks for, and whether results replace or extend the
 * list.
 */
package com.jalvino.around.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.adapter.BannerAdapter;
import com.jalvino.around.adapter.RecommendBaseAdapter;
import com.jalvino.around.bean.request.LocationParams;
import com.jalvino.around.bean.request.SenicListRequestBean;
import com.jalvino.around.bean.response.BannerBean;
import com.jalvino.around.bean.response.CityEntity;
import com.jalvino.around.bean.response.ScenicBean;
import com.jalvino.around.bean.response.SenicListBean;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.ACache;
import com.jalvino.around.utils.AMapUtil;
import com.jalvino.around.utils.DisplayUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.view.scenicdetails.MapNavigateActivity;
import com.jalvino.around.view.scenicdetails.PlaneNavigateActivity;
import com.jalvino.around.widget.FixedSpeedScroller;
import com.jalvino.around.widget.ImageCheckBox;
import com.jalvino.around.widget.MyViewPager;
import com.jalvino.around.widget.pullToRefresh.listView.XListView;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ScenicListFragment extends BaseFragment implements View.OnTouchListener,
        AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, XListView.IXListViewListener {

    /**
     * Argument keys read by getPassedArguments; the two id keys choose the initial country and
     * city, and the sort and banner keys select one of the int modes below.
     */
    public static final String AREA_MODE_CITY = "area_mode_city";       // 城市Id参数
    public static final String AREA_MODE_COUNTRY = "area_mode_country"; // 国家Id参数
    public static final String SORT_MODE = "sort_mode";               // 排序模式
    public static final String BANNER_MODE = "banner_mode";              // 广告展示模式，首页和攻略，为0是不用显示
    public static final int DEFAULT_COUNTRY_ID = 0;
    public static final int DEFAULT_CITY_ID = 0;

    public static final int SORT_MODE_HOT = 1;      // 热门
    public static final int SORT_MODE_NEWEST = 2;   // 最新
    public static final int SORT_MODE_DEFAULT = 3;   // 无排序模式

    public static final int BANNER_MODE_NONE = 0;     // 无banner
    public static final int BANNER_MODE_HOME = 1;     // 首页模式
    public static final int BANNER_MODE_STATEGY = 2;   // 攻略首页模式
    public static final int COME_FROM_NAVIGATE = 112;
    /**
     * Static, so every instance of this fragment shares the value last read from the "type"
     * argument; it is handed to RecommendBaseAdapter and, when equal to COME_FROM_NAVIGATE, adds
     * cate=1 to the request.
     */
    public static int TYPE = 0;      // 区分从哪里来的
    private static final int CHANGE_BANNER = 1001;
    private static final int MOVE_LEFT = 101;
    private static final int MOVE_RIGHT = 102;

    /**
     * Keeps the country id from the arguments so selecting the country entry (index 0 of mCitys)
     * can restore it after a city selection has zeroed countryId.
     */
    private int mCountryId = DEFAULT_COUNTRY_ID;
    private int countryId = 0; // 国家Id
    private int cityId = 0;  // 城市Id
    private int sortMode = SORT_MODE_DEFAULT;  // 排序模式

    private int bannerMode = BANNER_MODE_NONE; // banner模式，默认为无

    /**
     * Half of the city strip's width in pixels, used as the target offset when scrolling a chosen
     * city toward the middle.
     */
    private int centerX;    // RecycleView 的中心，动态获得
    /**
     * Cache key for the current country, city, sort and banner mode; it changes whenever the area
     * changes, which lets stale network responses be recognised and dropped.
     */
    private String cacheUrl = "";  // acache 用到的url
    private ImageLoader imageLoader;

    private SenicListBean.Result result;

    private List<ScenicBean> scenics = new ArrayList<>();
    /**
     * Last page merged into scenics; a refresh resets it to 1 and each successful load-more adds
     * 1.
     */
    private int page = 0;
    /**
     * Page size sent to the server; a response with fewer items than this marks the end of the
     * data.
     */
    private int count = 10;
    private boolean isRefresh = true;
    private boolean isLoading = false;
    private boolean noMoreData = false;
    private boolean isFirst = false;
    private XListView pListView;
    private List<BannerBean> banners;
    private MyViewPager mViewPager;
    private BannerControlHandler mHandler;
    private BannerAdapter mBannerAdapter;
    private FixedSpeedScroller mScroller;

    private String mCountry; // 国家名
    private LinearLayout mCitysLl; // 包含所有城市的Ll
    private View mView;
    private RecyclerView mRecyclerView; // 横向展示城市的Rv
    private CountryAdapter mCountryAdapter;
    private ImageCheckBox mCheckBox; // 对号选择框
    private TextView mSelectCityTv; // 下拉选择框
    private PopupWindow popupWindow;
    private AlertDialog mDialog;
    /**
     * Cities shown in the strip and the popup grid; once filled from a response, index 0 is always
     * a synthetic entry named after mCountry that stands for the whole country.
     */
    private List<CityEntity> mCitys = new ArrayList<>();

    /**
     * Reads the arguments before anything else because the banner mode decides whether the banner
     * list and its handler exist at all; every later use of banners or mHandler is reached only
     * when bannerMode is not BANNER_MODE_NONE.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = ImageLoader.getInstance();
        getPassedArguments();

        if (bannerMode != BANNER_MODE_NONE) {
            banners = new ArrayList<>();
            mHandler = new BannerControlHandler();
        }

        result = new SenicListBean.Result();
        cacheUrl = getAcacheUrl();
    }

    /**
     * Builds the list with pull-to-refresh on and load-more off; load-more is switched on later by
     * refreshUI once a full page arrives. The list adapter is created only once and reused if the
     * view is rebuilt, so it keeps pointing at the same scenics list.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_pull_to_refresh, null);


        pListView = (XListView) rootView.findViewById(R.id.list_view);
        pListView.setPullRefreshEnable(true);
        pListView.setAutoLoadEnable(false);
        pListView.setPullLoadEnable(false);
        pListView.setOverScrollMode(View.OVER_SCROLL_NEVER);  // 过度滚屏模式,关闭边缘阴影
        pListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // listview 内容的贴边显示
        pListView.setXListViewListener(this);
        pListView.setDividerHeight(0);
        pListView.setHeaderDividersEnabled(false);
        pListView.setHeaderDividersEnabled(false);
        pListView.setOnItemClickListener(this);

        mCitysLl = (LinearLayout) rootView.findViewById(R.id.ll_city_select);
        mView = rootView.findViewById(R.id.view);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_country_list);
        mCheckBox = (ImageCheckBox) rootView.findViewById(R.id.icb_check_box);
        mCheckBox.setChecked(true);
        mSelectCityTv = (TextView) rootView.findViewById(R.id.tv_select_city);
        noMoreAnim = (ImageView) rootView.findViewById(R.id.no_more_anim);
        // Stops the no-more-data frame animation so it stays idle until onNoMore plays it.
        AnimationDrawable animationDrawable = (AnimationDrawable) noMoreAnim.getDrawable();
        animationDrawable.stop();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Spacing of 30dp between city labels; SpaceItemDecoration halves it for the first item
        // and for the top edge.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(getActivity(), 30)));
        mRecyclerView.setSelected(true);
        mCountryAdapter = new CountryAdapter(getActivity());
        mRecyclerView.setAdapter(mCountryAdapter);

        padding = DisplayUtil.dip2px(getActivity(), 10);

        initListener();

        if (bannerMode != BANNER_MODE_NONE) {
            initBannner(inflater);
        }

        if (adapter == null) {
            adapter = new RecommendBaseAdapter(getActivity(), scenics, imageLoader, TYPE);
        }

        pListView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Wires the city strip clicks and the check box that opens the full city popup.
     */
    private void initListener() {

        mCountryAdapter.setOnItemClickListener(new MyItemClickListener() {
             @Override
             public void onItemClick(View view, int position) {
                 // The RecyclerView's tag holds the TextView currently highlighted; only when a
                 // different label is clicked is the old one reset to the normal colour and the
                 // new one coloured primary.
                 if (mRecyclerView.getTag() != null && !mRecyclerView.getTag().equals(view)) {
                     ((TextView) mRecyclerView.getTag()).setTextColor(getActivity().getResources().getColor(R.color.text_color));
                     mRecyclerView.setTag(view);
                     LogUtil.i("更换新的TAG,onItemClick", ((TextView) view).getText().toString());
                     ((TextView) mRecyclerView.getTag()).setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                 }

                 // The selected CityEntity is stored as the tag of mCitysLl; both adapters compare
                 // names against it to decide which label to highlight.
                 CityEntity entity = mCitys.get(position);
                 mCitysLl.setTag(entity);

                 /**
                  * 记录当前点击的国家和城市Id
                  */
                 if (position == 0) {
                     // Index 0 is the country entry, so the request is filtered by country with
                     // city 0; any other entry sends its city id with country 0.
                     countryId = mCountryId;
                     cityId = 0;
                 } else {
                     countryId = 0;
                     cityId = entity.getId();
                 }
                 // Clearing the loading flag lets the following refresh start a new request even
                 // if one for the previous city is still pending; that older response is ignored
                 // in onSuccess because its captured cache key no longer matches.
                 setIsLoading(false); // 上一个城市的请求结果将被丢弃
                 loadDataFromCache();
                 pListView.autoRefresh();
                 
                 LogUtil.i( "wwwwwwww", "" + (mRecyclerView.getLayoutManager().getDecoratedMeasuredWidth(view) / 2));

                 // Centres the clicked label: the offset is half the strip width minus half the
                 // label width, e.g. a 1080px strip and a 200px label give 540 - 100 = 440px from
                 // the left edge.
                 centerX = mRecyclerView.getWidth() / 2;

                 int distanceX = centerX - (mRecyclerView.getLayoutManager().getDecoratedMeasuredWidth(view) / 2);
                 ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, distanceX);

             }
         });

        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBox.toggle();
                // Checked means the strip alone is used; unchecking shows the dropdown label and
                // opens the popup grid, whose dismissal re-checks the box.
                if (mCheckBox.getIsChecked()) {
                    mSelectCityTv.setVisibility(View.GONE);
                } else {
                    mSelectCityTv.setVisibility(View.VISIBLE);
                    showPopupWindow(mView);
                }

            }
        });

    }

    /**
     * Opens a full-size, focusable popup below the given view, listing every entry of mCitys in a
     * grid handled by GvAdapter.
     */
    private void showPopupWindow(View view) {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.select_city_popupwindow, null);
        GridView gridView = (GridView) popView.findViewById(R.id.gv_select_city);

        gridView.setAdapter(new GvAdapter());

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.translucence_bg));
        // However the popup closes, by a city click or by touching outside, the check box returns
        // to checked and the dropdown label is hidden.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCheckBox.setChecked(true);
                mSelectCityTv.setVisibility(View.GONE);
            }
        });

        popupWindow.showAsDropDown(view);
    }

    /**
     * Shows any cached result for the starting area, then always triggers a refresh so the network
     * result follows.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 从本地缓存中读取数据
        new AsyncTask<Void, Void, SenicListBean.Result>() {

            @Override
            protected void onPreExecute() {
            }

            // The cache read runs off the main thread; cacheUrl is rebuilt here so it reflects the
            // current ids.
            @Override
            protected SenicListBean.Result doInBackground(Void... params) {
                ACache aCache = ACache.get(getActivity());
                cacheUrl = getAcacheUrl();
                return (SenicListBean.Result) aCache.getAsObject(cacheUrl);
            }

            // Runs on the main thread, so it can touch the adapters; a null result means nothing
            // was cached for this key and the list is left as it is.
            @Override
            protected void onPostExecute(SenicListBean.Result result) {
                if (result != null) {
                    LogUtil.i("henry", "缓存中有数据");
                    scenics.clear();
                    scenics.addAll(result.getScenics());
                    adapter.notifyDataSetChanged();
                    if (bannerMode != BANNER_MODE_NONE) {
                        banners.addAll(result.getBanners());
                        mBannerAdapter.notifyDataSetChanged();
                        mViewPager.setCurrentItem(1);
                        switchBanner();
                    }
                }
                // Called whether or not the cache had data, so a network load follows the cached
                // display in both cases.
                pListView.autoRefresh();
            }
        }.execute();

    }

    /**
     * Removing every pending message stops banner autoplay while the view is gone; the next banner
     * setup schedules it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null); // 停止banner轮播，onCreateView 时重新开始
        }
    }

    /**
     * Fills the filter and mode fields from the arguments; with no arguments the field defaults
     * stay, meaning no country or city, default sort and no banner.
     */
    public void getPassedArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            countryId = bundle.getInt(AREA_MODE_COUNTRY, DEFAULT_COUNTRY_ID);
            mCountryId = countryId;
            cityId = bundle.getInt(AREA_MODE_CITY, DEFAULT_CITY_ID);
            sortMode = bundle.getInt(SORT_MODE, SORT_MODE_DEFAULT);
            bannerMode = bundle.getInt(BANNER_MODE, BANNER_MODE_NONE);
            TYPE = bundle.getInt("type", 0);
            mCountry = bundle.getString("country_name");
            LogUtil.i("测试type", TYPE +"");
        }
    }

    /**
     * Builds the banner pager as a list header, maps taps to banners, slows the page animation and
     * starts autoplay.
     */
    private void initBannner(LayoutInflater inflater) {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_banner, null);
        mViewPager = (MyViewPager) headView.findViewById(R.id.viewPager);
        mBannerAdapter = new BannerAdapter(getActivity(), banners, mViewPager);
        mViewPager.setAdapter(mBannerAdapter);
        LogUtil.i("设置Banner", "标记");
        mViewPager.setOnTouchListener(this);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(int position) {
                BannerBean bannerBean;
                // The pager has an extra page at each end, so page 0 maps to the last banner,
                // pages past banners.size() map to the first, and the rest are shifted by one. For
                // example, with 3 banners, page 0 gives banners[2], page 4 gives banners[0] and
                // page 2 gives banners[1].
                if (position == 0) {
                    bannerBean = banners.get(banners.size() - 1);
                } else if (position > banners.size()) {
                    bannerBean = banners.get(0);
                } else {
                    bannerBean = banners.get(position - 1);
                }
                // A non-empty access token is URL-encoded and appended as a query parameter; if
                // encoding throws, the token is appended unencoded.
                String access_token = EncryptionManager.getAccessToken(getActivity());
                if (access_token != null && !access_token.equals("")) {
                    try {
                        access_token = URLEncoder.encode(access_token, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    actionStart(getActivity(), bannerBean.getTitle(), bannerBean.getUrl() + "?access_token=" + access_token, bannerBean.getPic(), bannerBean.getTitle());
                } else {
                    actionStart(getActivity(), bannerBean.getTitle(), bannerBean.getUrl(), bannerBean.getPic(), bannerBean.getTitle());
                }
            }
        });

        // Replaces ViewPager's private mScroller field through reflection with a
        // FixedSpeedScroller, so page changes use an accelerating animation with duration 600. If
        // the field cannot be found or set, the trace is printed and the default scroller stays.
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            //指定private属性可以访问
            mField.setAccessible(true);
            /**
             * mScroller 是 ViewPager 中的属性，
             * 替换为自定义的 Scroller ，重新定义滑动效果
             */
            mScroller = new FixedSpeedScroller(getActivity(), new AccelerateInterpolator());
            //设置ViewPager切换的时间速率
            mScroller.setmDuration(600);
            //重新设置 Scroller 属性
            mField.set(mViewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The banner becomes a list header, which is why onItemClick subtracts the header count
        // from positions.
        pListView.addHeaderView(headView);

        // Autoplay starts only when the adapter has more than one page, and then from item 1, the
        // first real banner.
        if (mBannerAdapter.getCount() > 1) {
            mViewPager.setCurrentItem(1);
            switchBanner();
        }
    }

    /**
     * Opens WebActivity with the given title, url, image and note as extras; banner taps pass the
     * banner title as both title and note.
     */
    public void actionStart(Context context, String title, String url, String image_url, String short_note) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("image_url", image_url);
        intent.putExtra("short_note", short_note);
        context.startActivity(intent);
    }

    /**
     * Builds the cache key from the same filter fields the request uses, but without location,
     * paging or package name, so all pages and positions of one area and sort share a single key.
     */
    private String getAcacheUrl() {
        SenicListRequestBean requestBean = new SenicListRequestBean();
        requestBean.setCountry_id(countryId);
        requestBean.setCity_id(cityId);
        requestBean.setRequest_type(sortMode);
        requestBean.setBanner(bannerMode);
        return "http://api.guide-app.example/api/scenic/list?" + requestBean.toParams();
    }
    /**
     * Builds the list request from the current filters and paging state.
     */
    private SenicListRequestBean getRequestBean() {
        SenicListRequestBean requestBean = new SenicListRequestBean();
        requestBean.setCountry_id(countryId);
        requestBean.setCity_id(cityId);
        requestBean.setRequest_type(sortMode);
        requestBean.setBanner(bannerMode);

        // Location comes from the static coordinates held by MainActivity at the moment of the
        // call.
        LocationParams params = new LocationParams(MainActivity.lat + "",  MainActivity.lng +"");
        requestBean.setParams(params.toString());

        // A refresh always asks for page 1; a load-more asks for the page after the last merged
        // one, e.g. page 3 once two pages are shown.
        if (isRefresh) {
            requestBean.setPage(1);
        } else {
            requestBean.setPage(page + 1);
        }
        requestBean.setPage_size(count);
        if (TYPE == COME_FROM_NAVIGATE) {
            requestBean.setCate(1);
        }
        // Only hot sorting sends the app's package name, URL-encoded; if encoding throws, the raw
        // name is sent.
        if (sortMode == SORT_MODE_HOT) {
            String package_name = getActivity().getPackageName();
            try {
                package_name = URLEncoder.encode(package_name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            requestBean.setPackage_name(package_name);
        }
        LogUtil.i("测试请求数据", requestBean.toParams());
        return requestBean;
    }

    /**
     * banner 切换图片
     */
    private void switchBanner() {
        // Schedules the next banner advance 5000 ms later; BannerControlHandler clears pending
        // messages before rescheduling, so repeated calls do not stack advances.
        mHandler.sendEmptyMessageDelayed(CHANGE_BANNER, 5000);
    }

    /**
     * Synchronous counterpart of the cache read in onActivityCreated, used when the area changes
     * so the new area's cached list appears before the network result.
     */
    private void loadDataFromCache() {
        // 从本地缓存中读取数据
        ACache aCache = ACache.get(getActivity());
        cacheUrl = getAcacheUrl();
        SenicListBean.Result result = (SenicListBean.Result) aCache.getAsObject(cacheUrl);
        if (result != null) {
            LogUtil.i("henry", "缓存中有数据");
            scenics.clear();
            scenics.addAll(result.getScenics());
            adapter.notifyDataSetChanged();
            if (bannerMode != BANNER_MODE_NONE) {
                banners.addAll(result.getBanners());
                mBannerAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(1);
                switchBanner();
            }
        }
    }

    /**
     * Sends the list request asynchronously; callbacks run the success, failure and cancel paths
     * that reset the refresh and loading state.
     */
    private void loadData() {
        LogUtil.i("henry", "发起网络请求");
        SenicListRequestBean requestBean = getRequestBean();
        // Captures the cache key that matches this request's filters; cacheUrl was rebuilt by the
        // last cache read for the current area.
        final String requestCacheUrl = cacheUrl;
        JsonAbsRequest<SenicListBean> request = new JsonAbsRequest<SenicListBean>("http://api.guide-app.example/api/scenic/list?", requestBean) {
        };
        request.setHttpListener(new HttpListener<SenicListBean>() {
            @Override
            public void onStart(AbstractRequest<SenicListBean> request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(final SenicListBean senicList, Response<SenicListBean> response) {
                super.onSuccess(senicList, response);
                // Drops the response when the fragment is detached or the area changed after the
                // request was sent, since its data belongs to another cache key.
                if (getActivity() == null || !requestCacheUrl.equals(cacheUrl)) { // 界面已关闭，或已换了城市
                    return;
                }
                final String country_city = senicList.getResult().getCountry_city();

                // A non-empty country_city that differs from the stored one is saved and the user
                // is asked to confirm. Confirming applies the results; cancelling discards them
                // and only resets the refresh and loading state. When the value is empty or
                // unchanged, the results are applied at once.
                if (country_city != null && !country_city.equals("") && !country_city.equals(MainActivity.country_city)) {
                    MainActivity.country_city = country_city;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.change_location);

                    builder.setTitle(R.string.hint);
                    builder.setPositiveButton(R.string.sm_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mDialog.dismiss();
                            refreshUI(senicList);
                        }
                    });

                    builder.setNegativeButton(R.string.sm_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mDialog.dismiss();
                            pListView.stopRefresh();
                            setIsRefresh(false);
                            setIsLoading(false);
                        }
                    });
                    mDialog = builder.create();
                    mDialog.show();
                } else {
                    MainActivity.country_city = country_city;
                    refreshUI(senicList);
                }

                // The city list is replaced whenever the response carries cities, independent of
                // the dialog choice. The country entry is inserted at index 0 after the server's
                // cities are copied.
                if (senicList.getResult().getAll_citys() != null && senicList.getResult().getAll_citys().size() > 0) {
                    mCitys.clear();
                    mCitys.addAll(senicList.getResult().getAll_citys());
                    mCitysLl.setVisibility(View.VISIBLE);
                    mCitys.add(0, new CityEntity(mCountry));
                    mCountryAdapter.notifyDataSetChanged();
                }

                // The strip's width is known only after layout, so the centre is recomputed after
                // each response.
                centerX = mRecyclerView.getWidth() / 2;

            }

            @Override
            public void onFailure(HttpException e, Response<SenicListBean> response) {
                super.onFailure(e, response);
                LogUtil.e("henry", e.getMessage());
                // On failure or cancel, the spinner stops and loading is cleared so the next pull
                // can retry; the list and page counter keep their previous values.
                pListView.stopRefresh();
                setIsLoading(false);
                new CHttpExceptionHandler(getContext()).handleException(e);
            }

            @Override
            public void onCancel(SenicListBean senicList, Response<SenicListBean> response) {
                super.onCancel(senicList, response);
                pListView.stopRefresh();
                setIsLoading(false);
            }

            @Override
            public void onLoading(AbstractRequest<SenicListBean> request, long total, long len) {
                super.onLoading(request, total, len);
            }
        });
        LiteHttpUtils.getInstance().executeAsync(request);
    }

    /**
     * 刷新UI
     */
    public void refreshUI(SenicListBean senicList) {
        // Applies a successful response: replaces or extends the list, updates paging and the
        // no-more state, and rewrites the cache.
        LogUtil.i("banner数据", senicList.getResult().getBanners().toString());
        LogUtil.i("景点数据", senicList.getResult().getScenics().toString());
        // A short page means the end: with count 10, a response of 7 items sets noMoreData and
        // disables load-more, while 10 items enable it.
        if (senicList.getResult().getScenics().size() < count) {
            setNoMoreData(true);
            pListView.setPullLoadEnable(false);
        } else {
            setNoMoreData(false);
            pListView.setPullLoadEnable(true);
        }

        // A refresh replaces the banners and restarts autoplay at item 1 as well as resetting the
        // list and page; load-more keeps the banners and only advances the page.
        if (isRefresh) {
            scenics.clear();
            if (bannerMode != BANNER_MODE_NONE) {
                banners.clear();
                banners.addAll(senicList.getResult().getBanners());
                mBannerAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(1);
                switchBanner();
            }
            page = 1;
            pListView.stopRefresh();
        } else {
            page += 1;
            pListView.stopLoadMore();
        }

        scenics.addAll(senicList.getResult().getScenics());

        // Caches the whole merged list, not just this page, under the current key for 86400
        // seconds, i.e. one day, so a later cache read restores every page loaded so far.
        SenicListBean.Result result = new SenicListBean.Result();
        result.setBanners(banners);
        result.setScenics(scenics);
        if(getActivity() != null){
            ACache.get(getActivity()).put(cacheUrl, result, 86400); // 单位为秒
            adapter.notifyDataSetChanged();
            if (isRefresh) {
                // Position 1 is used so the list scrolls past the pull-to-refresh header to the
                // top of the content after a refresh.
                pListView.smoothScrollToPositionFromTop(1, 0); // 从第一行的顶部开始显示
            }
            setIsLoading(false);
            LogUtil.i("henry", "网络请求成功");
        }
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    /**
     * Attached only to the banner pager. A finger down cancels the pending advance so the banner
     * does not move under the user. Lifting or cancelling schedules a new one. Returning false
     * leaves the touch for the pager to handle.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacksAndMessages(null);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                switchBanner();
                LogUtil.i("发送了消息", "发送");
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Converts the list position to a scenics index by subtracting the header views. For example,
     * with 2 headers, position 3 opens scenics[1]. Positions on headers or past the data are
     * ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headCount = pListView.getHeaderViewsCount();

        if (scenics.size() > 0 && (position - headCount) < scenics.size() && (position - headCount) >= 0) {
            ScenicBean scenicBean = scenics.get(position - headCount);
            Intent intent;
            // Map type 1 opens the map screen centred on coordinates that AMapUtil derives from
            // the stored lat and lng together with the city and scenic ids; any other type opens
            // the plane view with only the id.
            if (scenicBean.getMap_type() == 1) {

                intent = new Intent(getActivity(), MapNavigateActivity.class);
                intent.putExtra("center_lat", AMapUtil.decodeCoordinate(scenicBean.getLat(), scenicBean.getCity_id(), scenicBean.getId()));
                intent.putExtra("center_lng", AMapUtil.decodeCoordinate(scenicBean.getLng(), scenicBean.getCity_id(), scenicBean.getId()));
            } else {
                intent = new Intent(getActivity(), PlaneNavigateActivity.class);
            }
            intent.putExtra("scenic_id", scenics.get(position - headCount).getId());
            getActivity().startActivity(intent);
        }
    }

    /**
     * The jump happens only once the scroll has settled, with offset 0, and needs at least two
     * banners. For example, with 3 banners, resting on page 0 jumps to page 3 and resting on page
     * 4 jumps to page 1, both without animation, so the loop looks continuous.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        /**
         * 轮播时首尾各多一张图片：滚动到首位之前时跳转到末尾，
         * 滚动到末位之后时跳转到首位，实现循环滚动。
         */
        if (positionOffset == 0 && banners.size() > 1) {

            if (position < 1) { // 首位之前，跳转到末尾

                mViewPager.setCurrentItem(banners.size(), false);

                LogUtil.i("onPageSelected position == ", mViewPager.getCurrentItem() + "");

            } else if (position > banners.size()) { // 末位之后，跳转到首位

                mViewPager.setCurrentItem(1, false); // false:不显示跳转过程的动画

                LogUtil.i("onPageSelected position == ", mViewPager.getCurrentItem() + "");
            }
        }

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Only one request runs at a time: a pull during a load just hides the spinner, otherwise a
     * page 1 load starts.
     */
    @Override
    public void onRefresh() {
        if (isLoading) {
            pListView.stopRefresh();
        } else {
            setIsRefresh(true);
            setIsLoading(true);
            loadData();
        }
    }

    private int padding;
    private ImageView noMoreAnim;

    /**
     * Ignored once the end has been reached or while a request is running; otherwise the next page
     * is requested.
     */
    @Override
    public void onLoadMore() {
        if (!noMoreData && !isLoading) {
            setIsRefresh(false);
            setIsLoading(true);
            loadData();
        }
    }

    @Override
    public void onNoMore() {

        // Stopping first resets the frame animation so each call replays it from the first frame.
        AnimationDrawable animationDrawable = (AnimationDrawable) noMoreAnim.getDrawable();
        animationDrawable.stop();
        animationDrawable.start();
    }

    /**
     *
     * 自定义Item 的间隔
     *
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Pixel gap between strip items; the first item gets half of it on the left and every item
         * gets half of it on top, e.g. 30 gives 15, 30 and 15.
         */
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildPosition(view) == 0) {
                outRect.left = space / 2;
            } else {
                outRect.left = space;
            }
            outRect.top = space / 2;
        }

    }

    /**
     * 自定义RecyclerView 的 Item点击监听
     */
    public interface MyItemClickListener{
        void onItemClick(View view, int position);
    }

    /**
     * Holder for one strip label; clicks report the adapter position to the listener given at
     * creation.
     */
    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView textView;
        private MyItemClickListener mListener;

        public MyHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            this.textView = (TextView) itemView;
            this.mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onItemClick(view, getPosition());
            }
        }
    }

    /**
     * 国家和城市列表展示RecyclerView
     */
    public class CountryAdapter extends RecyclerView.Adapter<MyHolder> {
        /**
         * Feeds mCitys into the horizontal strip; the click listener must be set before holders
         * are created, because each holder keeps the listener it was built with.
         */
        private Context context;
        private MyItemClickListener mItemClickListener;

        public CountryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(12);
            textView.setMaxEms(6);
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            textView.setTextColor(context.getResources().getColor(R.color.text_color));
            return new MyHolder(textView, mItemClickListener);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // On the first bind of position 0, with no highlighted view yet, that label becomes
            // the highlighted view and the first city becomes the selection.
            if (position == 0 && mRecyclerView.getTag() == null) {
                LogUtil.i("更换新的TAG,onBindViewHolder", holder.textView.getText().toString());
                mRecyclerView.setTag(holder.textView);
                mCitysLl.setTag(mCitys.get(position));
            }
            holder.textView.setText(mCitys.get(position).getName());
            holder.textView.setTextColor(context.getResources().getColor(R.color.text_color));
            // Each bound label is first reset to the normal colour, then highlighted and made the
            // strip's tag if its name equals the selected city's name. Matching is by name, so
            // entries with equal names highlight together.
            if ((mCitys.get(position).getName()).equals(((CityEntity) mCitysLl.getTag()).getName())) {
                mRecyclerView.setTag(holder.textView);
                holder.textView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }

        }

        @Override
        public int getItemCount() {
            return mCitys.size() == 0 ? 0 : mCitys.size();
        }

        public void setOnItemClickListener(MyItemClickListener listener) {
            this.mItemClickListener = listener;
        }
    }


    /**
     * Handler 类
     */
    private class BannerControlHandler extends Handler {

        /**
         * Advances the banner pager for CHANGE_BANNER. Pending messages are cleared first so only
         * one advance is ever queued.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_BANNER:
                    mHandler.removeCallbacksAndMessages(null);
                    int count = mBannerAdapter.getCount();
                    // Autoplay continues only when there are more than two pages, i.e. at least
                    // one real banner besides the two end copies. The index wraps by modulo, e.g.
                    // with 5 pages item 4 advances to 0, and onPageScrolled then moves the pager
                    // to the matching real page.
                    if (count > 2) {
                        mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);

                        LogUtil.i("Handler position == ", mViewPager.getCurrentItem() + "");
                        switchBanner();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Grid adapter for the city popup; items are addressed by index into mCitys, and a fresh
     * TextView is built for every position.
     */
    class GvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCitys.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final CityEntity cityEntity = mCitys.get(i);
            TextView textView = new TextView(getActivity());
            textView.setText(cityEntity.getName());
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, 20, 0, 20);
            textView.setMaxEms(6);
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            textView.setBackgroundColor(Color.WHITE);
            // With no selection yet, the first entry is highlighted and becomes the selection;
            // otherwise the entry whose name matches the selection is highlighted.
            if (mCitysLl.getTag() == null && i == 0) {
                textView.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                mCitysLl.setTag(mCitys.get(0));
            } else if (mCitysLl.getTag() != null && ((CityEntity)mCitysLl.getTag()).getName().equals(cityEntity.getName())){
                textView.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A grid pick repeats the strip's selection rule, but compares the name with
                    // the country entry at index 0 rather than the index.
                    mCitysLl.setTag(cityEntity);
                    popupWindow.dismiss();
                    if (cityEntity.getName().equals((mCitys.get(0)).getName())) { // 点击的是第一个国家
                        countryId = mCountryId;
                        cityId = 0;
                    } else {
                        countryId = 0;
                        cityId = cityEntity.getId();
                    }
                    // Forces a full refresh and clears the loading flag so the new area's request
                    // is not blocked; a late response for the previous area is dropped by the key
                    // check in onSuccess.
                    isRefresh = true;
                    isLoading = false; // 上一个城市的请求结果将被丢弃
                    loadDataFromCache();
                    pListView.autoRefresh();
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(i, centerX - 80);

                    // Both adapters are redrawn so the strip and list reflect the new selection;
                    // the strip is scrolled to the picked index with an offset of centerX minus 80
                    // pixels.
                    adapter.notifyDataSetChanged();
                    mCountryAdapter.notifyDataSetChanged();
                }
            });

            return textView;

        }
    }

}
