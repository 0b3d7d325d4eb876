/*
 * Passes the installed version code lookup through to ExampleUtil.
 */
package com.jalvino.around.utils;

import android.content.Context;

public class AppInforUtil {

    public static int getVersionCode(Context context) {
        return ExampleUtil.getVersionCode(context);
    }
}
