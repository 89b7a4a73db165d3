package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A gateway user. The mobile number is stored in last_name. Password and mode are never returned.
 */
public class ModelTblUser {

    @SerializedName("id")
    public int id;

    @SerializedName("username")
    public String username;

    @SerializedName("first_name")
    public String first_name;

    @SerializedName("last_name")
    public String last_name;

    @SerializedName("email")
    public String email;

}
