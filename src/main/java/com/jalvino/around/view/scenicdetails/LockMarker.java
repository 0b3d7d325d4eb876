package com.jalvino.around.view.scenicdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvino.around.R;

/**
 * Marker of a locked spot: the lock pin of layout_marker_lock, without number or click action.
 * Anchored by its bottom centre like InDoorSpotMarker.
 */
public class LockMarker extends BaseMarker {
    private final View lockMarkerView;

    public LockMarker(Context context) {
        lockMarkerView = LayoutInflater.from(context).inflate(R.layout.layout_marker_lock, null);
        View index = lockMarkerView.findViewById(R.id.indexText);
        if (index != null) {
            index.setVisibility(View.GONE);
        }
    }

    public View getLockMarkerView() {
        return lockMarkerView;
    }

    /** Sizes the lock picture (markerImage, or the whole view when the layout has none) in px. */
    public void setPicWidthAndHeight(float width, float height) {
        View pic = lockMarkerView.findViewById(R.id.markerImage);
        if (pic == null) {
            pic = lockMarkerView;
        }
        ViewGroup.LayoutParams lp = pic.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams((int) width, (int) height);
        }
        lp.width = (int) width;
        lp.height = (int) height;
        pic.setLayoutParams(lp);
    }

    public void attachToParent(RelativeLayout relativeLayout, RelativeLayout.LayoutParams layoutParams) {
        relativeLayout.addView(lockMarkerView, layoutParams);
    }

    @Override
    public void invalidateLocation(float x, float y) {
        int w = lockMarkerView.getWidth();
        int h = lockMarkerView.getHeight();
        lockMarkerView.layout((int) (x - w / 2), (int) (y - h), (int) (x + w / 2), (int) y);
        lockMarkerView.postInvalidate();
    }
}
