/*
 * Shows a three-day weather forecast for one city and lets the user switch cities. onCreate binds
 * the views and requests weather for the default city. getWeather sends the city asynchronously,
 * stores the parsed forecast in mWeathers and calls initUI, which copies today's, tomorrow's and
 * the next day's values into the views. Tapping the city row opens SearchCityActivity for a
 * result. onActivityResult stores the returned city names and runs getWeather again, so each
 * chosen city goes through the same request-then-render path.
 */
package com.jalvino.around.view.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.request.WeatherRequest;
import com.jalvino.around.bean.response.WeatherResponse;
import com.jalvino.around.bean.response.WeathersEntity;
import com.jalvino.around.manager.DisplayImageOptionManager;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ToastUtil;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Random;

public class WeatherActivity extends AppCompatActivity implements View.OnClickListener{

    private Context mContext;

    private RelativeLayout mBgRl;
    private ImageView mImageBg;
    private LinearLayout mCityLl;
    private TextView mSpellCityTv;
    private TextView mCityNameTv;
    private TextView mWeatherTv;
    private ImageView mTomorrowIv;
    private TextView mTomWeaTv;
    private ImageView mAfTomorrowIv;
    private TextView mAfTomWeaTv;
    private TextView mTemperatureTv;
    private ImageView mTodayIV;
    private ImageView mBackIv;//返回
    private TextView mTitle;//标题
    private TextView mTodayHightTV;
    private TextView mTodayLowTV;

    /**
     * Default city shown until the picker returns. cityName is the display label, citySpell is
     * shown beneath it and sent in the first request, and a non-empty cityEn is preferred for
     * later requests.
     */
    private String cityName = "广州";
    private String citySpell = "GuangZhou";
    private String cityEn = "GuangZhou";

    /**
     * Request code used when opening the city picker. onActivityResult reads any RESULT_OK result
     * without comparing against this code.
     */
    private static final int CODE = 202;

    private DialogUtil mDialog;

