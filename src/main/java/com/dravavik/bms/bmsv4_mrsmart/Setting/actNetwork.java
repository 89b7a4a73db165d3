/*
 * Shows the gateway's network settings from intent extras in eight text fields and a checkbox.
 * btnok_click blocks repeat taps with IsSend, shows a progress dialog that cannot be cancelled,
 * builds formBody from the fields, and calls run. run posts formBody with Basic authentication on
 * OkHttp's background thread; both callbacks switch back to the UI thread with runOnUiThread
 * before touching views. A failed call unlocks the screen for a retry, while any answer closes the
 * screen after a result toast.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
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

/**
 * Network settings of the gateway. frag_setting passes the ModelNetwork values as extras; save
 * posts them to /Network/api/SaveNetworkInfo, which answers "ok".
 */
public class actNetwork extends Activity {

    EditText txtip, txtnetmask, txtgateway, txtnetwork, txtssid, txtpsk, txtdhcpstart, txtdhcpend;
    CheckBox chkHideSSID;
    /**
     * True from the tap on OK until a network failure; while it is true, further taps are ignored
     * so the settings are not posted twice.
     */
    boolean IsSend = false;
    Dialog dialog;
    /**
     * Built in btnok_click and read by run, so it must be set before run is called.
     */
    RequestBody formBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MainActivity.Theme) {
            setTheme(R.style.SpinnerAlertDialog);
        } else {
            setTheme(R.style.SpinnerAlertDialogDark);
        }
        setContentView(R.layout.act_network);

        Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtTitle = (TextView) findViewById(R.id.txtSelectedGateway);
        txtTitle.setTypeface(face);

        txtip = (EditText) findViewById(R.id.txtip);
        txtnetmask = (EditText) findViewById(R.id.txtnetmask);
        txtgateway = (EditText) findViewById(R.id.txtgateway);
        txtnetwork = (EditText) findViewById(R.id.txtnetwork);
        txtssid = (EditText) findViewById(R.id.txtssid);
        txtpsk = (EditText) findViewById(R.id.txtpsk);
        txtdhcpstart = (EditText) findViewById(R.id.txtdhcpstart);
        txtdhcpend = (EditText) findViewById(R.id.txtdhcpend);
        chkHideSSID = (CheckBox) findViewById(R.id.chkHideSSID);

        Bundle extras = getIntent().getExtras();
        // getBoolean gives false for a missing "IsHideSSID", so the box starts unchecked.
        if (extras != null) {
            txtip.setText(extras.getString("ip"));
            txtnetmask.setText(extras.getString("netmask"));
            txtgateway.setText(extras.getString("gateway"));
            txtnetwork.setText(extras.getString("network"));
            txtssid.setText(extras.getString("hotspot_ssid"));
            txtpsk.setText(extras.getString("hotspot_psk"));
            txtdhcpstart.setText(extras.getString("dhcp_startip"));
            txtdhcpend.setText(extras.getString("dhcp_endip"));
            chkHideSSID.setChecked(extras.getBoolean("IsHideSSID"));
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
        // Not cancellable, so only the callbacks can dismiss it; the user cannot skip past a
        // request that is still running.
        dialog.setCancelable(false);
        dialog.show();

        // IsHideSSID is sent as the text "true" or "false" via String.valueOf.
        formBody = new FormBody.Builder()
                .add("ip", txtip.getText().toString())
                .add("netmask", txtnetmask.getText().toString())
                .add("gateway", txtgateway.getText().toString())
                .add("network", txtnetwork.getText().toString())
                .add("dhcp_startip", txtdhcpstart.getText().toString())
                .add("dhcp_endip", txtdhcpend.getText().toString())
                .add("hotspot_ssid", txtssid.getText().toString())
                .add("hotspot_psk", txtpsk.getText().toString())
                .add("IsHideSSID", String.valueOf(chkHideSSID.isChecked()))
                .build();
        try {
            run("http://" + program.ip + "/Network/api/SaveNetworkInfo");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void run(String URL) throws IOException {
        // A new OkHttpClient is built for each save.
        OkHttpClient client = new OkHttpClient();

        // Credentials.basic builds the header value "Basic " plus the base64 of "user:password".
        String basicAuth = Credentials.basic(program.Username, program.password);

        Request request = new Request.Builder()
                .url(URL)
                .post(formBody)
                .header("Authorization", basicAuth)
                .build();
        // enqueue returns at once; the callbacks run later on an OkHttp thread, which is why every
        // view change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actNetwork.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        // Reset only on failure, so the user can press OK again after a network
                        // error.
                        IsSend = false;
                    }
                });
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body is read here, on the background thread, before switching to the UI
                // thread; string() consumes the body.
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // Only the exact text "ok" counts as saved; any other body, such as an
                        // error page, gives the error toast.
                        if (myResponse.equals("ok")) {
                            Toast.makeText(actNetwork.this, "تغییرات پس از ریبوت اعمال خواهد شد", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(actNetwork.this, "ذخیره تنظیمات با خطا مواجه گردید", Toast.LENGTH_SHORT).show();
                        }
                        // The screen closes after either answer, so IsSend is never reset on this
                        // path.
                        finish();
                    }
                });

            }
        });
    }

}
