/*
 * Runs the app's tabbed main screen. onCreate builds the views, then reuses the fragments that the
 * FragmentManager restored under their class-name tags, or creates new ones, and adds them only on
 * a fresh start. The CLEAR_TOP flag decides which tab opens first, and the static checkIndex lets
 * other code ask for a tab on the next onResume. The activity also listens on EventBus to pass
 * audio events to the floating button. It starts a location lookup that fills the static lat and
 * lng and sets the application's current country.
 */
package com.jalvino.around.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.jalvino.around.R;
import com.jalvino.around.SMaoApplication;
import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.audio.AudioFloatingButton;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.manager.ClickableLinearLayoutGroup;
import com.jalvino.around.manager.LocationManager;
import com.jalvino.around.utils.AgentStatistics;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.view.discover.ActivityList;
import com.jalvino.around.view.discover.DiscoverFragment;
import com.jalvino.around.view.mine.AppIsGoodActivity;
import com.jalvino.around.view.mine.MyCollectActivity;
import com.jalvino.around.view.mine.MyCommentActivity;
import com.jalvino.around.view.mine.PersonDataActivity;
import com.jalvino.around.view.mine.PhoneSignInActivity;
import com.jalvino.around.view.mine.SettingActivity;
import com.jalvino.around.view.mine.SuggestActivity;
import com.jalvino.around.view.navigate.NavigateFragment;
import com.jalvino.around.view.recommend.RecommendFragment;
import com.jalvino.around.widget.ClickableLinearLayout;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Main screen hosting NavigateFragment, DiscoverFragment and RecommendFragment, a one-time
 * two-step guide overlay, the floating audio button and the navigate, discover, recommend and
 * mine tabs; the mine tab shows a page of rows opening the account and mine screens.
 */
public class MainActivity extends AppCompatActivity implements ClickableLinearLayout.OnCheckedChangeListener, View.OnClickListener {

    public static final String KEY_EXTRAS = "extras";
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    /**
     * Static coordinates written only by the location callback; they stay 0.0 until a fix arrives.
     */
    public static double lat;
    public static double lng;
    /**
     * Tags are the fragment class names, the keys initFragment uses to find fragments restored
     * after recreation.
     */
    public static final String RECOMMEND_FRAG_TAG = RecommendFragment.class.getName();
    public static final String DISCOVER_FRAG_TAG = DiscoverFragment.class.getName();
    public static final String NAVIGATE_FRAG_TAG = NavigateFragment.class.getName();
    public static boolean isForeground = false;
    public static String country_city = "";
    /**
     * Counts taps on the guide overlay: the first tap swaps in the second image, and any later tap
     * hides the overlay.
     */
    private int guideIndex = 0;
    private ImageView userGuide;

