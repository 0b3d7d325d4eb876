/*
 * Shows a scrollable list of scenic spots in a ListView built in code. The list starts from the
 * "coscenic" argument, if present, and passSearchArgument later replaces its contents in place.
 * Tapping a row opens map navigation with decoded center coordinates when the spot's map type is
 * 1, and plane navigation otherwise.
 */
package com.jalvino.around.view.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvino.around.R;
import com.jalvino.around.adapter.RecommendBaseAdapter;
import com.jalvino.around.bean.response.ScenicBean;
import com.jalvino.around.bean.response.SenicListBean;
import com.jalvino.around.utils.AMapUtil;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.view.BaseFragment;
import com.jalvino.around.view.scenicdetails.MapNavigateActivity;
import com.jalvino.around.view.scenicdetails.PlaneNavigateActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 搜索景区列表fragment
 **/
public class SearchScenicListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private Context mContext;
    private ImageLoader imageLoader;
    /**
     * The adapter is built over this list object; later updates clear and refill it rather than
     * replacing it.
     */
    private List<ScenicBean> scenics = new ArrayList<>();
    private ListView listView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        mContext = getActivity();
        LogUtil.i("测试搜索景区是否运行", "已经运行");

        // getArguments() must be non-null here. SenicAndStategyFragment supplies an empty bundle,
        // so the key is absent and scenics stays the initial empty list.
        if (getArguments().getSerializable("coscenic") != null) {
            if (((SenicListBean) getArguments().getSerializable("coscenic")).getResult() != null) {
                scenics = ((SenicListBean) getArguments().getSerializable("coscenic")).getResult().getScenics();
            }
        }

    }


    /**
     * 传递景区数据
     */
    public void passSearchArgument(SenicListBean.Result response) {
        //加载景区数据
        scenics.clear();
        // If this runs before onCreateView, the adapter created here is the one onCreateView later
        // attaches.
        scenics.addAll(response.getScenics());
        if (adapter == null) {
            adapter = new RecommendBaseAdapter(getActivity(), scenics, imageLoader);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a ListView built in code; the inflater and container are not used.
        listView = new ListView(mContext);
        //设置分隔线高度
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setHeaderDividersEnabled(false);
        listView.setBackgroundResource(R.color.theme_bg_color);
        listView.setOnItemClickListener(this);

        if (adapter == null) {
            adapter = new RecommendBaseAdapter(getActivity(), scenics, imageLoader);
        }
        listView.setAdapter(adapter);

        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent;
        // The list has no header views, so the click position indexes scenics directly.
        ScenicBean sb = scenics.get(position);
        // Map type 1 gets the center coordinates, each decoded from the stored value using the
        // spot's city id and id; any other type opens PlaneNavigateActivity without them.
        if (sb.getMap_type()==1){
            intent = new Intent(getActivity(), MapNavigateActivity.class);
            intent.putExtra("center_lat", AMapUtil.decodeCoordinate(sb.getLat(), sb.getCity_id(), sb.getId()));
            intent.putExtra("center_lng", AMapUtil.decodeCoordinate(sb.getLng(), sb.getCity_id(), sb.getId()));
        } else {
            intent = new Intent(getActivity(), PlaneNavigateActivity.class);
        }
        intent.putExtra("scenic_id", scenics.get(position).getId());
        intent.putExtra("scenicImg", scenics.get(position).getIntro_pic_id());

        mContext.startActivity(intent);
    }
}
