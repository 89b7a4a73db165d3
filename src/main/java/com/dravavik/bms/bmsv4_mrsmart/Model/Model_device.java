/*
 * Gson-mapped device identity holding the address, license and MAC as strings.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_device {


    @SerializedName("address")
    public String address;

    @SerializedName("license")
    public String license;
    @SerializedName("mac")
    public String mac;

}
