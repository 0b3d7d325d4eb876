/*
 * Wraps one indoor spot as a clickable view placed over a floor plan. It inflates the marker
 * layout, shows the spot's index number, and positions itself so its bottom centre sits on a given
 * point. A click opens either a nested floor navigation page or the spot's audio page, depending
 * on the spot's inside type. startPlay and endPlay swap the icon between an animated drawable and
 * a played icon, hiding the number while playing.
 */
package com.jalvino.around.view.scenicdetails;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.view.navigate.ScenicSpotsActivity;

import java.io.Serializable;

/**
 * 用于封装室内导览景点Marker，以免在界面View中写入太多标注管理代码。
 *
 * 使用场景：用于在楼层导览下，界面View中显示各个室内景点。
 */
public class  InDoorSpotMarker extends BaseMarker implements View.OnClickListener{
    public static final float SPOT_MARKER_WIDTH_RATIO = 0.06666667F;
    public static final float SPOT_MARKER_HEIGHT_RATIO = 0.071428575F;
    private View indoorMarkerView;
    private TextView numTV;
    private ImageView markerIcon;
    private Context context;
    private int parentScenicId;


    /**
     * With this constructor parentScenicId stays 0, and onClick passes that 0 as "scenic_id" when
     * the spot is a floor button.
     */
    public InDoorSpotMarker(Context context,ScenicSpotsBean scenicSpotsBean){
        this.context = context;
        this.scenicSpotsBean =scenicSpotsBean;
        indoorMarkerView = LayoutInflater.from(context).inflate(R.layout.layout_marker_room,null);
        markerIcon = (ImageView) indoorMarkerView.findViewById(R.id.markerImage);
        numTV = (TextView) indoorMarkerView.findViewById(R.id.indexText);
        numTV.setText(String.valueOf(scenicSpotsBean.getIndex()));

        indoorMarkerView.setOnClickListener(this);
    }

    public InDoorSpotMarker(Context context, ScenicSpotsBean scenicSpotsBean, int scenicId) {
        this.context = context;
        this.scenicSpotsBean =scenicSpotsBean;
        this.parentScenicId = scenicId;
        indoorMarkerView = LayoutInflater.from(context).inflate(R.layout.layout_marker_room,null);
        markerIcon = (ImageView) indoorMarkerView.findViewById(R.id.markerImage);
        numTV = (TextView) indoorMarkerView.findViewById(R.id.indexText);
        numTV.setText(String.valueOf(scenicSpotsBean.getIndex()));

        indoorMarkerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Inside type 2 means the spot stands for a floor entry rather than a room: its
        // inside_scenic list, plus its first broadcast point when one exists, goes to
        // FloorNavigateActivity. Any other type opens ScenicSpotsActivity with the name and all
        // broadcast points.
        if(scenicSpotsBean.getInside_type() == 2){
            //这种情况下，该Marker是楼层导览按钮。跳转到新的楼层导览Activity.
            Intent intent = new Intent(context,FloorNavigateActivity.class);
            //传递楼层Marker.
            intent.putExtra("floor_beans", (java.io.Serializable) scenicSpotsBean.getInside_scenic());
            //传递景区Id
            intent.putExtra("scenic_id",parentScenicId);
            if(scenicSpotsBean.getBroadcast_points()!=null&&scenicSpotsBean.getBroadcast_points().size()>0){
                intent.putExtra("intro_audio_url",(Serializable) scenicSpotsBean.getBroadcast_points().get(0));
            }
            context.startActivity(intent);
        }else{
            //这种情况下，就是真实的室内景点，跳转到室内导览界面。
            ScenicSpotsActivity.open(context,scenicSpotsBean.getName(), scenicSpotsBean.getBroadcast_points());
        }
    }

    /**
     * A View can have only one parent, so calling this while the marker is already attached
     * throws.
     */
    public void attachToParent(RelativeLayout relativeLayout,RelativeLayout.LayoutParams layoutParams) {
        relativeLayout.addView(indoorMarkerView,layoutParams);
    }

    @Override
    public void invalidateLocation(float x, float y) {
        // Places the view so its bottom centre sits on (x, y): a 40x60 view at (100, 200) gets
        // left 80, top 140, right 120 and bottom 200. The view must already be measured, or a
        // zero-size box is laid out.
        indoorMarkerView.layout((int)(x-indoorMarkerView.getWidth()/2),(int)(y-indoorMarkerView.getHeight())
                ,(int)(x+indoorMarkerView.getWidth()/2),(int)(y));

        indoorMarkerView.postInvalidate();
    }

    /**
     * 开始播放讲解后更新Marker图标
     */
    public void startPlay(){
        // This resource must be an animation-list, or the cast below throws.
        markerIcon.setImageResource(R.drawable.marker_anim_drawable);
        AnimationDrawable animationDrawable = (AnimationDrawable)markerIcon.getDrawable();
        animationDrawable.start();
        // The number is hidden while the animation plays in its place.
        numTV.setVisibility(View.INVISIBLE);
    }

    /**
     * 结束播放讲解后更新Marker图标
     */
    public void endPlay(){
        Drawable bd = markerIcon.getDrawable();
        // The icon may not be animating, for example when endPlay comes before startPlay, so the
        // cast is guarded; either way the played icon replaces it.
        if (bd != null && bd instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable)bd;
            if (bd != null) {
                animationDrawable.stop();
            }
        }
        markerIcon.setImageResource(R.mipmap.icon_marker_played);
        markerIcon.postInvalidate();
        numTV.setVisibility(View.VISIBLE);
    }

    public void setVisible(boolean visible) {
        if(visible){
            indoorMarkerView.setVisibility(View.VISIBLE);
        }else{
            indoorMarkerView.setVisibility(View.GONE);
        }
    }

    /**
     * Resizes only the icon, not the whole marker; its layout params must be FrameLayout ones, or
     * the cast throws.
     */
    public void setPicWidthAndHeight(float width,float height){
        View markerImage = indoorMarkerView.findViewById(R.id.markerImage);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) markerImage.getLayoutParams();
        layoutParams.width = (int) width;
        layoutParams.height = (int)height;
        markerImage.setLayoutParams(layoutParams);
    }


    public View getIndoorMarkerView() {
        return indoorMarkerView;
    }
}
