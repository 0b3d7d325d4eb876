/*
 * Reads a phone number and an auth code from the intent extras and lets the user enter a new
 * password twice. Submitting checks, in this order, that both entries match, that the length is 6
 * to 18, and that there is no space, and shows a toast at the first check that fails. A valid
 * password is posted as JSON together with the phone and code, with a dialog visible while the
 * request runs. On a success code the screen closes and the stored user info is replaced with an
 * empty LoginAccountInfo.
 */
package com.jalvino.around.view.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.request.ChangePWRequestBean;
import com.jalvino.around.bean.response.AuthCodeResponseBean;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.utils.ToastUtil;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

/**
 * 修改密码的界面
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener{

    //控件
    private ImageView mBackIv;
    private TextView  mChangeTv;
    private EditText  mNewPassword1;
    private EditText  mNewpassword2;
    /**
     * Created in onCreate before initView, so it exists before any click can start a request.
     */
    private DialogUtil mDialogUtil;

    //数据
    private String mPhone;
    /**
     * Taken from the "authCode" extra. Like mPhone, it is only placed in the request body and
     * never checked locally.
     */
    private String mAuthCode;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        LogUtil.i("测试","进入到ChangePassword");
        mContext = this;
        mDialogUtil = new DialogUtil(mContext,"请稍候...");
        initView();
        // The extras are read after initView; nothing uses them until the button is clicked, so
        // this order is harmless.
        Intent intent = getIntent();
        mPhone = intent.getStringExtra("phone");
        mAuthCode = intent.getStringExtra("authCode");

    }
    /**
     * 初始化控件
     */
    private void initView() {
        //控件
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        mChangeTv = (TextView) findViewById(R.id.tv_change_now);
        mNewPassword1 = (EditText) findViewById(R.id.et_new_password1);
        mNewpassword2 = (EditText) findViewById(R.id.et_new_password2);
        mBackIv.setOnClickListener(this);
        mChangeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_exit:
                finish();
                break;
            case R.id.tv_change_now:
                //两次输入的密码是否相同
                String password1 = mNewPassword1.getText().toString().trim();
                // Both entries are trimmed, so "abc123 " and "abc123" count as equal.
                String password2 = mNewpassword2.getText().toString().trim();
                // The mismatch check comes first, so two different invalid entries report the
                // mismatch rather than the format error.
                if (!password1.equals(password2)){
                    ToastUtil.showShortToast(this,R.string.pwd_must_be_equals);
                }else{
                    //验证密码是否合法
                    if (password1.equals("") || password1.length()<6 || password1.length()>18){
                        // After trimming, the length must be 6 to 18: "abc12" (5 characters) fails
                        // here, and "abc123" (6 characters) passes.
                        ToastUtil.showShortToast(this,R.string.pwd_format_error);
                    }else{
                        //判断password是否包含非法字符” ",空格
                        if (password1.contains(" ")){
                            // After trimming, a space can only remain inside the password, e.g.
                            // "abc 123".
                            ToastUtil.showShortToast(this,R.string.pwd_can_not_contain_space);
                        }else{
                            // Reached only when both entries match, the length is 6 to 18, and
                            // there is no space.
                            String url = "https://api.travel-guide.example/member/modify_passwd";
                            JsonAbsRequest<AuthCodeResponseBean> request = new JsonAbsRequest<AuthCodeResponseBean>(url){};
                            request.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<AuthCodeResponseBean>() {
                                @Override
                                public void onStart(AbstractRequest<AuthCodeResponseBean> request) {
                                    // The dialog is shown from onStart, when the library begins
                                    // the request, rather than before executeAsync.
                                    mDialogUtil.show();
                                }

                                @Override
                                public void onSuccess(AuthCodeResponseBean authCodeResponseBean, Response<AuthCodeResponseBean> response) {
                                    LogUtil.i("修改密码",authCodeResponseBean.toString());
                                    // Error code "1" means the change succeeded; other codes show
                                    // the server's message.
                                    if (authCodeResponseBean.getErrorCode().equals("1")){
                                        ToastUtil.showShortToast(ChangePasswordActivity.this,R.string.pwd_change_success);
                                        // After closing, the stored user info is overwritten with
                                        // an empty LoginAccountInfo to sign the user out.
                                        finish();
                                        //退出账号
                                        SharedPreferencesUtil.setUserInfo(new LoginAccountInfo());
                                    }else{
                                        ToastUtil.showShortToast(ChangePasswordActivity.this,authCodeResponseBean.getErrorMsg());
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, Response<AuthCodeResponseBean> response) {
                                    super.onFailure(e, response);
                                    // Failures go to the shared handler, and the inputs remain so
                                    // the user can retry.
                                    new CHttpExceptionHandler(ChangePasswordActivity.this).handleException(e);
                                }

                                @Override
                                public void onEnd(Response<AuthCodeResponseBean> response) {
                                    //隐藏dialog
                                    mDialogUtil.dismiss();
                                }
                            });


                            // The body wraps the phone, the auth code and the validated password;
                            // no access token is sent with this request.
                            ChangePWRequestBean.Param param =new ChangePWRequestBean.Param(mPhone,mAuthCode,password1);
                            request.setHttpBody(new JsonBody(new ChangePWRequestBean(param)));
                            // Sent asynchronously; onStart, then onSuccess or onFailure, then
                            // onEnd arrive through the listener.
                            LiteHttpUtils.getInstance().executeAsync(request);

                        }

                    }
                }
                break;
        }
    }
}
