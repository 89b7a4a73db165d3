package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A room group. The entries of the room arrive under "tblRoomsPin" and are kept in Pin; callers
 * read Pin.length, so the gateway always sends the array ([] when empty).
 */
public class ModeltblGroupRooms {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("comment")
    public String comment;

    @SerializedName("order")
    public int order;

    @SerializedName("icon")
    public int icon;

    @SerializedName("tblRoomsPin")
    public ModeltblRoomsPin[] Pin;

}
