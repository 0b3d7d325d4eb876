/*
 * Draws a circular player control over a cover picture. Callers report playback through the public
 * methods, and all but endPlay go through show, which records the state, turns duration and
 * position into a 0–1 progress and sets the content description to what a tap would do.
 * dispatchDraw then paints, above the children, a faint full circle, a green progress arc or a
 * spinning quarter arc while loading, and a pause or play sign on a dark disc. The cover is loaded
 * through Universal Image Loader only once the loader is initialized.
 */
package com.jalvino.around.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvino.around.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * A round mini player: the audio's picture in a circle, a progress ring around it and a
 * play / pause / loading sign in the middle. It only shows the state the caller reports
 * (times in ms); playback itself is the audio service's.
 */
public class AudioManagerRelativeLayout extends RelativeLayout {

    /**
     * Drawing state: IDLE and PAUSED show the play triangle, PLAYING shows the pause bars, and
     * LOADING shows only the spinner.
     */
    private static final int IDLE = 0;
    private static final int LOADING = 1;
    private static final int PLAYING = 2;
    private static final int PAUSED = 3;
    private static final int RING_COLOR = 0xff34ce7b;
    private static final int TRACK_COLOR = 0x33000000;

    /**
     * Static and built lazily on the first image, so every instance shares the same round, memory-
     * and disk-cached display options.
     */
    private static DisplayImageOptions options;

    private final ImageView cover;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();
    private final float ringWidth;
    private int state = IDLE;
    private boolean active;
    private float progress;
    private String playUrl;

    public AudioManagerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Ring thickness is 2.5dp in pixels, e.g. 5px at density 2.
        ringWidth = 2.5f * getResources().getDisplayMetrics().density;
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Insetting the cover by 1.5 ring widths keeps it inside the ring's inner edge, which lies
        // one ring width in, with half a ring width to spare on a square view.
        int margin = (int) (ringWidth * 1.5f);
        lp.setMargins(margin, margin, margin, margin);
        addView(cover, 0, lp);
        setContentDescription(getResources().getString(R.string.audio_play));
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public boolean isActive() {
        return active;
    }

    /** The audio is being prepared: picture shown, spinning ring. */
    public void readyToPlay(String imageUrl) {
        showImage(imageUrl);
        show(LOADING, 0, 0);
    }

    /** A new audio started playing from its beginning. */
    public void newPlay(int duration, int position) {
        // The position argument is ignored; a new audio always starts the ring from zero.
        show(PLAYING, duration, 0);
    }

    /** Playback resumed at position. */
    public void rePlay(int duration, int position) {
        show(PLAYING, duration, position);
    }

    public void pausePlay(int duration, int position) {
        show(PAUSED, duration, position);
    }

    /** Periodic progress while playing. */
    public void playing(int duration, int position) {
        show(PLAYING, duration, position);
    }

    /** Back to the idle play button. */
    public void endPlay() {
        active = false;
        state = IDLE;
        progress = 0;
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().cancelDisplayTask(cover);
        }
        cover.setImageDrawable(null);
        setContentDescription(getResources().getString(R.string.audio_play));
        invalidate();
    }

    /** Takes over an audio that is already playing (progress follows with playing()). */
    public void initPlaying(String imageUrl) {
        showImage(imageUrl);
        // With duration 0, show keeps whatever progress was there before, until playing() reports
        // a real duration.
        show(PLAYING, 0, 0);
    }

    /** Takes over an audio that is paused at position. */
    public void initPause(String imageUrl, int duration, int position) {
        showImage(imageUrl);
        show(PAUSED, duration, position);
    }

    private void show(int newState, int duration, int position) {
        active = true;
        state = newState;
        if (duration > 0) {
            // Clamped to 0..1, e.g. position 30000 of duration 120000 gives 0.25, a quarter ring;
            // a position past the end gives a full ring.
            progress = Math.max(0f, Math.min(1f, position / (float) duration));
        } else if (newState == LOADING) {
            // Without a duration, only LOADING resets progress; other states keep the last value.
            progress = 0;
        }
        // what a tap does now, for screen readers
        setContentDescription(getResources().getString(newState == PLAYING ? R.string.audio_pause
                : newState == LOADING ? R.string.loading : R.string.audio_play));
        invalidate();
    }

    private void showImage(String imageUrl) {
        // An empty URL or an uninitialized loader leaves the cover blank instead of calling into
        // the loader.
        if (TextUtils.isEmpty(imageUrl) || !ImageLoader.getInstance().isInited()) {
            cover.setImageDrawable(null);
            return;
        }
        if (options == null) {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .displayer(new CircleBitmapDisplayer()).build();
        }
        ImageLoader.getInstance().displayImage(imageUrl, cover, options);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the circle, so taking half the ring width off the radius keeps
        // it inside the view: size 100 and ring 5 give r 47.5 and a stroke from 45 to 50.
        float r = size / 2f - ringWidth / 2f;
        rect.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(TRACK_COLOR);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(RING_COLOR);
        if (state == LOADING) {
            // One full turn per second: uptime modulo 1000 times 0.36 gives 0 to 359.64 degrees.
            float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
            canvas.drawArc(rect, start, 90, false, paint);
            // Redraws about every 16 ms only while loading; once the state changes, the next draw
            // stops posting.
            postInvalidateDelayed(16);
        } else if (progress > 0) {
            // Starts at twelve o'clock and sweeps clockwise, e.g. progress 0.25 draws 90 degrees.
            canvas.drawArc(rect, -90, 360 * progress, false, paint);
        }

        // play or pause sign on a dark disc
        float s = size * 0.18f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        canvas.drawCircle(cx, cy, s * 1.6f, paint);
        paint.setColor(0xffffffff);
        if (state == PLAYING) {
            float bar = s * 0.35f;
            canvas.drawRect(cx - s * 0.6f, cy - s * 0.7f, cx - s * 0.6f + bar, cy + s * 0.7f, paint);
            canvas.drawRect(cx + s * 0.6f - bar, cy - s * 0.7f, cx + s * 0.6f, cy + s * 0.7f, paint);
        } else if (state != LOADING) {
            path.reset();
            path.moveTo(cx - s * 0.5f, cy - s * 0.75f);
            path.lineTo(cx + s * 0.8f, cy);
            path.lineTo(cx - s * 0.5f, cy + s * 0.75f);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
