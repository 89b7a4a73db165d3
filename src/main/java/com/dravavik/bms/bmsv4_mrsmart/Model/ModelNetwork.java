/*
 * Gson-mapped network settings: addressing, DHCP range and hotspot credentials, all held as
 * strings read from the like-named JSON keys.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class ModelNetwork {
    @SerializedName("ip")
    public String ip;
    @SerializedName("netmask")
    public String netmask;
    @SerializedName("gateway")
    public String gateway;
    @SerializedName("network")
    public String network;
    @SerializedName("dhcp_startip")
    public String dhcp_startip;
    @SerializedName("dhcp_endip")
    public String dhcp_endip;
    @SerializedName("hotspot_ssid")
    public String hotspot_ssid;
    @SerializedName("hotspot_psk")
    public String hotspot_psk;
    /**
     * Boxed Boolean, so it is null when the JSON omits the key and cannot be read as false without
     * a check.
     */
    @SerializedName("IsHideSSID")
    public Boolean IsHideSSID;
}
