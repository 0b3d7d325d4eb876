/*
 * Holds the look and width of one menu button; SwipeMenuListView's rows read it through the
 * package-private getters when they turn each item into a TextView. The width is both the button's
 * layout width and its share of the row's menu width, so an item left at width 0 takes no space.
 */
package com.jalvino.around.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: background (a drawable or colour resource), width in px and a title.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private int width;
    private String title;
    private int titleSize = 14;
    /**
     * Title defaults are 14 sp text in opaque white (an ARGB colour).
     */
    private int titleColor = 0xffffffff;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) {
        // The drawable is resolved here, once, through the context's resources.
        background = context.getResources().getDrawable(resId);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    String getTitle() {
        return title;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getTitleColor() {
        return titleColor;
    }
}
