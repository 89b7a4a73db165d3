/*
 * Asks the user to confirm a device reboot and, on yes, sends an authenticated GET to the reboot
 * endpoint on the host in program.ip while a progress dialog is shown. btnreoot_click creates the
 * dialog before run enqueues the request, and both OkHttp callbacks return to the UI thread to
 * close that same dialog. Any server reply ends the activity, whatever its status; a network
 * failure shows a toast and leaves the screen open.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class actRebootConfirm extends Activity {
    ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reboot_confirm);
    }

    public void btnreoot_click(View view) {
        // The dialog must exist before run is called, because either callback dereferences it when
        // the request completes.
        dialog = ProgressDialog.show(actRebootConfirm.this, "", "Get Update Status", true);
        try {
            run("http://" + program.ip + "/update/api/reboot", "Rebooting");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void btnno_click(View view) {
        finish();
    }

    /**
     * Builds a new client for each call and sends HTTP Basic credentials from the shared program
     * fields. The call is enqueued on OkHttp's background thread, so the click handler returns at
     * once.
     */
    void run(String url, final String MethodName) throws IOException {
        final OkHttpClient client = new OkHttpClient();
        String login = program.Username;
        String password = program.password;
        String credential = Credentials.basic(login, password);
        Request  request = new Request.Builder()
                .url(url)
                .header("Authorization", credential)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp invokes callbacks off the main thread, so toast and dialog work is posted
                // back with runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(actRebootConfirm.this, "امکان دسترسی وجود ندارد", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body consumes it, but its text is never inspected, so an error
                // status also counts as done and closes the screen.
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        dialog.hide();
                        finish();
                    }
                });
            }
        });
    }
}
