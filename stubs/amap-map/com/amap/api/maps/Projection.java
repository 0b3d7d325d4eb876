/* A plain stand-in for the AMap map SDK (com.amap.api.maps), whose renderer is a native library that cannot load on a JVM. */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/** Web-Mercator (256 px tiles) at the camera of the moment, the target at the centre of the map view. */
public class Projection {
    private final double centreX, centreY, halfWidth, halfHeight;
    private final float zoom;

    Projection(CameraPosition camera, int width, int height) {
        zoom = camera.zoom;
        centreX = worldX(camera.target.longitude, zoom);
        centreY = worldY(camera.target.latitude, zoom);
        halfWidth = width / 2.0;
        halfHeight = height / 2.0;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(worldX(latLng.longitude, zoom) - centreX + halfWidth),
                (int) Math.round(worldY(latLng.latitude, zoom) - centreY + halfHeight));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(latitude(centreY + point.y - halfHeight, zoom), longitude(centreX + point.x - halfWidth, zoom));
    }

    static double worldSize(double zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180.0) / 360.0 * worldSize(zoom);
    }

    static double worldY(double latitude, double zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static double longitude(double x, double zoom) {
        return x / worldSize(zoom) * 360.0 - 180.0;
    }

    static double latitude(double y, double zoom) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize(zoom)))));
    }
}
