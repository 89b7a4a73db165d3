/*
 * Gson-mapped record whose fields take their values from the matching JSON keys.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Mode_tblASK {

@SerializedName("id")
public int id;

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;

@SerializedName("mode")
    public int mode;

/**
 * Boxed, so an absent key leaves null.
 */
@SerializedName("IsActive")
    public Boolean IsActive;
}
