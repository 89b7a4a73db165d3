/*
 * Gson-mapped P2P settings; the active flag and status are ints while the start port is a string.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_P2P {

    @SerializedName("p2p_IsActive")
    public int p2p_IsActive;

    @SerializedName("p2p_user")
    public String p2p_user;

    @SerializedName("p2p_password")
    public String p2p_password;

    @SerializedName("p2p_startport")
    public String p2p_startport;

    @SerializedName("p2p_ip")
    public String p2p_ip;

    /**
     * Primitive, so an absent key reads as zero.
     */
    @SerializedName("p2p_Status")
    public int p2p_Status;



}
