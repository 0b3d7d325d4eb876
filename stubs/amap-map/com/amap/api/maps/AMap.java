/* A plain stand-in for the AMap map SDK (com.amap.api.maps), whose renderer is a native library that cannot load on a
   JVM. The map model: markers, camera, tile overlays, the my-location layer and the listeners, called as the SDK
   calls them. Camera moves apply at once; onCameraChange/onCameraChangeFinish follow on the main looper. Taps on the
   MapView go to the top marker under the finger (else the map click listener); an info window is a child view of the
   MapView, and a click on it reaches the info window click listener. */
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the whole map model in this object and reaches the screen only through MapView. Each
 * Marker reports edits, removal and info-window requests back through the hook, so the view is
 * redrawn and a shown info window is moved or dropped. A location source is active only while the
 * layer is enabled, a source is set and the view is not destroyed. Only one info window exists at
 * a time, added as a child of the MapView.
 */
public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    final List<TileOverlayOptions> overlays = new ArrayList<>();
    CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    Location myLocation;
    private final UiSettings uiSettings = new UiSettings();
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private LocationSource locationSource;
    private boolean myLocationEnabled, locationActive, located;
    private boolean cameraNoticePending;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private InfoWindowAdapter infoWindowAdapter;
    Marker infoWindowMarker;
    View infoWindowView;

    private final Marker.MapHook hook = new Marker.MapHook() {
        @Override
        public void changed(Marker marker) {
            if (marker == infoWindowMarker) {
                view.placeInfoWindow();
            }
            view.invalidate();
        }

        @Override
        public void removed(Marker marker) {
            if (marker == infoWindowMarker) {
                hideInfoWindow();
            }
            markers.remove(marker);
            view.invalidate();
        }

        @Override
        public void infoWindow(Marker marker, boolean show) {
            if (show) {
                showInfoWindow(marker);
            } else if (marker == infoWindowMarker) {
                hideInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }
    };

    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!locationActive || location == null) {
                return;
            }
            myLocation = location;
            if (myLocationType == LOCATION_TYPE_LOCATE && !located) {
                // LOCATE: the first fix of an activation centres the map once.
                located = true;
                animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
            view.invalidate();
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, hook);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** The visible markers whose position lies inside the map view. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> list = new ArrayList<>();
        Projection projection = getProjection();
        for (Marker m : markers) {
            if (m.isVisible() && m.getPosition() != null) {
                Point p = projection.toScreenLocation(m.getPosition());
                if (view.getWidth() == 0 || (p.x >= 0 && p.y >= 0 && p.x <= view.getWidth() && p.y <= view.getHeight())) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        overlays.add(options);
        view.requestTiles();
        view.invalidate();
        return new TileOverlay();
    }

    /** Removes markers, info window and tile overlays. */
    public void clear() {
        hideInfoWindow();
        markers.clear();
        overlays.clear();
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update) {
        setCamera(update.applyTo(camera));
        noticeCamera();
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void setLocationSource(LocationSource source) {
        if (source != locationSource) {
            boolean enabled = myLocationEnabled;
            setMyLocationEnabled(false);
            locationSource = source;
            setMyLocationEnabled(enabled);
        }
    }

    /** Enabling with a location source set activates the source; disabling (or MapView.onDestroy) deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        boolean active = enabled && locationSource != null && !view.destroyed;
        if (active != locationActive) {
            locationActive = active;
            if (active) {
                located = false;
                locationSource.activate(locationListener);
            } else {
                myLocation = null;
                locationSource.deactivate();
                view.invalidate();
            }
        }
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style == null ? new MyLocationStyle() : style;
        view.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    private void setCamera(CameraPosition next) {
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        view.placeInfoWindow();
        view.requestTiles();
        view.invalidate();
    }

    /** One onCameraChange + onCameraChangeFinish with the camera of the moment, however many moves came before. */
    void noticeCamera() {
        if (cameraNoticePending) {
            return;
        }
        cameraNoticePending = true;
        view.handler.post(new Runnable() {
            @Override
            public void run() {
                cameraNoticePending = false;
                if (cameraChangeListener != null && !view.destroyed) {
                    cameraChangeListener.onCameraChange(camera);
                    cameraChangeListener.onCameraChangeFinish(camera);
                }
            }
        });
    }

    /** A drag by (dx, dy) pixels moves the map under the finger. */
    void panBy(float dx, float dy) {
        Point centre = new Point(Math.round(view.getWidth() / 2f + dx), Math.round(view.getHeight() / 2f + dy));
        setCamera(new CameraPosition(getProjection().fromScreenLocation(centre), camera.zoom));
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    void tap(float x, float y) {
        Marker hit = view.markerAt(x, y);
        if (hit != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
                hit.showInfoWindow();
                animateCamera(CameraUpdateFactory.changeLatLng(hit.getPosition()));
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    void loaded() {
        if (mapLoadedListener != null && !view.destroyed) {
            mapLoadedListener.onMapLoaded();
        }
    }

    void destroy() {
        setMyLocationEnabled(false);
        clear();
    }

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View v = null;
        if (infoWindowAdapter != null) {
            v = infoWindowAdapter.getInfoWindow(marker);
            if (v == null) {
                v = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (v == null && marker.getTitle() != null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            v = title;
        }
        if (v == null) {
            return;
        }
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindowMarker = marker;
        infoWindowView = v;
        view.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.placeInfoWindow();
    }

    private void hideInfoWindow() {
        if (infoWindowView != null) {
            view.removeView(infoWindowView);
        }
        infoWindowView = null;
        infoWindowMarker = null;
    }
}
