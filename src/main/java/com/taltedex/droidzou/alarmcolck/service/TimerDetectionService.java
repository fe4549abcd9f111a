/*
 * Runs in the background, waking once a minute to read alarm lists stored as JSON arrays in shared
 * preferences and opening an alert activity for each open alarm whose stored time matches the
 * current minute. onCreate registers two receivers, takes a partial wake lock, starts the minute
 * timer and, on API 23 and below, enters the foreground; onDestroy undoes these steps and starts
 * this service and another one again. Each tick runs checkAlarms, which applies the repeat rules
 * and calls fireAlarm on a match. fireAlarm either clears a skip flag or opens the alert, and
 * rescheduleRepeating moves interval alarms forward. The ringing flag, set by a broadcast, and
 * lastRingTime stop a second alert from opening while one is active or within 200 ms of the last.
 */
package com.taltedex.droidzou.alarmcolck.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.activity.LockScreenActivity;
import com.taltedex.droidzou.alarmcolck.bean.AlarmInfo;
import com.taltedex.droidzou.alarmcolck.fragments.AlarmClockFragment;
import com.taltedex.droidzou.alarmcolck.receiver.ScreenOffReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerDetectionService extends Service {
    /**
     * Holds the alarm most recently parsed by fireAlarm or rescheduleRepeating. Each call
     * overwrites it, and its globalId and repetition are read right after.
     */
    AlarmInfo alarm;
    private RingStateReceiver ringStateReceiver;
    /**
     * Set by RingStateReceiver from the "startRingFlag" extra and read by fireAlarm on the timer
     * thread; while true, no new alert activity is started.
     */
    private boolean ringing;
    private ScreenOffReceiver screenReceiver;
    private AssistConnection assistConnection;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Wall-clock millis of the last non-skipped fireAlarm call. It starts at 0, so the first alert
     * always passes the 200 ms check.
     */
    private long lastRingTime;
    /**
     * Created in onCreate and cancelled in onDestroy; its single background thread runs every
     * check.
     */
    private Timer timer;

    /**
     * 请求CPU保持唤醒状态。
     */
    private void acquireWakeLock() {
        // Guard so only one lock is held; releaseWakeLock nulls the field so a later call can
        // create a new lock.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off, so the Timer keeps
            // ticking. The tag string is only a label for the lock.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != wakeLock) {
                // Acquired with no timeout, so it is held until releaseWakeLock runs in onDestroy.
                wakeLock.acquire();
            }
        }
    }

    /**
     * 释放唤醒lock。
     */
    private void releaseWakeLock() {
        if (null != wakeLock) {
            wakeLock.release();
            // Clearing the field lets acquireWakeLock create and take a fresh lock later.
            wakeLock = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter ringIntentFilter = new IntentFilter();
        ringIntentFilter.addAction("StartRing");
        ringStateReceiver = new RingStateReceiver();
        // Tracks alert state through "StartRing" broadcasts, which update the ringing flag.
        registerReceiver(ringStateReceiver, ringIntentFilter);
        // The field is null on a fresh instance; the check keeps the screen receiver from being
        // registered twice.
        if (screenReceiver == null) {
            IntentFilter screenStatusFilter = new IntentFilter();
            screenReceiver = new ScreenOffReceiver();
            screenStatusFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenStatusFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenStatusFilter.addAction("changeIsAliveValue");
            registerReceiver(screenReceiver, screenStatusFilter);
        }
        // The lock is taken before the timer starts, so even the first ticks run with the CPU
        // held.
        acquireWakeLock();
        scheduleAlarmChecks(this);

        //将优先级提高，防止在极端情况下后台关闭此服务
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // The process id is used as the notification id, and the same id is reused in
            // AssistConnection so both services post under one id.
            startForeground(Process.myPid(), buildNotification());

            //通过绑定另一服务在同一进程内开启相同NOTIFICATION ID的前台服务杀掉当前NOTIFICATION
            bindAssistService();
        }
    }

    //绑定系统API > 18以下的service,开启相同NotificationID 的service并将其杀死实现后台进程提高优先级
    private void bindAssistService() {
        //小于18直接启动前台service
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Below API 18, startForeground is simply called again with the same id, which
            // replaces the notification onCreate already posted.
            startForeground(Process.myPid(), buildNotification());
        } else {
            if (assistConnection == null)
                assistConnection = new AssistConnection();
            // Binding is asynchronous; the foreground work happens later in onServiceConnected.
            // BIND_AUTO_CREATE creates AssistService if it is not running.
            bindService(new Intent(this, AssistService.class), assistConnection, BIND_AUTO_CREATE);
        }
    }

    //服务连接
    private class AssistConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //建立连接执行开启自身service通知，
            AssistService.LocalBinder binder = (AssistService.LocalBinder) service;
            // The binder is cast to AssistService.LocalBinder, so this works only while
            // AssistService runs in this same process.
            AssistService aService = binder.getService();
            // This service posts its notification first, and then the helper posts and removes a
            // notification under the same id, in that order.
            startForeground(Process.myPid(), buildNotification());
            aService.startForeground(Process.myPid(), buildNotification());
            aService.stopForeground(true);
            //弹出自身连接aService的通知，然后aService执行stopForeground消除自身的通知
            //最后本进程unbind掉aService
            TimerDetectionService.this.unbindService(assistConnection);
            assistConnection = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Builds the same notification on every call; tapping it opens the main activity, which is
     * named by class string.
     */
    private Notification buildNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        Intent intent = new Intent();
        builder.setSmallIcon(R.mipmap.logo);
        builder.setContentTitle("\"豆豆闹钟\"正在运行");
        builder.setContentText("点击即可了解详情或停止应用");
        intent.setComponent(new ComponentName(getPackageName(), "com.taltedex.droidzou.alarmcolck.MainActivity"));
        // A fixed request code with FLAG_UPDATE_CURRENT means repeated calls update one
        // PendingIntent instead of adding new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, -3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        // Notification.Builder.build exists from API 16; older versions fall back to
        // getNotification.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // ignored because all setup happens in onCreate.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; any bindService call to this service throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void scheduleAlarmChecks(Context context) {
        timer = new Timer();
        Calendar calendar = Calendar.getInstance();
        // The first run time is the start of the current minute, already past, so the Timer runs
        // at once and then every 60000 ms on minute boundaries. For example, created at 10:15:42,
        // it runs immediately, then at 10:16:00 and 10:17:00.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so checkAlarms and fireAlarm never run on the main
                // thread. AlarmManageService is started after each check.
                checkAlarms(context);
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(getPackageName(), "com.taltedex.droidzou.alarmcolck.service.AlarmManageService"));
                startService(intent);
            }
        }, calendar.getTime(), 60000);
    }


    private void checkAlarms(Context context) {
        // MODE_MULTI_PROCESS makes the preferences reload, so writes from other processes are
        // seen. This store holds the main alarm list.
        SharedPreferences dou_dou_bird = context.getSharedPreferences("DOU_DOU_BIRD_KEY_ALARM_LIST", Context.MODE_MULTI_PROCESS);
        String alarms = dou_dou_bird.getString("dou_dou_alarm", null);
        // When nothing is stored, the main list is skipped and only the second store is checked.
        if (null != alarms) {
            try {
                JSONArray jsonArr = new JSONArray(alarms);
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObject = jsonArr.getJSONObject(i);
                    // Closed alarms are ignored; getBoolean throws if "open" is missing, which
                    // ends the loop through the catch below.
                    if (jsonObject.getBoolean("open")) {
                        String repetition = jsonObject.optString("repetition");
                        Calendar calendar = Calendar.getInstance();
                        Calendar calendar2 = Calendar.getInstance();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd EE HH:mm");
                        calendar.set(Calendar.MILLISECOND, 0);
                        // Stored fields give the alarm time with seconds and millis zeroed; month
                        // is 0-based, as Calendar expects.
                        calendar.set(jsonObject.getInt("year"), jsonObject.getInt("month"), jsonObject.getInt("day"), jsonObject.getInt("hour"), jsonObject.getInt("minute"), 0);
                        // Now is truncated to the minute, so offsetMillis is a whole number of
                        // minutes and is exactly 0 during the alarm's own minute.
                        calendar2.set(Calendar.MILLISECOND, 0);
                        calendar2.set(Calendar.SECOND, 0);
                        int currentDay, alarmDay;
                        // Converts DAY_OF_WEEK to a Monday=0 to Sunday=6 index. MONDAY is 2, so
                        // Tuesday (3) gives 1, and Sunday (1) is set to 6 directly.
                        currentDay = calendar2.get(Calendar.DAY_OF_WEEK);
                        if (currentDay == Calendar.SUNDAY) {
                            currentDay = 6;
                        } else {
                            currentDay = currentDay - Calendar.MONDAY;
                        }
                        // A positive value means the stored time has passed; a future alarm
                        // (negative) is skipped entirely by the next check.
                        long offsetMillis = calendar2.getTimeInMillis() - calendar.getTimeInMillis();
                        if (offsetMillis >= 0) {
                            // An exact-minute match fires when the repetition string contains
                            // today's index, is empty (one-time), or is "7", "8" or "9" (interval
                            // rules). && binds tighter than ||, and contains is a substring check,
                            // so "1" matches inside "6,5,4,3,2,1,0".
                            if (offsetMillis == 0 && repetition.contains(String.valueOf(currentDay)) || (offsetMillis == 0 && repetition.equals(""))
                                    || (offsetMillis == 0 && repetition.equals("7")) || (offsetMillis == 0 && repetition.equals("8"))
                                    || (offsetMillis == 0 && repetition.equals("9"))) {
                                fireAlarm(context, jsonObject);
                            } else {
                                // Later minutes re-fire only repeating alarms, so a one-time alarm
                                // whose minute has passed never fires again. Interval codes "7" to
                                // "9" match no case below and fall through without firing.
                                if (null != repetition && !repetition.equals("")) {
                                    //每天重复
                                    if ("6,5,4,3,2,1,0".equals(repetition)) {
                                        // Daily alarms fire on whole days elapsed. For example,
                                        // stored at 07:30 three days ago, offsetMillis is
                                        // 259200000, and the remainder is 0.
                                        if ((offsetMillis % 86400000L) == 0) {
                                            fireAlarm(context, jsonObject);
                                        }
                                    } else {
                                        alarmDay = calendar.get(Calendar.DAY_OF_WEEK);
                                        //重置星期数
                                        currentDay = calendar2.get(Calendar.DAY_OF_WEEK);
                                        switch (alarmDay) {
                                            case Calendar.MONDAY:
                                                alarmDay = 1;
                                                break;
                                            case Calendar.TUESDAY:
                                                alarmDay = 2;
                                                break;
                                            case Calendar.WEDNESDAY:
                                                alarmDay = 3;
                                                break;
                                            case Calendar.THURSDAY:
                                                alarmDay = 4;
                                                break;
                                            case Calendar.FRIDAY:
                                                alarmDay = 5;
                                                break;
                                            case Calendar.SATURDAY:
                                                alarmDay = 6;
                                                break;
                                            case Calendar.SUNDAY:
                                                alarmDay = 7;
                                                break;
                                        }
                                        switch (currentDay) {
                                            case Calendar.MONDAY:
                                                currentDay = 1;
                                                break;
                                            case Calendar.TUESDAY:
                                                currentDay = 2;
                                                break;
                                            case Calendar.WEDNESDAY:
                                                currentDay = 3;
                                                break;
                                            case Calendar.THURSDAY:
                                                currentDay = 4;
                                                break;
                                            case Calendar.FRIDAY:
                                                currentDay = 5;
                                                break;
                                            case Calendar.SATURDAY:
                                                currentDay = 6;
                                                break;
                                            case Calendar.SUNDAY:
                                                currentDay = 7;
                                                break;
                                        }
                                        boolean checkDayRule = false;
                                        String[] day = repetition.split(",");
                                        for (String dayStr :
                                                day) {
                                            // The two switches together turn a stored index x into
                                            // weekday x+1. For example, "2" becomes "4", then 3
                                            // (Wednesday); "0" becomes "6", then 1 (Monday).
                                            switch (dayStr) {
                                                case "0":
                                                    dayStr = "6";
                                                    break;
                                                case "1":
                                                    dayStr = "5";
                                                    break;
                                                case "2":
                                                    dayStr = "4";
                                                    break;
                                                case "3":
                                                    dayStr = "3";
                                                    break;
                                                case "4":
                                                    dayStr = "2";
                                                    break;
                                                case "5":
                                                    dayStr = "1";
                                                    break;
                                                case "6":
                                                    dayStr = "0";
                                                    break;
                                            }
                                            switch (dayStr) {
                                                case "0":
                                                    checkDayRule = weekOffsetMillis(currentDay, alarmDay, 7, offsetMillis) == 0? true : false ;
                                                    break;
                                                case "1":
                                                    checkDayRule = weekOffsetMillis(currentDay, alarmDay, 6, offsetMillis) == 0? true : false;
                                                    break;
                                                case "2":
                                                    checkDayRule = weekOffsetMillis(currentDay, alarmDay, 5, offsetMillis) == 0? true : false;
                                                    break;
                                                case "3":
                                                    checkDayRule = weekOffsetMillis(currentDay, alarmDay, 4, offsetMillis) == 0? true : false;
                                                    break;
                                                case "4":
                                                    checkDayRule = weekOffsetMillis(currentDay, alarmDay, 3, offsetMillis) == 0? true : false;
                                                    break;
                                                case "5":
                                                    checkDayRule = weekOffsetMillis(currentDay, alarmDay, 2, offsetMillis) == 0? true : false;
                                                    break;
                                                case "6":
                                                    checkDayRule = weekOffsetMillis(currentDay, alarmDay, 1, offsetMillis) == 0? true : false;
                                                    break;
                                            }
                                            // The first matching day fires and ends the loop, so
                                            // each alarm opens at most one alert per tick.
                                            if (checkDayRule) {
                                                fireAlarm(context, jsonObject);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                // Malformed JSON ends processing of the rest of the main list, but the second
                // store below is still checked.
                e.printStackTrace();
            }
        }
        // The second store holds one-time entries that are pruned as they fire or pass.
        SharedPreferences sp_Two = context.getSharedPreferences("DOU_DOU_BIRD_KEY_ALARM_LIST_TWO", Context.MODE_MULTI_PROCESS);
        String alarmsTwo = sp_Two.getString("dou_dou_alarm", null);
        if (null != alarmsTwo) {
            try {
                // Collects the entries to keep. Only open alarms whose time is still ahead are
                // kept; entries firing this minute, past ones and closed ones are dropped on
                // write-back.
                JSONArray jsonArr = new JSONArray();
                JSONArray Arr = new JSONArray(alarmsTwo);
                for (int i = 0; i < Arr.length(); i++) {
                    JSONObject object = Arr.getJSONObject(i);
                    if (object.getBoolean("open")) {
                        Calendar calendar = Calendar.getInstance();
                        Calendar calendar2 = Calendar.getInstance();
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.set(object.getInt("year"), object.getInt("month"), object.getInt("day"), object.getInt("hour"), object.getInt("minute"), 0);
                        calendar2.set(Calendar.MILLISECOND, 0);
                        calendar2.set(Calendar.SECOND, 0);
                        long offsetMillis = calendar2.getTimeInMillis() - calendar.getTimeInMillis();
                        if (offsetMillis < 0){
                            jsonArr = jsonArr.put(object);
                        }else if (offsetMillis == 0){
                            // Fires in its exact minute and is not added to jsonArr, so it is
                            // removed from the store.
                            fireAlarm(context,object);
                        }
                    }
                }
                // Written back on every tick while the store exists, even when nothing changed;
                // apply saves asynchronously.
                SharedPreferences.Editor editor = sp_Two.edit();
                editor.putString("dou_dou_alarm", jsonArr.toString());
                editor.apply();
            } catch (JSONException e) {
                // On a parse error the store is left as it was.
                e.printStackTrace();
            }
        }

    }

    @SuppressLint("NewApi")
    private void fireAlarm(Context context, JSONObject jsonObject) {
        Intent intent = new Intent();
        // The alert activity is named by class string; NEW_TASK is needed to start an activity
        // from a service context.
        intent.setComponent(new ComponentName(getPackageName(), "com.taltedex.droidzou.alarmcolck.activity.AlarmAlertActivityTwo"));
        Bundle bundle = new Bundle();
        bundle.putParcelable("alarmMessage", parseAlarm(jsonObject));
        intent.putExtra("alarmMessage", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The JSON is parsed a second time here and kept in the field for the checks below.
        alarm = parseAlarm(jsonObject);
        boolean isNotRing = false;
        // A missing "notRingFlag" throws, is caught, and counts as false, so the alarm rings
        // normally.
        try {
            isNotRing = jsonObject.getBoolean("notRingFlag");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //------------------------------------------------>处理延迟的闹钟---->
        if (isNotRing) {
            try {
                SharedPreferences sp = getSharedPreferences("DOU_DOU_BIRD_KEY_ALARM_LIST", MODE_MULTI_PROCESS);
                String alarms = sp.getString("dou_dou_alarm", null);
                JSONArray Arr;
                if (null != alarms) {
                    Arr = new JSONArray(alarms);
                } else {
                    Arr = new JSONArray();
                }
                for (int i = 0; i < Arr.length(); i++) {
                    JSONObject object = Arr.getJSONObject(i);
                    // Every entry with the same globalId is replaced by the passed object after
                    // its flag is set to false; the passed object itself is also changed.
                    if (object.getInt("globalId") == alarm.globalId) {
                        jsonObject.put("notRingFlag", false);
                        Arr.put(i, jsonObject);
                    }
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("dou_dou_alarm", Arr.toString());
                editor.apply();
                // Interval rules are rescheduled after the flag write. Because jsonObject already
                // carries the cleared flag, the rewrite keeps it false.
                if (alarm.repetition.equals("7") || alarm.repetition.equals("8") || alarm.repetition.equals("9")) {
                    rescheduleRepeating(jsonObject);
                }
                Intent forUpdate = new Intent("BroadcastAction");
                forUpdate.putExtra("globalId", alarm.globalId);
                // Delivered only to receivers holding AlarmClockFragment.UPDATE_PERMISSION.
                sendBroadcast(forUpdate, AlarmClockFragment.UPDATE_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Interval alarms are moved forward before the alert opens, so the next tick no longer
            // matches this minute.
            if (alarm.repetition.equals("7") || alarm.repetition.equals("8") || alarm.repetition.equals("9")) {
                rescheduleRepeating(jsonObject);
            }
            long currentTimeMillis = new Date(System.currentTimeMillis()).getTime();
            // Opens the alert only if more than 200 ms have passed and nothing is ringing. For
            // example, two alarms matching in one tick are handled microseconds apart, so only the
            // first opens.
            if (currentTimeMillis - lastRingTime > 200 && !ringing) {
                // The static flag and the broadcast are set before startActivity, so both are in
                // place when the alert starts.
                LockScreenActivity.toBeKill = true;
                this.sendBroadcast(new Intent("TalteDexToDeleteThis"));
                context.startActivity(intent);
            }
            // Updated even when the alert was suppressed, so calls spaced under 200 ms apart keep
            // suppressing each other.
            lastRingTime = currentTimeMillis;
        }
    }

    /**
     * Moves an interval alarm forward by futureTimeInterval from its stored time, not from now.
     * For example, 08:00 plus 86400000 ms gives 08:00 the next day; Calendar rolls over months and
     * years.
     */
    private void rescheduleRepeating(JSONObject jsonObject) {
        try {
            alarm = parseAlarm(jsonObject);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(alarm.year, alarm.month, alarm.day, alarm.hour, alarm.minute, 0);
            // Seconds and millis were zeroed above, so the stored "second" stays 0 whenever the
            // interval is a whole number of minutes.
            calendar.setTimeInMillis(calendar.getTimeInMillis() + alarm.futureTimeInterval);
            SharedPreferences preferences = getSharedPreferences("DOU_DOU_BIRD_KEY_ALARM_LIST", MODE_MULTI_PROCESS);
            String alarms = preferences.getString("dou_dou_alarm", null);
            JSONArray Arr;
            if (null != alarms) {
                Arr = new JSONArray(alarms);
            } else {
                Arr = new JSONArray();
            }
            for (int i = 0; i < Arr.length(); i++) {
                JSONObject jsonObject1 = Arr.getJSONObject(i);
                // Every entry with this globalId is replaced by the passed object carrying the new
                // time fields.
                if (jsonObject1.getInt("globalId") == alarm.globalId) {
                    jsonObject.put("year", calendar.get(Calendar.YEAR));
                    jsonObject.put("month", calendar.get(Calendar.MONTH));
                    jsonObject.put("day", calendar.get(Calendar.DAY_OF_MONTH));
                    jsonObject.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
                    jsonObject.put("minute", calendar.get(Calendar.MINUTE));
                    jsonObject.put("second", calendar.get(Calendar.SECOND));
                    Arr.put(i, jsonObject);

                }
            }
            // The new time is broadcast with repetition so permitted receivers can update their
            // copy of this alarm.
            Intent intentBroadcast = new Intent("BroadcastAction");
            intentBroadcast.putExtra("globalId", alarm.globalId);
            intentBroadcast.putExtra("year", calendar.get(Calendar.YEAR));
            intentBroadcast.putExtra("month", calendar.get(Calendar.MONTH));
            intentBroadcast.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
            intentBroadcast.putExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
            intentBroadcast.putExtra("minute", calendar.get(Calendar.MINUTE));
            intentBroadcast.putExtra("second", calendar.get(Calendar.SECOND));
            intentBroadcast.putExtra("repetition", alarm.repetition);
            sendBroadcast(intentBroadcast, AlarmClockFragment.UPDATE_PERMISSION);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("dou_dou_alarm", Arr.toString());
            editor.apply();
        } catch (JSONException e) {
            // A JSON error inside the loop skips both the broadcast and the save.
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 only when today is offsetDay and the elapsed time is the gap from the stored
     * weekday to offsetDay plus whole weeks. Any other weekday returns 1, which never matches.
     */
    private long weekOffsetMillis(int currentDay, int alarmDay, int offsetDay, long offsetMillis) {
        if (currentDay == offsetDay) {
            if (offsetDay == alarmDay) {
                // On the stored weekday itself, the elapsed time must be whole weeks. For example,
                // 604800000 gives 0.
                return offsetMillis % 604800000L;
            } else if (offsetDay > alarmDay) {
                // The gap is offsetDay - alarmDay days. For example, stored Monday (1) checked on
                // Wednesday (3) gives 2 days, 172800000 ms. At most 6 days is 518400000, which
                // still fits in an int. After that first ring it repeats once a week.
                return (offsetMillis - (offsetDay - alarmDay) * 86400000) % 604800000L;
            } else {
                // The gap wraps past Sunday. For example, stored Friday (5) checked on Tuesday (2)
                // gives 2 - 5 + 7 = 4 days, then once a week.
                return (offsetMillis - (offsetDay - alarmDay + 7) * 86400000) % 604800000L;
            }
        } else {
            // Any nonzero value means no match, since callers compare the result with 0.
            return 1;
        }
    }

    /**
     * Registered in onCreate for "StartRing". A broadcast without the extra resets ringing to
     * false.
     */
    class RingStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ringing = intent.getBooleanExtra("startRingFlag", false);
        }
    }

    /**
     * Fills fields in order; the first missing required key stops the rest, which keep their
     * defaults, and the partly filled object is still returned. optString gives "" for an absent
     * label, repetition or alarmBell.
     */
    private AlarmInfo parseAlarm(JSONObject jsonObject) {
        AlarmInfo alarm = new AlarmInfo();
        try {
            alarm.globalId = jsonObject.getInt("globalId");
            alarm.year = jsonObject.getInt("year");
            alarm.month = jsonObject.getInt("month");
            alarm.day = jsonObject.getInt("day");
            alarm.hour = jsonObject.getInt("hour");
            alarm.minute = jsonObject.getInt("minute");
            alarm.second = jsonObject.getInt("second");
            alarm.label = jsonObject.optString("label");
            alarm.repetition = jsonObject.optString("repetition");
            alarm.bellPath = jsonObject.getString("bellPath");
            alarm.shake = jsonObject.getBoolean("shake");
            alarm.remind = jsonObject.getInt("remind");
            alarm.open = jsonObject.getBoolean("open");
            alarm.alarmBell = jsonObject.optString("alarmBell");
            alarm.position = jsonObject.getInt("position");
            alarm.notRingFlag = jsonObject.getBoolean("notRingFlag");
            alarm.futureTimeInterval = jsonObject.getLong("futureTimeInterval");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alarm;
    }


    private BroadcastReceiver startRingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    checkAlarms(context);
                }
            }).start();
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // timer is always set by onCreate, so cancelling here stops all further checks.
        timer.cancel();
        // Both receivers registered in onCreate are removed so the destroyed instance holds no
        // registrations.
        unregisterReceiver(ringStateReceiver);
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }

        // Starts this service again right after it is destroyed, so a new instance reruns onCreate
        // with a fresh timer and receivers.
        startService(new Intent(this, TimerDetectionService.class));
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), "com.taltedex.droidzou.alarmcolck.service.KeepAliveNotificationListenerService"));
        startService(intent);
        // The wake lock is released last, after the restart requests are sent.
        releaseWakeLock();
    }
}
