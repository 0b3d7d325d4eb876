/*
 * Drives the feedback screens under Robolectric by building a screen, tapping its views, and
 * checking the toasts, dialogs and intents that result. next() rebuilds whichever screen was
 * started from the very intent that was sent, so extras pass from step to step the way they would
 * on a phone. step() builds a mid-wizard screen directly, with a SuggestAppBean under "bean".
 * Posted feedback is read back from the stub server's inbox, so a submit must have completed
 * before inbox() is called. refused() covers the negative case, and settle() runs after each test.
 */
package com.jalvino.around;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvino.around.bean.SuggestAppBean;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.view.MainActivity;
import com.jalvino.around.view.SenicAndStategyActiviy;
import com.jalvino.around.view.discover.WherePlayActivity;
import com.jalvino.around.view.mine.AboutSanmaoActivity;
import com.jalvino.around.view.mine.AppIsGoodActivity;
import com.jalvino.around.view.mine.AppSuggestActivity;
import com.jalvino.around.view.mine.CommentAppActivity;
import com.jalvino.around.view.mine.SelectSuggestActivity;
import com.jalvino.around.view.mine.SettingActivity;
import com.jalvino.around.view.mine.SuggestActivity;
import com.jalvino.around.view.mine.WhatScenicActivity;
import com.jalvino.around.view.mine.WhatStategyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.World;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: the rating wizard, the suggestion screen, settings and about. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * JUnit calls this after each test, whether it passed or failed, and the cleanup is left to
     * TestSupport.settle.
     */
    @After
    public void settle() {
        TestSupport.settle();
    }


    @Test
    public void badRatingWalksTheChosenStepsAndPostsTheWholeBean() throws Exception {
        // Each test calls TestSupport.device() before building any activity.
        TestSupport.device();
        AppIsGoodActivity rate = Robolectric.buildActivity(AppIsGoodActivity.class).setup().get();
        // Tapping the bad rating starts the next step. next() takes that started intent and builds
        // SelectSuggestActivity from it, so whatever the rating screen put in the intent carries
        // on.
        rate.findViewById(R.id.tv_bad).performClick();
        SelectSuggestActivity select = next(rate, SelectSuggestActivity.class);
        // All four reasons are ticked, so the wizard goes on to every follow-up step, ending with
        // WherePlay, WhatScenic, WhatStategy and AppSuggest.
        for (int id : new int[]{R.id.checkbox1, R.id.checkbox2, R.id.checkbox3, R.id.checkbox4}) {
            ((CheckBox) select.findViewById(id)).setChecked(true);
        }
        select.findViewById(R.id.tv_next).performClick();

        // Where to play: the open areas come from the server; a tap opens that area.
        WherePlayActivity where = next(select, WherePlayActivity.class);
        final ViewGroup open = (ViewGroup) where.findViewById(R.id.flowLaout);
        // The open areas arrive from the server after the screen is set up. Reading the flow
        // layout before it has children would compare an empty list.
        TestSupport.until(() -> open.getChildCount() > 0);
        List<String> shown = new ArrayList<String>(), expected = new ArrayList<String>();
        for (int i = 0; i < open.getChildCount(); i++) shown.add(((TextView) open.getChildAt(i)).getText().toString());
        // An area counts as open when its status is anything but "2". Both lists keep server
        // order, so the equality below also checks the order.
        for (World.Country c : World.countries()) if (!"2".equals(c.status)) expected.add(c.name);
        assertEquals(expected, shown);
        TextView firstArea = (TextView) open.getChildAt(0);
        firstArea.performClick();
        // getNextStartedActivity pops this intent. Without the pop, the later next(where, ...)
        // would get the area screen instead of WhatScenicActivity.
        Intent area = shadowOf(where).getNextStartedActivity();
        assertEquals(SenicAndStategyActiviy.class.getName(), area.getComponent().getClassName());
        assertEquals(shown.get(0), area.getStringExtra("country_name"));
        // The continent picker fills the wish; countries already open cannot be ticked.
        where.findViewById(R.id.tv_choose_city).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup europe = (ViewGroup) picker.findViewById(R.id.fl_europe);
        CheckBox wish = null;
        for (int i = 0; i < europe.getChildCount(); i++) {
            CheckBox box = (CheckBox) europe.getChildAt(i);
            // A box is clickable exactly when its country is not among the open areas shown. The
            // first clickable box becomes the wish, so the test needs at least one European
            // country that is not open.
            assertEquals(!shown.contains(box.getText().toString()), box.isClickable());
            if (wish == null && box.isClickable()) wish = box;
        }
        wish.performClick();
        picker.findViewById(R.id.tv_enter).performClick();
        // The wish text is the fixed prefix followed by the ticked country's label, and the same
        // string must come back as the bean's place.
        String place = "我想要去: " + wish.getText();
        assertEquals(place, ((EditText) where.findViewById(R.id.et_input_suggest)).getText().toString());
        where.findViewById(R.id.tv_submit).performClick();

        // The submit's intent is the next one still queued, since the area tap's intent was
        // already taken.
        WhatScenicActivity scenic = next(where, WhatScenicActivity.class);
        ((EditText) scenic.findViewById(R.id.et_input_suggest)).setText("卢浮宫");
        scenic.findViewById(R.id.tv_next).performClick();
        WhatStategyActivity strategy = next(scenic, WhatStategyActivity.class);
        ((CheckBox) strategy.findViewById(R.id.checkbox1)).setChecked(true);
        ((CheckBox) strategy.findViewById(R.id.checkbox3)).setChecked(true);
        // Only boxes 1 and 3 are ticked here, and the tip checked at the end is built from exactly
        // these two.
        strategy.findViewById(R.id.tv_next).performClick();
        final AppSuggestActivity last = next(strategy, AppSuggestActivity.class);
        ((EditText) last.findViewById(R.id.et_input_suggest)).setText("地图加载太慢");
        last.findViewById(R.id.tv_submit).performClick();

        // The submit first posts and only then starts the home screen. The wait uses peek so that
        // the intent stays queued for the get on the next line.
        TestSupport.until(() -> shadowOf(last).peekNextStartedActivity() != null);
        Intent home = shadowOf(last).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is expected on the home intent, which lets the wizard's screens
        // below MainActivity be dropped.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(last.getString(R.string.thanks_for_you), ShadowToast.getTextOfLatestToast());
        // The stored app_advise starts with the typed text, a space and the phone-model label.
        // Only this prefix is matched, because whatever follows the label is not checked.
        JsonObject sent = inbox("app_advise", "地图加载太慢 手机型号：");
        assertEquals(0, sent.get("is_good").getAsInt());
        assertEquals(place, sent.get("place").getAsString());
        assertEquals("卢浮宫", sent.get("spot").getAsString());
        // The two ticked types come back joined with spaces before and after, two spaces between
        // them. The assertion holds that exact spacing.
        assertEquals(" 美食  酒店 ", sent.get("tip").getAsString());
    }

    /** The open areas not loaded (no network): the continent picker still takes the wish. */
    @Test
    public void wishIsPickedWhenTheOpenAreasDoNotLoad() {
        TestSupport.device();
        // The bean says the user came by the advice path, standing in for the steps skipped by
        // building WherePlayActivity directly.
        SuggestAppBean bean = new SuggestAppBean();
        bean.setApp_advise("true");
        // With the stub server stopped the area request cannot succeed. The finally block restarts
        // the server even if an assertion throws, so later tests still have it.
        StubServer.stop();
        try {
            WherePlayActivity where = step(WherePlayActivity.class, bean);
            // Each pass of the wait taps again and so may open another picker. The loop ends once
            // the latest dialog has the Europe group.
            TestSupport.until(() -> {
                where.findViewById(R.id.tv_choose_city).performClick();
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.fl_europe) != null;
            });
            // With no open areas loaded, nothing is excluded, so the first box is taken without
            // checking whether it is clickable.
            CheckBox wish = (CheckBox) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.fl_europe)).getChildAt(0);
            wish.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter).performClick();
            assertEquals("我想要去: " + wish.getText(), ((EditText) where.findViewById(R.id.et_input_suggest)).getText().toString());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void suggestionIsPostedWithItsLabel() throws Exception {
        TestSupport.device();
        // The saved user's account is what the contact field is prefilled with. The uid "42" must
        // reach the server as the number 42.
        LoginAccountInfo user = new LoginAccountInfo();
        user.uid = "42";
        user.account = "13800138000";
        SharedPreferencesUtil.setUserInfo(user);
        SuggestActivity screen = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        assertEquals("13800138000", ((EditText) screen.findViewById(R.id.et_input_phone)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_input_suggest)).setText("  希望支持离线地图  ");
        ((EditText) screen.findViewById(R.id.et_input_phone)).setText("me@example.com");
        screen.findViewById(R.id.tv_submit).performClick();

        // The screen finishes itself once the post is done, so waiting on isFinishing orders the
        // inbox read after the post.
        TestSupport.until(screen::isFinishing);
        assertEquals(screen.getString(R.string.tks_your_feedback), ShadowToast.getTextOfLatestToast());
        JsonObject sent = inbox("content", "希望支持离线地图");
        assertEquals("意见反馈", sent.get("type").getAsString());
        assertEquals(42, sent.get("uid").getAsInt());
        // The typed contact replaces the prefilled phone number in what is sent.
        assertEquals("me@example.com", sent.get("contact").getAsString());
    }

    @Test
    public void settingsShowVersionClearTheCacheRateAndAbout() throws Exception {
        Application app = TestSupport.device();
        // A 3072-byte file placed in the cache directory should be reported as 3072 / 1024 = 3.0,
        // shown as "3.0KB".
        File cached = new File(app.getCacheDir(), "images/a.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[3072]);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V2.6.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        TextView cache = (TextView) settings.findViewById(R.id.tv_cache);
        assertEquals("3.0KB", cache.getText().toString());

        // Clearing removes the file itself and resets the label to "0B", not just the label.
        settings.findViewById(R.id.ll_clear_data).performClick();
        assertEquals("0B", cache.getText().toString());
        assertFalse(cached.exists());
        assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());

        // Rating from settings opens a market details view for this package. The same intent is
        // expected from CommentAppActivity.
        settings.findViewById(R.id.ll_grade).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.jalvino.around"), store.getData());

        settings.findViewById(R.id.ll_about_sanmao).performClick();
        AboutSanmaoActivity about = next(settings, AboutSanmaoActivity.class);
        assertEquals("V2.6.0", ((TextView) about.findViewById(R.id.tv_version_code)).getText().toString());
    }

    @Test
    public void goodRatingOffersTheStoreOrGoesOnToTheSuggestion() throws Exception {
        TestSupport.device();
        AppIsGoodActivity rate = Robolectric.buildActivity(AppIsGoodActivity.class).setup().get();
        // A good rating leads to the store offer, not to the reasons step.
        rate.findViewById(R.id.tv_good).performClick();
        CommentAppActivity comment = next(rate, CommentAppActivity.class);
        // Popping the store intent here leaves the no-comment intent as the next one that next()
        // reads.
        comment.findViewById(R.id.tv_go_cmment).performClick();
        Intent store = shadowOf(comment).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.jalvino.around"), store.getData());

        comment.findViewById(R.id.tv_no_comment).performClick();
        final AppSuggestActivity last = next(comment, AppSuggestActivity.class);
        ((EditText) last.findViewById(R.id.et_input_suggest)).setText("很好用");
        last.findViewById(R.id.tv_submit).performClick();
        TestSupport.until(() -> shadowOf(last).peekNextStartedActivity() != null);
        // The good path stores its text under add_evaluate, sets is_good to 1 and sends app_advise
        // as an empty string.
        JsonObject sent = inbox("add_evaluate", "很好用 手机型号：");
        assertEquals(1, sent.get("is_good").getAsInt());
        assertEquals("", sent.get("app_advise").getAsString());
    }

    @Test
    public void eachStepRefusesAnIncompleteAnswer() {
        TestSupport.device();
        // Nothing is ticked, so the next tap must be refused.
        SelectSuggestActivity select = Robolectric.buildActivity(SelectSuggestActivity.class).setup().get();
        refused(select, R.id.tv_next, select.getString(R.string.please_select_one));

        // The same bean is handed to every step below, and each screen is checked with its input
        // left empty.
        SuggestAppBean bean = new SuggestAppBean();
        bean.setApp_advise("true");
        WherePlayActivity where = step(WherePlayActivity.class, bean);
        refused(where, R.id.tv_submit, where.getString(R.string.input_text));
        WhatScenicActivity scenic = step(WhatScenicActivity.class, bean);
        refused(scenic, R.id.tv_next, scenic.getString(R.string.input_text));
        WhatStategyActivity strategy = step(WhatStategyActivity.class, bean);
        refused(strategy, R.id.tv_next, "请选择一种类型哦");
        // "Other" ticked without its text refuses even with another box ticked.
        ((CheckBox) strategy.findViewById(R.id.checkbox1)).setChecked(true);
        ((CheckBox) strategy.findViewById(R.id.checkbox5)).setChecked(true);
        assertEquals(View.VISIBLE, strategy.findViewById(R.id.et_input_suggest).getVisibility());
        refused(strategy, R.id.tv_next, strategy.getString(R.string.input_text));
        AppSuggestActivity last = step(AppSuggestActivity.class, bean);
        ((EditText) last.findViewById(R.id.et_input_suggest)).setText("   ");
        refused(last, R.id.tv_submit, last.getString(R.string.input_text));

        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        refused(suggest, R.id.tv_submit, suggest.getString(R.string.pls_enter_suggest));
        // The refused submit must also leave the screen open.
        assertFalse(suggest.isFinishing());
    }

    /** The screen the activity started, opened with the intent it sent. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The intent is consumed, so a second call on the same screen sees the next started intent
        // or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The screen is built from the sent intent itself, so its extras, such as the bean, reach
        // the new screen unchanged.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T extends Activity> T step(Class<T> cls, SuggestAppBean bean) {
        // Builds a step screen on its own, skipping the earlier steps, with the bean as the only
        // extra.
        return Robolectric.buildActivity(cls, new Intent().putExtra("bean", bean)).setup().get();
    }

    /** Taps the button: a toast with this text, no next screen and no web call (no waiting dialog). */
    private static void refused(Activity screen, int button, String toast) {
        // Resetting first makes the latest toast and dialog come only from this tap, not from
        // setup or an earlier call.
        ShadowToast.reset();
        ShadowDialog.reset();
        screen.findViewById(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A waiting dialog would mean a request had started, so its absence stands for "nothing
        // was sent".
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The last entry of the stub server's feedback inbox whose field starts with the prefix. */
    private static JsonObject inbox(String field, String prefix) throws Exception {
        JsonObject found = null;
        // The inbox is fetched fresh on each call, as UTF-8 JSON whose "result" array holds the
        // stored posts.
        try (Reader r = new InputStreamReader(new URL("http://127.0.0.1/stub/feedback").openStream(),
                StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("result")) {
                JsonElement v = e.getAsJsonObject().get(field);
                // Entries without the field are skipped. When several entries match, the one
                // furthest along the array wins, because found is overwritten.
                if (v != null && v.getAsString().startsWith(prefix)) found = e.getAsJsonObject();
            }
        }
        // The message names the prefix, so a failed lookup shows which post was missing.
        assertNotNull("not stored: " + prefix, found);
        return found;
    }
}
