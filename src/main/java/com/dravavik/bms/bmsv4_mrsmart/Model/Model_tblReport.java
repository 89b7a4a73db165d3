/*
 * Gson-mapped report entry whose time and date stay strings, so no date parsing happens here.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_tblReport {

@SerializedName("id")
    public int id;

@SerializedName("mode")
    public int mode;

@SerializedName("title")
    public String title;

@SerializedName("text")
    public String text;

@SerializedName("time")
    public String time;

@SerializedName("date")
public String date;

}
