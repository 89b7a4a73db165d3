/*
 * Gson-mapped SIM card record that mixes string flags with int fields.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_SimCard {

    @SerializedName("IsSimCard")
    public String IsSimCard;
    @SerializedName("simnumber")
    public String simnumber;
    @SerializedName("anten")
    public int anten;
    @SerializedName("credit")
    public int credit;
    /**
     * Held as an int, unlike the string fields around it; a missing key reads as zero.
     */
    @SerializedName("password")
    public int password;
    @SerializedName("callSecurity")
    public String callSecurity;
    @SerializedName("callImeni")
    public String callImeni;
    @SerializedName("smsSecurity")
    public String smsSecurity;
    @SerializedName("smsImeni")
    public String smsImeni;
    /**
     * Free-form status text taken from the status key.
     */
    @SerializedName("status")
    public String status;

}