    /**
     * Latest forecast from a successful response; it is written in onSuccess and read only by
     * initUI.
     */
    private WeathersEntity mWeathers;
    private WeathersEntity.Day0Entity mDay0;
    private WeathersEntity.Day1Entity mDay1;
    private WeathersEntity.Day2Entity mDay2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later, makes the status bar transparent and lets the layout draw behind
        // it, so the background reaches the top edge of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_weather);
        mContext = this;
        // The dialog must exist and the views must be bound before getWeather runs, because
        // getWeather shows the dialog and its callback fills these views.
        mDialog = new DialogUtil(mContext);
        initView();
        getWeather(citySpell);
    }

    private void initView() {
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        mBackIv.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setText(R.string.weather);

        mBgRl = (RelativeLayout) findViewById(R.id.rl_weather);
        mImageBg = (ImageView) findViewById(R.id.iv_weather_bg);
        mCityLl = (LinearLayout) findViewById(R.id.ll_city_name);
        mSpellCityTv = (TextView) findViewById(R.id.tv_spell);
        mCityNameTv = (TextView) findViewById(R.id.tv_city_name);
        mWeatherTv = (TextView) findViewById(R.id.tv_weather);
        mTomorrowIv = (ImageView) findViewById(R.id.iv_tomorrow);
        mTomWeaTv = (TextView) findViewById(R.id.tv_tomorrow_wea);
        mAfTomorrowIv = (ImageView) findViewById(R.id.iv_af_tomorrow);
        mAfTomWeaTv = (TextView) findViewById(R.id.tv_af_tomorrow_wea);
        mTemperatureTv = (TextView) findViewById(R.id.tv_temperature);
        mTodayIV = (ImageView) findViewById(R.id.iv_today);
        // Ultra-light font for the large temperature figure; the asset path must match the file
        // under assets exactly.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Helvetica LT 25 Ultra Light.ttf");
        mTemperatureTv.setTypeface(tf);

        mCityLl.setOnClickListener(this);

        mTodayHightTV = (TextView) findViewById(R.id.tv_high_t);
        mTodayLowTV = (TextView) findViewById(R.id.tv_low_t);


    }

    /**
     * Shows the loading dialog, then sends the city as a WeatherRequest to the weather endpoint.
     * Both callbacks dismiss the dialog, so every response path closes it. The parameter shadows
     * the cityName field, which stays unchanged here.
     */
    private void getWeather(String cityName) {
        mDialog.show();
        String url = "http://api.tripguide.example/strategy/weather/v3";
        WeatherRequest bean = new WeatherRequest(cityName);

        // The empty anonymous subclass keeps WeatherResponse in its generic superclass signature,
        // where it stays readable at runtime.
        JsonAbsRequest<WeatherResponse> request = new JsonAbsRequest<WeatherResponse>(url, bean) {
        };
        request.setHttpListener(new HttpListener<WeatherResponse>() {
            @Override
            public void onSuccess(WeatherResponse weatherResponse, Response<WeatherResponse> response) {
                super.onSuccess(weatherResponse, response);
                LogUtil.i("天气数据", weatherResponse.toString());
                // An error code of "1" is the success case. Any other code shows the server's
                // message and leaves the views as they were.
                if (weatherResponse.getErrorCode().equals("1")) {
                    mWeathers = weatherResponse.getResult().getWeathers();
                    initUI();
                } else {
                    ToastUtil.showShortToast(mContext, weatherResponse.getErrorMsg());
                }
                mDialog.dismiss();

            }

            @Override
            public void onFailure(HttpException e, Response<WeatherResponse> response) {
                super.onFailure(e, response);
                mDialog.dismiss();
                LogUtil.i("获取天气数据失败返回", response.toString());
                ToastUtil.showShortToast(WeatherActivity.this, R.string.load_weather_failed);
            }
        });
        // Returns at once; the result arrives later through the listener above.
        LiteHttpUtils.getInstance().executeAsync(request);
    }

    /**
     * Renders only when today's entry exists; otherwise the views keep their previous content.
     * Tomorrow and the day after are each optional and fall back to a placeholder text.
     */
    private void initUI() {
        if (mWeathers != null && mWeathers.day0 != null) {
            mCityNameTv.setText(cityName);
            // Today's status text is shown only when today's high temperature is present.
            if (mWeathers.day0.getTemperature1()!=null) {
                mWeatherTv.setText(mWeathers.day0.getStatus1());
            }else{
                mWeatherTv.setText("暂无天气数据");
            }
            if (mWeathers.day0.getTemperature1()!=null) {
                // Picks a random whole temperature between today's low and high, inclusive. With
                // temperature1 "30" and temperature2 "22", nextInt(9) yields 0 to 8, so the shown
                // value is 22 to 30. Both strings must parse as integers, and the high must not be
                // below the low, since nextInt rejects a bound of zero or less.
                Random random = new Random();
                int t1 = Integer.parseInt(mWeathers.day0.getTemperature1());
                int t2 = Integer.parseInt(mWeathers.day0.getTemperature2());
                int num = random.nextInt(t1 - t2 + 1) + t2;
                mTemperatureTv.setText(num + "°");
            }else {
                mTemperatureTv.setText( 0+ "°");
            }

            mTodayHightTV.setText(mWeathers.day0.getTemperature1() + "°");
            mTodayLowTV.setText(mWeathers.day0.getTemperature2()+"°");

            if (mWeathers.day1 != null && mWeathers.day1.getTemperature1()!=null) {
                // Shown as low/high, for example 18°/26°.
                mTomWeaTv.setText(mWeathers.day1.getTemperature2() + "°/" + mWeathers.day1.getTemperature1() + "°");
            }else {
                mTomWeaTv.setText("暂无天气数据");
            }
            if (mWeathers.day2 != null && mWeathers.day2.getTemperature1()!=null) {
                mAfTomWeaTv.setText(mWeathers.day2.getTemperature2() + "°/" + mWeathers.day2.getTemperature1() + "°");
            }else {
                mAfTomWeaTv.setText("暂无天气数据");
            }

            mSpellCityTv.setText(citySpell);
            // Today's icon1 fills the background image, and its icon3 goes into the small today
            // icon below.
            ImageLoader.getInstance().displayImage(mWeathers.day0.getIcon1(), mImageBg, DisplayImageOptionManager.getSquareImageOptions());
            ImageLoader.getInstance().displayImage(mWeathers.day1 == null ? null : mWeathers.day1.getIcon1(), mTomorrowIv, DisplayImageOptionManager.getSquareImageOptions());
            ImageLoader.getInstance().displayImage(mWeathers.day2 == null ? null : mWeathers.day2.getIcon1(), mAfTomorrowIv, DisplayImageOptionManager.getSquareImageOptions());
            ImageLoader.getInstance().displayImage(mWeathers.day0.icon3, mTodayIV, DisplayImageOptionManager
                    .getSquareImageOptions());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_exit:
                finish();
                break;
            case R.id.ll_city_name:
                startActivityForResult(mContext, SearchCityActivity.class);
                break;
        }
    }
    /**
     * Opens the given activity with CODE, so its result comes back through onActivityResult.
     */
    private void startActivityForResult(Context context, Class c) {
        Intent intent = new Intent(context, c);
        startActivityForResult(intent, CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result is read. The extra keys match those WeatherCityList puts when a
        // city is tapped.
        if( resultCode == Activity.RESULT_OK ){
            cityName = data.getStringExtra("city");
            citySpell = data.getStringExtra("citySpell");
            cityEn = data.getStringExtra("cityEn");
            LogUtil.i("选择城市",cityName);
            // Prefers the English name when present; an empty or absent one falls back to the
            // pinyin spelling. cityName and citySpell are already updated, so initUI shows the new
            // city once the response arrives.
            if(cityEn!=null&&!cityEn.equals("")){
                getWeather(cityEn);
            }else{
                getWeather(citySpell);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
