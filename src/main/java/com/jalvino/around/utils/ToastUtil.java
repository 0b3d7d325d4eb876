/*
 * Short toasts that are skipped when the context is null; a null text message shows as empty text.
 */
package com.jalvino.around.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

public class ToastUtil {

    public static void showShortToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * resId must name a string resource, which Toast resolves itself.
     */
    public static void showShortToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown only when the app is built debuggable.
     */
    public static void debugToast(Context context, String msg) {
        // FLAG_DEBUGGABLE in the application's flags marks a debuggable build; every other build
        // shows nothing.
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            showShortToast(context, msg);
        }
    }
}
