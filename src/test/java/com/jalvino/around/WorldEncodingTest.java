package com.jalvino.around;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.MarkersBean;
import com.jalvino.around.bean.response.ScenicDetailBean;
import com.jalvino.around.bean.response.ScenicDetailResponseBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.manager.ScenicDetailsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import stubserver.World;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server's coordinate/tile encoding and secret-spot encryption against the app's own detail decoding. */
@RunWith(RobolectricTestRunner.class)
public class WorldEncodingTest {
    private static final double EPS = 1e-9;
    private final ScenicDetailsManager manager = new ScenicDetailsManager(RuntimeEnvironment.getApplication());

    private ScenicDetailResponseBean fetch(int id, double lat, double lng) throws Exception {
        JsonObject result = new JsonObject();
        result.add("scenic", World.detailJson(id, lat, lng));
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", "1");
        body.add("result", result);
        return new Gson().fromJson(body, ScenicDetailResponseBean.class);
    }

    private Object call(String name, Object... args) throws Exception {
        for (Method m : ScenicDetailsManager.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(manager, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void detailDecodesToTheStoredCoordinatesAndTiles() throws Exception {
        for (int id : new int[]{1, 5}) { // an outdoor map with tiles; a plane floor
            World.Scenic s = World.scenic(id);
            ScenicDetailBean d = ((ScenicDetailResponseBean) call("decodeCoordinate",
                    fetch(id, TestSupport.LAT, TestSupport.LNG))).getResult().getScenic();
            assertEquals(s.lat, d.getLat(), EPS);
            assertEquals(s.lng, d.getLng(), EPS);
            assertEquals(s.center_point.center_lat, d.getCenter_point().getCenter_lat(), EPS);
            assertEquals(s.center_point.center_lng, d.getCenter_point().getCenter_lng(), EPS);
            for (int i = 0; i < s.markers.spots.size(); i++) {
                assertEquals(s.markers.spots.get(i).lat, d.getMarkers().getSpots().get(i).getLat(), EPS);
                assertEquals(s.markers.spots.get(i).lng, d.getMarkers().getSpots().get(i).getLng(), EPS);
            }
            for (int i = 0; i < s.markers.pois.size(); i++) {
                MarkersBean.ScenicPointData p = d.getMarkers().getPois().get(i).getPois_data().get(0);
                assertEquals(s.markers.pois.get(i).pois_data.get(0).lat, p.getLat(), EPS);
                assertEquals(s.markers.pois.get(i).pois_data.get(0).lng, p.getLng(), EPS);
            }
            assertEquals(s.tiles.size(), d.getTitles().size());
            for (int i = 0; i < s.tiles.size(); i++) {
                assertEquals(s.tiles.get(i).row, d.getTitles().get(i).getRow());
                assertEquals(s.tiles.get(i).col, d.getTitles().get(i).getCol());
            }
        }
        assertFalse(World.scenic(1).tiles.isEmpty());
    }

    @Test
    public void secretSpotOpensWithin50KmAndLocksBeyond() throws Exception {
        World.Point secret = World.scenic(1).markers.spots.get(3).broadcast_points.get(0);
        BDLocation here = new BDLocation();
        here.setLatitude(TestSupport.LAT);
        here.setLongitude(TestSupport.LNG);
        ScenicDetailResponseBean near = fetch(1, TestSupport.LAT, TestSupport.LNG);
        assertFalse(secret.name.equals(near.getResult().getScenic().getMarkers().getSpots().get(3)
                .getBroadcast_points().get(0).getName()));
        call("decodeCoordinate", near);
        ScenicSpotsBean spot = ((ScenicDetailResponseBean) call("checkLocked", here, near))
                .getResult().getScenic().getMarkers().getSpots().get(3);
        BroadCastPointBean p = spot.getBroadcast_points().get(0);
        assertFalse(spot.isLocked());
        assertEquals(secret.name, p.getName());
        assertEquals(secret.intro, p.getIntro());
        assertEquals(secret.pics.get(0).pic_url, p.getPics().get(0).getPic_url());
        assertEquals(secret.audios.get(0).audio_url, p.getAudios().get(0).getAudio_url());

        BDLocation chiangMai = new BDLocation();
        chiangMai.setLatitude(18.7883);
        chiangMai.setLongitude(98.9853);
        ScenicDetailResponseBean far = (ScenicDetailResponseBean) call("decodeCoordinate", fetch(1, 18.7883, 98.9853));
        spot = ((ScenicDetailResponseBean) call("checkLocked", chiangMai, far)).getResult().getScenic().getMarkers().getSpots().get(3);
        assertTrue(spot.isLocked() && spot.getBroadcast_points().get(0).isLock());
        assertEquals(secret.name, spot.getBroadcast_points().get(0).getName());
    }
}
