/*
 * Edits one output pin: either a pin of a package in program._gridOutputDevice or, when no
 * position extra arrives, a light pin whose values all come from the intent extras. onCreate loads
 * the pin's fields from one of these two sources, builds the mode spinner's choices from packmode
 * and mode1, and fills the form. btnSave_click sends the form through run, and btnLearnIR_click
 * opens one of three remote screens. On success the callback writes the returned pin back into the
 * package's Pin array, or, for a light pin, replaces program._gridPackagePin with the returned
 * list, then finishes with RESULT_OK. The static actOutputDevice.IsUpdate flag tells the device
 * grid whether to redraw when it resumes.
 */
package com.dravavik.bms.bmsv4_mrsmart.Package;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.ActRemoteSplit;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.ActRemoteTv;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.actRemoteIROther;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblpackagepin;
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

public class actManagePin extends Activity {


    CheckBox ChkActive;
    public int PinId;
    /**
     * Index into program._gridOutputDevice; -1 for a light pin, and this value is also passed on
     * to the learn screens.
     */
    public int Position;
    /**
     * Index into the Pin array of the entry at Position.
     */
    public int SubPosition;
    /**
     * packmode and mode1 decide which choices the mode spinner offers.
     */
    public int packmode;
    public int mode1;
    public int mode;
    public int Order;
    public int delay_timee;
    String Name;
    boolean IsActivePin;
    ProgressDialog dialog;
    RequestBody formBody;
    /**
     * Sent to the server with the form; "light" also makes run use POST instead of PUT.
     */
    String res = "output";
    EditText lblName;
    EditText lblOrder;
    Spinner dropdown;
    EditText delay_time;
    boolean FromLight = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (!MainActivity.Theme) {
            setTheme(R.style.SpinnerAlertDialog);

        } else {
            setTheme(R.style.SpinnerAlertDialogDark);
        }

        setContentView(R.layout.act_manage_pin);


        // Without extras every field keeps its default, so Position 0, SubPosition 0 and res
        // "output" are used.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            PinId = bundle.getInt("PinId");
            Position = bundle.getInt("position", -1);
            // No position means the pin comes from the light screen
            if (Position == -1) {
                FromLight = true;
            }
            // Read for both sources and defaults to 0 when absent.
            SubPosition = bundle.getInt("subposition");

