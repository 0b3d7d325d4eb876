/*
 * Builds the two views for one point of interest on the scenic map: an icon whose image is loaded
 * from the point's icon URL, and a hidden info window showing the point's name. Both views go into
 * the same parent through attachToParent, and invalidateLocation lays them out around a screen
 * position, with the icon bottom-centred on it and the info window centred above the icon. A click
 * on the icon reveals the info window and reports this marker to the shared MarkersManager.
 */
package com.jalvino.around.view.scenicdetails;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.MarkersBean;
import com.jalvino.around.manager.DisplayImageOptionManager;
import com.jalvino.around.utils.ScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PoisMarker extends BaseMarker implements View.OnClickListener {

    public static final float POIS_MARKER_WIDTH_RATIO = 22.0f;
    public static final float POIS_MARKER_HEIGHT_RATIO = 24.0f;

    private MarkersBean.ScenicPointData scenicPoint;
    private View poisMarkerView;
    private View infoWindow;
    private MarkersManager markersManager;

    public PoisMarker(Context context, MarkersBean.ScenicPointData scenicPoint, MarkersManager markersManager) {

        this.scenicPoint = scenicPoint;
        this.markersManager = markersManager;
        poisMarkerView = LayoutInflater.from(context).inflate(R.layout.layout_custom_marker, null);
        ImageView markerPic = (ImageView) poisMarkerView.findViewById(R.id.markerImage);
        // The cast holds only while markerImage's parent in layout_custom_marker is a FrameLayout.
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) markerPic.getLayoutParams();
        DisplayMetrics dm = ScreenUtil.getDisplayMetrics((Activity) context);
        // Width is 21 dp and height 24 dp, both converted with the screen density and truncated;
        // at density 2.0 this gives 42 by 48 px.
        fl.width = (int) (21.0f * dm.density);
        fl.height = (int) (POIS_MARKER_HEIGHT_RATIO * dm.density);
        markerPic.setLayoutParams(fl);
        ImageLoader.getInstance().displayImage(scenicPoint.getIcon_pic_url(), markerPic,
                DisplayImageOptionManager.getSquareImageOptions());
        poisMarkerView.setOnClickListener(this);

        poisMarkerView.findViewById(R.id.indexText).setVisibility(View.GONE);
        infoWindow = LayoutInflater.from(context).inflate(R.layout.layout_infowindow,null);
        TextView tv = (TextView)infoWindow.findViewById(R.id.tv_poi_name);
        tv.setText(scenicPoint.getName());
        // The info window starts hidden, and only showTipTV, reached through a click, reveals it.
        infoWindow.setVisibility(View.GONE);
    }

    public void hideTipTV() {
        infoWindow.setVisibility(View.GONE);
    }

    public void showTipTV() {
        infoWindow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        showTipTV();
        markersManager.onMarkerClick(this);
    }

    public void attachToParent(RelativeLayout targetParent, RelativeLayout.LayoutParams layoutParams) {
        targetParent.addView(poisMarkerView, layoutParams);
        // Both views share one layout params object; their real positions come later from
        // invalidateLocation.
        targetParent.addView(infoWindow, layoutParams);
    }

    @Override
    public void invalidateLocation(float x, float y) {
        // The icon box is bottom-centred on (x, y) using the inherited width and height; e.g.
        // width 42 and height 48 at (100, 200) give left 79, top 152, right 121, bottom 200.
        poisMarkerView.layout((int) (x - width / 2.0f), (int) (y - height), (int) (x + width / 2.0f), (int) y);
        poisMarkerView.postInvalidate();

        // the info window sits centred directly above the marker
        int titleWidth = infoWindow.getMeasuredWidth();
        int titleHeight = infoWindow.getMeasuredHeight();
        infoWindow.layout((int) (x - titleWidth / 2), (int) (y - height - titleHeight), (int) (x + titleWidth / 2), (int)(y - height));
        infoWindow.postInvalidate();
    }

    public void setVisible(boolean isVisible) {
        // Showing reveals only the icon, so the info window stays hidden until the next click,
        // while hiding removes both.
        if (isVisible) {
            poisMarkerView.setVisibility(View.VISIBLE);
        } else {
            poisMarkerView.setVisibility(View.GONE);
            infoWindow.setVisibility(View.GONE);

        }
    }

    public MarkersBean.ScenicPointData getScenicPoint() {
        return scenicPoint;
    }

    public void setScenicPoint(MarkersBean.ScenicPointData scenicPoint) {
        this.scenicPoint = scenicPoint;
    }

    public View getImageButton()

    {
        return poisMarkerView;
    }

    public View getTipTv()
    {
        return infoWindow;
    }
}
