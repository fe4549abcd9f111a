/*
 * Robolectric tests that start MainActivity with alarms preset in its shared preferences, drive
 * the alarm tab's views, dialogs, swipe list and RingingActivity, and check what is shown, what
 * JSON is saved and what AlarmManager holds. Helpers seed the alarm list as JSON, idle the main
 * looper after each action and read rows through the list's view holders. Each test starts its own
 * activity through start, which must run before any view helper. Two tests also run
 * AlarmManageService directly with an Intent of AlarmInfo items.
 */
package com.taltedex.droidzou.alarmcolck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.activity.RingingActivity;
import com.taltedex.droidzou.alarmcolck.bean.AlarmInfo;
import com.taltedex.droidzou.alarmcolck.bean.RingtoneItem;
import com.taltedex.droidzou.alarmcolck.fragments.VoiceStorageFragment;
import com.taltedex.droidzou.alarmcolck.service.AlarmManageService;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The alarm tab, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTabTest {

    private Application app;
    private AlarmManager alarmManager;
    private ActivityController<MainActivity> controller;
    private View root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The host binds the real service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlarmManageService.class),
                Robolectric.buildService(AlarmManageService.class).create().get().onBind(null));
    }

    /**
     * Builds an AlarmInfo dated at the calendar's year, month, day, hour and minute, to hand to
     * the service directly without the activity.
     */
    private static AlarmInfo info(int id, Calendar at, String repetition, long interval, boolean open) {
        AlarmInfo info = new AlarmInfo();
        info.globalId = id;
        info.year = at.get(Calendar.YEAR);
        info.month = at.get(Calendar.MONTH);
        info.day = at.get(Calendar.DAY_OF_MONTH);
        info.hour = at.get(Calendar.HOUR_OF_DAY);
        info.minute = at.get(Calendar.MINUTE);
        info.repetition = repetition;
        info.futureTimeInterval = interval;
        info.open = open;
        return info;
    }

    private static String alarm(int id, int hour, int minute, String repetition, long interval) {
        // JSON for one saved alarm dated today, in the lenient syntax org.json accepts (unquoted
        // keys, single-quoted strings); the label is L plus the id, and the bell is the app's dudu
        // raw resource.
        Calendar now = Calendar.getInstance();
        return "{globalId:" + id + ",year:" + now.get(Calendar.YEAR) + ",month:" + now.get(Calendar.MONTH)
                + ",day:" + now.get(Calendar.DAY_OF_MONTH) + ",hour:" + hour + ",minute:" + minute
                + ",second:0,label:'L" + id + "',repetition:'" + repetition
                + "',bellPath:'android.resource://com.taltedex.droidzou.alarmcolck/" + R.raw.dudu + "',shake:true,"
                + "remind:300000,open:true,alarmBell:'',position:-1,notRingFlag:false,futureTimeInterval:" + interval + "}";
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("DOU_DOU_BIRD_KEY_ALARM_LIST", Context.MODE_PRIVATE);
    }

    private void start(String... alarms) {
        if (alarms.length > 0) {
            // Writes the list only when alarms are given, so start() with no arguments uses
            // whatever the preferences already hold.
            prefs().edit().putString("dou_dou_alarm", "[" + String.join(",", alarms) + "]").putInt("alarm_id", 30).commit();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs the activity through resume; the idle lets work posted during creation run
        // before any view is read.
        idle();
        // The alarm tab is the fragment tagged alarm; every view lookup goes through its root.
        root = controller.get().getFragmentManager().findFragmentByTag("alarm").getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return root.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void click(View dialogOrRow, int id) {
        dialogOrRow.findViewById(id).performClick();
        idle();
    }

    private static View dialog() {
        // The decor view of the newest dialog shown, where the dialog's widgets are looked up.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The alarm dialogs' windows are light, so their texts must be dark to be read. */
    private static boolean darkText(int id) {
        // Luminance below 0.5 counts as dark: black is 0 and white is 1.
        return Color.luminance(((TextView) dialog().findViewById(id)).getCurrentTextColor()) < 0.5f;
    }

    private SwipeMenuRecyclerView list() {
        return (SwipeMenuRecyclerView) view(R.id.alarm_recycler_view);
    }

    /** The alarm row's own view; the list holds it in a frame beside its swipe menu. */
    private View row(int i) {
        list().scrollToPosition(i);
        idle();
        // Scrolling first makes the holder exist; findViewHolderForAdapterPosition returns null
        // for a row that is not laid out.
        return ((ViewGroup) list().findViewHolderForAdapterPosition(i).itemView).getChildAt(0);
    }

    private String rowText(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    private int rows() {
        int n = 0;
        while (list().findViewHolderForAdapterPosition(n) != null) n++;
        return n;
    }

    private JSONArray saved() throws Exception {
        // An absent key reads as an empty array.
        return new JSONArray(prefs().getString("dou_dou_alarm", "[]"));
    }

    /** Turns a picker the way a finger does: new value, then its change listener. */
    private void pick(int pickerId, int value) {
        NumberPicker picker = (NumberPicker) view(pickerId);
        int old = picker.getValue();
        picker.setValue(value);
        // NumberPicker.setValue does not call the change listener, so the test calls it itself
        // with the old and new values.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
        idle();
    }

    private List<ScheduledAlarm> scheduled() {
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    /** Runs the AlarmManageService start the tab asked for (the host's part). */
    private void runStartedAlarmService() {
        Intent intent;
        do {
            // Skips any other started services, in queue order, up to the first AlarmManageService
            // start.
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(AlarmManageService.class.getName()));
        // Runs that start on a freshly built service, after which its scheduled alarms can be read
        // from the shadow AlarmManager.
        Robolectric.buildService(AlarmManageService.class, intent).create().startCommand(0, 1);
    }

    private static long minuteNow() {
        // Floors to the minute: 12:34:56.789 becomes 12:34:00.000.
        return System.currentTimeMillis() / 60000 * 60000;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the list receives the event as it would a
        // real touch, and then the event is recycled.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list().dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private Rect rowRect(int i) {
        View frame = (View) row(i).getParent();
        Rect rect = new Rect(0, 0, frame.getWidth(), frame.getHeight());
        // Converts the frame's own bounds into list coordinates, so touches can be aimed at it.
        list().offsetDescendantRectToMyCoords(frame, rect);
        return rect;
    }

    @Test
    public void savedAlarmsShowAsRows_noneShowsTheWave() {
        // Repetition 4,3,2,1,0 is days 0 to 4, Monday to Friday, so the weekday-range wording is
        // expected.
        start(alarm(6, 7, 5, "4,3,2,1,0", 0));
        assertEquals(1, rows());
        assertEquals("07:05", rowText(0, R.id.alarm_item_time));
        assertEquals("L6", rowText(0, R.id.alarm_item_label));
        assertEquals("周一至周五", rowText(0, R.id.alarm_item_repeat));
        assertTrue(((CompoundButton) row(0).findViewById(R.id.alarm_item_switch)).isChecked());
        assertEquals(View.GONE, view(R.id.clock_wave).getVisibility());
        controller.destroy();
        // Clears the list saved by the first start, so the second start finds no alarm and the
        // empty-state wave and hint show.
        prefs().edit().clear().commit();
        start();
        assertEquals(0, rows());
        assertTrue(view(R.id.clock_wave).isShown());
        assertTrue(view(R.id.clock_text_remind).isShown());
    }

    @Test
    public void newAlarmAt0730IsListedSavedAndScheduled() throws Exception {
        start();
        click(R.id.new_alarm_clock);
        assertTrue(view(R.id.new_alarm_clock_scroll_view).isShown());
        pick(R.id.alarm_clock_select_hour, 7);
        pick(R.id.alarm_clock_select_minute, 30);
        click(R.id.alarm_clock_return);
        assertEquals(1, rows());
        assertEquals("07:30", rowText(0, R.id.alarm_item_time));
        JSONObject saved = saved().getJSONObject(0);
        assertEquals(7, saved.getInt("hour"));
        assertEquals(30, saved.getInt("minute"));
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 7);
        next.set(Calendar.MINUTE, 30);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Expected trigger: today at 07:30:00.000, or tomorrow if that moment has already passed.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) next.add(Calendar.DATE, 1);
        assertEquals(1, scheduled().size());
        assertEquals(next.getTimeInMillis(), scheduled().get(0).triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled().get(0).type);
    }

    @Test
    public void editingARowReplacesIt() throws Exception {
        start(alarm(6, 7, 30, "6,5,4,3,2,1,0", 0));
        row(0).performClick();
        idle();
        pick(R.id.alarm_clock_select_minute, 45);
        click(R.id.alarm_clock_return);
        assertEquals(1, rows());
        assertEquals("07:45", rowText(0, R.id.alarm_item_time));
        assertEquals(1, saved().length());
        assertEquals(45, saved().getJSONObject(0).getInt("minute"));
    }

    @Test
    public void labelDialogSetsTheLabel() throws Exception {
        start(alarm(6, 7, 30, "", 0));
        row(0).performClick();
        click(R.id.alarm_clock_label);
        ((EditText) dialog().findViewById(R.id.label_edit)).setText("起床");
        click(dialog(), R.id.label_ok);
        assertEquals("起床", text(R.id.alarm_clock_label_text));
        click(R.id.alarm_clock_return);
        assertEquals("起床", rowText(0, R.id.alarm_item_label));
        assertEquals("起床", saved().getJSONObject(0).getString("label"));
    }

    @Test
    public void repeatByWeekdaysThenByInterval() throws Exception {
        start();
        click(R.id.new_alarm_clock);
        click(R.id.alarm_clock_repetition);
        assertTrue(darkText(R.id.f0_c));
        // A new alarm repeats daily: leave Monday (f0) and Wednesday (f2) checked.
        for (int id : new int[]{R.id.f1_c, R.id.f3_c, R.id.f4_c, R.id.f5_c, R.id.f6_c}) {
            click(dialog(), id);
        }
        click(dialog(), R.id.repetition_save);
        assertEquals("周一 三", text(R.id.alarm_clock_repetition_text));
        click(R.id.alarm_clock_return);
        assertEquals("周一 三", rowText(0, R.id.alarm_item_repeat));
        // Chosen days are saved as indices in descending order, Wednesday (2) before Monday (0).
        assertEquals("2,0", saved().getJSONObject(0).getString("repetition"));

        row(0).performClick();
        click(R.id.alarm_clock_repetition);
        ((SeekBar) dialog().findViewById(R.id.seekbar_hour_ghz)).setProgress(1);
        ((SeekBar) dialog().findViewById(R.id.seekbar_minute_ghz)).setProgress(30);
        click(dialog(), R.id.repetition_save);
        // Hour bar 1 and minute bar 30 make an interval of 1 h 30 min, shown with the interval
        // wording.
        assertEquals("间隔1时30分", text(R.id.alarm_clock_repetition_text));
        long before = minuteNow();
        click(R.id.alarm_clock_return);
        assertEquals("间隔1时30分", rowText(0, R.id.alarm_item_repeat));
        // Code 7 goes with an interval, as in the service test's hourly alarm.
        assertEquals("7", saved().getJSONObject(0).getString("repetition"));
        // Next ring: 1 h 30 min after the minute it was made in.
        long in = scheduled().get(0).triggerAtTime - before;
        // 90 minutes is 5400000 ms; the lower bound 5340000 (89 minutes) allows the alarm's minute
        // to have been taken up to one minute before `before` was read.
        assertTrue(String.valueOf(in), in >= 5340000 && in <= 5400000);
    }

    @Test
    public void snoozeTenMinutes() throws Exception {
        start();
        click(R.id.new_alarm_clock);
        click(R.id.alarm_clock_remind);
        assertTrue(darkText(R.id.r3));
        click(dialog(), R.id.r3);
        click(dialog(), R.id.remind_positive);
        assertEquals("十分钟", text(R.id.alarm_clock_remind_text));
        click(R.id.alarm_clock_return);
        // Ten minutes in milliseconds: 10 × 60000 = 600000.
        assertEquals(600000, saved().getJSONObject(0).getInt("remind"));
    }

    @Test
    public void shakeToggles() throws Exception {
        start();
        click(R.id.new_alarm_clock);
        assertEquals("开", text(R.id.alarm_clock_shake_text));
        click(R.id.alarm_clock_shake);
        assertEquals("关", text(R.id.alarm_clock_shake_text));
        click(R.id.alarm_clock_return);
        assertEquals(false, saved().getJSONObject(0).getBoolean("shake"));
        // Reopening the row shows the saved off state, and one more click turns it back on.
        row(0).performClick();
        click(R.id.alarm_clock_shake);
        assertEquals("开", text(R.id.alarm_clock_shake_text));
    }

    @Test
    public void bellRowPicksASoundInRingingActivity() throws Exception {
        // Gives every media source a 300 ms duration so MediaPlayer preparation and playback work
        // under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            // Answers MediaStore queries: a query with a selection gets an empty cursor of the
            // requested columns, and any other query gets one song row with id, title and file
            // path.
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                // One song; the ringtone queries (with a selection) find none.
                if (s != null) return new MatrixCursor(p);
                MatrixCursor audio = new MatrixCursor(new String[]{"_id", "title", "_data"});
                audio.addRow(new Object[]{1, "晨曲", "/sdcard/Music/morning.ogg"});
                return audio;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        start(alarm(6, 7, 30, "", 0));
        row(0).performClick();
        click(R.id.alarm_clock_bell);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(RingingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("bell", false));

        RingingActivity ringing = Robolectric.buildActivity(RingingActivity.class, intent).setup().get();
        idle();
        ListView system = ringing.findViewById(R.id.fragment_voice_system_listView_ghz);
        assertTrue(system.isShown());
        assertEquals("dudu", ((RingtoneItem) system.getItemAtPosition(0)).title);
        // Picks the system ringtone first, then switches to the local tab, which must hide the
        // system list.
        system.performItemClick(system.getChildAt(0), 0, 0);
        ringing.findViewById(R.id.ringing_tab_local).performClick();
        idle();
        ListView local = ringing.findViewById(R.id.fragment_voice_sdCard_listView_ghz);
        assertTrue(local.isShown() && !system.isShown());
        assertEquals(1, local.getCount());
        local.performItemClick(local.getChildAt(0), 0, 0);
        // Reads the private player field by reflection to check that picking the song started
        // playback.
        for (android.app.Fragment f : ringing.getFragmentManager().getFragments()) {
            if (f instanceof VoiceStorageFragment) {
                Field player = VoiceStorageFragment.class.getDeclaredField("player");
                player.setAccessible(true);
                assertTrue(((MediaPlayer) player.get(f)).isPlaying());
            }
        }
        ringing.findViewById(R.id.fragment_voice_sdCard_btnSave_ghz).performClick();
        // Saving finishes the activity and stores the song's title in the VOIVE_ZZ preferences.
        assertTrue(ringing.isFinishing());
        assertEquals("晨曲", app.getSharedPreferences("VOIVE_ZZ", Context.MODE_PRIVATE).getString("title", null));

        // Pausing and resuming the main activity makes the tab show the picked bell, and its file
        // path is saved on return.
        controller.pause().resume();
        assertEquals("晨曲", text(R.id.alarm_clock_bell_text));
        click(R.id.alarm_clock_return);
        assertEquals("/sdcard/Music/morning.ogg", saved().getJSONObject(0).getString("bellPath"));
    }

    @Test
    public void aBellPickedBeforeARestartStaysOffTheOtherAlarms() throws Exception {
        // A bell pick left in VOIVE_ZZ from before; turning a row off and on rewrites the saved
        // list, which must keep each alarm's own bell path.
        app.getSharedPreferences("VOIVE_ZZ", Context.MODE_PRIVATE).edit().putString("fileUrl", "/sdcard/Music/morning.ogg")
                .putString("title", "晨曲").commit();
        String dudu = "android.resource://com.taltedex.droidzou.alarmcolck/" + R.raw.dudu;
        String night = "/sdcard/Music/night.ogg";
        // The second alarm gets its own bell by replacing the dudu uri in its JSON.
        start(alarm(6, 7, 30, "", 0), alarm(12, 8, 0, "", 0).replace(dudu, night));
        View onOff = row(0).findViewById(R.id.alarm_item_switch);
        onOff.performClick();
        onOff.performClick();
        assertEquals(dudu, saved().getJSONObject(0).getString("bellPath"));
        assertEquals(night, saved().getJSONObject(1).getString("bellPath"));
    }

    @Test
    public void rowSwitchTurnsTheAlarmOffAndOn() throws Exception {
        start(alarm(6, 7, 30, "6,5,4,3,2,1,0", 0));
        // Runs the service start the activity requested, so the open alarm is scheduled before the
        // switch is touched.
        runStartedAlarmService();
        assertEquals(1, scheduled().size());
        View onOff = row(0).findViewById(R.id.alarm_item_switch);
        onOff.performClick();
        assertEquals(false, saved().getJSONObject(0).getBoolean("open"));
        assertEquals(0, scheduled().size());
        onOff.performClick();
        assertEquals(true, saved().getJSONObject(0).getBoolean("open"));
        assertEquals(1, scheduled().size());
    }

    @Test
    public void swipeMenuDeletesRows() throws Exception {
        start(alarm(6, 7, 30, "6,5,4,3,2,1,0", 0), alarm(12, 8, 0, "6,5,4,3,2,1,0", 0));
        runStartedAlarmService();
        assertEquals(2, scheduled().size());
        // Deletes the first row twice; after each delete, rows, saved alarms and scheduled alarms
        // must all equal the number left (1, then 0).
        for (int left = 1; left >= 0; left--) {
            Rect rect = rowRect(0);
            // A 290 px drag to the left, starting 10 px inside the row's right edge, opens its
            // swipe menu.
            touch(MotionEvent.ACTION_DOWN, rect.right - 10, rect.centerY());
            touch(MotionEvent.ACTION_MOVE, rect.right - 300, rect.centerY());
            touch(MotionEvent.ACTION_UP, rect.right - 300, rect.centerY());
            ArrayList<View> menu = new ArrayList<>();
            // The delete button is found by its visible text among the list's descendants.
            list().findViewsWithText(menu, "删除", View.FIND_VIEWS_WITH_TEXT);
            menu.get(0).performClick();
            idle();
            assertEquals(left, rows());
            assertEquals(left, saved().length());
            assertEquals(left, scheduled().size());
        }
        // With no alarm left, the empty-state wave shows again.
        assertTrue(view(R.id.clock_wave).isShown());
    }

    @Test
    public void dragMovesARowTwoPlacesDown() throws Exception {
        start(alarm(6, 6, 0, "", 0), alarm(12, 7, 0, "", 0), alarm(18, 8, 0, "", 0));
        Rect rect = rowRect(0);
        touch(MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        // Waits past the long-press timeout, plus 100 ms, so the pressed row can be dragged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The list takes the first move after the long press to start the drag; rows then pass one by one.
        touch(MotionEvent.ACTION_MOVE, rect.centerX(), rect.centerY());
        // Each move is one row height plus a pixel further down, so the dragged row passes one
        // more row each time.
        touch(MotionEvent.ACTION_MOVE, rect.centerX(), rect.centerY() + rect.height() + 1);
        touch(MotionEvent.ACTION_MOVE, rect.centerX(), rect.centerY() + 2 * rect.height() + 1);
        touch(MotionEvent.ACTION_UP, rect.centerX(), rect.centerY() + 2 * rect.height() + 1);
        // Row 0 (06:00, id 6) ends last and the others move up one place, both on screen and in
        // the saved order.
        String[] order = {"07:00", "08:00", "06:00"};
        int[] ids = {12, 18, 6};
        for (int i = 0; i < 3; i++) {
            assertEquals(order[i], rowText(i, R.id.alarm_item_time));
            assertEquals(ids[i], saved().getJSONObject(i).getInt("globalId"));
        }
    }

    @Test
    public void moodLineIsEditedAndKept() {
        start();
        click(R.id.clock_mood_edit);
        assertTrue(view(R.id.clock_mood_text_edit).isShown());
        ((EditText) view(R.id.clock_mood_text_edit)).setText("早起的鸟儿");
        click(R.id.clock_mood_edit_complete);
        assertTrue(view(R.id.clock_mood_text).isShown());
        assertEquals("早起的鸟儿", text(R.id.clock_mood_text));
        // The mood line is saved in the same preferences file as the alarm list, under clock_mood.
        assertEquals("早起的鸟儿", prefs().getString("clock_mood", null));
    }

    /** The edit view counts down to the next chosen weekday; the device's clock reads Wednesday 12:00. */
    @Test
    public void countdownToTheNextChosenDay_timerEndsWithTheTab() throws Exception {
        long now = System.currentTimeMillis();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // (DAY_OF_WEEK + 5) % 7 numbers Monday 0 to Sunday 6: Monday (2) gives 0 and Sunday (1)
        // gives 6.
        int today = (utc.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        TimeZone zone = TimeZone.getDefault();
        // The offset is (2 - today) days plus 12 h minus the UTC time of day, so the local clock
        // reads noon on day 2, Wednesday. E.g. on Friday (4) at 08:00 UTC the offset is -2 days +
        // 4 h, giving Wednesday 12:00.
        TimeZone.setDefault(new SimpleTimeZone((int) ((2 - today) * 86400000L + 43200000L - now % 86400000L), "W"));
        try {
            // Threads alive before the test, so timer threads started by the edit view can be told
            // apart at the end.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            // At Wednesday 12:00: alarm 5 rings once at 09:00, alarm 6 at 15:00 on Wednesday and
            // Monday, and alarm 7 at 15:00 on Friday and Wednesday.
            start(alarm(5, 9, 0, "", 0), alarm(6, 15, 0, "2,0", 0), alarm(7, 15, 0, "4,2", 0));
            // Opening and leaving edit views several times must still leave a single timer thread,
            // which the count at the end checks.
            row(0).performClick();
            click(R.id.alarm_clock_return);
            for (int i = 2; i > 0; i--) {
                row(i).performClick();
                idle();
                // Alarms 7 and 6 both ring today at 15:00, 3 hours after noon, so the countdown
                // shows 0 days 3 hours; row 1 is left open.
                assertEquals("0", text(R.id.hint_day_ghz));
                assertEquals("3", text(R.id.hint_hour_ghz));
                if (i > 1) click(R.id.alarm_clock_return);
            }
            // Wednesday 11:00 has passed, so the next ring is Monday 11:00: 4 days 23 hours after
            // Wednesday noon.
            pick(R.id.alarm_clock_select_hour, 11);
            assertEquals("4", text(R.id.hint_day_ghz));
            assertEquals("23", text(R.id.hint_hour_ghz));
            // an interval, then a weekday checked (it stays checked), then no day at all: rings once
            click(R.id.alarm_clock_repetition);
            SeekBar minutes = dialog().findViewById(R.id.seekbar_minute_ghz);
            minutes.setProgress(1);
            minutes.setProgress(30);
            click(dialog(), R.id.f0_c);
            assertTrue(((CompoundButton) dialog().findViewById(R.id.f0_c)).isChecked());
            click(dialog(), R.id.f0_c);
            click(dialog(), R.id.repetition_save);
            // With no day chosen the alarm rings once, today at 14:00, 2 hours after noon.
            pick(R.id.alarm_clock_select_hour, 14);
            assertEquals("2", text(R.id.hint_hour_ghz));
            List<Thread> timers = new ArrayList<>();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.getName().startsWith("Timer-")) timers.add(t);
            }
            // Destroying the activity must end the single timer thread within the 2 s join.
            controller.destroy();
            assertEquals(1, timers.size());
            timers.get(0).join(2000);
            assertFalse(timers.get(0).isAlive());
        } finally {
            // Restores the default zone, which later tests in the same JVM share.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rowsUseTheEditViewsRepeatWording() {
        String[] repetitions = {"", "6,5", "6,5,4,3,2,1,0", "5,3", "8", "9"};
        // Intervals of 2 days and 30 days, each plus 10 ms, go with repetition codes 8 and 9.
        long[] intervals = {0, 0, 0, 0, 2 * 86400000L + 10, 30 * 86400000L + 10};
        String[] texts = {"重复一次", "周末", "每天", "周四 六", "间隔2天", "间隔1月"};
        String[] alarms = new String[texts.length];
        // Ids 0, 6, 12 and so on keep every alarm distinct.
        for (int i = 0; i < texts.length; i++) alarms[i] = alarm(i * 6, 7, 30, repetitions[i], intervals[i]);
        start(alarms);
        for (int i = 0; i < texts.length; i++) {
            // Each code must give the same wording on its row and in the edit view.
            assertEquals(texts[i], rowText(i, R.id.alarm_item_repeat));
            row(i).performClick();
            assertEquals(texts[i], text(R.id.alarm_clock_repetition_text));
            click(R.id.alarm_clock_delete);
        }
    }

    /** What LaunchReceiver and the tab hand to the service: each open alarm gets its next time. */
    @Test
    public void serviceSchedulesOpenAlarmsAtTheirNextTime() {
        Calendar minute = Calendar.getInstance();
        minute.setTimeInMillis(minuteNow());
        // Monday 0 to Sunday 6 again, so the repetition string names today's weekday.
        int today = (minute.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        Calendar threeHoursAgo = (Calendar) minute.clone();
        threeHoursAgo.add(Calendar.HOUR_OF_DAY, -3);
        ArrayList<AlarmInfo> alarms = new ArrayList<>();
        alarms.add(info(1, minute, String.valueOf(today), 0, true));   // today's ring is now: next week
        alarms.add(info(2, threeHoursAgo, "7", 3600000, true));         // hourly: the next whole hour
        alarms.add(info(3, minute, "", 0, false));                       // closed: none
        Intent intent = new Intent(app, AlarmManageService.class).putParcelableArrayListExtra("alarmArrayList", alarms);
        Robolectric.buildService(AlarmManageService.class, intent).create().startCommand(0, 1);
        List<ScheduledAlarm> set = scheduled();
        assertEquals(2, set.size());
        // Made 3 h ago with a 1 h interval, alarm 2 next rings 4 h after its own time, one hour
        // after this minute.
        assertEquals(minute.getTimeInMillis() + 3600000, set.get(0).triggerAtTime);
        minute.add(Calendar.DATE, 7);
        assertEquals(minute.getTimeInMillis(), set.get(1).triggerAtTime);
    }
}
