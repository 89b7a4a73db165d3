/*
 * Same shape and JSON keys as the scenario command record, kept as a separate type.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_CommandSerarioTMP {

@SerializedName("id")
    public int id;

@SerializedName("command")
    public String command;

/**
 * No-argument constructor; fields are assigned directly.
 */
public Model_CommandSerarioTMP() {

}


    @SerializedName("commanttext")
    public String commanttext;


@SerializedName("tblPackage")
public ModelOutput_Device tblPackage;

@SerializedName("tblPackage_Pin")
    public ModelTblpackagepin tblPackage_Pin;

}