            if (FromLight) {
                // A light pin has no list entry, so each value is taken from the extras; missing
                // keys give 0, null or false.
                packmode = bundle.getInt("packmode");
                mode1 = bundle.getInt("mode1");
                mode = bundle.getInt("mode");
                Order = bundle.getInt("Order");
                delay_timee = bundle.getInt("delay_time");
                Name = bundle.getString("Name");
                IsActivePin = bundle.getBoolean("IsActivePin");
                res = "light";

            } else {
                // Values are copied out of the entry, so editing the form leaves the shared list
                // unchanged until the server reply is written back.
                packmode = program._gridOutputDevice.get(Position).packmode;
                mode1 = program._gridOutputDevice.get(Position).Mode1;
                mode = program._gridOutputDevice.get(Position).Pin[SubPosition].mode;
                Order = program._gridOutputDevice.get(Position).Pin[SubPosition].Order;
                delay_timee = program._gridOutputDevice.get(Position).Pin[SubPosition].delay_time;
                Name = program._gridOutputDevice.get(Position).Pin[SubPosition].Name;
                IsActivePin = program._gridOutputDevice.get(Position).Pin[SubPosition].IsActivePin;
            }
        }


        dropdown = (Spinner) findViewById(R.id.sprMode);

        ArrayAdapter<String> adapter;

        LinearLayout lnrDelay = (LinearLayout) findViewById(R.id.lnrDelay);

        String[] items;
        // The first list is used when packmode is 0 with mode1 at most 1 or at least 8, or for any
        // packmode when mode1 is 8 to 13: packmode 0 with mode1 9 matches, packmode 2 with mode1 3
        // matches neither branch and gets the single blank item.
        if ((packmode == 0 && (mode1 <= 1 || mode1 >= 8)) || (mode1 >= 8 && mode1 <= 13)) {

            items = new String[]{
                    "تمام هوشمند", "نیمه هوشمند", "ماژول وایفا"};

        } else if (mode1 == 5) {
            // For mode1 5 the delay row is hidden and the learn row shown, and the choices name
            // the three remote types used by btnLearnIR_click.
            lnrDelay.setVisibility(View.GONE);
            LinearLayout lnrLearn = (LinearLayout) findViewById(R.id.lnrLearn);
            lnrLearn.setVisibility(View.VISIBLE);
            items = new String[]{
                    "کولرگازی", "صوتی و تصویری", "دیگر"};
        } else
            items = new String[]{
                    " "};
        adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, items);

        dropdown.setAdapter(adapter);
        // The stored mode is used as the spinner position, and save sends the selected position
        // back as mode.
        dropdown.setSelection(mode);


        lblName = (EditText) findViewById(R.id.txtName);
        lblOrder = (EditText) findViewById(R.id.txtOrder);
        ChkActive = (CheckBox) findViewById(R.id.chkActive);
        delay_time = (EditText) findViewById(R.id.delay_time);


        lblName.setText(Name);
        // Order and delay are shown as text and sent back as the raw text, so no number check
        // happens on this screen.
        lblOrder.setText(String.valueOf(Order));
        delay_time.setText(String.valueOf(delay_timee));

        if (IsActivePin)
            ChkActive.setChecked(true);
        else
            ChkActive.setChecked(false);


    }

    /**
     * Selected position 0, 1 or 2 picks the split, TV or other remote screen; each gets the same
     * extras with res "IR" and IsLearn 1.
     */
    public void btnLearnIR_click(View v) {
        Intent intent = null;
        if (dropdown.getSelectedItemPosition() == 0) {
            intent = new Intent(this, ActRemoteSplit.class);

            Bundle b = new Bundle();
            b.putInt("id", PinId);
            b.putInt("position", Position);
            b.putInt("subposition", SubPosition);
            b.putString("res", "IR");
            b.putInt("IsLearn", 1);
            intent.putExtras(b);

        } else if (dropdown.getSelectedItemPosition() == 1) {
            intent = new Intent(this, ActRemoteTv.class);
            Bundle b = new Bundle();
            b.putInt("id", PinId);
            b.putInt("position", Position);
            b.putInt("subposition", SubPosition);
            b.putString("res", "IR");
            b.putInt("IsLearn", 1);
            intent.putExtras(b);
        } else if (dropdown.getSelectedItemPosition() == 2) {
            intent = new Intent(this, actRemoteIROther.class);
            Bundle b = new Bundle();
            b.putInt("id", PinId);
            b.putInt("position", Position);
            b.putInt("subposition", SubPosition);
            b.putString("res", "IR");
            b.putInt("IsLearn", 1);
            intent.putExtras(b);
        }
        // For any other position intent stays null and nothing starts.
        if (intent != null)
            startActivity(intent);


    }

    public void btnCancel_click(View v) {
        setResult(Activity.RESULT_CANCELED, null);
        // Clearing the flag makes actOutputDevice skip its grid rebuild on resume.
        actOutputDevice.IsUpdate = false;
        finish();
    }
    public void btnSave_click(View v) {


        dialog = ProgressDialog.show(actManagePin.this, "", "Updating Item...", true);

        // IsActivePin is sent as "true" or "false"; the mode field is the spinner position.
        formBody = new FormBody.Builder()
                .add("id", String.valueOf(PinId))
                .add("delay_time", delay_time.getText().toString())
                .add("IsActivePin", String.valueOf(ChkActive.isChecked()))
                .add("Order", lblOrder.getText().toString())
                .add("name", lblName.getText().toString())
                .add("mode", String.valueOf(dropdown.getSelectedItemPosition()))
                .add("res", res)
                .build();

        try {
            // A package pin goes to edit with PinId in the path; a light pin goes to editlight and
            // carries its id only in the form.
            if (!FromLight)
                run("http://" + program.ip + "/OutputDevice/api/tblpackagepin/edit/" + String.valueOf(PinId), 0);
            else
                run("http://" + program.ip + "/OutputDevice/api/tblpackagepin/editlight", 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    void run(String url, int IsLight) throws IOException {
        final OkHttpClient client = new OkHttpClient();
        Request request;
        String encodedauth = Credentials.basic(program.Username, program.password);

        // Light pins are sent with POST and all others with PUT.
        if (res == "light")
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", encodedauth)
                    .build();
        else
            request = new Request.Builder()
                    .url(url)
                    .put(formBody)
                    .header("Authorization", encodedauth)
                    .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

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
                // Non-2xx replies are closed and sent to onFailure, which only hides the dialog,
                // so the form stays open.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();
                actManagePin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialog.hide();
                        Gson gson = new GsonBuilder().create();
                        try {
                            if (!FromLight) {
                                // The reply replaces the whole pin object in the Pin array, not
                                // just the edited fields.
                                ModelTblpackagepin p = gson.fromJson(myResponse, ModelTblpackagepin.class);
                                // Gson gives null for an empty body; throwing sends it to the
                                // catch, which shows a toast and keeps the screen open.
                                if (p == null) throw new IOException("no pin");
                                program._gridOutputDevice.get(Position).Pin[SubPosition] = p;
                                Toast.makeText(actManagePin.this, "ویرایش انجام شد", Toast.LENGTH_SHORT).show();
                                // Set so actOutputDevice rebuilds its grid from the updated list
                                // when it resumes.
                                actOutputDevice.IsUpdate = true;
                            } else {
                                // A light edit replies with the whole pin list, which replaces the
                                // local list in the server's order.
                                ModelTblpackagepin[] p = gson.fromJson(myResponse, ModelTblpackagepin[].class);
                                if (p == null) throw new IOException("no list");
                                program._gridPackagePin.clear();
                                for (int i = 0; i < p.length; i++) {
                                    program._gridPackagePin.add(p[i]);
                                }
                            }
                            setResult(Activity.RESULT_OK, null);
                            finish();
                        } catch (Exception e) {
                            Toast.makeText(actManagePin.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        });
    }
}
