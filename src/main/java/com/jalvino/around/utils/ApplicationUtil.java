package com.jalvino.around.utils;

import android.content.Context;

public class ApplicationUtil {

    private static final long EXIT_INTERVAL = 2000;
    private static long lastBackTime;

    /**
     * True for a back press within 2 s of the previous one; otherwise remembers this press,
     * shows a hint and returns false.
     */
    public static boolean canExit(Context context) {
        long now = System.currentTimeMillis();
        if (lastBackTime != 0 && now - lastBackTime < EXIT_INTERVAL) {
            lastBackTime = 0;
            return true;
        }
        lastBackTime = now;
        ToastUtil.showShortToast(context, "再按一次退出程序");
        return false;
    }
}
