/*
 * Schedules alarms with AlarmManager. onStartCommand reads a parcelled list of alarms and
 * schedules each open one, while bound clients reach setAlarm and cancelAlarm through AlarmBinder.
 * Each alarm's PendingIntent uses its globalId as request code, so scheduling an alarm again
 * replaces its earlier wake-up, and cancelAlarm finds that same wake-up. nextTime computes when
 * each alarm fires.
 */
package com.taltedex.droidzou.alarmcolck.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.taltedex.droidzou.alarmcolck.bean.AlarmInfo;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps one AlarmManager wake-up per open alarm; the wake-up starts TimerDetectionService, which
 * checks the alarms and rings.
 */
public class AlarmManageService extends Service {

    public class AlarmBinder extends Binder {
        public AlarmManageService getService() {
            return AlarmManageService.this;
        }
    }

    private final AlarmBinder binder = new AlarmBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            ArrayList<AlarmInfo> alarms = intent.getParcelableArrayListExtra("alarmArrayList");
            if (alarms != null) {
                for (AlarmInfo info : alarms) {
                    if (info.open) {
                        setAlarm(info);
                    }
                }
            }
        }
        // START_STICKY asks the system to restart the service after it is killed, delivering a
        // null intent, which the check above handles.
        return START_STICKY;
    }

    public void setAlarm(AlarmInfo info) {
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        long at = nextTime(info, Calendar.getInstance().getTimeInMillis());
        PendingIntent operation = operation(info);
        // Uses the most exact call the platform offers: exact and allowed while idle from M, exact
        // from KitKat, inexact before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.RTC_WAKEUP, at, operation);
        } else {
            manager.set(AlarmManager.RTC_WAKEUP, at, operation);
        }
    }

    public void cancelAlarm(AlarmInfo info) {
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(operation(info));
    }

    private PendingIntent operation(AlarmInfo info) {
        Intent intent = new Intent(this, TimerDetectionService.class);
        // The intent carries no alarm data, so all alarms share one target and differ only in
        // request code; FLAG_UPDATE_CURRENT reuses a matching PendingIntent.
        return PendingIntent.getService(this, info.globalId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The alarm's first time after now (whole minutes). Weekday alarms ("6,5,..,0", Monday = 0):
     * the next listed day at hour:minute. One-off ("") and interval ("7"/"8"/"9") alarms: the
     * stored date and time, moved on by the interval (one-off: a day) until it is after now.
     */
    static long nextTime(AlarmInfo info, long now) {
        String repetition = info.repetition == null ? "" : info.repetition;
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(now);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (repetition.equals("") || repetition.equals("7") || repetition.equals("8") || repetition.equals("9")) {
            at.set(info.year, info.month, info.day, info.hour, info.minute);
            long step = repetition.equals("") || info.futureTimeInterval <= 0 ? AlarmManager.INTERVAL_DAY : info.futureTimeInterval;
            long time = at.getTimeInMillis();
            // Example: a one-off alarm stored for 07:00 yesterday, with now at 09:00 today, is 26
            // h late; 26 h / 24 h = 1, plus 1 gives 2 days, so it fires at 07:00 tomorrow.
            if (time <= now) {
                time += ((now - time) / step + 1) * step;
            }
            return time;
        }
        at.set(Calendar.HOUR_OF_DAY, info.hour);
        at.set(Calendar.MINUTE, info.minute);
        String days = "," + repetition + ",";
        // Eight tries cover the rest of today plus a full week; if no listed day ever matches, the
        // result is eight days from today.
        for (int i = 0; i < 8; i++) {
            // Turns Calendar's Sunday=1..Saturday=7 into Monday=0..Sunday=6: Monday is (2+5)%7 = 0
            // and Sunday is (1+5)%7 = 6.
            int weekday = (at.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            if (at.getTimeInMillis() > now && days.contains("," + weekday + ",")) {
                break;
            }
            at.add(Calendar.DATE, 1);
        }
        return at.getTimeInMillis();
    }
}
