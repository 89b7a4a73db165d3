/*
 * Shows the settings screen as a grid of tiles. Each tap either opens a screen directly or fetches
 * data from the controller at program.ip first. The tile list lives in the static
 * program._gridSetting and is filled once; each tile's id, not its grid position, picks the
 * handler. Fetch handlers show a progress dialog that cannot be cancelled, clear formBody, and
 * pass a URL plus a command tag to run. run sends the request in the background with basic auth,
 * then on the UI thread dismisses the dialog, parses the JSON for that tag, stores the result, and
 * opens the matching activity.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.Mode_tblASK;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelDateTime;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelNetwork;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelOutput_Device;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelSetting;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblUser;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Alarm;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Favorite;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_P2P;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_SimCard;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_WifiAccessory;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_device;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_tblGPIO;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_update;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModeltblGroupRooms;
import com.dravavik.bms.bmsv4_mrsmart.Package.actOutputDevice;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.User.actUser;
import com.dravavik.bms.bmsv4_mrsmart.actGpio;
import com.dravavik.bms.bmsv4_mrsmart.actUpdate;
import com.dravavik.bms.bmsv4_mrsmart.music.actBluetooth;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds no state of its own besides the view, the current progress dialog and the optional request
 * body; every fetched result is written to static fields of program or into intent extras.
 */
public class frag_setting extends Fragment {

    /**
     * Bound in onCreateView to the shared tile list; its click listener routes taps by tile id.
     */
    GridView gridView;
    /**
     * Progress dialog shared by all fetch handlers. Each handler replaces it with a new instance,
     * and run's callbacks close whichever instance the field holds when the response arrives.
     */
    Dialog dialog;
    /**
     * Read by run to choose the HTTP method: non-null means the request is a POST with this body,
     * null means a plain GET. Every handler in this class sets it to null first.
     */
    RequestBody formBody;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in onCreateView.
     */
    public frag_setting() {

    }

