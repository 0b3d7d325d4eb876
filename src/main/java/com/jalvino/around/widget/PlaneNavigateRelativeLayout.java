/*
 * Shows a zoomable plan image with markers laid over it as sibling views, each placed by its
 * offset from the image's centre. setMarkersBean must supply the data before the image's first
 * global layout. At that point the markers are created once from that data, and a layout-change
 * listener is added. Every pre-draw then checks whether the image's centre or scaled size moved,
 * and if so rescales each marker's stored offset to reposition it. Layout changes re-apply the
 * last computed positions to POI and outdoor markers. Taps on the image dismiss the selected
 * marker's tip or info window.
 */
package com.jalvino.around.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.MarkersBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.service.AudioService;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.scenicdetails.BaseMarker;
import com.jalvino.around.view.scenicdetails.InDoorSpotMarker;
import com.jalvino.around.view.scenicdetails.MarkersManager;
import com.jalvino.around.view.scenicdetails.OutDoorSpotMarker;
import com.jalvino.around.view.scenicdetails.PoisMarker;
import com.jalvino.around.widget.gustureimageview.GestureImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class PlaneNavigateRelativeLayout extends RelativeLayout
        implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener,ViewTreeObserver.OnGlobalLayoutListener, View.OnLayoutChangeListener {


    private GestureImageView gestureImageView;
    private MarkersManager markersManager;

    /**
     * Caller-given size of the plan in pixels; half of each gives the centre that marker offsets
     * are measured from.
     */
    private int originalPlaneWidth;
    private int originalPlaneHeight;

    /**
     * Set during marker creation to the spot marker whose id matches the audio player's current
     * spot; this class never clears it.
     */
    public BaseMarker mSelectMarker;


    /**
     * Image centre and scaled size as seen on the last repositioning. All start at 0, so the first
     * pre-draw with non-zero values repositions every marker.
     */
    private float lastImageX;
    private float lastImageY;
    private int lastImageWidth;
    private int lastImageHeight;
    private DisplayImageOptions options;

    private MarkersBean markersBean;
    private String planeUrl;

    public PlaneNavigateRelativeLayout(Context context) {
        super(context);
        init();
    }

    public PlaneNavigateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaneNavigateRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.layout_plane_navigate, this, true);
        gestureImageView = (GestureImageView) findViewById(R.id.iv_content);
        markersManager = new MarkersManager();

        // Taps on the image go to onClick, which clears the current marker selection.
        gestureImageView.setOnClickListener(this);

        // The pre-draw listener keeps firing and tracks pan and zoom; the global-layout listener
        // removes itself after its first call.
        gestureImageView.getViewTreeObserver().addOnPreDrawListener(this);
        gestureImageView.getViewTreeObserver().addOnGlobalLayoutListener(this);

    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first so markers are added only once;
        // removeGlobalOnLayoutListener is the older name used before API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            gestureImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            gestureImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // Markers are created only after layout, because addSpotsMarkers sizes them from the
        // image's measured width, which is 0 before measurement.
        addMarkers();
        // Registered only once markers exist, so layout changes never touch an empty marker set.
        addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        LogUtil.i("henry", "重定位:"+left+"-"+top+"-"+right+"-"+bottom+"-"+oldLeft+"-"+oldTop+"-"+oldRight+"-"+oldBottom);
        // Re-applies stored current positions without recomputing them; in-door spot markers are
        // not re-applied here.
        if (markersManager.getPoisMarkers() != null && markersManager.getPoisMarkers().size() > 0) {
            for (PoisMarker poisMarker : markersManager.getPoisMarkers()) {
                poisMarker.invalidateLocation(poisMarker.getCurrentX(), poisMarker.getCurrentY());
            }
        }

        if (markersManager.getOutDoorSpotMarkers() != null && markersManager.getOutDoorSpotMarkers().size() > 0) {
            for (OutDoorSpotMarker outDoorSpotMarker : markersManager.getOutDoorSpotMarkers()) {
                outDoorSpotMarker.invalidateLocation(outDoorSpotMarker.getCurrentX(), outDoorSpotMarker.getCurrentY());

            }
        }
    }

    @Override
    public boolean onPreDraw() {

        final float scale = gestureImageView.getScale();
        final float imgX = gestureImageView.getImageX();
        final float imgY = gestureImageView.getImageY();
        final int measureWidth = gestureImageView.getScaledWidth();
        final int measureHeight = gestureImageView.getScaledHeight();
        // Exact float comparison, so any change in pan or zoom triggers a full reposition of all
        // three marker lists.
        if (lastImageX != imgX || lastImageY != imgY || lastImageWidth != measureWidth || lastImageHeight != measureHeight) {
            LogUtil.i("henry", "图片中心点在屏幕上的坐标：" + gestureImageView.getImageX() + "--" + gestureImageView.getImageY());
            for (int i = 0; i < markersManager.getPoisMarkers().size(); i++) {
                PoisMarker poisMarker = markersManager.getPoisMarkers().get(i);
                // Screen position is the image centre minus the scaled offset. For a 1000 px plan
                // with a point at 300, the centre is 500 and the offset 200. At scale 0.5 with the
                // centre on screen at 540, currentX is 540 - 100 = 440.
                float currentDistanceX = poisMarker.getDistanceX() * scale;
                float currentDistanceY = poisMarker.getDistanceY() * scale;
                float currentX = gestureImageView.getImageX() - currentDistanceX;
                float currentY = gestureImageView.getImageY() - currentDistanceY;
                poisMarker.setCurrentX(currentX);
                poisMarker.setCurrentY(currentY);
                poisMarker.invalidateLocation(currentX, currentY);


            }
            for (int i = 0; i < markersManager.getOutDoorSpotMarkers().size(); i++) {
                OutDoorSpotMarker outDoorSpotMarker = markersManager.getOutDoorSpotMarkers().get(i);
                float currentDistanceX = outDoorSpotMarker.getDistanceX() * scale;
                float currentDistanceY = outDoorSpotMarker.getDistanceY() * scale;
                float currentX = gestureImageView.getImageX() - currentDistanceX;
                float currentY = gestureImageView.getImageY() - currentDistanceY;

                outDoorSpotMarker.setCurrentX(currentX);
                outDoorSpotMarker.setCurrentY(currentY);
                outDoorSpotMarker.invalidateLocation(currentX, currentY);

            }
            for (int i = 0; i < markersManager.getInDoorSpotMarkers().size(); i++) {
                InDoorSpotMarker inDoorSpotMarker = markersManager.getInDoorSpotMarkers().get(i);

                float currentDistanceX = inDoorSpotMarker.getDistanceX() * scale;
                float currentDistanceY = inDoorSpotMarker.getDistanceY() * scale;
                float currentX = gestureImageView.getImageX() - currentDistanceX;
                float currentY = gestureImageView.getImageY() - currentDistanceY;

                inDoorSpotMarker.setCurrentX(currentX);
                inDoorSpotMarker.setCurrentY(currentY);
                inDoorSpotMarker.invalidateLocation(currentX, currentY);

            }

            // Remembering this frame's values lets later frames skip the loops when the image has
            // not moved.
            lastImageX = imgX;
            lastImageY = imgY;
            lastImageWidth = measureWidth;
            lastImageHeight = measureHeight;
        }
        // Returning true lets the current frame draw.
        return true;
    }



    //主界面点击事件
    @Override
    public void onClick(View v) {
        // Only POI and outdoor markers have something to hide; whichever type is selected, the
        // selection is cleared afterwards.
        if (markersManager.getSelectedMarker() != null) {
            BaseMarker selectedMarker = markersManager.getSelectedMarker();
            if (selectedMarker instanceof PoisMarker) {
                ((PoisMarker) selectedMarker).hideTipTV();
            } else if (selectedMarker instanceof OutDoorSpotMarker) {
                ((OutDoorSpotMarker)selectedMarker).hideInfoWindow();
            } else if (selectedMarker instanceof InDoorSpotMarker) {
            }
            markersManager.setSelectedMarker(null);
        }
    }

    /**
     * The markers and the plan's original size in pixels, to be set before the first layout,
     * which adds the markers.
     */
    public void setMarkersBean(MarkersBean markersBean, int originalPlaneWidth, int originalPlaneHeight) {
        this.markersBean = markersBean;
        this.originalPlaneWidth = originalPlaneWidth;
        this.originalPlaneHeight = originalPlaneHeight;
    }

    private void addMarkers() {

        // With no data, markers are never added later either, because onGlobalLayout has already
        // removed itself before calling this method.
        if (markersBean == null) {
            LogUtil.e("sanmaoyou", ":MarkersBean is Null");
            ToastUtil.debugToast(getContext(), "MarkersBean is Null");
            return;
        }


        //添加poisMarkers
        addPoisMarkers(markersBean.getPois());


        //添加景点Markers
        addSpotsMarkers(markersBean.getSpots());

    }

    /**
     * @param pois 要添加的poimarkers
     */
    private void addPoisMarkers(List<MarkersBean.ScenicPoint> pois) {
        // Integer division, so an odd width of 1001 gives a centre of 500.
        int originalPlaneCenterX = originalPlaneWidth / 2;
        int originalPlaneCenterY = originalPlaneHeight / 2;

        // POI icons have a fixed dp size scaled by density, unlike spot markers, which scale with
        // the view's width.
        float markerWidth = PoisMarker.POIS_MARKER_WIDTH_RATIO * getResources().getDisplayMetrics().density;//图标宽度
        float markerHeight = PoisMarker.POIS_MARKER_HEIGHT_RATIO * getResources().getDisplayMetrics().density;//图标高度

        for (int i = 0; i < pois.size(); i++) {
            PoisMarker poisMarker;
            MarkersBean.ScenicPoint poi = pois.get(i);

            List<MarkersBean.ScenicPointData> poiDatas = poi.getPois_data();
            for (final MarkersBean.ScenicPointData poiData : poiDatas) {
                poisMarker = markersManager.getPoisMarker(getContext(), poiData);
                poisMarker.setWidth(markerWidth);
                poisMarker.setHeight(markerHeight);
                // The lat value is subtracted from the centre x and the lng value from the centre
                // y, so the offset is positive when the point lies left of or above the centre.
                float originalDistanceX = (float) (originalPlaneCenterX - poiData.getLat());
                float originalDistanceY = (float) (originalPlaneCenterY - poiData.getLng());
                float currentDistanceX = originalDistanceX * gestureImageView.getScale();
                float currentDistanceY = originalDistanceY * gestureImageView.getScale();
                float currentX = gestureImageView.getImageX() - currentDistanceX ;
                float currentY = gestureImageView.getImageY() - currentDistanceY ;
                poisMarker.setX(currentX);
                poisMarker.setY(currentY);
                poisMarker.setDistanceX(originalDistanceX);
                poisMarker.setDistanceY(originalDistanceY);

                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int) poisMarker.getWidth(), (int) poisMarker.getHeight());
                // The margins put the marker's top-left corner at the computed point; spot markers
                // below are instead anchored by their bottom-centre.
                rl.setMargins((int) poisMarker.getX(), (int) poisMarker.getY(), 0, 0);


                poisMarker.attachToParent(this, rl);
            }

        }
    }

    /**
     * @param spots 要添加的spotMarkers
     */
    private void addSpotsMarkers(List<ScenicSpotsBean> spots) {
        int originalPlaneCenterX = originalPlaneWidth / 2;
        int originalPlaneCenterY = originalPlaneHeight / 2;

        LogUtil.i("henry", "缩放比例2：" + gestureImageView.getScale());


        // Width and height both come from the measured width, so the marker's aspect ratio does
        // not depend on the view's height.
        float markerWidth = OutDoorSpotMarker.SPOT_MARKER_WIDTH_RATIO * gestureImageView.getMeasuredWidth();//图标宽度
        float markerHeight = OutDoorSpotMarker.SPOT_MARKER_HEIGHT_RATIO * gestureImageView.getMeasuredWidth();//图标高度

        float infoWindowWidth = OutDoorSpotMarker.SPOT_INFO_WINDOW_WIDTH_RATIO * gestureImageView.getMeasuredWidth();//信息窗宽度
        float infoWindowHeight = OutDoorSpotMarker.SPOT_INFO_WINDOW_HEIGHT_RATIO * gestureImageView.getMeasuredWidth();//信息窗高度

        for (ScenicSpotsBean spot : spots) {
            float originalDistanceX = (float) (originalPlaneCenterX - spot.getLat());
            float originalDistanceY = (float) (originalPlaneCenterY - spot.getLng());
            float currentDistanceX = originalDistanceX * gestureImageView.getScale();
            float currentDistanceY = originalDistanceY * gestureImageView.getScale();
            float currentX = gestureImageView.getImageX() - currentDistanceX ;
            float currentY = gestureImageView.getImageY() - currentDistanceY ;

            // More than one broadcast point makes an in-door marker; zero or one makes an outdoor
            // marker with an info window.
            if (spot.getBroadcast_points().size() > 1) {
                InDoorSpotMarker inDoorSpotMarker = markersManager.getInDoorSpotMarker(getContext(), spot);
                inDoorSpotMarker.setWidth(markerWidth);
                inDoorSpotMarker.setHeight(markerHeight);

                inDoorSpotMarker.setX(currentX);
                inDoorSpotMarker.setY(currentY);
                inDoorSpotMarker.setDistanceX(originalDistanceX);
                inDoorSpotMarker.setDistanceY(originalDistanceY);
                inDoorSpotMarker.setCurrentX(currentX);
                inDoorSpotMarker.setCurrentY(currentY);

                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int) inDoorSpotMarker.getWidth(), (int) inDoorSpotMarker.getHeight());
                // Anchors the bottom-centre at the point: for point (440,300) and a 60x80 marker,
                // the margins are (410,220).
                rl.setMargins((int) (currentX - markerWidth / 2), (int) (currentY - markerHeight), 0, 0);
                inDoorSpotMarker.attachToParent(this, rl);
                if (AudioService.mMediaPlayer != null && AudioService.mMediaPlayer.getSpot_id() == spot.getId()) {
                    mSelectMarker = inDoorSpotMarker;
                }
            } else {
                OutDoorSpotMarker outDoorSpotMarker = markersManager.getOutDoorSpotMarker(getContext(),0, spot, null);
                outDoorSpotMarker.setWidth(markerWidth);
                outDoorSpotMarker.setHeight(markerHeight);

                outDoorSpotMarker.setX(currentX);
                outDoorSpotMarker.setY(currentY);
                LogUtil.i("henry","currentPosition:"+currentX+" : "+currentY);
                outDoorSpotMarker.setDistanceX(originalDistanceX);
                outDoorSpotMarker.setDistanceY(originalDistanceY);
                outDoorSpotMarker.setCurrentX(currentX);
                outDoorSpotMarker.setCurrentY(currentY);

                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int) outDoorSpotMarker.getWidth(), (int) outDoorSpotMarker.getHeight());
                rl.setMargins((int) (outDoorSpotMarker.getX() - outDoorSpotMarker.getWidth() / 2), (int) (outDoorSpotMarker.getY() - outDoorSpotMarker.getHeight()), 0, 0);
                LogUtil.i("henry", "x:" + outDoorSpotMarker.getX() + " -- Y:" + outDoorSpotMarker.getY());
                RelativeLayout.LayoutParams infoWindoRl = new RelativeLayout.LayoutParams((int) infoWindowWidth, (int) infoWindowHeight);
                // The info window is centred horizontally on the point with its bottom at the
                // marker's top. For a 200x100 window, point (440,300) and marker height 80, its
                // top-left is (340,120).
                infoWindoRl.setMargins((int) (currentX - infoWindoRl.width / 2), (int) (outDoorSpotMarker.getY() - markerHeight - infoWindoRl.height), 0, 0);

                outDoorSpotMarker.attachToParent(this, rl);
                outDoorSpotMarker.attachInfoWindowToParent(this, infoWindoRl);
                // Compared per spot, so if several spots share the player's spot id, the last one
                // added becomes mSelectMarker.
                if (AudioService.mMediaPlayer != null && AudioService.mMediaPlayer.getSpot_id() == spot.getId()) {
                    mSelectMarker = outDoorSpotMarker;
                }
            }
        }
    }

    interface OnMarkerClickListener {

    }

}
