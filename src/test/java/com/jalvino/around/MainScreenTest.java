/*
 * Robolectric tests that drive MainActivity and the screens it opens, then check its views, which
 * fragments are hidden, and the intents that each click starts. serverCountries reads the stub
 * server's country answer over HTTP and splits it by status, and the tests use it as the expected
 * list and order. Tests share several pieces of state: the static MainActivity.lat and lng, the
 * LocationManager singleton that freshProcess clears, the stored user info, and the test clock.
 * Each test builds its screen through a controller before it looks up views, and after each click
 * it reads the started intent through next or shadowOf once.
 */
package com.jalvino.around;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.bean.response.SingleCountryBean;
import com.jalvino.around.bean.response.ViableCountryBean;
import com.jalvino.around.view.MainActivity;
import com.jalvino.around.view.SenicAndStategyActiviy;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.view.discover.ActivityList;
import com.jalvino.around.view.discover.MapAcitvity;
import com.jalvino.around.view.discover.MoneyActivity;
import com.jalvino.around.view.discover.SearchActivity;
import com.jalvino.around.view.discover.TranslateActivity;
import com.jalvino.around.view.discover.WeatherActivity;
import com.jalvino.around.view.discover.WherePlayActivity;
import com.jalvino.around.view.mine.AppIsGoodActivity;
import com.jalvino.around.view.mine.MyCollectActivity;
import com.jalvino.around.view.mine.MyCommentActivity;
import com.jalvino.around.view.mine.PersonDataActivity;
import com.jalvino.around.view.mine.PhoneSignInActivity;
import com.jalvino.around.view.mine.SettingActivity;
import com.jalvino.around.view.mine.SuggestActivity;
import com.jalvino.around.view.navigate.SearchCountryActivity;
import com.jalvino.around.widget.FlowLayout;
import com.jalvino.around.widget.pullToRefresh.listView.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issues 5 and 16: the main screen (its own launcher entry), the country list and search, discover, recommend, mine. */
@RunWith(RobolectricTestRunner.class)
// ACache's clock (System.currentTimeMillis) follows the test's clock once utils is instrumented.
@Config(instrumentedPackages = "com.jalvino.around.utils")
public class MainScreenTest {
    @After
    public void settle() {
        TestSupport.settle();
    }

    /**
     * Indexed by continent number minus one, so continent 1 maps to index 0. The search test
     * relies on this order for the group titles it expects, so entries must stay in continent
     * order 1 to 5.
     */
    private static final String[] CONTINENTS = {"亚洲", "欧洲", "美洲", "非洲", "大洋洲"};

    /** Each test is a new process: the location singleton built on the last test's Application goes with it. */
    @Before
    public void freshProcess() throws Exception {
        // getDeclaredField throws if the field is renamed, and then every test in the class fails
        // in setup.
        java.lang.reflect.Field f = com.jalvino.around.manager.LocationManager.class.getDeclaredField("locationManager");
        f.setAccessible(true);
        // The first argument is null because the field is static. The write sets the singleton
        // back to null.
        f.set(null, null);
    }

    /** Started the way the app starts it (WherePlayActivity and the other CLEAR_TOP returns), flags as given. */
    private static ActivityController<MainActivity> main(Application app, int flags) {
        // Builds the controller without running any lifecycle step, so callers pick setup() or
        // create().start(). setFlags replaces all flags, so passing 0 starts it with none.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).setFlags(flags));
    }

