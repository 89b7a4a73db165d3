/*
 * Plain music entry with a title, a name and an int mode.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

public class Model_MusicFiles {
    public String title;
    public String Name;
    public int Mode;

}
