/* A plain stand-in for the AMap map SDK's converter (the real one ships with the native renderer): the published
   WGS-84 -> GCJ-02 formula, shared with the location stand-in; points outside China are unchanged. */
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.location.DeviceLocator;
import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        GPS
    }

    private CoordType from = CoordType.GPS;
    private LatLng coord;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        coord = latLng;
        return this;
    }

    public LatLng convert() {
        if (coord == null || from == null) {
            return null;
        }
        double[] gcj = DeviceLocator.toGcj02(coord.latitude, coord.longitude);
        return new LatLng(gcj[0], gcj[1]);
    }
}
