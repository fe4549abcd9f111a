/*
 * Reads package facts from PackageManager, turning NameNotFoundException into a default value
 * instead of an error.
 */
package com.taltedex.droidzou.alarmcolck.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

    /** The app's own versionCode, 0 when unknown. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for basic info only; a lookup that succeeds is what counts as
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
