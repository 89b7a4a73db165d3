/*
 * Gson-mapped pair of GPIO integers; missing keys read as zero.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_GPIO {
  @SerializedName("GPIO1")
  public int GPIO1;

  @SerializedName("GPIO2")
  public int GPIO2;
}
