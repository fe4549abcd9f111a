/*
 * Global debounce shared by all callers through one static timestamp.
 */
package com.taltedex.droidzou.alarmcolck.util;

/**
 * Drops repeated taps that come too fast.
 */
public class ClickUtil {
    private static long lastClickTime;

    /**
     * True when called again within 500 ms of the previous call.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // Calls at 1000 ms and then 1400 ms give true; a clock set backwards makes now earlier
        // than the last call, which counts as not fast.
        boolean fast = now - lastClickTime < 500 && now >= lastClickTime;
        lastClickTime = now;
        return fast;
    }
}
