/*
 * Robolectric tests of the offline packages: a country's download sheet with its city filter,
 * ticked rows and progress states, and an area package started from the map guide's download
 * dialog. phone() starts each test with the location service bound, one DownloadService controller
 * bound for bind intents, and the stub line reset. Each test opens screens with sheet(), ticks
 * rows with tap(), presses download and polls with until(). until() also hands the app's started
 * service intents to that same service controller, so downloads run only while a test waits. Every
 * screen opened goes into screens, and close() tears them down before the service.
 */
package com.jalvino.around;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.PicBean;
import com.jalvino.around.download.DownloadService;
import com.jalvino.around.view.navigate.DownloadDialogActivity;
import com.jalvino.around.view.scenicdetails.MapNavigateActivity;
import com.jalvino.around.widget.DLChildLinearLayout;
import com.jalvino.around.widget.customdialog.DownloadDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.World;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: offline packages of a country (the scenic list's sheet) and of one area (its guide), opened offline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class OfflineTest {
    /**
     * The application from deviceWithLocationService; its connectivity, broadcasts and external
     * files directory are what the download code sees.
     */
    private Application app;
    /**
     * One controller per test: created and bound in phone(), fed start intents in until(),
     * destroyed last in close().
     */
    private ServiceController<DownloadService> service;
    /**
     * Every activity controller a test opens, so close() can pause, stop and destroy each in the
     * order added.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The phone: the stub server, the guide's location service and the download service the OS would run. */
    @Before
    public void phone() throws Exception {
        app = ScenicGuideTest.deviceWithLocationService();
        service = Robolectric.buildService(DownloadService.class).create();
        // Maps a bind intent for DownloadService to this controller's binder, so the sheet, the
        // guide's dialog and the start intents that until() forwards all reach one service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
                new ComponentName(app, DownloadService.class), service.get().onBind(null));
        get("/stub/zip/line?ms=0&status=0");
        get("/scenic/zip/v2?country_id=1"); // the server builds its packages once, as a CDN has them ready
    }

    @After
    public void close() {
        // Screens are destroyed before the service their bind intents were mapped to.
        TestSupport.settle();
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        service.destroy();
    }

    @Test
    public void countryPackageFiltersTicksDownloadsAndResumesOnWifiAfterALostConnection() throws Exception {
        // Filtered to "清迈", country 1's list has a single group, which holds area 7's row.
        DownloadDialogActivity sheet = sheet(1, "清迈");
        assertEquals(1, list(sheet).getExpandableListAdapter().getGroupCount());
        // tap() waits for row 7 to be laid out, then clicks it through the list, which ticks its
        // box.
        tap(sheet, 7);
        assertTrue(((CheckBox) row(sheet, 7).findViewById(R.id.cb_item_choose)).isChecked());
        get("/stub/zip/line?ms=500");
        sheet.findViewById(R.id.btn_download).performClick(); // on a mobile network the user confirms first
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The pattern needs a nonzero percent: "37%" matches, "0%" does not, so some bytes have
        // arrived before the connection is cut.
        until(() -> state(sheet, 7).matches("[1-9]\\d*%"));

        network(-1); // the connection goes while the package is coming
        // With no network and the server stopped, the running transfer fails and the row must show
        // a state starting with "已暂停". The finally restarts the server even if the wait times out,
        // so later steps and tests still have it.
        StubServer.stop();
        try {
            until(() -> state(sheet, 7).startsWith("已暂停"));
        } finally {
            StubServer.start();
        }
        get("/stub/zip/line?ms=0");
        // Setting the network sends no broadcast by itself; the CONNECTIVITY_ACTION broadcast on
        // the next line is what the app reacts to.
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> state(sheet, 7).equals("已下载"));
        assertEquals("双龙寺下载完成", toast());
        // The line's report of its last request must hold a Range header with a nonzero start,
        // such as "bytes=4096-"; "bytes=0-" would fail, since that would mean a fresh start.
        assertTrue(get("/stub/zip/line").matches(".*\"bytes=[1-9]\\d*-\".*")); // it went on from where it stopped
        File scenics = app.getExternalFilesDir("scenics");
        // The saved zip must equal the server's zip byte for byte, so the part fetched after the
        // resume joined the part kept from before.
        assertArrayEquals(bytes("/zip/7.zip"), Files.readAllBytes(new File(scenics, "7.zip").toPath()));
        assertTrue(new File(scenics, "scenic/7/7.json").isFile());
    }

    @Test
    public void areaPackageFromTheGuideDownloadsAndTheSheetKnowsIt() throws Exception {
        // The guide is loaded before Wi-Fi is set, and the download icon is tapped only after.
        MapNavigateActivity guide = ScenicGuideTest.openMap(2);
        network(ConnectivityManager.TYPE_WIFI);
        guide.findViewById(R.id.ll_download).performClick();
        // The dialog may appear only after the guide has more work to do, so the test polls for a
        // showing DownloadDialog.
        until(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog && ShadowDialog.getLatestDialog().isShowing());
        DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
        int size = bytes("/zip/2.zip").length;
        // Integer division floors the size to whole megabytes: a zip of 3,500,000 bytes gives 3417
        // KB, then 3, so the label reads "下载离线数据包(3M)".
        assertEquals("下载离线数据包(" + size / 1024 / 1024 + "M)", ((TextView) dialog.findViewById(R.id.btn_download)).getText().toString());
        dialog.findViewById(R.id.btn_download).performClick();
        // The queue toast is plain text, read with getTextOfLatestToast; the completion toast has
        // a view, read with toast().
        assertEquals(guide.getString(R.string.add_in_download_queue), ShadowToast.getTextOfLatestToast());
        until(() -> toast().equals("卧佛寺下载完成"));
        assertTrue(new File(app.getExternalFilesDir("scenics"), "scenic/2/2.json").isFile());
        // A sheet opened after the guide's download must show area 2 as done, so both screens see
        // the same download state.
        DownloadDialogActivity sheet = sheet(1, "曼谷");
        until(() -> state(sheet, 2).equals("已下载"));
    }

    @Test
    public void theGuideOpensFromTheUnpackedPackageWithTheServerStopped() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // The whole package of area 1 is downloaded while the server runs; after it stops,
        // everything the guide loads must come from disk.
        download(1, "曼谷");
        World.Scenic s = World.scenic(1);
        StubServer.stop();
        try {
            Intent intent = new Intent(app, MapNavigateActivity.class)
                    .putExtra("scenic_id", 1).putExtra("center_lat", s.lat).putExtra("center_lng", s.lng);
            // Registered in screens so close() destroys it; loaded() waits until the header shows
            // the area's name.
            ActivityController<MapNavigateActivity> c = Robolectric.buildActivity(MapNavigateActivity.class, intent).setup();
            screens.add(c);
            MapNavigateActivity guide = ScenicGuideTest.loaded(c.get(), s);
            guide.findViewById(R.id.iv_actionbar_list).performClick();
            List<String> names = new ArrayList<>(), files = new ArrayList<>();
            // The list icon starts the spot list, whose "broadCastPointBeans" extra carries every
            // broadcast point; the loop collects their names and every icon, picture and audio
            // URL.
            for (Object o : (List<?>) shadowOf(guide).getNextStartedActivity().getSerializableExtra("broadCastPointBeans")) {
                BroadCastPointBean p = (BroadCastPointBean) o;
                names.add(p.getName());
                files.addAll(Arrays.asList(p.getIcon_url(), p.getPic_url()));
                for (PicBean pic : p.getPics()) files.add(pic.getPic_url());
                for (AudioBean a : p.getAudios()) files.add(a.getAudio_url());
            }
            for (World.Spot spot : s.markers.spots) { // the secret spot's too: near enough to be told
                for (World.Point p : spot.broadcast_points) assertTrue(p.name, names.contains(p.name));
            }
            for (String f : files) assertTrue(f, f.startsWith("file://") && new File(URI.create(f).getPath()).isFile());
            // At least one collected path runs through a "/secret/" directory.
            assertTrue(files.toString().contains("/secret/"));
            for (World.Tile t : s.tiles) { // where the map's tile provider looks first
                // Built from each tile's level, row and column: level 17, row 3, column 5 gives
                // ".../map/17/compose_gmap_m_zh-CN_cn_3_5.png".
                String tile = "scenic/1/scenic/1/map/" + t.level + "/compose_gmap_m_zh-CN_cn_" + t.row + "_" + t.col + ".png";
                // decodeFile returns null for a missing or unreadable file, so the getWidth call
                // then fails the test.
                assertEquals(256, BitmapFactory.decodeFile(new File(app.getExternalFilesDir("scenics"), tile).getPath()).getWidth());
            }
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void failuresOnTheLineShowPausedOthersFailedAndEitherCanBeTickedAgain() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        DownloadDialogActivity sheet = sheet(1, "曼谷");
        // The row is ticked and download pressed on Wi-Fi; the start intent reaches the service
        // only inside until(), so the network dropped next is already gone when the task starts.
        tap(sheet, 3);
        sheet.findViewById(R.id.btn_download).performClick();
        network(-1); // code 2: no network when the task starts
        until(() -> state(sheet, 3).equals("已暂停 0%"));

        network(ConnectivityManager.TYPE_WIFI);
        get("/stub/zip/line?status=500"); // code 3: the server fails
        // A paused row can be ticked again.
        tap(sheet, 3);
        sheet.findViewById(R.id.btn_download).performClick();
        // A server error ends in "下载失败", not in a paused state.
        until(() -> state(sheet, 3).equals("下载失败"));

        get("/stub/zip/line?status=0");
        // A failed row can be ticked again, and with the status reset it completes.
        tap(sheet, 3);
        sheet.findViewById(R.id.btn_download).performClick();
        until(() -> state(sheet, 3).equals("已下载"));
    }

    @Test
    public void aDoneRowIsStoredAndLockedUntilANewVersionIsPublishedWhichReplacesTheOldFiles() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Downloads area 8 fully through a sheet filtered to "普吉".
        download(8, "普吉");
        // Written into the unpacked directory; if it is gone after the update, the new version
        // replaced that directory rather than merging into it.
        File old = new File(app.getExternalFilesDir("scenics"), "scenic/8/old.png"); // a file only the old version had
        Files.write(old.toPath(), new byte[]{1});
        DownloadDialogActivity again = sheet(1, "普吉");
        until(() -> state(again, 8).equals("已下载"));
        // The download button's label before the tap, to show that tapping a done row changes
        // nothing.
        CharSequence label = ((TextView) again.findViewById(R.id.btn_download)).getText();
        tap(again, 8);
        // The done row's box is disabled, so the tap ticks nothing and the label stays the same.
        assertFalse(((CheckBox) row(again, 8).findViewById(R.id.cb_item_choose)).isEnabled());
        assertEquals(label, ((TextView) again.findViewById(R.id.btn_download)).getText());

        get("/stub/zip/publish/8");
        DownloadDialogActivity later = sheet(1, "普吉");
        until(() -> state(later, 8).equals("有新版本"));
        tap(later, 8);
        // A row with a newer version can be ticked, unlike a done row.
        assertTrue(((CheckBox) row(later, 8).findViewById(R.id.cb_item_choose)).isChecked());
        later.findViewById(R.id.btn_download).performClick();
        until(() -> state(later, 8).equals("已下载"));
        assertFalse(old.exists());
        assertTrue(new File(app.getExternalFilesDir("scenics"), "scenic/8/8.json").isFile());
    }

    /** Opens the country's sheet as the scenic list's download icon does and picks the city in its filter. */
    private DownloadDialogActivity sheet(int countryId, String city) {
        // Opened with the country in "countryId"; setup() takes it through create, start and
        // resume, and the controller is kept for close().
        ActivityController<DownloadDialogActivity> c = Robolectric.buildActivity(DownloadDialogActivity.class,
                new Intent(app, DownloadDialogActivity.class).putExtra("countryId", countryId)).setup();
        screens.add(c);
        DownloadDialogActivity sheet = c.get();
        // The list fills asynchronously, so the filter is used only once groups exist.
        until(() -> list(sheet).getExpandableListAdapter().getGroupCount() > 0);
        sheet.findViewById(R.id.ll_city_filter).performClick();
        // The city popup's content view is read as a ViewGroup whose first child holds one
        // TextView per city; each one whose text matches is clicked, and if none matches the
        // header check below fails.
        ViewGroup cities = (ViewGroup) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
        for (int i = 0; i < cities.getChildCount(); i++) {
            if (((TextView) cities.getChildAt(i)).getText().toString().equals(city)) cities.getChildAt(i).performClick();
        }
        assertEquals(city, ((TextView) sheet.findViewById(R.id.tv_type)).getText().toString());
        return sheet;
    }

    /** Ticks one area in the sheet and downloads it to the end. */
    private void download(int scenicId, String city) {
        // Always country 1; only the city filter varies.
        DownloadDialogActivity sheet = sheet(1, city);
        tap(sheet, scenicId);
        sheet.findViewById(R.id.btn_download).performClick();
        until(() -> state(sheet, scenicId).equals("已下载"));
    }

    private static ExpandableListView list(Activity sheet) {
        return (ExpandableListView) sheet.findViewById(R.id.elv_scenic_list);
    }

    private static DLChildLinearLayout row(Activity sheet, int scenicId) {
        // Rows are tagged with their scenic id, boxed to an Integer; null while the row is not
        // laid out.
        return (DLChildLinearLayout) list(sheet).findViewWithTag(scenicId);
    }

    private static String state(Activity sheet, int scenicId) {
        DLChildLinearLayout row = row(sheet, scenicId);
        // The third child of a row holds its state text; an empty string for a missing row lets
        // until() conditions return false instead of throwing.
        return row == null ? "" : ((TextView) row.getChildAt(2)).getText().toString();
    }

    private void tap(Activity sheet, int scenicId) {
        until(() -> row(sheet, scenicId) != null);
        ExpandableListView list = list(sheet);
        View row = row(sheet, scenicId);
        // Clicks through performItemClick with the row's adapter position and id, so the list's
        // item click listener runs as for a finger.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static String toast() {
        // Completion toasts carry a TextView; with no toast, or a view of another type, this
        // returns an empty string.
        View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private void network(int type) {
        // A negative type means no active network at all; otherwise a connected network of that
        // type. No broadcast is sent.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Waits as TestSupport.until does, while the OS hands what the app started (not bound) to DownloadService. */
    private void until(Callable<Boolean> condition) {
        TestSupport.until(() -> {
            // Drains every queued start intent on each poll; only those with an action and aimed
            // at DownloadService go to the service, the rest are dropped. The condition is checked
            // after draining.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getAction() != null && i.getComponent() != null && DownloadService.class.getName().equals(i.getComponent().getClassName())) {
                    service.withIntent(i).startCommand(0, 1);
                }
            }
            return condition.call();
        });
    }

    private static byte[] bytes(String path) throws Exception {
        // Reads the whole body from the stub's host; get() decodes it as UTF-8 to drive the stub
        // and read its reports.
        try (InputStream in = new URL("http://cdn.travelguide.example" + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String get(String path) throws Exception {
        return new String(bytes(path), StandardCharsets.UTF_8);
    }
}
