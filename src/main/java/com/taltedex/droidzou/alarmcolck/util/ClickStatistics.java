/*
 * Thin pass-through to StatService for custom events and page timing.
 */
package com.taltedex.droidzou.alarmcolck.util;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * Click and page statistics, handed on to StatService.
 */
public class ClickStatistics {

    public static void onEvent(Context context, String eventId, String label) {
        StatService.onEvent(context, eventId, label);
    }

    public static void onPageStart(Context context, String pageId, String pageName) {
        // Page id and name are joined with a space into one page label, so 3 and Alarm give "3
        // Alarm"; onPageEnd builds its label the same way.
        StatService.onPageStart(context, pageId + " " + pageName);
    }

    public static void onPageEnd(Context context, String pageId, String pageName) {
        StatService.onPageEnd(context, pageId + " " + pageName);
    }
}
