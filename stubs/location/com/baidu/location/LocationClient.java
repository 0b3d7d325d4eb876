/* A plain stand-in for the Baidu location client, which needs a device and the vendor's positioning servers: it
   hands on to android.location.LocationManager (the AMap stand-in's DeviceLocator), so the host supplies the fix.
   "gcj02" fixes inside China are converted from the device's WGS-84; loc types: 61 GPS, 161 network, 62 no fix
   source, 167 no permission. Callbacks run on the main looper. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.DeviceLocator;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final DeviceLocator locator;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        locator = new DeviceLocator(context.getApplicationContext(), new DeviceLocator.Callback() {
            @Override
            public void onFix(Location fix) {
                BDLocation l = new BDLocation();
                double[] p = "gcj02".equalsIgnoreCase(option.coorType)
                        ? DeviceLocator.toGcj02(fix.getLatitude(), fix.getLongitude())
                        : new double[]{fix.getLatitude(), fix.getLongitude()};
                l.setLatitude(p[0]);
                l.setLongitude(p[1]);
                l.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                        ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                if (option.needAddress) {
                    l.country = DeviceLocator.countryOf(fix.getLatitude(), fix.getLongitude());
                    l.countryCode = DeviceLocator.inChina(fix.getLatitude(), fix.getLongitude()) ? "0" : "";
                }
                deliver(l);
            }

            @Override
            public void onFailure(boolean noPermission) {
                BDLocation l = new BDLocation();
                l.locType = noPermission ? BDLocation.TypeServerError : BDLocation.TypeCriteriaException;
                deliver(l);
            }
        });
    }

    private void deliver(BDLocation l) {
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(l);
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * option.locationNotify is never read, so setLocationNotify(true) changes nothing in this
     * stub, unlike Baidu's SDK, where it makes GPS results arrive about once a second while GPS is
     * valid.
     */
    public void start() {
        LocationClientOption.LocationMode mode = option.mode;
        boolean gps = option.openGps && mode != LocationClientOption.LocationMode.Battery_Saving;
        boolean network = mode != LocationClientOption.LocationMode.Device_Sensors;
        locator.configure(gps || !network, network, option.scanSpan < 1000, Math.max(1000, option.scanSpan));
        locator.start();
    }

    public void stop() {
        locator.stop();
    }

    public boolean isStarted() {
        return locator.isStarted();
    }
}
