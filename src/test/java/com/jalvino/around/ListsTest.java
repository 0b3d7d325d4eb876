/*
 * Drives the country screen, the search screen, the activity list and a strategy web page through
 * Robolectric against the stub server, and checks rows, started intents, dialogs and toasts. setUp
 * resets the shared state the tests depend on: a signed-out user, empty search history, and the
 * static city and coordinates in MainActivity. Data arrives asynchronously, so most checks wait on
 * TestSupport.until conditions over list contents. The private helpers find fragments even when
 * nested, count and render rows without the XListView's header and footer, reach the load-more
 * footer and refresh header by child position, and fake gestures with hand-built MotionEvents and
 * ENTER key events.
 */
package com.jalvino.around;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.service.AudioService;
import com.jalvino.around.utils.DESUtil;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.view.MainActivity;
import com.jalvino.around.view.ScenicListFragment;
import com.jalvino.around.view.SenicAndStategyActiviy;
import com.jalvino.around.view.StategyFragment;
import com.jalvino.around.view.WebActivity;
import com.jalvino.around.view.discover.ActivityList;
import com.jalvino.around.view.discover.SearchActivity;
import com.jalvino.around.view.discover.SearchScenicListFragment;
import com.jalvino.around.view.discover.SearchStategyFragment;
import com.jalvino.around.view.scenicdetails.MapNavigateActivity;
import com.jalvino.around.view.scenicdetails.PlaneNavigateActivity;
import com.jalvino.around.widget.pullToRefresh.listView.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: a country's scenic and strategy lists, the global search and the activity list. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    @After
    public void settle() {
        TestSupport.settle();
    }

    private Application app;

    @Before
    public void setUp() {
        // The returned Application is kept for starting activities and for reading resources,
        // toasts and started services.
        app = TestSupport.device();
        // a fresh install: signed out, no search history, no city recorded; the fix MainActivity took is the device's
        SharedPreferencesUtil.setUserInfo(new LoginAccountInfo());
        SharedPreferencesUtil.saveSearchHistory("");
        // These statics survive between tests in the same process, so every test resets them to
        // start from the same values.
        MainActivity.country_city = "";
        MainActivity.lat = TestSupport.LAT;
        MainActivity.lng = TestSupport.LNG;
    }

    @Test
    public void scenicListOfACountry() {
        SenicAndStategyActiviy activity = openCountry(1, "泰国");
        XListView list = listOf(activity, ScenicListFragment.class);
        // Seven data rows once the country's scenic list has loaded; rows() leaves out the header
        // and footer.
        TestSupport.until(() -> rows(list) == 7);
        // No location dialog: a screen opened for a named country does not ask, whereas
        // locationChangeAsksFirst opens the screen without country extras and is asked.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        View first = row(list, 0);
        assertEquals("大皇宫", text(first, R.id.tv_scenic_name));
        assertEquals("5个讲解点", text(first, R.id.tv_scenic_mark));
        assertEquals("泰国·曼谷", text(first, R.id.tv_scenic_address));
        // Two tag views are expected in the row's tag container.
        assertEquals(2, ((ViewGroup) first.findViewById(R.id.ll_tag)).getChildCount());
        // The footer's button is hidden, so no further page is offered after these seven rows.
        assertFalse(moreOffered(list));

        // the row's player hands its audio to the audio service
        first.findViewById(R.id.player_item).performClick();
        // Clicking the row's player starts a service rather than an activity, so
        // getNextStartedService records it.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        assertEquals("http://cdn.travelguide.example/scenic/1/audio/intro_f.mp3",
                ((ExplainAudioBean) play.getSerializableExtra("audioData")).getAudioUrl());

        // a map guide opens on its decoded centre, a plane guide by id
        list.performItemClick(first, list.getHeaderViewsCount(), 0);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapNavigateActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("scenic_id", 0));
        // 13.75 is the centre latitude expected once row 0's map data is decoded; doubles are
        // compared within 1e-6.
        assertEquals(13.75, map.getDoubleExtra("center_lat", 0), 1e-6);
        // Row 3 sits at adapter position headers + 3 and is a plane guide, opened with its id, 4.
        list.performItemClick(row(list, 3), list.getHeaderViewsCount() + 3, 0);
        Intent plane = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaneNavigateActivity.class.getName(), plane.getComponent().getClassName());
        assertEquals(4, plane.getIntExtra("scenic_id", 0));

        // a city from the chips, another from the popup grid, then back to the country by a pull
        RecyclerView chips = (RecyclerView) fragment(activity, ScenicListFragment.class).getView()
                .findViewById(R.id.rv_country_list);
        // Waits for the four chips and for chip 2 to have a bound holder, because
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        TestSupport.until(() -> chips.getAdapter().getItemCount() == 4 && chips.findViewHolderForAdapterPosition(2) != null);
        chips.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Chip 2's city has a single scenic row.
        TestSupport.until(() -> rows(list) == 1 && "双龙寺".equals(text(row(list, 0), R.id.tv_scenic_name)));
        fragment(activity, ScenicListFragment.class).getView().findViewById(R.id.icb_check_box).performClick();
        // The check box opens a popup, and its grid is reached through the latest popup window
        // Robolectric recorded.
        GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gv_select_city);
        // The click goes to a view the adapter builds afresh for the fourth city, so it reaches
        // only a listener the adapter sets on that view.
        grid.getAdapter().getView(3, null, grid).performClick();
        TestSupport.until(() -> rows(list) == 1 && "普吉老城".equals(text(row(list, 0), R.id.tv_scenic_name)));
        // Chip 0 returns to the whole country, back to its seven rows.
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.until(() -> rows(list) == 7);
        pullDown(list);
        // Right after release, the header shows its loading text; once the reload ends it goes
        // back to the pull hint.
        assertEquals("正在加载...", refreshHint(list));
        TestSupport.until(() -> "下拉刷新".equals(refreshHint(list)));
        assertEquals("大皇宫", text(row(list, 0), R.id.tv_scenic_name));

        // a city picked while another city's list is still loading shows its own list
        chips.findViewHolderForAdapterPosition(2).itemView.performClick();
        chips.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.until(() -> rows(list) == 5 && "大皇宫".equals(text(row(list, 0), R.id.tv_scenic_name)));
    }

    @Test
    public void strategyListOfACountry() throws Exception {
        // A signed-in user with uid "7", so the token in the opened page's url carries "uid":7.
        LoginAccountInfo user = new LoginAccountInfo();
        user.uid = "7";
        user.account = "traveller@example.com";
        SharedPreferencesUtil.setUserInfo(user);
        SenicAndStategyActiviy activity = openCountry(1, "泰国");
        ((TabLayout) activity.findViewById(R.id.table_layout)).getTabAt(1).select();
        XListView list = listOf(activity, StategyFragment.class);
        // The first page has ten rows; one tap on "more" brings the eleventh, after which no
        // further page is offered.
        TestSupport.until(() -> rows(list) == 10);
        assertEquals("泰国签证与入境全攻略", text(row(list, 0), R.id.tv_stategy_title));
        assertEquals("5230", text(row(list, 0), R.id.tv_stategy_read_num));
        tapMore(list);
        TestSupport.until(() -> rows(list) == 11);
        assertFalse(moreOffered(list));

        RecyclerView chips = (RecyclerView) fragment(activity, StategyFragment.class).getView()
                .findViewById(R.id.rv_country_list);
        // Chip 1 picks a city with four strategy rows.
        TestSupport.until(() -> chips.findViewHolderForAdapterPosition(1) != null);
        chips.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.until(() -> rows(list) == 4 && "曼谷三日经典行程".equals(text(row(list, 0), R.id.tv_stategy_title)));
        // a city picked while another city's list is still loading shows its own list
        TestSupport.until(() -> chips.findViewHolderForAdapterPosition(3) != null);
        chips.findViewHolderForAdapterPosition(2).itemView.performClick();
        chips.findViewHolderForAdapterPosition(3).itemView.performClick();
        TestSupport.until(() -> rows(list) == 2 && "普吉岛跳岛攻略".equals(text(row(list, 0), R.id.tv_stategy_title)));
        // Going back to chip 1 must load its four rows again.
        chips.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.until(() -> rows(list) == 4 && "曼谷三日经典行程".equals(text(row(list, 0), R.id.tv_stategy_title)));

        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        String prefix = "http://www.travelguide.example/tips/2.html?access_token=";
        assertTrue(url, url.startsWith(prefix));
        // The rest of the url is URL-encoded DES text; decoding and decrypting it must give JSON
        // with the signed-in uid.
        String token = new DESUtil().decrypt(URLDecoder.decode(url.substring(prefix.length()), "UTF-8"));
        assertTrue(token, token.contains("\"uid\":7"));
        assertEquals("2", web.getStringExtra("id"));
        // Fetches the page itself from the stub and checks that its title matches the clicked row.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<title>曼谷三日经典行程</title>"));
        }
    }

    @Test
    public void globalSearch() {
        SenicAndStategyActiviy country = openCountry(1, "泰国");
        // Building SearchActivity from the intent the search icon started keeps the extras the
        // country screen sent.
        country.findViewById(R.id.iv_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(country).getNextStartedActivity()).setup().get();
        ViewGroup cities = (ViewGroup) search.findViewById(R.id.fl_hot_city);
        ViewGroup countries = (ViewGroup) search.findViewById(R.id.fl_have_city);
        // Three city tags and six country tags once the data has loaded; the title names the
        // current country.
        TestSupport.until(() -> cities.getChildCount() == 3 && countries.getChildCount() == 6);
        assertEquals("泰国已开通城市", ((TextView) search.findViewById(R.id.tv_title2)).getText().toString());
        assertEquals("曼谷", ((TextView) cities.getChildAt(0)).getText().toString());

        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.autotext);
        // Typing fills the auto-complete adapter with three suggestions.
        box.setText("寺");
        TestSupport.until(() -> box.getAdapter() != null && box.getAdapter().getCount() == 3);
        assertEquals("卧佛寺", box.getAdapter().getItem(0));
        enter(box);
        View results = search.findViewById(R.id.rl_search_result);
        ListView scenics = (ListView) fragment(search, SearchScenicListFragment.class).getView();
        ListView tips = (ListView) fragment(search, SearchStategyFragment.class).getView();
        // After ENTER, the result panel shows three scenic and three strategy rows.
        TestSupport.until(() -> results.getVisibility() == View.VISIBLE && scenics.getCount() == 3 && tips.getCount() == 3);
        assertEquals("卧佛寺", text(scenics.getAdapter().getView(0, null, scenics), R.id.tv_scenic_name));
        ViewGroup history = (ViewGroup) search.findViewById(R.id.fl_searched);
        // The keyword just searched is the first history tag.
        assertEquals("寺", ((TextView) history.getChildAt(0)).getText().toString());
        // The url is compared exactly and carries no access_token; type 5 is the extra the search
        // screen sends for a strategy row.
        tips.performItemClick(tips.getAdapter().getView(0, null, tips), 0, 0);
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals("http://www.travelguide.example/tips/2.html", web.getStringExtra("url"));
        assertEquals(5, web.getIntExtra("type", 0));

        // a search with no match covers the old results, and a finger on an old row opens nothing
        View old = scenics.getChildAt(0);
        int[] at = new int[2];
        old.getLocationInWindow(at);
        box.setText("无此景点");
        enter(box);
        View nothing = search.findViewById(R.id.rl_nothing);
        TestSupport.until(() -> nothing.getVisibility() == View.VISIBLE);
        long t = SystemClock.uptimeMillis();
        // Builds a down and then an up event at the row's centre: the time t + 50 * a puts down
        // (ACTION_DOWN is 0) at t and up (ACTION_UP is 1) at t + 50, sent through the decor view
        // so whatever now covers the row receives them.
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            search.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * a, a,
                    at[0] + old.getWidth() / 2f, at[1] + old.getHeight() / 2f, 0));
        }
        TestSupport.idle(500);
        // No activity was started by the touch on the covered row.
        assertNull(shadowOf(search).getNextStartedActivity());

        // back closes the results; a city tag searches by its name; a country tag opens that country
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, results.getVisibility());
        // The first city tag runs a search by its name, giving five scenic and four strategy rows.
        cities.getChildAt(0).performClick();
        TestSupport.until(() -> results.getVisibility() == View.VISIBLE && scenics.getCount() == 5 && tips.getCount() == 4);
        // tips match but no scenic area: the scenic tab empties rather than keep 曼谷's
        box.setText("行程");
        enter(box);
        TestSupport.until(() -> scenics.getCount() == 0 && tips.getCount() == 1);
        assertEquals("曼谷三日经典行程", text(tips.getAdapter().getView(0, null, tips), R.id.tv_stategy_title));
        // Country tag 1 opens the country screen with id 2 and its name as extras.
        countries.getChildAt(1).performClick();
        Intent japan = shadowOf(search).getNextStartedActivity();
        assertEquals(SenicAndStategyActiviy.class.getName(), japan.getComponent().getClassName());
        assertEquals(2, japan.getIntExtra("area_mode_country", 0));
        assertEquals("日本", japan.getStringExtra("country_name"));
    }

    @Test
    public void activityList() {
        // Built with an explicit intent and no extras.
        ActivityList activity = Robolectric.buildActivity(ActivityList.class,
                new Intent(app, ActivityList.class)).setup().get();
        XListView list = (XListView) activity.findViewById(R.id.lv_ptr);
        TestSupport.until(() -> rows(list) == 10);
        TestSupport.untilPictureShown((ImageView) row(list, 0).findViewById(R.id.iv_activity));
        // a load-more lost on the network ends, and "more" asks again
        StubServer.stop();
        try {
            tapMore(list);
            TestSupport.until(() -> app.getString(R.string.load_data_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubServer.start();
        }
        // After the failed attempt "more" is still offered, and the second tap loads the eleventh
        // row.
        tapMore(list);
        TestSupport.until(() -> rows(list) == 11);
        assertFalse(moreOffered(list));
        // Row 10 is the eleventh item, the one from the second page.
        list.performItemClick(row(list, 10), list.getHeaderViewsCount() + 10, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("清迈花卉节花车巡游", web.getStringExtra("title"));
        assertEquals("http://www.travelguide.example/tips/23.html", web.getStringExtra("url"));
    }

    /** The search runs only for text, keeps the 10 latest keywords, and shows the empty page when nothing matches. */
    @Test
    public void searchRules() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra("type", SearchActivity.ALL)).setup().get();
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.autotext);
        View nothing = search.findViewById(R.id.rl_nothing);
        // Blank text starts no search: the result panel stays INVISIBLE and the history stays
        // empty.
        box.setText("  ");
        enter(box);
        TestSupport.idle(500);
        assertEquals(View.INVISIBLE, search.findViewById(R.id.rl_search_result).getVisibility());
        assertEquals("", SharedPreferencesUtil.getSearchHistory());

        box.setText("无此景点");
        enter(box);
        TestSupport.until(() -> nothing.getVisibility() == View.VISIBLE);

        List<String> typed = new ArrayList<String>();
        // Ten keywords after the earlier no-match search: only these ten remain, oldest first,
        // stored as "词1,词2,…,词10," with a trailing comma.
        for (int i = 1; i <= 10; i++) {
            typed.add("词" + i);
            box.setText("词" + i);
            enter(box);
        }
        ViewGroup history = (ViewGroup) search.findViewById(R.id.fl_searched);
        assertEquals(10, history.getChildCount());
        assertEquals("词1", ((TextView) history.getChildAt(0)).getText().toString());
        assertEquals(String.join(",", typed) + ",", SharedPreferencesUtil.getSearchHistory());

        // one ENTER (down and up) sends each search once (the earlier words' requests may still be going out)
        List<String> sent = new CopyOnWriteArrayList<String>();
        // Records the path of every request whose decoded query contains the keyword;
        // String.valueOf turns a missing query into "null", which never matches.
        TestSupport.watchRequests(uri -> {
            if (URLDecoder.decode(String.valueOf(uri.getQuery()), "UTF-8").contains("寺")) sent.add(uri.getPath());
        });
        try {
            box.setText("寺");
            // Both key down and key up are sent here, whereas enter() sends only key down.
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            TestSupport.until(() -> search.findViewById(R.id.rl_search_result).getVisibility() == View.VISIBLE);
            // The extra idle gives any duplicate request time to arrive before the counts are
            // checked.
            TestSupport.idle(1000);
            assertEquals(1, Collections.frequency(sent, "/api/scenic/list"));
            assertEquals(1, Collections.frequency(sent, "/api/tips/list/v2"));
        } finally {
            // Passing null removes the watcher even if an assertion failed.
            TestSupport.watchRequests(null);
        }
    }

    /** Turned, the search screen keeps its result tabs and fills them. */
    @Test
    public void searchAfterTheScreenTurns() {
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra("type", SearchActivity.ALL)).setup();
        // recreate destroys and rebuilds the activity, so every view lookup after this line goes
        // through c.get(), the new instance.
        c.recreate();
        AutoCompleteTextView box = (AutoCompleteTextView) c.get().findViewById(R.id.autotext);
        box.setText("寺");
        enter(box);
        // The fragment's view can still be null while the rebuilt screen sets up, so it is checked
        // before the cast.
        TestSupport.until(() -> fragment(c.get(), SearchScenicListFragment.class).getView() != null
                && ((ListView) fragment(c.get(), SearchScenicListFragment.class).getView()).getCount() == 3);
    }

    /** A list that follows the location asks before it switches to a new city; Cancel keeps the old list. */
    @Test
    public void locationChangeAsksFirst() {
        // Without country extras the list follows the device location and asks before it switches
        // city.
        ActivityController<SenicAndStategyActiviy> screen = Robolectric.buildActivity(SenicAndStategyActiviy.class,
                new Intent(app, SenicAndStategyActiviy.class)).setup();
        SenicAndStategyActiviy activity = screen.get();
        XListView list = listOf(activity, ScenicListFragment.class);
        TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting the first question loads the local list, with five rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.until(() -> rows(list) == 5);

        // Clears the recorded dialog, so the next wait sees only a new one.
        ShadowAlertDialog.reset();
        // the user travels to Chiang Mai; MainActivity records the new fix
        TestSupport.moveTo(18.7883, 98.9853);
        MainActivity.lat = 18.7883;
        MainActivity.lng = 98.9853;
        // Reloading after the move finds a different city and asks with the change_location
        // message.
        pullDown(list);
        TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.change_location), shadowOf(ask).getMessage().toString());
        // Cancel keeps the earlier five rows with the same first row.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(300);
        assertEquals(5, rows(list));
        assertEquals("大皇宫", text(row(list, 0), R.id.tv_scenic_name));

        // back in Bangkok, the user leaves the list while it loads: nothing is asked
        ShadowAlertDialog.reset();
        MainActivity.lat = TestSupport.LAT;
        MainActivity.lng = TestSupport.LNG;
        pullDown(list);
        // The screen is destroyed while its reload is still running, and the idle gives the reply
        // time to arrive; no dialog may appear for a destroyed screen.
        screen.destroy();
        TestSupport.idle(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Links on a strategy page: a phone number opens the dialer, a pay link on a phone without WeChat says so. */
    @Test
    public void strategyPageLinks() {
        // With CALL_PHONE denied, the tel: link must still open the dialer through ACTION_DIAL,
        // which needs no permission.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("title", "曼谷三日经典行程").putExtra("url", "http://www.travelguide.example/tips/2.html")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView);
        // The test calls the page's WebViewClient directly, as the WebView would for a tapped
        // link.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "tel:+6621234567");
        TestSupport.idle(300);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+6621234567", dial.getDataString());

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that nothing resolves, so launching the pay link fails and the page shows its toast.
        shadowOf(app).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1");
        assertEquals("Couldn't launch WeChat !", ShadowToast.getTextOfLatestToast());
        // a scenic link without its picture id
        client.shouldOverrideUrlLoading(web, "scenicinfo://scenic_id=3");
    }

    private SenicAndStategyActiviy openCountry(int id, String name) {
        // what NavigateFragment sends for a country item
        Intent i = new Intent(app, SenicAndStategyActiviy.class).putExtra("area_mode_country", id).putExtra("country_name", name);
        // setup() runs create, start and resume, so the screen's fragments exist when it returns.
        return Robolectric.buildActivity(SenicAndStategyActiviy.class, i).setup().get();
    }

    /**
     * Breadth-first search over fragments and their child fragments: the list is copied so
     * children can be appended while the index walks on, null entries are skipped, the first
     * instance of type wins, and finding none throws AssertionError.
     */
    private static Fragment fragment(android.support.v4.app.FragmentActivity activity, Class<?> type) {
        List<Fragment> all = new ArrayList<Fragment>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f)) return f;
            List<Fragment> children = f == null ? null : f.getChildFragmentManager().getFragments();
            if (children != null) all.addAll(children);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static XListView listOf(android.support.v4.app.FragmentActivity activity, Class<?> type) {
        return (XListView) fragment(activity, type).getView().findViewById(R.id.list_view);
    }

    private static int rows(ListView list) {
        // Data rows only: XListView adds its refresh header and load-more footer to the count.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        // Builds a fresh view for data row i through the adapter, offset by the headers; it is not
        // the child on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The "查看更多" footer of an XListView: shown only while load-more is on. */
    private static View more(XListView list) {
        ListAdapter a = list.getAdapter();
        // The footer is the last adapter item, and its first child is the "more" view.
        return ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
    }

    private static boolean moreOffered(XListView list) {
        return more(list).getVisibility() == View.VISIBLE;
    }

    /** Scrolls to the end of the list and taps "查看更多". */
    private static void tapMore(XListView list) {
        // Scrolls by half a list height at most 30 times, stopping once the last position is
        // visible, so the footer is laid out before its visibility is checked.
        for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            TestSupport.idle(100);
        }
        assertTrue(moreOffered(list));
        more(list).performClick();
    }

    /** The text of the XListView's refresh header. */
    private static String refreshHint(XListView list) {
        ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
        // The header's hint text sits at child 1 of the header's first grandchild; the assertions
        // compare it with the loading and pull texts.
        ViewGroup content = (ViewGroup) ((ViewGroup) header.getChildAt(0)).getChildAt(0);
        return ((TextView) content.getChildAt(1)).getText().toString();
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pullDown(XListView list) {
        long t = SystemClock.uptimeMillis();
        // Down at y = 20, moves every 40 px down to y = 400 at times t + 40 … t + 400, then up at
        // t + 500.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    private static void enter(TextView box) {
        // Sends key down only; searchRules checks that a full down-and-up press still sends each
        // request just once.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }
}
