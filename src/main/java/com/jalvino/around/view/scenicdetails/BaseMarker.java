package com.jalvino.around.view.scenicdetails;

import com.jalvino.around.bean.response.ScenicSpotsBean;

/**
 * What every marker on a plane or tile map keeps: its size in px, its placement (x/y where it was
 * first put, the unscaled offset from the map centre, and the current on-screen anchor point) and
 * the spot it stands for. Subclasses own the views and place them in invalidateLocation.
 */
public abstract class BaseMarker {
    protected int scenicId;
    protected ScenicSpotsBean scenicSpotsBean;
    protected float width;
    protected float height;
    private float x;
    private float y;
    private float distanceX;
    private float distanceY;
    private float currentX;
    private float currentY;

    /** Moves the marker's views so their anchor sits at (x, y) in the parent. */
    public abstract void invalidateLocation(float x, float y);

    public int getScenicId() {
        return scenicId;
    }

    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public ScenicSpotsBean getScenicSpotsBean() {
        return scenicSpotsBean;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getDistanceX() {
        return distanceX;
    }

    public void setDistanceX(float distanceX) {
        this.distanceX = distanceX;
    }

    public float getDistanceY() {
        return distanceY;
    }

    public void setDistanceY(float distanceY) {
        this.distanceY = distanceY;
    }

    public float getCurrentX() {
        return currentX;
    }

    public void setCurrentX(float currentX) {
        this.currentX = currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    public void setCurrentY(float currentY) {
        this.currentY = currentY;
    }
}
