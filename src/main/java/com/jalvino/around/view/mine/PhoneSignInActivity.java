/*
 * Runs phone-number sign-up; a stored access token skips the form and hands off to MainActivity.
 * The code button posts a verification request. On success it starts a 60-second countdown driven
 * by the Handler, which reschedules itself every second. While authCodeTime is above zero, new
 * requests are refused. Sign up checks the agreement box and the fields, then posts a register
 * request; on success the account info is stored, posted on the EventBus and the screen closes.
 * Both requests run asynchronously, and their listeners drive the views and the progress dialog.
 */
package com.jalvino.around.view.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.request.AuthCodeRequestBean;
import com.jalvino.around.bean.request.SignUpRequestBean;
import com.jalvino.around.bean.response.AuthCodeResponseBean;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.bean.response.RegisterResponseBean;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.CheckUtil;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.MainActivity;
import com.jalvino.around.view.WebActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PhoneSignInActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Message "what" for the countdown ticks; the Handler reacts to no other value.
     */
    private static final int AUTH_CODE = 101;
    private ImageView mBackIv;
    private EditText mPhoneEt;
    private EditText mAuthCodeEt;
    private TextView mAuthCodeTv;
    private EditText mPasswordEt;
    private ImageView mShowPWIv;
    private TextView mSignInTv;
    private Context mContext;
    /**
     * Read once in onCreate and sent with the register request.
     */
    private String IMEI;
    private TextView mHaveIdTv;//有账号

    /**
     * Seconds left before another code may be requested; 0 means a request is allowed. Set to 60
     * after a successful send and lowered by one on each Handler tick.
     */
    private int authCodeTime = 0;
    private CheckBox mCheckBox;
    private TextView mAgreementTv;
    public boolean isAgree;

    public static final int SMS_TYPE = 1;//发送验证码接口的method参数

    private DialogUtil mDialogUtil;

    public static final int SIGNIN_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_sign_in);

        mContext = this;
        // A non-empty token means the user is already signed in, so the screen starts MainActivity
        // and finishes. finish() does not return from onCreate, so the dialog and views below are
        // still set up.
        String accessToken = EncryptionManager.getAccessToken(mContext);
        if (accessToken!=null&&!accessToken.equals("")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Set on the static field before startActivity, so the value is in place when
            // MainActivity is created.
            MainActivity.checkIndex = 4;
            startActivity(intent);
            finish();
        }

        IMEI = EncryptionManager.getIMEI(mContext);

        // Shown only around the register request, in its onStart, and dismissed in its onEnd.
        mDialogUtil =new DialogUtil(mContext,"请稍等");

        initView();
    }

    /**
     * Binds the views and routes every clickable one to onClick, which dispatches on the view id.
     */
    private void initView() {
        mPhoneEt = (EditText) findViewById(R.id.et_phone_number);
        mAuthCodeEt = (EditText) findViewById(R.id.et_auth_code);
        mAuthCodeTv = (TextView) findViewById(R.id.tv_get_auth_code);
        mPasswordEt = (EditText) findViewById(R.id.et_password);
        mShowPWIv = (ImageView) findViewById(R.id.iv_show_pw);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        mSignInTv = (TextView) findViewById(R.id.tv_sign_up);
        mHaveIdTv = (TextView) findViewById(R.id.tv_have_id);
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        mAgreementTv = (TextView) findViewById(R.id.tv_agree_sanmao);

        mBackIv.setOnClickListener(this);
        mAuthCodeTv.setOnClickListener(this);
        mShowPWIv.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
        mSignInTv.setOnClickListener(this);
        mHaveIdTv.setOnClickListener(this);
        mAgreementTv.setOnClickListener(this);

        // Both start as true here, and every tap on the box flips isAgree; signing up reads the box
        // itself, which a recreated screen restores as the user left it.
        mCheckBox.setChecked(isAgree = true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_exit:
                finish();
                break;
            case R.id.tv_get_auth_code:
                String mPhone = mPhoneEt.getText().toString().trim();
                 // Only one code per countdown: any tap while authCodeTime is above zero just
                 // shows a toast.
                 if (authCodeTime>0){
                     ToastUtil.showShortToast(this,R.string.please_send_later);
                }else {
                     if (CheckUtil.checkPhoneNumber(this,mPhone)){
                             // The button stays disabled while the request is in flight and is
                             // re-enabled in onEnd, so a double tap cannot send two requests.
                             mAuthCodeTv.setClickable(false);
                             String getAuthCodeUrl = "https://api.tourapp.example/member/send_verification";
                             // The empty anonymous subclass writes AuthCodeResponseBean into the
                             // class itself as the type argument, where reflection can read it.
                             JsonAbsRequest<AuthCodeResponseBean> request = new JsonAbsRequest<AuthCodeResponseBean>(getAuthCodeUrl) {
                             };
                             request.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<AuthCodeResponseBean>() {
                                 @Override
                                 public void onSuccess(AuthCodeResponseBean authCodeResponseBean, Response<AuthCodeResponseBean> response) {
                                     LogUtil.i("验证码",authCodeResponseBean.toString());
                                     // An error code of "1" is treated as success; any other code
                                     // shows the server's own message.
                                     if (authCodeResponseBean.getErrorCode().equals("1")) {
                                         ToastUtil.showShortToast(PhoneSignInActivity.this, R.string.security_code_send);
                                         // Countdown trace: 60 is shown, and each tick one second
                                         // later lowers it (59, 58 … 0). Resending is allowed once
                                         // it reaches 0, and the tick after that restores the
                                         // button text.
                                         authCodeTime = 60;
                                         mAuthCodeTv.setText(authCodeTime+"秒");
                                         mAuthCodeTv.setBackgroundResource(R.mipmap.get_auth_code_normal);
                                         handler.sendEmptyMessageDelayed(AUTH_CODE,1000);
                                     }else {
                                         ToastUtil.showShortToast(PhoneSignInActivity.this, authCodeResponseBean.getErrorMsg());
                                     }

                                 }

                                 @Override
                                 public void onFailure(HttpException e, Response<AuthCodeResponseBean> response) {
                                     super.onFailure(e, response);
                                     // Network and HTTP errors are reported through
                                     // CHttpExceptionHandler instead of a fixed toast.
                                     new CHttpExceptionHandler(PhoneSignInActivity.this).handleException(e);
                                 }

                                 @Override
                                 public void onEnd(Response<AuthCodeResponseBean> response) {
                                     super.onEnd(response);
                                     // onEnd runs after both success and failure, so re-enabling
                                     // here covers every outcome.
                                     mAuthCodeTv.setClickable(true);
                                 }
                             });
                             AuthCodeRequestBean.Param param = new AuthCodeRequestBean.Param(1,mPhone,
                                     SMS_TYPE,12);
                             request.setHttpBody(new JsonBody(new AuthCodeRequestBean(param)));
                             LiteHttpUtils.getInstance().executeAsync(request);
                     }
                }
                break;
            case R.id.iv_show_pw:
                // The toggle compares the exact input type. Showing the password sets the visible
                // variant alone, which no longer matches, so the next tap restores
                // text-plus-password and the hidden icon.
                if (mPasswordEt.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {//隐藏密码
                    mShowPWIv.setImageResource(R.mipmap.icon_showpw);
                    mPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else {
                    mShowPWIv.setImageResource(R.mipmap.icon_notshowpw);
                    mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.checkbox:
                // Each tap flips the flag to follow the box.
                isAgree = !isAgree;
                break;
            case R.id.tv_sign_up:
               // The agreement box is checked first; no field is validated until it is ticked.
               if (!mCheckBox.isChecked()){
                   ToastUtil.showShortToast(this,R.string.can_not_continue_unless_agree_deal);
               }else {
                   String phone = mPhoneEt.getText().toString().trim();
                   String code = mAuthCodeEt.getText().toString().trim();
                   String password = mPasswordEt.getText().toString().trim();
                   if (CheckUtil.checkPhoneNumber(this,phone)){//验证手机
                       // Validation stops at the first failure and shows one toast: phone, then
                       // code, then password.
                       if (code==null||code.length()==0){
                           ToastUtil.showShortToast(this,R.string.security_code_can_not_be_null);
                       }else {
                           // The password is trimmed before these checks, so only inner spaces
                           // reach the space rule. Length must be 6 to 18 inclusive: 5 characters
                           // fail, 18 pass.
                           if(password.length()==0){
                               ToastUtil.showShortToast(this,R.string.pwd_can_not_be_success);
                           }else if(!(password.length()>=6)||!(password.length()<=18)){
                               ToastUtil.showShortToast(this,R.string.pwd_must_be_six_to_eighty);
                           }else if(password.contains(" ")){
                               ToastUtil.showShortToast(this,R.string.pwd_can_not_contain_space);
                           } else {//执行注册
                               String loginUrl = "https://api.tourapp.example/member/register";
                               JsonAbsRequest<RegisterResponseBean> request = new JsonAbsRequest<RegisterResponseBean>(loginUrl) {
                               };
                               request.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<RegisterResponseBean>() {
                                   @Override
                                   public void onStart(AbstractRequest<RegisterResponseBean> request) {
                                       // The dialog covers the whole request and is dismissed in
                                       // onEnd whether the request succeeds or fails.
                                       mDialogUtil.show();
                                   }

                                   @Override
                                   public void onSuccess(RegisterResponseBean registerResponseBean, Response<RegisterResponseBean> response) {
                                       LogUtil.i("注册返回数据==",registerResponseBean.toString());
                                       if (registerResponseBean.getErrorCode().equals("1")){
                                           // getData picks between two success messages, depending
                                           // on whether the current time is before a fixed
                                           // cut-off.
                                           Boolean isTime = getData();
                                           if (isTime) {//截止时间之前注册
                                               ToastUtil.showShortToast(PhoneSignInActivity.this, R.string.register_success_temp);
                                           }else {
                                               ToastUtil.showShortToast(PhoneSignInActivity.this,R.string.register_success);
                                           }

                                           // Saves the returned account info and type 0, then
                                           // posts it on the default EventBus so subscribers see
                                           // the new login before this screen finishes.
                                           LoginAccountInfo userInfo = registerResponseBean.getResult().getInfo();

                                           //保存用户数据
                                           SharedPreferencesUtil.setUserInfo(userInfo);
                                           SharedPreferencesUtil.saveType(0);
                                           LogUtil.i("返回数据",userInfo.toString());
                                           EventBus.getDefault().post(userInfo);
                                           finish();

                                       }else {
                                           ToastUtil.showShortToast(PhoneSignInActivity.this,registerResponseBean.getErrorMsg());
                                       }
                                   }

                                   @Override
                                   public void onFailure(HttpException e, Response<RegisterResponseBean> response){
                                       // Any failure shows one fixed message; unlike the code
                                       // request, it does not go through CHttpExceptionHandler.
                                       ToastUtil.showShortToast(PhoneSignInActivity.this,R.string.register_lose_efficacy);
                                   }

                                   @Override
                                   public void onEnd(Response<RegisterResponseBean> response) {
                                       mDialogUtil.dismiss();
                                   }
                               });
                               // The code, phone and password from the form are sent with the
                               // device IMEI and the platform string "android".
                               SignUpRequestBean.Param param = new SignUpRequestBean.Param(code,phone,password,IMEI,"android");
                               request.setHttpBody(new JsonBody(new SignUpRequestBean(param)));
                               LiteHttpUtils.getInstance().executeAsync(request);
                           }
                       }
                   }
               }
                break;
            case R.id.tv_have_id:
                // Finishing after the switch keeps the sign-up screen off the back stack.
                startActivity(new Intent(mContext, LoginActivity.class));
                finish();
                break;
            case R.id.tv_agree_sanmao:
                // Opens the agreement in WebActivity, passing a type of 0 and the page URL as
                // extras.
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("url", "http://www.tourapp.example/agreement.html");
                startActivity(intent);
                break;
        }
    }

    /**
     * Formats the current time to a seconds-precision string and parses it back, which drops the
     * milliseconds. It then parses the fixed cut-off and returns true only when now is strictly
     * earlier; an equal or later time gives false.
     */
    private boolean getData(){
        boolean isTime = false;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);

        String timestamp="2016-05-27 24:00:00";

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //必须捕获异常
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(df.parse(str));
            c2.setTime(df.parse(timestamp));
        }
        catch(ParseException e){ System.err.println("格式不正确"); }
        // compareTo is negative when c1 is earlier than c2; an equal time is only logged.
        int result = c1.compareTo(c2);
        if(result==0)
            System.out.println("c1相等c2");
        else if(result<0) {
            isTime = true;
        }

        return isTime;
    }

    /**
     * handle authCode
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case AUTH_CODE:
                    // At zero the text and background are reset and no further message is queued,
                    // which ends the loop.
                    if (authCodeTime==0) {
                        mAuthCodeTv.setText("重新发送");
                        mAuthCodeTv.setBackgroundResource(R.mipmap.get_auth_code);
                    }else {
                        authCodeTime--;
                        mAuthCodeTv.setText(authCodeTime+"秒");
                        this.sendEmptyMessageDelayed(AUTH_CODE,1000);
                    }
                    break;
            }
        }
    };


    /**
     * Public overload that builds a plain Intent for the given class and starts it.
     */
    public void startActivity(Context context, Class c){
        Intent intent = new Intent(context,c);
        startActivity(intent);
    }
}
