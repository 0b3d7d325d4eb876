/* A plain stand-in for the AMap map SDK (com.amap.api.maps), whose renderer is a native library that cannot load on a JVM. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/** A change of the camera: a new target and/or an absolute zoom or a zoom step. */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition(target != null ? target : camera.target,
                Float.isNaN(zoom) ? camera.zoom + zoomBy : zoom);
    }
}
