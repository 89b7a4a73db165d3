/*
 * Asks the user to confirm a multi-delete for the id passed in the intent, posts that id to the
 * server, and replaces the shared output-device list with the server's reply. onCreate shows the
 * id, btnno_click cancels, and btnok_click shows a progress dialog, builds the form body, vibrates
 * and calls run. run posts asynchronously with basic auth from program's credentials, and its
 * callbacks hand dialog and list work back to the UI thread. The activity returns RESULT_OK and
 * closes only after the reply parses into a non-null array; otherwise it shows a toast and stays
 * open.
 */
package com.dravavik.bms.bmsv4_mrsmart.Package;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelOutput_Device;
import com.dravavik.bms.bmsv4_mrsmart.ProgressedDialog;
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

public class actRemoveMulti extends Activity {
    /**
     * Set by btnok_click before run is called, because both callbacks hide and dismiss this same
     * dialog.
     */
    Dialog dialog;
    /**
     * Built in btnok_click and read by run, which posts whatever body was assigned last.
     */
    RequestBody formBody;
    String id = "";
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_remove_multi);
        // The id string is shown as it is and later sent unchanged as the form's only field.
        id = getIntent().getExtras().getString("id");
        TextView txtIds = (TextView) findViewById(R.id.devName);
        txtIds.setText(id);
    }

    public void btnno_click(View view) {
        // Cancelling returns no data intent, so the caller only sees the result code.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    public void btnok_click(View view) {
        dialog = new Dialog(actRemoveMulti.this);
        ProgressedDialog.ShowDialog(dialog);
        formBody = new FormBody.Builder()
                .add("id", id)
                .build();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(80);
        try {
            // With enqueue, network errors reach the callback's onFailure rather than this catch.
            run("http://" + program.ip + "/OutputDevice/api/delmulti/", 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    void run(String url, final int j) throws IOException {
        OkHttpClient client = new OkHttpClient();
        // Credentials.basic builds the "Basic" header value from the username and password in
        // program.
        String credential = Credentials.basic(program.Username, program.password);
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .header("Authorization", credential)
                .build();
        // enqueue runs the call on OkHttp's dispatcher thread, so the callbacks cannot touch views
        // directly and go through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx reply such as 401 closes the body and goes through onFailure, so it
                // dismisses the dialog like a connection error, with no toast and the activity
                // left open.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }

                // The body is read here on the background thread, because the network read has to
                // be done before switching to the UI thread.
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();

                        try {
                            Gson gson = new GsonBuilder().create();
                            ModelOutput_Device[] tmpGridOutputDevice = gson.fromJson(myResponse, ModelOutput_Device[].class);
                            // Gson returns null for an empty or "null" reply, and raising an error
                            // here keeps the shared list from being cleared.
                            if (tmpGridOutputDevice == null) throw new IOException("no list");
                            // The list is cleared and refilled in place rather than reassigned, so
                            // adapters that hold the same list reference see the new contents.
                            program._gridOutputDevice.clear();
                            for (int i = 0; i < tmpGridOutputDevice.length; i++) {
                                program._gridOutputDevice.add(tmpGridOutputDevice[i]);
                            }
                            setResult(RESULT_OK, null);
                            finish();
                        } catch (Exception e) {
                            // Parse failures end up here before the list is cleared, so the
                            // previous list stays and the activity stays open for a retry.
                            Toast.makeText(actRemoveMulti.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

}
