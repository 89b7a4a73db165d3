/*
 * Gson-mapped status reply that holds only a string array.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_MusicStatus {
    @SerializedName("status")
    public String[] status;
}
