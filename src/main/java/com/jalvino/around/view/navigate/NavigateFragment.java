/*
 * Shows a pull-to-refresh list of countries, filled first from a disk cache and then from a
 * network request, and opens a detail screen when a row is tapped. onActivityCreated reads the
 * cached list and then starts a refresh. onRefresh calls loadData unless a load is already
 * running, and the HTTP listener rebuilds both country lists, stores the result in the cache and
 * ends the refresh. allCountries keeps every country from the last load, while viableCountries
 * keeps only those whose status is not "2". The inner adapter reads viableCountries, so both lists
 * must be rebuilt before notifyDataSetChanged is called.
 */
package com.jalvino.around.view.navigate;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.SingleCountryBean;
import com.jalvino.around.bean.response.ViableCountryBean;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.utils.ACache;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ScreenUtil;
import com.jalvino.around.view.BaseFragment;
import com.jalvino.around.view.SenicAndStategyActiviy;
import com.jalvino.around.widget.pullToRefresh.listView.XListView;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavigateFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private XListView pListView;
    private IAdapter adapter;
    /**
     * Rows shown by the adapter and indexed by onItemClick; a subset of allCountries.
     */
    private List<SingleCountryBean> viableCountries = new ArrayList<>();
    /**
     * Every country from the last load, including status "2" ones; handed whole to the search
     * screen.
     */
    private List<SingleCountryBean> allCountries = new ArrayList<>();
    /**
     * Set before loadData starts and cleared by the success, failure and cancel callbacks, so a
     * second pull while a request is in flight is ignored.
     */
    private boolean isLoading = false;
    private ImageLoader imageLoader;
    private DisplayMetrics metrics;
    private DisplayImageOptions options;
    private RelativeLayout mSearchRl;
    private ImageView noMoreAnim;
    private ImageView mExitIv;

    private ACache aCache;
    /**
     * Cache key shared by loadDatafromCache and onSuccess, so it is assigned here before any
     * network result can be stored.
     */
    private String url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        metrics = ScreenUtil.getDisplayMetrics(getActivity());
        // Placeholders cover loading, a failed load and an empty URI; images are kept in memory
        // and on disk so scrolling back does not refetch them.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_load_failed_rectangle)
                .showImageOnFail(R.mipmap.bg_load_failed_rectangle)
                .showImageOnLoading(R.mipmap.bg_loading_rectangle)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_pull_to_refresh_listview, null);
        pListView = (XListView) rootView.findViewById(R.id.list_view);
        // Only pull-to-refresh is used; load-more is off, which leaves onLoadMore empty.
        pListView.setPullRefreshEnable(true);
        pListView.setPullLoadEnable(false);
        pListView.setAutoLoadEnable(false);
        pListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        pListView.setXListViewListener(this);
        pListView.setDividerHeight(0);
        pListView.setHeaderDividersEnabled(false);
        pListView.setOnItemClickListener(this);
        adapter = new IAdapter();

        mSearchRl = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        noMoreAnim = (ImageView) rootView.findViewById(R.id.no_more_anim);
        mExitIv = (ImageView) rootView.findViewById(R.id.iv_exit);
        // The no-more animation is held on its first frame until onNoMore starts it.
        AnimationDrawable animationDrawable = (AnimationDrawable) noMoreAnim.getDrawable();
        animationDrawable.stop();

        mSearchRl.setOnClickListener(this);
        mExitIv.setOnClickListener(this);
        pListView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached rows are shown first so the list is not blank while the network refresh started
        // next is running.
        loadDatafromCache();
        pListView.autoRefresh();
    }

    private void loadDatafromCache() {
        url = "http://api.guide.example/api/area/countrys" + "?test=1";
        aCache = ACache.get(getActivity());
        // Returns null when nothing is stored under this key, in which case the list stays empty
        // until the network answers.
        ArrayList<SingleCountryBean> cacheCountryBeans = (ArrayList<SingleCountryBean>) aCache.getAsObject(url);
        if (cacheCountryBeans != null) {
            LogUtil.i("devlog", "数据来自缓存");
            // The cache holds every country; those with status "2" are left out of the visible
            // list, as in onSuccess.
            viableCountries.clear();
            for (SingleCountryBean countryBean : cacheCountryBeans) {
                if (!countryBean.getStatus().equals("2")) {
                    viableCountries.add(countryBean);
                }
            }
            // Added without clearing first, unlike onSuccess, which clears before adding.
            allCountries.addAll(cacheCountryBeans);
            adapter.notifyDataSetChanged();
        }
    }


    private void loadData() {
        LogUtil.i("devlog", "数据来自网络");

        // The empty braces create an anonymous subclass, which lets the library read the
        // ViableCountryBean type argument for JSON parsing.
        JsonAbsRequest<ViableCountryBean> request = new JsonAbsRequest<ViableCountryBean>("http://api.guide.example/api/area/countrys?test=2") {
        };
        request.setHttpListener(new HttpListener<ViableCountryBean>() {
            @Override
            public void onStart(AbstractRequest<ViableCountryBean> request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(ViableCountryBean data, Response<ViableCountryBean> response) {
                super.onSuccess(data, response);
                // cached for three hours
                aCache.put(url, (ArrayList<SingleCountryBean>) data.getResult(), 10800);

                // Both lists are emptied before refilling so repeated refreshes do not duplicate
                // rows.
                viableCountries.clear();
                allCountries.clear();
                allCountries.addAll(data.getResult());
                for (SingleCountryBean countryBean : allCountries) {
                    if (!countryBean.getStatus().equals("2")){
                        viableCountries.add(countryBean);
                    }
                }
                adapter.notifyDataSetChanged();
                LogUtil.i("devlog", "网络请求成功");
                // Every completion path calls stopRefresh and clears isLoading; without it the
                // header would stay in its refreshing state and later pulls would be ignored.
                pListView.stopRefresh();
                setIsLoading(false);
            }

            @Override
            public void onFailure(HttpException e, Response<ViableCountryBean> response) {
                super.onFailure(e, response);
                pListView.stopRefresh();
                setIsLoading(false);
                // Reporting the error is left to CHttpExceptionHandler; the list keeps whatever it
                // showed before.
                new CHttpExceptionHandler(getContext()).handleException(e);
            }

            @Override
            public void onCancel(ViableCountryBean data, Response<ViableCountryBean> response) {
                super.onCancel(data, response);
                pListView.stopRefresh();
                setIsLoading(false);
            }

            @Override
            public void onLoading(AbstractRequest<ViableCountryBean> request, long total, long len) {
                super.onLoading(request, total, len);
            }
        });

        LiteHttpUtils.getInstance().executeAsync(request);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (viableCountries.size() > 0) {
            // The position counts header rows, so the header count is subtracted before indexing.
            // For example, with one header view, position 3 maps to viableCountries index 2, and a
            // tap on the header gives -1 and is ignored.
            if (position - pListView.getHeaderViewsCount() >= 0 && position - pListView.getHeaderViewsCount() < viableCountries.size()) {
                final SingleCountryBean countryBean = viableCountries.get(position - pListView.getHeaderViewsCount());
                Intent i = new Intent(getActivity(), SenicAndStategyActiviy.class);
                // The country id and name are passed as extras for the next screen to read.
                i.putExtra("area_mode_country", countryBean.getId());
                i.putExtra("country_name", countryBean.getName());
                getActivity().startActivity(i);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pulling again while a request runs only collapses the header and does not start a second
        // request.
        if (isLoading) {
            pListView.stopRefresh();
        } else {
            setIsLoading(true);
            loadData();
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onNoMore() {
        // AnimationDrawable.start does nothing while the animation is running, so it is stopped
        // first to make it replay from the first frame on each call.
        AnimationDrawable animationDrawable = (AnimationDrawable) noMoreAnim.getDrawable();
        animationDrawable.stop();
        animationDrawable.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_exit:
                getActivity().finish();
                break;
            case R.id.rl_search:
                Intent intent = new Intent(getActivity(), SearchCountryActivity.class);
                // The full list, including status "2" countries, is sent to search; the cast
                // relies on allCountries being an ArrayList, which is Serializable.
                intent.putExtra("countries", (Serializable) allCountries);
                startActivity(intent);
                break;
        }
    }

    private class IAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Only filtered countries become rows, so positions here match viableCountries
            // indexes.
            return viableCountries.size();
        }

        @Override
        public Object getItem(int position) {
            return viableCountries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the bean's hashCode rather than from its position.
            return viableCountries.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and its views are looked up once; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.viable_country_item, null);
                viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_country_bg);
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_country_name_zh);
                viewHolder.enName = (TextView) convertView.findViewById(R.id.tv_country_name_en);
                viewHolder.audioScenicNum = (TextView) convertView.findViewById(R.id.tv_audio_scenic_num);
                viewHolder.stategyNum = (TextView) convertView.findViewById(R.id.tv_stategy_num);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            SingleCountryBean singleCountryBean = viableCountries.get(position);
            viewHolder.audioScenicNum.setText(singleCountryBean.getAudio_count());
            viewHolder.stategyNum.setText(singleCountryBean.getStrategy_count());
            // On screens at least 720 pixels wide, half the width is requested. For example, 1080
            // gives 540, while 480 stays 480. The smaller value is put into the image URL's query.
            int wPixels = metrics.widthPixels >= 720 ? metrics.widthPixels / 2 : metrics.widthPixels;
            imageLoader.displayImage(singleCountryBean.getPic_url() + "?imageView2/0/w/" + wPixels + "/interlace/1", viewHolder.iv, options);
            viewHolder.tv.setText(singleCountryBean.getName());
            viewHolder.enName.setText(singleCountryBean.getEn_name());
            return convertView;
        }

        class ViewHolder {
            public ImageView iv;
            public TextView tv;
            public TextView enName;
            public TextView audioScenicNum;
            public TextView stategyNum;
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }
}
