/*
 * Builds a round 48 dp mini player in code and adds it to one corner of the container, or of the
 * container's parent. At build time it shows the track held by AudioService.mMediaPlayer, or else
 * the last played item from SPUtil as paused. After that, the screen passes each AudioEvent to
 * setFProgress, which swaps the picture, the play/pause mark and the progress ring. A tap reads
 * the last played item again and opens its player screen.
 */
package com.jalvino.around.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jalvino.around.R;
import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.service.AudioService;
import com.jalvino.around.utils.DisplayUtil;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.view.PlayActivity;
import com.jalvino.around.view.SpotPlayActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A small round mini player laid over a screen: the playing item's picture, a progress ring and a
 * play/pause mark, fed by the screen's AudioEvents. A tap opens the player of the last played item
 * (spot audio in SpotPlayActivity, the others in PlayActivity). Hidden until something was played.
 */
public class AudioFloatingButton implements View.OnClickListener {
    private final Context context;
    private final FrameLayout button;
    private final ImageView picture;
    private final ImageView stateIcon;
    private final Ring ring;
    /**
     * The URL now shown in the picture; setImage skips a repeat of it, so the picture is not
     * reloaded on every PLAYING event.
     */
    private String imageUrl;

    /** Bottom-right of the container, bottomDis px above its bottom edge. */
    public AudioFloatingButton(Context context, View container, int bottomDis) {
        this(context, container, false, false, bottomDis);
    }

    /** In the corner of the container given by alignTop / alignLeft. */
    public AudioFloatingButton(Context context, View container, boolean alignTop, boolean alignLeft) {
        this(context, container, alignTop, alignLeft, 0);
    }

