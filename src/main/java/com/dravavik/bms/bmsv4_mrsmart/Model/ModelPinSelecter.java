/*
 * Pairs a device with one of its pins, plus a selection flag.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

public class ModelPinSelecter {

    public ModelOutput_Device tblPackage;

    public ModelTblpackagepin tblPackage_Pin;

    public boolean IsSelect;
}
