/*
 * Confirms and runs one scenario on the gateway. onCreate fills the name and command-count labels
 * and keeps the scenario id from the launching intent. The OK button posts that id to the
 * gateway's execsenario endpoint with Basic credentials from program. A progress dialog stays up
 * while OkHttp runs the call on its own thread, and the callbacks return to the UI thread to show
 * the outcome. Only a successful reply that is not the credential-error text finishes the
 * activity; Cancel finishes at once with RESULT_CANCELED.
 */
package com.dravavik.bms.bmsv4_mrsmart.Senario;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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

public class actExecuteSenario extends Activity {

    /**
     * Scenario id read from the "senid" extra and sent as the "id" form field.
     */
    int Senarioid;

    /**
     * When this is null, run sends a GET instead of a POST; btnok_click always sets it first, so
     * the execute call here is a POST.
     */
    RequestBody formBody;
    Dialog dialog;
    boolean IsSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!MainActivity.Theme) {
            // The theme must be set before setContentView so the layout inflates with the light or
            // dark style chosen by MainActivity.Theme.
            setTheme(R.style.SpinnerAlertDialog);} else {setTheme(R.style.SpinnerAlertDialogDark);}

        setContentView(R.layout.act_execute_senario);
        Typeface fontavarm = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtv = (TextView) this.findViewById(R.id.txtSelectedGateway);
        txtv.setTypeface(fontavarm);

        TextView tname = (TextView) findViewById(R.id.devName);
        TextView tcount = (TextView) findViewById(R.id.devMac);

        // Extras are read without a null check, so the launching intent must carry them; a missing
        // "senid" int reads as 0.
        Bundle extras = getIntent().getExtras();
        tname.setText(extras.getString("name"));
        tcount.setText(extras.getString("countcommand"));
        Senarioid = extras.getInt("senid");
    }

    public void btnno_click(View v) {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    public void btnok_click(View v) {
        IsSend = true;

        formBody = new FormBody.Builder()
                .add("id", String.valueOf(Senarioid))
                .build();

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        // Non-cancelable, so Back cannot close the dialog; only the network callbacks hide it.
        dialog.setCancelable(false);
        dialog.show();
        try {
            run("http://" + program.ip + "/Senario/api/execsenario", "filelist");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a client per call and enqueues the request, so this returns at once and the result
     * arrives later on an OkHttp worker thread.
     */
    void run(String url, String command) throws IOException {

        final OkHttpClient client = new OkHttpClient();

        // Credentials.basic encodes username:password into a Basic Authorization header value,
        // which is attached to the request.
        String basicAuthString = Credentials.basic(program.Username, program.password);

        final Request request;
        if (formBody != null)
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", basicAuthString)
                    .build();
        else request = new Request.Builder()
                .url(url)
                .header("Authorization", basicAuthString)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the UI thread, so the toast and dialog work is posted
                // to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actExecuteSenario.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                    }
                });
                call.cancel();
                IsSend = false;

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Non-2xx replies are closed and routed through onFailure, so the user sees the
                // same message as a lost connection; for example, status 401 becomes IOException
                // "HTTP 401".
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                // The gateway can answer 200 with this plain-text error, so the body is compared
                // exactly and treated as a failure; string() consumes the body, so it can be read
                // only once.
                if (response.body().string().equals("username and password is incorrect")) { onFailure(call, new IOException("username and password is incorrect")); return; }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsSend = false;
                        dialog.hide();
                        dialog.dismiss();
                        Toast.makeText(actExecuteSenario.this, "سناریو انتحابی با موفقیت اجرا گردید", Toast.LENGTH_SHORT).show();
                        // No setResult call precedes this, so the caller receives the default
                        // RESULT_CANCELED.
                        finish();
                    }
                });
            }
        });
    }
}
