/*
 * Gson-mapped Wi-Fi option flags, all primitive booleans, so any key missing from the JSON reads
 * as false.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_WifiAccessory {
    @SerializedName("IsMaster")
    public boolean IsMaster;

    @SerializedName("ishidden")
    public boolean ishidden;

    @SerializedName("Repeater")
    public boolean Repeater;

    @SerializedName("contoap")
    public boolean contoap;

}
