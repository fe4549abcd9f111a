/*
 * Callback run when the alarm tab becomes the selected tab.
 */
package com.taltedex.droidzou.alarmcolck.adapter;

/**
 * Told when the alarm tab is selected.
 */
public interface OnClockTabListener {
    void onTabSelected();
}
