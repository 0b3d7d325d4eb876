/*
 * Screen for changing the account nickname. The back icon finishes it, and the right-hand
 * title-bar text, shown here as a save button, calls changeNick. changeNick validates the trimmed
 * input, then posts it as JSON with the stored access token, showing a dialog until the request
 * ends. On a success code the nickname is saved locally and returned to the caller with result
 * code CHANGE_NICK before the screen closes. Other codes show the server's message.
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
import com.jalvino.around.bean.request.ChangeNickRequest;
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

/**
 * 修改昵称的界面
 */
public class ChangeNickActivity extends AppCompatActivity implements View.OnClickListener {

    //常量
    public static final int CHANGE_NICK = 1004;

    //控件
    private ImageView mBackIv;
    private TextView mTitle;
    private TextView mSaveTv;
    private EditText mInputNick;
    //数据
    private Context mContext;
    private LoginAccountInfo mInfo;
    private String mUrl;
    /**
     * Fetched once in initView and reused by every save request.
     */
    private String accessToken;
    private DialogUtil mDialogUtil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nickname);

        mInfo = (LoginAccountInfo) getIntent().getSerializableExtra("info");
        initView();

    }

    /**
     *     //初始化控件
     */
    private void initView() {

        // The endpoint and mContext are set here, so initView must run before changeNick, which
        // needs both.
        mUrl = "https://api.travel-guide.example/member/modify_nick/v2";
        mContext = this;
        mTitle = (TextView) findViewById(R.id.tv_title);
        mBackIv = (ImageView) findViewById(R.id.iv_exit);

        mBackIv.setOnClickListener(this);

        mTitle.setText(R.string.change_nick);
        mSaveTv = (TextView) findViewById(R.id.tv_right);
        mSaveTv.setOnClickListener(this);
        mSaveTv.setText(R.string.save);
        // tv_right belongs to the title bar and is made visible here to act as the save button.
        mSaveTv.setVisibility(View.VISIBLE);

        mInputNick = (EditText) findViewById(R.id.et_input_new_nick);
        //初始化dialog
        mDialogUtil = new DialogUtil(mContext,getResources().getString(R.string.modify_nick));

        //获取accessToken
        accessToken = EncryptionManager.getAccessToken(mContext);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_exit:
                finish();
                break;
            case R.id.tv_right:
                //执行保存动作：网络请求
                changeNick();
                break;
        }
    }

    /**
     * 请求网络，修改昵称
     */
    private void changeNick() {
        // Trimming means leading and trailing spaces neither count toward the length nor reach the
        // server.
        final String nickName = mInputNick.getText().toString().trim();
        if (nickName.equals("") || nickName ==null){
            ToastUtil.showShortToast(this,R.string.nick_can_not_be_null);
        }else{
            //判断昵称的是否合法
            if (nickName.length()>0 && nickName.length()<20){
                //可用的用户名

                mDialogUtil.show();

                // Only names of 1 to 19 characters reach this point: a 19-character name passes,
                // and a 20-character name fails with nick_format_error.
                JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>(mUrl){};
                request.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
                        super.onSuccess(baseResponseBean, response);
                        LogUtil.i("修改昵称",baseResponseBean.toString());
                        // Error code "1" means success; the nickname is then cached through
                        // SharedPreferencesUtil and sent back in the "nick" extra.
                        if (baseResponseBean.getErrorCode().equals("1")){
                            //修改失败提示修改失败，修改成功保存昵称进入SP，并返回上一界面
                            ToastUtil.showShortToast(ChangeNickActivity.this, R.string.nick_change_success);
                            SharedPreferencesUtil.saveNick(nickName);

                            //返回上一界面
                            Intent intent = new Intent();
                            intent.putExtra("nick",nickName);
                            // The caller identifies this result by the result code CHANGE_NICK
                            // (1004) and reads the new name from "nick".
                            setResult(CHANGE_NICK,intent);
                            finish();

                        }else{
                            ToastUtil.showShortToast(ChangeNickActivity.this,baseResponseBean.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                        super.onFailure(e, response);
                        // Transport failures go to the shared exception handler, and the screen
                        // stays open for another try.
                        new CHttpExceptionHandler(ChangeNickActivity.this).handleException(e);
                    }

                    @Override
                    public void onEnd(Response<BaseResponseBean> response) {
                        super.onEnd(response);
                        // Runs after success or failure, closing the dialog shown before the
                        // request was sent.
                        mDialogUtil.dismiss();
                    }
                });

                // Param carries the new nickname, with the other two arguments fixed at an empty
                // string and 1.
                ChangeNickRequest.Param param = new ChangeNickRequest.Param(nickName,"",1);

                request.setHttpBody(new JsonBody(new ChangeNickRequest(accessToken,param)));
                // Sent asynchronously; the result arrives only through the listener above.
                LiteHttpUtils.getInstance().executeAsync(request);

            }else{
                // Reached when the trimmed length is 20 or more, e.g. a 25-character name.
                ToastUtil.showShortToast(this,R.string.nick_format_error);
            }
        }
    }
}
