/*
 * Lets the user manage the controller's Bluetooth from this screen: send this phone's adapter
 * name, open the system Bluetooth settings to pair, start a music player, and view the
 * controller's paired devices in a grid. The device list is requested from
 * get_bluetooth_paireddevice in three cases: when the view is created, on the first resume after
 * leaving for the settings screen, and after the removal screen returns RESULT_OK. Each caller
 * sets formBody and opens the dialog before calling run. The callback then branches on the command
 * string: "add" only shows a success toast, while any other command parses a JSON device array
 * into program._gridMusic and rebinds the grid.
 */
package com.dravavik.bms.bmsv4_mrsmart.music;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public class frag_music_bluetooth extends Fragment {

    GridView gridView1;
    /**
     * Set by each caller just before run and read by run to build a POST; it is replaced on every
     * request.
     */
    RequestBody formBody;
    ProgressDialog dialog;
    boolean IsSend = false;
    /**
     * Filled from the local Bluetooth adapter's name in onCreateView and sent by the add button.
     */
    public String DeviceName = "";
    TextView txtnamevamac;
    /**
     * Set when leaving for the Bluetooth settings screen so that onResume knows to refresh the
     * list on return.
     */
    public boolean IsGotoPair = false;
    /**
     * Matched in onActivityResult to recognise results coming back from the device-removal screen.
     */
    public static final int REQUEST_CODE_REMOVE_DEVICE = 1001;

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when the fragment is first shown, but the flag starts false, so that
        // first load comes only from onCreateView.
        if (IsGotoPair) {
            // Cleared before the request so that later resumes do not refetch until the pair
            // button is pressed again.
            IsGotoPair = false;
            formBody = new FormBody.Builder()
                    .add("path", program.MusicCurrentPath)
                    .build();
            dialog = ProgressDialog.show(getContext(), "", "Updating...", true);
            try {
                run("http://" + program.ip + "/music/api/get_bluetooth_paireddevice", "filelist");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_music_bluetooth, container, false);

        txtnamevamac = (TextView) view.findViewById(R.id.txtnamevamac);
        DeviceName = BluetoothAdapter.getDefaultAdapter().getName();
        txtnamevamac.setText(DeviceName);
        Button btnadd = (Button) view.findViewById(R.id.btnadd);
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = ProgressDialog.show(getContext(), "", "Add Item ...", true);
                // The command "add" makes run's callback show a success toast instead of parsing a
                // device list.
                IsSend = true;
                formBody = new FormBody.Builder()
                        .add("name", DeviceName)
                        .build();
                try {
                    run("http://" + program.ip + "/music/api/set_bluetooth_name", "add");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        Button btnpari = (Button) view.findViewById(R.id.btnpari);
        btnpari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving so that onResume refreshes the paired list when the user
                // comes back from Settings.
                IsGotoPair = true;

                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Opens the Bluetooth screen of the system Settings app by its explicit component;
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.bluetooth.BluetoothSettings");
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        Button btnplay = (Button) view.findViewById(R.id.btnplay);
        btnplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
                startActivity(intent);
            }
        });

        gridView1 = (GridView) view.findViewById(R.id.gridLocalMusic);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Each row stores the device name in Name and its MAC address in title, set in
                // run's callback; both are passed to the removal screen as "name" and "mac".
                Intent intent = new Intent(getContext(), actRemoveBTDevice.class);
                Bundle b = new Bundle();
                b.putString("name", program._gridMusic.get(position).Name);
                b.putString("mac", program._gridMusic.get(position).title);
                intent.putExtras(b);
                startActivityForResult(intent, REQUEST_CODE_REMOVE_DEVICE);
            }
        });

        // Initial load of the paired list; the result is applied to gridView1, which is assigned
        // above before run can call back.
        formBody = new FormBody.Builder()
                .add("path", program.MusicCurrentPath)
                .build();
        dialog = ProgressDialog.show(getContext(), "", "Updating...", true);
        try {
            run("http://" + program.ip + "/music/api/get_bluetooth_paireddevice", "filelist");
        } catch (IOException e) {
            e.printStackTrace();
        }


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_REMOVE_DEVICE) {
            // Only RESULT_OK from the removal screen triggers a refresh; any other result leaves
            // the current list unchanged.
            if (resultCode == Activity.RESULT_OK) {
                formBody = new FormBody.Builder()
                        .add("path", program.MusicCurrentPath)
                        .build();
                dialog = ProgressDialog.show(getContext(), "", "Updating...", true);
                try {
                    run("http://" + program.ip + "/music/api/get_bluetooth_paireddevice", "filelist");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Builds the request with HTTP Basic credentials and the current formBody, then handles the
     * reply on the UI thread according to command.
     */
    void run(String url, final String command) throws IOException {
        OkHttpClient client = new OkHttpClient();
        String credential = Credentials.basic(program.Username, program.password);
        Request request;
        if (formBody != null) {
            request = new Request.Builder().url(url).post(formBody).header("Authorization", credential).build();
        } else {
            request = new Request.Builder().url(url).header("Authorization", credential).build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Toast.makeText(getContext(), "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                    }
                });
                call.cancel();
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A response with a non-2xx status is closed and passed to onFailure, so the user
                // sees the same error toast; for example, a 401 becomes an IOException with the
                // message "HTTP 401".
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                // The body is read here on the worker thread, because it can be read only once and
                // the Runnable needs the text after the response is gone.
                final String myResponse = response.body().string();//don't use .toString

                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        if (command.equals("add")) {
                            Toast.makeText(getContext(), "عملیات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                Gson gson = new GsonBuilder().create();
                                // Expects a JSON array of objects with name and mac_address
                                // fields; for example, an array of two objects becomes two grid
                                // rows.
                                Model_Bluetooth_Device[] devices = gson.fromJson(myResponse, Model_Bluetooth_Device[].class);

                                // Clearing first means the shared list holds only the devices from
                                // this response, never stale or duplicate entries.
                                program._gridMusic.clear();

                                for (int i = 0; i < devices.length; i++) {
                                    Model_MusicFiles musicfiles = new Model_MusicFiles();
                                    musicfiles.Mode = 10;
                                    musicfiles.Name = devices[i].name.toString();
                                    musicfiles.title = devices[i].mac_address.toString();
                                    program._gridMusic.add(musicfiles);
                                }
                                // A new adapter is set on each refresh, so the grid redraws from
                                // the refilled list.
                                Grid_music_local adpter = new Grid_music_local(getActivity(), program._gridMusic);
                                gridView1.setAdapter(adpter);
                            } catch (Exception e) {
                                Toast.makeText(getContext(), "خطایی در بخش موسیقی رخ داده است", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }


}
