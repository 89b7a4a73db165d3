/*
 * Gson-mapped dashboard summary: counts and active totals as ints, plus nested arrays of favorites
 * and scenarios.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_desktop {

    @SerializedName("id")
    public int id;

    @SerializedName("LightCount")
    public int LightCount;

    @SerializedName("Alarm")
    public int Alarm;
    @SerializedName("LightActive")
    public int LightActive;
    /**
     * The JSON keys BrodatiCount and BroodatiActive are spelled differently, and each must match
     * the sender exactly.
     */
    @SerializedName("BrodatiCount")
    public int BrodatiCount;

    @SerializedName("BroodatiActive")
    public int BroodatiActive;

@SerializedName("tblFavorite")
public Model_Favorite[] tblfavorite;


    @SerializedName("tblSenario")
    public Model_senario[] tblSenario;
}
