/*
 * Lets the user send a text error report about one scenic place, whose id arrives in the intent as
 * "scenicId" (0 if absent). initView sets up the views, the endpoint, a progress dialog and the
 * access token. submit checks the text, shows the dialog and posts a JSON body built from the
 * token, the text, a fixed category and the id. The async listener dismisses the dialog on either
 * outcome and closes the page only when the server's error code is "1".
 */
package com.jalvino.around.view.scenicdetails;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.request.SuggestRequest;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ToastUtil;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

public class ErrorMessageActivity extends AppCompatActivity implements View.OnClickListener {
    private int scenicId;
    private TextView mSubmitTv;
    private EditText mInputEt;
    private String accessToken;
    private String mUrl;
    private Context mContext;
    private DialogUtil mDialog;
    private TextView mTitle;
    private ImageView mBackIv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_message);
        scenicId = getIntent().getIntExtra("scenicId", 0);
        initView();
    }

    private void initView() {
        mContext = this;
        mUrl = "https://api.travelguide.example/me/feedback/v2";
        mDialog = new DialogUtil(mContext);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        mBackIv.setOnClickListener(this);
        mTitle.setText(R.string.error_message);

        mSubmitTv = (TextView) findViewById(R.id.tv_submit);
        mSubmitTv.setOnClickListener(this);
        mInputEt = (EditText) findViewById(R.id.et_input_text);
        // The token is read once when the page opens and reused for every submit.
        accessToken = EncryptionManager.getAccessToken(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // 提交数据
                submit();
                break;
            case R.id.iv_exit:
                finish();
                break;
        }
    }

    /**
     * 提交错误信息
     */
    private void submit() {
        String submitText = mInputEt.getText().toString().trim();
        // Empty or whitespace-only text shows a prompt and sends nothing.
        if (submitText == null || submitText.equals("")) {
            ToastUtil.showShortToast(this, R.string.please_describe_error);
        } else {
            mDialog.show();
            // The anonymous subclass body keeps the BaseResponseBean type argument in the class's
            // generic signature.
            JsonAbsRequest<BaseResponseBean> errorMessageRequest = new JsonAbsRequest<BaseResponseBean>(mUrl) {
            };
            errorMessageRequest.setMethod(HttpMethods.Post)
                    .setHttpListener(new HttpListener<BaseResponseBean>() {

                        @Override
                        public void onSuccess(BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
                            super.onSuccess(baseResponseBean, response);
                            mDialog.dismiss();
                            // Error code "1" means accepted: log, thank the user and close. Any
                            // other code shows the server's message and leaves the page open so
                            // the user can try again.
                            if (baseResponseBean.getErrorCode().equals("1")) {
                                LogUtil.i("景区错误", baseResponseBean.toString());
                                ToastUtil.showShortToast(ErrorMessageActivity.this, R.string.tks_your_feedback);
                                finish();
                            } else {
                                ToastUtil.showShortToast(ErrorMessageActivity.this, baseResponseBean.getErrorMsg());
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                            super.onFailure(e, response);
                            // The dialog is dismissed before delegating, so it does not stay up
                            // after a network or parse failure.
                            mDialog.dismiss();
                            new CHttpExceptionHandler(ErrorMessageActivity.this).handleException(e);
                        }
                    });
            // A fixed category label and the scenic's id are sent along with the user's text.
            SuggestRequest.Param param = new SuggestRequest.Param(submitText, "景区错误反馈", scenicId);
            errorMessageRequest.setHttpBody(new JsonBody(new SuggestRequest(accessToken, param)));

            // Sent asynchronously; the listener above handles the reply later.
            LiteHttpUtils.getInstance().executeAsync(errorMessageRequest);
        }
    }
}
