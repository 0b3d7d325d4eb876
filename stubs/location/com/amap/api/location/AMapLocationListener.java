/* A plain stand-in for the AMap location SDK's listener (the real SDK needs a device and the vendor's servers). */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
