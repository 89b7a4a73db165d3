/*
 * Gson-mapped scenario whose run time and weekday text sit beside a nested tblAsk433 record and an
 * array of commands under tblSenario.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_senario {

@SerializedName("id")
    public int id;

@SerializedName("mode")
    public int mode;

@SerializedName("name")
public String name;

    @SerializedName("delay")
    public int delay;
    @SerializedName("run_time")
    public String run_time;
    @SerializedName("dateofweek")
    public String dateofweek;

    /**
     * Boxed: null when the key is absent.
     */
    @SerializedName("IsActive")
    public Boolean IsActive;

@SerializedName("tblAsk433")
public Mode_tblASK tblAsk433;

    @SerializedName("tblSenario")
    public Model_CommandSerario[] tblSenario;

}
