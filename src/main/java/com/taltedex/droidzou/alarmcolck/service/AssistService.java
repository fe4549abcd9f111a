/*
 * Bound-only service: its LocalBinder hands local callers the service instance itself, and it
 * defines no start handling or other methods.
 */
package com.taltedex.droidzou.alarmcolck.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by TimerDetectionService to post and withdraw a notification under the same id.
 */
public class AssistService extends Service {
    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public AssistService getService() {
            return AssistService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
