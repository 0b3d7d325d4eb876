/*
 * Asks which kinds of travel strategy the user wants, through five check boxes, and writes the
 * answer into the draft's tip. The fifth box also shows a free-text field. The draft arrives as
 * the "bean" intent extra or, when there is none, from SPUtil storage. Its app_advise flag decides
 * whether this step submits or forwards to AppSuggestActivity. Each press of next rebuilds the
 * answer from the boxes, then either calls submit or saves the draft and starts the app-advice
 * step. A successful submit clears the stored draft and returns to MainActivity.
 */
package com.jalvino.around.view.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.SuggestAppBean;
import com.jalvino.around.bean.request.AppSuggestRequest;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.utils.UmengUtil;
import com.jalvino.around.view.MainActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

public class WhatStategyActivity extends AppBaseActivity {
  private Context mContext;
  /**
   * True when app_advise is not "true", meaning no step follows and the button submits.
   */
  private boolean isLast;
  private SuggestAppBean mSuggestBean;
  private TextView mNextTv;
  private EditText mOtherEt;
  private CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5 ;
  /**
   * Answer text, rebuilt from empty together with isChecked on every press of next, so earlier
   * presses leave nothing behind.
   */
  private String mText = "";
  private boolean isChecked;
  private DialogUtil mDialog;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    setContentView(R.layout.activity_what_stategy);
    setTitle(getResources().getString(R.string.what_stategy));

    if (getIntent().getSerializableExtra("bean") != null){
      mSuggestBean = (SuggestAppBean) getIntent().getSerializableExtra("bean");
    }else {
      mSuggestBean = SPUtil.getAppSuggest(mContext);
    }

    if (mSuggestBean.getApp_advise().equals("true")){
      isLast = false;
    }else {
      isLast = true;
    }
    initView();
  }

  private void initView(){
    mDialog = new DialogUtil(mContext);
    mNextTv = (TextView) findViewById(R.id.tv_next);
    mNextTv.setOnClickListener(this);
    if (isLast){
      mNextTv.setText(R.string.submit);
    }
    mOtherEt = (EditText) findViewById(R.id.et_input_suggest);
    checkBox1 = (CheckBox) findViewById(R.id.checkbox1);
    checkBox2 = (CheckBox) findViewById(R.id.checkbox2);
    checkBox3 = (CheckBox) findViewById(R.id.checkbox3);
    checkBox4 = (CheckBox) findViewById(R.id.checkbox4);
    checkBox5 = (CheckBox) findViewById(R.id.checkbox5);
    // The free-text field is visible only while the fifth box is checked. Its text is read only in
    // that state, so unchecking the box drops the text from the answer without clearing the field.
    checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b){
          mOtherEt.setVisibility(View.VISIBLE);
        }else {
          mOtherEt.setVisibility(View.GONE);
        }
      }
    });
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    switch (view.getId()){
      case R.id.tv_next:
        // Each checked box appends its label padded with a space on each side, in box order. For
        // example, boxes one and three give " 美食  酒店 ", with two spaces between the labels.
        mText = "";
        isChecked = false;
        if (checkBox1.isChecked()){
          mText = mText+" 美食 ";
          isChecked = true;
        }
        if (checkBox2.isChecked()){
          mText = mText+" 购物 ";
          isChecked = true;
        }
        if (checkBox3.isChecked()){
          mText = mText+" 酒店 ";
          isChecked = true;
        }
        if (checkBox4.isChecked()){
          mText = mText+" 交通 ";
          isChecked = true;
        }
        // With the fifth box checked the free text is required. An empty field stops here with a
        // toast even if other boxes are checked; otherwise the text is appended unpadded after any
        // labels.
        if (checkBox5.isChecked()){
          String text = mOtherEt.getText().toString().trim();
          if (TextUtils.isEmpty(text)){
            ToastUtil.showShortToast(mContext,R.string.input_text);
            return;
          }else {
            mText = mText + text;
            isChecked = true;
          }
        }
        // At least one box must count as checked; otherwise a toast is shown and the draft is left
        // untouched.
        if (!isChecked){
          ToastUtil.showShortToast(mContext,"请选择一种类型哦");
          return;
        }
        // The tip field held the "true" flag that routed the user to this step. Overwriting it
        // with the chosen text means later checks of tip against "true" fail.
        mSuggestBean.setTip(mText);
        if (isLast){
          submit();
        }else {
          // Only the app-advice step can follow here, because isLast is false only when app_advise
          // is "true". The draft is saved before leaving, so a step opened without the extra still
          // sees the new tip.
          Intent intent = new Intent(mContext,AppSuggestActivity.class);
          intent.putExtra("bean",mSuggestBean);
          SPUtil.saveAppSuggest(mContext,mSuggestBean);
          UmengUtil.statistics(mContext,"suggest_stategy");
          UmengUtil.statistics(mContext,"app_suggest","想要哪些攻略");
          startActivity(intent);
        }
        break;
    }
  }

  private void submit(){
    UmengUtil.statistics(mContext,"submit_comment");
    UmengUtil.statistics(mContext,"app_suggest","提交App建议");
    String url = "https://api.travel-guide.example/me/feedback/v3";
    String accessToken = EncryptionManager.getAccessToken(mContext);
    mDialog.show();
    JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>(url) {
    };
    request.setMethod(HttpMethods.Post)
        .setHttpListener(new HttpListener<BaseResponseBean>() {
          @Override
          public void onSuccess(BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
            super.onSuccess(baseResponseBean, response);
            if (baseResponseBean.getErrorCode().equals("1")){
              ToastUtil.showShortToast(mContext,R.string.thanks_for_you);
              // A success code stores a new empty draft and clears the stack back to an existing
              // MainActivity. Any other code keeps the draft and shows the server's message.
              SPUtil.saveAppSuggest(mContext,new SuggestAppBean());
              Intent intent = new Intent(mContext, MainActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(intent);
            }else {
              ToastUtil.showShortToast(mContext,baseResponseBean.getErrorMsg());
            }
          }

          @Override
          public void onFailure(HttpException e, Response<BaseResponseBean> response) {
            super.onFailure(e, response);
            new CHttpExceptionHandler(mContext).handleException(e);
          }

          @Override
          public void onEnd(Response<BaseResponseBean> response) {
            super.onEnd(response);
            // Closing callback of the listener, so the dialog is hidden once however the request
            // ended.
            mDialog.dismiss();
          }
        });
    request.setHttpBody(new JsonBody(new AppSuggestRequest(accessToken,mSuggestBean)));
    LiteHttpUtils.getInstance().executeAsync(request);

  }
}
