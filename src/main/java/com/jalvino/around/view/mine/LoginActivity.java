/*
 * Handles the login screen: a tap on the login view checks the trimmed phone number and password,
 * then posts them as a JSON body to the login URL without blocking. When the reply's error code is
 * "1", the returned account info is stored, type 0 is saved, the info is posted on the default
 * EventBus and the screen closes. Other codes toast the server's message, and HTTP failures go to
 * CHttpExceptionHandler. The exit view closes the screen, and the forgotten-password view opens
 * FindPasswordActivity.
 */
package com.jalvino.around.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.jalvino.around.R;
import com.jalvino.around.bean.request.LoginRequest;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.bean.response.LoginResponseBean;
import com.jalvino.around.commons.APICommons;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.utils.CheckUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.utils.ToastUtil;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import de.greenrobot.event.EventBus;

/**
 * Login of a registered member by phone and password (PhoneSignInActivity's "已有账号？去登录"); the member
 * is stored as registration stores it.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mPhoneEt;
    private EditText mPasswordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPhoneEt = (EditText) findViewById(R.id.et_phone_number);
        mPasswordEt = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.iv_exit).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                finish();
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
            case R.id.tv_login:
                // Both fields are trimmed, so a password made only of spaces counts as empty
                // below.
                String phone = mPhoneEt.getText().toString().trim();
                String password = mPasswordEt.getText().toString().trim();
                // CheckUtil gets the activity as context and decides on its own; a failed check
                // simply ends the click here.
                if (!CheckUtil.checkPhoneNumber(this, phone)) {
                    break;
                }
                if (password.length() == 0) {
                    ToastUtil.showShortToast(this, R.string.pwd_can_not_be_success);
                    break;
                }
                // The empty braces make an anonymous subclass, so the LoginResponseBean type
                // argument is recorded in its generic superclass at runtime instead of being
                // erased.
                JsonAbsRequest<LoginResponseBean> request = new JsonAbsRequest<LoginResponseBean>(APICommons.URL_LOGIN) {
                };
                request.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<LoginResponseBean>() {
                    @Override
                    public void onSuccess(LoginResponseBean loginResponseBean, Response<LoginResponseBean> response) {
                        // Only the string "1" counts as success; a null or any other error code
                        // falls to the toast branch and the screen stays open.
                        if ("1".equals(loginResponseBean.getErrorCode())) {
                            LoginAccountInfo userInfo = loginResponseBean.getResult().getInfo();
                            // The user is saved before the event is posted, so a subscriber that
                            // reads SharedPreferencesUtil when it receives the LoginAccountInfo
                            // already sees the new member.
                            SharedPreferencesUtil.setUserInfo(userInfo);
                            SharedPreferencesUtil.saveType(0);
                            EventBus.getDefault().post(userInfo);
                            finish();
                        } else {
                            ToastUtil.showShortToast(LoginActivity.this, loginResponseBean.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, Response<LoginResponseBean> response) {
                        new CHttpExceptionHandler(LoginActivity.this).handleException(e);
                    }
                });
                // The body wraps phone and password in LoginRequest.Param; it must be set before
                // the request is executed on the next line.
                request.setHttpBody(new JsonBody(new LoginRequest(new LoginRequest.Param(phone, password))));
                LiteHttpUtils.getInstance().executeAsync(request);
                break;
        }
    }
}
