/* A plain stand-in for the AMap location SDK's converter (the real SDK ships with the vendor's native parts): the
   published WGS-84 -> GCJ-02 formula, points outside China unchanged; AMap data covers mainland China, Hong Kong
   and Macau. */
package com.amap.api.location;

import android.content.Context;

public class CoordinateConverter {

    public enum CoordType {
        GPS
    }

    private CoordType from = CoordType.GPS;
    private DPoint coord;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(DPoint point) {
        coord = point;
        return this;
    }

    public DPoint convert() {
        if (coord == null || from == null) {
            throw new IllegalStateException("coord and from must be set before convert()");
        }
        double[] gcj = DeviceLocator.toGcj02(coord.getLatitude(), coord.getLongitude());
        return new DPoint(gcj[0], gcj[1]);
    }

    public static boolean isAMapDataAvailable(double latitude, double longitude) {
        return DeviceLocator.inChina(latitude, longitude);
    }
}
