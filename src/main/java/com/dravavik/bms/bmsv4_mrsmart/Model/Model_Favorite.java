/*
 * Gson-mapped favorite entry that refers to one device and one of its pins through nested objects.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_Favorite {

    @SerializedName("id")
    public int id;

    @SerializedName("tblPackage")
    public ModelOutput_Device tblPackage;



    @SerializedName("tblPackage_Pin")
    public ModelTblpackagepin tblPackage_Pin;

}
