/*
 * Data holder for one alarm that travels between components as a Parcelable, for example in the
 * alarm list extra that AlarmManageService reads. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order, or every field after a mismatch reads wrong. CREATOR
 * is how Android rebuilds instances from a parcel.
 */
package com.taltedex.droidzou.alarmcolck.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One alarm, with the fields its saved JSON holds.
 */
public class AlarmInfo implements Parcelable {
    public int globalId;
    public int year;
    public int month;
    /**
     * Passed straight to Calendar.set by AlarmManageService.nextTime, so 0 means January.
     */
    public int day;
    public int hour;
    public int minute;
    public int second;
    public String label;
    /**
     * Read by AlarmManageService.nextTime: empty, 7, 8 or 9 select the dated path; anything else
     * is read as a comma-separated list of weekday numbers.
     */
    public String repetition;
    public String bellPath;
    public boolean shake;
    public int remind;
    public boolean open;
    public String alarmBell;
    public int position;
    public boolean notRingFlag;
    /**
     * Milliseconds between repeats on nextTime's dated path; zero or less falls back to one day.
     */
    public long futureTimeInterval;

    public AlarmInfo() {
    }

    protected AlarmInfo(Parcel in) {
        globalId = in.readInt();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        second = in.readInt();
        label = in.readString();
        repetition = in.readString();
        bellPath = in.readString();
        // Booleans travel as a single byte, and any nonzero byte reads back as true.
        shake = in.readByte() != 0;
        remind = in.readInt();
        open = in.readByte() != 0;
        alarmBell = in.readString();
        position = in.readInt();
        notRingFlag = in.readByte() != 0;
        futureTimeInterval = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(globalId);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(second);
        dest.writeString(label);
        dest.writeString(repetition);
        dest.writeString(bellPath);
        dest.writeByte((byte) (shake ? 1 : 0));
        dest.writeInt(remind);
        dest.writeByte((byte) (open ? 1 : 0));
        dest.writeString(alarmBell);
        dest.writeInt(position);
        dest.writeByte((byte) (notRingFlag ? 1 : 0));
        dest.writeLong(futureTimeInterval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlarmInfo> CREATOR = new Creator<AlarmInfo>() {
        @Override
        public AlarmInfo createFromParcel(Parcel in) {
            return new AlarmInfo(in);
        }

        @Override
        public AlarmInfo[] newArray(int size) {
            return new AlarmInfo[size];
        }
    };
}
