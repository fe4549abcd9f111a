/*
 * Hosts four fragments in one container and switches among them by showing one and hiding the
 * rest. onCreate either finds the fragments the fragment manager restored under their tags or
 * creates and adds all four. It then wires the tab buttons, shows the first tab and starts
 * TimerDetectionService. showTab keeps fragment visibility, the buttons' selected state and each
 * fragment's user-visible hint in step. The alarm fragment calls back through EditCallback to hide
 * the tab bar while it edits, and a city-search result is routed to the third tab.
 */
package com.taltedex.droidzou.alarmcolck;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.adapter.OnClockTabListener;
import com.taltedex.droidzou.alarmcolck.fragments.AlarmClockFragment;
import com.taltedex.droidzou.alarmcolck.fragments.RecommendFragment;
import com.taltedex.droidzou.alarmcolck.fragments.SettingsFragment;
import com.taltedex.droidzou.alarmcolck.fragments.TimerFragment;
import com.taltedex.droidzou.alarmcolck.service.TimerDetectionService;

/**
 * The start: four tabs (alarm, timer, world time, settings), switched by show and hide.
 */
public class MainActivity extends Activity implements View.OnClickListener, AlarmClockFragment.EditCallback {

    /**
     * Takes the result of the city search.
     */
    public interface IntentListener {
        /**
         * Receives the data Intent of a finished city search.
         */
        void onCityAdded(Intent data);
    }

    /**
     * TAGS, TAB_IDS and tabs are parallel arrays: index i is the same tab in all three, so their
     * order must match.
     */
    private static final String[] TAGS = {"alarm", "timer", "world", "settings"};
    private static final int[] TAB_IDS = {R.id.tab_alarm, R.id.tab_timer, R.id.tab_world, R.id.tab_settings};

    private final Fragment[] tabs = new Fragment[TAGS.length];
    private View tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabBar = findViewById(R.id.main_tabs);
        FragmentManager manager = getFragmentManager();
        for (int i = 0; i < TAGS.length; i++) {
            tabs[i] = manager.findFragmentByTag(TAGS[i]);
        }
        // After a recreation the manager already holds all four fragments under their tags; only
        // when the first is missing are the four created and added in one transaction.
        if (tabs[0] == null) {
            tabs[0] = new AlarmClockFragment();
            tabs[1] = new TimerFragment();
            tabs[2] = new RecommendFragment();
            tabs[3] = new SettingsFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            for (int i = 0; i < TAGS.length; i++) {
                transaction.add(R.id.main_container, tabs[i], TAGS[i]);
            }
            transaction.commit();
            // Runs the add at once so the fragments are attached before showTab shows and hides
            // them.
            manager.executePendingTransactions();
        }
        ((AlarmClockFragment) tabs[0]).setEditCallback(this);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        showTab(0);
        startService(new Intent(this, TimerDetectionService.class));
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked view back to its tab index through TAB_IDS; a view not in the array
        // does nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                transaction.show(tabs[i]);
            } else {
                transaction.hide(tabs[i]);
            }
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        transaction.commit();
        // Applies the show and hide now, before the hints and onTabSelected below run.
        getFragmentManager().executePendingTransactions();
        // Hints go false on every hidden tab first, then true on the shown one.
        for (int i = 0; i < tabs.length; i++) {
            if (i != index) {
                tabs[i].setUserVisibleHint(false);
            }
        }
        tabs[index].setUserVisibleHint(true);
        if (tabs[index] instanceof OnClockTabListener) {
            ((OnClockTabListener) tabs[index]).onTabSelected();
        }
    }

    @Override
    public void onEditStart() {
        tabBar.setVisibility(View.GONE);
    }

    @Override
    public void onEditEnd() {
        tabBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9901 with an OK result and non-null data is passed on, to the fragment
        // in slot 2.
        if (requestCode == 9901 && resultCode == RESULT_OK && data != null) {
            ((RecommendFragment) tabs[2]).forwardIntent(data);
        }
    }
}
