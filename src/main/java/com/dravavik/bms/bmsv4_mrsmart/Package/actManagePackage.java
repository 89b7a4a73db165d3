/*
 * Edits or deletes one package entry of the shared program._gridOutputDevice list through the
 * server's REST API. onCreate reads the list index and the server id from the launching intent and
 * fills the name field and mode spinner from that entry. The save and delete buttons set the
 * shared formBody field, built or null, and then call run, which picks PUT or DELETE from it. The
 * asynchronous callback hides the progress dialog, then on the UI thread either removes the entry
 * or copies the returned name and mode into it, and finishes with RESULT_OK so the caller rebuilds
 * its grid.
 */
package com.dravavik.bms.bmsv4_mrsmart.Package;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelOutput_Device;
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

public class actManagePackage extends Activity {


    Spinner staticSpinner;
    /**
     * Server id of the package, used as the last URL segment; it stays 0 if the intent has no
     * extras.
     */
    public int PackId;
    /**
     * Index of the entry in program._gridOutputDevice that is shown, updated or removed; it stays
     * 0 when no extras arrive, so the first entry is used.
     */
    public int Position;
    ProgressDialog dialog;
    EditText lblName;
    /**
     * Set by each button handler just before run reads it, so it must be assigned before every
     * call to run.
     */
    RequestBody formBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so that the inflated views pick it up.
        if (!MainActivity.Theme) {
            setTheme(R.style.SpinnerAlertDialog);

        } else {
            setTheme(R.style.SpinnerAlertDialogDark);
        }

        setContentView(R.layout.act_manage_package);

        staticSpinner = (Spinner) findViewById(R.id.spnMode);
        ArrayAdapter<CharSequence> staticAdapter = ArrayAdapter
                .createFromResource(this, R.array.packmode_array,
                        R.layout.spinner_item);

        staticAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        staticSpinner.setAdapter(staticAdapter);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Position = bundle.getInt("position");
            PackId = bundle.getInt("PackId");
        }

        lblName = (EditText) findViewById(R.id.txtName);
        lblName.setText(program._gridOutputDevice.get(Position).PackName);
        LinearLayout lnrmode = (LinearLayout) findViewById(R.id.lnrmode);
        staticSpinner.setSelection(program._gridOutputDevice.get(Position).packmode);

        // The mode row is made visible only when the entry's Mode1 is 1; for any other value it
        // keeps the visibility set in the layout.
        if (program._gridOutputDevice.get(Position).Mode1 == 1) {
            lnrmode.setVisibility(View.VISIBLE);
        }

    }

    public void btnCancel_click(View v) {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    public void btnSave_click(View v) {


        // The dialog is hidden only inside the network callback, on success or failure.
        dialog = ProgressDialog.show(actManagePackage.this, "", "Updating Item...", true);
        formBody = new FormBody.Builder()
                .add("packmode", String.valueOf(staticSpinner.getSelectedItemPosition()))
                .add("packname", lblName.getText().toString())
                .build();
        try {
            // For example, PackId 7 gives a URL ending in /tblpackage/edit/7 on the host in
            // program.ip.
            run("http://" + program.ip + "/OutputDevice/api/tblpackage/edit/" + String.valueOf(PackId), "Addtblpackage");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void btnDel_click(View v) {

        dialog = ProgressDialog.show(actManagePackage.this, "", "Deleting Item...", true);
        // Clearing the body makes run send DELETE; without it a body left by an earlier save would
        // turn the delete into an edit.
        formBody = null;
        try {
            run("http://" + program.ip + "/OutputDevice/api/tblpackage/delete/" + String.valueOf(PackId), "Addtblpackage");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a Basic auth header from program.Username and program.password and enqueues the
     * request on a new client, so it returns at once and all results arrive in the callback.
     */
    void run(String url, String service) throws IOException {
        Request request;
        final OkHttpClient client = new OkHttpClient();
        String encodedauth = Credentials.basic(program.Username, program.password);
        // A form body means an edit (PUT); no body means a delete
        if (formBody != null) {
            request = new Request.Builder()
                    .url(url)
                    .put(formBody)
                    .header("Authorization", encodedauth)
                    .build();
        } else
            request = new Request.Builder()
                    .url(url)
                    .delete()
                    .header("Authorization", encodedauth)
                    .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                // OkHttp calls back on a background thread, so the dialog is touched only through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialog.hide();

                    }
                });
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Non-2xx replies are closed and sent to onFailure, so only the dialog is hidden
                // and the screen stays open for another try.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                // The body is read here on the background thread, because string() blocks and
                // consumes the stream.
                final String myResponse = response.body().string();
                actManagePackage.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialog.hide();
                        Gson gson = new GsonBuilder().create();
                        try {
                            // An empty response means the package was deleted
                            if (myResponse.equals("")) {
                                // Removing by index shifts every later entry down by one, so
                                // indexes held by other screens for later entries no longer match.
                                program._gridOutputDevice.remove(Position);
                                Toast.makeText(actManagePackage.this, "حذف انجام شد", Toast.LENGTH_SHORT).show();
                            } else {
                                // Only PackName and packmode are copied, so the other fields of
                                // the local entry keep their values; if parsing throws or returns
                                // null, the catch shows a toast and the screen stays open.
                                ModelOutput_Device p = gson.fromJson(myResponse, ModelOutput_Device.class);
                                program._gridOutputDevice.get(Position).PackName = p.PackName;
                                program._gridOutputDevice.get(Position).packmode = p.packmode;
                                Toast.makeText(actManagePackage.this, "ویرایش انجام شد", Toast.LENGTH_SHORT).show();

                            }
                            // RESULT_OK makes actOutputDevice.onActivityResult reset selection
                            // mode and rebuild its grid.
                            setResult(Activity.RESULT_OK, null);
                            finish();
                        } catch (Exception e) {
                            Toast.makeText(actManagePackage.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        });
    }
}