    private static View fragmentView(MainActivity main, String tag) {
        // Throws NullPointerException if no fragment has this tag or its view has not been created
        // yet. Callers therefore call it only after setup() or create().start().
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static ListAdapter rows(XListView list) {
        // ListView wraps its adapter in HeaderViewListAdapter once header or footer views are
        // added. Unwrapping gives the country rows alone, so counts and positions here leave out
        // the pull header.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Walks the tree depth first in child order and collects the text of every TextView, including
     * nested ones. The result keeps layout order, which list assertions depend on. For example, a
     * layout holding TextView "A" followed by a group holding TextView "B" gives ["A", "B"]. A
     * view with no TextView gives an empty list.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static String next(android.app.Activity a) {
        // getNextStartedActivity takes the most recent start off the shadow's queue. Each click is
        // therefore followed by exactly one read, or a later read would see a stale intent. If
        // nothing was started it returns null, and getComponent fails.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The stub server's country answer, read over HTTP. */
    private static List<SingleCountryBean> serverCountries(boolean hidden) throws Exception {
        // try-with-resources closes the reader even when Gson fails to parse the body.
        try (InputStreamReader r = new InputStreamReader(new URL("http://api.guide.example/api/area/countrys?test=2")
                .openStream(), StandardCharsets.UTF_8)) {
            List<SingleCountryBean> out = new ArrayList<SingleCountryBean>();
            for (SingleCountryBean c : new Gson().fromJson(r, ViableCountryBean.class).getResult()) {
                // Status "2" counts as hidden. With hidden=false every other status is kept, a
                // null status included, because "2".equals(null) is false. Server order is kept,
                // which the list assertions compare against.
                if ("2".equals(c.getStatus()) == hidden) out.add(c);
            }
            return out;
        }
    }

    @Test
    public void mainScreenShowsTheGuideOnceGroupsTheTabsAndTakesOneFix() {
        Application app = TestSupport.device();
        // Zeroed so that the wait below can tell when a fresh fix has been stored.
        MainActivity.lat = 0;
        MainActivity main = main(app, Intent.FLAG_ACTIVITY_CLEAR_TOP).setup().get();
        ImageView guide = (ImageView) main.findViewById(R.id.user_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        Object first = guide.getDrawable();
        // The first click swaps the guide picture but keeps it visible. Only the second click
        // hides it.
        guide.performClick();
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertNotSame(first, guide.getDrawable());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        View navigate = main.findViewById(R.id.tab_navigate), mine = main.findViewById(R.id.tab_mine);
        View discover = main.findViewById(R.id.tab_discover);
        // On this first start the mine tab starts selected. The second start below shows the
        // navigate tab instead.
        assertTrue(mine.isSelected());
        assertFalse(navigate.isSelected());
        discover.performClick();
        assertTrue(discover.isSelected());
        assertFalse(mine.isSelected());
        navigate.performClick();
        assertTrue(navigate.isSelected());
        assertFalse(discover.isSelected());

        TestSupport.until(() -> MainActivity.lat != 0);
        assertEquals(TestSupport.LAT, MainActivity.lat, 1e-6);
        assertEquals(TestSupport.LNG, MainActivity.lng, 1e-6);
        // The fix moves by one degree of latitude and three seconds pass, yet lat keeps the first
        // value, so only the first fix is taken.
        TestSupport.moveTo(TestSupport.LAT + 1, TestSupport.LNG);
        TestSupport.idle(3000);
        assertEquals("one fix only", TestSupport.LAT, MainActivity.lat, 1e-6);

        // The second start passes no flags. The guide, already dismissed, stays gone and navigate
        // is the selected tab.
        MainActivity again = main(app, 0).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.user_guide).getVisibility());
        assertTrue(again.findViewById(R.id.tab_navigate).isSelected());
    }

    @Test
    public void launcherEntryOpensTheMainScreenWhoseMineRowsOpenTheirScreens() {
        Application app = TestSupport.device();
        // An empty LoginAccountInfo has no uid or account, which makes the account row offer phone
        // sign-in.
        SharedPreferencesUtil.setUserInfo(new LoginAccountInfo());
        Intent entry = null;
        // Searches the package's launcher activities for MainActivity. If none matches, entry
        // stays null and building the activity below fails.
        for (android.content.pm.ResolveInfo r : app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
            if (r.activityInfo.name.equals(MainActivity.class.getName())) {
                entry = new Intent(Intent.ACTION_MAIN).setClassName(app, r.activityInfo.name);
            }
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, entry).setup();
        MainActivity main = controller.get();
        View page = main.findViewById(R.id.mine_page);
        assertEquals(View.GONE, page.getVisibility());
        main.findViewById(R.id.tab_mine).performClick();
        assertEquals(View.VISIBLE, page.getVisibility());
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i], so both
        // need the same length and order.
        int[] rows = {R.id.mine_account, R.id.mine_collect, R.id.mine_comment, R.id.mine_activity, R.id.mine_suggest,
                R.id.mine_rate, R.id.mine_setting};
        Class<?>[] screens = {PhoneSignInActivity.class, MyCollectActivity.class, MyCommentActivity.class,
                ActivityList.class, SuggestActivity.class, AppIsGoodActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(main));
        }
        assertEquals(app.getString(R.string.phone_sign_in), ((TextView) main.findViewById(R.id.mine_account)).getText());

        LoginAccountInfo me = new LoginAccountInfo();
        me.uid = "7";
        me.account = "13800000000";
        SharedPreferencesUtil.setUserInfo(me);
        // The account label is checked again only after a pause and resume, after the stored user
        // was replaced with one that has a uid and account.
        controller.pause().resume();
        assertEquals(app.getString(R.string.person_data_set), ((TextView) main.findViewById(R.id.mine_account)).getText());
        main.findViewById(R.id.mine_account).performClick();
        // This row starts its screen for a result, so its intent comes from the for-result queue
        // rather than from next. The "info" extra carries the stored account.
        org.robolectric.shadows.ShadowActivity.IntentForResult data = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PersonDataActivity.class.getName(), data.intent.getComponent().getClassName());
        assertEquals("13800000000", ((LoginAccountInfo) data.intent.getSerializableExtra("info")).account);
        // Switching to another tab hides the mine page again.
        main.findViewById(R.id.tab_discover).performClick();
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void countryListShowsTheServerCountriesRefreshesOnPullAndOpensACountry() throws Exception {
        Application app = TestSupport.device();
        MainActivity main = main(app, 0).setup().get();
        final XListView list = (XListView) fragmentView(main, MainActivity.NAVIGATE_FRAG_TAG).findViewById(R.id.list_view);
        List<SingleCountryBean> server = serverCountries(false);
        // The country list is filled asynchronously, so rows are compared only once the count
        // equals the server's visible count.
        TestSupport.until(() -> rows(list).getCount() == server.size());
        for (int i = 0; i < server.size(); i++) {
            SingleCountryBean c = server.get(i);
            View row = rows(list).getView(i, null, list);
            assertEquals(c.getName(), ((TextView) row.findViewById(R.id.tv_country_name_zh)).getText().toString());
            assertEquals(c.getEn_name(), ((TextView) row.findViewById(R.id.tv_country_name_en)).getText().toString());
            assertEquals(c.getAudio_count(), ((TextView) row.findViewById(R.id.tv_audio_scenic_num)).getText().toString());
            assertEquals(c.getStrategy_count(), ((TextView) row.findViewById(R.id.tv_stategy_num)).getText().toString());
        }

        // pull the list down past the header in a finger's steps (the first may only scroll the list) and let go
        final View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        // Lets pending layout and animation run before the gesture, so the touch sequence starts
        // from a settled list.
        TestSupport.idle(500);
        // Touch goes down at y=100, then ten moves run from y=140 to y=500 in 40 px steps with
        // event times 3 to 12 ms (y/40), then the finger lifts at y=500. That pulls 400 px in
        // total, well past the header height.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int y = 140; y <= 500; y += 40) list.onTouchEvent(MotionEvent.obtain(0, y / 40, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 500, 0));
        // Right after the finger lifts, the header shows its loading text. It returns to the
        // pull-to-refresh text once the refresh answer is in, and the row count stays the same.
        assertTrue(texts(header).contains("正在加载..."));
        TestSupport.until(() -> texts(header).contains("下拉刷新"));
        assertEquals(server.size(), rows(list).getCount());
        TestSupport.untilPictureShown((ImageView) rows(list).getView(0, null, list).findViewById(R.id.iv_country_bg));

        // List positions include the header views while rows() does not. Adding
        // getHeaderViewsCount() makes the click hit row 1, which is server country index 1.
        list.performItemClick(rows(list).getView(1, null, list), list.getHeaderViewsCount() + 1, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SenicAndStategyActiviy.class.getName(), open.getComponent().getClassName());
        assertEquals(server.get(1).getId(), open.getIntExtra("area_mode_country", 0));
        assertEquals(server.get(1).getName(), open.getStringExtra("country_name"));
    }

