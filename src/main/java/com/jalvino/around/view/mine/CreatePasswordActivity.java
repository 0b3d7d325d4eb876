/*
 * Lets a signed-in user replace their password by reading the current password and the new one
 * typed twice, checking them locally, and only when every check passes posting them with the
 * account from the launching intent and the stored access token. onCreate reads the "info" extra
 * and then runs initView, which must finish before any click because it sets up the views, the
 * progress dialog and the token that createNewPassword uses. A reply with error code "1" closes
 * the screen, while other replies and transport failures only show a toast.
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
import com.jalvino.around.bean.request.CreatePasswordRequest;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.ToastUtil;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

/**
 * Serves as the click listener for both the back arrow and the right-hand title text, so onClick
 * routes taps by view id.
 */
public class CreatePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private DialogUtil mDialog;
    private ImageView mBackIv;
    private TextView mTitle;
    private TextView mRightTv;
    private EditText mNowEt;
    private EditText mNewEt1;
    private EditText mNewEt2;
    private String newPassword1;
    private String newPassword2;
    private String oldPassword;
    /**
     * Read once in initView and sent with every change request, so a token that changes while the
     * screen is open is not picked up.
     */
    private String accessToken;
    /**
     * Account from the launching intent; createNewPassword reads its account field, so the screen
     * expects the "info" extra to be present.
     */
    private LoginAccountInfo mInfo;
    private String mUrl;
    private LoginAccountInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_password);
        mInfo = (LoginAccountInfo) getIntent().getSerializableExtra("info");
        initView();
    }

    private void initView() {
        mUrl = "https://api.tourguide.example/member/modify_passwd/v2";
        mContext = this;
        mTitle = (TextView) findViewById(R.id.tv_title);
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        mBackIv.setOnClickListener(this);

        mTitle.setText(R.string.create_password);
        mRightTv = (TextView) findViewById(R.id.tv_right);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setOnClickListener(this);
        mDialog = new DialogUtil(mContext, "正在重置密码...");
        mNowEt = (EditText) findViewById(R.id.et_now_password);
        mNewEt1 = (EditText) findViewById(R.id.et_new_password1);
        mNewEt2 = (EditText) findViewById(R.id.et_new_password2);
        accessToken = EncryptionManager.getAccessToken(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                finish();
                break;
            case R.id.tv_right:
                createNewPassword();
                break;
        }
    }


    /**
     * Checks run in a fixed order and only the first failing one shows its toast: mismatch, empty
     * new password, empty current password, a space, fewer than six characters, then equal to the
     * current one. For example, "abc12" typed twice with current "old123" passes the first four
     * checks and stops at the length check because it has five characters; two empty new fields
     * count as matching and stop at the second check.
     */
    private void createNewPassword() {
        oldPassword = mNowEt.getText().toString();
        newPassword1 = mNewEt1.getText().toString();
        newPassword2 = mNewEt2.getText().toString();
        if (!newPassword1.equals(newPassword2)) {
            ToastUtil.showShortToast(CreatePasswordActivity.this, R.string.pwd_must_be_equals);
        } else if (newPassword1.equals("") || newPassword1 == null) {
            ToastUtil.showShortToast(CreatePasswordActivity.this, R.string.pwd_can_not_be_null);
        } else if (oldPassword.equals("") || oldPassword == null) {
            ToastUtil.showShortToast(CreatePasswordActivity.this, R.string.please_enter_original_pwd);
        } else if (newPassword1.contains(" ")) {
            ToastUtil.showShortToast(CreatePasswordActivity.this, R.string.pwd_can_not_contain_space);
        } else if (newPassword1.length() < 6) {
            ToastUtil.showShortToast(CreatePasswordActivity.this, R.string.pwd_must_longer_than_six);
        } else if (oldPassword.equals(newPassword1)) {
            ToastUtil.showShortToast(CreatePasswordActivity.this, R.string.pwd_must_dif_with_last);
        } else {
            // The dialog is shown before the request is queued and dismissed in both callbacks, so
            // it stays up for the whole round trip.
            mDialog.show();
            // The empty braces make an anonymous subclass, which keeps BaseResponseBean in the
            // class's generic signature where it can be read at runtime.
            JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>(mUrl) {
            };
            request.setMethod(HttpMethods.Post)
                    .setHttpListener(new HttpListener<BaseResponseBean>() {
                        @Override
                        public void onSuccess(BaseResponseBean rspBean, Response<BaseResponseBean> response) {
                            super.onSuccess(rspBean, response);
                            mDialog.dismiss();
                            // Error code "1" is the only reply treated as success; any other code
                            // shows the server's own message and leaves the form open for another
                            // try.
                            if (rspBean.getErrorCode().equals("1")) {
                                ToastUtil.showShortToast(CreatePasswordActivity.this, R.string.pwd_change_success);
                                finish();
                            } else {
                                ToastUtil.showShortToast(CreatePasswordActivity.this, rspBean.getErrorMsg());
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                            super.onFailure(e, response);
                            ToastUtil.showShortToast(CreatePasswordActivity.this, R.string.reset_pwd_failed);
                            mDialog.dismiss();
                        }

                    });
            CreatePasswordRequest.Param param = new CreatePasswordRequest.Param(mInfo.account, newPassword1, oldPassword);
            request.setHttpBody(new JsonBody(new CreatePasswordRequest(accessToken, param)));
            // Runs asynchronously, so createNewPassword returns at once and the outcome arrives
            // only through the listener above.
            LiteHttpUtils.getInstance().executeAsync(request);
        }
    }

}
