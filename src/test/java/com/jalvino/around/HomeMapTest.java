/*
 * Exercises the home map screen against the stub server's data, together with the search, route,
 * detail and web screens it opens. Most tests call start(), which stores the screen in the map
 * field. The list, row and marker helpers all read that field, so they work only after start() or
 * another assignment to map. Screens the map or the plan screen starts are rebuilt from the intent
 * that was sent. Answers are fed back with receiveResult, using the request intent peeked before
 * the child was built. Background loads are awaited through TestSupport.until, and settle() runs
 * after every test.
 */
package com.jalvino.around;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.jalvino.around.bean.response.PathResponseBean;
import com.jalvino.around.view.WebActivity;
import com.jalvino.around.view.discover.MapAcitvity;
import com.jalvino.around.view.discover.MapSearchActivity;
import com.jalvino.around.view.discover.MapSpotDetailActivity;
import com.jalvino.around.view.discover.PlanPathActivity;
import com.jalvino.around.view.scenicdetails.MapNavigateActivity;
import com.jalvino.around.view.scenicdetails.PlaneNavigateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the home map (MapAcitvity) and the screens it opens, on the stub server's world data, at Bangkok. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {
    /**
     * JUnit calls this after each test, handing cleanup to TestSupport.settle.
     */
    @After
    public void settle() {
        TestSupport.settle();
    }

    /**
     * The update download is expected to match this file's bytes as served by the stub server.
     */
    private static final String APK = "http://update.example/download/smAround_android_5.apk";
    /**
     * Shared by every helper below. start() and the direct builds in some tests replace it.
     */
    private MapAcitvity map;

    /** The home map as the launcher starts it, once its first list has loaded. */
    private MapAcitvity start() {
        Application app = RuntimeEnvironment.getApplication();
        // The screen is built with an explicit intent that has no action, the way the launcher
        // opens it. This differs from the ACTION_SEARCH start used in the Kunming test.
        map = Robolectric.buildActivity(MapAcitvity.class, new Intent(app, MapAcitvity.class)).setup().get();
        // rows() is empty until the first page arrives, so callers of start() can read the list at
        // once.
        TestSupport.until(() -> rows().size() > 0);
        return map;
    }

    private ListView list() {
        return (ListView) map.findViewById(R.id.lv_content);
    }

    /** Row i of the bottom list as the adapter draws it. */
    private View row(int i) {
        // The list has one header at adapter position 0, so row i sits at i + 1.
        return list().getAdapter().getView(i + 1, null, list());
    }

    private List<String> rows() {
        List<String> names = new ArrayList<String>();
        // Counts rows through the wrapped adapter, so the header and the "more" footer are left
        // out.
        int n = ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().getCount();
        for (int i = 0; i < n; i++) names.add(text(row(i), R.id.tv_name));
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void tapRow(int i) {
        // Position and id are both i + 1, matching what row() gives for the same row.
        list().performItemClick(row(i), i + 1, i + 1);
    }

    private boolean checked(int i) {
        View bg = row(i).findViewById(R.id.ll_bg);
        // A row shows as selected only when its ll_bg background is a plain colour equal to
        // checked_color. Any other drawable would fail the cast.
        return ((ColorDrawable) bg.getBackground()).getColor() == map.getResources().getColor(R.color.checked_color);
    }

    private AMap aMap() {
        return ((MapView) map.findViewById(R.id.map_view)).getMap();
    }

    /** A finger tap on the map where the numbered marker stands. */
    private void tapMarker(String title) {
        MapView view = (MapView) map.findViewById(R.id.map_view);
        // getMapScreenMarkers only lists markers inside the current view, so callers zoom out
        // first.
        for (Marker m : aMap().getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                // The marker's map position is turned into pixels, and the tap lands 4 pixels
                // above it, with the finger going down and up 50 ms apart.
                Point p = aMap().getProjection().toScreenLocation(m.getPosition());
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
                return;
            }
        }
        // A missing title means the marker is off screen or absent, and the test fails here.
        throw new AssertionError("no marker " + title + " on screen");
    }

    /** Opens the search screen the way the app just asked for it. */
    private static MapSearchActivity search(Activity from) {
        // Consumes the queued intent, so callers who need it for receiveResult must peek it first.
        return Robolectric.buildActivity(MapSearchActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Types into the search box and waits for the hints: [scenic guides, places]. */
    private static List<List<String>> hints(MapSearchActivity s, String typed) {
        ((EditText) s.findViewById(R.id.autotext)).setText(typed);
        ExpandableListView view = (ExpandableListView) s.findViewById(R.id.e_lv);
        List<List<String>> groups = new ArrayList<List<String>>();
        // Both groups are rebuilt from scratch on each pass. Clearing first keeps only the latest
        // pass.
        TestSupport.until(() -> {
            groups.clear();
            for (int g = 0; g < 2; g++) {
                List<String> names = new ArrayList<String>();
                for (int i = 0; i < view.getExpandableListAdapter().getChildrenCount(g); i++) {
                    names.add(text(view.getExpandableListAdapter().getChildView(g, i, false, null, view), R.id.tv_name));
                }
                groups.add(names);
            }
            // before the answer each group shows one "no result" row
            return !groups.equals(Arrays.asList(Arrays.asList(s.getString(R.string.no_result)),
                    Arrays.asList(s.getString(R.string.no_result))));
        });
        return groups;
    }

    /** Taps a hint and waits for the screen to hand its result back. */
    private static void pick(MapSearchActivity s, int group, int child) {
        ExpandableListView hints = (ExpandableListView) s.findViewById(R.id.e_lv);
        // A child's packed position is turned into its flat index so that the click reaches the
        // row inside the expanded group.
        int flat = hints.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        hints.performItemClick(hints.getExpandableListAdapter().getChildView(group, child, false, null, hints), flat, child);
        // The result code and intent are read after this, so they are only taken once the screen
        // is finishing.
        TestSupport.until(s::isFinishing);
    }

    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Reports an active, connected Wi-Fi network. The update test sets this before the screen
        // starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void placesNearMeByCategoryWithPaging() {
        TestSupport.device();
        start();
        // the first fix centres the map on me and loads the nearest scenic guides, nearest first
        assertEquals(TestSupport.LAT, aMap().getCameraPosition().target.latitude, 1e-6);
        assertEquals(Arrays.asList("1.大皇宫", "2.卧佛寺", "3.暹罗博物馆", "4.郑王庙"), rows());
        assertEquals("曼谷王朝的皇宫，泰国最著名的建筑群", text(row(0), R.id.tv_address));
        assertEquals("1km", text(row(0), R.id.tv_distance));
        assertEquals("http://image.travelguide.example/scenic/1/pic/cover.jpg", row(0).findViewById(R.id.iv_scenic).getTag());
        // markersOnMap() zooms out three times, and the zoom stays for the rest of the test.
        assertEquals(4, markersOnMap());

        // pull up with row 4 selected: "查看更多" loads the last page, and then offers no more
        tapRow(3);
        ViewGroup footer = (ViewGroup) list().getAdapter().getView(list().getAdapter().getCount() - 1, null, list());
        footer.getChildAt(0).performClick();
        TestSupport.until(() -> rows().get(0).equals("1.乍都乍周末市场"));
        assertEquals(1, rows().size());
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
        // The new page has a single row, and tapping it selects it even though row 4 of the old
        // page had been selected.
        tapRow(0); // the new page's only row selects
        assertTrue(checked(0));

        // Switching to food replaces the list with food places numbered from 1, with distances in
        // metres such as "515m".
        map.findViewById(R.id.rb_map_food).performClick();
        TestSupport.until(() -> rows().get(0).equals("1.鬼门炒粉"));
        assertEquals(Arrays.asList("1.鬼门炒粉", "2.痣姐餐厅", "3.耀华力路夜市", "4.颂丹泰菜"), rows());
        assertEquals("313 Maha Chai Rd, Samran Rat", text(row(0), R.id.tv_address));
        assertEquals("515m", text(row(0), R.id.tv_distance));
        // The helper waits for the row's picture to be drawn.
        TestSupport.untilPictureShown((ImageView) row(0).findViewById(R.id.iv_scenic));
    }

    /** Zooms out (three taps on "-") and counts the markers on the screen. */
    private int markersOnMap() {
        // Each tap on iv_down zooms out one step. After three taps, all four nearby markers fit on
        // screen.
        for (int i = 0; i < 3; i++) map.findViewById(R.id.iv_down).performClick();
        return aMap().getMapScreenMarkers().size();
    }

    @Test
    public void selectThenOpenAResult() {
        TestSupport.device();
        start();
        // Two zoom-outs are enough to bring marker 3 on screen for the tap below.
        map.findViewById(R.id.iv_down).performClick();
        map.findViewById(R.id.iv_down).performClick();

        // first tap on the map's marker 3 selects its row; a second tap on the row opens the plane guide
        tapMarker("3");
        assertTrue(checked(2));
        tapRow(2);
        Intent plane = shadowOf(map).getNextStartedActivity();
        assertEquals(PlaneNavigateActivity.class.getName(), plane.getComponent().getClassName());
        assertEquals(4, plane.getIntExtra("scenic_id", 0));

        // row taps move the selection; the map keeps one marker per row
        tapRow(0);
        tapRow(1);
        assertTrue(checked(1));
        assertFalse(checked(0));
        assertEquals(4, markersOnMap());
        tapRow(1);
        Intent guide = shadowOf(map).getNextStartedActivity();
        assertEquals(MapNavigateActivity.class.getName(), guide.getComponent().getClassName());
        // Row 2 leads to the map guide with scenic_id 2 and its centre coordinates.
        assertEquals(2, guide.getIntExtra("scenic_id", 0));
        assertEquals(13.7465, guide.getDoubleExtra("center_lat", 0), 1e-9);
        assertEquals(100.4927, guide.getDoubleExtra("center_lng", 0), 1e-9);

        map.findViewById(R.id.rb_map_food).performClick();
        TestSupport.until(() -> rows().get(0).equals("1.鬼门炒粉"));
        // The first tap selects and the second opens the spot detail, whose placeId identifies the
        // place for the detail screen.
        tapRow(0);
        tapRow(0);
        Intent spot = shadowOf(map).getNextStartedActivity();
        assertEquals("ChIJ_bkk_thipsamai", spot.getStringExtra("placeId"));
        Activity detail = Robolectric.buildActivity(MapSpotDetailActivity.class, spot).setup().get();
        // The detail is fetched after setup, so the name is awaited before the address is read.
        TestSupport.until(() -> text(detail.getWindow().getDecorView(), R.id.tv_spot_name).equals("鬼门炒粉"));
        assertEquals("313 Maha Chai Rd, Samran Rat", text(detail.getWindow().getDecorView(), R.id.tv_spot_address));
    }

    @Test
    public void searchAPlaceKeepsHistoryAndCategoryReloadsAroundMe() {
        TestSupport.device();
        start();
        map.findViewById(R.id.rl_search).performClick();
        // peek leaves the intent queued for search(), and the same intent is kept as the request
        // for receiveResult.
        Intent asked = shadowOf(map).peekNextStartedActivity();
        com.jalvino.around.bean.response.Location at =
                (com.jalvino.around.bean.response.Location) asked.getSerializableExtra("location");
        assertEquals(TestSupport.LAT, at.getLat(), 1e-6);
        MapSearchActivity s = search(map);
        // Group 0 holds scenic guides by name, and group 1 holds places as "name, address".
        assertEquals(Arrays.asList(Arrays.asList("卧佛寺", "双龙寺", "浅草寺"), Arrays.asList("金山寺, 344 Chakkraphatdi Phong Rd")),
                hints(s, "寺"));
        pick(s, 1, 0);
        // The two screens are built separately, so the search's result is handed to the map by
        // hand with the original request.
        shadowOf(map).receiveResult(asked, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals(Arrays.asList("1.金山寺"), rows());
        assertEquals(1, markersOnMap());
        // A picked place becomes the only row and marker, and the camera moves to its latitude.
        assertEquals(13.7538, aMap().getCameraPosition().target.latitude, 1e-6);

        // the search keeps its history until cleared
        map.findViewById(R.id.rl_search).performClick();
        asked = shadowOf(map).peekNextStartedActivity();
        s = search(map);
        ListView history = (ListView) s.findViewById(R.id.listview);
        // History row 0 is the place just picked, and the row after it is the clear action.
        assertEquals("金山寺, 344 Chakkraphatdi Phong Rd", text(history.getAdapter().getView(0, null, history), R.id.tv_name));
        View clear = history.getAdapter().getView(1, null, history);
        clear.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.until(() -> clear.getVisibility() == View.GONE);
        assertEquals(0, ((HeaderViewListAdapter) history.getAdapter()).getWrappedAdapter().getCount());

        // a category tile reloads around me
        s.findViewById(R.id.ll_food).performClick();
        // The food tile also ends the search with a result. Fed back with the same request, it
        // reloads the four food places around the current fix.
        shadowOf(map).receiveResult(asked, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        TestSupport.until(() -> rows().size() == 4);
        assertEquals("1.鬼门炒粉", rows().get(0));
    }

    @Test
    public void planARouteSwapAndDrive() {
        TestSupport.device();
        start();
        map.findViewById(R.id.iv_path).performClick();
        PlanPathActivity plan = Robolectric.buildActivity(PlanPathActivity.class, shadowOf(map).getNextStartedActivity())
                .setup().get();
        // The start field is prefilled with the "my location" label.
        assertEquals(map.getString(R.string.my_location), ((EditText) plan.findViewById(R.id.et_start_point)).getText().toString());

        plan.findViewById(R.id.et_end_point).performClick();
        Intent asked = shadowOf(plan).peekNextStartedActivity();
        MapSearchActivity s = search(plan);
        assertEquals(Arrays.asList("鬼门炒粉, 313 Maha Chai Rd, Samran Rat"), hints(s, "炒粉").get(1));
        pick(s, 1, 0);
        shadowOf(plan).receiveResult(asked, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // The end field shows only the place's name, without the address the hint displays.
        assertEquals("鬼门炒粉", ((EditText) plan.findViewById(R.id.et_end_point)).getText().toString());

        // After the swap the picked place is the start and "my location" is the end. The route is
        // asked for in that direction.
        plan.findViewById(R.id.iv_exchange_location).performClick();
        plan.findViewById(R.id.tv_confirm).performClick();
        final TextView info = (TextView) plan.findViewById(R.id.tv_path_info);
        TestSupport.until(() -> info.isShown());
        assertEquals("515 米 · 6 分钟", info.getText().toString());
        // 8 step points and the two ends; the (first) start end is the swapped-in place
        List<Marker> route = ((MapView) plan.findViewById(R.id.map_view)).getMap().getMapScreenMarkers();
        // The route draws 8 step markers and then the two ends. Index 8 is the start, the
        // swapped-in place at 13.7527, and index 9 is the end at TestSupport's latitude.
        assertEquals(10, route.size());
        assertEquals(13.7527, route.get(8).getPosition().latitude, 1e-9);
        assertEquals(TestSupport.LAT, route.get(9).getPosition().latitude, 1e-9);

        // Driving the same 515 m takes 1 minute instead of the 6 shown for the first mode.
        plan.findViewById(R.id.ll_drive).performClick();
        TestSupport.until(() -> info.getText().toString().equals("515 米 · 1 分钟"));
    }

    @Test
    public void aRouteSurvivesATurnAndAUserWhoLeavesWhileItLoads() {
        TestSupport.device();
        // The plan screen is opened directly with both ends, so it asks for the route as it
        // starts.
        Intent go = new Intent(RuntimeEnvironment.getApplication(), PlanPathActivity.class)
                .putExtra("startPosition", new PathResponseBean.Coordinate("我的位置", 13.7563, 100.5018))
                .putExtra("endPosition", new PathResponseBean.Coordinate("鬼门炒粉", 13.7527, 100.5048));
        // the phone turns on the route: the screen comes back with it
        ActivityController<PlanPathActivity> turned = Robolectric.buildActivity(PlanPathActivity.class, go).setup();
        TestSupport.until(() -> turned.get().findViewById(R.id.tv_path_info).isShown());
        // After recreate, the new instance must show the same route text and keep the panel
        // visible.
        turned.recreate();
        TestSupport.until(() -> "515 米 · 6 分钟".equals(((TextView) turned.get().findViewById(R.id.tv_path_info)).getText().toString()));
        assertTrue(turned.get().findViewById(R.id.tv_path_info).isShown());

        // on a slow line the wait is cancelled: one user goes back, one goes home; back home, the route shows
        CountDownLatch line = new CountDownLatch(1);
        TestSupport.watchRequests(uri -> {
            if (uri.getPath().equals("/api/directions")) line.await();
        });
        ActivityController<PlanPathActivity> home;
        try {
            // This screen's wait dialog is cancelled, then the screen is finished and destroyed
            // before the blocked answer can arrive.
            ActivityController<PlanPathActivity> gone = Robolectric.buildActivity(PlanPathActivity.class, go).setup();
            ShadowDialog.getLatestDialog().cancel();
            gone.get().finish();
            gone.pause().stop().destroy();
            home = Robolectric.buildActivity(PlanPathActivity.class, go).setup();
            ShadowDialog.getLatestDialog().cancel();
            // The second screen is only stopped, not destroyed, so the answer arrives while it is
            // in the background.
            home.pause().stop();
        } finally {
            // Releasing the latch and removing the watcher in finally keeps a failed assertion
            // from leaving later requests blocked.
            line.countDown();
            TestSupport.watchRequests(null);
        }
        TextView info = (TextView) home.get().findViewById(R.id.tv_path_info);
        // The route text is filled in while the screen is stopped, and must still be visible after
        // restart and resume.
        TestSupport.until(() -> "515 米 · 6 分钟".equals(info.getText().toString()));
        TestSupport.idle(300);
        home.restart().resume();
        assertTrue(info.isShown());
    }

    @Test
    public void anEmptyPullStillLetsTheNextPullAsk() {
        TestSupport.device();
        start();
        // in Chiang Mai there is no food near: the list keeps Bangkok's scenic page and its "more"
        TestSupport.moveTo(18.7883, 98.9853);
        // After moving, the distances are recomputed from Chiang Mai. A Bangkok value such as
        // "515m" has 4 characters, so a longer text means the new fix has been applied.
        TestSupport.until(() -> text(row(0), R.id.tv_distance).length() > 4);
        map.findViewById(R.id.rb_map_food).performClick();
        // No food is found near Chiang Mai, and the "no data" toast is awaited.
        TestSupport.until(() -> map.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
        ViewGroup footer = (ViewGroup) list().getAdapter().getView(list().getAdapter().getCount() - 1, null, list());
        // Each pull compares the toast count before and after, so an empty answer must not stop
        // the next pull from asking.
        for (int pull = 1; pull <= 2; pull++) { // each pull up asks, and finds nothing
            int toasts = ShadowToast.shownToastCount();
            footer.getChildAt(0).performClick();
            TestSupport.until(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(map.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void goingToBangkokFromChinaStartsANewList() {
        // The device is placed in Kunming, and the flag marks the next fix as the process's first.
        TestSupport.device(25.0389, 102.7183); // Kunming
        SMaoApplication.setIsFirst(true); // the process's first fix
        // opened around the weekend market (a scenic area's "search nearby"), with the market's page
        Intent around = new Intent(RuntimeEnvironment.getApplication(), MapAcitvity.class)
                .setAction(MapAcitvity.ACTION_SEARCH).putExtra("lat", 13.7999).putExtra("lng", 100.55);
        map = Robolectric.buildActivity(MapAcitvity.class, around).setup().get();
        // Both the market's page and the AlertDialog are awaited before the test answers the
        // dialog.
        TestSupport.until(() -> rows().size() > 0 && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("1.乍都乍周末市场", rows().get(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.until(() -> rows().get(0).equals("1.大皇宫"));
        // Bangkok's list is a first page: a pull down has no earlier page to go back to
        pullDown();
        TestSupport.idle(500);
        assertEquals("1.大皇宫", rows().get(0));
    }

    /** A finger pulling the list down from its top and letting go. */
    private void pullDown() {
        // The finger goes down at y 20, moves to y 400 in ten steps of 40, and lifts at t + 500.
        long t = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 40) {
            list().dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void newerVersionIsDownloadedThenOffered() throws Exception {
        TestSupport.device();
        onWifi();
        start();
        // The update is awaited in the app's external "app" folder, under the file name the stub
        // server serves.
        File apk = new File(map.getExternalFilesDir("app"), "smAround_android_5.apk");
        TestSupport.until(apk::exists);
        assertArrayEquals(get(APK).getBytes(StandardCharsets.UTF_8), Files.readAllBytes(apk.toPath()));

        // the next start offers the downloaded version with its note
        start();
        TestSupport.until(() -> updateNote() != null);
        assertEquals("1. 新增地图页的路线规划\n2. 修复已知问题", updateNote());
    }

    private static String updateNote() {
        // Looks through every shown dialog for the note view, and returns null when none has one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View note = d.findViewById(R.id.tv_update_content);
            if (note != null) return ((TextView) note).getText().toString();
        }
        return null;
    }

    @Test
    public void hotListAndDirectionsPagesOpenInTheWebView() throws Exception {
        TestSupport.device();
        start();
        // The hot list is opened in WebActivity, and the page's order puts the first scenic guide
        // ahead of the second.
        map.findViewById(R.id.ll_text).performClick();
        Activity hot = Robolectric.buildActivity(WebActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) hot.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("http://www.tripmap.example/index.php/Mobile/Recommend/hot_list", url);
        String page = get(url);
        assertTrue(page, page.contains("<title>热门景点</title>") && page.indexOf("大皇宫") < page.indexOf("卧佛寺"));

        // the "ask the way" page: type 1 + the scenic's English name, from one fix
        Intent ask = new Intent(map, WebActivity.class).putExtra("type", 1).putExtra("enName", "The Grand Palace");
        Activity dir = Robolectric.buildActivity(WebActivity.class, ask).setup().get();
        final WebView web = (WebView) dir.findViewById(R.id.webView);
        TestSupport.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://www.google.cn/maps/dir/13.7563,100.5018/TheGrandPalace", shadowOf(web).getLastLoadedUrl());
        assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("<title>前往 The Grand Palace</title>"));
    }

    // --- rules the jobs rest on ---

    @Test
    public void noDataNoRouteAndSameVersionSilence() throws Exception {
        // nothing near Paris: the "no data" toast, the list stays empty
        TestSupport.device(48.8566, 2.3522);
        onWifi();
        Application app = RuntimeEnvironment.getApplication();
        // The installed versionCode is set to 5, so the served version is not newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 5;
        // The stub's check counter is read before start, so a new check shows as a larger value.
        int checks = checks();
        map = Robolectric.buildActivity(MapAcitvity.class, new Intent(app, MapAcitvity.class)).setup().get();
        TestSupport.until(() -> app.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows().size());

        // the installed version is the newest: checked, and nothing said or downloaded
        TestSupport.until(() -> checks() > checks);
        // The test idles 500 ms after the check. No note, no file and an unchanged last toast show
        // that nothing was offered.
        TestSupport.idle(500);
        assertNull(updateNote());
        assertFalse(new File(map.getExternalFilesDir("app"), "smAround_android_5.apk").exists());
        assertEquals(app.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());

        // walking from Bangkok to Chiang Mai: no route
        Intent go = new Intent(app, PlanPathActivity.class)
                .putExtra("startPosition", new com.jalvino.around.bean.response.PathResponseBean.Coordinate("我的位置", 13.7563, 100.5018))
                .putExtra("endPosition", new com.jalvino.around.bean.response.PathResponseBean.Coordinate("双龙寺", 18.8049, 98.9216));
        // Walking from Bangkok to Chiang Mai finds no route, and only the toast is awaited.
        Robolectric.buildActivity(PlanPathActivity.class, go).setup();
        TestSupport.until(() -> "没有可用的路径".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int checks() throws Exception {
        String json = get("http://update.example/stub/upgrade/smAround_android");
        // Every non-digit is stripped and the rest is parsed. For example, "a1b2" would give 12,
        // so the value is only compared, before and after.
        return Integer.parseInt(json.replaceAll("\\D", ""));
    }
}
