/*
 * A RelativeLayout meant to hold a marker image and an index label. None of its constructors
 * inflate anything: a caller must invoke init(context) to inflate the layout and bind the two
 * views. Until then, the icon and index fields stay null.
 */
package com.jalvino.around.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvino.around.R;

public class OutdoorSpotMarkerLayout extends RelativeLayout {


    private ImageView icon;
    private TextView index;

    public OutdoorSpotMarkerLayout(Context context) {
        super(context);
    }

    public OutdoorSpotMarkerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutdoorSpotMarkerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Attaches the inflated views directly to this layout, so calling it more than once would add
     * a second copy of the children.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.outdoor_spot_marker_layout, this, true);
        icon = (ImageView) findViewById(R.id.markerImage);
        index = (TextView) findViewById(R.id.indexText);

    }
}
