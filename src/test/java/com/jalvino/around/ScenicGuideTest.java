/*
 * Robolectric tests of the scenic guides: the map guide with header, markers, tiles and filter;
 * the plane guide leading to the floor guide; the spot list with secret spots; and the photo grid
 * and pager. A test first calls deviceWithLocationService so the guide's bindService reaches a
 * real LocationService, then opens a screen and waits in loaded() until the header shows the
 * area's name. Expected values come from World's data for the area. Helpers read markers off the
 * map, count POIs and build touch sequences dispatched straight to views, with each event 10 ms
 * after the last. deviceWithLocationService, openMap and loaded also serve OfflineTest.
 */
package com.jalvino.around;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.FloorBean;
import com.jalvino.around.bean.response.MarkersBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.service.LocationService;
import com.jalvino.around.view.MainActivity;
import com.jalvino.around.view.navigate.ScenicSpotsActivity;
import com.jalvino.around.view.scenicdetails.FloorNavigateActivity;
import com.jalvino.around.view.scenicdetails.MapNavigateActivity;
import com.jalvino.around.view.scenicdetails.PhotoDetailActivity;
import com.jalvino.around.view.scenicdetails.PlaneNavigateActivity;
import com.jalvino.around.view.scenicdetails.ScenicPhotoActivity;
import com.jalvino.around.widget.TopDragLayout;
import com.jalvino.around.widget.WheelView;
import com.jalvino.around.widget.gustureimageview.GestureImageView;
import com.jalvino.around.widget.tileview.TileView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.World;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the scenic area guide (map, plane and floor guides, markers, filter, photos). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi") // a screen wide enough for every marker of an area at zoom 18
public class ScenicGuideTest {
    /**
     * Runs after every test, including ones that fail part way.
     */
    @After
    public void settle() {
        TestSupport.settle();
    }


    /** The phone runs the app's LocationService for the guide's bindService, as the OS would. */
    static Application deviceWithLocationService() {
        // The service is created by Robolectric rather than started, and its binder is an inner
        // LocationBinder instance, so it belongs to that service.
        Application app = TestSupport.device();
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // Any bindService for the LocationService component gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                service.new LocationBinder());
        return app;
    }

    /** A map area opened as the lists and the home map open it (after deviceWithLocationService); returns once loaded. */
    static MapNavigateActivity openMap(int id) {
        World.Scenic s = World.scenic(id);
        // The same extras the lists use: "scenic_id" and the area's centre from World.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapNavigateActivity.class)
                .putExtra("scenic_id", id).putExtra("center_lat", s.lat).putExtra("center_lng", s.lng);
        // The controller is not kept here, so these screens are not destroyed by the tests that
        // use this method.
        return loaded(Robolectric.buildActivity(MapNavigateActivity.class, intent).setup().get(), s);
    }

    static <T extends Activity> T loaded(T guide, World.Scenic s) {
        TextView name = (TextView) guide.findViewById(R.id.tv_scenic_name);
        // Generic over the activity type so plane and floor guides can wait the same way; any
        // screen with a tv_scenic_name works.
        TestSupport.until(() -> s.name.equals(name.getText().toString()));
        return guide;
    }

    private static AMap map(Activity guide) {
        // The map view is the first child of the content wrapper in the map guide; in the plane
        // guide that child is an image view instead.
        return ((MapView) ((ViewGroup) guide.findViewById(R.id.rl_main_content_wrapper)).getChildAt(0)).getMap();
    }

    private static List<Marker> markers(Activity guide, Class<?> kind) {
        List<Marker> out = new ArrayList<>();
        // Only markers on screen count; kind picks them by the object attached to each,
        // ScenicSpotsBean for spots and ScenicPointData for POIs.
        for (Marker m : map(guide).getMapScreenMarkers()) {
            if (kind.isInstance(m.getObject())) out.add(m);
        }
        return out;
    }

