/*
 * Collects where the user wants to travel, either as a standalone feedback post or as one page of
 * a multi-page suggestion flow driven by the string flags in SuggestAppBean. onCreate takes the
 * bean from the intent or from SPUtil and decides whether this is the last page. initData then
 * fetches the areas already covered and renders them as tappable tiles; when the request ends, the
 * city-picker dialog is built, greying out those covered names. Ticking checkboxes fills
 * mSelectedList, and confirming writes the names into the input. Submit then posts feedback,
 * submits the whole suggestion, or opens the next flow page.
 */
package com.jalvino.around.view.discover;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.SuggestAppBean;
import com.jalvino.around.bean.db.CityDatas;
import com.jalvino.around.bean.request.AppSuggestRequest;
import com.jalvino.around.bean.request.HomeRequestBean;
import com.jalvino.around.bean.request.SuggestRequest;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.bean.response.CountryEntity;
import com.jalvino.around.bean.response.HaveCityResponse;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.DisplayUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.utils.UmengUtil;
import com.jalvino.around.view.MainActivity;
import com.jalvino.around.view.SenicAndStategyActiviy;
import com.jalvino.around.view.mine.AppSuggestActivity;
import com.jalvino.around.view.mine.WhatScenicActivity;
import com.jalvino.around.view.mine.WhatStategyActivity;
import com.jalvino.around.widget.FlowLayout;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 想去哪儿玩
 */