    private AudioFloatingButton(Context context, View container, boolean alignTop, boolean alignLeft, int edgeDis) {
        this.context = context;
        int size = DisplayUtil.dip2px(context, 48);
        int margin = DisplayUtil.dip2px(context, 12);
        button = new FrameLayout(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.WHITE);
        button.setBackground(bg);
        button.setElevation(DisplayUtil.dip2px(context, 4));
        picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The oval outline together with setClipToOutline crops the square picture to a circle.
        picture.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        picture.setClipToOutline(true);
        int inset = DisplayUtil.dip2px(context, 4);
        // The picture is the size minus twice the inset (48 − 8 = 40 dp), so the ring, drawn over
        // the full 48 dp with a 3 dp stroke, sits around it.
        FrameLayout.LayoutParams picLp = new FrameLayout.LayoutParams(size - 2 * inset, size - 2 * inset, Gravity.CENTER);
        button.addView(picture, picLp);
        ring = new Ring(context, DisplayUtil.dip2px(context, 3));
        // The ring is added after the picture and before the icon, so the FrameLayout draws it
        // over the picture and under the play/pause mark.
        button.addView(ring, new FrameLayout.LayoutParams(size, size));
        stateIcon = new ImageView(context);
        int iconSize = DisplayUtil.dip2px(context, 24);
        button.addView(stateIcon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        button.setOnClickListener(this);
        // The button stays hidden until showState runs; if nothing was ever played, it is never
        // shown.
        button.setVisibility(View.GONE);

        // A ViewGroup container is used as the parent; any other view lends its own parent. With
        // neither, the button is built but never added to a screen.
        ViewGroup parent = container instanceof ViewGroup ? (ViewGroup) container
                : container != null && container.getParent() instanceof ViewGroup ? (ViewGroup) container.getParent() : null;
        // A RelativeLayout needs alignment rules; any other ViewGroup gets FrameLayout params with
        // corner gravity.
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            lp.addRule(alignTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(alignLeft ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            setMargins(lp, alignTop, alignLeft, margin, edgeDis);
            parent.addView(button, lp);
        } else if (parent != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size,
                    (alignTop ? Gravity.TOP : Gravity.BOTTOM) | (alignLeft ? Gravity.LEFT : Gravity.RIGHT));
            setMargins(lp, alignTop, alignLeft, margin, edgeDis);
            parent.addView(button, lp);
        }
        showCurrent();
    }

    private static void setMargins(ViewGroup.MarginLayoutParams lp, boolean top, boolean left, int margin, int edgeDis) {
        // Example: bottom-right with a 24 px margin and edgeDis 60 px gives margins left 0, top 0,
        // right 24, bottom 84. edgeDis only ever adds to the vertical edge.
        int vertical = margin + edgeDis;
        lp.setMargins(left ? margin : 0, top ? vertical : 0, left ? 0 : margin, top ? 0 : vertical);
    }

    /** Initial state: the loaded track if the service holds one, else the last played item, paused. */
    private void showCurrent() {
        SMMediaPlayer player = AudioService.mMediaPlayer;
        // A loaded URL means the service holds a current track, even while paused; isPlaying
        // decides which mark shows.
        if (player != null && player.getUrl() != null) {
            setImage(player.getImage_url());
            showState(isPlaying(player));
            return;
        }
        // With no loaded track, the stored last item is shown paused. With neither, the button
        // stays hidden.
        ExplainAudioBean last = lastPlayed();
        if (last != null) {
            setImage(last.getIconUrl());
            showState(false);
        }
    }

    public void setFProgress(AudioEvent event) {
        if (event == null) {
            return;
        }
        // A null picture URL keeps the current picture.
        if (event.getImage_url() != null) {
            setImage(event.getImage_url());
        }
        int code = event.getCode();
        // READY_PLAY empties the ring and shows the pause mark at once, before the new track can
        // report a position.
        if (code == AudioEvent.READY_PLAY) {
            ring.setProgress(0);
            showState(true);
        } else if (code == AudioEvent.NEW_PLAY || code == AudioEvent.REPLAY || code == AudioEvent.PLAYING) {
            showState(true);
        } else if (code == AudioEvent.PAUSE_PLAY || code == AudioEvent.PLAY_ERROR) {
            showState(false);
        } else if (code == AudioEvent.END_PLAY) {
            // END_PLAY empties the ring and returns early, so the finished player's position does
            // not refill it.
            ring.setProgress(0);
            showState(false);
            return;
        } else {
            // BUFFRING and unknown codes leave the mark and ring as they are, though the picture
            // may already have changed above.
            return;
        }
        SMMediaPlayer player = AudioService.mMediaPlayer;
        // The ring fraction is position over duration; for example, 30 000 of 120 000 ms fills a
        // quarter. A non-positive duration gives an empty ring, and a player in a state that
        // rejects these calls leaves the ring unchanged.
        if (player != null && code != AudioEvent.READY_PLAY) {
            try {
                int duration = player.getDuration();
                ring.setProgress(duration > 0 ? player.getCurrentPosition() / (float) duration : 0);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    private void showState(boolean playing) {
        // Every state shown makes the button visible, so the first event reveals it.
        button.setVisibility(View.VISIBLE);
        stateIcon.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // The content description changes along with the mark, so screen readers announce the same
        // state that is drawn.
        button.setContentDescription(context.getString(playing ? R.string.audio_pause : R.string.audio_play));
    }

    private void setImage(String url) {
        // Empty or repeated URLs are skipped, and nothing loads before ImageLoader is initialised,
        // since displayImage needs a configured loader.
        if (TextUtils.isEmpty(url) || url.equals(imageUrl) || !ImageLoader.getInstance().isInited()) {
            return;
        }
        imageUrl = url;
        ImageLoader.getInstance().displayImage(url, picture);
    }

    private static boolean isPlaying(SMMediaPlayer player) {
        // MediaPlayer throws IllegalStateException in some states, such as after release; that
        // counts as not playing.
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private ExplainAudioBean lastPlayed() {
        // The last played item is stored as a Gson JSON string in preferences. Empty or unparsable
        // JSON gives null, so the button neither shows that item nor reacts to taps.
        String json = SPUtil.getAppInformationLastPlayed(context);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ExplainAudioBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        ExplainAudioBean last = lastPlayed();
        if (last == null) {
            return;
        }
        // Type 2 (spot audio, as in AudioEvent) opens SpotPlayActivity, and every other type opens
        // PlayActivity. The item goes along as an extra under AudioService.KEY_AUDIO_TO_BE_PLAYED.
        Intent intent = new Intent(context, last.getType() == 2 ? SpotPlayActivity.class : PlayActivity.class);
        intent.putExtra(AudioService.KEY_AUDIO_TO_BE_PLAYED, last);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The progress ring drawn around the picture. */
    private static class Ring extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private final float stroke;
        private float progress;

        Ring(Context context, float stroke) {
            super(context);
            this.stroke = stroke;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
        }

        void setProgress(float progress) {
            // Progress is clamped to 0..1, so 1.2 draws a full circle and -0.1 an empty one;
            // invalidate then schedules a redraw.
            this.progress = Math.max(0, Math.min(1, progress));
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The oval is inset by half the stroke on each side, so the stroke, which is centred
            // on the oval's edge, stays inside the view.
            oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
            paint.setColor(0xFFDDDDDD);
            // The grey full track is drawn first, then the green arc starting at twelve o'clock
            // (-90°) and running clockwise for 360 × progress degrees; for example, 0.25 gives
            // 90°.
            canvas.drawArc(oval, 0, 360, false, paint);
            paint.setColor(0xFF2DBE8D);
            canvas.drawArc(oval, -90, 360 * progress, false, paint);
        }
    }
}
