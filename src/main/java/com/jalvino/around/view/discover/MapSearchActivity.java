/*
 * Provides a search screen that returns the user's choice to the calling activity through
 * setResult and finish. Each edit that leaves non-blank text in the auto-complete box sends an
 * async hint request. The response fills two hint lists, shown as two always-expanded groups of an
 * ExpandableListView. Tapping a HintSanmao hint, a GoogleHint hint or a saved history row loads
 * details through ScenicDetailsManager or an HTTP request by place id. The result code SANMAODATA
 * or GOOGLEDATA tells the caller which extra to read, while the category rows return RESULT_OK
 * with a searchType. Picked hints are kept in shared preferences as JSON strings joined by "&",
 * and checkSearchHistory rebuilds the history list from that string.
 */
package com.jalvino.around.view.discover;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvino.around.R;
import com.jalvino.around.bean.BaseHintBean;
import com.jalvino.around.bean.MapSearchHistory;
import com.jalvino.around.bean.request.MapSearchHintRequest;
import com.jalvino.around.bean.response.GoogleData;
import com.jalvino.around.bean.response.GoogleHint;
import com.jalvino.around.bean.response.HintSanmao;
import com.jalvino.around.bean.response.Location;
import com.jalvino.around.bean.response.MapSearchHintResponse;
import com.jalvino.around.bean.response.MapSpotDetailResponse;
import com.jalvino.around.bean.response.PathResponseBean;
import com.jalvino.around.bean.response.ScenicBean;
import com.jalvino.around.bean.response.ScenicDetailBean;
import com.jalvino.around.bean.response.ScenicDetailResponseBean;
import com.jalvino.around.manager.ScenicDetailsManager;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.DisplayUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity serves as the click listener for the cancel text, the four category rows, the
 * my-location row and the clear-history footer, and onClick tells them apart by view id.
 */
public class MapSearchActivity extends AppCompatActivity implements View.OnClickListener{

    private AutoCompleteTextView mAutoText;

    private LinearLayout mToolLl;
    private LinearLayout mScenicLl;
    private LinearLayout mFoodLl;
    private LinearLayout mShoppingLl;
    private LinearLayout mPlayLl;
    private LinearLayout myLocationLl;
    private TextView mCancelTv;

    private ExpandableListView eListView;
    private ListView mListView;
    private MyAdapter adapter;
    private HistoryAdapter mhistoryAdapter;

    /**
     * Footer under the history list that acts as the clear button. Its visibility follows whether
     * any history is stored.
     */
    private RelativeLayout clearRl;
    /**
     * 地区
     */
    private String place;
    private Location mLocation;
    /**
     * 我当前所在的位置
     */
    private PathResponseBean.Coordinate myLocation;

    /**
     * Refilled on each successful hint response. contents then holds mHintSanmaos first and
     * mHintGoogles second, matching the order of titles, so group 0 shows HintSanmao items and
     * group 1 shows GoogleHint items.
     */
    private List<BaseHintBean> mHintSanmaos = new ArrayList<>();
    private List<BaseHintBean> mHintGoogles = new ArrayList<>();
    /**
     * Stays empty until the first successful hint response. While it is empty, MyAdapter shows one
     * placeholder row per group.
     */
    private List<List<BaseHintBean>> contents = new ArrayList<>();
    private List<MapSearchHistory> histories = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    /**
     * GOOGLEDATA and SANMAODATA serve both as result codes for setResult and as the type tag
     * stored in each MapSearchHistory entry.
     */
    public static final int GOOGLEDATA = 100;
    public static final int SANMAODATA = 101;
    public static final int SCENIC_DETAIL = 102;

    private Context mContext;
    private DialogUtil mDialog;

    /**
     * String form of mLocation, sent with every hint request. It stays null when the caller passed
     * no location extra.
     */
    private String location;

    // 搜索类型 1. 风景点  2. 玩乐  3.购物  4.美食
    private int searchType;

    /**
     * 从哪个页面跳转过来的
     */
    private int from = 0;


