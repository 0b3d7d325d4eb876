/* A plain stand-in for the AMap map SDK (com.amap.api.maps), whose renderer is a native library that cannot load on a JVM. */
package com.amap.api.maps.model;

import java.util.ArrayList;

/**
 * Unlike AMap's MarkerOptions, this stub has no visible(boolean), getPosition() or getTitle(), so
 * visible changes only from inside this package and position and title are read straight from the
 * fields.
 */
public final class MarkerOptions {
    LatLng position;
    String title;
    ArrayList<BitmapDescriptor> icons = new ArrayList<>();
    float anchorU = 0.5f, anchorV = 1.0f;
    float zIndex;
    int period = 20;
    boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icons = new ArrayList<>();
        if (icon != null) {
            icons.add(icon);
        }
        return this;
    }

    /** Frames shown in turn, one every period refreshes. */
    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons == null ? new ArrayList<BitmapDescriptor>() : new ArrayList<>(icons);
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = Math.max(1, period);
        return this;
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public int getPeriod() {
        return period;
    }

    MarkerOptions copy() {
        MarkerOptions o = new MarkerOptions().position(position).title(title).icons(icons).anchor(anchorU, anchorV)
                .zIndex(zIndex).period(period);
        o.visible = visible;
        return o;
    }
}
