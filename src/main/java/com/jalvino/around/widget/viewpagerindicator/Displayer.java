package com.jalvino.around.widget.viewpagerindicator;

import android.graphics.Color;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Shows a loaded picture as a round avatar, with a white ring of borderWidth px when above 0.
 */
public class Displayer extends CircleBitmapDisplayer {

    public Displayer(int borderWidth) {
        super(borderWidth > 0 ? Integer.valueOf(Color.WHITE) : null, borderWidth);
    }
}
