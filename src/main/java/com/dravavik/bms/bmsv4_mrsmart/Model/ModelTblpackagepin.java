/*
 * Gson-mapped pin record that points back to its device through the tblPackage key, while the
 * device holds its pins the same way.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class ModelTblpackagepin {

    @SerializedName("id")
    public int id;

    @SerializedName("mode")
    public int mode;

    /**
     * Boxed: null if the key is absent.
     */
    @SerializedName("IsActivePin")
    public Boolean IsActivePin;

    @SerializedName("pin")
    public short pin;
@SerializedName("Status")
public String Status;

@SerializedName("name")
public String Name;

@SerializedName("delay")
public int Delay;

@SerializedName("delay_time")
public int delay_time;

@SerializedName("tblPackage")
public ModelOutput_Device tblpack;

@SerializedName("Order")
public int Order;
}