    /**
     * The extras are read before initView because initView uses place and from to pick the hint
     * text and which rows show.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search);
        mContext = this;
        mDialog = new DialogUtil(mContext);



        Intent intent = getIntent();
        if (intent != null){
            place = intent.getStringExtra("place");
            mLocation = (Location) intent.getSerializableExtra("location");
            myLocation = (PathResponseBean.Coordinate) intent.getSerializableExtra("mylocation");
            if (mLocation != null){
                location = mLocation.toString();
            }
            from = intent.getIntExtra("from",0);
        }

        // titles must be filled before initView, because the expand loop there counts groups
        // through getGroupCount, which returns titles.size().
        titles.add("景点语音讲解");
        titles.add("周边兴趣点");

        initView();

        initListener();

    }

  private void initView(){

      mCancelTv = (TextView) findViewById(R.id.tv_cancel);
      mAutoText = (AutoCompleteTextView) findViewById(R.id.autotext);
      mAutoText.setThreshold(1);

      mToolLl = (LinearLayout) findViewById(R.id.ll_tool);

      myLocationLl = (LinearLayout) findViewById(R.id.ll_my_location);

      // The caller's start and end flags are only checked when no place name was passed. With a
      // place name, the tool row stays and the my-location row keeps its layout default.
      if(!(place == null || place.equals(""))){
          mAutoText.setHint("在" + place + "附近搜索");
      }else{
          if(from == PlanPathNavigateFragment.START_REQUEST_CODE){
              mToolLl.setVisibility(View.GONE);
              myLocationLl.setVisibility(View.VISIBLE);
          }else if(from == PlanPathNavigateFragment.END_REQUEST_CODE){
              mToolLl.setVisibility(View.GONE);
              mAutoText.setHint(R.string.input_end);
              myLocationLl.setVisibility(View.VISIBLE);
          }
      }

      mScenicLl = (LinearLayout) findViewById(R.id.ll_scenic);
      mFoodLl = (LinearLayout) findViewById(R.id.ll_food);
      mShoppingLl = (LinearLayout) findViewById(R.id.ll_shopping);
      mPlayLl = (LinearLayout) findViewById(R.id.ll_play);


      eListView = (ExpandableListView) findViewById(R.id.e_lv);
      eListView.setGroupIndicator(null);
      eListView.setDivider(null);
      adapter = new MyAdapter();
      eListView.setAdapter(adapter);

      myLocationLl.setOnClickListener(this);
      mCancelTv.setOnClickListener(this);
      mScenicLl.setOnClickListener(this);
      mFoodLl.setOnClickListener(this);
      mShoppingLl.setOnClickListener(this);
      mPlayLl.setOnClickListener(this);

      mListView = (ListView) findViewById(R.id.listview);
      mhistoryAdapter = new HistoryAdapter();
      mListView.setAdapter(mhistoryAdapter);

      // onClick reaches the clear-history dialog through the id R.id.rl_clear_hietory, so this
      // inflated footer's click is routed there by the id it carries.
      clearRl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_clear_history,null);
      clearRl.setOnClickListener(this);
      mListView.addFooterView(clearRl);

      //提示列表一打开就展开状态
      int size = adapter.getGroupCount();
      // With two titles, this expands groups 0 and 1.
      for(int j=0; j<size; j++){
          eListView.expandGroup(j);
      }

      // Must run after mhistoryAdapter and clearRl exist, since checkSearchHistory refreshes the
      // one and sets the visibility of the other.
      checkSearchHistory();

  }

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
               // The text is trimmed, so input made only of spaces counts as empty: it hides the
               // hint list and sends no request.
               String name  = mAutoText.getText().toString().trim();
               if(name.equals("")){
                   eListView.setVisibility(View.GONE);
               }else{
                   eListView.setVisibility(View.VISIBLE);

                   String url = "http://api.guide.example/api/gmap/place/search/autocomplete";
                   // The location argument is null when the caller gave no location, and the
                   // request is still sent.
                   MapSearchHintRequest bean = new MapSearchHintRequest(name,location);
                   JsonAbsRequest<MapSearchHintResponse> mHintRequest = new JsonAbsRequest<MapSearchHintResponse>(url,bean) {
                   };
                   mHintRequest.setHttpListener(new HttpListener<MapSearchHintResponse>() {
                       @Override
                       public void onSuccess(MapSearchHintResponse mapSearchHintResponse, Response<MapSearchHintResponse> response) {
                           super.onSuccess(mapSearchHintResponse, response);

                           try {
                               LogUtil.i("请求的url",response.getRequest().getFullUri().toString());
                           } catch (HttpClientException e) {
                               e.printStackTrace();
                           }

                           // Only error code "1" replaces the hints. Any other code leaves the
                           // previous lists on screen.
                           if(mapSearchHintResponse.getErrorCode().equals("1")){
                               // The same two list objects are cleared and added back in a fixed
                               // order, so the group positions never swap. If both sources come
                               // back null, contents holds two empty lists and each group then
                               // reports zero children.
                               contents.clear();
                               mHintGoogles.clear();
                               mHintSanmaos.clear();
                               if(mapSearchHintResponse.getResult().getGoogle_data() != null){
                                   mHintGoogles.addAll(mapSearchHintResponse.getResult().getGoogle_data().getPredictions());
                               }

                               if(mapSearchHintResponse.getResult().getSanmao_data() != null){
                                   mHintSanmaos.addAll(mapSearchHintResponse.getResult().getSanmao_data());
                               }

                               contents.add(mHintSanmaos);
                               contents.add(mHintGoogles);

                               // MyAdapter's override also re-expands every group after the
                               // refresh.
                               adapter.notifyDataSetChanged();
                           }
                       }

                       @Override
                       public void onFailure(HttpException e, Response<MapSearchHintResponse> response) {
                           super.onFailure(e, response);
                       }
                   });

                   LiteHttpUtils.getInstance().executeAsync(mHintRequest);
               }
           }
       });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions map straight into histories, which HistoryAdapter also renders in the
                // same order.
                MapSearchHistory bean = histories.get(position);
                // Any type tag other than GOOGLEDATA is treated as a HintSanmao id.
                if(bean.getType() == GOOGLEDATA){
                      loadData(bean.getId());
                }else{
                      loadSanmao(bean.getId());
                }
            }
        });

        eListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Returning true consumes the group click, so tapping a group header never
                // collapses its hints.
                return true;
            }
        });

        eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                // 无结果占位项不可点击
                if(contents.size() == 0){
                    return false;
                }
                // groupPosition indexes contents in the same order as titles: 0 for HintSanmao and
                // 1 for GoogleHint.
                BaseHintBean bean = contents.get(groupPosition).get(childPosition);
                if(bean instanceof HintSanmao){
                    HintSanmao sanmaoData =  (HintSanmao)bean;

                    loadSanmao(sanmaoData.getId());

                    // 保存历史
                    MapSearchHistory obj = new MapSearchHistory(sanmaoData.getName(),SANMAODATA,sanmaoData.getId());
                    // saveMapSearchHistory compares this exact JSON string with the stored
                    // entries. Picking the same hint twice therefore keeps a single history entry.
                    String str = new Gson().toJson(obj);
                    saveMapSearchHistory(str,obj);
                }else if(bean instanceof GoogleHint){
                    GoogleHint googleHint = (GoogleHint)bean;
                    loadData(googleHint.getPlace_id());

                    //保存历史
                    MapSearchHistory obj = new MapSearchHistory(googleHint.getDescription(),GOOGLEDATA,googleHint.getPlace_id());
                    String str = new Gson().toJson(obj);
                    saveMapSearchHistory(str,obj);
                }

                return false;
            }
        });
    }

    /**
     * Shows the progress dialog and asks ScenicDetailsManager for the scenic detail. In onFinish
     * it dismisses the dialog, wraps the scenic fields in a ScenicBean and finishes with
     * SANMAODATA, passing mLocation back when present. The id is parsed with Integer.parseInt, so
     * a non-numeric id throws NumberFormatException before any load starts.
     */
    private void loadSanmao(String id) {
        mDialog.show();
        ScenicDetailsManager scenicDetailManager = new ScenicDetailsManager(mContext);
        scenicDetailManager.loadScenicDataAsync(Integer.parseInt(id));
        scenicDetailManager.setOnLoadScenicDetailDataListener(new ScenicDetailsManager.OnLoadScenicDetailDataListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ScenicDetailResponseBean mScenicDetailResponseBean) {
                mDialog.dismiss();
                ScenicDetailBean sb = mScenicDetailResponseBean.getResult().getScenic();
                Intent intent = new Intent();
                ScenicBean scenicBean = new ScenicBean(sb.getName(),sb.getId(),sb.getIntro_pic_id(),sb.getMap_type(),sb.getLat(),sb.getLng(),1,true,sb.getShort_intro());
                intent.putExtra("scenicBean",scenicBean);
                if(mLocation != null){
                    intent.putExtra("location",mLocation);
                }
                setResult(SANMAODATA,intent);
                finish();
            }
        });
    }

    /**
     * Requests place details for place_id at the place endpoint. Only error code "1" builds a
     * GoogleData and finishes with GOOGLEDATA. On failure or on any other code the screen stays
     * open, and onEnd dismisses the progress dialog in every case.
     */
    private void loadData(String place_id){

        mDialog.show();

        String url = "http://api.guide.example/api/gmap/place/" + place_id;
        JsonAbsRequest<MapSpotDetailResponse> request = new JsonAbsRequest<MapSpotDetailResponse>(url) {
        };

        request.setHttpListener(new HttpListener<MapSpotDetailResponse>() {
            @Override
            public void onSuccess(MapSpotDetailResponse mapSpotDetailResponse, Response<MapSpotDetailResponse> response) {
                super.onSuccess(mapSpotDetailResponse, response);
                if(mapSpotDetailResponse.getErrorCode().equals("1")){
                    MapSpotDetailResponse.Result result = mapSpotDetailResponse.getResult();
                    Intent intent = new Intent();
                    GoogleData bean = new GoogleData(result.getLocation(),result.getName(),result.getPic_url(),result.getPlace_id(),1,true,result.getAddress().getVicinity());
                    intent.putExtra("googleData",bean);
                    if(mLocation != null){
                        intent.putExtra("location",mLocation);
                    }
                    setResult(GOOGLEDATA,intent);
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<MapSpotDetailResponse> response) {
                super.onFailure(e, response);
            }

            @Override
            public void onEnd(Response<MapSpotDetailResponse> response) {
                super.onEnd(response);
                mDialog.dismiss();
            }
        });
        LiteHttpUtils.getInstance().executeAsync(request);
    }


    /**
     * Each branch that finishes the screen first sets a result, so the caller can tell a category
     * pick (RESULT_OK), a place (GOOGLEDATA) and a scenic spot (SANMAODATA) apart. The cancel
     * branch sets none.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.ll_scenic:
                // The four category branches differ only in the searchType constant. mLocation is
                // put even when null, so the caller has to allow a missing location.
                searchType = MapAcitvity.SCENIC;
                Intent intent = new Intent();
                intent.putExtra("searchType",searchType);
                intent.putExtra("location",mLocation);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.ll_food:
                searchType = MapAcitvity.FOOD;
                Intent intent1 = new Intent();
                intent1.putExtra("searchType",searchType);
                intent1.putExtra("location",mLocation);
                setResult(RESULT_OK,intent1);
                finish();
                break;
            case R.id.ll_shopping:
                searchType = MapAcitvity.SHOPPING;
                Intent intent2 = new Intent();
                intent2.putExtra("searchType",searchType);
                intent2.putExtra("location",mLocation);
                setResult(RESULT_OK,intent2);
                finish();
                break;
            case R.id.ll_play:
                searchType = MapAcitvity.PLAY;
                Intent intent3 = new Intent();
                intent3.putExtra("searchType",searchType);
                intent3.putExtra("location",mLocation);
                setResult(RESULT_OK,intent3);
                finish();
                break;

            case R.id.ll_my_location:
                // Without a mylocation extra this row does nothing. Otherwise the coordinate and
                // its name are wrapped in a GoogleData and returned with GOOGLEDATA, the same
                // shape loadData returns.
                if(myLocation != null){
                    Intent intent4 = new Intent();
                    GoogleData googleData = new GoogleData(myLocation.getName(),new Location(myLocation.getLat(),myLocation.getLng()));
                    intent4.putExtra("googleData",googleData);
                    if(mLocation != null){
                        intent4.putExtra("location",mLocation);
                    }
                    setResult(GOOGLEDATA,intent4);
                    finish();
                }

                break;
            case R.id.rl_clear_hietory:

                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setMessage(R.string.if_enter_clear)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(R.string.enter_clear, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The empty string written here is what both saveMapSearchHistory
                                // and checkSearchHistory treat as "no history".
                                SharedPreferencesUtil.saveMapSearchHistory("");
                                histories.clear();
                                mhistoryAdapter.notifyDataSetChanged();
                                clearRl.setVisibility(View.GONE);
                            }
                        })
                        .create();//创建
                alertDialog.show();
                break;

        }
    }


     /**
      * Groups come from titles and children from contents. A separate TextView is built for each
      * header, and child rows are recycled through MyHolder.
      */
     class MyAdapter extends BaseExpandableListAdapter{

         @Override
         public int getGroupCount() {
             return titles.size();
         }

         @Override
         public int getChildrenCount(int groupPosition) {
             // Before the first response, each group reports one child, the no-result placeholder:
             // with two titles, that is two rows. Afterwards the count is the real list size,
             // which may be 0.
             return contents.size() == 0?1: contents.get(groupPosition).size();
         }

         @Override
         public Object getGroup(int groupPosition) {
             return titles.get(groupPosition);
         }

         @Override
         public Object getChild(int groupPosition, int childPosition) {
             return contents.get(groupPosition).get(childPosition);
         }

         @Override
         public long getGroupId(int groupPosition) {
             return groupPosition;
         }

         @Override
         public long getChildId(int groupPosition, int childPosition) {
             return childPosition;
         }

         @Override
         public boolean hasStableIds() {
             return true;
         }

         @Override
         public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
             // The 13 dp padding is converted to pixels by DisplayUtil. convertView is ignored, so
             // a new header view is created on every call.
             int padding = DisplayUtil.dip2px(mContext,13);
             TextView tv = new TextView(mContext);

             tv.setPadding(padding,padding,padding,padding);
             tv.setText(getGroup(groupPosition).toString());

             return tv;
         }

         @Override
         public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

             MyHolder holder;
             if(convertView == null){
                 // Uses the same row layout as the history list, so HistoryAdapter and this
                 // adapter share MyHolder.
                 convertView = LayoutInflater.from(mContext).inflate(R.layout.item_map_search_history,null);
                 holder = new MyHolder();
                 holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
                 holder.markIv = (ImageView) convertView.findViewById(R.id.iv_mark);
                 convertView.setTag(holder);
             }else{
                 holder = (MyHolder) convertView.getTag();
             }
             // The placeholder branch sets only the no-result text; it runs while contents is
             // still empty.
             if(contents.size() == 0 || contents.get(groupPosition).size() == 0){
                 holder.nameTv.setText(R.string.no_result);

             }else{
                 BaseHintBean bean = contents.get(groupPosition).get(childPosition);
                 // Any bean that is not a HintSanmao is cast to GoogleHint, matching the two kinds
                 // of list that contents can hold.
                 if(bean instanceof HintSanmao){
                     holder.nameTv.setText(((HintSanmao) bean).getName());
                     holder.markIv.setImageResource(R.mipmap.pause_gray);
                 }else{

                     holder.nameTv.setText(((GoogleHint) bean).getDescription());
                     holder.markIv.setImageResource(R.mipmap.location);
                 }
             }
             return convertView;
         }

         @Override
         public boolean isChildSelectable(int groupPosition, int childPosition) {
             return true;
         }

         /**
          * Overridden so that every refresh, from any caller, leaves all groups expanded again.
          */
         @Override
         public void notifyDataSetChanged() {
             super.notifyDataSetChanged();
             //刷新时候 还是展开状态
             int size = adapter.getGroupCount();
             for(int j=0; j<size; j++){
                 eListView.expandGroup(j);
             }
         }
     }

     class HistoryAdapter extends BaseAdapter{

         @Override
         public int getCount() {
             // Both branches yield histories.size(), so an empty history gives zero rows, and only
             // the footer shows.
             return histories.size() == 0 ? 0 : histories.size();
         }

         @Override
         public Object getItem(int position) {
             // Returns the position rather than the entry. The click listener reads histories
             // itself.
             return position;
         }

         @Override
         public long getItemId(int position) {
             return position;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {

             MapSearchHistory history = histories.get(position);

             MyHolder holder;
             if(convertView == null){
                 convertView = LayoutInflater.from(mContext).inflate(R.layout.item_map_search_history,null);
                 holder = new MyHolder();
                 holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
                 holder.markIv = (ImageView) convertView.findViewById(R.id.iv_mark);
                 convertView.setTag(holder);
             }else{
                 holder = (MyHolder) convertView.getTag();
             }
             holder.nameTv.setText(history.getHistory());
             // The icon follows the stored type tag: the same icons MyAdapter uses for HintSanmao
             // and GoogleHint hints.
             if(history.getType() == SANMAODATA){
                 holder.markIv.setImageResource(R.mipmap.pause_gray);
             }else if(history.getType() == GOOGLEDATA){
                 holder.markIv.setImageResource(R.mipmap.location);
             }

             return convertView;
         }
     }

    /**
     * Caches the row's views in the row's tag, so a recycled row skips findViewById.
     */
    class MyHolder{
        TextView nameTv;
        ImageView markIv;
        TextView distanceTv;
    }

    /**
     * Appends a JSON entry to the "&"-joined history string unless an identical entry is already
     * stored. Example: stored "" gives "A&". Then "A&" splits to ["A"] (Java drops the trailing
     * empty piece), and adding B gives "A&B". Adding C then gives "A&B&C". Adding A again returns
     * early, without saving, adding to histories or refreshing. The histories.add calls are
     * overwritten by checkSearchHistory, which rebuilds the list from the saved string.
     */
    private void saveMapSearchHistory(String item,MapSearchHistory bean) {
        String shs = SharedPreferencesUtil.getMapSearchHistory();
        if(shs.equals("")){
            SharedPreferencesUtil.saveMapSearchHistory(item + "&");
            histories.add(bean);

        }else{
            String[] split = shs.split("&");
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < split.length; i++){
                if(split[i].equals(item)){
                    return;
                }else{
                    sb.append(split[i] + "&");
                }
            }
            sb.append(item);
            histories.add(bean);
            SharedPreferencesUtil.saveMapSearchHistory(sb.toString());
        }
        checkSearchHistory();
    }

    /**
     * Rebuilds histories from the stored string, oldest entry first, and shows the clear footer
     * only when at least one entry exists. When nothing is stored it only hides the footer and
     * leaves histories untouched, so the clear dialog clears that list itself.
     */
    private void checkSearchHistory() {
        String shs = SharedPreferencesUtil.getMapSearchHistory();
        if(shs == null || shs.equals("")){
            clearRl.setVisibility(View.GONE);
        }else{
            String[] split = shs.split("&");
            histories.clear();
            for (String str:split){
                // Each "&"-separated piece is parsed back into a MapSearchHistory with Gson,
                // mirroring the toJson call made when the entry was saved.
                MapSearchHistory obj = new Gson().fromJson(str,MapSearchHistory.class);
                histories.add(obj);
            }
            mhistoryAdapter.notifyDataSetChanged();
            if(histories.size() > 0){
                clearRl.setVisibility(View.VISIBLE);
            }else{
                clearRl.setVisibility(View.GONE);
            }
        }

    }

}
