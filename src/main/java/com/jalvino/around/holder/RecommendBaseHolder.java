/*
 * Holds the child views of one recommendation list row as public fields, so an adapter can look
 * them up once and rebind new data each time the row is reused.
 */
package com.jalvino.around.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvino.around.widget.AudioManagerRelativeLayout;

public class RecommendBaseHolder {
    public ImageView scenicIv;
    public TextView scenicMarkTv, scenicAddTv, scenicNameTv;
    public TextView playNumTv, collectNumTv;
    public ImageView collectNumIv;
    public LinearLayout tagLl;
    public View divider;
    public AudioManagerRelativeLayout mAudioManagerRelativeLayout;
}