    @Test
    public void searchCountryFindsByTextShowsContinentChipsAndTellUs() throws Exception {
        Application app = TestSupport.device();
        MainActivity main = main(app, 0).setup().get();
        View navigate = fragmentView(main, MainActivity.NAVIGATE_FRAG_TAG);
        final XListView list = (XListView) navigate.findViewById(R.id.list_view);
        List<SingleCountryBean> server = serverCountries(false);
        TestSupport.until(() -> rows(list).getCount() == server.size());
        // The search screen is started from the navigate page's search bar. Its intent is then
        // used to build SearchCountryActivity.
        navigate.findViewById(R.id.rl_search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        SearchCountryActivity screen = Robolectric.buildActivity(SearchCountryActivity.class, search).setup().get();
        LinearLayout results = (LinearLayout) screen.findViewById(R.id.ll_default);

        List<String> grouped = new ArrayList<String>();
        // Builds the expected default results. For each continent from 1 to 5 that has countries,
        // the title comes first, then its names in server order, and empty continents are skipped.
        // If continent 1 had no countries and continent 2 had A and B, the list would begin with
        // the continent 2 title, then A, then B.
        for (int continent = 1; continent <= 5; continent++) {
            List<String> names = new ArrayList<String>();
            for (SingleCountryBean c : server) if (c.getContinent() == continent) names.add(c.getName());
            if (!names.isEmpty()) {
                grouped.add(CONTINENTS[continent - 1]);
                grouped.addAll(names);
            }
        }
        assertEquals(grouped, texts(results));

        TextView input = (TextView) screen.findViewById(R.id.autotext);
        // Typing a single character filters the results to exactly the server names containing it,
        // in server order. The group titles disappear.
        input.setText("国");
        List<String> found = new ArrayList<String>();
        for (SingleCountryBean c : server) if (c.getName().contains("国")) found.add(c.getName());
        // Guards the next assertion against passing on an empty list when both sides are empty.
        assertFalse(found.isEmpty());
        assertEquals(found, texts(results));
        results.getChildAt(0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(SenicAndStategyActiviy.class.getName(), open.getComponent().getClassName());
        assertEquals(found.get(0), open.getStringExtra("country_name"));

        input.setText("");
        // Once the text is cleared, the grouped layout comes back. Child 0 is the first group's
        // title and child 1 is its FlowLayout, so its first chip is grouped.get(1): the first
        // country of the first non-empty continent.
        FlowLayout chips = (FlowLayout) results.getChildAt(1);
        chips.getChildAt(0).performClick();
        open = shadowOf(screen).getNextStartedActivity();
        assertEquals(grouped.get(1), open.getStringExtra("country_name"));
        assertTrue(open.getIntExtra("area_mode_country", 0) > 0);

        screen.findViewById(R.id.ll_tell_us).performClick();
        assertEquals(WherePlayActivity.class.getName(), next(screen));
    }

    @Test
    public void discoverAndRecommendTabsShowTheirScreens() {
        Application app = TestSupport.device();
        MainActivity main = main(app, 0).setup().get();
        Fragment discover = main.getSupportFragmentManager().findFragmentByTag(MainActivity.DISCOVER_FRAG_TAG);
        Fragment recommend = main.getSupportFragmentManager().findFragmentByTag(MainActivity.RECOMMEND_FRAG_TAG);
        // Both fragments exist from the start but are hidden until their tabs are clicked.
        assertTrue(discover.isHidden() && recommend.isHidden());

        main.findViewById(R.id.tab_discover).performClick();
        // The tab switch needs time on the main looper before the fragment shows as not hidden.
        TestSupport.idle(300);
        assertFalse(discover.isHidden());
        View d = discover.getView();
        assertEquals(View.VISIBLE, d.findViewById(R.id.map_view).getVisibility());
        d.findViewById(R.id.ll_weather).performClick();
        assertEquals(WeatherActivity.class.getName(), next(main));
        d.findViewById(R.id.ll_translate).performClick();
        assertEquals(TranslateActivity.class.getName(), next(main));
        d.findViewById(R.id.ll_money).performClick();
        assertEquals(MoneyActivity.class.getName(), next(main));
        d.findViewById(R.id.rl_search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The discover search entry and the recommend search entry pass different "type" values,
        // 1102 here and 1103 below.
        assertEquals(1102, search.getIntExtra("type", 0));
        d.findViewById(R.id.tv_use_now).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapAcitvity.class.getName(), map.getComponent().getClassName());
        // The map screen receives the device's test latitude as its "lat" extra.
        assertEquals(TestSupport.LAT, map.getDoubleExtra("lat", 0), 1e-6);

        main.findViewById(R.id.tab_recommend).performClick();
        TestSupport.idle(300);
        assertTrue(discover.isHidden());
        assertFalse(recommend.isHidden());
        View r = recommend.getView();
        TabLayout tabs = (TabLayout) r.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.hot_scenic), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.newest_scenic), tabs.getTabAt(1).getText().toString());
        // Selecting the second tab moves the ViewPager to page 1, which shows the tab and the
        // pager are linked.
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) r.findViewById(R.id.viewPager)).getCurrentItem());
        r.findViewById(R.id.rl_seach).performClick();
        search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1103, search.getIntExtra("type", 0));
    }

    @Test
    public void hiddenCountryStaysOutOfTheListAndOutOfSearch() throws Exception {
        Application app = TestSupport.device();
        MainActivity main = main(app, 0).setup().get();
        View navigate = fragmentView(main, MainActivity.NAVIGATE_FRAG_TAG);
        final XListView list = (XListView) navigate.findViewById(R.id.list_view);
        List<SingleCountryBean> hidden = serverCountries(true);
        // The expected visible count is all server countries whose status is not "2".
        int visible = serverCountries(false).size();
        assertFalse(hidden.isEmpty());
        TestSupport.until(() -> rows(list).getCount() == visible);
        for (int i = 0; i < visible; i++) {
            // Only the first hidden country is checked against each list row.
            assertFalse(hidden.get(0).getName().equals(((SingleCountryBean) rows(list).getItem(i)).getName()));
        }

        navigate.findViewById(R.id.rl_search).performClick();
        SearchCountryActivity screen = Robolectric.buildActivity(SearchCountryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View results = screen.findViewById(R.id.ll_default);
        assertFalse(texts(results).contains(hidden.get(0).getName()));
        ((TextView) screen.findViewById(R.id.autotext)).setText(hidden.get(0).getName());
        List<String> none = new ArrayList<String>();
        none.add(screen.getString(R.string.no_result));
        assertEquals(none, texts(results));

        // the next start shows the cached list before the answer, the hidden country still left out
        MainActivity again = main(app, 0).create().start().get();
        XListView cached = (XListView) fragmentView(again, MainActivity.NAVIGATE_FRAG_TAG).findViewById(R.id.list_view);
        assertEquals(visible, rows(cached).getCount());
    }

    /** The hot list's banner turns while the main screen lives and stops when it closes. */
    @Test
    public void hotListBannerStopsWithTheScreen() {
        Application app = TestSupport.device();
        // The coordinates are set before setup, so the hot list already has a fix when it asks for
        // banners.
        MainActivity.lat = TestSupport.LAT; // the fix the hot list asks its banners with
        MainActivity.lng = TestSupport.LNG;
        ActivityController<MainActivity> screen = main(app, 0).setup();
        screen.get().findViewById(R.id.tab_recommend).performClick();
        Fragment recommend = screen.get().getSupportFragmentManager().findFragmentByTag(MainActivity.RECOMMEND_FRAG_TAG);
        // The recommend fragment creates its child fragments later. The first child fragment is
        // taken as the hot list.
        TestSupport.until(() -> recommend.getChildFragmentManager().getFragments() != null);
        View hot = recommend.getChildFragmentManager().getFragments().get(0).getView();
        ListView list = (ListView) hot.findViewById(R.id.list_view);
        ViewPager banner = (ViewPager) list.getAdapter().getView(1, null, list).findViewById(R.id.viewPager);
        // Waits until the banner has more than two pages, so a turn can actually change the
        // current item.
        TestSupport.until(() -> banner.getAdapter().getCount() > 2);
        int shown = banner.getCurrentItem();
        // Six seconds of main-looper time are enough for the banner to turn at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotEquals(shown, banner.getCurrentItem());

        screen.pause().stop().destroy();
        shown = banner.getCurrentItem();
        // After destroy, eleven seconds pass with no turn, so the banner's timer stops with the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(shown, banner.getCurrentItem());
    }

    @Test
    public void countryListIsCachedForThreeHours() {
        Application app = TestSupport.device();
        ActivityController<MainActivity> first = main(app, 0).setup();
        final XListView list = (XListView) fragmentView(first.get(), MainActivity.NAVIGATE_FRAG_TAG).findViewById(R.id.list_view);
        TestSupport.until(() -> rows(list).getCount() > 0);
        // The first screen is torn down once rows appear, leaving the country list in the cache.
        first.pause().stop().destroy();

        // The clock moves 2 h 59 min, just inside the three-hour limit. The second start shows
        // cached rows before any answer arrives.
        ShadowSystemClock.advanceBy(Duration.ofHours(3).minusMinutes(1));
        ActivityController<MainActivity> second = main(app, 0).create().start();
        final XListView cached = (XListView) fragmentView(second.get(), MainActivity.NAVIGATE_FRAG_TAG).findViewById(R.id.list_view);
        assertTrue("shown from the cache before the answer", rows(cached).getCount() > 0);
        // Waits for the refresh answer to finish, shown by the header's pull-to-refresh text,
        // before tearing down.
        TestSupport.until(() -> texts(((HeaderViewListAdapter) cached.getAdapter()).getView(0, null, cached)).contains("下拉刷新"));
        second.pause().stop().destroy();

        // Another 3 h 1 min passes. That is over three hours since the second screen's refresh and
        // about six since the first load, so the cache has expired and the third start shows no
        // rows.
        ShadowSystemClock.advanceBy(Duration.ofHours(3).plusMinutes(1));
        ActivityController<MainActivity> third = main(app, 0).create().start();
        XListView expired = (XListView) fragmentView(third.get(), MainActivity.NAVIGATE_FRAG_TAG).findViewById(R.id.list_view);
        assertEquals("expired after 3 h", 0, rows(expired).getCount());
    }
}
