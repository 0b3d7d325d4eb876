/*
 * The on-map view of an outdoor spot marker: an icon with the spot's index number shown over it.
 * startAnimation swaps the icon for an animated drawable and hides the number. endAnimation stops
 * the animation and shows the played icon with the number again.
 */
package com.jalvino.around.view.scenicdetails;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.ScenicSpotsBean;

public class OutDoorMarkerRelativeLayout extends RelativeLayout {

    private ImageView markerIcon;
    private TextView numTV;
    private ScenicSpotsBean scenicSpotsBean;

    /**
     * scenicSpotsBean is stored before init() because init() writes its index into the number
     * label.
     */
    public OutDoorMarkerRelativeLayout(Context context, ScenicSpotsBean scenicSpotsBean) {
        super(context);
        this.scenicSpotsBean = scenicSpotsBean;
        init();
    }

    public OutDoorMarkerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OutDoorMarkerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.outdoor_spot_marker_layout, this, true);

        numTV = (TextView) findViewById(R.id.indexText);

        markerIcon = (ImageView) findViewById(R.id.markerImage);
        numTV.setText(String.valueOf(scenicSpotsBean.getIndex()));

    }

    public void startAnimation() {

        markerIcon.setImageResource(R.drawable.marker_anim_drawable);
        // The cast holds only while marker_anim_drawable resolves to an AnimationDrawable, that
        // is, an animation-list.
        AnimationDrawable animationDrawable = (AnimationDrawable) markerIcon.getDrawable();
        animationDrawable.start();
        // INVISIBLE, unlike GONE, keeps the label's space in the layout.
        numTV.setVisibility(View.INVISIBLE);


    }

    public void endAnimation() {

        // Stops only an animation that is currently set on the icon; any other drawable is simply
        // replaced below.
        Drawable bd = markerIcon.getDrawable();
        if (bd != null && bd instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) bd;
            if (bd != null) {
                animationDrawable.stop();
            }
        }
        markerIcon.setImageResource(R.mipmap.icon_marker_played);
        markerIcon.postInvalidate();
        numTV.setVisibility(View.VISIBLE);
    }
}
