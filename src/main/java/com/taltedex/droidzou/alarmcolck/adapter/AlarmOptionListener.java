/*
 * Callback contract: an alarm row reports each switch flip, passing the alarm with its new state.
 */
package com.taltedex.droidzou.alarmcolck.adapter;

import com.taltedex.droidzou.alarmcolck.bean.AlarmInfo;

/**
 * Told when an alarm row's on/off switch changes (info.open is already updated).
 */
public interface AlarmOptionListener {
    void onAlarmSwitchChanged(AlarmInfo info);
}
