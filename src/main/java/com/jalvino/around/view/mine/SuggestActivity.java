/*
 * Collects a free-text suggestion and an optional contact value, then posts them as JSON to a
 * feedback endpoint. initView wires the views and loads the stored account and access token.
 * onClick sends the back icon to finish and the submit label to submit. submit checks the input,
 * shows a progress dialog and sends the request asynchronously through the shared LiteHttp
 * instance. The request's listener hides the dialog, then either closes the screen or shows the
 * error.
 */
package com.jalvino.around.view.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.request.SuggestRequest;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.utils.ToastUtil;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

public class SuggestActivity extends AppCompatActivity implements
    View.OnClickListener{

  private ImageView mBackIv;
  private TextView mTitle;
  private EditText mSuggestEt;
  private EditText mUidEt;
  private String mUrl;
  private Context mContext;
  private DialogUtil mDialog;
  /**
   * Stored account loaded in initView, then read again in submit when the contact field is empty,
   * so the fallback uid matches the latest saved value.
   */
  private LoginAccountInfo info;
  private String accessToken;
  private TextView mSubmitTv;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_suggest);
    initView();
  }

  private void initView(){
    mUrl = "https://api.travel-guide.example/me/feedback/v2";
    mContext = this;
    mTitle = (TextView) findViewById(R.id.tv_title);
    mBackIv = (ImageView) findViewById(R.id.iv_exit);
    mBackIv.setOnClickListener(this);
    mTitle.setText(R.string.my_suggest);
    mSubmitTv = (TextView) findViewById(R.id.tv_submit);
    mSubmitTv.setOnClickListener(this);

    mSuggestEt = (EditText) findViewById(R.id.et_input_suggest);
    mUidEt = (EditText) findViewById(R.id.et_input_phone);
    mDialog = new DialogUtil(mContext);
    info = SharedPreferencesUtil.getUserInfo();
    accessToken = EncryptionManager.getAccessToken(mContext);

    // prefill the contact field when the account is an 11-digit phone number
    if (info.account.matches("[0-9]{1,}") && info.account.length()==11){
      // An account such as 12345678901 passes both checks and is prefilled; one containing
      // letters, or of any other length, leaves the field empty.
      mUidEt.setText(info.account);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()){
      case R.id.iv_exit:
        finish();
        break;
      case R.id.tv_submit:
        submit();
        break;
    }
  }

  private void submit(){
    // Both fields are trimmed, so input made only of spaces counts as empty.
    String suggest = mSuggestEt.getText().toString().trim();
    String uid = mUidEt.getText().toString().trim();
    if (suggest.equals("") || suggest == null){
      ToastUtil.showShortToast(this,R.string.pls_enter_suggest);
      return;
    }
    // An empty contact field is not an error: the stored account uid is sent in its place.
    if (uid.equals("") || uid == null){
      info = SharedPreferencesUtil.getUserInfo();
      uid = info.uid;
    }
    // The dialog is shown before the request is queued, and each of the two listener callbacks
    // dismisses it.
    mDialog.show();

    // The empty anonymous subclass makes a concrete request type that keeps BaseResponseBean as
    // its type argument.
    JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>(mUrl) {
    };
    request.setMethod(HttpMethods.Post)
        .setHttpListener(new HttpListener<BaseResponseBean>() {
          @Override
          public void onSuccess(BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
            super.onSuccess(baseResponseBean, response);
            mDialog.dismiss();
            // An error code of "1" is the only success case: the result is logged, a thanks toast
            // is shown and the screen closes. Any other code shows the server's message and keeps
            // the input for another try.
            if (baseResponseBean.getErrorCode().equals("1")){
              LogUtil.i("意见反馈",baseResponseBean.toString());
              ToastUtil.showShortToast(SuggestActivity.this,R.string.tks_your_feedback);
              finish();
            }else {
              ToastUtil.showShortToast(SuggestActivity.this,baseResponseBean.getErrorMsg());
            }
          }

          @Override
          public void onFailure(HttpException e, Response<BaseResponseBean> response) {
            super.onFailure(e, response);
            mDialog.dismiss();
            new CHttpExceptionHandler(SuggestActivity.this).handleException(e);
          }
        });
    // The body wraps the suggestion, a fixed category label and the contact value together with
    // the access token. It must be set before executeAsync sends the request.
    SuggestRequest.Param param = new SuggestRequest.Param(suggest,"意见反馈",uid);
    request.setHttpBody(new JsonBody(new SuggestRequest(accessToken,param)));
    LiteHttpUtils.getInstance().executeAsync(request);
  }
}
