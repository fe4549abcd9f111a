/*
 * Robolectric tests cover the world-clock tab. Cities are seeded as a JSON array in the
 * DOU_DOU_KEY_UNIVERSAL_DISPLAY preferences before MainActivity opens, or are added through
 * RecommendFragment.forwardIntent or the search activity's result; they are then read back from
 * the RecyclerView rows and the saved JSON. The default time zone is forced to UTC before each
 * test and restored after it, because clock and difference texts depend on it; one test changes it
 * mid-test. openWorldTab must run after any seeding and before row, world or addCity, because it
 * sets controller and main.
 */
package com.taltedex.droidzou.alarmcolck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.activity.UniversalSearchActivity;
import com.taltedex.droidzou.alarmcolck.fragments.RecommendFragment;
import com.taltedex.droidzou.alarmcolck.service.AlarmManageService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WorldTimeTest {

    /**
     * Captured when the instance is built, before deviceInUtc runs, so restoreZone puts back the
     * host's zone.
     */
    private final TimeZone hostZone = TimeZone.getDefault();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void deviceInUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(hostZone);
    }

    /**
     * Writes json with commit only when it is non-null, and always returns the stored string, or
     * "" if none; saved(null) only reads.
     */
    private static String saved(String json) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DOU_DOU_KEY_UNIVERSAL_DISPLAY", Context.MODE_PRIVATE);
        if (json != null) {
            prefs.edit().putString("dou_dou_universal_time", json).commit();
        }
        return prefs.getString("dou_dou_universal_time", "");
    }

    private void openWorldTab() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlarmManageService.class),
                Robolectric.buildService(AlarmManageService.class).create().get().onBind(null));
        // The controller is kept so a test can recreate the activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tab_world).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecommendFragment world() {
        return (RecommendFragment) main.getFragmentManager().findFragmentByTag("world");
    }

    private String row(int position, int id) {
        RecyclerView list = main.findViewById(R.id.universal_display);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws for a missing row.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String clock(String zone) {
        // "HH:mm" gives 5 characters for the current instant in the given zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date());
    }

    private void addCity(String address, String zone) {
        // Calls forwardIntent directly with the same address and timezone extras a search result
        // carries.
        world().forwardIntent(new Intent().putExtra("address", address).putExtra("timezone", zone));
        idle();
    }

    @Test
    public void savedCitiesShowTheirZoneTimeAndFollowTimeTicks() {
        saved("[{\"address\":\"Tokyo\",\"timezone\":\"Asia/Tokyo\",\"differTime\":\"d1\"},"
                + "{\"address\":\"Honolulu\",\"timezone\":\"Pacific/Honolulu\",\"differTime\":\"d2\"}]");
        // The time is read before opening and checked against both the earlier and the current
        // value, since a minute may tick in between.
        String before = clock("Pacific/Honolulu");
        openWorldTab();
        assertFalse(main.findViewById(R.id.universal_map).isShown());
        assertFalse(main.findViewById(R.id.universal_map_text).isShown());
        assertEquals("Tokyo", row(0, R.id.city_address));
        assertEquals("d1", row(0, R.id.city_differ));
        String shown = row(1, R.id.city_time);
        assertTrue(shown, shown.equals(before) || shown.equals(clock("Pacific/Honolulu")));

        RecyclerView list = main.findViewById(R.id.universal_display);
        ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.city_time)).setText("");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals(5, row(0, R.id.city_time).length());
    }

    @Test
    public void searchingTokyoAndPickingItAddsTheCity() throws Exception {
        openWorldTab();
        // With nothing saved, the map and its text show; they must hide once a city is added.
        assertTrue(main.findViewById(R.id.universal_map).isShown());
        assertTrue(main.findViewById(R.id.universal_map_text).isShown());
        main.findViewById(R.id.universal_add).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9901, started.requestCode);
        assertEquals(UniversalSearchActivity.class.getName(), started.intent.getComponent().getClassName());

        UniversalSearchActivity search = Robolectric.buildActivity(UniversalSearchActivity.class, started.intent).setup().get();
        EditText edit = search.findViewById(R.id.universal_search_edit);
        ListView cities = search.findViewById(R.id.universal_search_list);
        edit.setText("qqxz");
        // "qqxz" must match no city, while "Tokyo" must be the first match.
        assertEquals(0, cities.getAdapter().getCount());
        edit.setText("Tokyo");
        assertEquals("Tokyo", cities.getAdapter().getItem(0));
        shadowOf(cities).clickFirstItemContainingText("Tokyo");
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        // The result is fed back to main with the original intent, as Robolectric does not deliver
        // it itself.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        idle();
        assertEquals("Tokyo", row(0, R.id.city_address));
        // On a UTC device Tokyo is nine hours ahead, so the difference text carries 9.00 hours.
        assertEquals("比当前快9.00小时", row(0, R.id.city_differ));
        assertFalse(main.findViewById(R.id.universal_map).isShown());
        assertEquals("Asia/Tokyo", new JSONArray(saved(null)).getJSONObject(0).getString("timezone"));
    }

    private static void touch(View list, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void rowMenuDeletesAndDragReorders() throws Exception {
        saved("[{\"address\":\"Tokyo\",\"timezone\":\"Asia/Tokyo\",\"differTime\":\"d1\"},"
                + "{\"address\":\"Honolulu\",\"timezone\":\"Pacific/Honolulu\",\"differTime\":\"d2\"}]");
        openWorldTab();
        RecyclerView list = main.findViewById(R.id.universal_display);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Touch point: 80% across the first row, at its vertical middle.
        float x = row.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Advancing the looper past the long-press timeout starts a drag; moving down one row
        // height plus 1 px then puts Honolulu first, in the view and in the saved JSON.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(list, MotionEvent.ACTION_MOVE, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, y + row.getHeight() + 1);
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() + 1);
        idle();
        assertEquals("Honolulu", row(0, R.id.city_address));
        assertEquals("Honolulu", new JSONArray(saved(null)).getJSONObject(0).getString("address"));

        // Each round swipes row 0 left by 200 px to reveal a delete button found by its text; the
        // saved count drops to 1 and then 0, and the map shows only when the list is empty.
        for (int left = 1; left >= 0; left--) {
            touch(list, MotionEvent.ACTION_DOWN, x, y);
            touch(list, MotionEvent.ACTION_MOVE, x - 200, y);
            touch(list, MotionEvent.ACTION_UP, x - 200, y);
            ArrayList<View> found = new ArrayList<>();
            list.findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            idle();
            assertEquals(left, new JSONArray(saved(null)).length());
            assertEquals(left == 0, main.findViewById(R.id.universal_map).isShown());
        }
    }

    @Test
    public void showPageSwitchesBetweenDetailAndList() {
        openWorldTab();
        // Page 1 shows the detail title and hides the add button; page 0 brings the list back, and
        // page 1 again takes the new title.
        world().showPage(1, "Title");
        idle();
        TextView title = main.findViewById(R.id.recommend_detail_title);
        assertTrue(title.isShown());
        assertEquals("Title", title.getText().toString());
        assertFalse(main.findViewById(R.id.universal_add).isShown());

        world().showPage(0, "");
        idle();
        assertTrue(main.findViewById(R.id.universal_add).isShown());
        assertFalse(title.isShown());

        world().showPage(1, "Other");
        idle();
        assertTrue(title.isShown());
        assertEquals("Other", title.getText().toString());
    }

    @Test
    public void aRecreatedTabKeepsOneListAndOneDetail() {
        openWorldTab();
        world().showPage(1, "Title");
        idle();
        // After recreate, the container must hold exactly two children, one list and one detail,
        // not duplicates.
        main = controller.recreate().get();
        idle();
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.recom_fragment_container)).getChildCount());
        addCity("Oslo", "Europe/Oslo");
        // After the tab click and page 0, the city added after recreation must be row 0.
        main.findViewById(R.id.tab_world).performClick();
        world().showPage(0, "");
        idle();
        assertEquals("Oslo", row(0, R.id.city_address));
    }

    @Test
    public void differenceTextFollowsTheWallClockGap() {
        openWorldTab();
        // Honolulu is added under UTC, 10 hours behind. Under Kolkata, Kathmandu is 15 minutes
        // ahead. Under Kathmandu, Kolkata is 15 minutes behind and Kathmandu is the same. Each row
        // keeps the text computed when it was added, and an address keeps only the part before the
        // full-width comma.
        addCity("Honolulu", "Pacific/Honolulu");
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        addCity("东京，日本", "Asia/Kathmandu");
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
        addCity("Kolkata", "Asia/Kolkata");
        addCity("Here", "Asia/Kathmandu");
        assertEquals("比当前慢10.00小时", row(0, R.id.city_differ));
        assertEquals("东京", row(1, R.id.city_address));
        assertEquals("比当前快15.00分钟", row(1, R.id.city_differ));
        assertEquals("比当前慢15.00分钟", row(2, R.id.city_differ));
        assertEquals("与本地时间相同", row(3, R.id.city_differ));
    }

    @Test
    public void aMalformedSavedEntryDropsItAndTheRest() {
        // The middle entry has no timezone; the expected list holds only Tokyo, so the valid Oslo
        // entry after it is dropped too.
        saved("[{\"address\":\"Tokyo\",\"timezone\":\"Asia/Tokyo\",\"differTime\":\"d1\"},"
                + "{\"address\":\"Lima\"},{\"address\":\"Oslo\",\"timezone\":\"Europe/Oslo\",\"differTime\":\"d3\"}]");
        openWorldTab();
        assertEquals("Tokyo", row(0, R.id.city_address));
        // A null view holder at position 1 means no second row was laid out.
        assertNull(((RecyclerView) main.findViewById(R.id.universal_display)).findViewHolderForAdapterPosition(1));
    }
}
