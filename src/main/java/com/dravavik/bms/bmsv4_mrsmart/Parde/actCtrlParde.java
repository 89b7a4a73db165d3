/*
 * Sends one of three status commands for a single device and refreshes whichever shared model the
 * caller named in the "res" extra. onCreate reads the extras and sets RESULT_CANCELED in advance,
 * so leaving without a successful reply reports a cancel. Each button shows a progress dialog,
 * builds a form with status, result, roomid and id, vibrates, and posts to the same changeparde
 * endpoint through run. On a 2xx reply, run moves to the UI thread, sets RESULT_OK and parses the
 * body into the program field chosen by Res. The activity stays open afterwards, so several
 * commands can be sent before closing.
 */
package com.dravavik.bms.bmsv4_mrsmart.Parde;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelOutput_Device;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Favorite;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModeltblGroupRooms;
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

public class actCtrlParde extends Activity {

    RequestBody formBody;
    String name;
    int id;
    int roomid;
    boolean IsSend = false;
    ProgressDialog dialog;
    /**
     * Decides both the "result" form field and how the reply is parsed. The handled values are
     * "parde", "favorite" and "roompin", and any other value leaves shared state unchanged.
     */
    String Res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ctrl_parde);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("name");
            // If the caller leaves out roomid, as actParde does, getInt returns 0 and "0" is sent.
            roomid = extras.getInt("roomid");
            Res = extras.getString("res");
            id = extras.getInt("id");
        }
        // Set before any command so that the back button or btncans_click reports a cancel unless
        // a reply later sets RESULT_OK.
        this.setResult(RESULT_CANCELED, null);
    }

    public void btncans_click(View view) {
        finish();
    }

    public void btnOpen_click(View view) {
        // An indeterminate dialog kept in the field so the callbacks can hide it. Each press
        // replaces the previous reference.
        dialog = ProgressDialog.show(actCtrlParde.this, "", "Change Status...",
                true);
        // Open sends status "0", Stop sends "2" and Close sends "1". The other three fields are
        // the same for all three buttons.
        formBody = new FormBody.Builder()
                .add("status", "0")
                .add("result", Res)
                .add("roomid", String.valueOf(roomid))
                .add("id", String.valueOf(id))
                .build();
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(80);
        try {
            run("http://" + program.ip + "/Parde/api/changeparde/", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void btnStop_click(View view) {
        dialog = ProgressDialog.show(actCtrlParde.this, "", "Change Status...",
                true);
        formBody = new FormBody.Builder()
                .add("status", "2")
                .add("result", Res)
                .add("roomid", String.valueOf(roomid))
                .add("id", String.valueOf(id))
                .build();
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(80);
        try {
            run("http://" + program.ip + "/Parde/api/changeparde/", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void btnClose_click(View view) {
        dialog = ProgressDialog.show(actCtrlParde.this, "", "Change Status...",
                true);
        formBody = new FormBody.Builder()
                .add("status", "1")
                .add("roomid", String.valueOf(roomid))
                .add("result", Res)
                .add("id", String.valueOf(id))
                .build();
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(80);
        try {
            run("http://" + program.ip + "/Parde/api/changeparde/", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current formBody, so the button handler must assign it before calling.
     */
    void run(String url, final String threadID) throws IOException {
        OkHttpClient client = new OkHttpClient();
        String credential = Credentials.basic(program.Username, program.password);
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .header("Authorization", credential)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure only hides the dialog, with no toast, and the result code
                        // stays as it last was.
                        dialog.hide();
                    }
                });
                call.cancel();
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx status closes the body and is handled through onFailure with the code
                // in the message.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }

                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // RESULT_OK is set before parsing, so even when parsing fails the caller
                        // gets OK and rebuilds its view from the shared state.
                        setResult(RESULT_OK, null);
                        Gson gson = new GsonBuilder().create();
                        try {
                            // Res must be non-null here, otherwise equals throws inside the try
                            // and only the toast appears.
                            if (Res.equals("parde")) {
                                ModelOutput_Device[] tmpGridOutputDevice = gson.fromJson(myResponse, ModelOutput_Device[].class);
                                // The list is refilled in place, so a Grid_Parde built on this
                                // list shows the new statuses.
                                program._gridOutputDevice.clear();
                                for (int i = 0; i < tmpGridOutputDevice.length; i++) {
                                    program._gridOutputDevice.add(tmpGridOutputDevice[i]);
                                }

                            } else if (Res.equals("favorite")) {
                                // The array field is reassigned as a whole, so anyone holding the
                                // old array keeps the old data.
                                program._gridFavorite = gson.fromJson(myResponse, Model_Favorite[].class);

                            } else if (Res.equals("roompin")) {
                                program._tmpGroupRoom = gson.fromJson(myResponse, ModeltblGroupRooms.class);
                            }
                        } catch (Exception e) {
                            // The dialog is still hidden after the toast, because the lines below
                            // run after the catch.
                            Toast.makeText(actCtrlParde.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }
                        IsSend = false;
                        dialog.hide();
                    }
                });
            }
        });
    }

}
