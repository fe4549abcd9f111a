/*
 * Robolectric tests drive the timer tab of MainActivity through its real views. setUp binds
 * AlarmManageService, opens the tab, and keeps the "timer" fragment and its root view; helpers
 * click, read the three clock TextViews and tap the popup's wheels. The countdown runs on a real
 * java.util.Timer, so tests let wall-clock time pass in 50 ms slices and idle the main looper
 * after each slice, which lets timer-posted messages be handled; assertions on a running clock
 * therefore accept ranges. A clock value is set with setTime or a memo broadcast before start,
 * which itself first waits 600 ms.
 */
package com.taltedex.droidzou.alarmcolck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.activity.MemoryActivity_GHZ;
import com.taltedex.droidzou.alarmcolck.activity.RingingActivity;
import com.taltedex.droidzou.alarmcolck.activity.WakeUpTimerActivity;
import com.taltedex.droidzou.alarmcolck.service.AlarmManageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerTabTest {
    /**
     * URI of the bundled raw sound, built from the package name and the generated R.raw.dudu id;
     * tests compare player data sources and the saved fileUrl preference against it.
     */
    private static final String DUDU = "android.resource://com.taltedex.droidzou.alarmcolck/" + R.raw.dudu;
    private Application app;
    private Fragment timer;
    private View root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every shadowed MediaPlayer gets a 300 ms duration and no preparation delay, so any data
        // source prepares without a registered file, including the content URI used in the
        // background test.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // A bindService call for the AlarmManageService component is answered with the binder of a
        // service built here, so binding succeeds under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlarmManageService.class),
                Robolectric.buildService(AlarmManageService.class).create().get().onBind(null));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle after the tab click runs posted work, so the fragment can be found by its
        // "timer" tag.
        main.findViewById(R.id.tab_timer).performClick();
        idle();
        timer = main.getFragmentManager().findFragmentByTag("timer");
        root = timer.getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass for the fragment's java.util.Timer, handling its messages as they come. */
    private static void letTimePass(long ms) throws InterruptedException {
        // The loop ends on wall-clock time, not looper time: for example, ms = 600 gives about 12
        // sleeps of 50 ms, each followed by an idle, so a Timer tick posted from its thread is
        // handled within about 50 ms.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Start, after a pause long enough not to count as a double click. */
    private void start() throws InterruptedException {
        letTimePass(600);
        click(R.id.timer_start_ghz);
    }

    private String shown() {
        // Joins the hours, minutes and seconds TextViews as "HH:MM:SS"; seconds() parses this form
        // back.
        return text(R.id.timer_blank_clock_time1_ghz) + ":" + text(R.id.timer_blank_clock_time2_ghz)
                + ":" + text(R.id.timer_blank_clock_time3_ghz);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static void tap(View wheel, boolean bottom, int times) {
        // 0.75 of the height lands in the bottom half, which steps a wheel up one per tap, so 30
        // taps from 00 give 30; 0.25 lands in the top half, which steps it down.
        float y = bottom ? wheel.getHeight() * 0.75f : wheel.getHeight() * 0.25f;
        for (int i = 0; i < times; i++) {
            // A DOWN and an UP at the same point and time make a tap rather than a drag.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        }
    }

    /** Sets minutes and seconds in the popup (hours stay 00) and confirms. */
    private void setTime(int minutes, int seconds) {
        click(R.id.timer_time_but_ghz);
        // popup() returns the latest PopupWindow the shadow application has seen, so it must be
        // read after the click that opens it.
        View p = popup();
        tap(p.findViewById(R.id.myTimerSettingTimeView2), true, minutes);
        tap(p.findViewById(R.id.myTimerSettingTimeView3), true, seconds);
        p.findViewById(R.id.timer_Fragment_visibility_btn_sure_ghz).performClick();
        idle();
    }

    private static int seconds(String hms) {
        String[] p = hms.split(":");
        // For example, "00:01:30" gives 0 * 3600 + 1 * 60 + 30 = 90.
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Activity.VIBRATOR_SERVICE);
    }

    @Test
    public void popupWheelsSetTimeAndClockView_cancelKeepsIt() throws Exception {
        // the dial's idle sweep (60 steps from 60 to 0, ~0.6 s) ends before a person's first tap
        View clock = root.findViewById(R.id.clockView_ghz);
        letTimePass(300);
        // Polls the dial's progress field for at most 100 rounds of 50 ms, then waits 200 ms more,
        // so the sweep cannot overwrite the value set next.
        for (int i = 0; i < 100 && (int) ReflectionHelpers.getField(clock, "progress") != 0; i++) letTimePass(50);
        letTimePass(200);
        setTime(1, 30);
        assertEquals("00:01:30", shown());
        assertEquals(30, (int) ReflectionHelpers.getField(clock, "progress"));
        assertEquals(9f, (float) ReflectionHelpers.getField(clock, "maxCircleAngle"), 0.01f);

        // A click on the clock itself also opens the setting popup.
        click(R.id.timer_blank_clock_ghz);
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // top half goes down: 00 wraps to the hour wheel's max, 60
        tap(popup().findViewById(R.id.myTimerSettingTimeView), false, 1);
        popup().findViewById(R.id.timer_Fragment_visibility_btn_cancel_ghz).performClick();
        idle();
        assertFalse(window.isShowing());
        assertEquals("00:01:30", shown());
        // closed another way (back, a tap outside), it opens again
        click(R.id.timer_time_but_ghz);
        // dismiss bypasses the cancel button; the next click must still show a popup.
        shadowOf(app).getLatestPopupWindow().dismiss();
        click(R.id.timer_time_but_ghz);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void startCountsDown_pauseHolds_resumeGoesOn_stopClears() throws Exception {
        // After starting 9 s and waiting 1.3 s, the shown value may be 6 to 8, because Timer ticks
        // and the wall clock are not aligned.
        setTime(0, 9);
        start();
        View control = root.findViewById(R.id.timer_linearLayout_visibility);
        assertEquals(View.VISIBLE, control.getVisibility());
        letTimePass(1300);
        int running = seconds(shown());
        assertTrue(running <= 8 && running >= 6);

        // While paused, the label changes and the held value must not move over 1.2 s.
        click(R.id.timer_pause_ghz);
        assertEquals("继续", text(R.id.timer_pause_ghz));
        String held = shown();
        letTimePass(1200);
        assertEquals(held, shown());

        click(R.id.timer_pause_ghz);
        letTimePass(1300);
        int resumed = seconds(shown());
        // After resuming for 1.3 s the value must be below the held one and at most 2 s lower.
        assertTrue(resumed < seconds(held) && resumed >= seconds(held) - 2);

        // Stop resets the display to zero, hides the control row and shows start again.
        click(R.id.timer_stop_ghz);
        assertEquals("00:00:00", shown());
        assertEquals(View.GONE, control.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.timer_start_ghz).getVisibility());
    }

    @Test
    public void stopWhilePaused_nextCountdownPausesOnFirstTap() throws Exception {
        // Stopping while paused must not carry the paused state over: the next countdown shows the
        // pause label, and its first tap pauses it.
        setTime(0, 9);
        start();
        letTimePass(600);
        click(R.id.timer_pause_ghz);
        click(R.id.timer_stop_ghz);
        setTime(0, 8);
        start();
        assertEquals("暂停", text(R.id.timer_pause_ghz));
        letTimePass(1300);
        click(R.id.timer_pause_ghz);
        assertEquals("继续", text(R.id.timer_pause_ghz));
        String held = shown();
        letTimePass(1200);
        assertEquals(held, shown());
    }

    @Test
    public void zeroRingsInPageWithDuduAndVibration_iKnowStopsBoth() throws Exception {
        // Vibration is switched on before a 1 s countdown; 1.8 s is enough to reach zero in the
        // foreground.
        click(R.id.timer_vibration_btn_ghz);
        setTime(0, 1);
        start();
        letTimePass(1800);
        assertEquals("00:00:00", shown());
        // The fragment's mediaPlayer field is read by reflection; with no fileUrl saved, its
        // expected source is DUDU.
        MediaPlayer player = ReflectionHelpers.getField(timer, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(app, Uri.parse(DUDU)), shadowOf(player).getDataSource());
        assertTrue(shadowOf(vibrator()).isVibrating());

        // The ring popup's button must stop vibration, dismiss the popup and leave the player in
        // END, the state after release.
        popup().findViewById(R.id.timer_Iknow_ghz).performClick();
        idle();
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // the lock screen, lifted for the ring, is back
        assertTrue(shadowOf(((KeyguardManager) app.getSystemService(Activity.KEYGUARD_SERVICE))
                .newKeyguardLock("t")).isEnabled());
    }

    @Test
    public void viewGoneMidCountdown_nothingRunsOn() throws Exception {
        setTime(0, 1);
        start();
        // commitNow removes the fragment synchronously while its countdown runs; the test passes
        // if the 1.8 s wait throws nothing.
        timer.getFragmentManager().beginTransaction().remove(timer).commitNow();
        // at zero a running countdown would reach for the gone activity and throw
        letTimePass(1800);
    }

    @Test
    public void inBackgroundZeroOpensWakeUp_playsChosenSound_buttonStopsAndCloses() throws Exception {
        // A single process entry for this package at IMPORTANCE_CACHED makes the app look
        // backgrounded to ActivityManager queries.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        String chosen = "content://media/external/audio/media/7";
        // The chosen sound is written under VOIVE_GHZ/fileUrl with commit, so it is stored before
        // the countdown reads it.
        app.getSharedPreferences("VOIVE_GHZ", Activity.MODE_PRIVATE).edit().putString("fileUrl", chosen).commit();
        click(R.id.timer_vibration_btn_ghz);
        setTime(0, 1);
        start();
        letTimePass(1800);

        // In the background, reaching zero records an activity start; Robolectric does not launch
        // it, so the test builds WakeUpTimerActivity from that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WakeUpTimerActivity.class.getName(), intent.getComponent().getClassName());
        Activity wake = Robolectric.buildActivity(WakeUpTimerActivity.class, intent).setup().get();
        MediaPlayer player = ReflectionHelpers.getField(wake, "mediaPlayer");
        assertTrue(player.isPlaying() && player.isLooping());
        assertEquals(DataSource.toDataSource(wake, Uri.parse(chosen)), shadowOf(player).getDataSource());
        assertTrue(shadowOf(vibrator()).isVibrating());

        // The screen's button must finish the activity, stop vibration and release the looping
        // player.
        wake.findViewById(R.id.wake_up_iknow_ghz).performClick();
        assertTrue(wake.isFinishing());
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void vibrationButtonToggles() {
        // Each click toggles the text and the timerbtnpress or timerbtnnomal background; the cast
        // needs the background to be a ColorDrawable.
        Button b = root.findViewById(R.id.timer_vibration_btn_ghz);
        b.performClick();
        assertEquals("震动开", b.getText().toString());
        assertEquals(app.getColor(R.color.timerbtnpress), ((ColorDrawable) b.getBackground()).getColor());
        b.performClick();
        assertEquals("震动关", b.getText().toString());
        assertEquals(app.getColor(R.color.timerbtnnomal), ((ColorDrawable) b.getBackground()).getColor());
    }

    @Test
    public void soundButtonOpensRingingWithoutBell_pickLandsInVoiveGhz() {
        // The sound button opens RingingActivity with no "bell" extra.
        click(R.id.timer_voice_but_ghz);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RingingActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("bell"));
        Activity ringing = Robolectric.buildActivity(RingingActivity.class, intent).setup().get();
        idle();
        ListView list = ringing.findViewById(R.id.fragment_voice_system_listView_ghz);
        // Picking row 0 and saving must write DUDU to the same VOIVE_GHZ/fileUrl key the timer
        // reads, then finish.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ringing.findViewById(R.id.fragment_voice_system_btnSave_ghz).performClick();
        assertEquals(DUDU, app.getSharedPreferences("VOIVE_GHZ", Activity.MODE_PRIVATE).getString("fileUrl", null));
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void memoListsAddsRefusesEmpty_pickSetsTimerTimeAndName() {
        click(R.id.timer_memory_btn_ghz);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity memo = Robolectric.buildActivity(MemoryActivity_GHZ.class, intent).setup().get();
        // Adding with empty fields must show a toast and leave the list empty.
        memo.findViewById(R.id.memory_add_ghz).performClick();
        assertNotNull(ShadowToast.getLatestToast());
        ListView list = memo.findViewById(R.id.memory_list_ghz);
        assertEquals(0, list.getAdapter().getCount());
        ((TextView) memo.findViewById(R.id.memory_name_ghz)).setText("Tea");
        ((TextView) memo.findViewById(R.id.memory_minute_ghz)).setText("5");
        memo.findViewById(R.id.memory_add_ghz).performClick();

        // a new screen lists the saved memo
        memo = Robolectric.buildActivity(MemoryActivity_GHZ.class, intent).setup().get();
        list = memo.findViewById(R.id.memory_list_ghz);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tea", ((TextView) row.findViewById(R.id.memory_item_name_ghz)).getText().toString());
        assertEquals("00:05:00", ((TextView) row.findViewById(R.id.memory_item_time_ghz)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertTrue(memo.isFinishing());
        // The last broadcast carries the picked memo; idle delivers it, after which the clock and
        // the memo button show it.
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        Intent sent = all.get(all.size() - 1);
        assertEquals("MemoryRecycleViewAdaptere", sent.getAction());
        assertEquals("00:05:00", sent.getStringExtra("textTimes"));
        assertEquals("Tea", sent.getStringExtra("memoryName"));
        idle();
        assertEquals("00:05:00", shown());
        assertEquals("Tea", text(R.id.timer_memory_btn_ghz));
    }

    @Test
    public void zeroStartDoesNothing_tensOfHoursCountAndBorrowAcrossUnits() throws Exception {
        letTimePass(600);
        // Starting at 00:00:00 must leave the control row hidden; the 600 ms wait keeps the click
        // from counting as a double click.
        click(R.id.timer_start_ghz);
        assertEquals(View.GONE, root.findViewById(R.id.timer_linearLayout_visibility).getVisibility());

        // "10" hours takes the whole-text branch, "00" minutes and seconds the one-digit branch
        app.sendBroadcast(new Intent("MemoryRecycleViewAdaptere").putExtra("textTimes", "10:00:00"));
        // With no memoryName extra, the memo button keeps its default label.
        idle();
        assertEquals("便签", text(R.id.timer_memory_btn_ghz));
        start();
        letTimePass(1300);
        // After 1.3 s from 10:00:00, seconds borrow from minutes and hours, giving 09:59:5x; the
        // shown text is the failure message.
        assertTrue(shown(), shown().matches("09:59:5\\d"));
    }
}
