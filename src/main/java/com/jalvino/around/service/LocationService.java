/*
 * Tracks the device every two seconds in gcj02 coordinates and, while a scenic area is set, starts
 * narration for the spot the user walks into. Each accepted fix is smoothed against recent fixes
 * and passed to an optional listener, then measured against the area's center. Past the area's
 * radius plus 1000 m, tracking stops. Otherwise, the first remaining spot whose broadcast radius
 * holds the fix plays at once when no player exists, or raises a confirm dialog. Clients bind to
 * reach the service; the area comes from the bind intent or startLocation, and stopLocation clears
 * it along with the listener and history.
 */
package com.jalvino.around.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalvino.around.R;
import com.jalvino.around.audio.AudioUtil;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.ScenicDetailBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.manager.PlayManager;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.MainActivity;
import com.jalvino.around.widget.customdialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LocationService extends Service implements BDLocationListener {
    private LocationClient locationClient;
    /**
     * Spots still able to trigger. play removes a spot, so each one fires at most once until
     * onBind or startLocation refills the list.
     */
    private List<ScenicSpotsBean> spots = new ArrayList<>();
    /**
     * The spot last prompted for. Confirm plays it, and no new prompt appears while fixes keep
     * landing on this same spot.
     */
    private ScenicSpotsBean currentSpot;
    private CustomAlertDialog audioDialog;
    /**
     * Keeps the near-area toast to once per startLocation.
     */
    private boolean toastTag = false;
    private ScenicDetailBean scenicDetailBean;

    private OnLocationChangeListener onLocationChangeListener;
    /**
     * Holds up to six fixes: the oldest is dropped once six are stored, so at most five are scored
     * against each new fix, one per weight.
     */
    private LinkedList<LocationEntity> locationList = new LinkedList<>();// 存放定位结果的队列
    /**
     * Weights by history index, oldest first; with five stored fixes, the newest counts eight
     * times as much as the oldest.
     */
    public static float[] EARTH_WEIGHT = {0.1f, 0.2f, 0.4f, 0.6f, 0.8f}; // 五个不同的权重
    /**
     * Start action that opens MainActivity in a new task.
     */
    public static final String ACTION_STATISTICS = "com.jalvino.thailandtong.statistics";

    public interface OnLocationChangeListener{
        void onLocationChange(BDLocation location);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initLocationClient();

        audioDialog = new CustomAlertDialog(this, getResources().getDisplayMetrics());
        audioDialog.setCanceledOnTouchOutside(false);
        // A service has no activity window, so the dialog is given a toast window type to appear
        // from here.
        audioDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        audioDialog.setAlertDialogClickListener(new CustomAlertDialog.AlertDialogClickListener() {
            @Override
            public void clickConfirm() {
                // Plays the spot saved when the prompt was raised.
                play(currentSpot);
            }

            // Cancel does nothing and leaves currentSpot set, so the same spot is not offered
            // again while the user stays there.
            @Override
            public void clickCancel() {

            }
        });
    }

    @Override
    public void onDestroy() {
        stopLocation();
        super.onDestroy();
    }

    private void initLocationClient() {
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        // High accuracy with GPS on, a fix every 2000 ms, in gcj02 coordinates.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setScanSpan(2000);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        locationClient.setLocOption(option);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents with an action are handled, and ACTION_STATISTICS is the one action acted
        // on.
        if(intent == null || intent.getAction() == null){
            return super.onStartCommand(intent,flags,startId);
        }

        String action = intent.getAction();
        switch (action){
            case ACTION_STATISTICS:
                Intent locatinoIntent = new Intent(this,MainActivity.class);
                // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
                locatinoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(locatinoIntent);
                break;
        }
        return super.onStartCommand(intent,flags,startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The bind intent must carry the area under scenicDetailBean. Its spots replace the
        // candidate list, so rebinding re-arms spots already played.
        scenicDetailBean = (ScenicDetailBean) intent.getSerializableExtra("scenicDetailBean");
        spots.clear();
        spots.addAll(scenicDetailBean.getMarkers().getSpots());
        return new LocationBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        LogUtil.i("location", bdLocation.getLatitude()+"**"+bdLocation.getLongitude());
        int locType = bdLocation.getLocType();
        // Fixes of any other type are dropped before smoothing, the listener and the spot checks.
        if (locType != BDLocation.TypeGpsLocation &&
                locType != BDLocation.TypeNetWorkLocation
                && locType != 66) {
            return;
        }
        // May move the fix to a midpoint with the previous fix, and everything below sees the
        // moved coordinates; the returned bundle is not used.
        Algorithm(bdLocation);
        if(onLocationChangeListener != null){
            onLocationChangeListener.onLocationChange(bdLocation);
        }

        // With no area set, only smoothing and the listener see fixes.
        if(scenicDetailBean == null){
            return;
        }

        ScenicDetailBean.CenterPosition center = scenicDetailBean.getCenter_point();
        LatLng currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        LatLng targetLatLng = new LatLng(center.getCenter_lat(), center.getCenter_lng());
        float distance = AMapUtils.calculateLineDistance(currentLatLng, targetLatLng);
        LogUtil.i("devlog", "距离景区中心点的距离:" + distance);
        // With a radius of 500 m, the limit is 1500 m. Beyond it tracking stops; between 500 and
        // 1500 m the near-area toast shows once; inside 500 m neither happens.
        double maxDistance = scenicDetailBean.getCenter_point().getLocation_radius() + 1000.0f;
        if (distance > maxDistance) {
            stopLocation();
            return;
        }
        if (distance > maxDistance - 1000.0f && !toastTag) {
            ToastUtil.showShortToast(this, R.string.near_in_scenic);
            toastTag = true;
        }

        LatLng startLatlng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        LatLng endLatlng = null;
        for (ScenicSpotsBean spot : spots) {
            endLatlng = new LatLng(spot.getLat(), spot.getLng());
            float spotDistance = AMapUtils.calculateLineDistance(startLatlng, endLatlng);
            // Spots without broadcast points never trigger, and only the first point's radius
            // counts.
            if (spot.getBroadcast_points() != null && spot.getBroadcast_points().size() >= 1) {
                float radius = spot.getBroadcast_points().get(0).getRadius();
                // Written as a negation so that a NaN radius, as well as anything at or below 12,
                // becomes the 12 m floor; a radius of 5 m is checked as 12 m.
                if (!(radius > 12.0f)) {
                    radius = 12.0f;//最小定位半径为12
                }
                if (spotDistance <= radius) {
                    // With no player loaded, the spot plays at once. Otherwise the user is asked
                    // first, with a 200 ms vibration, and only when this spot differs from the one
                    // last prompted.
                    if (AudioService.mMediaPlayer == null) {
                        play(spot);
                    } else {
                        if (currentSpot == null || currentSpot.getId() != spot.getId()) {
                            currentSpot = spot;
                            ((Vibrator) getSystemService(Service.VIBRATOR_SERVICE)).vibrate(200);
                            if (!audioDialog.isShowing()) {
                                audioDialog.show();
                            }
                        }
                    }
                    // Only the first spot in list order that contains the fix is handled per fix.
                    break;
                }
            }
        }
    }

    //开始播放
    private void play(ScenicSpotsBean spot) {
        // Removed first so this spot cannot trigger again until the list is refilled.
        spots.remove(spot);
        if (spot.getBroadcast_points().size() > 0) {
            BroadCastPointBean broadCastPointBean = spot.getBroadcast_points().get(0);
            // The scenic id is stored as a string and parsed here. The first broadcast point
            // supplies the audio and its details.
            AudioBean audioBean = AudioUtil.getAudioBean(this, broadCastPointBean.getAudios(), Integer.parseInt(broadCastPointBean.getScenic_id()));
            PlayManager.play(this, audioBean.getAudio_id(), broadCastPointBean.getName(), broadCastPointBean.getIntro(),
                    broadCastPointBean.getIcon_url(), audioBean.getAudio_url(), broadCastPointBean.getId(), spot.getId(), scenicDetailBean.getId(), 2);
        }
    }

    public class LocationBinder extends Binder{
        public LocationService getService(){
            return LocationService.this;
        }
    }

    public void setOnLocationChangeListener(OnLocationChangeListener onLocationChangeListener) {
        this.onLocationChangeListener = onLocationChangeListener;
    }

    //开启定位
    public void startLocation(ScenicDetailBean scenicDetailBean) {
        // Ignored while the client is running, so a new area passed then is not taken; stop first
        // to switch areas.
        if (!locationClient.isStarted()) {
            this.scenicDetailBean = scenicDetailBean;
            spots.clear();
            spots.addAll(scenicDetailBean.getMarkers().getSpots());
            toastTag = false;
            locationClient.start();
        }
    }

    //停止定位
    public void stopLocation() {
        // Also clears the area and the listener, so a caller that restarts tracking must set its
        // listener again.
        locationClient.stop();
        // A spot question still open belongs to the tracking that stops here.
        audioDialog.dismiss();
        locationList.clear();
        scenicDetailBean = null;
        onLocationChangeListener = null;
    }

    public ScenicDetailBean getScenicDetailBean(){
        return this.scenicDetailBean;
    }

    /**
     * The first two fixes are stored unchanged. After that, each stored fix gives distance divided
     * by elapsed ms divided by 1000, weighted by its index and summed. For example, five fixes
     * each 10 m away over 2000 ms give 0.000005 each; times 2.1 in total weight, that is a score
     * of 0.0000105. A score strictly between 0.00000999 and 0.00005 averages the fix with the
     * newest stored fix. The adjusted fix is then stored, so later scores compare against it.
     */
    private Bundle Algorithm(BDLocation location) {
        Bundle locData = new Bundle();
        double curSpeed = 0;
        if (locationList.isEmpty() || locationList.size() < 2) {
            LocationEntity temp = new LocationEntity();
            temp.location = location;
            temp.time = System.currentTimeMillis();
            locData.putInt("iscalculate", 0);
            locationList.add(temp);
        } else {
            if (locationList.size() > 5)
                locationList.removeFirst();
            double score = 0;
            for (int i = 0; i < locationList.size(); ++i) {
                LatLng lastPoint = new LatLng(locationList.get(i).location.getLatitude(),
                        locationList.get(i).location.getLongitude());
                LatLng curPoint = new LatLng(location.getLatitude(), location.getLongitude());
                double distance = AMapUtils.calculateLineDistance(lastPoint, curPoint);
                curSpeed = distance / (System.currentTimeMillis() - locationList.get(i).time) / 1000;
                score += curSpeed * EARTH_WEIGHT[i];
            }
            if (score > 0.00000999 && score < 0.00005) {
                location.setLongitude((locationList.get(locationList.size() - 1).location.getLongitude() + location.getLongitude()) / 2);
                location.setLatitude((locationList.get(locationList.size() - 1).location.getLatitude() + location.getLatitude()) / 2);
                locData.putInt("iscalculate", 1);
            } else {
                locData.putInt("iscalculate", 0);
            }
            LocationEntity newLocation = new LocationEntity();
            newLocation.location = location;
            newLocation.time = System.currentTimeMillis();
            locationList.add(newLocation);

        }
        return locData;
    }

    /**
     * Pairs a fix with the wall-clock time it was stored, from which the speed term measures
     * elapsed time.
     */
    class LocationEntity {
        BDLocation location;
        long time;
    }
}
