/*
 * Runs the first step of password recovery: the user enters a phone number, requests a
 * verification code for it, and submits the code for a server check before moving to
 * ChangePasswordActivity. A successful send starts a resend countdown kept in authCodeTime and
 * driven by the handler, which ticks once a second and blocks new sends until the count reaches
 * zero. The check request goes out without local validation; only after the server accepts it does
 * the startActivity helper check the phone and code locally and pass both on as intent extras.
 */
package com.jalvino.around.view.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.request.AuthCodeRequestBean;
import com.jalvino.around.bean.request.CheckCodeRequest;
import com.jalvino.around.bean.response.AuthCodeResponseBean;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.utils.CheckUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ToastUtil;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

public class FindPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private ImageView mBackIv;
    private EditText mPhoneEt;
    private EditText mAuthCodeEt;
    private TextView mAuthCodeTv;
    private TextView mNextTv;
    /**
     * Seconds left before another code may be requested; 0 means sending is allowed, and a
     * successful send sets it to 60.
     */
    private int authCodeTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        mContext = this;
        initView();
    }

    private void initView() {
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        mPhoneEt = (EditText) findViewById(R.id.et_phone_number);
        mAuthCodeEt = (EditText) findViewById(R.id.et_auth_code);
        mAuthCodeTv = (TextView) findViewById(R.id.tv_get_auth_code);
        mNextTv = (TextView) findViewById(R.id.tv_next);
        mBackIv.setOnClickListener(this);
        mNextTv.setOnClickListener(this);
        mAuthCodeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                finish();
                break;
            case R.id.tv_get_auth_code:
                final String phone = mPhoneEt.getText().toString().trim();
                // Any positive count means the countdown from an earlier send is still running, so
                // the tap only shows a toast.
                if (authCodeTime > 0) {
                    ToastUtil.showShortToast(this, R.string.please_send_later);
                } else {
                    // CheckUtil.checkPhoneNumber receives the activity as well as the number; when
                    // it rejects the number, no request is sent.
                    if (CheckUtil.checkPhoneNumber(this, phone)) {
                        String getAuthCodeUrl = "https://api.tourguide.example/member/send_verification";
                        JsonAbsRequest<AuthCodeResponseBean> request = new JsonAbsRequest<AuthCodeResponseBean>(getAuthCodeUrl) {
                        };
                        request
                                .setMethod(HttpMethods.Post)
                                .setHttpListener(new HttpListener<AuthCodeResponseBean>() {
                                    @Override
                                    public void onStart(AbstractRequest<AuthCodeResponseBean> request) {
                                    }

                                    @Override
                                    public void onSuccess(AuthCodeResponseBean authCodeResponseBean, Response<AuthCodeResponseBean> response) {
                                        LogUtil.i("验证码", authCodeResponseBean.toString());
                                        if (authCodeResponseBean.getErrorCode().equals("1")) {
                                            ToastUtil.showShortToast(FindPasswordActivity.this, R.string.security_code_send);
                                            // The countdown starts only after the server confirms
                                            // the send, so a rejected send leaves the button
                                            // usable at once.
                                            authCodeTime = 60;
                                            mAuthCodeTv.setText(authCodeTime + "秒");
                                            mAuthCodeTv.setBackgroundResource(R.mipmap.get_auth_code_normal);
                                            // The first tick is one second away; from then on the
                                            // handler reschedules itself until the count reaches
                                            // zero.
                                            handler.sendEmptyMessageDelayed(AUTH_CODE, 1000);
                                        } else {
                                            ToastUtil.showShortToast(FindPasswordActivity.this, authCodeResponseBean.getErrorMsg());
                                        }

                                    }
                                });
                        AuthCodeRequestBean.Param param = new AuthCodeRequestBean.Param(2, phone, 1);
                        request.setHttpBody(new JsonBody(new AuthCodeRequestBean(param)));
                        LiteHttpUtils.getInstance().executeAsync(request);
                    }
                }
                break;
            // Posts the phone and code as typed; empty fields are not checked here but in the
            // startActivity helper, which runs only after the server accepts the pair.
            case R.id.tv_next:
                String url = "https://api.tourguide.example/member/check_captcha";
                String phoneNumber = mPhoneEt.getText().toString().trim();
                String authCode = mAuthCodeEt.getText().toString().trim();
                JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>(url) {
                };
                request.setMethod(HttpMethods.Post)
                        .setHttpListener(new HttpListener<BaseResponseBean>() {
                            @Override
                            public void onSuccess(BaseResponseBean rspBean, Response<BaseResponseBean> response) {
                                super.onSuccess(rspBean, response);
                                if (rspBean.getErrorCode().equals("1")) {
                                    // Calls the local two-argument helper below, not the
                                    // framework's startActivity(Intent).
                                    startActivity(mContext, ChangePasswordActivity.class);
                                } else {
                                    ToastUtil.showShortToast(FindPasswordActivity.this, rspBean.getErrorMsg());
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                                super.onFailure(e, response);
                                // Transport failures go to the shared exception handler, while
                                // server-side rejections above show the server's message.
                                new CHttpExceptionHandler(FindPasswordActivity.this).handleException(e);
                            }
                        });
                CheckCodeRequest.Param param = new CheckCodeRequest.Param(authCode, phoneNumber);
                request.setHttpBody(new JsonBody(new CheckCodeRequest(param)));
                LiteHttpUtils.getInstance().executeAsync(request);
        }
    }

    /**
     * Re-reads both fields instead of reusing the values sent, so text edited while the check was
     * in flight is what gets forwarded. With a valid phone and a non-empty code it starts the
     * given activity with "phone" and "authCode" extras and finishes this one, so Back does not
     * return to this step.
     */
    private void startActivity(Context context, Class c) {
        String phone = mPhoneEt.getText().toString().trim();
        String authCode = mAuthCodeEt.getText().toString().trim();
        if (CheckUtil.checkPhoneNumber(this, phone)) {
            if (authCode.length() == 0 || authCode.equals("")) {
                ToastUtil.showShortToast(this, R.string.security_code_can_not_be_null);
            } else {
                Intent intent = new Intent(context, c);
                intent.putExtra("phone", phone);
                intent.putExtra("authCode", authCode);
                startActivity(intent);
                finish();
            }

        }
    }

    public static final int AUTH_CODE = 102;
    // Counts the resend countdown down once per second
    private Handler handler = new Handler() {
        // Built with the no-argument constructor, so it runs on the looper of the thread that
        // creates the activity, the main thread, which lets it update the views directly.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTH_CODE:
                    // Worked through: a send sets 60 and schedules a tick; ticks at 1 to 60
                    // seconds show 59 down to 0, and once authCodeTime is 0 new sends are allowed
                    // again; the tick at 61 seconds finds 0, restores the resend label and
                    // background, and schedules nothing further.
                    if (authCodeTime == 0) {
                        mAuthCodeTv.setText("重新发送");
                        mAuthCodeTv.setBackgroundResource(R.mipmap.get_auth_code);

                    } else {
                        authCodeTime--;
                        mAuthCodeTv.setText(authCodeTime + "秒");
                        sendEmptyMessageDelayed(AUTH_CODE, 1000);
                    }
                    break;
            }
        }
    };
}
