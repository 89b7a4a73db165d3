/*
 * Plain radio station entry: id, name, stream URL and int icon value.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

public class Model_radio {

    public int id;

    public String Name;

    public String Streamurl;

    public int Icon;
}
