/*
 * Asks which scenic spot the user wants, then either submits the whole app-suggestion draft or
 * forwards it to the next questionnaire step. The draft SuggestAppBean comes from the "bean"
 * intent extra, or from SPUtil storage when there is no extra. Its tip and app_advise flags decide
 * whether this is the last step. Pressing next stores the spot, then either calls submit or saves
 * the draft and opens the step the flags choose. submit posts the draft as JSON and, on success,
 * clears the stored draft and returns to MainActivity.
 */
package com.jalvino.around.view.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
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

public class WhatScenicActivity extends AppBaseActivity {
  private Context mContext;
  private EditText mTextEt;
  private DialogUtil mDialog;
  /**
   * True when neither later step is requested, so this screen ends the flow and its button
   * submits.
   */
  private boolean isLast;
  private SuggestAppBean mSuggestBean;
  private TextView mNextTv;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    setContentView(R.layout.activity_what_scenic);
    setTitle(getResources().getString(R.string.what_scenic));
    if (getIntent().getSerializableExtra("bean") != null){
      mSuggestBean = (SuggestAppBean) getIntent().getSerializableExtra("bean");
    }else {
      mSuggestBean = SPUtil.getAppSuggest(mContext);
    }
    // Both flags are compared with the string "true". Any other value counts as not requested,
    // including text that the strategy step writes into tip.
    if (mSuggestBean.getTip().equals("true") || mSuggestBean.getApp_advise().equals("true")){
      isLast = false;
    }else {
      isLast = true;
    }
    initView();
  }

  private void initView(){
    mNextTv = (TextView) findViewById(R.id.tv_next);
    mNextTv.setOnClickListener(this);
    // The button keeps its layout text unless this is the last step.
    if (isLast){
      mNextTv.setText(R.string.submit);
    }
    mTextEt = (EditText) findViewById(R.id.et_input_suggest);
    mDialog = new DialogUtil(mContext);
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    switch (view.getId()){
      case R.id.tv_next:
        String text = mTextEt.getText().toString().trim();
        // The trimmed text must be non-empty; blank input shows a toast and leaves the draft
        // unchanged.
        if (text == null || TextUtils.isEmpty(text)){
          ToastUtil.showShortToast(mContext,R.string.input_text );
          return;
        }
        mSuggestBean.setSpot(text);
        if (isLast){
          submit();
        }else {
          // The strategy step comes before the app-advice step. Because isLast is false on this
          // branch, at least one flag is "true", so cl is set before the intent is built.
          Class cl=null;
          if (mSuggestBean.getTip().equals("true")){
            cl = WhatStategyActivity.class;
          }
          if (cl == null && mSuggestBean.getApp_advise().equals("true")){
            cl = AppSuggestActivity.class;
          }
          Intent intent = new Intent(mContext,cl);
          intent.putExtra("bean",mSuggestBean);
          // The draft is saved with the new spot before leaving, so a step started without the
          // extra still sees it.
          SPUtil.saveAppSuggest(mContext,mSuggestBean);
          UmengUtil.statistics(mContext,"suggest_scenic");
          UmengUtil.statistics(mContext,"app_suggest","想去哪个景点");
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
              // On success the stored draft is replaced with a new empty bean, so the next
              // questionnaire starts fresh. MainActivity is then opened with
              // FLAG_ACTIVITY_CLEAR_TOP, which removes the screens above an existing MainActivity
              // in the task.
              SPUtil.saveAppSuggest(mContext,new SuggestAppBean());
              Intent intent = new Intent(mContext, MainActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(intent);
            }else {
              // A non-success code keeps both the draft and this screen, so the user can retry.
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
            mDialog.dismiss();
          }
        });
    // The whole draft, including the spot just set, is sent with the access token read at the
    // start of submit.
    request.setHttpBody(new JsonBody(new AppSuggestRequest(accessToken,mSuggestBean)));
    LiteHttpUtils.getInstance().executeAsync(request);

  }
}
