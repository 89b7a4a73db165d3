/*
 * Gson-mapped scenario command that links a command string and its text to one device and one pin.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_CommandSerario {

@SerializedName("id")
    public int id;

@SerializedName("command")
    public String command;

/**
 * Explicit no-argument constructor for creating instances and setting fields one by one.
 */
public Model_CommandSerario() {

}


    @SerializedName("commanttext")
    public String commanttext;


@SerializedName("tblPackage")
public ModelOutput_Device tblPackage;

@SerializedName("tblPackage_Pin")
    public ModelTblpackagepin tblPackage_Pin;

}
