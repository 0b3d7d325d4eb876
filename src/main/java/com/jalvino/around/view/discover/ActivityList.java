/*
 * Shows a paged, pull-to-refresh list of activity entries, each drawn as one picture, and opens a
 * web page for a tapped entry. onRefresh and onLoadMore set isRefresh and isLoading, then call
 * loadData, which gets the page to fetch from getRequestBean and sends the request asynchronously.
 * The success callback either replaces or extends mList, moves page forward, and turns load-more
 * on only after a full page arrives. It also stores the whole list in ACache under cacheUrl.
 * isLoading is cleared on both success and failure, and while it is set a refresh pull starts no
 * request.
 */
package com.jalvino.around.view.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.adapter.CommonAdapter;
import com.jalvino.around.adapter.ViewHolder;
import com.jalvino.around.bean.request.ActivityListRequest;
import com.jalvino.around.bean.response.ActivityEntity;
import com.jalvino.around.bean.response.ActivityListResponse;
import com.jalvino.around.utils.ACache;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.WebActivity;
import com.jalvino.around.widget.pullToRefresh.listView.XListView;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表
 */
public class ActivityList extends AppCompatActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private Context mContext;
    /**
     * isRefresh selects page 1 and the replace path in loadData; noMoreData, set after a short
     * page, makes onLoadMore do nothing.
     */
    private boolean isLoading,isRefresh,noMoreData;
    /**
     * page is the last page shown, and 0 means none yet, so the next load-more asks for page+1;
     * count is both the page size sent and the threshold for a full page.
     */
    private int page=0,count=10;//默认page从0开始，每页count条数据
    private List<ActivityEntity> mList;

    private CommonAdapter<ActivityEntity> mAdapter;

    private static final int TYPE = 2;
    private String cacheUrl="";

    private ActivityEntity entity;//列表数据项内容

    private XListView mListView;
    private TextView mTitle;//标题
    private ImageView mBackIv;//返回按钮
    private ImageView noMoreAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mContext=this;
        cacheUrl=getAcacheUrl();//获取cacheUrl用于本地缓存
        initView();
        // This first load runs with isRefresh still false, so it asks for page 0+1 = 1, appends to
        // the empty list and leaves page at 1.
        loadData();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(R.string.activity_list);
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mList=new ArrayList<>();
        mListView = (XListView) findViewById(R.id.lv_ptr);
        noMoreAnim = (ImageView) findViewById(R.id.no_more_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) noMoreAnim.getDrawable();
        animationDrawable.stop();

        // The adapter is built on mList itself, so rows change only when loadData edits mList and
        // then calls notifyDataSetChanged; each row only loads the entry's main picture.
        mAdapter=new CommonAdapter<ActivityEntity>(mContext, mList, R.layout.item_activity_list) {
            @Override
            public void convertView(ViewHolder holder, ActivityEntity entity, int position) {
                //设置图片
                holder.loadImageView(R.id.iv_activity,mList.get(position).getMain_pic());
            }

        };
        // Refresh is on from the start; load-more stays off until loadData gets a full page back.
        mListView.setAdapter(mAdapter);
        //为item设置点击监听器
        mListView.setOnItemClickListener(this);
        //设置监听器
        mListView.setXListViewListener(this);
        //设置是否能刷新
        mListView.setPullRefreshEnable(true);
        //设置是否能加载更多
        mListView.setPullLoadEnable(false);
        //设置能否自动加载更多
        mListView.setAutoLoadEnable(false);
    }

    /**
     * Builds the request for the next fetch: a refresh always asks for page 1, otherwise page+1,
     * so with page 2 shown a load-more asks for page 3, each with count entries.
     */
    private ActivityListRequest getRequestBean(){
        ActivityListRequest activityListRequest=new ActivityListRequest();
        activityListRequest.setType(TYPE);
        if(isRefresh){
            activityListRequest.setPage(1);
        }else{
            activityListRequest.setPage(page+1);
        }
        activityListRequest.setPage_size(count);//默认每页10条数据
        return activityListRequest;
    }

    private void loadData() {
        String url = "http://api.travelguide.example/api/tips/list/v2";//活动
        ActivityListRequest activityListRequest=getRequestBean();

        // The empty braces make an anonymous subclass, which keeps ActivityListResponse recorded
        // at run time as the generic type argument of its superclass.
        JsonAbsRequest<ActivityListResponse> request = new JsonAbsRequest<ActivityListResponse>(url, activityListRequest){};
        request.setHttpListener(new HttpListener<ActivityListResponse>() {
            @Override
            public void onSuccess(ActivityListResponse activityListResponse, Response<ActivityListResponse> response) {
                super.onSuccess(activityListResponse, response);
                LogUtil.i("活动列表返回的数据",activityListResponse.toString());
                // A short page (for example 7 of 10) marks the end. A full page turns load-more on.
                if(activityListResponse.getResult().getTips().size()<count){
                    //加载完毕
                    setNoMoreData(true);
                    mListView.setPullLoadEnable(false);
                }else{
                    setNoMoreData(false);
                    mListView.setPullLoadEnable(true);
                }
                // A refresh empties the list and resets page to 1 before the new entries are
                // added. A load-more keeps the old entries and counts one more page, so page 1
                // becomes 2. Each branch stops only its own progress indicator.
                if(isRefresh){
                    mList.clear();
                    page=1;
                    mListView.stopRefresh();
                }else{
                    page++;
                    mListView.stopLoadMore();
                }
                mList.addAll(activityListResponse.getResult().getTips());
                List<ActivityEntity> list = new ArrayList<>();
                list.clear();
                list.addAll(mList);
                // The whole accumulated list is stored, not only this page, and it is kept for
                // 24*3600 = 86400 seconds.
                ACache.get(mContext).put(cacheUrl, (ArrayList<ActivityEntity>)list,24*3600);//缓存24小时
                mAdapter.notifyDataSetChanged();
                // Cleared last, after the list and adapter are up to date, so the next pull can
                // start a request.
                setIsLoading(false);
            }

            @Override
            public void onFailure(HttpException e, Response<ActivityListResponse> response) {
                super.onFailure(e, response);
                // Both indicators are stopped because either a refresh or a load-more may have
                // failed. page and mList are left as they were, so a retry asks for the same page.
                mListView.stopRefresh();
                mListView.stopLoadMore();
                setIsLoading(false);
                ToastUtil.showShortToast(ActivityList.this,R.string.load_data_error);
            }
        });
        LiteHttpUtils.getInstance().executeAsync(request);
    }

    public void setIsRefresh(boolean flag){
        this.isRefresh=flag;
    }

    public void setIsLoading(boolean flag){
        this.isLoading=flag;
    }

    public void setNoMoreData(boolean flag){
        this.noMoreData=flag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position counts one row ahead of the data, so position - 1 indexes mList.
        entity= mList.get(position-1);
        actionStart(mContext, entity.getName(), entity.getPage_url(),entity.getMain_pic(),entity.getAbout());
    }

    private String getAcacheUrl(){
        return "http://api.travelguide.example/api/scenic/list?"+new ActivityListRequest(TYPE).toParams();
    }

    /**
     * 加载网页
     */
    public void actionStart(Context context, String name, String url, String image_url, String short_note) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", name);
        intent.putExtra("url", url);
        intent.putExtra("image_url", image_url);
        intent.putExtra("short_note", short_note);
        context.startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // A pull while a request is in flight only closes the refresh header; no second request is
        // sent.
        if(isLoading){
            mListView.stopRefresh();
            return;
        }else{
            setIsRefresh(true);
            setIsLoading(true);
            loadData();
        }

    }

    @Override
    public void onLoadMore() {
        // Does nothing once a short page has been seen or while a request runs, so a load-more
        // never overlaps another request.
        if(noMoreData||isLoading){
            return;
        }else{
            setIsRefresh(false);
            setIsLoading(true);
            loadData();
        }
    }

    @Override
    public void onNoMore() {
        // Stopping first makes start play the animation from its first frame on every call.
        final AnimationDrawable animationDrawable = (AnimationDrawable) noMoreAnim.getDrawable();
        animationDrawable.stop();
        animationDrawable.start();
    }
}
