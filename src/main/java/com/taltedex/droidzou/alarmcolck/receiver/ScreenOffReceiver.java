/*
 * When the screen turns off, opens one of eight lock-screen theme activities, chosen by a number
 * in shared preferences. It does nothing if LockScreenActivity.isAlive is set or the theme switch
 * is off. A second action, "changeIsAliveValue", clears that flag so the next screen-off can open
 * a lock screen again.
 */
package com.taltedex.droidzou.alarmcolck.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.taltedex.droidzou.alarmcolck.activity.LockScreenActivity;

/**
 * 屏幕关闭广播接收器
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // The static flag stops a new lock screen from being opened while one is still
            // showing.
            if (LockScreenActivity.isAlive) return;
            // Multi-process mode asks for the file to be reread when another process changes it,
            // so a theme chosen elsewhere is seen here.
            SharedPreferences sharedPreferences = context.getSharedPreferences("lock_theme", Context.MODE_MULTI_PROCESS);
            if (!sharedPreferences.getBoolean("openTheme", false)) return;
            String targetActivity;
            // Numbers 1 to 8 pick a theme activity; a missing value is read as 1, and any other
            // number falls back to the first theme too.
            switch (sharedPreferences.getInt("targetTheme", 1)) {
                case 1:
                    targetActivity = "LockShadingActivity";
                    break;
                case 2:
                    targetActivity = "LockShadingTwoActivity";
                    break;
                case 3:
                    targetActivity = "LockShadingThreeActivity";
                    break;
                case 4:
                    targetActivity = "LockShadingFourActivity";
                    break;
                case 5:
                    targetActivity = "LockShadingFiveActivity";
                    break;
                case 6:
                    targetActivity = "LockShadingSixActivity";
                    break;
                case 7:
                    targetActivity = "LockShadingSevenActivity";
                    break;
                case 8:
                    targetActivity = "LockShadingEightActivity";
                    break;
                default:
                    targetActivity = "LockShadingActivity";
            }
            // The received intent is reused, keeping its screen-off action, with the chosen
            // activity set as its explicit target.
            intent.setComponent(new ComponentName(
                    context.getPackageName(),
                    "com.taltedex.droidzou.alarmcolck.activity." + targetActivity));
            // A new-task flag is needed to start an activity from a receiver's context, and
            // clear-task drops any earlier activities in that task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            intent.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            context.startActivity(intent);
        } else if ("changeIsAliveValue".equals(intent.getAction())) {
            LockScreenActivity.isAlive = false;
        }
    }

}