public class WherePlayActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView mTitle;
    private TextView mSubmitTv;
    private TextView mChooseCityTv;
    private Context mContext;
    private EditText mInputCity;
    /**
     * Computed in initView as 10dp in pixels and applied on all four sides of every area tile.
     */
    int padding;  // 上下左右方向的填充的像素值
    private FlowLayout mHaveCityFL;
    private DialogUtil mDialogUtil;
    /**
     * Filled from SharedPreferencesUtil each time submit runs.
     */
    private LoginAccountInfo info;
    /**
     * Read once in initView and used by submit; submitApp reads its own copy.
     */
    private String accessToken;
    private List<String> mAsianList;
    private List<String> mAfricaList;
    private List<String> mEuropeList;
    private Dialog mDialog;
    private FlowLayout mAsianFl;
    private FlowLayout mEuropeFl;
    private FlowLayout mAfricaFl;
    private TextView mEnterTv;
    /**
     * Names ticked in the dialog, in tap order; a second tap removes a name, and the list is never
     * cleared, so ticks persist across dialog openings.
     */
    private List<String> mSelectedList;
    private SuggestAppBean mSuggestBean;  //传递的建议数据
    /**
     * True when none of the bean's spot, tip or app_advise flags equals "true", so submitting here
     * ends the flow.
     */
    private boolean isLast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_where_play);
        Intent intent = getIntent();
        // An intent extra takes priority; without one, the suggestion saved by an earlier page is
        // reloaded from SPUtil.
        if (intent.getSerializableExtra("bean")!=null){
            mSuggestBean = (SuggestAppBean) intent.getSerializableExtra("bean");
        }else{
            mSuggestBean = SPUtil.getAppSuggest(mContext);
        }
        // 其余标志位都不为true时即为最后一页
        if (mSuggestBean.getSpot().equals("true")||mSuggestBean.getTip().equals("true")||mSuggestBean.getApp_advise().equals("true")){
            isLast = false;
        }else{
            isLast = true;
        }
        // initView must run first because the network callbacks started by initData use padding,
        // mHaveCityFL and mDialogUtil set there.
        initView();
        initData();
    }


    private void initView() {
        padding = DisplayUtil.dip2px(mContext,10f);
        mTitle = (TextView) this.findViewById(R.id.tv_title);
        mBackIv = (ImageView) this.findViewById(R.id.iv_exit);
        mBackIv.setOnClickListener(this);
        mTitle.setText(R.string.where);
        mDialogUtil = new DialogUtil(mContext);
        mSelectedList = new ArrayList<>();
        mChooseCityTv = (TextView) this.findViewById(R.id.tv_choose_city);
        mInputCity = (EditText) this.findViewById(R.id.et_input_suggest);
        mSubmitTv = (TextView) this.findViewById(R.id.tv_submit);
        mSubmitTv.setOnClickListener(this);
        mChooseCityTv.setOnClickListener(this);
        mHaveCityFL = (FlowLayout) this.findViewById(R.id.flowLaout);
        accessToken = EncryptionManager.getAccessToken(mContext);
        if (mSuggestBean!=null){
            // On the last page the submit label keeps its layout default; otherwise it reads
            // "next".
            if (isLast){
            }else{
                mSubmitTv.setText(getResources().getString(R.string.next));
            }
        }
    }

    /**
     * Filled by the open-area response; setTextView click handlers and setCheckBox read it by
     * index and by name.
     */
    private List<CountryEntity> mHaveCountryList = new ArrayList<>();

    private void initData() {
        /*
        * 从接口中拿数据
        * */
        String url = "https://api.travelguide.example/home/open_area/v2";

        HomeRequestBean params = new HomeRequestBean(1);
        // The empty braces make an anonymous subclass, so the HaveCityResponse type argument is
        // recorded in that class's generic signature.
        JsonAbsRequest<HaveCityResponse> request = new JsonAbsRequest<HaveCityResponse>(url,params) {
        };
        request.setHttpListener(new HttpListener<HaveCityResponse>() {
            @Override
            public void onSuccess(HaveCityResponse haveCityResponse, Response<HaveCityResponse> response) {
                super.onSuccess(haveCityResponse, response);
                LogUtil.i("搜索返回数据",haveCityResponse.toString());
                // Clearing first keeps the list equal to the latest response rather than
                // accumulating.
                mHaveCountryList.clear();
                mHaveCountryList.addAll(haveCityResponse.getResult().getAreas());
                // Persists the list's toString form, not a structured copy.
                SharedPreferencesUtil.saveHaveCountry(mHaveCountryList.toString());
                for (int i=0;i<mHaveCountryList.size();i++) {
                    // The index is passed so the tile's click handler can look up the matching
                    // area's id and name.
                    setTextView(mHaveCountryList.get(i).getAreaName(), mHaveCityFL,i);
                }
            }

            @Override
            public void onEnd(Response<HaveCityResponse> response) {
                super.onEnd(response);
                LogUtil.i("已经有的国家数据",mHaveCountryList.toString());
               // Runs after success or failure; after a failure the list is empty, so no checkbox
               // is greyed out. Until this point mDialog is null.
               initDialog();
            }
        });
        LiteHttpUtils.getInstance().executeAsync(request);
    }

    private void initDialog() {
        /*
        * 初始化选择弹窗
        * */
        CityDatas cityDatas = new CityDatas();
        // The three continent lists come from the local CityDatas class, not from the server.
        mAfricaList = cityDatas.getmAfricaList();
        mAsianList = cityDatas.getmAsianList();
        mEuropeList = cityDatas.getmEuropeList();
        mDialog = new Dialog(mContext, R.style.dialog_head_view);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_city_select, null);
        mAsianFl = (FlowLayout) view.findViewById(R.id.fl_asian);
        mEuropeFl = (FlowLayout) view.findViewById(R.id.fl_europe);
        mAfricaFl = (FlowLayout) view.findViewById(R.id.fl_africa);
        mEnterTv = (TextView) view.findViewById(R.id.tv_enter);
        mEnterTv.setOnClickListener(this);
        for (int i = 0; i < mAsianList.size(); i++) {
            setCheckBox(mAsianList.get(i), mAsianFl);
        }
        for (int i = 0; i < mAfricaList.size(); i++) {
            setCheckBox(mAfricaList.get(i), mAfricaFl);
        }
        for (int i = 0; i < mEuropeList.size(); i++) {
            setCheckBox(mEuropeList.get(i), mEuropeFl);
        }
        // The content fills the width and wraps its height around the three flow layouts.
        mDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.buttom_dialog);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        // The offset is set to the full display height and combined with the bottom animation
        // style for the dialog window.
        lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
        // Applies the edited attributes to the dialog's window.
        mDialog.onWindowAttributesChanged(lp);
    }