    private static int poiCount(World.Scenic s) {
        int n = 0;
        // Sums the POIs of every group: groups of 3 and 2 give 5.
        for (World.PoiGroup g : s.markers.pois) n += g.pois_data.size();
        return n;
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp, making an instant tap; each event is recycled after
            // dispatch.
            MotionEvent e = MotionEvent.obtain(t, t, a, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void tapMarker(Activity guide, Marker m) {
        MapView view = (MapView) ((ViewGroup) guide.findViewById(R.id.rl_main_content_wrapper)).getChildAt(0);
        Point p = view.getMap().getProjection().toScreenLocation(m.getPosition());
        tap(view, p.x, p.y - 5); // the pin stands on its point
    }

    @Test
    public void openingAMapAreaShowsHeaderNumberedSpotsPoisAndTiles() {
        Application app = deviceWithLocationService();
        World.Scenic s = World.scenic(1);
        MapNavigateActivity guide = openMap(1);

        assertEquals(s.short_intro, ((TextView) guide.findViewById(R.id.tv_scenic_discription)).getText().toString());
        assertEquals(String.valueOf(s.pics.size()), ((TextView) guide.findViewById(R.id.tv_pic_num)).getText().toString());
        // Waits until every POI is shown before the spots are checked.
        TestSupport.until(() -> markers(guide, MarkersBean.ScenicPointData.class).size() == poiCount(s));
        List<Marker> spots = markers(guide, ScenicSpotsBean.class);
        assertEquals(s.markers.spots.size(), spots.size());
        for (int i = 0; i < spots.size(); i++) { // numbered in list order, at the stored (decoded) place
            ScenicSpotsBean spot = (ScenicSpotsBean) spots.get(i).getObject();
            assertEquals(i + 1, spot.getIndex());
            // A tolerance of 1e-9 degrees: the marker must stand where World stores the spot.
            assertEquals(s.markers.spots.get(i).lat, spots.get(i).getPosition().latitude, 1e-9);
            assertEquals(s.markers.spots.get(i).lng, spots.get(i).getPosition().longitude, 1e-9);
        }
        // the tile overlay draws the area's own 256 px tiles, fetched from the server and kept on disk
        File[] tiles = new File[1];
        // A one-element array, since the lambda cannot assign a local; polls until cache/map under
        // the external files directory holds any ".tile" file.
        TestSupport.until(() -> {
            File[] cached = new File(app.getExternalFilesDir(null), "cache/map").listFiles((d, n) -> n.endsWith(".tile"));
            tiles[0] = cached == null || cached.length == 0 ? null : cached[0];
            return tiles[0] != null;
        });
        assertEquals(256, BitmapFactory.decodeFile(tiles[0].getPath()).getWidth());

        // a finger holding the header half way up: it is being dragged
        TopDragLayout wrapper = (TopDragLayout) guide.findViewById(R.id.rl_content_wrapper);
        ViewGroup header = (ViewGroup) guide.findViewById(R.id.ll_header);
        // x is the centre, y one pixel above the header's foot, up half the first child's height.
        // With a header of 600 and a child of 200: down at 599, then moves to 574, 549, 524 and
        // 499, with no ACTION_UP, so the finger stays down.
        float x = wrapper.getWidth() / 2f, y = header.getHeight() - 1, up = header.getChildAt(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            // The first argument reads t before the second adds 10, so each event comes 10 ms
            // after the one before.
            MotionEvent e = MotionEvent.obtain(t, t += 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y - up * i / 4, 0);
            wrapper.dispatchTouchEvent(e);
            e.recycle();
        }
        assertEquals(TopDragLayout.STATUS_DRAGING, wrapper.getStatus());
    }

    @Test
    public void secretSpotsLockBeyond50KmAndArriveDecryptedWithin() {
        deviceWithLocationService();
        // Chiang Mai's temple from Bangkok: its secret spot is locked; a tap shakes it and says so.
        MapNavigateActivity far = openMap(7);
        Marker secret = null;
        for (Marker m : markers(far, ScenicSpotsBean.class)) {
            ScenicSpotsBean spot = (ScenicSpotsBean) m.getObject();
            // Only spot 221 is locked; the loop keeps it as secret, and if none is locked the next
            // line fails.
            assertEquals(spot.getId() == 221, spot.isLocked());
            if (spot.isLocked()) secret = m;
        }
        // Recorded before the tap; the longitude must move 100 ms in and be back after 1500 ms
        // more.
        LatLng home = secret.getPosition();
        tapMarker(far, secret);
        assertTrue(ShadowToast.showedToast(far.getString(R.string.it_is_locked)));
        TestSupport.idle(100);
        assertNotEquals(home.longitude, secret.getPosition().longitude, 1e-12);
        TestSupport.idle(1500);
        assertEquals(home.longitude, secret.getPosition().longitude, 1e-12);

        // The Grand Palace from Bangkok, opened from the home map (MainActivity has taken no fix, the request says
        // 0,0): the server DES-encrypts the secret point, the guide decrypts it by its own fix and lists it.
        double lat = MainActivity.lat, lng = MainActivity.lng;
        MainActivity.lat = 0;
        MainActivity.lng = 0;
        try {
            MapNavigateActivity near = openMap(1);
            near.findViewById(R.id.iv_actionbar_list).performClick();
            // The list icon starts the spot list; its extra carries the broadcast points the guide
            // lists.
            Intent list = shadowOf(near).getNextStartedActivity();
            assertEquals(ScenicSpotsActivity.class.getName(), list.getComponent().getClassName());
            List<String> names = new ArrayList<>();
            for (BroadCastPointBean p : (List<BroadCastPointBean>) list.getSerializableExtra("broadCastPointBeans")) {
                names.add(p.getName());
            }
            // The fourth spot's first broadcast point must be among the listed names.
            World.Point point = World.scenic(1).markers.spots.get(3).broadcast_points.get(0);
            assertTrue(names.contains(point.name));
        } finally {
            MainActivity.lat = lat;
            MainActivity.lng = lng;
        }
    }

    @Test
    public void flagFiltersMarkersByPoiTypeAllAndSpots() {
        deviceWithLocationService();
        World.Scenic s = World.scenic(1);
        MapNavigateActivity guide = openMap(1);
        TestSupport.until(() -> markers(guide, MarkersBean.ScenicPointData.class).size() == poiCount(s));
        guide.findViewById(R.id.iv_flag).performClick();
        ViewGroup types = (ViewGroup) guide.findViewById(R.id.ll_tools_btns);
        assertEquals(View.VISIBLE, types.getVisibility());
        View toilets = types.findViewWithTag(s.markers.pois.get(0).type);
        toilets.performClick();
        assertEquals(s.markers.pois.get(0).pois_data.size(), map(guide).getMapScreenMarkers().size());
        for (Marker m : map(guide).getMapScreenMarkers()) {
            assertEquals(s.markers.pois.get(0).type, ((MarkersBean.ScenicPointData) m.getObject()).getLable_id());
        }
        guide.findViewById(R.id.ll_scenic_spot).performClick();
        assertEquals(s.markers.spots.size(), map(guide).getMapScreenMarkers().size());
        assertTrue(markers(guide, MarkersBean.ScenicPointData.class).isEmpty());
        guide.findViewById(R.id.ll_all_spots).performClick();
        assertEquals(s.markers.spots.size() + poiCount(s), map(guide).getMapScreenMarkers().size());
    }

    @Test
    public void floorGuideOpensFromThePlaneSwitchesFloorsAndExits() {
        deviceWithLocationService();
        // The plane guide is area 4; its floors are areas 5 and 10.
        World.Scenic museum = World.scenic(4), first = World.scenic(5), second = World.scenic(10);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlaneNavigateActivity.class).putExtra("scenic_id", 4);
        PlaneNavigateActivity plane = loaded(Robolectric.buildActivity(PlaneNavigateActivity.class, open).setup().get(), museum);
        ViewGroup content = (ViewGroup) plane.findViewById(R.id.rl_main_content_wrapper);
        // Waits for the plan image and for spot "1" to be laid out.
        TestSupport.until(() -> content.getChildAt(0) instanceof GestureImageView && spotMarker(content, "1") != null);
        pushHeaderUp(plane); // the header closes: the bar names what its play button plays
        TextView bar = (TextView) plane.findViewById(R.id.tv_audio_title);
        // Waits until the bar names the first spot's first broadcast point.
        TestSupport.until(() -> museum.markers.spots.get(0).broadcast_points.get(0).name.equals(bar.getText().toString()));

        // a finger on each spot: the garden, outdoors, plays; spot 1, the main building, is a floor entry
        shadowOf(plane.getApplication()).clearStartedServices();
        // Spot 2's tap starts a service whose "audioData" extra names its first broadcast point.
        tap(content, spotMarker(content, "2"));
        Intent played = shadowOf(plane.getApplication()).getNextStartedService();
        assertEquals(museum.markers.spots.get(1).broadcast_points.get(0).name,
                ((ExplainAudioBean) played.getSerializableExtra("audioData")).getName());
        tap(content, spotMarker(content, "1"));
        // Spot 1's tap starts the floor guide for area 4 instead of playing.
        Intent floors = shadowOf(plane).getNextStartedActivity();
        assertEquals(FloorNavigateActivity.class.getName(), floors.getComponent().getClassName());
        assertEquals(4, floors.getIntExtra("scenic_id", 0));

        // Built from the very intent the plane started; the first floor shown is area 5, on an
        // image view.
        FloorNavigateActivity floor = Robolectric.buildActivity(FloorNavigateActivity.class, floors).setup().get();
        TextView title = (TextView) floor.findViewById(R.id.tv_scenic_title);
        ViewGroup area = (ViewGroup) floor.findViewById(R.id.rl_main_content_wrapper);
        TestSupport.until(() -> first.name.equals(title.getText().toString()));
        TestSupport.until(() -> area.getChildAt(0) instanceof GestureImageView);
        List<FloorBean> beans = (List<FloorBean>) floors.getSerializableExtra("floor_beans");
        // The "floor_beans" extra's second entry is area 10.
        assertEquals(second.id, beans.get(1).getScenic_id());

        WheelView wheel = (WheelView) floor.findViewById(R.id.wheelView);
        // Five sixths of the height is below the centre row: on a wheel 300 high, y is 250.
        tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() * 5 / 6f); // the row below: the next floor
        TestSupport.until(() -> second.name.equals(title.getText().toString()));
        assertTrue(area.getChildAt(0) instanceof TileView); // this floor is drawn from tiles
        ViewGroup types = (ViewGroup) floor.findViewById(R.id.ll_tools_btns); // all, spots, this floor's POI types, close
        // With 2 POI groups the bar holds 5 views.
        assertEquals(3 + second.markers.pois.size(), types.getChildCount());

        floor.findViewById(R.id.iv_exit_floor).performClick();
        // The exit button finishes the floor guide.
        assertTrue(floor.isFinishing());

        ShadowEnvironment.setExternalStorageState("unknown"); // the storage card is gone: the museum opens from the cache
        // loaded() must still see the museum's name with external storage in state "unknown".
        loaded(Robolectric.buildActivity(PlaneNavigateActivity.class, open).setup().get(), museum);
    }

