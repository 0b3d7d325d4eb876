/* A plain stand-in for the AMap location client, which needs a device and the vendor's positioning servers: it hands
   on to android.location.LocationManager (DeviceLocator), so the host supplies the fix. Fixes inside China come out in
   GCJ-02 as the real SDK's do; errors use the SDK's codes (12 no permission, 13 no fix source). Once-location stops
   after one answer; otherwise the newest fix is repeated every 2 s. Callbacks run on the main looper. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;

public class AMapLocationClient {
    private static final long INTERVAL = 2000;

    private final DeviceLocator locator;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocation last;

    public AMapLocationClient(Context context) {
        locator = new DeviceLocator(context.getApplicationContext(), new DeviceLocator.Callback() {
            @Override
            public void onFix(Location fix) {
                last = toAMap(fix);
                if (listener != null) {
                    listener.onLocationChanged(last);
                }
            }

            @Override
            public void onFailure(boolean noPermission) {
                if (listener != null) {
                    listener.onLocationChanged(noPermission ? new AMapLocation(12, "缺少定位权限")
                            : new AMapLocation(13, "定位失败，没有可用的定位来源（GPS、网络均不可用）"));
                }
            }
        });
    }

    private static AMapLocation toAMap(Location fix) {
        AMapLocation l = new AMapLocation(fix);
        double[] gcj = DeviceLocator.toGcj02(fix.getLatitude(), fix.getLongitude());
        l.setLatitude(gcj[0]);
        l.setLongitude(gcj[1]);
        l.country = DeviceLocator.countryOf(fix.getLatitude(), fix.getLongitude());
        return l;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        AMapLocationClientOption.AMapLocationMode mode = option.mode;
        locator.configure(mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving,
                mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors, option.onceLocation, INTERVAL);
        locator.start();
    }

    public void stopLocation() {
        locator.stop();
    }

    public boolean isStarted() {
        return locator.isStarted();
    }

    /** The last fix this client gave, else the device's last fix, else null. */
    public AMapLocation getLastKnownLocation() {
        if (last != null) {
            return last;
        }
        Location fix = locator.lastKnown();
        return fix == null ? null : toAMap(fix);
    }

    public void onDestroy() {
        locator.stop();
        listener = null;
    }
}
