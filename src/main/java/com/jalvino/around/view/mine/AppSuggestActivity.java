/*
 * Last step of the app-feedback flow, where the user types a free-text suggestion and submits it.
 * The feedback bean arrives as the "bean" intent extra or is read back from SharedPreferences. The
 * is_good value chosen earlier decides both the input hint and which bean field receives the text.
 * submit() posts the bean with the access token as JSON and shows a loading dialog until the
 * request ends. On a success code it clears the saved bean and returns to MainActivity.
 */
package com.jalvino.around.view.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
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

public class AppSuggestActivity extends AppBaseActivity {

    private Context mContext;
    private DialogUtil mDialog;
    private TextView mSubmitTv;
    /**
     * Carries the answers from earlier screens; it must be set before initView, which reads its
     * is_good value.
     */
    private SuggestAppBean mSuggestBean;
    private EditText mTextEt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_app_suggest);
        setTitle( getResources().getString(R.string.app_suggest));
        //获取从上个界面传递过来的数据
        if (getIntent().getSerializableExtra("bean") != null){
            mSuggestBean = (SuggestAppBean) getIntent().getSerializableExtra("bean");
        }else{
            // 在不同activity中无法通过intent进行传递数据时，从sharedPreferance将数据读出来
            mSuggestBean = SPUtil.getAppSuggest(mContext);
        }
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //初始化用于显示loading的dialog
        mDialog = new DialogUtil(mContext);
        mSubmitTv = (TextView) findViewById(R.id.tv_submit);
        //点击
        mSubmitTv.setOnClickListener(this);
        mTextEt = (EditText) findViewById(R.id.et_input_suggest);

        // GOOD selects the app_where_is_bad hint; every other value, BAD included, selects
        // perfect_app.
        if (mSuggestBean.getIs_good()==AppIsGoodActivity.GOOD){
            mTextEt.setHint(R.string.app_where_is_bad);
        }else{
            mTextEt.setHint(R.string.perfect_app);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the back icon, so only the submit button is handled here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_submit:
                //提交
                String text = mTextEt.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty and no
                // request is sent.
                if (TextUtils.isEmpty(text)){
                    //输入为空，提示输入
                    ToastUtil.showShortToast(mContext,R.string.input_text);
                }else{
                    //输入不为空，提交数据，并且数据中加入手机型号
                    text=text + " "+"手机型号："+ Build.MODEL + ",系统版本为："+Build.VERSION.RELEASE;
                    // By this point the text already has the device model and Android release
                    // appended, e.g. "slow" becomes "slow" followed by the model and release
                    // labels. is_good then picks the field: add_evaluate for GOOD, app_advise
                    // otherwise.
                    if (mSuggestBean.getIs_good()==AppIsGoodActivity.GOOD){
                        //评价为“好用”时，存储在bean的add_evaluate变量中
                        mSuggestBean.setAdd_evaluate(text);
                    }else{
                        //评价为“不好用”时，存入app_advise变量中
                        mSuggestBean.setApp_advise(text);
                    }
                    submit();
                }
                break;
        }
    }

    /**
     * 提交数据
     */
    private void submit() {
        //发送事件
        UmengUtil.statistics(mContext,"submit_comment");
        UmengUtil.statistics(mContext,"app_suggest","提交App建议");
        // Feedback endpoint; the body is a JSON AppSuggestRequest built from the access token and
        // the updated bean.
        String url = "https://api.travel-guide.example/me/feedback/v3";
        String accessToken = EncryptionManager.getAccessToken(mContext);
        //开始请求之前，显示dialog
        mDialog.show();

        JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>(url) {
        };
        request.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
                super.onSuccess(baseResponseBean, response);
                // Error code "1" is treated as success. Any other code shows the server's message
                // and keeps the screen open with the input intact.
                if (baseResponseBean.getErrorCode().equals("1")){
                    ToastUtil.showShortToast(mContext,R.string.thanks_for_you);
                    //清除数据
                    SPUtil.saveAppSuggest(mContext,new SuggestAppBean());
                    Intent intent = new Intent(mContext, MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and finishes the
                    // feedback screens stacked above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else{
                    ToastUtil.showShortToast(mContext,baseResponseBean.getErrorMsg());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                super.onFailure(e, response);
                // Network or parse failures are passed to the shared exception handler, bound to
                // this activity.
                new CHttpExceptionHandler(AppSuggestActivity.this).handleException(e);
            }

            @Override
            public void onEnd(Response<BaseResponseBean> response) {
                // onEnd runs after either success or failure, so the dialog shown before the
                // request is dismissed in both cases.
                super.onEnd(response);
                //请求结束后，dismiss dialog
                mDialog.dismiss();
            }
        });
        request.setHttpBody(new JsonBody(new AppSuggestRequest(accessToken,mSuggestBean)));
        // executeAsync returns at once; the outcome arrives only through the listener callbacks
        // above.
        LiteHttpUtils.getInstance().executeAsync(request);

    }
}
