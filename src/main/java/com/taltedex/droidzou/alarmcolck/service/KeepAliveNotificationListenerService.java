/*
 * Notification listener that starts TimerDetectionService each time the system connects it; it
 * overrides no notification callbacks.
 */
package com.taltedex.droidzou.alarmcolck.service;

import android.content.Intent;
import android.service.notification.NotificationListenerService;

/**
 * Once the user grants notification access, the system keeps this listener (and so the app's
 * process) running; it starts the alarm checks.
 */
public class KeepAliveNotificationListenerService extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        startService(new Intent(this, TimerDetectionService.class));
    }
}