    /**
     * Inflates the layout, fills the shared tile list on first use, attaches the adapter, and maps
     * each tapped tile's id to its handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_setting, container, false);
        // program._gridSetting is static and outlives this fragment, so the list is built only
        // when empty; without this check every recreation of the view would append a second copy
        // of all tiles.
        if (program._gridSetting.size() == 0) {
            // The order of the adds below is the on-screen order, while the id decides the action.
            // The two are independent: id 17 is added right after id 10, and id 14 is added last.
            ModelSetting tmp = new ModelSetting();
            tmp.id = 0;
            tmp.Image = R.drawable.output_device;
            tmp.Name = "ماژول های فرمان";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 1;
            tmp.Image = R.drawable.datetime_setting;
            tmp.Name = "تاریخ و زمان";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 2;
            tmp.Image = R.drawable.network_setting;
            tmp.Name = "شبکه";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 3;
            tmp.Image = R.drawable.ap_setting;
            tmp.Name = "اتصال به AP";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 5;
            tmp.Image = R.drawable.setactive_icon;
            tmp.Name = "فعال سازی ماژول";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 6;
            tmp.Image = R.drawable.rooms_icon;
            tmp.Name = "مدیریت اتاق ها";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 7;
            tmp.Image = R.drawable.favorite_icon;
            tmp.Name = "لیست علاقه مندی ها";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 8;
            tmp.Image = R.drawable.rec_ask;
            tmp.Name = "گیرنده ۴۳۳";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 9;
            tmp.Image = R.drawable.alarm_setting;
            tmp.Name = "دزدگیر";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 10;
            tmp.Image = R.drawable.ptp_icon;
            tmp.Name = "P2P";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            // Bluetooth uses id 17 but sits between P2P and License in the grid, because the
            // switch in the listener matches ids, not positions.
            tmp.id = 17;
            tmp.Image = R.drawable.bt_icon;
            tmp.Name = "بلوتوث";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 11;
            tmp.Image = R.drawable.license_icon;
            tmp.Name = "License";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 12;
            tmp.Image = R.drawable.gpio_icon;
            tmp.Name = "GPIO";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 18;
            tmp.Image = R.drawable.iconsimcard;
            tmp.Name = "سیم کارت";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 13;
            tmp.Image = R.drawable.update_icon;
            tmp.Name = "بروزرسانی";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 16;
            tmp.Image = R.drawable.user_icon;
            tmp.Name = "مدیریت کاربران";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            // This tile reuses the same drawable as the id 3 tile, so only its name and id tell
            // the two apart.
            tmp.id = 19;
            tmp.Image = R.drawable.ap_setting;
            tmp.Name = "تجهیزات WIFI";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            tmp.id = 15;
            tmp.Image = R.drawable.theme;
            tmp.Name = "تغییر تم نرم افزار";
            program._gridSetting.add(tmp);
            tmp = new ModelSetting();
            // Added last, so the reboot tile always appears at the end of the grid.
            tmp.id = 14;
            tmp.Image = R.drawable.reboot;
            tmp.Name = "راه اندازی مجدد";
            program._gridSetting.add(tmp);
        }
        gridView = (GridView) view.findViewById(R.id.gridSetting);
        // The adapter receives the same static list the listener reads, so position i in the click
        // callback indexes the tile that was drawn there.
        gridView.setAdapter(new Grid_Setting(getContext(), program._gridSetting));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Translates the tapped position to the tile's id before dispatching. For example,
                // position 10 holds id 17, so a tap there calls btnBT_click rather than
                // btnLicense_click. Handlers get null because none of them reads its view
                // argument.
                switch (program._gridSetting.get(i).id) {
                    case 0:
                        btnDevice_click(null);
                        break;
                    case 1:
                        btnDateTime_click(null);
                        break;
                    case 2:
                        btnNetwork_click(null);
                        break;
                    case 3:
                        btnWifi_click(null);
                        break;
                    case 4:
                        btnGateway_click(null);
                        break;
                    case 5:
                        btnactiveMadule_click(null);
                        break;
                    case 6:
                        btnGroupRooms_click(null);
                        break;
                    case 7:
                        btnFavorite_click(null);
                        break;
                    case 8:
                        btnAskrec_click(null);
                        break;
                    case 9:
                        btnAlarm_click(null);
                        break;
                    case 10:
                        btnP2P_click(null);
                        break;
                    case 11:
                        btnLicense_click(null);
                        break;
                    case 12:
                        btnGPIO_click(null);
                        break;
                    case 13:
                        btnUpdate_click(null);
                        break;
                    case 14:
                        btnReboot_click(null);
                        break;
                    case 15:
                        // Toggles the static theme flag first, so the restarted MainActivity sees
                        // the new value before it reads the preference.
                        MainActivity.Theme = !MainActivity.Theme;
                        // The flag is persisted as the string "1" or "0" under key "theme" in the
                        // private "bmsv4mrsmart" preferences. This lets the choice survive a
                        // process restart, not just this activity restart.
                        SharedPreferences sharedPref = getActivity().getSharedPreferences("bmsv4mrsmart", Context.MODE_PRIVATE);
                        // commit writes synchronously, so the value is on disk before finish runs
                        // below.
                        if (MainActivity.Theme)
                            sharedPref.edit().putString("theme", "1").commit();
                        else
                            sharedPref.edit().putString("theme", "0").commit();

                        // restart the main activity so the new theme is applied
                        Intent intent = new Intent(getActivity().getBaseContext(), MainActivity
                                .class);
                        // Suppresses the transition animation so the restart looks like an
                        // in-place theme change.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        // Finishing the current activity removes the instance with the old theme
                        // from the back stack, leaving only the freshly started one.
                        getActivity().finish();
                        break;
                    case 16:
                        btnUser_click(null);
                        break;
                    case 17:
                        btnBT_click(null);
                        break;
                    case 18:
                        btnSimCard_click(null);
                        break;
                    case 19:
                        btnWIFIAccessory_click(null);
                        break;
                    // Ids with no case are ignored, so a tile with an unknown id does nothing when
                    // tapped.
                    default:
                        break;

                }

            }
        });


        return view;
    }

    /**
     * Fetches the WiFi accessory settings list; the response is handled under the "wifiAccessory"
     * tag in run.
     */
    public void btnWIFIAccessory_click(View view) {

        dialog = new Dialog(getContext());
        // requestWindowFeature must come before setContentView, or Android throws when content has
        // already been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the progressdialog layout is visible, with no
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        // Back presses and outside taps cannot dismiss the dialog; only run's failure or success
        // callback closes it.
        dialog.setCancelable(false);
        dialog.show();
        // Clearing formBody makes run send a GET; a body left from an earlier POST would otherwise
        // be sent again.
        formBody = null;
        try {
            // The second argument is the tag that run's switch matches; a tag with no case closes
            // the dialog and shows nothing further.
            run("http://" + program.ip + "/ngvwifisettinglist", "wifiAccessory");
        } catch (IOException e) {
            // Network errors and HTTP error codes surface through run's onFailure callback as a
            // toast, not through this catch.
            e.printStackTrace();
        }
    }

