/* A plain stand-in for the AMap map SDK (com.amap.api.maps), whose renderer is a native library that cannot load on a JVM. */
package com.amap.api.maps.model;

import java.util.ArrayList;

/** A marker on the map: it keeps a copy of its options plus the caller's object. */
public final class Marker {

    /** How the map that made a marker follows it. */
    public interface MapHook {
        void changed(Marker marker);

        void removed(Marker marker);

        void infoWindow(Marker marker, boolean show);

        boolean isInfoWindowShown(Marker marker);
    }

    private final MarkerOptions options;
    private final MapHook map;
    private Object object;
    private boolean removed;

    public Marker(MarkerOptions options, MapHook map) {
        this.options = options.copy();
        this.map = map;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        map.changed(this);
    }

    public String getTitle() {
        return options.title;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        map.changed(this);
    }

    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        options.icons(icons);
        map.changed(this);
    }

    public void setPeriod(int period) {
        options.period(period);
        map.changed(this);
    }

    public boolean isVisible() {
        return options.visible;
    }

    public void setVisible(boolean visible) {
        options.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
        map.changed(this);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void showInfoWindow() {
        if (!removed && options.visible) {
            map.infoWindow(this, true);
        }
    }

    public void hideInfoWindow() {
        map.infoWindow(this, false);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void remove() {
        if (!removed) {
            removed = true;
            map.removed(this);
        }
    }
}
