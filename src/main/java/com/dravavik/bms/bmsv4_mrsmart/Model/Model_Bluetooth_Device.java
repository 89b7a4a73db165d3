/*
 * Gson-mapped Bluetooth entry: a MAC address and a name, both kept as strings.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_Bluetooth_Device {

    @SerializedName("mac_address")
    public String mac_address;
    @SerializedName("name")
    public String name;
}
