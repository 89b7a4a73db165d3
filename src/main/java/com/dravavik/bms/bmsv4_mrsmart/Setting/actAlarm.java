/*
 * Edits the alarm settings held in program._tmpAlarm. onCreate fills a switch, a delay field, two
 * phone fields and two checkboxes from it. btnok_click packs the current values into a form body
 * and posts it with basic auth to the Alarm setstatus endpoint on program.ip. When the JSON reply
 * parses, it replaces program._tmpAlarm and the screen closes. Flags are read and sent as the
 * strings "1" and "0", and IsSend plus a modal progress dialog keep a second tap from starting
 * another request while one is in flight.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Alarm;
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

public class actAlarm extends Activity {

    EditText txtdelay,txtphone1,txtphone2;
    Switch chkAlarm;
    GridView gridView;
    CheckBox chkactivepir, chkactivemobile;
    /**
     * Set at the start of btnok_click and cleared only when the request fails or the reply cannot
     * be parsed; on success the activity finishes instead of clearing it.
     */
    boolean IsSend=false;
    Dialog dialog;
    /**
     * Built in btnok_click before run is called, because run posts whatever this field holds at
     * that moment.
     */
    RequestBody formBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so the layout inflates with it.
        if (!MainActivity.Theme) {
            setTheme(R.style.SpinnerAlertDialog);
        } else {
            setTheme(R.style.SpinnerAlertDialogDark);
        }
        setContentView(R.layout.act_alarm);

        chkAlarm = (Switch)findViewById(R.id.chkAlarm);

        // Only the exact string "1" turns the switch on; "0", "true" or any other value leaves it
        // off.
        if (program._tmpAlarm .IsAlarm.equals("1")){
            chkAlarm.setChecked(true);
        }else {
            chkAlarm.setChecked(false);
        }


        txtdelay=(EditText) findViewById(R.id.txtdelay);
        txtphone1=(EditText) findViewById(R.id.txtphone1);
        txtphone2=(EditText) findViewById(R.id.txtphone2);

        chkactivepir=(CheckBox) findViewById(R.id.chkactivepir);
        chkactivemobile=(CheckBox) findViewById(R.id.chkactivemobile);

        txtdelay.setText(String.valueOf(program._tmpAlarm.alarm_delay));
        txtphone1.setText(program._tmpAlarm.alarm_phone1);
        txtphone2.setText(program._tmpAlarm.alarm_phone2);
        // These checkboxes are only ever set to checked here, so a value other than "1" leaves the
        // layout's default state.
        if(program._tmpAlarm.IsRelayPIR.equals("1")){
            chkactivepir.setChecked(true);
        }
        if(program._tmpAlarm.IsRelayNet.equals("1")){
            chkactivemobile.setChecked(true);
        }


    }

    public void btncans_click(View view){
        finish();
    }
    public void btnok_click(View view){
        if(IsSend){return;}
        IsSend=true;

        dialog= new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        // Not cancelable, so Back cannot dismiss it; only the request callbacks hide it.
        dialog.setCancelable(false);
        dialog.show();

        // Each flag stays "0" unless its control is checked, matching the "1"/"0" format read in
        // onCreate.
        String isalarm="0",isactivepir="0",isactivemobile="0";

        if(chkAlarm.isChecked()){isalarm="1";}
        if(chkactivepir.isChecked()){isactivepir="1";}
        if(chkactivemobile.isChecked()){isactivemobile="1";}
        // Delay and phone numbers are sent exactly as typed, with no checks here.
        formBody = new FormBody.Builder()
                .add("IsAlarm",isalarm)
                .add("alarm_delay",txtdelay.getText().toString())
                .add("alarm_phone1",txtphone1.getText().toString())
                .add("alarm_phone2",txtphone2.getText().toString())
.add("IsRelayPIR",isactivepir)
                .add("IsRelayNet",isactivemobile)
                .build();

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(80);
        // run returns as soon as the call is enqueued; the outcome arrives later in the callbacks.
        try {run("http://"+program.ip+"/Alarm/api/setstatus","changerele");} catch (IOException e) {e.printStackTrace();}

    }


    /**
     * Builds a client per call, posts formBody with a Basic Authorization header and enqueues it,
     * so OkHttp runs it off the main thread; the callbacks post their UI work through
     * runOnUiThread for that reason.
     */
    void run(String URL, final String NameCall) throws IOException {
        OkHttpClient client = new OkHttpClient();

        String basicAuth = Credentials.basic(program.Username, program.password);

        Request request = new Request.Builder()
                .url(URL)
                .post(formBody)
                .header("Authorization", basicAuth)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(actAlarm.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();


                    }
                });
                call.cancel();
                // Cleared on failure so the user can tap OK again and retry.
                IsSend=false;
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx status is closed and routed through onFailure, so the user sees the
                // same message and IsSend is reset.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }

                // string() consumes the body, so it is read once here on the background thread and
                // handed to the UI thread as a final copy.
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        // If Gson throws on malformed JSON, the assignment never happens, so
                        // program._tmpAlarm keeps its old value while the catch shows a toast and
                        // re-enables OK.
                        program._tmpAlarm = new GsonBuilder().create().fromJson(myResponse, Model_Alarm.class);
                        Toast.makeText(actAlarm.this, "عملیات با موفقیت انجام شد" , Toast.LENGTH_SHORT).show();

                        finish();
                        } catch (Exception e) {
                            Toast.makeText(actAlarm.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                            IsSend=false;
                        }
                        // Runs after both the success and the parse-error path, so the progress
                        // dialog goes away either way.
                        dialog.hide();

                    }
                });

            }
        });
    }

}
