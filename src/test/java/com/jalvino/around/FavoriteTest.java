/*
 * Robolectric tests that drive favourites, comments, sharing and error reports through the app's
 * own screens and check the results against the stub server. Most tests first call signUp, which
 * registers a fresh member over HTTP and stores that user in shared preferences. The app's screens
 * and the post helper then both send that member's access token. Each test acts on views, waits
 * with TestSupport.until for a toast or for view text, and then reads the server's state directly
 * through isFav, areaComments and get to confirm what the screen claimed.
 */
package com.jalvino.around;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.view.ScenicCommentActivity;
import com.jalvino.around.view.WebActivity;
import com.jalvino.around.view.mine.MyCollectActivity;
import com.jalvino.around.view.mine.MyCommentActivity;
import com.jalvino.around.view.scenicdetails.ErrorMessageActivity;
import com.jalvino.around.widget.customdialog.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: favourites, comments, share and error reports, as a member registered on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    /**
     * JUnit runs this after every test, including failed ones, so TestSupport.settle always gets a
     * chance to run before the next test.
     */
    @After
    public void settle() {
        TestSupport.settle();
    }

    /** An area and a strategy of the stub server's world data. */
    private static final int AREA = 1, TIP = 1;
    /**
     * These must match the stub server's data for AREA and TIP exactly, because shows compares
     * whole view texts with equals rather than contains.
     */
    private static final String AREA_NAME = "大皇宫", TIP_NAME = "泰国签证与入境全攻略",
            TIP_URL = "http://www.travelguide.example/tips/1.html";

    /**
     * Replaced before every test by setUp; it serves resource strings, the package manager, the
     * clipboard and started-activity checks.
     */
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.device();
    }

    // ---- jobs ----

    @Test
    public void favouriteAnAreaFromItsShareDialog() throws Exception {
        // A fresh member has no favourites, which is why the dialog is expected to start with
        // icon_faver.
        signUp();
        ScenicGuideTest.deviceWithLocationService();
        // The map's more button builds and shows the ShareDialog; the idle gives its first
        // favourite check time to finish before the icon is read.
        Activity guide = ScenicGuideTest.openMap(AREA);
        guide.findViewById(R.id.iv_actionbar_more).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        TestSupport.idle(300);
        assertEquals(R.mipmap.icon_faver, icon(dialog));

        // The reset is needed so the count below covers only this tap's toasts.
        ShadowToast.reset();
        dialog.findViewById(R.id.ll_faver).performClick();
        TestSupport.until(() -> ShadowToast.showedToast(app.getString(R.string.collect_success)));
        TestSupport.idle(500);
        assertEquals(1, ShadowToast.shownToastCount()); // one tap, one add, one toast
        assertEquals(R.mipmap.icon_favered, icon(dialog));
        // Type 1 is the area type, the same value areaDialog passes as its last constructor
        // argument.
        assertTrue(isFav(AREA, 1));

        // Opened again, the dialog asks the server and shows the favourite; a second tap cancels it.
        ShareDialog again = areaDialog(guide);
        again.show();
        // The answer arrives asynchronously, so the test polls until the icon changes instead of
        // asserting at once.
        TestSupport.until(() -> icon(again) == R.mipmap.icon_favered);
        again.findViewById(R.id.ll_faver).performClick();
        TestSupport.until(() -> ShadowToast.showedToast(app.getString(R.string.cancel_collect_success)));
        assertEquals(R.mipmap.icon_faver, icon(again));
        assertFalse(isFav(AREA, 1));
    }

    @Test
    public void myFavouritesListAreasAndStrategies() throws Exception {
        signUp();
        // A plain Activity is enough as the host, so no map or location setup is needed just to
        // favourite the area.
        areaDialog(Robolectric.setupActivity(Activity.class)).show();
        ((ShareDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ll_faver).performClick();
        TestSupport.until(() -> ShadowToast.showedToast(app.getString(R.string.collect_success)));
        ShadowToast.reset();
        // The strategy page is opened with type 5, and isFav below checks the strategy under that
        // same type.
        ShareDialog tipDialog = strategyShareDialog(TIP_URL, 5);
        tipDialog.findViewById(R.id.ll_faver).performClick();
        TestSupport.until(() -> ShadowToast.showedToast(app.getString(R.string.collect_success)));
        assertTrue(isFav(TIP, 5));

        MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class,
                new Intent(app, MyCollectActivity.class)).setup().get();
        // Both names must appear somewhere in the ViewPager's view tree, so this covers the area
        // list and the strategy list together.
        TestSupport.until(() -> shows(mine.findViewById(R.id.vp), AREA_NAME) && shows(mine.findViewById(R.id.vp), TIP_NAME));
    }

    @Test
    public void myFavouritesShowAfterARotationOrWithTheServerDown() throws Exception {
        signUp();
        // The favourite is added straight through the API, so this test exercises only the listing
        // screen. An errorCode of "1" is the success value every check in this class expects.
        Map<String, Object> fav = new LinkedHashMap<String, Object>();
        fav.put("favId", AREA);
        fav.put("type", 1);
        assertEquals("1", post("/me/add_favorite/v2", fav).get("errorCode").getAsString());
        ActivityController<MyCollectActivity> c = Robolectric.buildActivity(MyCollectActivity.class,
                new Intent(app, MyCollectActivity.class)).setup();
        TestSupport.until(() -> shows(c.get().findViewById(R.id.vp), AREA_NAME));
        // The recreated activity has a new view tree, so the pager's adapter is awaited before its
        // content is checked.
        c.recreate(); // the screen turned: both lists come again into the restored screen
        TestSupport.until(() -> ((ViewPager) c.get().findViewById(R.id.vp)).getAdapter() != null);
        assertTrue(shows(c.get().findViewById(R.id.vp), AREA_NAME));

        // The finally block restarts the server even if the wait fails, so later tests still have
        // it.
        StubServer.stop(); // no answer at all: the empty view, not a blank screen
        try {
            MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class,
                    new Intent(app, MyCollectActivity.class)).setup().get();
            TestSupport.until(() -> mine.findViewById(R.id.rl_nothing).getVisibility() == View.VISIBLE);
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void commentOnAnArea() throws Exception {
        // The returned account supplies the nickName that the new comment row must show as its
        // author.
        LoginAccountInfo me = signUp();
        ScenicCommentActivity comments = openComments();
        ((EditText) comments.findViewById(R.id.et_comment)).setText("金碧辉煌，值得一去");
        comments.findViewById(R.id.tv_send).performClick();
        TestSupport.until(() -> shows(comments.findViewById(R.id.lv_scenic_comment), "金碧辉煌，值得一去"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.comment_success)));
        assertTrue(shows(comments.findViewById(R.id.lv_scenic_comment), me.nickName));
        // A successful send must empty the input box.
        assertEquals("", ((EditText) comments.findViewById(R.id.et_comment)).getText().toString());
        // The comment is confirmed through the public per-area list as well as on screen.
        assertTrue(areaComments().toString().contains("金碧辉煌，值得一去"));
    }

    @Test
    public void myCommentsSwipeToDelete() throws Exception {
        signUp();
        // objId is sent as a String here, unlike the numeric favId in the favourite request.
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("objId", String.valueOf(AREA));
        param.put("content", "排队很久");
        param.put("type", 1);
        assertEquals("1", post("/me/comment/add/v2", param).get("errorCode").getAsString());

        MyCommentActivity mine = Robolectric.buildActivity(MyCommentActivity.class,
                new Intent(app, MyCommentActivity.class)).setup().get();
        ViewGroup list = (ViewGroup) mine.findViewById(R.id.sm_listview);
        // Each row shows the comment text and a source label built from "来自：" and the area name.
        TestSupport.until(() -> shows(list, "排队很久") && shows(list, "来自：" + AREA_NAME));
        // In a row, child 0 is the content that slides and child 1 holds the menu; the first child
        // of that menu is the delete button.
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        swipeLeft(list, row);
        // A negative left edge means the content moved off to the left and uncovered the menu.
        assertTrue("row slid open", row.getChildAt(0).getLeft() < 0);
        View delete = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("删除", ((TextView) delete).getText().toString());
        delete.performClick();
        TestSupport.until(() -> mine.findViewById(R.id.rl_nothing).getVisibility() == View.VISIBLE);
        assertFalse(areaComments().toString().contains("排队很久"));
        // type=0 lists the member's own comments; the token is URL-encoded because it travels in
        // the query string.
        assertEquals(0, get("/me/comment/list?type=0&access_token=" + token()).getAsJsonObject("result")
                .getAsJsonArray("comments").size());
    }

    @Test
    public void twoCommentsDeletedQuicklyBothGo() throws Exception {
        signUp();
        // The three comments are posted in this order, and the list shows newest first, so row 0
        // is 第三条 and row 1 is 第二条.
        for (String text : new String[]{"第一条", "第二条", "第三条"}) {
            Map<String, Object> param = new LinkedHashMap<String, Object>();
            param.put("objId", String.valueOf(AREA));
            param.put("content", text);
            param.put("type", 1);
            assertEquals("1", post("/me/comment/add/v2", param).get("errorCode").getAsString());
        }
        MyCommentActivity mine = Robolectric.buildActivity(MyCommentActivity.class,
                new Intent(app, MyCommentActivity.class)).setup().get();
        ViewGroup list = (ViewGroup) mine.findViewById(R.id.sm_listview);
        TestSupport.until(() -> list.getChildCount() == 3); // newest first
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        // A real sleep is used instead of idling the looper, so the first delete's answer is not
        // yet handled when the second tap happens.
        Thread.sleep(500); // the second 删除 before the first one's answer is shown
        ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
        // Two deletes out of three leave only the oldest comment.
        TestSupport.until(() -> list.getChildCount() == 1);
        assertTrue(shows(list, "第一条"));
    }

    @Test
    public void shareAStrategyToAnInstalledApp() throws Exception {
        // Registering a package under this name makes the share target look installed to the
        // dialog.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weixin);
        signUp(); // a country's strategy list opens the page with the member's token (StategyFragment.actionStart)
        // The page URL carries the member's token and type 112, yet the shared link checked below
        // is TIP_URL + "/type/2", without the token.
        ShareDialog dialog = strategyShareDialog(TIP_URL + "?access_token=" + token(), 112);

        dialog.findViewById(R.id.ll_share_to_weixin).performClick();
        // The share intent is taken before waiting, since it was started synchronously by the
        // click.
        Intent sent = shadowOf(app).getNextStartedActivity();
        TestSupport.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(TIP_NAME, sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(TIP_URL + "/type/2"));

        // Copy link must place exactly the link that share sent onto the clipboard.
        dialog.findViewById(R.id.ll_copy_link).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TIP_URL + "/type/2", clip.getPrimaryClip().getItemAt(0).getText().toString()); // what share sends
        assertEquals(app.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportAnErrorOnAnArea() throws Exception {
        LoginAccountInfo me = signUp();
        Activity guide = Robolectric.setupActivity(Activity.class);
        ShareDialog dialog = areaDialog(guide);
        dialog.show();
        dialog.findViewById(R.id.ll_report_error).performClick();
        // The report button starts ErrorMessageActivity from the host activity and passes the area
        // id as an int extra.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(ErrorMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AREA, next.getIntExtra("scenicId", 0));

        ErrorMessageActivity report = Robolectric.buildActivity(ErrorMessageActivity.class, next).setup().get();
        ((EditText) report.findViewById(R.id.et_input_text)).setText("开放时间写错了");
        report.findViewById(R.id.tv_submit).performClick();
        // A successful submit finishes the activity, so polling isFinishing is a way to wait for
        // the server's answer.
        TestSupport.until(report::isFinishing);
        assertEquals(app.getString(R.string.tks_your_feedback), ShadowToast.getTextOfLatestToast());
        JsonObject stored = null;
        // The stub's feedback store is scanned for this report's text, and the last matching entry
        // is kept.
        for (JsonElement e : get("/stub/feedback").getAsJsonArray("result")) {
            if (e.toString().contains("开放时间写错了")) stored = e.getAsJsonObject();
        }
        assertEquals("景区错误反馈", stored.get("type").getAsString());
        assertEquals(AREA, stored.get("scenicId").getAsInt()); // which area the report is about
        assertEquals(me.uid, stored.get("uid").getAsString());
    }

    // ---- rules ----

    @Test
    public void withoutAnAccountTheServerRefusesAndTheAppShowsWhy() throws Exception {
        SharedPreferencesUtil.setUserInfo(new LoginAccountInfo()); // logged out, as PersonDataActivity does
        ShareDialog dialog = areaDialog(Robolectric.setupActivity(Activity.class));
        dialog.show();
        dialog.findViewById(R.id.ll_faver).performClick();
        // With no stored account, the request goes out without a member and the refusal surfaces
        // as a toast, while the icon stays unfavourited.
        TestSupport.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.icon_faver, icon(dialog));

        ShadowToast.reset();
        ScenicCommentActivity comments = openComments();
        ((EditText) comments.findViewById(R.id.et_comment)).setText("好");
        comments.findViewById(R.id.tv_send).performClick();
        TestSupport.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyTextIsRefusedOnTheDevice() throws Exception {
        signUp();
        ScenicCommentActivity comments = openComments();
        ((EditText) comments.findViewById(R.id.et_comment)).setText("   ");
        comments.findViewById(R.id.tv_send).performClick();
        assertEquals(app.getString(R.string.please_enter_comment_content), ShadowToast.getTextOfLatestToast());

        Intent intent = new Intent(app, ErrorMessageActivity.class).putExtra("scenicId", AREA);
        ErrorMessageActivity report = Robolectric.buildActivity(ErrorMessageActivity.class, intent).setup().get();
        // The input box is left empty; the report must stay open and show its own prompt.
        report.findViewById(R.id.tv_submit).performClick();
        assertEquals(app.getString(R.string.please_describe_error), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        // The idle gives any stray request time to reach the server before the comment list is
        // checked for emptiness.
        TestSupport.idle(300);
        assertEquals(0, get("/me/comment/list?type=0&access_token=" + token()).getAsJsonObject("result")
                .getAsJsonArray("comments").size());
    }

    @Test
    public void shareToAnAppNotInstalledFails() {
        // No package was installed in this test, so the ll_share_to_qq target is absent and the
        // share must fail.
        strategyShareDialog(TIP_URL, 5).findViewById(R.id.ll_share_to_qq).performClick();
        TestSupport.until(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- the user's steps ----

    private static ShareDialog areaDialog(Activity host) {
        // The dialog is only built, not shown; callers that tap its views show it first or use the
        // latest dialog.
        return new ShareDialog(host, AREA_NAME, "http://image.travelguide.example/scenic/1/pic/cover.jpg", "",
                "曼谷王朝的皇宫", AREA, 1);
    }

    /** A strategy page as a strategy list opens it; the page's share link (authshare type 0) opens the dialog. */
    private ShareDialog strategyShareDialog(String url, int type) {
        // These extras match what a strategy list passes to WebActivity; the id is sent as a
        // String.
        Intent intent = new Intent(app, WebActivity.class).putExtra("title", TIP_NAME).putExtra("url", url)
                .putExtra("image_url", "http://image.travelguide.example/tips/1/main.jpg")
                .putExtra("short_note", "落地签、电子签怎么选？").putExtra("type", type).putExtra("isfav", "0")
                .putExtra("id", String.valueOf(TIP));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView);
        // Feeding the authshare URL to the shadow's WebViewClient stands in for the page's share
        // link, and that link opens the ShareDialog.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "authshare://type=0");
        TestSupport.idle(300);
        // This relies on the dialog opened by the link being the most recent one Robolectric
        // recorded.
        return (ShareDialog) ShadowDialog.getLatestDialog();
    }

    private ScenicCommentActivity openComments() {
        // Here scenicId is passed as a String, while ErrorMessageActivity receives it as an int.
        Intent intent = new Intent(app, ScenicCommentActivity.class).putExtra("scenicId", String.valueOf(AREA))
                .putExtra("type", ScenicCommentActivity.SCENIC);
        ScenicCommentActivity comments = Robolectric.buildActivity(ScenicCommentActivity.class, intent).setup().get();
        // The idle lets the comment list finish its first load before the caller acts on the
        // screen.
        TestSupport.idle(300);
        return comments;
    }

    private static void swipeLeft(ViewGroup list, View row) {
        // The swipe starts 10 px inside the row's right edge at its vertical centre and moves left
        // in five steps of a sixth of the width each, every 20 ms. For a 600 px row, x goes 590,
        // 490, 390, 290, 190, 90, and the finger lifts at 90 at 120 ms. The final idle lets the
        // slide settle.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 6f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - row.getWidth() * 5 / 6f, y, 0));
        TestSupport.idle(400);
    }

    private static int icon(ShareDialog dialog) {
        // The Robolectric shadow reports which resource id the drawable was inflated from, so the
        // icon can be compared with R.mipmap ids.
        return shadowOf(((ImageView) dialog.findViewById(R.id.iv_collect)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A depth-first search that returns true as soon as any TextView's whole text equals the
     * wanted text; partial matches do not count.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // ---- the server, over HTTP ----

    /** Signs up a new member as PhoneSignInActivity does and keeps the user the way it does after register. */
    private LoginAccountInfo signUp() throws IOException {
        // The number is 139 followed by the last eight digits of the microsecond clock,
        // zero-padded. For example, a nanoTime of 123456789012345 gives 123456789012, modulo 1e8
        // that is 56789012, so the phone is 13956789012. This gives each test its own member.
        String phone = "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("sendType", 1);
        p.put("phone", phone);
        p.put("type", 1);
        p.put("versionCode", 12);
        assertEquals("1", post("/member/send_verification", p).get("errorCode").getAsString());
        // The verification code is read back from the stub's record of sent SMS rather than from a
        // device.
        String code = get("/stub/sms/" + phone).getAsJsonObject("result").get("code").getAsString();
        p.clear();
        p.put("verification", code);
        p.put("phone", phone);
        p.put("password", "secret1");
        p.put("IMEI", EncryptionManager.getIMEI(app));
        p.put("platform", "android");
        JsonObject r = post("/member/register", p);
        LoginAccountInfo info = new Gson().fromJson(r.getAsJsonObject("result").get("info"), LoginAccountInfo.class);
        // Storing the account is what lets the app's screens and post() carry this member's access
        // token from now on.
        SharedPreferencesUtil.setUserInfo(info);
        return info;
    }

    private String token() throws IOException {
        // The token is URL-encoded because it goes into query strings; post sends the raw token
        // inside the JSON body.
        return URLEncoder.encode(EncryptionManager.getAccessToken(app), "UTF-8");
    }

    private boolean isFav(int id, int type) throws IOException {
        return get("/api/favorite/check?fav_id=" + id + "&type=" + type + "&access_token=" + token())
                .getAsJsonObject("result").get("is_fav").getAsBoolean();
    }

    private static JsonArray areaComments() throws IOException {
        return get("/me/comment/list?obj_id=" + AREA + "&type=1&page_size=50&page=1").getAsJsonObject("result")
                .getAsJsonArray("comments");
    }

    private JsonObject post(String path, Map<String, Object> param) throws IOException {
        // Every POST uses this envelope: the platform name, the current access token, and the
        // call's own fields nested under param.
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("platformType", "Android");
        body.put("accessToken", EncryptionManager.getAccessToken(app));
        body.put("param", param);
        return http(path, new Gson().toJson(body));
    }

    private static JsonObject get(String path) throws IOException {
        return http(path, null);
    }

    /**
     * With a body the request is a JSON POST; with null it is a plain GET. HttpURLConnection
     * throws an IOException from getInputStream on an error status, and that fails the calling
     * test.
     */
    private static JsonObject http(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.tourapp.example" + path).openConnection();
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
