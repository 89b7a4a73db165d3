/*
 * Plain settings entry holding an id, a display name and an int image value.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

public class ModelSetting {

    public int id;

    public String Name;
    public int Image;
}
