/*
 * Shows the current time and date over the keyguard and closes on its unlock button. A receiver
 * refreshes the text on each minute tick. It also listens for a custom action that closes the
 * screen, but only while the static toBeKill flag is set. The static isAlive flag is true between
 * onCreate and onDestroy, and onDestroy broadcasts "changeIsAliveValue" after clearing it.
 * Subclasses change only the background, by overriding backgroundColor.
 */
package com.taltedex.droidzou.alarmcolck.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dfdshug.sdghu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The lock screen shown on screen off: time, date and an unlock button. Each theme is a subclass
 * with its own background.
 */
public class LockScreenActivity extends Activity {
    /**
     * Static, so other components can read isAlive and set toBeKill without a reference to the
     * activity.
     */
    public static boolean isAlive, toBeKill;
    private TextView timeText, dateText;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                showTime();
            } else if (toBeKill) {
                // An alarm is ringing: make way for it.
                toBeKill = false;
                finish();
            }
        }
    };

    /**
     * Resource id of the root background; the base class uses theme 1.
     */
    protected int backgroundColor() {
        return R.color.lock_theme_1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_lock_screen);
        findViewById(R.id.lock_root).setBackgroundResource(backgroundColor());
        timeText = findViewById(R.id.lock_time);
        dateText = findViewById(R.id.lock_date);
        findViewById(R.id.lock_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        isAlive = true;
        showTime();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction("TalteDexToDeleteThis");
        registerReceiver(receiver, filter);
    }

    private void showTime() {
        Date now = new Date();
        // The time is always 24-hour digits, while the date follows the device locale for the
        // weekday name.
        timeText.setText(new SimpleDateFormat("HH:mm", Locale.US).format(now));
        dateText.setText(new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault()).format(now));
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        unregisterReceiver(receiver);
        isAlive = false;
        sendBroadcast(new Intent("changeIsAliveValue"));
        super.onDestroy();
    }
}
