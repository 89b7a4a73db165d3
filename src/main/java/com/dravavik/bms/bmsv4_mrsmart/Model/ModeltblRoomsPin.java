/*
 * Gson-mapped pairing of one device object with one pin object.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class ModeltblRoomsPin {

    @SerializedName("tblPackage")
    public ModelOutput_Device tblPackage;

    @SerializedName("tblPackage_Pin")
    public ModelTblpackagepin tblPackage_Pin;

}
