/*
 * Gson-mapped GPIO configuration: an enable flag and an int mode for each of two GPIOs.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_tblGPIO {

@SerializedName("IsGPIO1")
public boolean IsGPIO1;

    @SerializedName("GPIO1Mode")
    public int GPIO1Mode;

    @SerializedName("IsGPIO2")
    public boolean IsGPIO2;
    @SerializedName("GPIO2Mode")
    public int GPIO2Mode;

}