    /**
     * Opens the Bluetooth screen directly; no request is made and no progress dialog is shown.
     */
    public void btnBT_click(View view) {
        Intent i = new Intent(getContext(), actBluetooth.class);
        startActivity(i);
    }

    /**
     * Fetches SIM card status; run stores the parsed object in program._tmpSimCard before opening
     * actSimCard.
     */
    public void btnSimCard_click(View view) {

        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody = null;
        try {
            run("http://" + program.ip + "/SimCard/api/getstatus/", "SimCard");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the user list; run parses it as a ModelTblUser array into program._GridUser, then
     * opens actUser.
     */
    public void btnUser_click(View view) {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody = null;
        try {
            run("http://" + program.ip + "/User/api/userlist/", "userlist");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads GPIO status; run keeps it in program._tmpGpio for actGpio to use.
     */
    public void btnGPIO_click(View view) {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody = null;
        try {
            run("http://" + program.ip + "/GPIO/api/getstatus/", "GPIO");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests /getmac; run parses the reply as a Model_device into program._tmpDevice and opens
     * actLicense.
     */
    public void btnLicense_click(View view) {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody = null;
        try {
            run("http://" + program.ip + "/getmac", "license");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the output device package table; run refills program._gridOutputDevice from the array
     * and opens actOutputDevice.
     */
    public void btnDevice_click(View view) {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody = null;
        try {
            run("http://" + program.ip + "/OutputDevice/api/tblpackage/", "Gridtblpackage");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches controller date and time; run passes the fields to actDateTime as extras instead of
     * storing them in program.
     */
    public void btnDateTime_click(View view) {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody = null;
        try {
            run("http://" + program.ip + "/DateTime/api/getdatetime/", "DateTime");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches network info; like the date and time flow, the values reach actNetwork only as
     * extras.
     */
    public void btnNetwork_click(View view) {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody = null;
        try {
            run("http://" + program.ip + "/Network/api/GetNetworkInfo", "Network");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls SetBusy on the controller; the "setnrfbusy" reply only shows a success toast and no
     * screen is opened.
     */
    public void btnactiveMadule_click(View view) {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody = null;
        try {
            run("http://" + program.ip + "/nrflib/api/SetBusy", "setnrfbusy");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the room groups into program._gridGroupRooms before opening actGroupRooms.
     */
    public void btnGroupRooms_click(View view) {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody = null;
        try {
            run("http://" + program.ip + "/rooms/api/getRooms", "getRooms");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the WiFi list screen directly, without a request or progress dialog.
     */
    public void btnWifi_click(View view) {

        Intent i = new Intent(getContext(), actWifiList.class);
        startActivity(i);

    }

    /**
     * Opens the gateway screen directly; it is reached through the listener's case 4.
     */
    public void btnGateway_click(View view) {

        Intent i = new Intent(getContext(), actGateway.class);
        startActivity(i);
    }

    /**
     * Loads the 433 receiver list; run stores the parsed Mode_tblASK array in program._GridASK.
     */
    public void btnAskrec_click(View view) {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody = null;
        try {
            run("http://" + program.ip + "/InputDevice/api/ListASK433/", "getask");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads alarm status into program._tmpAlarm, then opens actAlarm.
     */
    public void btnAlarm_click(View view) {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody = null;
        try {
            run("http://" + program.ip + "/Alarm/api/getstatus/", "alarm");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads P2P status into program._tmpP2P, then opens actPTP.
     */
    public void btnP2P_click(View view) {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody = null;
        try {
            run("http://" + program.ip + "/p2p/api/getstatus/", "p2p");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the favorites array into program._gridFavorite, then opens actFavorite.
     */
    public void btnFavorite_click(View view) {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody = null;
        try {
            run("http://" + program.ip + "/rooms/api/getFavorite", "favorite");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the controller for update information; run stores it in program._tmpupdate and opens
     * actUpdate.
     */
    public void btnUpdate_click(View view) {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody = null;
        try {
            run("http://" + program.ip + "/update/api/checkUpdate", "update");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only opens a confirmation screen; this fragment sends no reboot request itself.
     */
    public void btnReboot_click(View view) {

        Intent i = new Intent(getContext(), actRebootConfirm.class);
        startActivity(i);

    }

    /**
     * Sends one request to url and, once the reply arrives, handles it according to command. It
     * returns immediately; all results are delivered through the enqueued callback.
     */
    void run(String url, final String command) throws IOException {
        // A new client is built on every call, so no connection pool or settings are shared
        // between taps.
        OkHttpClient client = new OkHttpClient();
        // Builds a Basic authorization value from the global username and password, attached to
        // both request variants below.
        String credential = Credentials.basic(program.Username, program.password);

        Request request;
        // With formBody set the request is a POST carrying it; otherwise the builder's default GET
        // is used.
        if (formBody != null)
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", credential)
                    .build();
        else
            request = new Request.Builder()
                    .url(url)
                    .header("Authorization", credential)
                    .build();


        // enqueue runs the call on OkHttp's background threads, so both callbacks must switch to
        // the UI thread before touching views, toasts or the dialog.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // getActivity is null once the fragment is detached; in that case no toast is
                // shown and the dialog is not touched.
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "امکان دسترسی وجود ندارد", Toast.LENGTH_SHORT).show();
                        // hide then dismiss closes the current progress dialog so the user can tap
                        // again after the error toast.
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                // Cancelling marks the call finished; nothing further is read from it.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply has its body closed and is routed through onFailure, giving it
                // the same toast and dialog dismissal as a network error. For example, a 401
                // becomes an IOException with message "HTTP 401".
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }

                // The body is read fully here on the background thread; string() consumes and
                // closes it, so it cannot be read again inside the UI runnable.
                final String myResponse = response.body().string();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The dialog is closed before parsing, so it goes away even if the switch
                        // below throws.
                        dialog.hide();
                        dialog.dismiss();
                        Gson gson = new GsonBuilder().create();
                        // Any exception from parsing or launching an activity, such as a JSON
                        // syntax error or a null result, is caught below and turned into an error
                        // toast.
                        try {
                        switch (command) {
                            // Shows a success toast only; no model is parsed for this tag.
                            case "Rebooting": {
                                Toast.makeText(getContext(), "راه اندازی مجدد با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                            }
                            break;
                            case "Gridtblpackage": {
                                // Parses a JSON array. If the body is the literal null, tmp is
                                // null and tmp.length throws, which the outer catch reports.
                                ModelOutput_Device[] tmp = gson.fromJson(myResponse, ModelOutput_Device[].class);
                                // Clearing first makes the list mirror this response exactly. A
                                // reply of [] leaves it empty, and actOutputDevice still opens
                                // with no rows.
                                program._gridOutputDevice.clear();
                                for (int i = 0; i < tmp.length; i++) {
                                    program._gridOutputDevice.add(tmp[i]);
                                }
                                Intent i = new Intent(getContext(), actOutputDevice.class);
                                startActivity(i);
                            }
                            break;
                            case "update":
                                // The whole reply is parsed into one Model_update object and kept
                                // globally for actUpdate.
                                Model_update myModel = gson.fromJson(myResponse,
                                        Model_update.class);
                                program._tmpupdate = myModel;
                                Intent i = new Intent(getContext(), actUpdate.class);
                                startActivity(i);
                                break;
                            case "GPIO":
                                Model_tblGPIO tmpGPIO = gson.fromJson(myResponse,
                                        Model_tblGPIO.class);
                                program._tmpGpio = tmpGPIO;
                                Intent iGPIO = new Intent(getContext(), actGpio.class);
                                startActivity(iGPIO);
                                break;
                            case "getRooms":
                                // Replaces the array reference in program instead of copying
                                // items, unlike the output device list above.
                                ModeltblGroupRooms[] tmpGP = gson.fromJson(myResponse, ModeltblGroupRooms[].class);
                                program._gridGroupRooms = tmpGP;
                                Intent iGP = new Intent(getContext(), actGroupRooms.class);
                                startActivity(iGP);
                                break;
                            case "license":
                                Model_device tmpDevice = gson.fromJson(myResponse, Model_device.class);
                                program._tmpDevice = tmpDevice;
                                Intent iDevice = new Intent(getContext(), actLicense.class);
                                startActivity(iDevice);
                                break;
                            case "SimCard":
                                // Stored globally before the screen starts, so actSimCard can find
                                // it when it opens.
                                Model_SimCard tmpSimCard = gson.fromJson(myResponse, Model_SimCard.class);
                                program._tmpSimCard = tmpSimCard;
                                Intent iSimCard = new Intent(getContext(), actSimCard.class);
                                startActivity(iSimCard);
                                break;
                            case "wifiAccessory":
                                // Parsed as a single object, not an array, even though the
                                // endpoint name mentions a list.
                                Model_WifiAccessory tmpWifiAccessory = gson.fromJson(myResponse, Model_WifiAccessory.class);
                                program._tmpWifiAccessory = tmpWifiAccessory;
                                Intent iWifiAccessory = new Intent(getContext(), actWifiAccessory.class);
                                startActivity(iWifiAccessory);
                                break;
                            case "userlist":
                                // Replaces the whole user array with the parsed one.
                                ModelTblUser[] tmpUser = gson.fromJson(myResponse, ModelTblUser[].class);
                                program._GridUser = tmpUser;
                                Intent iUser = new Intent(getContext(), actUser.class);
                                startActivity(iUser);
                                break;
                            case "getask":
                                // Replaces the whole receiver array with the parsed one.
                                Mode_tblASK[] tmpASK = gson.fromJson(myResponse, Mode_tblASK[].class);
                                program._GridASK = tmpASK;
                                Intent iASK = new Intent(getContext(), actAskRec.class);
                                startActivity(iASK);
                                break;
                            case "alarm":
                                // The parsed alarm state is shared through program._tmpAlarm.
                                Model_Alarm alarm = gson.fromJson(myResponse,
                                        Model_Alarm.class);
                                program._tmpAlarm = alarm;
                                Intent iAlarm = new Intent(getContext(), actAlarm.class);
                                startActivity(iAlarm);
                                break;
                            case "p2p":
                                // The parsed P2P state is shared through program._tmpP2P.
                                Model_P2P tmpP2P = gson.fromJson(myResponse,
                                        Model_P2P.class);
                                program._tmpP2P = tmpP2P;
                                Intent iP2P = new Intent(getContext(), actPTP.class);
                                startActivity(iP2P);
                                break;
                            case "Network":
                                // Each field is copied into the Bundle under its own key;
                                // actNetwork receives these values only through the extras.
                                ModelNetwork tmpNetwork = gson.fromJson(myResponse,
                                        ModelNetwork.class);
                                Intent intent = new Intent(getContext(), actNetwork.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("ip", tmpNetwork.ip);
                                bundle.putString("netmask", tmpNetwork.netmask);
                                bundle.putString("gateway", tmpNetwork.gateway);
                                bundle.putString("network", tmpNetwork.network);
                                bundle.putString("hotspot_ssid", tmpNetwork.hotspot_ssid);
                                bundle.putString("hotspot_psk", tmpNetwork.hotspot_psk);
                                bundle.putString("dhcp_startip", tmpNetwork.dhcp_startip);
                                bundle.putString("dhcp_endip", tmpNetwork.dhcp_endip);
                                // The only boolean extra; the other network values are strings.
                                bundle.putBoolean("IsHideSSID", tmpNetwork.IsHideSSID);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;
                            case "favorite":
                                // Replaces the favorites array with the parsed one.
                                Model_Favorite[] tmpGFa = gson.fromJson(myResponse,
                                        Model_Favorite[].class);
                                program._gridFavorite = tmpGFa;
                                Intent iF = new Intent(getContext(), actFavorite.class);
                                startActivity(iF);
                                break;
                            case "DateTime":
                                // Date parts go in as ints and the time zone fields as strings; a
                                // missing int field in the JSON parses as 0.
                                ModelDateTime tmpDateTime = gson.fromJson(myResponse,
                                        ModelDateTime.class);
                                Intent intents = new Intent(getContext(), actDateTime.class);
                                Bundle bundles = new Bundle();
                                bundles.putInt("year", tmpDateTime.year);
                                bundles.putInt("month", tmpDateTime.month);
                                bundles.putInt("day", tmpDateTime.day);
                                bundles.putInt("hour", tmpDateTime.hour);
                                bundles.putInt("minute", tmpDateTime.minute);
                                bundles.putBoolean("IsAutoUpdate", tmpDateTime.IsAutoUpdate);
                                bundles.putString("timezone", tmpDateTime.timezone);
                                bundles.putString("zonename", tmpDateTime.zonename);
                                intents.putExtras(bundles);
                                startActivity(intents);
                                break;
                            // No model is parsed; any 2xx reply counts as success and the user
                            // stays on the grid.
                            case "setnrfbusy":
                                Toast.makeText(getContext(), "عملیات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                                break;
                        }
                        } catch (Exception e) {
                            // One generic toast covers every parsing or launch failure, and the
                            // dialog is already closed by this point.
                            Toast.makeText(getContext(), "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

}
