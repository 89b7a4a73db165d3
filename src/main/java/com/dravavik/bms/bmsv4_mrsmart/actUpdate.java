/*
 * Shows the gateway update details held in program._tmpupdate next to this app's own versionName,
 * and can ask the gateway to install the latest version. btnUpdate_click refuses when can_update
 * is false. Otherwise it builds a form with the shown latest version and passes it to run, which
 * POSTs it with basic auth through OkHttp and closes the progress dialog on the UI thread. Only
 * the exact reply text "update successfully" counts as success and closes the screen.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class actUpdate extends Activity {
    TextView txtcurrentversionandroid, txtcurrentversion, txtlastversion, txtfilesize;
    /**
     * Assigned only in btnUpdate_click, so it is non-null whenever run is reached.
     */
    RequestBody formBody;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update);
        txtcurrentversion = (TextView) findViewById(R.id.txtcurrentversion);
        txtlastversion = (TextView) findViewById(R.id.txtlastversion);
        txtfilesize = (TextView) findViewById(R.id.txtfilesize);
        txtcurrentversionandroid = (TextView) findViewById(R.id.txtcurrentversionandroid);
        // program._tmpupdate must be filled before this screen opens, because all three fields are
        // read from it here.
        txtcurrentversion.setText(program._tmpupdate.current_version);
        txtlastversion.setText(program._tmpupdate.last_version);
        txtfilesize.setText(program._tmpupdate.size);
        String version = "";
        try {
            // The installed package's versionName. If the lookup throws, the text view keeps its
            // layout default.
            version = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
            txtcurrentversionandroid.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void btncancel_click(View view) {
        finish();
    }

    public void btnUpdate_click(View view) {
        if (program._tmpupdate.can_update == false) {
            Toast.makeText(actUpdate.this, "امکان بروزرسانی وجود ندارد", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog = ProgressDialog.show(actUpdate.this, "", "Updating", true);
        formBody = new FormBody.Builder()
                .add("version", txtlastversion.getText().toString())
                .build();
        try {
            String url = "http://" + program.ip + "/update/api/update";
            run(url, "update");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void run(String url, final String command) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = null;
        String credential = Credentials.basic(program.Username, program.password);
        // In this class run is called only after formBody has been set, so this branch is taken
        // and the request is a POST.
        if (formBody != null)
            request = new Request.Builder().url(url).post(formBody).header("Authorization", credential).build();
        else
            request = new Request.Builder().url(url).header("Authorization", credential).build();
        // Callbacks arrive on a background thread, so dismissing the dialog and showing toasts are
        // posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actUpdate.this, "امکان دسترسی وجود ندارد", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                call.cancel();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read without checking the HTTP status, so any reply text goes on to
                // the comparison below.
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();
                        // Exact, case-sensitive match. Any other body, even one that differs only
                        // by whitespace, shows the error toast and leaves the screen open.
                        if (myResponse.equals("update successfully")){
                            Toast.makeText(actUpdate.this, "عملیات بروزرسانی بعد از راه اندازی مجدد اعمال می شود", Toast.LENGTH_SHORT).show();
                            actUpdate.this.finish();
                        }else
                            Toast.makeText(actUpdate.this, "عملیات بروزرسانی با خطا مواجه گردید", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

}