    private FragmentManager fm;
    private ClickableLinearLayoutGroup group;
    private LayoutInflater inflater;
    private ArrayList<View> pageViews;
    private NavigateFragment navigateFragment;
    private DiscoverFragment discoverFragment;
    private RecommendFragment recommendFragment;
    private ClickableLinearLayout navigateCL;
    private ClickableLinearLayout mineCL;
    private View minePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        fm = getSupportFragmentManager();
        initFragment();
        // After recreation the FragmentManager already holds the tagged fragments, so adding them
        // again would stack duplicates in fragment_group.
        if (savedInstanceState == null) {
            addFragment();
        }
        // An intent with FLAG_ACTIVITY_CLEAR_TOP opens on the mine tab; any other intent starts on
        // the navigate tab.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            mineCL.setChecked();
        } else {
            navigateCL.setChecked();
        }
        EventBus.getDefault().register(this);
        // The floating button is built here, and onEventMainThread passes audio events on only
        // once this button exists.
        audioController();
        startLocation();
    }

    private void startLocation() {
        LocationManager locationManager = LocationManager.getInstance(getApplicationContext());
        locationManager.setOnceLocation(true);
        // The callback stores the country in SMaoApplication and the coordinates in the static lat
        // and lng.
        locationManager.setOnLocationCompleteListener(new LocationManager.onLocationCompleteListener() {
            @Override
            public void onLocationComplete(BDLocation bdLocation) {
                LogUtil.i("henry123", bdLocation.getCountry() + " ** " + bdLocation.getCountryCode());
                ((SMaoApplication) getApplicationContext()).setCurrentCountry(bdLocation.getCountry());
                lat = bdLocation.getLatitude();
                lng = bdLocation.getLongitude();
            }
        });
        locationManager.startLocation();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);

    }

    private void initView() {
        inflater = getLayoutInflater();
        group = new ClickableLinearLayoutGroup();
        userGuide = (ImageView) findViewById(R.id.user_guide);
        // The guide shows only while the SPUtil flag is unset. The flag is saved as soon as the
        // guide is shown, so leaving before tapping still hides it on later starts.
        if (SPUtil.getAppInformationMain(this)) {
            userGuide.setVisibility(View.GONE);
        } else {
            userGuide.setVisibility(View.VISIBLE);
            SPUtil.saveAppInformationMain(this, true);
        }

        navigateCL = (ClickableLinearLayout) findViewById(R.id.tab_navigate);
        mineCL = (ClickableLinearLayout) findViewById(R.id.tab_mine);
        // All four tabs go into one ClickableLinearLayoutGroup with this activity as their
        // listener. Navigate and mine are also kept in fields so onCreate can call setChecked on
        // them.
        group.addClickableLinearLayout(navigateCL);
        group.addClickableLinearLayout(mineCL);
        navigateCL.setOnCheckedChangeListener(this);
        mineCL.setOnCheckedChangeListener(this);
        for (int id : new int[]{R.id.tab_discover, R.id.tab_recommend}) {
            group.addClickableLinearLayout((ClickableLinearLayout) findViewById(id));
            ((ClickableLinearLayout) findViewById(id)).setOnCheckedChangeListener(this);
        }

        userGuide.setOnClickListener(this);
        minePage = findViewById(R.id.mine_page);
        // Every row of the mine page is routed to onClick.
        for (int id : new int[]{R.id.mine_account, R.id.mine_collect, R.id.mine_comment, R.id.mine_activity,
                R.id.mine_suggest, R.id.mine_rate, R.id.mine_setting}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private void initFragment() {


        // Each fragment is taken from the FragmentManager by tag when present, so after recreation
        // the fields point at the restored instances rather than at new, unattached ones.
        if (fm.findFragmentByTag(NAVIGATE_FRAG_TAG) == null) {
            navigateFragment = new NavigateFragment();
        } else {
            navigateFragment = (NavigateFragment) fm.findFragmentByTag(NAVIGATE_FRAG_TAG);
        }
        discoverFragment = fm.findFragmentByTag(DISCOVER_FRAG_TAG) == null ? new DiscoverFragment() : (DiscoverFragment) fm.findFragmentByTag(DISCOVER_FRAG_TAG);
        recommendFragment = fm.findFragmentByTag(RECOMMEND_FRAG_TAG) == null ? new RecommendFragment() : (RecommendFragment) fm.findFragmentByTag(RECOMMEND_FRAG_TAG);

    }

    private void addFragment() {
        FragmentTransaction transaction = fm.beginTransaction();
        // All three fragments share fragment_group in one transaction. Discover and recommend are
        // hidden at once, so only navigate is visible at first.
        transaction.add(R.id.fragment_group, navigateFragment, NAVIGATE_FRAG_TAG).
                add(R.id.fragment_group, discoverFragment, DISCOVER_FRAG_TAG).hide(discoverFragment).
                add(R.id.fragment_group, recommendFragment, RECOMMEND_FRAG_TAG).hide(recommendFragment).
commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_guide:

                switch (guideIndex) {
                    case 0:
                        InputStream is = getResources().openRawResource(R.mipmap.main_guide_2);
                        BitmapFactory.Options opt = new BitmapFactory.Options();

                        // RGB_565 stores two bytes per pixel instead of the four used by
                        // ARGB_8888, halving the memory of the full-screen guide bitmap.
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                        opt.inPurgeable = true;
                        opt.inInputShareable = true;

                        userGuide.setImageBitmap(BitmapFactory.decodeStream(is, null, opt));
                        break;
                    default:
                        userGuide.setVisibility(View.GONE);
                        break;
                }
                // Incremented on every guide tap, so 1 and any higher value take the default
                // branch and hide the overlay.
                guideIndex++;
                break;
            case R.id.mine_account:
                // Signed out: sign up (which leads to login); signed in: the member's own data.
                LoginAccountInfo info = SharedPreferencesUtil.getUserInfo();
                if (TextUtils.isEmpty(info.uid)) {
                    startActivity(new Intent(this, PhoneSignInActivity.class));
                } else {
                    // Request code 1; the result comes back to onActivityResult, which only logs
                    // the returned info.
                    startActivityForResult(new Intent(this, PersonDataActivity.class).putExtra("info", info), 1);
                }
                break;
            case R.id.mine_collect:
                startActivity(new Intent(this, MyCollectActivity.class));
                break;
            case R.id.mine_comment:
                startActivity(new Intent(this, MyCommentActivity.class));
                break;
            case R.id.mine_activity:
                startActivity(new Intent(this, ActivityList.class));
                break;
            case R.id.mine_suggest:
                startActivity(new Intent(this, SuggestActivity.class));
                break;
            case R.id.mine_rate:
                startActivity(new Intent(this, AppIsGoodActivity.class));
                break;
            case R.id.mine_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    private void audioController() {
        // The field is declared further down; it stays null until this runs, and afterwards it
        // receives progress from onEventMainThread(AudioEvent).
        audioFloatingButton = new AudioFloatingButton(this,
                findViewById(R.id.floating_action_button_rl), false, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AgentStatistics.onResume(this);
        // Applies any tab requested through checkIndex before refreshing the account row label.
        initShowFragment();
        ((TextView) findViewById(R.id.mine_account)).setText(TextUtils.isEmpty(SharedPreferencesUtil.getUserInfo().uid)
                ? R.string.phone_sign_in : R.string.person_data_set);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AgentStatistics.onPause(this);
    }

    /**
     * -1 means no request. onResume turns 1 into the navigate tab and any other non-negative
     * value, such as 0 or 2, into the mine tab, then resets it.
     */
    public static int checkIndex = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts RESULT_OK or 1002, and only when data is present. That data must carry a
        // LoginAccountInfo under "info", because it is cast and printed.
        if ((resultCode == RESULT_OK || resultCode == 1002) && data != null) {
            LogUtil.i("检测到", ((LoginAccountInfo) data.getSerializableExtra("info")).toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives posted LoginAccountInfo objects on the main thread and only logs them.
     */
    public void onEventMainThread(LoginAccountInfo info) {
        LogUtil.i("检测到EventBus", info.toString());

    }

    AudioFloatingButton audioFloatingButton = null;

    /**
     * Forwards each audio event to the floating button so its progress follows playback.
     */
    public void onEventMainThread(AudioEvent audioEvent) {
        if (audioFloatingButton != null) {
            audioFloatingButton.setFProgress(audioEvent);
        }
    }

    @Override
    public void onChecked(ClickableLinearLayout cl) {
        switch (cl.getId()) {
            case R.id.tab_navigate:
                // Each tab but mine shows its fragment; mine shows its page.
                fm.beginTransaction().show(navigateFragment).commit();
                break;
            case R.id.tab_mine:
                minePage.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_discover:
                fm.beginTransaction().show(discoverFragment).commit();
                break;
            case R.id.tab_recommend:
                fm.beginTransaction().show(recommendFragment).commit();
                break;

        }
    }

    @Override
    public void onUnChecked(ClickableLinearLayout cl) {
        // Leaving mine hides its page; leaving discover or recommend hides that fragment in its
        // own transaction.
        if (cl.getId() == R.id.tab_mine) {
            minePage.setVisibility(View.GONE);
        }
        if (cl.getId() == R.id.tab_discover || cl.getId() == R.id.tab_recommend) {
            fm.beginTransaction().hide(cl.getId() == R.id.tab_discover ? discoverFragment : recommendFragment).commit();
        }
    }


    private void initShowFragment() {
        if (checkIndex > -1) {

            switch (checkIndex) {
                case 1:
                    // Simulates a tap on the tab view rather than calling setChecked.
                    findViewById(R.id.tab_navigate).performClick();
                    break;
                default:
                    findViewById(R.id.tab_mine).performClick();
                    break;
            }


            // Reset so the request is applied once and later resumes keep the current tab.
            checkIndex = -1;
        }

    }

}
