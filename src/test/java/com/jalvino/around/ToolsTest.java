/*
 * Drives the weather, city search, currency and translation screens under Robolectric against the
 * stub server that TestSupport.device starts. open builds and sets up a screen, and started and
 * pick replay a startActivityForResult round trip. They check the intent the parent sent, open the
 * picker with that same intent, tap a row, and hand the picker's result code and intent back to
 * the parent through receiveResult. Expected weather and rates are read from the server's own data
 * (serverWeather, Data.load) rather than fixed in the test. After each test, settle waits for the
 * app's background threads so that no late answer reaches the next test.
 */
package com.jalvino.around;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvino.around.bean.response.CityEntity;
import com.jalvino.around.bean.response.WeatherResponse;
import com.jalvino.around.bean.response.WeathersEntity;
import com.jalvino.around.db.TranslateEntity;
import com.jalvino.around.view.discover.CountryList;
import com.jalvino.around.view.discover.LanguageList;
import com.jalvino.around.view.discover.MoneyActivity;
import com.jalvino.around.view.discover.SearchCityActivity;
import com.jalvino.around.view.discover.TranslateActivity;
import com.jalvino.around.view.discover.WeatherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 13: weather with city search, exchange rates, translation. Each screen is started the way
 * DiscoverFragment starts it: new Intent(context, Screen.class), no extras.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * Without this wait, a web call or picture load still running on the app's threads could post
     * its answer into the following test's main looper.
     */
    @After
    public void settle() {
        TestSupport.settle();
    }


    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned screen is
     * showing and has already begun its first loads.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Each open calls TestSupport.device(), so the server, permissions and Bangkok location
        // are set up before the screen starts, whichever test calls it first.
        return open(screen, new Intent(TestSupport.device(), screen));
    }

    private static String text(Activity a, int id) {
        // A view id missing from the layout gives a NullPointerException, and one that is not a
        // TextView gives a ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen a click started for a result, checked against the class and request code. */
    private static ShadowActivity.IntentForResult started(Activity parent, Class<?> screen, int requestCode) {
        // This takes the entry out of the shadow's queue; if the click started nothing, it is null
        // and the next line throws NullPointerException instead of an assertion message.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Opens the picker a click started, taps the row showing the text and hands its result back. */
    private static <T extends Activity> void pick(Activity parent, Class<T> picker, int requestCode, String row) {
        ShadowActivity.IntentForResult started = started(parent, picker, requestCode);
        // The picker gets the very intent the parent sent, so any extras the parent put in reach
        // it as they would on a device.
        T list = open(picker, started.intent);
        // Both pickers used here are expected to show their rows in a ListView with id
        // lv_language_list.
        shadowOf((ListView) list.findViewById(R.id.lv_language_list)).clickFirstItemContainingText(row);
        // Finishing shows the row click set a result and closed the picker; only then are its
        // result code and intent read.
        assertTrue(list.isFinishing());
        // receiveResult calls the parent's onActivityResult with the request code recorded for
        // this intent, as returning from the picker would.
        shadowOf(parent).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private static WeathersEntity serverWeather(String city) throws Exception {
        // Reads the same answer the app receives, so the assertions follow the server's data; the
        // city name goes into the query unencoded, which holds for the plain ASCII names used
        // here.
        try (InputStream in = new URL("http://api.tripguide.example/strategy/weather/v3?city=" + city).openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), WeatherResponse.class)
                    .getResult().getWeathers();
        }
    }

    private static ExpandableListView cityTab(SearchCityActivity a, int tab) {
        // Finds a tab by the tag FragmentPagerAdapter gives its pages, "android:switcher:<pager
        // id>:<position>". If that page is not added yet, findFragmentByTag gives null and this
        // throws; the null checks in the waits only cover a page without a view.
        return (ExpandableListView) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView();
    }

    /** The tab's group titles, each followed by its city names. */
    private static List<String> groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each entry reads as "S: 上海 三亚": the group title, a colon, then each city name after
            // a space; a group with no cities gives just "S:".
            StringBuilder s = new StringBuilder(adapter.getGroup(g).toString()).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                s.append(' ').append(((CityEntity) adapter.getChild(g, c)).getName());
            }
            out.add(s.toString());
        }
        return out;
    }

    @Test
    public void weatherShowsGuangzhouThenACityPickedFromTheSearch() throws Exception {
        final WeatherActivity weather = open(WeatherActivity.class);
        // Guangzhou is the city the screen shows with no extras; the wait covers the web call that
        // fills it.
        TestSupport.until(() -> text(weather, R.id.tv_city_name).equals("广州"));
        WeathersEntity gz = serverWeather("GuangZhou");
        // The asserts treat temperature1 as the day's high and temperature2 as its low.
        int high = Integer.parseInt(gz.day0.getTemperature1()), low = Integer.parseInt(gz.day0.getTemperature2());
        assertTrue(high >= low);
        assertEquals("GuangZhou", text(weather, R.id.tv_spell));
        assertEquals(gz.day0.getStatus1(), text(weather, R.id.tv_weather));
        assertEquals(high + "°", text(weather, R.id.tv_high_t));
        assertEquals(low + "°", text(weather, R.id.tv_low_t));
        // The current temperature is shown with a degree sign, which is stripped; it must lie
        // within today's low to high.
        int now = Integer.parseInt(text(weather, R.id.tv_temperature).replace("°", ""));
        assertTrue(now >= low && now <= high);
        // Later days show low then high, e.g. a low of 20 and a high of 28 read "20°/28°".
        assertEquals(gz.day1.getTemperature2() + "°/" + gz.day1.getTemperature1() + "°", text(weather, R.id.tv_tomorrow_wea));
        assertEquals(gz.day2.getTemperature2() + "°/" + gz.day2.getTemperature1() + "°", text(weather, R.id.tv_af_tomorrow_wea));

        weather.findViewById(R.id.ll_city_name).performClick();
        ShadowActivity.IntentForResult toSearch = started(weather, SearchCityActivity.class, 202);
        final SearchCityActivity search = open(SearchCityActivity.class, toSearch.intent);
        // The wait watches tab 1, but the next line reads tab 0 at once, so both tabs are expected
        // to be filled by the same load.
        TestSupport.until(() -> cityTab(search, 1) != null && cityTab(search, 1).getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(Arrays.asList("B: 北京", "C: 成都", "G: 广州", "H: 杭州", "S: 上海 三亚", "X: 西安"),
                groups(cityTab(search, 0)));
        assertEquals(Arrays.asList("B: 巴黎", "D: 东京 大阪", "M: 曼谷", "N: 纽约", "P: 普吉", "Q: 清迈", "S: 首尔", "X: 悉尼"),
                groups(cityTab(search, 1)));

        EditText box = (EditText) search.findViewById(R.id.autotext);
        box.setText("tokyo");
        // IME_ACTION_SEND starts the search; the lower-case English name "tokyo" is expected to
        // match 东京.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestSupport.until(() -> cityTab(search, 1).getExpandableListAdapter().getGroupCount() == 1);
        // The search filters both tabs: tab 0 keeps no group because no city in it matches.
        assertEquals(Arrays.asList(), groups(cityTab(search, 0)));
        assertEquals(Arrays.asList("D: 东京"), groups(cityTab(search, 1)));
        shadowOf(cityTab(search, 1)).clickFirstItemContainingText("东京");
        assertTrue(search.isFinishing());
        Intent picked = shadowOf(search).getResultIntent();
        // The picked row's result carries the English name, which is what the weather screen
        // queries next.
        assertEquals("Tokyo", picked.getStringExtra("cityEn"));
        shadowOf(weather).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), picked);

        TestSupport.until(() -> text(weather, R.id.tv_city_name).equals("东京"));
        WeathersEntity tokyo = serverWeather("Tokyo");
        // The spelling line shows the Chinese reading, "DongJing", not the English name "Tokyo"
        // sent to the server.
        assertEquals("DongJing", text(weather, R.id.tv_spell));
        assertEquals(tokyo.day0.getTemperature1() + "°", text(weather, R.id.tv_high_t));
        assertEquals(tokyo.day1.getTemperature2() + "°/" + tokyo.day1.getTemperature1() + "°", text(weather, R.id.tv_tomorrow_wea));
    }

    /** Turned while its cities load, the city picker fills the tabs it shows. */
    @Test
    public void cityPickerTurnedKeepsItsCities() {
        // The controller is kept so that recreate can destroy the screen and build a new one, as
        // turning the device does.
        ActivityController<SearchCityActivity> c = Robolectric.buildActivity(SearchCityActivity.class,
                new Intent(TestSupport.device(), SearchCityActivity.class)).setup();
        c.recreate();
        // After recreate, c.get() is the new screen, so this waits for the new instance's tabs to
        // fill even though the first load began on the destroyed one.
        TestSupport.until(() -> cityTab(c.get(), 1) != null && cityTab(c.get(), 1).getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(Arrays.asList("B: 北京", "C: 成都", "G: 广州", "H: 杭州", "S: 上海 三亚", "X: 西安"),
                groups(cityTab(c.get(), 0)));
    }

    @Test
    public void moneyConvertsAnAmountToThePickedCurrency() {
        final MoneyActivity money = open(MoneyActivity.class);
        // CNY is the source currency the screen starts with.
        assertEquals("CNY", text(money, R.id.tv_code_from));
        money.findViewById(R.id.ll_currency_to).performClick();
        // Request code 301 is expected for the currency picker; the row 韩元 is the Korean won, so
        // the target code becomes KRW.
        pick(money, CountryList.class, 301, "韩元");
        assertEquals("KRW", text(money, R.id.tv_code_to));

        ((EditText) money.findViewById(R.id.et_amount)).setText("100");
        money.findViewById(R.id.tv_convert).performClick();
        TestSupport.until(() -> text(money, R.id.tv_money_result).length() > 0);
        // the server's rates: CNY and KRW in yuan
        JsonObject rates = Data.load("tools/rates.json", JsonObject.class);
        JsonObject cur = rates.getAsJsonObject("currencies");
        // Each currency's "cny" value is its worth in yuan, so the amount is 100 × CNY.cny ÷
        // KRW.cny; e.g. with 1 and 0.005 that is 100 × 1 ÷ 0.005 = 20000.
        double expected = 100 * cur.getAsJsonObject("CNY").get("cny").getAsDouble() / cur.getAsJsonObject("KRW").get("cny").getAsDouble();
        // The result is expected as "100 CNY = <value> KRW"; split on spaces, the number is part 3
        // and the code part 4.
        String[] shown = text(money, R.id.tv_money_result).split(" ");
        assertEquals("100 CNY =", shown[0] + " " + shown[1] + " " + shown[2]);
        assertEquals("KRW", shown[4]);
        // The tolerance is a relative 1e-5 of the expected value, which leaves room for rounding
        // in the shown number.
        assertEquals(expected, Double.parseDouble(shown[3]), expected * 1e-5);
        assertEquals("更新时间：" + rates.get("updateTime").getAsString(), text(money, R.id.tv_update_time));
    }

    @Test
    public void translateShowsTheTranslationAndKeepsTheHistory() {
        final TranslateActivity translate = open(TranslateActivity.class);
        assertEquals("中文简体", text(translate, R.id.tv_lang_from));
        translate.findViewById(R.id.tv_lang_to).performClick();
        // Request code 402 is expected for the language picker; 法语 is French.
        pick(translate, LanguageList.class, 402, "法语");
        assertEquals("法语", text(translate, R.id.tv_lang_to));

        ((EditText) translate.findViewById(R.id.et_translate_input)).setText("我想去机场");
        translate.findViewById(R.id.tv_translate).performClick();
        TestSupport.until(() -> text(translate, R.id.tv_translate_result).length() > 0);
        assertEquals("je veux aller à l'aéroport", text(translate, R.id.tv_translate_result));

        // the history survives the screen: a new one lists it from the database
        translate.finish();
        TranslateActivity again = open(TranslateActivity.class);
        ListView history = (ListView) again.findViewById(R.id.lv_translate_history);
        // Exactly one row is expected, so the history must have been empty when this test began.
        assertEquals(1, history.getAdapter().getCount());
        TranslateEntity past = (TranslateEntity) history.getAdapter().getItem(0);
        assertEquals("我想去机场", past.originText);
        assertEquals("je veux aller à l'aéroport", past.transText);
        // The stored type joins the source and target language codes, here Chinese to French.
        assertEquals("zh-fra", past.type);
    }

    @Test
    public void emptyAmountUnknownCityAndUnknownTextAreTold() {
        MoneyActivity money = open(MoneyActivity.class);
        money.findViewById(R.id.tv_convert).performClick();
        // With no amount the screen only shows a toast and leaves the result empty.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(money, R.id.tv_money_result));

        final SearchCityActivity search = open(SearchCityActivity.class);
        TestSupport.until(() -> cityTab(search, 0) != null && cityTab(search, 0).getExpandableListAdapter().getGroupCount() > 0);
        EditText box = (EditText) search.findViewById(R.id.autotext);
        box.setText("Atlantis");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The toast names the query exactly as typed.
        TestSupport.until(() -> "没有找到城市：Atlantis".equals(ShadowToast.getTextOfLatestToast()));
        // The six groups are the full list tab 0 showed before the search, so a search that finds
        // nothing leaves the lists as they were.
        assertEquals(6, cityTab(search, 0).getExpandableListAdapter().getGroupCount());

        final TranslateActivity translate = open(TranslateActivity.class);
        ((EditText) translate.findViewById(R.id.et_translate_input)).setText("你好火星");
        translate.findViewById(R.id.tv_translate).performClick();
        // The toast names only the part that could not be translated, 火星, not the whole input.
        TestSupport.until(() -> "无法翻译：火星".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(translate, R.id.tv_translate_result));
        // A failed translation adds no history row.
        assertEquals(0, ((ListView) translate.findViewById(R.id.lv_translate_history)).getAdapter().getCount());
    }
}