/*
* 提交建议
* */
    private void submit() {
        String url = "https://api.travelguide.example/me/feedback/v2";

        info = SharedPreferencesUtil.getUserInfo();
        String suggest = mInputCity.getText().toString().trim();
        // Blank or whitespace-only text shows a toast and returns before the loading dialog or any
        // request.
        if (!suggest.equals("")&&suggest!=null){
            mDialogUtil.show();
        }else{
            ToastUtil.showShortToast(this,R.string.input_text);
            return;
        }

        JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>(url) {
        };
        // The loading dialog is dismissed in both onSuccess and onFailure, since this listener has
        // no onEnd.
        request.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<BaseResponseBean>() {

            @Override
            public void onSuccess(BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
                super.onSuccess(baseResponseBean, response);
                // Only errorCode "1" counts as success; any other code shows the server's message.
                if (baseResponseBean.getErrorCode().equals("1")){
                    ToastUtil.showShortToast(WherePlayActivity.this, R.string.submit_success_we_will_hurry_up);
                    mDialogUtil.dismiss();
                }else{
                    mDialogUtil.dismiss();
                    ToastUtil.showShortToast(mContext,baseResponseBean.getErrorMsg());
                }

            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                super.onFailure(e, response);
                mDialogUtil.dismiss();
                ToastUtil.showShortToast(WherePlayActivity.this, R.string.submit_failed);
            }

        });
        // The text is paired with a fixed category label so the server can tell this feedback's
        // source.
        SuggestRequest.Param param = new SuggestRequest.Param(suggest, "想要去哪玩");
        SuggestRequest requestBean = new SuggestRequest(accessToken, param);

        request.setHttpBody(new JsonBody(requestBean));
        LiteHttpUtils.getInstance().executeAsync(request);
    }
   /*
   * 提交App建议
   * */

    private void submitApp() {
        UmengUtil.statistics(mContext,"submit_comment");
        UmengUtil.statistics(mContext,"app_suggest","提交App建议");
        String url = "https://api.travelguide.example/me/feedback/v3";

       // A local token is read fresh here and shadows the field.
       String accessToken = EncryptionManager.getAccessToken(mContext);

        // Shown before sending and dismissed in onEnd, whatever the outcome.
        mDialogUtil.show();

        JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>(url) {
        };
        request.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<BaseResponseBean>() {

            @Override
            public void onSuccess(BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
                super.onSuccess(baseResponseBean, response);
                if (baseResponseBean.getErrorCode().equals("1")){
                    ToastUtil.showShortToast(mContext,R.string.thanks_for_you);
                    // Resets the stored suggestion to a new bean, so a later onCreate without an
                    // intent extra starts from a fresh one.
                    SPUtil.saveAppSuggest(mContext,new SuggestAppBean());
                    Intent intent = new Intent(mContext, MainActivity.class);
                    // CLEAR_TOP returns to an existing MainActivity in the task and finishes the
                    // suggestion pages stacked above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else{
                    ToastUtil.showShortToast(mContext,baseResponseBean.getErrorMsg());
                }

            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                super.onFailure(e, response);
                new CHttpExceptionHandler(WherePlayActivity.this).handleException(e);
            }

            @Override
            public void onEnd(Response<BaseResponseBean> response) {
                super.onEnd(response);
                mDialogUtil.dismiss();
            }
        });

        // Sends the whole bean, including the place set in onClick just before.
        request.setHttpBody(new JsonBody(new AppSuggestRequest(accessToken, mSuggestBean)));
        LiteHttpUtils.getInstance().executeAsync(request);
    }


    /**
     * position indexes mHaveCountryList, so tiles must be added in list order.
     */
    private void setTextView(String data, ViewGroup v,final int position) {
        TextView textview = new TextView(mContext);
        textview.setText(data);
        textview.setGravity(Gravity.CENTER);
        textview.setTextSize(14f);
        textview.setPadding(padding, padding, padding, padding);
        textview.setBackgroundResource(R.drawable.text_bg);
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SenicAndStategyActiviy.class);
                // Looked up at click time, using the index captured when the tile was made.
                intent.putExtra("area_mode_country",mHaveCountryList.get(position).getAreaId());// 当前国家的id
                intent.putExtra("country_name",mHaveCountryList.get(position).getAreaName());
                startActivity(intent);
            }
        });
        v.addView(textview);
    }


    //生成checkbox的方法
    private void setCheckBox(final String data, ViewGroup v) {
        // A checkbox is inflated to get its styling, then detached from the RelativeLayout,
        // because a view with a parent cannot be added to another ViewGroup.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.check_box, null);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.check_box);
        checkBox.setText(data);
        // An exact name match with a covered area makes the box grey, white-texted and
        // unclickable; the early return skips attaching the toggle listener.
        for (int i=0;i<mHaveCountryList.size();i++){
            if (data.equals(mHaveCountryList.get(i).getAreaName())) {
                checkBox.setClickable(false);
                checkBox.setBackgroundResource(R.drawable.text_gray_bg);
                checkBox.setTextColor(Color.WHITE);
                checkBox.setClickable(false);
                layout.removeView(checkBox);
                v.addView(checkBox);
                return;
            }
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle and relabel: ticking Tokyo and Paris gives "确定 (2)", unticking Tokyo
                // gives "确定 (1)", and unticking Paris restores "确定".
                String selected = checkBox.getText().toString();
                if (mSelectedList.contains(selected)) {
                    mSelectedList.remove(selected);
                } else {
                    mSelectedList.add(selected);
                }
                if (mSelectedList.size() == 0) {
                    mEnterTv.setText("确定");
                } else {
                    mEnterTv.setText("确定 (" + mSelectedList.size() + ")");
                }
            }
        });
        layout.removeView(checkBox);
        v.addView(checkBox);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // With a bean, this page is part of the flow; without one, the text goes out as
                // standalone feedback.
                if (mSuggestBean!=null){
                    String suggest = mInputCity.getText().toString().trim();
                    if (suggest.equals("")||suggest==null) {
                        ToastUtil.showShortToast(this, R.string.input_text);
                        return;
                    }
                    // The place is stored on the bean before it is passed on or submitted.
                    mSuggestBean.setPlace(suggest);
                    if (isLast){
                        // 最后一页
                        submitApp();

                    }else{
                        // The next page is chosen by priority spot, then tip, then app_advise; the
                        // first flag equal to "true" wins. For example spot "false", tip "true"
                        // and app_advise "true" opens WhatStategyActivity. Reaching here means
                        // isLast is false, so one flag is "true".
                        Class cls = null;
                        if (mSuggestBean.getSpot().equals("true")){
                            cls = WhatScenicActivity.class;
                        }
                        if (cls == null){
                            if (mSuggestBean.getTip().equals("true")){
                                cls = WhatStategyActivity.class;
                            }
                        }
                        if (cls == null){
                            if (mSuggestBean.getApp_advise().equals("true")){
                                cls = AppSuggestActivity.class;
                            }
                        }
                        Intent intent = new Intent(mContext, cls);
                        intent.putExtra("bean",mSuggestBean);
                        // Saving the bean lets a later page that starts without an intent extra
                        // reload it.
                        SPUtil.saveAppSuggest(mContext,mSuggestBean);
                        UmengUtil.statistics(mContext,"suggest_area");
                        UmengUtil.statistics(mContext, "app_suggest", "评价—想去哪里玩");
                        startActivity(intent);
                    }
                }else {
                    submit();
                }
                break;
            case R.id.iv_exit:
                finish();
                break;
            case R.id.tv_choose_city:
                // The dialog exists only after the open-area request has ended, so an early tap
                // just asks the user to wait.
                if (mDialog != null) {
                    mDialog.show();
                } else {
                    ToastUtil.showShortToast(mContext, R.string.wait);
                }
                break;
            case R.id.tv_enter:
                // tv_enter lives inside the dialog, so mDialog is already built when this runs.
                mDialog.dismiss();
                StringBuilder sb = new StringBuilder();
                // The names are joined with "、", with no separator after the last: [Tokyo, Paris]
                // becomes "我想要去: Tokyo、Paris". This replaces the input text; with nothing ticked
                // the input is left unchanged.
                if (mSelectedList.size() > 0) {
                    for (int i = 0; i < mSelectedList.size(); i++) {
                        if (i == mSelectedList.size() - 1) {
                            sb.append(mSelectedList.get(i));
                        } else {
                            sb.append(mSelectedList.get(i) + "、");
                        }
                    }
                    mInputCity.setText("我想要去: " + sb.toString());
                }
                break;
        }
    }


}
