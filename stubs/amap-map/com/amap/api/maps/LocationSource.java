/* A plain stand-in for the AMap map SDK (com.amap.api.maps), whose renderer is a native library that cannot load on a JVM. */
package com.amap.api.maps;

/** Feeds the map's my-location layer: the map calls activate when the layer is enabled, deactivate when it ends. */
public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(android.location.Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
