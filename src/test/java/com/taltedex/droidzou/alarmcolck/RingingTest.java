/*
 * Exercises the ringing path end to end with Robolectric. Tests write alarm lists as JSON into
 * shared preferences, start TimerDetectionService, and read back which alert it opened and how it
 * rewrote the lists. The alert, boot and lock-screen flows are then driven through their
 * activities, the media player, the vibrator and the broadcasts they send. The tests run against
 * the real clock, so @Before fixes the zone to UTC and moves away from the end of a minute. Each
 * test builds alarms relative to now with fromNow and alarm, saves them with save, and checks the
 * results through saved, lastBroadcast and the started intents.
 */
package com.taltedex.droidzou.alarmcolck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.activity.*;
import com.taltedex.droidzou.alarmcolck.bean.AlarmInfo;
import com.taltedex.droidzou.alarmcolck.service.AlarmManageService;
import com.taltedex.droidzou.alarmcolck.service.TimerDetectionService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class RingingTest {
    /**
     * LIST holds the alarms the service checks every time; ONE_OFF_LIST holds entries that are
     * removed once they fire or have passed, as
     * oneOffListRingsItsMinuteAndDropsFiredAndPastEntries checks.
     */
    static final String LIST = "DOU_DOU_BIRD_KEY_ALARM_LIST", ONE_OFF_LIST = "DOU_DOU_BIRD_KEY_ALARM_LIST_TWO";
    /**
     * Resource URI of the bundled bell; it is the bell every test alarm uses and the fallback the
     * alert is expected to play.
     */
    static final String DUDU = "android.resource://com.taltedex.droidzou.alarmcolck/" + R.raw.dudu;
    final Application app = RuntimeEnvironment.getApplication();
    final TimeZone zone = TimeZone.getDefault();

    @Before
    public void freshMinute() throws Exception {
        // no daylight-saving jumps between the stored and the current day
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // the service checks the minute it starts in: leave room before the next one
        int s = Calendar.getInstance().get(Calendar.SECOND);
        // Worked case: at second 57 this sleeps (61 - 57) * 1000 = 4000 ms, landing near second 1
        // of the next minute, so a test does not start on one side of a minute boundary and check
        // on the other.
        if (s >= 55) Thread.sleep((61 - s) * 1000L);
    }

    @After
    public void restoreZone() {
        // TimeZone.setDefault changes the whole JVM, so without this reset UTC would leak into
        // later test classes.
        TimeZone.setDefault(zone);
    }

    /**
     * Offsets apply to the current instant and keep its seconds; for example fromNow(0, 60) at
     * 23:30 gives 00:30 on the next day, because Calendar.add carries over into the day.
     */
    static Calendar fromNow(int days, int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.add(Calendar.MINUTE, minutes);
        return c;
    }

    /** An alarm as AlarmClockFragment.saveAlarms writes it. */
    static JSONObject alarm(int id, Calendar c, String repetition, boolean open) throws Exception {
        // Calendar.MONTH is zero-based, so January is stored as 0. Second is always 0, and remind
        // is 60000 ms.
        return new JSONObject().put("globalId", id).put("year", c.get(Calendar.YEAR)).put("month", c.get(Calendar.MONTH))
                .put("day", c.get(Calendar.DAY_OF_MONTH)).put("hour", c.get(Calendar.HOUR_OF_DAY))
                .put("minute", c.get(Calendar.MINUTE)).put("second", 0).put("label", "a" + id).put("repetition", repetition)
                .put("bellPath", DUDU).put("shake", false).put("remind", 60000).put("open", open).put("alarmBell", "")
                .put("position", 0).put("notRingFlag", false).put("futureTimeInterval", 0L);
    }

    void save(String prefs, JSONObject... alarms) {
        // Overwrites the whole list under the single key "dou_dou_alarm". commit() writes
        // synchronously, so the service started right after sees the new list.
        app.getSharedPreferences(prefs, Activity.MODE_PRIVATE).edit().putString("dou_dou_alarm", new JSONArray(Arrays.asList(alarms)).toString()).commit();
    }

    JSONArray saved(String prefs) throws Exception {
        return new JSONArray(app.getSharedPreferences(prefs, Activity.MODE_PRIVATE).getString("dou_dou_alarm", null));
    }

    /** Waits (up to 5 s) for n services to be started from other threads. */
    List<Intent> startedServices(int n) throws Exception {
        List<Intent> started = new ArrayList<>();
        // Polls 250 times at 20 ms, about 5 s in total. The returned list may hold fewer than n
        // intents, so callers that index into it fail on a timeout.
        for (int i = 0; i < 250 && started.size() < n; i++) {
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) started.add(next);
        }
        return started;
    }

    /** Starts TimerDetectionService, waits for its first check; the globalId of the alarm it opened, or -1. */
    int ringsOnce() throws Exception {
        // Only create() runs; the first minute check is expected to happen from there, on another
        // thread, which is why the start below is polled.
        Robolectric.buildService(TimerDetectionService.class).create();
        // Every check is expected to start AlarmManageService first, whether or not an alarm
        // rings.
        assertTrue(startedServices(1).get(0).getComponent().getClassName().endsWith("AlarmManageService"));
        Intent alert = shadowOf(app).getNextStartedActivity();
        // No started activity means no alarm was due in this minute.
        if (alert == null) return -1;
        assertEquals(AlarmAlertActivityTwo.class.getName(), alert.getComponent().getClassName());
        // The alarm travels as a Parcelable under "alarmMessage" inside a Bundle that is itself
        // stored under "alarmMessage".
        return ((AlarmInfo) alert.getBundleExtra("alarmMessage").getParcelable("alarmMessage")).globalId;
    }

    Intent lastBroadcast(String action) {
        Intent last = null;
        // Keeps the last matching broadcast, so earlier sends with the same action are ignored;
        // returns null if there is none.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) last = i;
        return last;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void intervalAlarmRingsAndMovesOneHourOn() throws Exception {
        // Repetition "7" with futureTimeInterval 3600000 ms (one hour); after ringing, the stored
        // day, hour and minute must be now plus 60 minutes, even across midnight.
        save(LIST, alarm(3, fromNow(0, 0), "7", true).put("futureTimeInterval", 3600000L));
        assertEquals(3, ringsOnce());
        JSONObject moved = saved(LIST).getJSONObject(0);
        Calendar next = fromNow(0, 60);
        assertEquals(next.get(Calendar.DAY_OF_MONTH), moved.getInt("day"));
        assertEquals(next.get(Calendar.HOUR_OF_DAY), moved.getInt("hour"));
        assertEquals(next.get(Calendar.MINUTE), moved.getInt("minute"));
        // The "BroadcastAction" broadcast must name the alarm that was moved.
        assertEquals(3, lastBroadcast("BroadcastAction").getIntExtra("globalId", 0));
    }

    @Test
    public void onlyOpenAlarmsOfThisMinuteAndWeekdayRing() throws Exception {
        // Worked case: Saturday has DAY_OF_WEEK 7, and (7 + 5) % 7 = 5.
        int today = (fromNow(0, 0).get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 .. Sunday 6
        // Due cases: every weekday but stored 3 days ago; no repetition and stored today; a
        // two-day list containing today, stored a week ago; today alone, stored 10 days ago.
        // Repeating alarms therefore ring by hour, minute and weekday whatever their stored date.
        JSONObject[] due = {alarm(1, fromNow(-3, 0), "6,5,4,3,2,1,0", true), alarm(2, fromNow(0, 0), "", true),
                alarm(7, fromNow(-7, 0), today + "," + (today + 3) % 7, true), alarm(11, fromNow(-10, 0), "" + today, true)};
        for (JSONObject a : due) {
            // another minute, yesterday's weekday, a closed one, then the due one
            save(LIST, alarm(4, fromNow(0, 1), "", true), alarm(5, fromNow(-1, 0), "" + (today + 6) % 7, true),
                    alarm(6, fromNow(0, 0), "", false), a);
            assertEquals(a.getInt("globalId"), ringsOnce());
        }
        // With only the next-minute alarm and the closed one left, nothing may ring.
        save(LIST, alarm(4, fromNow(0, 1), "", true), alarm(6, fromNow(0, 0), "", false));
        assertEquals(-1, ringsOnce());
    }

    @Test
    public void aRestartedServiceKeepsOneMinuteTimer() throws Exception {
        // Snapshot of the live threads, so that only threads started by this test are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Create, destroy and create again stands for a restart; exactly one new "Timer-" thread
        // (java.util.Timer's default thread name) must remain, so destroy has to get rid of the
        // first timer's thread.
        Robolectric.buildService(TimerDetectionService.class).create().destroy();
        Robolectric.buildService(TimerDetectionService.class).create();
        // Gives the destroyed timer's thread time to end before threads are counted.
        Thread.sleep(200);
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count());
    }

    @Test
    public void oneOffListRingsItsMinuteAndDropsFiredAndPastEntries() throws Exception {
        // Entries for one minute ago, this minute and two minutes ahead: only alarm 9 rings, and
        // both the fired and the past entry are removed.
        save(ONE_OFF_LIST, alarm(8, fromNow(0, -1), "", true), alarm(9, fromNow(0, 0), "", true), alarm(10, fromNow(0, 2), "", true));
        assertEquals(9, ringsOnce());
        assertEquals(1, saved(ONE_OFF_LIST).length());
        assertEquals(10, saved(ONE_OFF_LIST).getJSONObject(0).getInt("globalId"));
    }

    /**
     * Builds and resumes the alert for one fixed alarm, collecting every MediaPlayer shadow that
     * gets created into players.
     */
    ActivityController<AlarmAlertActivityTwo> alert(String bell, boolean shake, List<ShadowMediaPlayer> players) {
        // Registers the bell with a 300 ms duration and no preparation delay, so the shadow player
        // can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(DUDU)), new ShadowMediaPlayer.MediaInfo(300, 0));
        // The listener runs for every player created, so a fallback player also ends up in the
        // list.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        AlarmInfo info = new AlarmInfo();
        info.globalId = 5;
        info.label = "起床";
        // Hour 7 and minute 5 are what the alert must show as "07:05".
        info.hour = 7;
        info.minute = 5;
        info.bellPath = bell;
        info.shake = shake;
        // remind is 120000 ms, which sets a snooze two minutes ahead.
        info.remind = 120000;
        info.repetition = "0";
        info.alarmBell = "";
        Bundle bundle = new Bundle();
        bundle.putParcelable("alarmMessage", info);
        // The alarm is wrapped the same way ringsOnce unwraps it: a Parcelable inside a Bundle
        // extra, both under "alarmMessage".
        return Robolectric.buildActivity(AlarmAlertActivityTwo.class,
                new Intent(app, AlarmAlertActivityTwo.class).putExtra("alarmMessage", bundle)).setup();
    }

    @Test
    public void alertRingsAndSnoozesIntoTheOneOffList() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        Activity a = alert(DUDU, true, players).get();
        assertEquals("起床", text(a, R.id.alert_label));
        assertEquals("07:05", text(a, R.id.alert_time));
        ShadowMediaPlayer player = players.get(0);
        // The bell must be playing on the alarm audio stream.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(AudioManager.STREAM_ALARM, player.getTheAudioStreamType());
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Activity.VIBRATOR_SERVICE));
        // Repeat index 0 means the vibration pattern loops from its start, because shake is true.
        assertEquals(0, vibrator.getRepeat());
        // While the alarm rings, a "StartRing" broadcast carries startRingFlag true.
        assertTrue(lastBroadcast("StartRing").getBooleanExtra("startRingFlag", false));

        // Snooze must copy the alarm into the one-off list at now plus remind (two minutes), with
        // an empty repetition and open set.
        a.findViewById(R.id.alert_snooze).performClick();
        JSONObject copy = saved(ONE_OFF_LIST).getJSONObject(0), expected = alarm(5, fromNow(0, 2), "", true);
        // Key count must match alarm()'s format; only the listed keys are compared by value, so
        // label, bell and the others are not checked here.
        assertEquals(expected.length(), copy.length());
        for (String key : new String[]{"globalId", "year", "month", "day", "hour", "minute", "repetition", "open", "notRingFlag"}) {
            assertEquals(key, expected.get(key), copy.get(key));
        }
        // After snooze the player is released (END), vibration is cancelled, the alert finishes
        // and "StartRing" turns false.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertTrue(vibrator.isCancelled());
        assertTrue(a.isFinishing());
        assertFalse(lastBroadcast("StartRing").getBooleanExtra("startRingFlag", true));
    }

    @Test
    public void closeStopsAndABellThatFailsFallsBackToDudu() throws Exception {
        // A bell URI that the shadow player is set to fail on with an IOException when it is used
        // as a data source.
        String gone = "android.resource://com.taltedex.alarmcolck/2131230720";
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(gone)), new IOException("no such package"));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ActivityController<AlarmAlertActivityTwo> c = alert(gone, false, players);
        // The last player created is the one left playing, and it must have switched to the
        // bundled bell.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(app, Uri.parse(DUDU)), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // shake is false here, so no vibration pattern may have been set.
        assertNull(shadowOf((Vibrator) app.getSystemService(Activity.VIBRATOR_SERVICE)).getPattern());

        c.get().findViewById(R.id.alert_close).performClick();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertTrue(c.get().isFinishing());
        // The final "StartRing" false is checked only after destroy has also run.
        c.destroy();
        assertFalse(lastBroadcast("StartRing").getBooleanExtra("startRingFlag", true));
    }

    @Test
    public void bootHandsTheAlarmsOnAndStartsTheChecks() throws Exception {
        // The alarm is 30 minutes ahead, so the service's first check leaves it alone; of the two
        // alarms only the open one may be handed to the alarm manager.
        Calendar at = fromNow(0, 30);
        save(LIST, alarm(1, at, "", true), alarm(2, at, "", false));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Boot must start two services: first the alarm manager service, then the timer detection
        // service.
        List<Intent> started = startedServices(2);
        assertEquals(TimerDetectionService.class.getName(), started.get(1).getComponent().getClassName());
        // Runs AlarmManageService with the intent boot gave it, which must register exactly one
        // system alarm.
        Robolectric.buildService(AlarmManageService.class, started.get(0)).create().startCommand(0, 1);
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Activity.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The trigger is the alarm's minute with seconds and milliseconds zeroed; for example
        // 10:15:42.318 becomes 10:15:00.000.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTimeInMillis(), alarms.get(0).getTriggerAtMs());
    }

    /** Screen off, as TimerDetectionService's receiver hears it; the activity it opened, or null. */
    Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void lockThemeOpensOnScreenOffAndUnlocks() throws Exception {
        // Starts TimerDetectionService so its screen-off receiver is registered; nothing is due,
        // so -1.
        assertEquals(-1, ringsOnce());
        // With the lock theme still off, screen off must open nothing.
        assertNull(screenOff());
        Activity theme = Robolectric.buildActivity(LockThemeActivity.class).setup().get();
        // The switch turns the theme on; the fifth radio button (index 4) stores targetTheme 5.
        theme.findViewById(R.id.lock_theme_switch).performClick();
        ((RadioGroup) theme.findViewById(R.id.lock_theme_group)).getChildAt(4).performClick();
        SharedPreferences prefs = app.getSharedPreferences("lock_theme", Activity.MODE_MULTI_PROCESS);
        assertTrue(prefs.getBoolean("openTheme", false));
        assertEquals(5, prefs.getInt("targetTheme", 0));

        Intent open = screenOff();
        // Screen off now opens the lock screen for theme 5.
        assertEquals(LockShadingFiveActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<LockShadingFiveActivity> c = Robolectric.buildActivity(LockShadingFiveActivity.class, open).setup();
        Activity lock = c.get();
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), text(lock, R.id.lock_time));
        assertFalse(text(lock, R.id.lock_date).isEmpty());
        // The lock screen's background must use the color of theme 5.
        assertEquals(app.getColor(R.color.lock_theme_5), ((ColorDrawable) lock.findViewById(R.id.lock_root).getBackground()).getColor());
        // While the lock screen is alive, another screen off must not open a second one.
        assertNull(screenOff());
        lock.findViewById(R.id.lock_unlock).performClick();
        assertTrue(lock.isFinishing());
        c.destroy();
        // After unlock and destroy, isAlive must be false and a "changeIsAliveValue" broadcast
        // must have been sent.
        assertFalse(LockScreenActivity.isAlive);
        assertNotNull(lastBroadcast("changeIsAliveValue"));
    }

    @Test
    public void aRingingAlarmClosesTheLockScreen() throws Exception {
        // A lock screen is open when an alarm becomes due in the current minute.
        ActivityController<LockShadingEightActivity> c = Robolectric.buildActivity(LockShadingEightActivity.class).setup();
        save(LIST, alarm(1, fromNow(0, 0), "", true));
        assertEquals(1, ringsOnce());
        // Main-looper work posted while ringing has to run before the lock screen sees that it
        // should finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
        // toBeKill must be false again after the lock screen has closed.
        assertFalse(LockScreenActivity.toBeKill);
        c.destroy();
    }
}
