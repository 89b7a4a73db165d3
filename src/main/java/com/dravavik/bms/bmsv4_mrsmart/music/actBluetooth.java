/*
 * Screen that shows this phone's Bluetooth name and lists the devices the server reports as
 * paired. From here the user can send the name to the server, open the system Bluetooth settings,
 * open a music player, or pick a device to remove. Every server call goes through run, which posts
 * the current formBody with Basic credentials from program.Username and program.password. The
 * command string decides what the reply means: "add" only shows a confirmation toast, while any
 * other command is parsed as a JSON array of devices that replaces program._gridMusic and rebuilds
 * the grid. The list is reloaded in onCreate, on return from the settings screen, and after
 * actRemoveBTDevice reports RESULT_OK.
 */
package com.dravavik.bms.bmsv4_mrsmart.music;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Bluetooth_Device;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_MusicFiles;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class actBluetooth extends Activity {

    boolean IsSend = false;
    Dialog dialog;
    RequestBody formBody;
    GridView gridView1;
    public String DeviceName = "";
    /**
     * Set just before the Bluetooth settings screen is opened and cleared in onResume, so only the
     * return from that screen reloads the list. The onResume that follows onCreate sees false and
     * does not load twice.
     */
    public boolean IsGotoPair = false;

    TextView txtnamevamac;

    @Override
    public void onResume() {
        super.onResume();
        if (IsGotoPair) {
            IsGotoPair = false;
            // The list request posts program.MusicCurrentPath under the key path.
            formBody = new FormBody.Builder()
                    .add("path", program.MusicCurrentPath)
                    .build();
            dialog = ProgressDialog.show(actBluetooth.this, "", "Updating...", true);
            try {
                run("http://" + program.ip + "/music/api/get_bluetooth_paireddevice", "filelist");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the layout is inflated with it.
        if(!MainActivity.Theme)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);
        setContentView(R.layout.act_bluetooth);

        txtnamevamac = (TextView) findViewById(R.id.txtnamevamac);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String mDeviceName = mBluetoothAdapter.getName();
        // The name is read once here, so the add button sends the adapter name as it was when the
        // screen was created.
        DeviceName = mDeviceName;
        txtnamevamac.setText(mDeviceName);

        Button btnadd = (Button)findViewById(R.id.btnadd);
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This replaces whatever dialog the field held; the callback closes whichever
                // dialog the field refers to when the reply arrives.
                dialog = new Dialog(actBluetooth.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.progressdialog);
                dialog.setCancelable(false);
                dialog.show();

                IsSend = true;

                formBody = new FormBody.Builder()
                        .add("name", DeviceName)
                        .build();
                try {
                    // With the "add" command, the response handler shows only the confirmation
                    // toast and leaves the grid unchanged.
                    run("http://" + program.ip + "/music/api/set_bluetooth_name", "add");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        Button btnpari = (Button)findViewById(R.id.btnpari);
        btnpari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IsGotoPair = true;
                // An explicit component opens the Bluetooth screen of the system settings app, and
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                Intent i = new Intent(Intent.ACTION_MAIN, null);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.bluetooth.BluetoothSettings");
                i.setComponent(cn);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        Button btnplay = (Button)findViewById(R.id.btnplay);
        btnplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An implicit intent with this action string lets the system pick a music player.
                Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
                startActivity(intent);
            }
        });

        gridView1 = (GridView) findViewById(R.id.gridLocalMusic);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(actBluetooth.this, actRemoveBTDevice.class);
                Bundle b = new Bundle();
                // position indexes program._gridMusic directly, which matches the grid because the
                // adapter is built over that same list. title holds the device's mac address and
                // is passed under the key mac.
                b.putString("name", program._gridMusic.get(position).Name);
                b.putString("mac", program._gridMusic.get(position).title);
                intent.putExtras(b);
                startActivityForResult(intent, REQUEST_CODE_REMOVE_DEVICE);
            }
        });

        formBody = new FormBody.Builder()
                .add("path", program.MusicCurrentPath)
                .build();
        // ProgressDialog.show with indeterminate set to true puts up a spinner until the callback
        // hides it.
        dialog = ProgressDialog.show(actBluetooth.this, "", "Updating...", true);
        try {
            run("http://" + program.ip + "/music/api/get_bluetooth_paireddevice", "filelist");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This request code ties the removal screen's result to the reload in onActivityResult.
     */
    public static final int REQUEST_CODE_REMOVE_DEVICE = 1001;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_REMOVE_DEVICE) {
            // RESULT_CANCELED, sent by the removal screen's no button or by pressing back, skips
            // the reload.
            if (resultCode == RESULT_OK) {
                formBody = new FormBody.Builder()
                        .add("path", program.MusicCurrentPath)
                        .build();
                dialog = ProgressDialog.show(actBluetooth.this, "", "Updating...", true);
                try {
                    run("http://" + program.ip + "/music/api/get_bluetooth_paireddevice", "filelist");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void run(String url, final String command) throws IOException {
        OkHttpClient client = new OkHttpClient();

        String login=program.Username;
        String Password=program.password;
        String credential = Credentials.basic(login,Password);

        Request request;
        if(formBody!=null)
            request = new Request.Builder().url(url).post(formBody).header("Authorization",credential).build();
        else
            request = new Request.Builder().url(url).header("Authorization",credential).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                // The failure path only hides the dialog, so the same dialog object is still held
                // in the field afterwards.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actBluetooth.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                    }
                });

                call.cancel();
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the response to release the connection, then takes the
                // failure path with a message such as "HTTP 404", so the user sees the access
                // toast.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();
                        if(command.equals("add")) {
                            Toast.makeText(actBluetooth.this, "عملیات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            try {
                                Gson gson = new GsonBuilder().create();
                                // Gson maps the JSON array onto Model_Bluetooth_Device objects and
                                // reads their name and mac_address fields; for example, a reply
                                // with two objects yields two grid cells.
                                Model_Bluetooth_Device[] _result = gson.fromJson(myResponse, Model_Bluetooth_Device[].class);

                                // The shared list is cleared before it is refilled. If parsing
                                // fails after this point, for example on an empty body where Gson
                                // returns null and reading length throws, the list stays empty and
                                // the catch shows the music error toast.
                                program._gridMusic.clear();

                                for (int i = 0; i < _result.length; i++) {
                                    Model_MusicFiles bluetooth = new Model_MusicFiles();
                                    // Mode 10 makes Grid_music_local draw the Bluetooth icon, and
                                    // title carries the mac address that the removal screen
                                    // receives.
                                    bluetooth.Mode = 10;
                                    bluetooth.Name = _result[i].name.toString();
                                    bluetooth.title = _result[i].mac_address.toString();

                                    program._gridMusic.add(bluetooth);
                                }
                                // A new adapter is set on every reload, so the grid redraws from
                                // the refilled list.
                                Grid_music_local adapter = new Grid_music_local(actBluetooth.this, program._gridMusic);
                                gridView1.setAdapter(adapter);
                            } catch (Exception e) {
                                Toast.makeText(actBluetooth.this, "خطایی در بخش موسیقی رخ داده است", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

}
