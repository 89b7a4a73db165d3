/*
 * Gson-mapped update status; versions and size are strings, so any comparison of them happens
 * outside this class.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_update {


    @SerializedName("current_version")
    public String current_version;

    @SerializedName("last_version")
    public String last_version;
    @SerializedName("status")
    public String status;
    @SerializedName("size")
    public String size;

    /**
     * Boxed: null if absent.
     */
    @SerializedName("can_update")
    public Boolean can_update;

}
