package com.taltedex.droidzou.alarmcolck.widget;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Fades added rows in and removed rows out, as DefaultItemAnimator does.
 */
public class AlarmItemAnimator extends DefaultItemAnimator {
}
