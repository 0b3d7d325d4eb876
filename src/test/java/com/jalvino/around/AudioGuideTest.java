/*
 * Tests the audio guide end to end under Robolectric: the map screen, spot list, intro and spot
 * players, voice choice and playback driven by location, against the test server's World data.
 * Setup registers every audio URL of areas 1 and 7 with the shadow media player and creates
 * AudioService by hand. startService calls are only queued, so serve() hands them to that service,
 * and the local until runs serve() on every poll. The test registers itself on EventBus to gather
 * every AudioEvent code, and reads playback through AudioService's static mMediaPlayer. Play
 * counts come from the server's counter endpoint, by area and audio type.
 */
package com.jalvino.around;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.audio.AudioUtil;
import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.service.AudioService;
import com.jalvino.around.service.LocationService;
import com.jalvino.around.utils.DateUtil;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.view.AskWayActivity;
import com.jalvino.around.view.PlayActivity;
import com.jalvino.around.view.PlayNavigateActivity;
import com.jalvino.around.view.ScenicCommentActivity;
import com.jalvino.around.view.SpotPlayActivity;
import com.jalvino.around.view.VoiceSetActivity;
import com.jalvino.around.view.WebActivity;
import com.jalvino.around.view.navigate.ScenicSpotsActivity;
import com.jalvino.around.view.scenicdetails.MapNavigateActivity;
import com.jalvino.around.view.scenicdetails.ScenicPhotoActivity;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.World;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the audio guide (players, spot list, voices, auto-play by location) on the stub server's audio. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class AudioGuideTest {
    /**
     * Length in ms that every registered audio reports; seek targets and the shown end time are
     * derived from it.
     */
    private static final int DURATION = 2000;
    private Application app;
    private ServiceController<AudioService> audio;
    /**
     * Start ids handed to AudioService, one higher for each intent delivered.
     */
    private int starts;
    private final Set<Integer> codes = new HashSet<>();

    /**
     * The phone's part: its media stack can open every audio the areas name (Robolectric's MediaPlayer needs each
     * source registered; the stream reports itself fully buffered), and the OS runs AudioService for startService.
     */
    @Before
    public void phone() {
        app = ScenicGuideTest.deviceWithLocationService();
        // Only areas 1 and 7 get playable audio; the area 3 test expects no player at all.
        for (int id : new int[]{1, 7}) {
            for (String url : audioUrls(World.scenic(id))) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(DURATION, 100);
                // 100 ms in, the player's own buffering listener is read by reflection and called
                // with 100, so the app sees the stream fully buffered.
                info.scheduleEventAtOffset(100, (mp, shadow) -> ((MediaPlayer.OnBufferingUpdateListener)
                        ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener")).onBufferingUpdate(mp, 100));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
            }
        }
        audio = Robolectric.buildService(AudioService.class).create();
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @After
    public void off() {
        TestSupport.settle();
        // Restores the shadow player's default invalid-state behaviour after the test that sets
        // EMULATE.
        System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        // Unregistered from the bus before the service is destroyed, so its final events are not
        // recorded.
        audio.destroy();
    }

    /** Every AudioEvent code that reached the bus's listeners. */
    public void onEventMainThread(AudioEvent e) {
        // A set, so tests learn only whether a code arrived, not how often or in what order.
        codes.add(e.getCode());
    }

    private static List<String> audioUrls(World.Scenic s) {
        List<World.Audio> all = new ArrayList<>(s.audios);
        for (World.Spot spot : s.markers.spots) {
            for (World.Point p : spot.broadcast_points) all.addAll(p.audios);
        }
        List<String> urls = new ArrayList<>();
        for (World.Audio a : all) urls.add(a.audio_url);
        // The road audio's URL sits in the area info under road_audio_id; the ask-the-way test
        // compares playing() with it.
        urls.add(s.info.get("road_audio_id").getAsString());
        return urls;
    }

    /** Hands the app's startService intents to AudioService, as the OS would. */
    private void serve() {
        Intent i;
        // Drains the started-service queue; intents for other services are dropped, and each
        // AudioService intent gets a new start id.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (AudioService.class.getName().equals(i.getComponent().getClassName())) {
                audio.withIntent(i).startCommand(0, ++starts);
            }
        }
    }

    private void until(Callable<Boolean> c) {
        TestSupport.until(() -> {
            serve();
            return c.call();
        });
    }

    /** What the phone is playing: the loaded audio's URL while it sounds, else null. */
    private static String playing() {
        // Null both when no player exists and when it is paused, so tests tell those apart through
        // mMediaPlayer and the event codes.
        return AudioService.mMediaPlayer != null && AudioService.mMediaPlayer.isPlaying()
                ? AudioService.mMediaPlayer.getUrl() : null;
    }

    private static String url(int scenic, int spot, int point, int audio) {
        // Arguments are list positions, not ids: url(1, 1, 0, 0) is the first audio of the first
        // point of area 1's second spot.
        return World.scenic(scenic).markers.spots.get(spot).broadcast_points.get(point).audios.get(audio).audio_url;
    }

    /** The stub server's play counter for a scenic and type. */
    private static int plays(int scenic, int type) throws IOException {
        try (InputStream in = new URL("http://api.audioguide.example/stub/audio_count/" + scenic).openStream()) {
            // Counts are keyed by type as a string; tests read type 1 for the area intro, 2 for
            // spots and 3 for the road audio.
            return JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject().get("" + type).getAsInt();
        }
    }

    private static Marker spotMarker(Activity guide, int spotId) {
        for (Marker m : map(guide).getMap().getMapScreenMarkers()) {
            // Only markers carrying a ScenicSpotsBean with that id match; null when none is on
            // screen.
            if (m.getObject() instanceof ScenicSpotsBean && ((ScenicSpotsBean) m.getObject()).getId() == spotId) return m;
        }
        return null;
    }

    private static MapView map(Activity guide) {
        // The map view is the first child of the content wrapper.
        return (MapView) ((ViewGroup) guide.findViewById(R.id.rl_main_content_wrapper)).getChildAt(0);
    }

    private static void tapMarker(Activity guide, Marker m) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // separate taps, not a double tap
        Point p = map(guide).getMap().getProjection().toScreenLocation(m.getPosition());
        long t = SystemClock.uptimeMillis();
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp and a point 5 px above the marker's screen position,
            // so the map gets a single tap.
            MotionEvent e = MotionEvent.obtain(t, t, a, p.x, p.y - 5, 0);
            map(guide).dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static boolean animating(Marker m) {
        // A marker counts as animating while its options hold more than one icon frame.
        return m.getOptions().getIcons() != null && m.getOptions().getIcons().size() > 1;
    }

    private static String said(View v) {
        // Play state is read from the content description, which the screens set to the play or
        // pause text.
        return String.valueOf(v.getContentDescription());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T next(Activity from, Class<T> kind) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(kind.getName(), i.getComponent().getClassName());
        // Checks the kind of the started activity, then builds it from that same intent so its
        // extras carry over.
        return Robolectric.buildActivity(kind, i).setup().get();
    }

    @Test
    public void aSpotMarkerPlaysAndEveryListenerFollowsTheStateAndTheServerCountsEachPrepare() throws Exception {
        MapNavigateActivity guide = ScenicGuideTest.openMap(1);
        guide.findViewById(R.id.pic_num_wrapper).performClick();
        ScenicPhotoActivity photos = next(guide, ScenicPhotoActivity.class);
        ViewGroup floating = (ViewGroup) photos.findViewById(R.id.floating_action_button_rl);
        View mini = floating.getChildAt(floating.getChildCount() - 1);
        // The mini player on the photo screen stays hidden until something has played.
        assertEquals(View.GONE, mini.getVisibility()); // nothing played yet
        View playBtn = guide.findViewById(R.id.iv_play_green);
        // Spot plays (type 2) counted before the test, so later checks compare against this base.
        int before = plays(1, 2);
        String pause = guide.getString(R.string.audio_pause), play = guide.getString(R.string.audio_play);

        // Spot id 202 is the second spot in area 1's list, hence url(1, 1, 0, 0) below.
        Marker chakri = spotMarker(guide, 202);
        tapMarker(guide, chakri); // a one-point spot
        until(() -> url(1, 1, 0, 0).equals(playing()) && codes.contains(AudioEvent.PLAYING));
        assertTrue(animating(chakri));
        // Playing a spot animates its marker, opens its info window and shows the point's name and
        // pause on both buttons.
        assertTrue(chakri.isInfoWindowShown());
        assertEquals(World.scenic(1).markers.spots.get(1).broadcast_points.get(0).name, text(guide, R.id.tv_audio_title));
        assertEquals(pause, said(playBtn));
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals(pause, said(mini));

        playBtn.performClick(); // the bottom button: the selected spot, now paused
        // Delivers the pause intent so the service acts on it before the checks.
        serve();
        assertNull(playing());
        assertTrue(codes.contains(AudioEvent.PAUSE_PLAY));
        assertTrue(!animating(chakri) && play.equals(said(playBtn)) && play.equals(said(mini)));
        // The count rose by one for the first prepare; pausing does not add to it.
        until(() -> codes.contains(AudioEvent.BUFFRING) && plays(1, 2) == before + 1);
        playBtn.performClick();
        until(() -> url(1, 1, 0, 0).equals(playing()));
        assertTrue(codes.contains(AudioEvent.REPLAY) && animating(chakri) && pause.equals(said(playBtn)));

        // Left alone, the 2000 ms audio ends, the service drops its player and every listener goes
        // back to play with an empty title.
        until(() -> codes.contains(AudioEvent.END_PLAY) && AudioService.mMediaPlayer == null);
        assertTrue(!animating(chakri) && play.equals(said(playBtn)) && play.equals(said(mini)));
        assertEquals("", text(guide, R.id.tv_audio_title));

        tapMarker(guide, chakri); // a fresh prepare after the end
        until(() -> url(1, 1, 0, 0).equals(playing()));
        // An IOException is queued for spot 203's audio before the tap, so opening it fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url(1, 2, 0, 0)), new IOException("no network"));
        tapMarker(guide, spotMarker(guide, 203));
        serve();
        // The failing tap still sends the new-play and ready events before the error.
        assertTrue(codes.contains(AudioEvent.PLAY_ERROR) && codes.contains(AudioEvent.READY_PLAY)
                && codes.contains(AudioEvent.NEW_PLAY));
        until(() -> plays(1, 2) == before + 2);
        TestSupport.idle(300);
        // Two successful prepares counted; idling, then checking again, shows no late increment.
        assertEquals(before + 2, plays(1, 2)); // pause, resume and a failed open are not plays
    }

    @Test
    public void aSpotTappedAgainWhileItOpensOrAfterItFailedToOpenIsLoadedNotResumed() {
        // The shadow player emulates a device's handling of calls made in the wrong state, so a
        // resume sent while the audio opens cannot pass silently.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE"); // a phone's player
        MapNavigateActivity guide = ScenicGuideTest.openMap(1);
        View playBtn = guide.findViewById(R.id.iv_play_green);
        tapMarker(guide, spotMarker(guide, 202));
        serve();
        playBtn.performClick(); // again while it opens
        until(() -> url(1, 1, 0, 0).equals(playing()) && codes.contains(AudioEvent.PLAYING));
        // A tap while the audio is still opening must not be handled as a resume.
        assertFalse(codes.contains(AudioEvent.REPLAY));

        DataSource dusit = DataSource.toDataSource(url(1, 2, 0, 0));
        ShadowMediaPlayer.addException(dusit, new IOException("no network"));
        tapMarker(guide, spotMarker(guide, 203));
        serve();
        assertTrue(codes.contains(AudioEvent.PLAY_ERROR));
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowMediaPlayer.class, "exceptions")).remove(dusit); // back online
        tapMarker(guide, spotMarker(guide, 203));
        until(() -> url(1, 2, 0, 0).equals(playing()));
        // After a failed open, tapping the same spot loads it afresh rather than resuming.
        assertFalse(codes.contains(AudioEvent.REPLAY));
    }

    @Test
    public void theSpotListOpensAfterASpotFailedToOpen() {
        MapNavigateActivity guide = ScenicGuideTest.openMap(1);
        ShadowMediaPlayer.addException(DataSource.toDataSource(url(1, 2, 0, 0)), new IOException("no network"));
        tapMarker(guide, spotMarker(guide, 203));
        serve();
        assertTrue(codes.contains(AudioEvent.PLAY_ERROR));
        guide.findViewById(R.id.iv_actionbar_list).performClick();
        ListView rows = (ListView) next(guide, ScenicSpotsActivity.class).findViewById(R.id.lv_content);
        // The list still fills after a failed open.
        assertTrue(rows.getChildCount() > 1);
    }

    @Test
    public void theScenicIntroPlayerPlaysPausesSeeksSharesAndOpensComments() throws Exception {
        MapNavigateActivity guide = ScenicGuideTest.openMap(1);
        World.Scenic s = World.scenic(1);
        int before = plays(1, 1);
        guide.findViewById(R.id.ll_more).performClick();
        // The description entry of the more dialog opens the intro player for the area.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_discription).performClick();
        PlayActivity player = next(guide, PlayActivity.class);
        until(() -> s.audios.get(0).audio_url.equals(playing()) && codes.contains(AudioEvent.PLAYING));
        assertEquals(s.name, text(player, R.id.tv_play_title));
        assertEquals(s.intro, text(player, R.id.tv_scenic_discription));
        // The end time is DURATION formatted as hours, minutes and seconds.
        assertEquals(DateUtil.getHHMMSS(DURATION), text(player, R.id.tv_end_time));
        SeekBar seek = (SeekBar) player.findViewById(R.id.sb_seekbar);
        assertTrue(seek.getProgress() > 0);

        View play = player.findViewById(R.id.iv_play);
        play.performClick();
        serve();
        assertNull(playing());
        assertEquals(player.getString(R.string.audio_play), said(play));
        // Only the opening prepare counts as an intro play, not the pause.
        until(() -> plays(1, 1) == before + 1);
        seek.setProgress(50); // the user drags the thumb to the middle
        // setProgress does not raise touch callbacks, so the release is called directly; 50 out of
        // 100 on a 2000 ms audio seeks to 1000 ms.
        player.onStopTrackingTouch(seek);
        until(() -> AudioService.mMediaPlayer.getCurrentPosition() == DURATION / 2);

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Installing a package under that name lets the share entry target it.
        shadowOf(app.getPackageManager()).installPackage(weixin);
        player.findViewById(R.id.iv_actionbar_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_to_weixin).performClick();
        Intent send = shadowOf(player).getNextStartedActivity();
        assertEquals("com.tencent.mm", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(s.intro));

        player.findViewById(R.id.tv_comment_hint).performClick();
        Intent comments = shadowOf(player).getNextStartedActivity();
        assertEquals(ScenicCommentActivity.class.getName(), comments.getComponent().getClassName());
        // The area id reaches the comment screen as the string "1".
        assertEquals("1", comments.getStringExtra("scenicId"));
    }

    @Test
    public void theSpotPlayerPlaysTheChosenPointShowsItsPagesAndListSeeksAndOffersFavourite() {
        MapNavigateActivity guide = ScenicGuideTest.openMap(1);
        guide.findViewById(R.id.iv_actionbar_list).performClick();
        ScenicSpotsActivity list = next(guide, ScenicSpotsActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lv_content);
        rows.performItemClick(rows.getChildAt(2), 2, 0); // 003, the palace
        SpotPlayActivity spot = next(list, SpotPlayActivity.class);
        World.Point chakri = World.scenic(1).markers.spots.get(1).broadcast_points.get(0);
        until(() -> chakri.audios.get(0).audio_url.equals(playing()) && codes.contains(AudioEvent.PLAYING));
        assertEquals(chakri.name, text(spot, R.id.tv_spot_name));
        assertEquals(chakri.intro, text(spot, R.id.tv_scenic_intro));
        // The gallery holds one page more than the point's pictures.
        assertEquals(1 + chakri.pics.size(), ((ViewPager) spot.findViewById(R.id.vp_gallery)).getAdapter().getCount());
        RecyclerView points = (RecyclerView) spot.findViewById(R.id.rv_spot_list);
        assertEquals(5, points.getAdapter().getItemCount());
        points.scrollToPosition(0);
        // Scrolling to the top and idling lets the list bind a view holder for position 0.
        TestSupport.idle(100);

        points.findViewHolderForAdapterPosition(0).itemView.performClick();
        until(() -> url(1, 0, 0, 0).equals(playing()));
        assertEquals(World.scenic(1).markers.spots.get(0).broadcast_points.get(0).name, text(spot, R.id.tv_spot_name));
        SeekBar seek = (SeekBar) spot.findViewById(R.id.sb_seekbar);
        seek.setProgress(50);
        spot.onStopTrackingTouch(seek);
        // At least half, since playback keeps moving after the seek.
        until(() -> AudioService.mMediaPlayer.getCurrentPosition() >= DURATION / 2);

        spot.findViewById(R.id.iv_actionbar_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_faver).performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        assertNotEquals(spot.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast()); // not logged in
    }

    @Test
    public void theSpotPlayerOfAnAreaThatDidNotLoadLeavesAPlayerTapAlone() {
        World.Spot spot = World.scenic(3).markers.spots.get(0);
        World.Point point = spot.broadcast_points.get(0);
        // Builds a spot player for area 3, whose audio is not registered with the shadow player.
        Intent open = new Intent(app, SpotPlayActivity.class).putExtra("audioData", new ExplainAudioBean(
                point.audios.get(0).audio_id, point.name, point.intro, "", point.audios.get(0).audio_url, point.id, spot.id, 3, 2));
        StubServer.stop(); // no network
        try {
            SpotPlayActivity player = Robolectric.buildActivity(SpotPlayActivity.class, open).setup().get();
            until(() -> player.getString(R.string.load_data_error).equals(ShadowToast.getTextOfLatestToast()));
            // Tapping the player after the load failure must not create a player in the service.
            player.findViewById(R.id.amr_player).performClick();
            serve();
            assertNull(AudioService.mMediaPlayer);
        } finally {
            // Restarted in finally so later tests have the server again.
            StubServer.start();
        }
    }

    @Test
    public void theSpotListOpensAPointWithoutAudioAndItsMenuAfterASearchThatFindsNothing() {
        MapNavigateActivity guide = ScenicGuideTest.openMap(1);
        guide.findViewById(R.id.iv_actionbar_list).performClick();
        Intent open = shadowOf(guide).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        List<BroadCastPointBean> points = (List<BroadCastPointBean>) open.getSerializableExtra("broadCastPointBeans");
        points.get(1).getAudios().clear(); // a point whose audio is not out yet
        // The activity is rebuilt from the same intent carrying the edited list.
        ScenicSpotsActivity list = Robolectric.buildActivity(ScenicSpotsActivity.class,
                open.putExtra("broadCastPointBeans", (Serializable) points)).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_content);
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Intent spot = shadowOf(list).getNextStartedActivity();
        // The point without audio still opens, with its broadcast id passed on.
        assertEquals(points.get(1).getId(), ((ExplainAudioBean) spot.getSerializableExtra("audioData")).getBroadcastId());

        ((EditText) list.findViewById(R.id.et_search)).setText("no such point");
        list.findViewById(R.id.iv_actionbar_more).performClick();
        // The menu still opens when the search leaves no rows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSpotListLeavesLockedPointsOutFiltersPlaysARowAndOpensTheSpotPlayer() {
        MapNavigateActivity guide = ScenicGuideTest.openMap(7); // Chiang Mai from Bangkok: its secret point locks
        guide.findViewById(R.id.iv_actionbar_list).performClick();
        ScenicSpotsActivity list = next(guide, ScenicSpotsActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lv_content);
        // Two unlocked rows; footer views are left out of the count.
        assertEquals(2, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        // The third child is the footer saying how many locked points remain.
        assertEquals("还有1个讲解点会在您达到该景区周边时自动解锁", ((TextView) rows.getChildAt(2)).getText().toString());
        EditText search = (EditText) list.findViewById(R.id.et_search);
        search.setText("021");
        // Searching by number or by name each leave one row beside the footer.
        assertEquals(1, rows.getAdapter().getCount() - 1);
        search.setText("金塔");
        assertEquals(1, rows.getAdapter().getCount() - 1);
        search.setText("");
        // Idling after clearing the search lets the list draw its rows again.
        TestSupport.idle(100);
        View firstPlay = rows.getChildAt(0).findViewById(R.id.iv_spot_play);
        assertEquals("020舍利金塔", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_spot_title)).getText().toString());

        firstPlay.performClick();
        until(() -> url(7, 0, 0, 0).equals(playing()) && codes.contains(AudioEvent.NEW_PLAY));
        assertEquals(list.getString(R.string.audio_pause), said(firstPlay));
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SpotPlayActivity.class.getName(), open.getComponent().getClassName());
        // 1021 is the id of the second row's point.
        assertEquals(1021, ((ExplainAudioBean) open.getSerializableExtra("audioData")).getBroadcastId());
    }

    @Test
    public void aNewVoiceIsSavedForTheAreaAndTheCurrentSpotReplaysInIt() {
        MapNavigateActivity guide = ScenicGuideTest.openMap(1);
        guide.findViewById(R.id.iv_play_green).performClick(); // nothing selected: the first spot, default voice
        until(() -> url(1, 0, 0, 0).equals(playing()));
        guide.findViewById(R.id.iv_tool_more).performClick();
        Dialog voices = ShadowDialog.getLatestDialog();
        voices.findViewById(R.id.ll_voice_setting).performClick();
        // The voice screen is started for a result, which is passed back below.
        Intent pick = shadowOf(guide).getNextStartedActivityForResult().intent;
        VoiceSetActivity set = Robolectric.buildActivity(VoiceSetActivity.class, pick).setup().get();
        ViewGroup labels = (ViewGroup) ((ViewGroup) set.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < labels.getChildCount(); i++) {
            TextView label = (TextView) labels.getChildAt(i).findViewById(R.id.tv_male);
            // Clicks each row whose label matches the male voice text; rows without that label are
            // skipped.
            if (label != null && "男声".equals(label.getText().toString())) labels.getChildAt(i).performClick();
        }
        set.findViewById(R.id.actionbar_back).performClick();
        // The choice is saved under area id 1 as soon as the screen is left.
        assertEquals("男声", SPUtil.getUserPreferenceVoice(set, 1));
        shadowOf(guide).receiveResult(pick, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        // The point playing restarts in its second audio, the male voice.
        until(() -> url(1, 0, 0, 1).equals(playing()));
        // The tool dialog's voice label follows the new choice.
        assertEquals("男声", ((TextView) voices.findViewById(R.id.tv_voice)).getText().toString());
    }

    @Test
    public void walkingThroughTheAreaFollowsPlaysNearbySpotsAsksWhenBusyAndStopsFarAway() {
        MapNavigateActivity guide = ScenicGuideTest.openMap(1);
        World.Spot chakri = World.scenic(1).markers.spots.get(1), dusit = World.scenic(1).markers.spots.get(2);
        TestSupport.moveTo(chakri.lat, chakri.lng); // inside the radius, on a spot, nothing playing
        until(() -> chakri.broadcast_points.get(0).audios.get(0).audio_url.equals(playing()));
        assertEquals(guide.getString(R.string.open_navigate), ShadowToast.getTextOfLatestToast());
        // The camera centres on the spot at zoom 18.
        assertEquals(chakri.lat, map(guide).getMap().getCameraPosition().target.latitude, 1e-9);
        assertEquals(18, map(guide).getMap().getCameraPosition().zoom, 0);

        TestSupport.moveTo(dusit.lat, dusit.lng); // a player exists: vibrate and ask
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Reaching a spot while a player exists vibrates for 200 ms and shows a confirm dialog.
        until(() -> shadowOf(vibrator).getMilliseconds() == 200 && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        until(() -> dusit.broadcast_points.get(0).audios.get(0).audio_url.equals(playing()));
        World.Spot temple = World.scenic(1).markers.spots.get(0);
        TestSupport.moveTo(temple.lat, temple.lng); // asked again, then the user walks off
        until(() -> ShadowDialog.getLatestDialog().isShowing());

        TestSupport.moveTo(13.80, 100.55); // 7 km away
        until(() -> guide.getString(R.string.ont_in_scenic).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the question went with the tracking
        TestSupport.moveTo(chakri.lat, chakri.lng);
        TestSupport.idle(500);
        // peek leaves the queue as is; nothing has asked AudioService to start.
        assertNull(shadowOf(app).peekNextStartedService()); // location stopped: nothing plays any more
    }

    @Test
    public void theLocationServiceTakesAPlainStartAndStopsTrackingWhenDestroyed() {
        ServiceController<LocationService> location = Robolectric.buildService(LocationService.class,
                new Intent(app, LocationService.class)).create().startCommand(0, 1); // no action
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                location.get().new LocationBinder());
        ScenicGuideTest.openMap(1);
        serve();
        // Destroying the service stops tracking, so the walk below starts no audio.
        location.destroy();
        World.Spot chakri = World.scenic(1).markers.spots.get(1);
        TestSupport.moveTo(chakri.lat, chakri.lng);
        TestSupport.idle(500);
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void guideInfoShowsTextsMapAndPlaysTheIntroAndAskTheWayReadsTheRoad() throws Exception {
        MapNavigateActivity guide = ScenicGuideTest.openMap(1);
        World.Scenic s = World.scenic(1);
        // Intro plays (type 1) and road plays (type 3) counted before the test.
        int before = plays(1, 1), road = plays(1, 3);
        guide.findViewById(R.id.ll_play_navigate).performClick();
        ActivityController<PlayNavigateActivity> page = Robolectric.buildActivity(PlayNavigateActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup();
        PlayNavigateActivity info = page.get();
        assertEquals(s.name + info.getString(R.string.play_navigate), text(info, R.id.tv_nav_title));
        assertEquals(s.info.get("business_time").getAsString(), text(info, R.id.tv_busness_time));
        // The three addresses are joined with CRLF.
        assertEquals(s.address + "\r\n" + s.en_address + "\r\n" + s.th_address, text(info, R.id.tv_location));
        assertEquals(View.VISIBLE, info.findViewById(R.id.iv_location_pic).getVisibility());
        View mini = info.findViewById(R.id.player);
        mini.performClick();
        until(() -> s.audios.get(0).audio_url.equals(playing()) && codes.contains(AudioEvent.PLAYING));
        // The mini player starts the intro audio, type 1.
        assertEquals(1, AudioService.mMediaPlayer.getType());
        assertEquals(info.getString(R.string.audio_pause), said(mini)); // the mini player follows the service
        until(() -> plays(1, 1) == before + 1);

        info.findViewById(R.id.iv_request_traffic_info).performClick();
        AskWayActivity ask = next(info, AskWayActivity.class);
        assertEquals(s.th_name, text(ask, R.id.tv_thailand_name));
        assertEquals(s.en_address, text(ask, R.id.tv_english_address));
        ask.findViewById(R.id.ll_ask_read).performClick();
        until(() -> s.info.get("road_audio_id").getAsString().equals(playing()));
        until(() -> plays(1, 3) == road + 1);
        ask.findViewById(R.id.ll_ask_go).performClick();
        Intent web = shadowOf(ask).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(s.en_name, web.getStringExtra("enName"));
        MapView live = (MapView) info.findViewById(R.id.iv_location_pic);
        // The live location map shows one marker while the page is up.
        assertEquals(1, live.getMap().getMapScreenMarkers().size());
        page.pause().stop().destroy();
        assertTrue(live.getMap().getMapScreenMarkers().isEmpty()); // the map is let go with the page
    }

    @Test
    public void theChosenVoiceIsPickedWhereTheAudiosHaveItElseTheFirst() {
        World.Spot temple = World.scenic(1).markers.spots.get(0);
        List<AudioBean> two = beans(temple.broadcast_points.get(0).audios), one = beans(temple.broadcast_points.get(1).audios);
        // With no saved choice, the first audio's voice is used.
        assertEquals("女声", AudioUtil.getAudioBean(app, two, 1).getLabel());
        SPUtil.saveUserPreferenceVoice(app, 1, "男声");
        assertEquals("男声", AudioUtil.getAudioBean(app, two, 1).getLabel());
        // The saved voice is skipped when the point lacks it, and the first audio is used.
        assertEquals("女声", AudioUtil.getAudioBean(app, one, 1).getLabel()); // this point has no male voice
        // The choice saved for area 1 does not reach area 7.
        assertEquals("女声", AudioUtil.getAudioBean(app, two, 7).getLabel()); // the choice is per area
        // An empty list gives null.
        assertNull(AudioUtil.getAudioBean(app, new ArrayList<AudioBean>(), 1));
    }

    private static List<AudioBean> beans(List<World.Audio> audios) {
        // A JSON round trip turns World.Audio into AudioBean by matching field names.
        return new Gson().fromJson(new Gson().toJson(audios), new TypeToken<List<AudioBean>>() {
        }.getType());
    }
}
