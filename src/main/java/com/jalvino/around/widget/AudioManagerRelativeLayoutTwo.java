package com.jalvino.around.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The play button of the full player screen; it shows the same states as AudioManagerRelativeLayout.
 */
public class AudioManagerRelativeLayoutTwo extends AudioManagerRelativeLayout {

    public AudioManagerRelativeLayoutTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
