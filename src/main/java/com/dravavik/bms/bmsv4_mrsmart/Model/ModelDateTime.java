package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Gateway clock, Gregorian. month is 1..12, hour 0..23. IsAutoUpdate is a primitive, so a missing
 * key reads as false.
 */
public class ModelDateTime {

    @SerializedName("year")
    public int year;

    @SerializedName("month")
    public int month;

    @SerializedName("day")
    public int day;

    @SerializedName("hour")
    public int hour;

    @SerializedName("minute")
    public int minute;

    @SerializedName("IsAutoUpdate")
    public boolean IsAutoUpdate;

    @SerializedName("timezone")
    public String timezone;

    @SerializedName("zonename")
    public String zonename;

}
