/*
 * Shows search results of strategy articles in a padded ListView and opens each article in
 * WebActivity. The list starts from the "costategy" argument, and passSearchStategyArgument
 * replaces its contents. The adapter is created either by an early update or in onActivityCreated,
 * and one instance is kept for reuse.
 */
package com.jalvino.around.view.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvino.around.R;
import com.jalvino.around.adapter.StategyAdapter;
import com.jalvino.around.bean.response.ActivityEntity;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.view.BaseFragment;
import com.jalvino.around.view.WebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 搜索列表攻略
 **/
public class SearchStategyFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Sent as the "type" extra to WebActivity for every article opened from this list.
     */
    public static final int STATEGY = 5;
    private ListView pListView;
    private StategyAdapter stategyAdapter;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<ActivityEntity> stategys = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("测试搜索攻略是否运行", "已经运行");
        // With the empty bundle from SenicAndStategyFragment, this yields null, which
        // passSearchStategyArgument then replaces with a new list.
        stategys = (List<ActivityEntity>) getArguments().getSerializable("costategy");
    }


    /**
     * 搜索
     * @param result
     */
    public void passSearchStategyArgument(List<ActivityEntity> result) {
        // A null list from the arguments is replaced here, so clear and addAll always have a list
        // to work on.
        if (stategys == null) {
            stategys = new ArrayList<>();
        }
        stategys.clear();
        stategys.addAll(result);
        if (stategyAdapter == null) {
            stategyAdapter = new StategyAdapter(getActivity(), stategys, imageLoader);
        }
        // Hands the refilled list to the adapter's own list-taking notify method.
        stategyAdapter.notifyDataSetChanged(stategys);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pListView = new ListView(getActivity());
        pListView.setBackgroundColor(Color.WHITE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Gives 10dp of padding on each side: with density 3.0 that is 30 px, and the cast
        // truncates any fraction.
        pListView.setPadding((int) (displayMetrics.density * 10), (int) (displayMetrics.density * 10), (int) (displayMetrics.density * 10), (int) (displayMetrics.density * 10));
        pListView.setBackgroundResource(R.color.theme_bg_color);
        pListView.setOnItemClickListener(this);
        return pListView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached here, once pListView exists; one built by an earlier
        // passSearchStategyArgument call is reused.
        if (stategyAdapter == null) {
            stategyAdapter = new StategyAdapter(getActivity(), stategys, imageLoader);
        }
        pListView.setAdapter(stategyAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The entity comes from the tag on the row's background image view, not from stategys by
        // position.
        ActivityEntity ae = (ActivityEntity) view.findViewById(R.id.iv_stategy_bg).getTag();
        // The numeric id is turned into a String by concatenation before it is passed on.
        actionStart(getActivity(), ae.getName(), ae.getPage_url(), ae.getMain_pic(), ae.getAbout(), STATEGY, ae.getIs_fav(), "" + ae.getId());

    }

    /**
     * 跳转到网页页面
     *
     * @param context
     * @param title   标题
     * @param url     要打开的网址
     */
    public void actionStart(Context context, String title, String url, String image_url, String short_note, int type, String isfav, String id) {
        // WebActivity receives all seven values as extras under these keys; "type" is an int, and
        // the rest are Strings.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("image_url", image_url);
        intent.putExtra("short_note", short_note);
        intent.putExtra("type", type);
        intent.putExtra("isfav", isfav);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }
}
