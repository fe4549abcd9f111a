/*
 * Stores one boolean flag in a private shared preferences file named guide.
 */
package com.taltedex.droidzou.alarmcolck.config;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers whether the settings tab's guide image still has to be shown. */
public class GuideHelper {

    private static final String PREFS = "guide";
    private static final String KEY_SHOW = "show_guide";

    private final SharedPreferences prefs;

    public GuideHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isShowGuide() {
        // Defaults to true, so a fresh install shows the guide until setShowGuide(false) is
        // stored.
        return prefs.getBoolean(KEY_SHOW, true);
    }

    public void setShowGuide(boolean show) {
        // apply writes to disk in the background, but the in-memory value changes at once.
        prefs.edit().putBoolean(KEY_SHOW, show).apply();
    }
}
