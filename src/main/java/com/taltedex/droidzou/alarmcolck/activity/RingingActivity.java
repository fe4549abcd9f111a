/*
 * Switches between two sound-picker fragments in one container by showing one and hiding the
 * other. Both are added at start with the local one hidden. Each tab click flips visibility
 * together with the fragments' user-visible hints, so a hint always matches what is shown.
 */
package com.taltedex.droidzou.alarmcolck.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.fragments.RingtoneSelectFragment;
import com.taltedex.droidzou.alarmcolck.fragments.VoiceStorageFragment;

/**
 * Picks a sound: system ringtones or local audio, one tab shown at a time. With extra bell=true it
 * picks the alarm bell (prefs VOIVE_ZZ), without it the timer sound (prefs VOIVE_GHZ).
 */
public class RingingActivity extends Activity implements View.OnClickListener {

    private RingtoneSelectFragment ringtoneFragment;
    private VoiceStorageFragment voiceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringing);
        findViewById(R.id.ringing_tab_system).setOnClickListener(this);
        findViewById(R.id.ringing_tab_local).setOnClickListener(this);
        ringtoneFragment = new RingtoneSelectFragment();
        voiceFragment = new VoiceStorageFragment();
        // The hints are set before the add so that each fragment starts with the right value.
        ringtoneFragment.setUserVisibleHint(true);
        voiceFragment.setUserVisibleHint(false);
        getFragmentManager().beginTransaction()
                .add(R.id.ringing_container, ringtoneFragment)
                .add(R.id.ringing_container, voiceFragment)
                .hide(voiceFragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Any click other than the system tab selects the local tab.
        boolean system = v.getId() == R.id.ringing_tab_system;
        android.app.Fragment shown = system ? ringtoneFragment : voiceFragment;
        android.app.Fragment hidden = system ? voiceFragment : ringtoneFragment;
        getFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
        ringtoneFragment.setUserVisibleHint(system);
        voiceFragment.setUserVisibleHint(!system);
    }
}
