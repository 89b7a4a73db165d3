/*
 * Gson-mapped alarm settings in which the Is flags arrive as JSON strings, not booleans.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_Alarm {

    @SerializedName("IsAlarm")
    public String IsAlarm;
    @SerializedName("IsRelayNet")
    public String IsRelayNet;
    @SerializedName("IsRelayPIR")
    public String IsRelayPIR;
    @SerializedName("alarm_phone1")
    public String alarm_phone1;
    @SerializedName("alarm_phone2")
    public String alarm_phone2;
    /**
     * Primitive int, so a missing key reads as zero.
     */
    @SerializedName("alarm_delay")
    public int alarm_delay;
}
