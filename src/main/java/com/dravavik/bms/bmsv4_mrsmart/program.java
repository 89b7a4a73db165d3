/*
 * Holds process-wide shared state as public static fields: the gateway address and ports, the
 * login for basic auth, an MQTT client and flag, cached lists and arrays of model objects, and
 * _tmp fields that one screen fills for another to read. The shown code has no synchronization or
 * saving, so values last only as long as the process, and activities read and write them directly.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import com.dravavik.bms.bmsv4_mrsmart.Model.Mode_tblASK;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelOutput_Device;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelPinSelecter;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelSetting;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblUser;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblpackagepin;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Alarm;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_CommandSerario;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_CommandSerarioTMP;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_DesktopIcon;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Favorite;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_MusicFiles;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_P2P;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_SimCard;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_WifiAccessory;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_device;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_radio;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_senario;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_tblGPIO;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_tblReport;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_update;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModeltblGroupRooms;

import java.util.ArrayList;

import org.eclipse.paho.android.service.MqttAndroidClient;

public class program {
    public static boolean IsMQTT=false;
    public static ArrayList<ModelOutput_Device> _gridOutputDevice = new ArrayList<ModelOutput_Device>();
    public static ArrayList<ModelTblpackagepin> _gridPackagePin = new ArrayList<ModelTblpackagepin>();
    /**
     * Used with password in Credentials.basic for every HTTP request in actGpio and actUpdate.
     * Both start null and must be set before those screens send anything.
     */
    public static String Username;
    public static String password;
    public static ArrayList<Model_DesktopIcon> _gridDesktopIcon = new ArrayList<Model_DesktopIcon>();
    public static ArrayList<ModelSetting> _gridSetting = new ArrayList<ModelSetting>();
    public static ArrayList<Model_MusicFiles> _gridMusic= new ArrayList<Model_MusicFiles>();
    public static ArrayList<ModelPinSelecter> _gridAllPin= new ArrayList<ModelPinSelecter>();
    public static ArrayList<ModelPinSelecter> _tmpgridAllPin= new ArrayList<ModelPinSelecter>();
    public static boolean isChangefav=false;
    public static ArrayList<Model_DesktopIcon> _gridIcon= new ArrayList<Model_DesktopIcon>();
    public static ArrayList<Model_CommandSerario> _gridCommandSenario= new ArrayList<Model_CommandSerario>();
    public static ArrayList<Model_CommandSerarioTMP> _gridCommandTMP= new ArrayList<Model_CommandSerarioTMP>();
    public static ArrayList<Model_radio> _gridRadio= new ArrayList<Model_radio>();
    public static String ip="192.168.1.123";
    public static int porthttp=80;
    public static int portsocket;
    public static int portdb;
    public static int portremote;
    /**
     * _tmpGpio and _tmpupdate start null and are read in the onCreate of actGpio and actUpdate, so
     * each must be assigned before its screen opens.
     */
    public static Model_tblGPIO _tmpGpio;
    public static Model_update _tmpupdate;
    public static Model_device _tmpDevice;
    /**
     * The array fields stay null until assigned. The ArrayList fields, by contrast, start as empty
     * lists, so code must treat the two kinds differently.
     */
    public static ModeltblGroupRooms[] _gridGroupRooms;
    public static ModeltblGroupRooms _tmpGroupRoom;
    public static ModelTblUser[] _GridUser;
    public static String DeviceId;
    public static Model_P2P _tmpP2P;
    public static Model_Alarm _tmpAlarm;
    public static Model_SimCard _tmpSimCard;
    public static Model_WifiAccessory _tmpWifiAccessory;
    public static Model_senario[] _gridSenario;
    public static Model_Favorite[] _gridFavorite;
    public static Mode_tblASK[] _GridASK;
    public static int defaultid;
    public static short ReleMode;
    /**
     * Shared MQTT client, null until some code creates and assigns it.
     */
    public static MqttAndroidClient client;
    public static String Gateway_name;

    /**
     * Music paths start as empty strings rather than null, so they can be appended to at once.
     */
    public static String MusicCurrentPath="";
    public static String MusicCurrentPathUSB="";
    public static ArrayList<Model_tblReport> _GridReport= new ArrayList<Model_tblReport>();

    public static boolean IsSelect = false;
    public static boolean IsSelAll = false;
}
