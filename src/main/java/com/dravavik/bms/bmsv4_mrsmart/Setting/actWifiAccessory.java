/*
 * Edits three on/off options for the device's WiFi role, read from program._tmpWifiAccessory:
 * repeater, master and connect-to-access-point. Pressing OK posts all three as "true"/"false" form
 * values to /saveSetting with Basic credentials, and the screen closes once the device accepts
 * them. A network error, a non-2xx status or a refused-login body all go through the same failure
 * path, which shows a toast and re-enables the OK button.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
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

public class actWifiAccessory extends Activity
{
    CheckBox chkisRepeater;
    CheckBox chkIsConnecttoap;
    CheckBox chkIsMaster;
    Dialog dialog;
    RequestBody formBody;
    /**
     * Blocks duplicate saves; it is cleared only in the failure path, since success finishes the
     * activity.
     */
    boolean IsSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (MainActivity.Theme == false)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);
        setContentView(R.layout.act_wifi_accessory);

        chkisRepeater=(CheckBox) findViewById(R.id.chkisRepeater);
        chkIsConnecttoap=(CheckBox) findViewById(R.id.chkIsConnecttoap);
        chkIsMaster=(CheckBox) findViewById(R.id.chkIsMaster);

        // Only true values check a box; a false value leaves the box in whatever state the layout
        // gives it.
        if (program._tmpWifiAccessory.Repeater == true) chkisRepeater.setChecked(true);
        if (program._tmpWifiAccessory.IsMaster == true) chkIsMaster.setChecked(true);
        if (program._tmpWifiAccessory.contoap == true) chkIsConnecttoap.setChecked(true);
    }

    public void btnok_click(View view)
    {
        if (IsSend == true)
            return;

        IsSend = true;
        dialog =new Dialog(actWifiAccessory.this);
        dialog .requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog .getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog .setContentView(R.layout.progressdialog);
        dialog .setCancelable(false);
        dialog .show();

        // String.valueOf on isChecked sends the text "true" or "false" for each option, not
        // "1"/"0".
        formBody = new FormBody.Builder().add("Repeater", String.valueOf(chkisRepeater.isChecked())).add("IsMaster", String.valueOf(chkIsMaster.isChecked())).add("contoap", String.valueOf(chkIsConnecttoap.isChecked())).build();
        try {
            String url = "http://" + program.ip + "/saveSetting";
            run(url, "changerele");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void btncans_click(View view)
    {
        finish();
    }

    /**
     * Always POSTs the form built by btnok_click, so formBody must be set before this is called;
     * the command argument is not read here.
     */
    void run(final String url, final String command) throws IOException
    {
        OkHttpClient client = new OkHttpClient();

        String credential = Credentials.basic(program.Username, program.password);
        Request request = new Request.Builder().url(url).post(formBody).header("Authorization", credential).build();
        // The request is enqueued, so callbacks arrive on an OkHttp worker thread and the toast
        // and dialog calls are posted back to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                actWifiAccessory.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actWifiAccessory.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                call.cancel();
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx reply is closed and passed to onFailure, so the user gets the same
                // failure toast and IsSend is cleared for a retry.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                // A refused login is answered 200 with this text; nothing is saved then.
                if (response.body().string().equals("username and password is incorrect")) { onFailure(call, new IOException("login refused")); return; }

                actWifiAccessory.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reached only after both checks pass; it closes the progress dialog,
                        // shows the success toast and finishes the activity.
                        dialog.dismiss();
                        dialog.hide();
                        Toast.makeText(actWifiAccessory.this, "عملیات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }
}
