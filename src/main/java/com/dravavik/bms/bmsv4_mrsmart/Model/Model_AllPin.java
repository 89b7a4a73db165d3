/*
 * Bulk Gson payload carrying device and pin lists as two separate JSON arrays.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_AllPin {


    @SerializedName("tblPackage")
    public ModelOutput_Device tblPackage[];

    @SerializedName("tblPackage_Pin")
    public ModelTblpackagepin tblPackage_Pin[];
}
