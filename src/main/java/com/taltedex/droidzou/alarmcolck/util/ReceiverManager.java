/*
 * Keeps one shared set of receivers so each is registered with a Context at most once and
 * unregistered only if this manager registered it; getInstance creates the single instance lazily
 * under the class lock.
 */
package com.taltedex.droidzou.alarmcolck.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * Registers each receiver at most once and unregisters only registered ones.
 */
public class ReceiverManager {
    private static ReceiverManager instance;
    private final Set<BroadcastReceiver> receivers = new HashSet<>();

    public static synchronized ReceiverManager getInstance() {
        if (instance == null) {
            instance = new ReceiverManager();
        }
        return instance;
    }

    public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (!receivers.contains(receiver)) {
            context.registerReceiver(receiver, filter);
            receivers.add(receiver);
        }
    }

    public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // remove returns false for an unknown receiver, so a second unregister call does nothing.
        if (receivers.remove(receiver)) {
            context.unregisterReceiver(receiver);
        }
    }
}
