/*
 * Plain holder for one local audio entry's title and location.
 */
package com.taltedex.droidzou.alarmcolck.bean;

/**
 * A local audio file: its title and its path (file path or content uri).
 */
public class VoiceItem {
    public String title;
    public String path;
}
