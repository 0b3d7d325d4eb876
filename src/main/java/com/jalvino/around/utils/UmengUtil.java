/*
 * Reports an analytics event to Umeng's MobclickAgent, given a Context and an event id.
 */
package com.jalvino.around.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengUtil {
    public static void statistics(Context context, String id) {
        MobclickAgent.onEvent(context, id);
    }

    public static void statistics(Context context, String id, String label) {
    }
}
