/*
 * Joins the device at program.ip to a Wi-Fi network. The SSID arrives as the "ssid" extra and the
 * user types a password; bntconncet_click posts both as a form, with basic auth, to the Network
 * ConnectToAP endpoint. On any reply the dialog is hidden and the activity finishes, with a toast
 * only when the body is exactly "ok". A network failure shows a toast and leaves the screen open.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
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

public class actConnectToWifi extends AppCompatActivity {

    EditText txtpassword;
    TextView txtssid;
    RequestBody formBody;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_connect_to_wifi);

        Intent intent = getIntent();
        // getExtras returns null when the starting Intent carried none, so this screen must be
        // launched with an "ssid" extra.
        Bundle extras=intent.getExtras();

        txtpassword=(EditText)findViewById(R.id.txtpassword);
        txtssid=(TextView)findViewById(R.id.txtssid);
        txtssid.setText(extras.getString("ssid"));


    }

    public void bntconncet_click(View view){
        // Passwords shorter than five characters are rejected before any request, e.g. "abcd" (4)
        // shows the toast while "abcde" (5) goes through.
        if(txtpassword.getText().length()<5){
            Toast.makeText(actConnectToWifi.this,"Invalid Password",Toast.LENGTH_SHORT).show();
            return;
        }



        // Indeterminate progress dialog shown before the request and hidden in either callback.
        dialog = ProgressDialog.show(this, "", "Connecting ...", true);
        formBody = new FormBody.Builder()
                .add("ssid",txtssid.getText().toString())
                .add("password", txtpassword.getText().toString())
                .build();
        // formBody is set on the line above, so run takes its POST branch here.
        try { run("http://"+program.ip+"/Network/api/ConnectToAP");} catch (IOException e) {e.printStackTrace();}

    }

    public void bntcancel_click(View view){
        finish();
    }

    void run(String URL) throws IOException {
        OkHttpClient client = new OkHttpClient();

        String basicAuth = Credentials.basic(program.Username, program.password);
        Request request;

        // The GET branch applies only if run is called while formBody is still null.
        if(formBody!=null){
            request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .header("Authorization", basicAuth)
                    .build();
        }else{
            request = new Request.Builder()
                    .url(URL)

                    .header("Authorization", basicAuth)
                    .build();

        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(actConnectToWifi.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();


                    }
                });
                call.cancel();

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The status code is not checked, so the body of any response, error pages
                // included, is read and compared with "ok".
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        dialog.hide();
                        // Exact, case-sensitive match: "OK" or "ok" with a trailing newline shows
                        // no toast, but the screen still finishes.
                        if(myResponse.equals("ok")){
                            Toast.makeText(actConnectToWifi.this, "تغییرات پس از ریبوت اعمال خواهد شد", Toast.LENGTH_SHORT).show();

                        }
                        finish();




                    }
                });

            }
        });
    }



}
