/*
 * Data for one world-time row; CityTimeAdapter reads its address, timeZone and differTime.
 */
package com.taltedex.droidzou.alarmcolck.model;

import java.util.Calendar;

/**
 * A city shown in the world-time list.
 */
public class CityTimeItem {
    public String address;
    public String timeZone;
    public String differTime;
    public Calendar calendar;
}