    /** A finger pushing the area's header up past its top. */
    private static void pushHeaderUp(Activity guide) {
        View wrapper = guide.findViewById(R.id.rl_content_wrapper);
        float x = wrapper.getWidth() / 2f, h = guide.findViewById(R.id.ll_header).getHeight() - 1;
        long t = SystemClock.uptimeMillis();
        // i runs 0 to 10: down at h, moves to h - h*i/8 for i up to 9, then up at the i = 9 place.
        // With h = 800: 700, 600, ..., 0, then -100, above the top.
        for (int i = 0; i <= 10; i++) { // from the header's foot up to above its top, an eighth at a step
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t += 10, action, x, h - h * Math.min(i, 9) / 8, 0);
            wrapper.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void tap(ViewGroup parent, View child) {
        // The centre of the child in the parent's coordinates, followed by 300 ms of idle for the
        // click to be handled.
        tap(parent, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
        TestSupport.idle(300);
    }

    private static View spotMarker(ViewGroup content, String number) {
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            View index = v.findViewById(R.id.indexText);
            // A spot marker is a clickable child whose indexText shows the number; the first match
            // wins, and null lets until() conditions keep polling.
            if (v.hasOnClickListeners() && index instanceof TextView && number.equals(((TextView) index).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void photosOpenFromTheHeaderAndThePagerToastsAtEitherEnd() {
        deviceWithLocationService();
        World.Scenic s = World.scenic(1);
        MapNavigateActivity guide = openMap(1);
        guide.findViewById(R.id.pic_num_wrapper).performClick();
        // Tapping the picture count starts the photo grid; that intent builds the grid screen.
        Intent grid = shadowOf(guide).getNextStartedActivity();
        ScenicPhotoActivity photos = Robolectric.buildActivity(ScenicPhotoActivity.class, grid).setup().get();
        GridView cells = (GridView) photos.findViewById(R.id.gv_scenic_photos);
        assertEquals(s.pics.size(), cells.getAdapter().getCount());
        // Clicks the second cell, position 1 and id 1; the detail intent must carry position 1.
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        Intent detail = shadowOf(photos).getNextStartedActivity();
        assertEquals(1, detail.getIntExtra("position", -1));

        PhotoDetailActivity pager = Robolectric.buildActivity(PhotoDetailActivity.class, detail).setup().get();
        ViewPager pages = (ViewPager) pager.findViewById(R.id.vp_photoFragment);
        // The pager opens on the page it was given.
        assertEquals(1, pages.getCurrentItem());
        // Waits until a photo view exists and has a drawable.
        TestSupport.until(() -> {
            GestureImageView photo = (GestureImageView) pages.findViewById(R.id.gi_photo);
            return photo != null && photo.getDrawable() != null;
        });
        // A negative dx moves the finger left, toward a next page.
        drag(pages, -200); // past the last
        assertTrue(ShadowToast.showedToast(pager.getString(R.string.is_end)));
        // Jumps to the first page without animation before dragging right.
        pages.setCurrentItem(0, false);
        drag(pages, 200); // before the first
        assertTrue(ShadowToast.showedToast(pager.getString(R.string.is_first)));
    }

    private static void drag(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        // Down at the centre, moves of dx/4, 2dx/4, 3dx/4 and dx, then up at dx: for -200, x goes
        // -50, -100, -150, -200 and lifts at -200.
        for (int i = 0; i <= 5; i++) { // a finger going down, moving in four steps, lifting
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t += 10, action, x + dx * Math.min(i, 4) / 4, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // 100 ms of idle for the pager to settle and show its toast.
        TestSupport.idle(100);
    }
}
