/*
 * Gson-mapped listing of folder names, file names and status strings, each held as a string array.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

import com.google.gson.annotations.SerializedName;

public class Model_MusicList {

  @SerializedName("folders")
  public String[] folders;

  @SerializedName("files")
  public String[] files;

  @SerializedName("status")
  public String[] status;

}
