/*
 * Gson-mapped output device whose pins arrive nested as an array under the tblPackage key.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class ModelOutput_Device {
@SerializedName("id")
public int id;

@SerializedName("name")
public String Name;

/**
 * Starts false, and Gson keeps that value when the JSON has no matching key.
 */
public boolean IsSelect=false;
@SerializedName("port")
public short port;

/**
 * Reads JSON key mode; it is a separate field from the enum field Mode declared below.
 */
@SerializedName("mode")
public int Mode1;

//mode Pack
@SerializedName("packmode")
public int packmode;

@SerializedName("tblPackage")
public ModelTblpackagepin[] Pin;

@SerializedName("packname")
public String PackName;

public enum PackMode{
    R7,
    IR,
    Alarm,
    Parde,
    ShirBarghi

}

public PackMode Mode;

}
