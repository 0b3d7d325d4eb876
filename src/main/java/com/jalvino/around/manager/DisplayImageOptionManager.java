/*
 * Supplies three shared Universal Image Loader option sets (square, rectangle and circle). Each
 * set is built the first time its getter runs and the same instance is returned after that. All
 * three getters lock on the class object, so concurrent first calls still build each set only
 * once.
 */
package com.jalvino.around.manager;

import android.graphics.Bitmap;

import com.jalvino.around.R;
import com.jalvino.around.widget.viewpagerindicator.Displayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 展示Image的时候用的参数管理器
 */
public class DisplayImageOptionManager {
    private static DisplayImageOptions squareImageOptions;
    private static DisplayImageOptions rectangleImageOptions;
    private static DisplayImageOptions circleImageOptions;

    /**
     * Square images are cached in memory and on disk, with a loading placeholder and one failure
     * image that also stands in when the URI is empty.
     */
    public static DisplayImageOptions getSquareImageOptions() {

        synchronized (DisplayImageOptionManager.class) {
            if (squareImageOptions == null) {
                squareImageOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnLoading(R.mipmap.square_loading)
                        .showImageOnFail(R.mipmap.square_loading_failed)
                        .showImageForEmptyUri(R.mipmap.square_loading_failed) // resource
                        .build();
            }
        }

        return squareImageOptions;
    }

    /**
     * Same caching and placeholder rules as the square set, using the rectangle-shaped drawables.
     */
    public static DisplayImageOptions getRectangleImageOptions() {

        synchronized (DisplayImageOptionManager.class) {
            if (rectangleImageOptions == null) {
                rectangleImageOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnLoading(R.mipmap.rectangle_loading)
                        .showImageOnFail(R.mipmap.rectangle_loading_failed)
                        .showImageForEmptyUri(R.mipmap.rectangle_loading_failed) // resource
                        .build();
            }
        }

        return rectangleImageOptions;
    }

    /**
     * This set skips the memory cache and decodes to RGB_565, which takes 2 bytes per pixel
     * instead of the 4 of ARGB_8888, so a 200x200 bitmap needs 80,000 bytes rather than 160,000.
     * No loading placeholder is set, and Displayer(0) renders the result.
     */
    public static DisplayImageOptions getCircleImageOptions() {

        synchronized (DisplayImageOptionManager.class) {
            if (circleImageOptions == null) {
                circleImageOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .cacheOnDisk(true)
                        .showImageOnFail(R.mipmap.head_fail_circle)
                        .showImageForEmptyUri(R.mipmap.head_fail_circle) // resource
                        .displayer(new Displayer(0))
                        .build();
            }
        }

        return circleImageOptions;
    }

}
