/*
 * Rings the timer sound over the lock screen until the button is pressed, then closes. The sound
 * comes from the "fileUrl" value in the "VOIVE_GHZ" preferences. Vibration runs only when the
 * launching intent carries vibratorFlage true. stopRinging is called from the button and again
 * from onDestroy, and it nulls its fields so the second call does nothing.
 */
package com.taltedex.droidzou.alarmcolck.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import com.dfdshug.sdghu.R;

/**
 * Shown when the timer countdown ends: rings the timer sound (prefs VOIVE_GHZ) and vibrates
 * when asked, until the button is pressed.
 */
public class WakeUpTimerActivity extends Activity {
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_wake_up_timer_ghz);
        findViewById(R.id.wake_up_iknow_ghz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRinging();
                finish();
            }
        });

        // "dudu" is the bundled tone; anything else is a URI
        String fileUrl = getSharedPreferences("VOIVE_GHZ", MODE_PRIVATE).getString("fileUrl", "dudu");
        // A stored URI string is played as is, while the default dudu maps to the bundled raw
        // resource.
        Uri uri = fileUrl.equals("dudu")
                ? Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.dudu)
                : Uri.parse(fileUrl);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (getIntent().getBooleanExtra("vibratorFlage", false)) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Waits 1 s, vibrates 1 s, waits 1 s, vibrates 2 s, and repeat index 0 loops the
            // pattern until cancel.
            vibrator.vibrate(new long[]{1000, 1000, 1000, 2000}, 0);
        }
    }

    private void stopRinging() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopRinging();
        super.onDestroy();
    }
}
