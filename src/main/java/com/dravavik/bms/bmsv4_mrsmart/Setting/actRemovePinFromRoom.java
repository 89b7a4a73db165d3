/*
 * Confirms removal of one pin from a room. The pin is identified by the roomid, tblpack and
 * tblpackpin extras, and its name and mac are shown for the user to check. On confirmation, those
 * three ids are posted as a form with Basic auth to RemPinfromRoom on program.ip while a progress
 * dialog is shown. A successful reply is parsed as ModeltblGroupRooms[] and replaces
 * program._gridGroupRooms; after that, the static flag actGroupRooms.IsUpdate is set and RESULT_OK
 * is returned. Errors show a toast and keep the screen open.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public class actRemovePinFromRoom  extends Activity {
    public String mac;
    public String Name;
    int roomid;
    int tblpack;
    int tblpackpin;
    ProgressDialog dialog;
    RequestBody formBody;
    boolean IsSend=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_remove_pin_from_room);
        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtTitle = (TextView) findViewById(R.id.txtSelectedGateway);
        txtTitle.setTypeface(tf);

        TextView devName = (TextView) findViewById(R.id.devName);
        TextView devMac = (TextView) findViewById(R.id.devMac);

        Bundle extras = getIntent().getExtras();
        // The string extras are only displayed. The three int extras default to 0 through getInt
        // when absent, and 0 is then sent as a real value.
        Name=extras.getString("name");
        mac=extras.getString("mac");
        roomid=extras.getInt("roomid");
        tblpack=extras.getInt("tblpack");
        tblpackpin=extras.getInt("tblpackpin");

        devName.setText(Name);
        devMac.setText(mac);
    }

    public void btnok_click(View view) {

        IsSend=true;

        // The server needs all three ids, the room plus both table ids, to pick the pin link to
        // remove; each is sent as its decimal string.
        formBody = new FormBody.Builder()
                .add("roomid", String.valueOf(roomid))
                .add("tblpack", String.valueOf(tblpack))
                .add("tblpackpin", String.valueOf(tblpackpin))
                .build();

        // The dialog is created before run, because both callbacks later hide it on the UI thread.
        dialog = ProgressDialog.show(actRemovePinFromRoom.this, "", "Removing ...", true);
        try {
            run("http://" + program.ip + "/rooms/api/RemPinfromRoom", "filelist");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void btnno_click(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
    }
    void run(String url, final String MethodName) throws IOException {
        final OkHttpClient client = new OkHttpClient();
        String login = program.Username;
        String password = program.password;
        String credential = Credentials.basic(login, password);
        // create your request
        Request request ;
        // btnok_click always sets formBody first, so the removal is sent as a POST.
        if(formBody!=null)
            request = new Request.Builder()
                    .url(url).post(formBody)
                    .header("Authorization", credential)
                    .build();
        else
            request = new Request.Builder()
                    .url(url)
                    .header("Authorization", credential)
                    .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(actRemovePinFromRoom.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();

                    }
                });
                // The failed call is cancelled and IsSend is reset, leaving the screen ready for
                // another tap.
                call.cancel();
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the response and goes through the same failure path as a
                // network error, so the body is never parsed.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.hide();
                        Gson gson = new GsonBuilder().create();
                        try {
                        // The reply holds the full updated room grouping, not a delta, and it
                        // replaces the shared array in one assignment.
                        program._gridGroupRooms = gson.fromJson(myResponse, ModeltblGroupRooms[].class);

                        Toast.makeText(actRemovePinFromRoom.this, "عملیات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK, null);
                        // The flag is set only after the new list is parsed and stored, so it is
                        // never raised while program._gridGroupRooms still holds stale data.
                        actGroupRooms.IsUpdate = true;
                        finish();
                        } catch (Exception e) {
                            // On a parse error, neither the shared list nor the flag changes, and
                            // the activity stays open so the user can retry.
                            Toast.makeText(actRemovePinFromRoom.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
