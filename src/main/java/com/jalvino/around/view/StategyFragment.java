/*
 * Shows a pull-to-refresh, paged list of tip entries for one country or city, with a horizontal
 * strip and a popup grid for switching between the country and its cities. Arguments fix the
 * starting ids and mode in onCreate. onActivityCreated shows any cached list and then starts
 * autoRefresh, which leads through onRefresh to loadData. Each response replaces or extends
 * stategys, is cached under cacheUrl, and rebuilds mCitys with the country entry at index 0. Both
 * adapters share the chosen CityEntity, held as the tag of mCitysLl, and the highlighted strip
 * TextView, held as the tag of mRecyclerView.
 */
package com.jalvino.around.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.adapter.StategyAdapter;
import com.jalvino.around.bean.request.ActivityListRequest;
import com.jalvino.around.bean.request.LocationParams;
import com.jalvino.around.bean.response.ActivityEntity;
import com.jalvino.around.bean.response.ActivityListResponse;
import com.jalvino.around.bean.response.CityEntity;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.ACache;
import com.jalvino.around.utils.DisplayUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.widget.ImageCheckBox;
import com.jalvino.around.widget.pullToRefresh.listView.XListView;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class StategyFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener
{
    /**
     * Bundle keys read in getPassedArguments for the starting country id and city id.
     */
    public static final String AREA_MODE_COUNTRY = "area_mode_country";
    public static final String AREA_MODE_CITY = "area_mode_city";

    /**
     * Request type used for the normal list and always used when building the cache key.
     */
    public static final int REQUEST_TYPE = 1;
    public static final int STATEGY = 5;
    public static final int DEFAULT_COUNTRY_ID = 0;
    public static final int DEFAULT_CITY_ID = 0;
    /**
     * Request type sent instead of REQUEST_TYPE when type equals COME_FROM_COLLECT.
     */
    public static final int COLLECT_STATEGY = 5;
    public static final int COME_FROM_SEARCH = 110;
    /**
     * Value of the "type" argument that switches loadData to the favorite endpoint and
     * COLLECT_STATEGY.
     */
    public static final int COME_FROM_COLLECT = 111;
    /**
     * Country id from the arguments, kept so that picking the first strip or grid entry can
     * restore countryId after a city choice zeroed it.
     */
    private int mCountryId = 0;
    /**
     * Ids sent with every request and used in the cache key; after any selection exactly one is
     * nonzero, countryId for the country entry and cityId for a city.
     */
    private int countryId = 0;
    private int cityId = 0;
    private LinearLayout mCitysLl;
    /**
     * Half the strip width, recomputed on each strip tap and each successful response; used to
     * centre the chosen entry.
     */
    private int centerX;
    private ImageLoader imageLoader;
    private PopupWindow popupWindow;
    private RecyclerView mRecyclerView;
    private CountryAdapter mCountryAdapter;
    private ImageCheckBox mCheckBox;
    private TextView mSelectCityTv;
    private View mView;
    private XListView pListView;
    private ImageView noMoreAnim;
    private List<ActivityEntity> stategys;
    private StategyAdapter stategyAdapter;
    /**
     * ACache key for the current ids; loadDataFromCache rewrites it, and onSuccess compares it
     * with the key captured at request time to drop stale results.
     */
    private String cacheUrl = "";
    /**
     * Last page appended; a refresh resets it to 1 and each load-more adds one.
     */
    private int page = 0;
    /**
     * Page size; a response with fewer tips than this marks the list as complete.
     */
    private int count = 10;

    /**
     * True for a page-1 refresh that replaces the list, false for load-more that appends.
     */
    private boolean isRefresh = true;
    /**
     * Guards against a second request while one is running; a city switch clears it so a new
     * request can start at once.
     */
    private boolean isLoading = false;
    private boolean noMoreData = false;
    /**
     * Value of the "type" argument; chooses endpoint and request type and is passed on to
     * WebActivity.
     */
    private int type = 0;
    /**
     * Country name used for the extra first entry of mCitys.
     */
    private String mCountry;
    /**
     * Source for both the strip and the grid; index 0 is always the entry built from mCountry once
     * a response has supplied cities.
     */
    private List<CityEntity> mCitys = new ArrayList<CityEntity>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        // Must run before getAcacheUrl, because the cache key is built from the ids read here.
        getPassedArguments();
        stategys = new ArrayList<ActivityEntity>();
        cacheUrl = getAcacheUrl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_pull_to_refresh_activity, null);
        pListView = (XListView) view.findViewById(R.id.list_view);
        pListView.setPullRefreshEnable(true);
        // Load-more stays off until onSuccess receives a full page.
        pListView.setAutoLoadEnable(false);
        pListView.setPullLoadEnable(false);
        pListView.setDividerHeight(0);
        pListView.setOnItemClickListener(this);
        pListView.setXListViewListener(this);
        mCitysLl = (LinearLayout) view.findViewById(R.id.ll_city_select);
        noMoreAnim = (ImageView) view.findViewById(R.id.no_more_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) noMoreAnim.getDrawable();
        // The end-of-list animation starts stopped; onNoMore replays it.
        animationDrawable.stop();

        mView = view.findViewById(R.id.view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_country_list);
        mCheckBox = (ImageCheckBox) view.findViewById(R.id.icb_check_box);
        // Checked means the city popup is closed; the click listener opens it only on the change
        // to unchecked.
        mCheckBox.setChecked(true);
        mSelectCityTv = (TextView) view.findViewById(R.id.tv_select_city);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.addItemDecoration(new StategyFragment.SpaceItemDecoration(DisplayUtil.dip2px(getActivity(), 30)));
        mRecyclerView.setSelected(true);
        mCountryAdapter = new CountryAdapter(getActivity());
        mRecyclerView.setAdapter(mCountryAdapter);

        // The list adapter is kept across view recreation, so stategys survives a new view.
        if (stategyAdapter == null)
        {
            stategyAdapter = new StategyAdapter(getActivity(), stategys, imageLoader);
        }
        pListView.setAdapter(stategyAdapter);
        initListener();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Cached entries appear at once; autoRefresh then calls onRefresh through the listener,
        // which requests page 1 from the network.
        loadDataFromCache();
        pListView.autoRefresh();
    }

    private void initListener()
    {
        /**
         * RecyclerView item点击监听
         */
        mCountryAdapter.setOnItemClickListener(new MyItemClickListener()
        {
            // Moves the highlight from the previous TextView to v only when v is a different view,
            // then records the chosen entry and switches the ids. Position 0 is the country entry.
            @Override
            public void onItemClick(View v, int pos)
            {
                /**
                 * 将之前选中条目的字体颜色恢复默认，并高亮当前条目
                 */
                if (mRecyclerView.getTag() != null && !mRecyclerView.getTag().equals(v))
                {
                    ((TextView) mRecyclerView.getTag()).setTextColor(getActivity().getResources().getColor(R.color.text_color));
                    mRecyclerView.setTag(v);
                    LogUtil.i("更换新的TAG,onItemClick", ((TextView) v).getText().toString());
                    ((TextView) mRecyclerView.getTag()).setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                }
                /**
                 * 将国家名字／城市名字与国家／城市id进行父子绑定
                 */
                CityEntity tag = mCitys.get(pos);
                mCitysLl.setTag(tag);   //将tag设置给mCitysLl便于GridView设置itemClick时设置countryID/cityID，
                if (pos == 0)
                {   /**将当前的国家名字和国家id对应*/
                    countryId = mCountryId;
                    cityId = 0;
                }
                else
                {   /**将当前的城市名字和城市id对应*/
                    countryId = 0;
                    cityId = tag.getId();
                }
                // Clearing isLoading lets the next onRefresh start a request at once; any request
                // still running is ignored later, because loadDataFromCache gives cacheUrl a new
                // value first.
                setIsLoading(false);//上一个城市的请求结果将被丢弃
                loadDataFromCache();
                pListView.autoRefresh();
                LogUtil.i("wwwwwwww", "" + mRecyclerView.getLayoutManager().getDecoratedMeasuredWidth(v) / 2);
                // Centres the tapped entry. For example, a strip 1080 wide gives centerX 540, and
                // an entry 200 wide gives offset 440, so its left edge lands at 440 and its middle
                // at 540.
                centerX = mRecyclerView.getWidth() / 2;
                int offset = centerX - mRecyclerView.getLayoutManager().getDecoratedMeasuredWidth(v) / 2;
                ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, offset);
                stategyAdapter.notifyDataSetChanged();
            }
        });

        /**
         * 灰色区域点击监听
         */
        mCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The box toggles itself here. Unchecked shows the city label and opens the popup
                // under mView; checked hides the label.
                mCheckBox.toggle();
                if (mCheckBox.getIsChecked())
                {
                    mSelectCityTv.setVisibility(View.GONE);
                }
                else
                {
                    mSelectCityTv.setVisibility(View.VISIBLE);
                    showPopupWindow(mView);
                }
            }
        });
    }

    /**
     * Builds a new full-screen, focusable popup with a grid of mCitys on each call. Dismissing it,
     * by choice or otherwise, sets the check box back to checked and hides the label, so the next
     * click opens it again.
     */
    private void showPopupWindow(View v)
    {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_city_popupwindow, null);

        GridView gridView = (GridView) view.findViewById(R.id.gv_select_city);
        gridView.setAdapter(new GvAdapter());
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.translucence_bg));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                mCheckBox.setChecked(true);
                mSelectCityTv.setVisibility(View.GONE);
            }
        });
        popupWindow.showAsDropDown(v);
    }


    /**
     * 获取传入当前界面的参数
     */
    public void getPassedArguments()
    {
        // With no arguments every id stays 0, type stays 0 and mCountry stays null.
        Bundle bundle = getArguments();
        if (bundle != null)
        {   //接收传入的参数，countryId,cityId
            countryId = bundle.getInt(AREA_MODE_COUNTRY, DEFAULT_COUNTRY_ID);
            mCountryId = countryId;
            cityId = bundle.getInt(AREA_MODE_CITY, DEFAULT_CITY_ID);
            type = bundle.getInt("type", 0);
            mCountry = bundle.getString("country_name");
        }
    }

    /**
     * 通过传入的country_id与city_id拼出路径以便加载缓存
     */
    private String getAcacheUrl()
    {
        // The key depends only on the two ids and REQUEST_TYPE, not on page or mode, so one entry
        // holds the whole list built up so far for that area.
        ActivityListRequest requestBean = new ActivityListRequest();
        requestBean.setCountry_id(countryId);
        requestBean.setCity_id(cityId);
        requestBean.setType(REQUEST_TYPE);
        return "http://api.example/api/tips/list/v2" + requestBean.toParams();
    }

    /**
     * 组装请求的参数
     * */
    private ActivityListRequest getRequestBean()
    {
        ActivityListRequest requestBean = new ActivityListRequest();
        requestBean.setCountry_id(countryId);
        requestBean.setCity_id(cityId);
        // The location comes from the static lat and lng of MainActivity, each turned into a
        // string.
        requestBean.setParams(new LocationParams(MainActivity.lat + "", MainActivity.lng + "").toString());
        if (type == COME_FROM_COLLECT)
        {
            requestBean.setType(COLLECT_STATEGY);
        }
        else
        {
            requestBean.setType(REQUEST_TYPE);
        }
        requestBean.setAccess_token(EncryptionManager.getAccessToken(getActivity()));
        // A refresh always asks for page 1; a load-more asks for the next page, so after page 2 it
        // asks for page 3.
        if (isRefresh)
        {
            requestBean.setPage(1);
        }
        else
        {
            requestBean.setPage(page + 1);
        }
        requestBean.setPage_size(count);
        return requestBean;
    }

    /**
     * Recomputing cacheUrl here is what makes responses for the previous area stale. If nothing is
     * cached for the new key, the old entries stay shown until the network answers.
     */
    private void loadDataFromCache()
    {
        ACache aCache = ACache.get(getActivity());
        cacheUrl = getAcacheUrl();
        List<ActivityEntity> acacheStategys = (List<ActivityEntity>) aCache.getAsObject(cacheUrl);
        if (acacheStategys != null)
        {
            LogUtil.i("henry", "缓存中有数据");
            stategys.clear();
            stategys.addAll(acacheStategys);
            stategyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 发起网络请求加载数据
     */
    private void loadData()
    {
        String url = null;
        if (type == COME_FROM_COLLECT)//来自收藏界面
        {
            url = "https://api.example/api/favorite/list";
        }
        else
        {
            url = "https://api.example/api/tips/list/v2";
        }
        LogUtil.i("henry", "发起网络请求");
        ActivityListRequest reqBean = getRequestBean();
        // Captured now so onSuccess can tell whether the area changed while the request was
        // running.
        final String requestCacheUrl = cacheUrl;
        JsonAbsRequest<ActivityListResponse> request = new JsonAbsRequest<ActivityListResponse>(url, reqBean)
        {
        };
        request.setHttpListener(new HttpListener<ActivityListResponse>()
        {
            // Called when start http request.
            @Override
            public void onStart(AbstractRequest<ActivityListResponse> request)
            {
                super.onStart(request);
            }

            // Called when success.
            @Override
            public void onSuccess(ActivityListResponse stategyResp, Response<ActivityListResponse> response)
            {
                super.onSuccess(stategyResp, response);
                // Drops the result when the host activity is gone or the key no longer matches the
                // current area.
                if (getActivity() == null || !requestCacheUrl.equals(cacheUrl))//界面已关闭，或已换了城市
                {
                    return;
                }
                // With count 10, a response of 7 tips, no tips or no result marks the end and
                // turns load-more off; exactly 10 keeps it on.
                if (stategyResp.getResult() == null || stategyResp.getResult().getTips() == null || stategyResp.getResult().getTips().size() < count)
                {
                    setNoMoreData(true);
                    pListView.setPullLoadEnable(false);
                }
                else
                {
                    setNoMoreData(false);
                    pListView.setPullLoadEnable(true);
                }
                // A refresh empties the list and resets page to 1 before the new tips are added; a
                // load-more keeps the list and adds one to page.
                if (isRefresh)//是否刷新
                {
                    stategys.clear();
                    page = 1;
                    pListView.stopRefresh();
                }
                else//加载更多
                {
                    page++;
                    pListView.stopLoadMore();

                }
                if (stategyResp.getResult() != null && stategyResp.getResult().getTips() != null)
                {
                    stategys.addAll(stategyResp.getResult().getTips());
                }
                stategyAdapter.notifyDataSetChanged();
                if (isDetached())
                {
                    return;
                }
                // Caches the whole list under the current key for 86400 seconds, so the next visit
                // to this area starts with it.
                ACache.get(getActivity()).put(cacheUrl, (ArrayList) stategys, 86400);
                // Cities are replaced only when the response brings some; the country entry goes
                // in front so that position 0 always means the whole country.
                if (stategyResp.getResult() != null && stategyResp.getResult().getAll_citys() != null && stategyResp.getResult().getAll_citys().size() > 0)
                {
                    mCitys.clear();
                    mCitys.addAll(stategyResp.getResult().getAll_citys());
                    mCitys.add(0, new CityEntity(mCountry));
                    mCitysLl.setVisibility(View.VISIBLE);
                }
                mCountryAdapter.notifyDataSetChanged();
                centerX = mRecyclerView.getWidth() / 2;
                if (isRefresh)
                {
                    pListView.smoothScrollToPositionFromTop(1, 0);
                }
                // Cleared only after the list, cache and strip are updated.
                setIsLoading(false);
                LogUtil.i("henry", "网络请求成功");
            }

            @Override
            public void onFailure(HttpException error, Response<ActivityListResponse> response)
            {
                super.onFailure(error, response);
                LogUtil.i("henry", "网络请求失败：" + error.toString());
                // Failure and cancel only stop the refresh indicator and release the loading
                // guard; the current list stays as it was.
                pListView.stopRefresh();
                setIsLoading(false);
                new CHttpExceptionHandler(getContext()).handleException(error);
            }

            @Override
            public void onCancel(ActivityListResponse value, Response<ActivityListResponse> rawResponse)
            {
                super.onCancel(value, rawResponse);
                pListView.stopRefresh();
                setIsLoading(false);
            }

            @Override
            public void onLoading(AbstractRequest<ActivityListResponse> request, long total, long len)
            {
                super.onLoading(request, total, len);
            }
        });
        LiteHttpUtils.getInstance().executeAsync(request);
    }

    public void setIsRefresh(boolean isRefresh)
    {
        this.isRefresh = isRefresh;
    }

    public void setIsLoading(boolean isLoading)
    {
        this.isLoading = isLoading;
    }

    public void setNoMoreData(boolean noMoreData)
    {
        this.noMoreData = noMoreData;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The entity is read from the tag on the row's iv_stategy_bg view.
        ActivityEntity ae = (ActivityEntity) (view.findViewById(R.id.iv_stategy_bg).getTag());
        actionStart(getActivity(), ae.getName(), ae.getPage_url(), ae.getMain_pic(),
                ae.getAbout(), type, ae.getIs_fav(), ae.getId() + "");
    }

    /**
     * Opens WebActivity with the entry's fields. In COME_FROM_NAVIGATE mode the access token is
     * URL-encoded and added to url as a query parameter. If encoding fails, the raw token is used.
     * A null or empty token is still added.
     */
    public void actionStart(Context context, String title, String url, String image_url, String short_note, int type, String isfav, String id)
    {
        if (type == ScenicListFragment.COME_FROM_NAVIGATE)
        {
            String accessToken = EncryptionManager.getAccessToken(getActivity());
            if (accessToken != null && !accessToken.equals(""))
            {
                try
                {
                    accessToken = URLEncoder.encode(accessToken, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
            url = url + "?access_token=" + accessToken;
        }
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra("title", title);
        i.putExtra("url", url);
        i.putExtra("image_url", image_url);
        i.putExtra("short_note", short_note);
        i.putExtra("type", type);
        i.putExtra("isfav", isfav);
        i.putExtra("id", id);

        context.startActivity(i);
    }

    /**
     * A pull during a running request only closes the indicator; no second request is sent.
     */
    @Override
    public void onRefresh()
    {
        //  网络请求时，重复刷新
        if (isLoading)
        {
            pListView.stopRefresh();
        }
        else
        {
            setIsRefresh(true);
            setIsLoading(true);
            loadData();
        }
    }

    @Override
    public void onLoadMore()
    {
        //  没有更多数据或正在请求时不再加载
        if (!noMoreData && !isLoading)
        {
            setIsRefresh(false);
            setIsLoading(true);
            loadData();
        }
    }

    @Override
    public void onNoMore()
    {
        AnimationDrawable animationDrawable = (AnimationDrawable) noMoreAnim.getDrawable();
        // Stopping before starting makes the animation replay from its first frame.
        animationDrawable.stop();
        animationDrawable.start();
    }

    /**
     * RecyclerView 条目间距设置
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration
    {

        /**
         * Gap in pixels. The first item gets half of it on the left, the others the full gap, and
         * each gets half on top; a 60 px gap gives 30, 60 and 30.
         */
        private int space;

        public SpaceItemDecoration(int space)
        {
            this.space = space;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {

            if (parent.getChildPosition(view) == 0)//第一个条目左间距减半
            {
                outRect.left = space / 2;
            }
            else//其他条目设置左间距
            {
                outRect.left = space;
            }
            outRect.top = space / 2;
        }
    }

    /**
     * Callback from MyHolder with the tapped view and its position.
     */
    public interface MyItemClickListener
    {
        public void onItemClick(View view, int postion);
    }
    /**
     * mRecyclerView适配器
     */
    public class CountryAdapter extends RecyclerView.Adapter<MyHolder>
    {
        private Context context;
        private MyItemClickListener mItemClickListener;

        public CountryAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Items are plain TextViews made in code; the holder casts itemView back to TextView.
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(20, 0, 20, 0);
            textView.setTextSize(12);
            textView.setTextColor(context.getResources().getColor(R.color.text_color));
            return new MyHolder(textView, mItemClickListener);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position)
        {
            // On the first bind of position 0 that entry becomes the default choice, so mCitysLl
            // has a tag before the name comparison below needs it.
            if (position == 0 && mRecyclerView.getTag() == null)
            {
                LogUtil.i("更换新的TAG,onBindViewHolder", holder.textView.getText().toString());
                mRecyclerView.setTag(holder.textView);
                mCitysLl.setTag(mCitys.get(position));
            }
            holder.textView.setText(mCitys.get(position).getName());
            holder.textView.setTextColor(context.getResources().getColor(R.color.text_color));
            // The highlight matches by name, not id, so each entry named like the chosen one is
            // coloured, and mRecyclerView's tag follows the last such entry bound.
            if (mCitys.get(position).getName().equals(((CityEntity) mCitysLl.getTag()).getName()))
            {
                mRecyclerView.setTag(holder.textView);
                holder.textView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
        }

        @Override
        public int getItemCount()
        {
            return mCitys.size() == 0 ? 0 : mCitys.size();
        }

        public void setOnItemClickListener(MyItemClickListener listener)//点击监听实现
        {
            this.mItemClickListener = listener;
        }
    }

    /**
     * mRecyclerView 中的 ViewHolder
     */
    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView textView;
        private MyItemClickListener mListener;

        public MyHolder(View itemView, MyItemClickListener listener)
        {
            super(itemView);

            textView = (TextView) itemView;
            this.mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            if (mListener != null)
            {
                // Passes the position the holder has when it is clicked.
                mListener.onItemClick(v, this.getPosition());
            }
        }
    }

    /**
     * 选择城市GridView的Adapter
     */
    class GvAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return mCitys == null ? 0 : mCitys.size();
        }

        @Override
        public Object getItem(int i)
        {
            return i;
        }

        @Override
        public long getItemId(final int i)
        {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup)
        {
            final CityEntity entity = mCitys.get(i);
            TextView textView = new TextView(getActivity());
            textView.setText(entity.getName());
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(20, 20, 20, 20);
            textView.setBackgroundColor(Color.WHITE);
            // With no choice made yet, the first entry is highlighted and stored as the choice.
            if (mCitysLl.getTag() == null && i == 0)
            {
                textView.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                mCitysLl.setTag(mCitys.get(0));
            }
            else if (mCitysLl.getTag() != null && ((CityEntity) mCitysLl.getTag()).getName().equals(entity.getName()))
            {
                textView.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
            }
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mCitysLl.setTag(entity);
                    popupWindow.dismiss();
                    // The country entry is recognised by having the same name as mCitys[0].
                    if (entity.getName().equals(mCitys.get(0).getName()))
                    {
                        countryId = mCountryId;
                        cityId = 0;
                    }
                    else
                    {
                        countryId = 0;
                        cityId = entity.getId();
                    }
                    isRefresh = true;
                    // As in the strip listener, this lets the following refresh start at once and
                    // leaves any older response to be dropped.
                    isLoading = false;//上一个城市的请求结果将被丢弃
                    loadDataFromCache();
                    pListView.autoRefresh();
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(i, centerX - 80);
                    stategyAdapter.notifyDataSetChanged();
                    mCountryAdapter.notifyDataSetChanged();
                }
            });
            return textView;
        }
    }
}
