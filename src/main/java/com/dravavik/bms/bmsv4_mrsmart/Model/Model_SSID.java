/*
 * Gson-mapped wrapper around a single SSID string.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_SSID {
    @SerializedName("ssid")
    public String ssid;

}
