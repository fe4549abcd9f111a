/*
 * Checks MainActivity's wiring under Robolectric. Building it must start TimerDetectionService,
 * show the alarm tab first, and register a periodic, persisted job. Each tab click must leave
 * exactly one of four tagged fragments visible. Opening the alarm editor must hide the tab bar
 * until the editor is closed. The @Before step feeds a live AlarmManageService binder to
 * Robolectric, because setup() would otherwise find nothing to bind.
 */
package com.taltedex.droidzou.alarmcolck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.fragments.AlarmClockFragment;
import com.taltedex.droidzou.alarmcolck.fragments.RecommendFragment;
import com.taltedex.droidzou.alarmcolck.fragments.SettingsFragment;
import com.taltedex.droidzou.alarmcolck.fragments.TimerFragment;
import com.taltedex.droidzou.alarmcolck.service.AlarmManageService;
import com.taltedex.droidzou.alarmcolck.service.JobScheduleService;
import com.taltedex.droidzou.alarmcolck.service.TimerDetectionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void bindAlarmService() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands this binder to any bindService call for that component; onBind(null)
        // is taken straight from a freshly created service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlarmManageService.class),
                Robolectric.buildService(AlarmManageService.class).create().get().onBind(null));
    }

    @Test
    public void startsOnTheAlarmTabAndEachTabShowsItsFragment() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first service started while the activity is built must be the timer detection
        // service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TimerDetectionService.class.getName(), started.getComponent().getClassName());

        String[] tags = {"alarm", "timer", "world", "settings"};
        Class<?>[] types = {AlarmClockFragment.class, TimerFragment.class, RecommendFragment.class, SettingsFragment.class};
        int[] tabs = {R.id.tab_alarm, R.id.tab_timer, R.id.tab_world, R.id.tab_settings};
        // Before any click, views from the alarm tab are already on screen, which shows that it is
        // the starting tab.
        assertTrue(activity.findViewById(R.id.new_alarm_clock).isShown());
        assertTrue(activity.findViewById(R.id.clock_mood_text).isShown());
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // After clicking tab i, every fragment j is checked, not only the clicked one, so a
            // tab that fails to hide the previous fragment is caught.
            for (int j = 0; j < tags.length; j++) {
                Fragment fragment = activity.getFragmentManager().findFragmentByTag(tags[j]);
                assertTrue(types[j].isInstance(fragment));
                // A fragment counts as visible only if it is not hidden and its view is shown; for
                // example after clicking the timer tab (i = 1) only "timer" passes and "alarm",
                // "world" and "settings" fail.
                assertEquals(tags[j], i == j, !fragment.isHidden() && fragment.getView().isShown());
                // The user-visible hint must follow the same rule, true only for the clicked tab.
                assertEquals(tags[j], i == j, fragment.getUserVisibleHint());
            }
        }
    }

    @Test
    public void editingAnAlarmHidesTheTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tabBar = activity.findViewById(R.id.main_tabs);
        // The new-alarm button opens the editor, which takes the tab bar off screen; its delete
        // button closes the editor and brings the bar back.
        activity.findViewById(R.id.new_alarm_clock).performClick();
        assertFalse(tabBar.isShown());
        activity.findViewById(R.id.alarm_clock_delete).performClick();
        assertTrue(tabBar.isShown());
    }

    @Test
    public void theAlarmTabSchedulesAJobThatRestartsTheChecks() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The activity's setup alone must leave a pending job with id 1993 that targets
        // JobScheduleService.
        JobInfo job = ((JobScheduler) app.getSystemService(Application.JOB_SCHEDULER_SERVICE)).getPendingJob(1993);
        assertEquals(JobScheduleService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic() && job.isPersisted());
        // Drains every service start recorded so far, so the next recorded start can only come
        // from onStartJob below.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        // The job parameters are passed as null; only the service start this call causes is
        // checked.
        Robolectric.buildService(JobScheduleService.class).create().get().onStartJob(null);
        assertEquals(TimerDetectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
