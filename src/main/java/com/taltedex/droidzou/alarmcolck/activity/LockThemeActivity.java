/*
 * Edits the "lock_theme" preferences: the switch writes openTheme and the radio group writes
 * targetTheme, the chosen theme number. Both controls are set from the stored values before their
 * listeners are attached, so loading them writes nothing back.
 */
package com.taltedex.droidzou.alarmcolck.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.dfdshug.sdghu.R;

/**
 * Turns the lock-screen theme on or off and picks one of the eight themes (prefs "lock_theme").
 */
public class LockThemeActivity extends Activity {
    /**
     * Theme colours in theme order; index i holds theme i + 1.
     */
    private static final int[] COLORS = {R.color.lock_theme_1, R.color.lock_theme_2, R.color.lock_theme_3, R.color.lock_theme_4,
            R.color.lock_theme_5, R.color.lock_theme_6, R.color.lock_theme_7, R.color.lock_theme_8};
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_theme);
        prefs = getSharedPreferences("lock_theme", MODE_MULTI_PROCESS);
        Switch openSwitch = findViewById(R.id.lock_theme_switch);
        openSwitch.setChecked(prefs.getBoolean("openTheme", false));
        openSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("openTheme", isChecked).apply();
            }
        });
        RadioGroup group = findViewById(R.id.lock_theme_group);
        // The button id is the theme number 1..8.
        for (int i = 1; i <= COLORS.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i);
            button.setText(String.valueOf(i));
            button.setBackgroundResource(COLORS[i - 1]);
            group.addView(button);
        }
        // When nothing is stored, theme 1 is checked.
        group.check(prefs.getInt("targetTheme", 1));
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For example, picking the fifth button stores 5, which the check call above reads
                // back on the next visit.
                prefs.edit().putInt("targetTheme", checkedId).apply();
            }
        });
    }
}
