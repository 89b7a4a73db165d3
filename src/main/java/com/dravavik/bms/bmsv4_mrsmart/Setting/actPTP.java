/*
 * Fills a switch, four text fields and a status label from program._tmpP2P, so that value must
 * already be set when the screen opens. btnok_click blocks repeat taps with IsSend, shows a
 * progress dialog that cannot be cancelled, and builds formBody. It then vibrates for 80 ms and
 * calls run, which posts with Basic authentication on OkHttp's thread. The reply is parsed as
 * Model_P2P on the UI thread. A parsed reply replaces program._tmpP2P and closes the screen; a
 * network failure or an unreadable reply unlocks the screen for another try.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_P2P;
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

/**
 * P2P (remote access) settings of the gateway, program._tmpP2P read by frag_setting. Save posts
 * the Model_P2P keys to /p2p/api/setstatus and keeps the stored values the gateway returns.
 */
public class actPTP extends Activity {

    Switch chkActive;
    EditText txtuser, txtpassword, txtstartport, txtip;
    TextView txtstatus;
    /**
     * Set on the first tap and cleared only by a failure or an unreadable reply, so one save is in
     * flight at a time.
     */
    boolean IsSend = false;
    Dialog dialog;
    /**
     * Written by btnok_click just before run reads it.
     */
    RequestBody formBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView; MainActivity.Theme true selects the
        // dark style.
        if (!MainActivity.Theme) {
            setTheme(R.style.SpinnerAlertDialog);
        } else {
            setTheme(R.style.SpinnerAlertDialogDark);
        }
        setContentView(R.layout.act_ptp);

        Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtTitle = (TextView) findViewById(R.id.txtSelectedGateway);
        txtTitle.setTypeface(face);

        chkActive = (Switch) findViewById(R.id.chkActive);
        txtuser = (EditText) findViewById(R.id.txtuser);
        txtpassword = (EditText) findViewById(R.id.txtpassword);
        txtstartport = (EditText) findViewById(R.id.txtstartport);
        txtip = (EditText) findViewById(R.id.txtip);
        txtstatus = (TextView) findViewById(R.id.txtstatus);

        // Only the value 1 turns the switch on; any other value shows it off.
        chkActive.setChecked(program._tmpP2P.p2p_IsActive == 1);
        txtuser.setText(program._tmpP2P.p2p_user);
        txtpassword.setText(program._tmpP2P.p2p_password);
        txtstartport.setText(program._tmpP2P.p2p_startport);
        txtip.setText(program._tmpP2P.p2p_ip);
        // p2p_Status 1 shows "connected", and every other value shows "not connected".
        if (program._tmpP2P.p2p_Status == 1) {
            txtstatus.setText("متصل");
        } else {
            txtstatus.setText("متصل نیست");
        }
    }

    public void btncans_click(View view) {
        finish();
    }

    public void btnok_click(View view) {
        if (IsSend) {
            return;
        }
        IsSend = true;

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();

        // Sent as "1" or "0", the same encoding onCreate reads back from p2p_IsActive.
        String isactive = "0";
        if (chkActive.isChecked()) {
            isactive = "1";
        }
        formBody = new FormBody.Builder()
                .add("p2p_IsActive", isactive)
                .add("p2p_user", txtuser.getText().toString())
                .add("p2p_password", txtpassword.getText().toString())
                .add("p2p_startport", txtstartport.getText().toString())
                .add("p2p_ip", txtip.getText().toString())
                .build();

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(80);
        try {
            run("http://" + program.ip + "/p2p/api/setstatus");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void run(String URL) throws IOException {
        OkHttpClient client = new OkHttpClient();

        // Credentials.basic yields "Basic " plus the base64 of "user:password" for the
        // Authorization header.
        String basicAuth = Credentials.basic(program.Username, program.password);

        Request request = new Request.Builder()
                .url(URL)
                .post(formBody)
                .header("Authorization", basicAuth)
                .build();
        // The callbacks run on an OkHttp thread, so the UI work inside them is posted with
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actPTP.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        // A network failure unlocks the screen so OK can be pressed again.
                        IsSend = false;
                    }
                });
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // string() reads the whole body on the background thread; only the resulting text
                // is passed to the UI thread.
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Model_P2P tmp = null;
                        try {
                            // Gson throws on malformed JSON and returns null for an empty body;
                            // both leave tmp null.
                            tmp = new GsonBuilder().create().fromJson(myResponse, Model_P2P.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // For a reply that cannot be read the dialog is already dismissed, so
                        // clearing IsSend and returning lets the user retry with the form
                        // unchanged.
                        if (tmp == null) {
                            Toast.makeText(actPTP.this, "در دریافت اطلاعات خطایی رخ داده", Toast.LENGTH_SHORT).show();
                            IsSend = false;
                            return;
                        }
                        // Stores the values the gateway sent back, not the typed ones, so the next
                        // reader of program._tmpP2P sees what the gateway actually saved.
                        program._tmpP2P = tmp;
                        Toast.makeText(actPTP.this, "عملیات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

            }
        });
    }

}
