/*
 * Opens one of two system screens: this app's details page or the notification listener settings.
 */
package com.taltedex.droidzou.alarmcolck.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.dfdshug.sdghu.R;

/** Permission settings: each row opens a system screen the alarms depend on. */
public class SettingsActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.app_details).setOnClickListener(this);
        findViewById(R.id.notification_access).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The notification screen is named by its action string; any view other than app_details
        // opens it.
        if (v.getId() == R.id.app_details) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
        } else {
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        }
        // On a device without the target screen, ActivityNotFoundException is caught and the click
        // does nothing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
