/*
 * Rings a single alarm over the lock screen until the user snoozes or closes it. onCreate unpacks
 * the AlarmInfo parcel from the "alarmMessage" bundle and shows its label and time. It then
 * broadcasts "StartRing" with startRingFlag true, loops the bell on the alarm stream and vibrates
 * when the alarm's shake flag is set. Either button ends in stopRing and finish, and snooze first
 * appends a one-off copy of the alarm to the "dou_dou_alarm" JSON list. The stopped flag makes
 * stopRing run once, whether it is reached from a button or from onDestroy.
 */
package com.taltedex.droidzou.alarmcolck.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.bean.AlarmInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Locale;

/**
 * The ringing alarm: sounds its bell, vibrates when asked, snoozes into the one-off list or closes.
 */
public class AlarmAlertActivityTwo extends Activity implements View.OnClickListener {
    private AlarmInfo alarm;
    private MediaPlayer player;
    private Vibrator vibrator;
    /**
     * Set once ringing has been torn down, or when there was no alarm to ring, so stopRing
     * releases the player and sends the false broadcast at most once.
     */
    private boolean stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_alarm_alert);
        Bundle bundle = getIntent().getBundleExtra("alarmMessage");
        if (bundle != null) {
            // The bundle holds an AlarmInfo parcel, so it needs that class's loader to unpack it.
            bundle.setClassLoader(AlarmInfo.class.getClassLoader());
            alarm = bundle.getParcelable("alarmMessage");
        }
        // Without an alarm nothing rings; stopped is set first so that onDestroy sends no stop
        // broadcast for a ring that never started.
        if (alarm == null) {
            stopped = true;
            finish();
            return;
        }
        ((TextView) findViewById(R.id.alert_label)).setText(alarm.label);
        ((TextView) findViewById(R.id.alert_time)).setText(String.format(Locale.US, "%02d:%02d", alarm.hour, alarm.minute));
        findViewById(R.id.alert_snooze).setOnClickListener(this);
        findViewById(R.id.alert_close).setOnClickListener(this);
        sendBroadcast(new Intent("StartRing").putExtra("startRingFlag", true));
        play();
        if (alarm.shake) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Waits 500 ms, vibrates 1000 ms, and repeat index 0 loops the pattern until cancel.
            vibrator.vibrate(new long[]{500, 1000}, 0);
        }
    }

    private void play() {
        String dudu = "android.resource://" + getPackageName() + "/" + R.raw.dudu;
        // A null or empty bellPath uses the bundled dudu tone.
        String path = alarm.bellPath == null || alarm.bellPath.equals("") ? dudu : alarm.bellPath;
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setDataSource(this, Uri.parse(path));
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            // A bell that no longer plays falls back to the bundled tone.
            player.release();
            player = null;
            // Retries only when the failed path was not already the bundled tone, so the recursion
            // stops after one fallback; because alarm.bellPath is overwritten, a later snooze
            // stores the bundled tone.
            if (!path.equals(dudu)) {
                alarm.bellPath = dudu;
                play();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alert_snooze) {
            // The snooze copy is written before stopRing and finish; both buttons then stop the
            // ring and close the screen.
            snooze();
        }
        stopRing();
        finish();
    }

    /** Puts a one-off copy of the alarm, remind ms from now, into the second alarm list. */
    private void snooze() {
        Calendar calendar = Calendar.getInstance();
        // For example, a remind of 300000 ms at 07:00:30 gives 07:05:30, which is stored below as
        // hour 7, minute 5 and second 0.
        calendar.setTimeInMillis(calendar.getTimeInMillis() + alarm.remind);
        SharedPreferences sp = getSharedPreferences("DOU_DOU_BIRD_KEY_ALARM_LIST_TWO", MODE_MULTI_PROCESS);
        try {
            // A missing key reads as an empty array; the entry is appended and the whole array is
            // written back.
            JSONArray arr = new JSONArray(sp.getString("dou_dou_alarm", "[]"));
            // The copy keeps the original's globalId, label, bell, shake and remind, and is stored
            // switched on with an empty repetition.
            JSONObject details = new JSONObject();
            details.put("globalId", alarm.globalId);
            details.put("year", calendar.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so January is stored as 0.
            details.put("month", calendar.get(Calendar.MONTH));
            details.put("day", calendar.get(Calendar.DAY_OF_MONTH));
            details.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
            details.put("minute", calendar.get(Calendar.MINUTE));
            details.put("second", 0);
            details.put("label", alarm.label);
            details.put("repetition", "");
            details.put("bellPath", alarm.bellPath);
            details.put("shake", alarm.shake);
            details.put("remind", alarm.remind);
            details.put("open", true);
            details.put("alarmBell", alarm.alarmBell);
            details.put("position", alarm.position);
            details.put("notRingFlag", false);
            details.put("futureTimeInterval", 0);
            arr.put(details);
            sp.edit().putString("dou_dou_alarm", arr.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void stopRing() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        sendBroadcast(new Intent("StartRing").putExtra("startRingFlag", false));
    }

    @Override
    protected void onDestroy() {
        stopRing();
        super.onDestroy();
    }
}
