/*
 * Confirmation screen that actBluetooth starts for one paired device, showing the name and mac
 * address passed in the intent extras. The confirm button posts the mac address to the server's
 * removal endpoint through run, and any reply sets RESULT_OK and closes the screen so the caller
 * reloads its list. The cancel button returns RESULT_CANCELED at once. On a network failure it
 * shows a toast and stays open, so the user can retry or cancel.
 */
package com.dravavik.bms.bmsv4_mrsmart.music;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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

public class actRemoveBTDevice  extends Activity {

    public String Name;
    public String mac;
    boolean IsSend = false;
    ProgressDialog dialog;
    RequestBody formBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_remove_btdevice);

        TextView textName = (TextView)findViewById(R.id.devName);
        TextView textMac = (TextView)findViewById(R.id.devMac);

        // The extras must be present; actBluetooth always supplies both the name and mac keys.
        Bundle b = getIntent().getExtras();
        Name = b.getString("name");
        mac = b.getString("mac");

        textName.setText(Name);
        textMac.setText(mac);
    }

    public void btnok_click(View v) {
        IsSend = true;

            // The mac address is sent under the form key name.
            formBody = new FormBody.Builder()
                    .add("name", mac)
                    .build();
            dialog = ProgressDialog.show(actRemoveBTDevice.this, "", "Updating...", true);
            try {
                run("http://" + program.ip + "/music/api/remove_bluetooth_device", "filelist");
            } catch (IOException e) {
                e.printStackTrace();
            }

    }

    /**
     * Passing null as the data intent means actBluetooth receives only the result code.
     */
    public void btnno_click(View v){
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * The credentials come from the program fields that the login screen filled after a successful
     * login.
     */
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

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actRemoveBTDevice.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        // The dialog is only hidden, so a later confirm replaces it with a new
                        // ProgressDialog.
                        dialog.hide();
                    }
                });

                call.cancel();
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The status code is not checked here, so any HTTP reply, including an error
                // status, is treated as a completed removal.
                final String myResponse = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        Toast.makeText(actRemoveBTDevice.this, "عملیات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                        // RESULT_OK makes actBluetooth.onActivityResult fetch the paired-device
                        // list again.
                        setResult(RESULT_OK, null);
                        finish();
                    }
                });
            }
        });
    }
}
