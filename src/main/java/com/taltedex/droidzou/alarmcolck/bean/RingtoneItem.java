/*
 * Holds the display title of one system ringtone row.
 */
package com.taltedex.droidzou.alarmcolck.bean;

/**
 * A row of the system ringtone list.
 */
public class RingtoneItem {
    public String title;
}
