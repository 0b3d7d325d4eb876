/*
 * Hosts a WebView that either loads a URL handed in by the Intent or, for type TYPE_GOOGLE, builds
 * a maps directions URL after a single AMap location fix. onCreate reads the extras, registers
 * with EventBus and calls initView. initView configures the WebView, a JavaScript bridge and a
 * WebViewClient that turns custom URL schemes into native actions such as sharing, dialing,
 * opening the app market or an external payment app. A successful share through UMShareListener
 * then loads the after-open URL parsed from the last authshare link. AudioEvent posts update the
 * floating audio button, and onDestroy releases the location client and the EventBus registration.
 */
package com.jalvino.around.view;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalvino.around.R;
import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.audio.AudioFloatingButton;
import com.jalvino.around.bean.ShareApp;
import com.jalvino.around.utils.CollectManager;
import com.jalvino.around.utils.DisplayUtil;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.NetUtils;
import com.jalvino.around.utils.ShareUtil;
import com.jalvino.around.utils.TextUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.widget.customdialog.ShareDialog;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebActivity extends AppCompatActivity implements View.OnClickListener, AMapLocationListener {
    public static final String TYPE = "type";
    /**
     * Only this value of the TYPE extra switches to the location-driven maps page. Any other
     * value, including the default 0, copies the URL extras and is kept in mType.
     */
    public static final int TYPE_GOOGLE = 1;
    private int type;

    private WebView mWebView;
    private TextView mReloadTv, mTitleTv;
    private String mUrl, mTitle;
    private String mWebTitle;
    private UMShareListener listener;
    private ImageView mBackIv;
    private LinearLayout mCommentLl;
    private String mImgUrl;
    private String mShort_note;
    private String id;
    private DisplayMetrics metrics;
    private int mType = 0;
    private ShareApp mShareApp;
    private int SHOW_TYPE;
    private Context mContext;
    private String enName;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption onceLocationOption;
    private AudioFloatingButton audioFloatingButton = null;

    /**
     * Built with the no-argument constructor, so messages run on the thread that created the
     * activity. what 22 carries a tel: URL in obj for the dialer. what 11 starts a fixed external
     * launcher activity for a result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11: {
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivityForResult(intent, 0);
                    break;
                }
                case 22:

                    // The dialer only shows the number, which needs no permission.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(msg.obj.toString())));

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mContext = this;
        type = getIntent().getIntExtra(TYPE, 0);
        int showComment = getIntent().getIntExtra("showComment", 0);
        LogUtil.i(TYPE, type + "");
        if (showComment == 1) {
            findViewById(R.id.ll_comment).setVisibility(View.VISIBLE);
        }
        // In maps mode the comment bar is hidden even when showComment asked for it. mUrl stays
        // null until onLocationChanged fills it, so initView loads nothing yet.
        if (type == TYPE_GOOGLE) {
            enName = getIntent().getStringExtra("enName");
            locationClient = new AMapLocationClient(this);
            onceLocationOption = new AMapLocationClientOption();
            // A one-shot, high-accuracy fix, so onLocationChanged is expected once per start.
            onceLocationOption.setOnceLocation(true);
            onceLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(onceLocationOption);
            locationClient.setLocationListener(this);
            locationClient.startLocation();
            findViewById(R.id.ll_comment).setVisibility(View.GONE);
        } else {
            Intent intent = getIntent();
            mTitle = intent.getStringExtra("title");
            mUrl = intent.getStringExtra("url");
            mImgUrl = intent.getStringExtra("image_url");
            mShort_note = intent.getStringExtra("short_note");
            id = intent.getStringExtra("id");
            mWebTitle = intent.getStringExtra("webTitle");
            LogUtil.e("Web显示的Url", mUrl);

            mType = type;
        }


        // Paired with the unregister in onDestroy. onEventMainThread is the subscriber method this
        // registration finds.
        EventBus.getDefault().register(this);
        initView();
        audioController();
    }


    private void initView() {

        findViewById(R.id.activityRoot);

        // Only the share_url branch of shouldOverrideUrlLoading passes this listener. The dialog
        // share and the type-only direct share never reach onResult, so only a share_url share
        // leads to the after-open page.
        listener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                if (mShareApp != null) {
                    mWebView.loadUrl(mShareApp.getAfter_open_url());
                    LogUtil.i("回调url", mShareApp.getAfter_open_url());
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        };

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        if (mWebTitle != null && !mWebTitle.equals("")) {
            mTitleTv.setText(mWebTitle);
        }
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        mCommentLl = (LinearLayout) findViewById(R.id.ll_comment);
        mReloadTv = (TextView) findViewById(R.id.tv_reload);

        mCommentLl.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mReloadTv.setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.webView);

        // Several settings are applied twice. The later call decides, so the app cache ends up
        // enabled and the cache mode stays LOAD_DEFAULT.
        WebSettings settings = mWebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 使用缓存
        settings.setAppCacheEnabled(false);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(true); //设置允许缩放
        settings.setBuiltInZoomControls(true); //设置原有缩放控件
        settings.setUseWideViewPort(true);

        //设置cache模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        // Page scripts see this object under the name raiders. Methods marked JavascriptInterface
        // run on a WebView thread, hence the hop to the UI thread.
        final class DemoJavaScriptInterface {
            DemoJavaScriptInterface() {
            }

            @JavascriptInterface
            public void setTitle(final String string) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });

            }
        }
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "raiders");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // The chrome client reports 0 to 100, while Activity.setProgress takes 0 to 10000.
                // For example, 45 becomes 4500.
                WebActivity.this.setProgress(progress * 100);
                super.onProgressChanged(webView, progress);
            }

        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }


            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(webView, handler, error);
                handler.cancel();
            }

            public void onReceivedError(WebView mWebView, WebResourceRequest mWebResourceRequest,
                                        WebResourceError mWebResourceError) {
                super.onReceivedError(mWebView, mWebResourceRequest, mWebResourceError);
            }

            // True is always returned, so the WebView never follows a link on its own. Only http
            // or https URLs that match no custom marker are loaded again by hand, and the rest are
            // dropped. Markers are tested in order with contains, so a URL holding several of them
            // takes the first match.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {


                LogUtil.i("webnav", "aaadffggg==" + url);
                // The app download page opens through a browser chooser instead of inside this
                // WebView.
                if (url.equals("https://www.travelguide.example/app")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://www.travelguide.example/app"));
                    startActivity(Intent.createChooser(intent, "选择浏览器"));
                } else if (url.startsWith("weixin://wap/pay?")) {

                    // The payment URL goes to whatever app handles its scheme. With none
                    // installed, ActivityNotFoundException is caught and a toast is shown instead.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mContext, "Couldn't launch WeChat !", Toast.LENGTH_SHORT).show();
                    }

                } else if (url.startsWith("tel:")) {

                    // The dial intent starts from a queued handler message rather than from inside
                    // this callback.
                    Message msg = new Message();
                    msg.what = 22;
                    msg.obj = url;

                    handler.sendMessage(msg);


                } else if (url.contains("authshare://type=")) {

                    if (url.contains("share_url=")) {
                        String[] webs = url.split("&&&");
                        mShareApp = new ShareApp();
                        for (String string : webs) {
                            try {
                                string = URLDecoder.decode(string, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (string.contains("share_url=")) {
                                int index = string.indexOf("=");
                                mShareApp.setShare_url(string.substring(index + 1));
                            } else if (string.contains("after_open_url=")) {
                                int index = string.indexOf("=");
                                mShareApp.setAfter_open_url(string.substring(index + 1));
                            } else if (string.contains("share_title=")) {
                                int index = string.indexOf("=");
                                mShareApp.setShare_title(string.substring(index + 1));
                            } else if (string.contains("share_content=")) {
                                int index = string.lastIndexOf("=");
                                mShareApp.setShare_content(string.substring(index + 1));
                            } else if (string.contains("logo=")) {
                                int index = string.indexOf("=");
                                mShareApp.setLogo(string.substring(index + 1));
                            } else if (string.contains("type=")) {
                                int index = string.indexOf("=");
                                mShareApp.setType(string.substring(index + 1));
                            }

                        }

                        ShareUtil.directShare(WebActivity.this, mShareApp.getShare_title(), mShareApp.getShare_url(), mShareApp.getShare_content(), mShareApp.getLogo(), mShareApp.getType(), listener);

                        return true;
                    } else {
                        int shareType = Integer.parseInt(url.substring(url.length() - 1));
                        if (shareType == 0) {
                            new ShareDialog(WebActivity.this, mTitle, mImgUrl, mUrl, mShort_note, id == null ? 0 : Integer.parseInt(id), CollectManager.STATEGY).show();
                        } else {
                            ShareUtil.directShare(WebActivity.this, mTitle, mUrl, mShort_note, mImgUrl, shareType);
                        }

                    }


                } else if (url.contains("scenicinfo://scenic_id=")) {

                    // scenic_id is the text between the first "=" and "&intro_pic_id" (or the end), and
                    // intro_id is the text after the last "=".
                    int index = url.indexOf("=");
                    int index2 = url.indexOf("&intro_pic_id");
                    String scenic_id = url.substring(index + 1, index2 < 0 ? url.length() : index2);

                    int index3 = url.lastIndexOf("=");

                    String intro_id = url.substring(index3 + 1);

                } else if (url.contains("openapp://package=")) {
                    int index = url.lastIndexOf("openapp://package=");
                    String packageName = url.substring(index + "openapp://package=".length());

                    goToMarket(WebActivity.this.mContext, packageName);
                } else if (url.contains("http://") || url.contains("https://")) {
                    view.loadUrl(url);
                }


                return true;
            }

        });
        // With no URL or no network, ordinary pages hide the WebView and leave the reload text to
        // retry. Maps mode keeps the view visible because its URL arrives later from the location
        // callback.
        if (mUrl != null && NetUtils.isConnected(mContext)) {
            mWebView.loadUrl(mUrl);
        } else {
            if (type != TYPE_GOOGLE) {
                mWebView.setVisibility(View.GONE);
            }
        }

    }

    private void goToMarket(Context context, String packageName) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_exit:
                if (type == TYPE_GOOGLE) {
                    finish();
                }
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.ll_comment:
                Intent intent = new Intent(mContext, ScenicCommentActivity.class);
                // The page id extra is forwarded, still as a String, as the comment screen's
                // scenicId.
                intent.putExtra("scenicId", id);
                intent.putExtra("type", ScenicCommentActivity.SATRAGETY);
                startActivity(intent);
                break;
            case R.id.tv_reload:
                // Reload retries mUrl, which in maps mode is only set once the directions URL has
                // been built.
                if (mUrl != null && NetUtils.isConnected(mContext)) {
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.loadUrl(mUrl);
                } else {
                    ToastUtil.showShortToast(mContext, R.string.network_unusable);
                    mWebView.setVisibility(View.GONE);
                }
                break;
        }
    }


    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and leaves the activity only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            // Directions run from the current coordinates to enName after TextUtil.removeSpace.
            // For example, a fix at 39.9, 116.4 puts the path segment 39.9,116.4 before that name.
            mUrl = "http://www.google.cn/maps/dir/" + aMapLocation.getLatitude() + "," + aMapLocation.getLongitude() + "/" + TextUtil.removeSpace(enName);

            mWebView.loadUrl(mUrl);
        } else {
            // On a failed fix mUrl stays null, so the page stays blank until a later fix or
            // reload.
            LogUtil.i("locator", aMapLocation.getErrorCode() + "--" + aMapLocation.getErrorInfo());
            Toast.makeText(this, getResources().getString(R.string.location_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // locationClient is only created in maps mode, hence the null check.
        if (locationClient != null)
            locationClient.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread through EventBus. Events are ignored while the floating button is
     * still null.
     */
    public void onEventMainThread(AudioEvent audioEvent) {
        if (audioFloatingButton != null) {
            audioFloatingButton.setFProgress(audioEvent);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    private void audioController() {

        // The button's starting bottom offset is three times the pixel size of 11 dp, as returned
        // by DisplayUtil.dip2px.
        int initBottomDis = 3 * DisplayUtil.dip2px(mContext, 11);
        audioFloatingButton = new AudioFloatingButton(mContext, findViewById(R.id.floating_action_button_rl), initBottomDis);
    }
}
