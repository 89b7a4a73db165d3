/*
 * Plain desktop tile: label, color string, int icon value, command name and mode.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

public class Model_DesktopIcon {
    public String Name;

    public String color;

    public int IconName;

    public String CommandName;
    public int Mode;

}
