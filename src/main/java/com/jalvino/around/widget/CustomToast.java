/*
 * Builds a centred Toast whose view is a white-text TextView on a rounded, translucent dark
 * GradientDrawable; the caller still has to call show() on the returned toast.
 */
package com.jalvino.around.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast with a rounded dark box and white text, shown in the middle of the screen.
 */
public class CustomToast {

    public static Toast MakeText(Context context, CharSequence text, boolean longDuration) {
        // The view and toast are built on the application context when there is one, falling back
        // to the given context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float density = app.getResources().getDisplayMetrics().density;
        // 12 dp in pixels; at density 2 pad is 24 px, giving 48 px side padding and 24 px top and
        // bottom.
        int pad = (int) (12 * density);
        TextView tv = new TextView(app);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xcc000000);
        bg.setCornerRadius(8 * density);
        tv.setBackground(bg);
        Toast toast = new Toast(app);
        toast.setView(tv);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        return toast;
    }
}
