/*
 * Shows one route leg on an AMap MapView. Every point of every step becomes a small blue dot
 * marker, the start and end get pin markers, the camera is fitted to those two ends, and the leg's
 * distance and duration texts fill an info line. onCreateView replays the stored leg once the map
 * exists. The fragment forwards its lifecycle calls to the MapView, and aMap is nulled in
 * onDestroyView so drawPath then only stores the leg.
 */
package com.jalvino.around.view.discover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.jalvino.around.R;
import com.jalvino.around.bean.response.PathResponseBean;
import com.jalvino.around.utils.AMapUtil;

/**
 * The route map of PlanPathActivity: draws one leg (start and end markers, the line of its steps)
 * and fits the camera to the leg.
 */
public class MapNavigateFragment extends Fragment {

    private MapView mMapView;
    private AMap aMap;
    private TextView mInfoTv;
    private PathResponseBean.Leg pendingLeg;

    public MapNavigateFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_navigate, container, false);
        mInfoTv = (TextView) rootView.findViewById(R.id.tv_path_info);
        mMapView = (MapView) rootView.findViewById(R.id.map_view);
        // MapView needs its lifecycle forwarded, starting with onCreate before getMap is used.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        if (pendingLeg != null) {
            drawPath(pendingLeg);
        }
        return rootView;
    }

    /** Clears the map and draws the leg; kept until the view exists when called earlier. */
    public void drawPath(PathResponseBean.Leg leg) {
        pendingLeg = leg;
        if (aMap == null || leg == null) {
            return;
        }
        // Clearing drops the previous leg's markers, so only one leg is ever on the map.
        aMap.clear();
        BitmapDescriptor dot = dot();
        for (PathResponseBean.Step step : leg.getSteps()) {
            for (PathResponseBean.Coordinate point : step.getPoints()) {
                // Anchor (0.5, 0.5) centres each dot on its point; zIndex 1 keeps dots under the
                // end pins. One descriptor built per draw is shared by all dots.
                aMap.addMarker(new MarkerOptions().position(latLng(point)).icon(dot).anchor(0.5f, 0.5f).zIndex(1));
            }
        }
        PathResponseBean.Coordinate start = leg.getStart_location();
        PathResponseBean.Coordinate end = leg.getEnd_location();
        // Pins are anchored at bottom centre so their tip sits on the coordinate, and zIndex 2
        // draws them above the dots.
        aMap.addMarker(new MarkerOptions().position(latLng(start)).title(start.getName())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_green)).anchor(0.5f, 1f).zIndex(2));
        aMap.addMarker(new MarkerOptions().position(latLng(end)).title(end.getName())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_blue)).anchor(0.5f, 1f).zIndex(2));
        moveToBounds(AMapUtil.getLatLngBounds(start, end));

        StringBuilder info = new StringBuilder();
        if (leg.getDistance() != null) info.append(leg.getDistance().getText());
        // Adds " · " only when both texts exist, e.g. distance A and duration B give "A · B"; an
        // empty line hides the view.
        if (leg.getDuration() != null) info.append(info.length() > 0 ? " · " : "").append(leg.getDuration().getText());
        mInfoTv.setText(info);
        mInfoTv.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /** Centres the bounds and takes the largest zoom (256 px tiles) at which they fill 80% of the view. */
    private void moveToBounds(LatLngBounds bounds) {
        // Before layout the view is 0 pixels wide, so the screen size stands in.
        int width = mMapView.getWidth() > 0 ? mMapView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = mMapView.getHeight() > 0 ? mMapView.getHeight() : getResources().getDisplayMetrics().heightPixels;
        // dx and dy are the bounds' share of the world width and of the Mercator height, each
        // between 0 and 1.
        double dx = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double dy = Math.abs(mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude));
        // At zoom z the world is 256·2^z pixels, so fit equals 2^z for the zoom where the span
        // uses 80% of the side, and the tighter axis wins. E.g. 0.1° of longitude in 1080 px: 864
        // / (256 × 0.1/360) ≈ 12150, log2 ≈ 13.57.
        double fit = Math.min(dx > 0 ? width * 0.8 / (256 * dx) : Double.MAX_VALUE,
                dy > 0 ? height * 0.8 / (256 * dy) : Double.MAX_VALUE);
        // A single point, with both spans 0, and very small spans are held at zoom 17.
        float zoom = fit == Double.MAX_VALUE ? 17 : (float) Math.min(17, Math.log(fit) / Math.log(2));
        LatLng centre = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centre, zoom));
    }

    /**
     * Mercator y as a fraction of world height: 0 at the equator, reaching 0.5 near 85.05°N.
     */
    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static LatLng latLng(PathResponseBean.Coordinate c) {
        return new LatLng(c.getLat(), c.getLng());
    }

    private BitmapDescriptor dot() {
        // An 8 dp square, e.g. 16 px at density 2; the circle fills it with a radius of half the
        // size.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#1E88E5"));
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is destroyed along with the fragment's view; with aMap null, drawPath only
        // stores the leg until a new view exists.
        mMapView.onDestroy();
        aMap = null;
    }
}
