/*
 * Shows and edits the SIM card settings held in the shared program._tmpSimCard. onCreate fills
 * five text fields and five toggles from that model, where the string "1" means on and any other
 * value means off. The two refresh buttons and the OK button each show a non-cancelable progress
 * dialog, set the shared formBody and pass a URL and a command to run, which sends an OkHttp
 * request with Basic credentials taken from program. The command picks what happens to the reply:
 * "update" replaces program._tmpSimCard and refreshes the widgets in place, while any other
 * command replaces the model and closes the screen. formBody must be set before run is called,
 * because run reads it to choose between POST and GET.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_SimCard;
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

public class actSimCard  extends Activity {

    TextView txtStatus;
    TextView txtAnten;
    TextView txtCredit;
    TextView txtSimNum;
    TextView txtPassword;

    Switch chkSimCard;
    CheckBox chksmssecurity;
    CheckBox chksmsimeni;
    CheckBox chkcallsecurity;
    CheckBox chkcallimeni;

    Dialog dialog;

    /**
     * btnok_click sets this to drop repeat taps while a save is pending; only the failure callback
     * sets it back to false.
     */
    boolean IsSend=false;
    /**
     * Shared between the button handlers and run: null makes run send a GET, and a built form
     * makes it a POST of that form.
     */
    RequestBody formBody;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme has to be applied before setContentView so the inflated layout uses it.
        if(MainActivity.Theme==false)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);
        setContentView(R.layout.act_sim_card);

        txtStatus= (TextView) findViewById(R.id.txtStatus);
        txtAnten= (TextView) findViewById(R.id.txtAnten);
        txtCredit= (TextView) findViewById(R.id.txtCredit);
        txtSimNum= (TextView) findViewById(R.id.txtSimNum);
        txtPassword= (TextView) findViewById(R.id.txtPassword);

        chkSimCard= (Switch) findViewById(R.id.chkSimCard);
        chksmssecurity=(CheckBox) findViewById(R.id.chksmssecurity);
        chksmsimeni=(CheckBox) findViewById(R.id.chksmsimeni);
        chkcallsecurity=(CheckBox) findViewById(R.id.chkcallsecurity);
        chkcallimeni=(CheckBox) findViewById(R.id.chkcallimeni);

        // Values are copied straight from the last model stored in program; anten, credit and
        // password go through String.valueOf, while status and simnumber are set as they are.
        txtStatus.setText(program._tmpSimCard.status);
        txtAnten.setText(String.valueOf(program._tmpSimCard.anten));
        txtCredit.setText(String.valueOf(program._tmpSimCard.credit));
        txtSimNum.setText(program._tmpSimCard.simnumber);
        txtPassword.setText(String.valueOf(program._tmpSimCard.password));


        // Each flag is compared with equals on the model's string, so "1" checks the box and any
        // other value clears it; the field must be non-null for this call to work.
        if(program._tmpSimCard.IsSimCard.equals("1"))
            chkSimCard.setChecked(true);
        else
            chkSimCard.setChecked(false);

        if(program._tmpSimCard.smsSecurity.equals("1"))
            chksmssecurity.setChecked(true);
        else
            chksmssecurity.setChecked(false);

        if(program._tmpSimCard.smsImeni.equals("1"))
            chksmsimeni.setChecked(true);
        else
            chksmsimeni.setChecked(false);


        if(program._tmpSimCard.callSecurity.equals("1"))
            chkcallsecurity.setChecked(true);
        else
            chkcallsecurity.setChecked(false);

        if(program._tmpSimCard.callImeni.equals("1"))
            chkcallimeni.setChecked(true);
        else
            chkcallimeni.setChecked(false);
    }

    /**
     * Requests the SIM credit with a plain GET; the "update" command makes the reply refresh the
     * widgets instead of closing the screen.
     */
    public void btngetsharzh(View view)
    {
        dialog =new Dialog(actSimCard.this);
        dialog .requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog .getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog .setContentView(R.layout.progressdialog);
        dialog .setCancelable(false);
        dialog .show();

        // Clearing formBody is what makes run build a GET; a form left over from an earlier save
        // would otherwise be posted again.
        formBody = null;
        try {
            String url="http://"+ program.ip+"/SimCard/api/getsharzh";
            run(url,"update");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as btngetsharzh but for the antenna endpoint; the reply goes through the same
     * "update" path.
     */
    public void btnGetAnten(View view)
    {
        dialog =new Dialog(actSimCard.this);
        dialog .requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog .getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog .setContentView(R.layout.progressdialog);
        dialog .setCancelable(false);
        dialog .show();

        formBody = null;
        try {
            String url="http://"+ program.ip+"/SimCard/api/getanten";
            run(url,"update");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void btncans_click(View view)
    {
        finish();
    }

    /**
     * Passes the password as currently typed, under the "pass" key, rather than the stored model
     * value.
     */
    public void btnhelp_click(View view)
    {
        Intent intent=new Intent(actSimCard.this,actHelpSMS.class);
        Bundle b=new Bundle();
        b.putString("pass",txtPassword.getText().toString());
        intent.putExtras(b);
        startActivity(intent);
    }

    public void btnok_click(View view)
    {
        // A second tap while a save is still pending returns here without sending anything.
        if(IsSend==true)
        {
            return;
        }
        IsSend=true;

        dialog =new Dialog(actSimCard.this);
        dialog .requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog .getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog .setContentView(R.layout.progressdialog);
        dialog .setCancelable(false);
        dialog .show();

        // Each toggle is turned into "1" or "0", the same encoding that onCreate and the "update"
        // reply path read back.
        String issimcard="0";
        if(chkSimCard.isChecked())
            issimcard="1";

        String smssecurity="0";
        if(chksmssecurity.isChecked())
            smssecurity="1";

        String smsimeni="0";
        if(chksmsimeni.isChecked())
            smsimeni="1";

        String callsecurity="0";
        if(chkcallsecurity.isChecked())
            callsecurity="1";

        String callimeni="0";
        if(chkcallimeni.isChecked())
            callimeni="1";

        // These keys are the form fields that setstatus receives; the password and SIM number are
        // sent exactly as typed.
        formBody = new FormBody.Builder().add("SimCardPassword",txtPassword.getText().toString()).add("simnumber",txtSimNum.getText().toString()).add("IsSimCard",issimcard).add("SimCardsmsSecurity",smssecurity).add("SimCardsmsImeni",smsimeni).add("SimCardcallSecurity",callsecurity).add("SimCardcallImeni",callimeni).build();

        // An 80 ms vibration confirms the tap before the request goes out.
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(80);

        try {
            String url = "http://" + program.ip + "/SimCard/api/setstatus";
            // "changerele" is not "update", so the reply to this POST is stored as the new model
            // and the activity then finishes.
            run(url,"changerele");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new OkHttpClient for each call and enqueues the request, so the method returns at
     * once and the callbacks run on an OkHttp worker thread; all view work is posted back with
     * runOnUiThread.
     */
    void run(final String url,final String command) throws IOException
    {
        OkHttpClient client = new OkHttpClient();
        final Request request;

        // Credentials.basic encodes the username and password held in program into a Basic
        // Authorization header value.
        String credential = Credentials.basic(program.Username, program.password);
        if(formBody!=null)
             request = new Request.Builder().url(url).post(formBody).header("Authorization", credential).build();
        else
             request = new Request.Builder().url(url).header("Authorization", credential).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                actSimCard.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actSimCard.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                    }
                });
                call.cancel();
                IsSend=false;
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the worker thread because string() does blocking I/O;
                // only the resulting text is handed to the UI runnable.
                final String myResponse = response.body().string();

                actSimCard.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new GsonBuilder().create();
                        dialog.hide();
                        dialog.dismiss();

                        // For "update", the parsed reply replaces the shared model, but only the
                        // antenna, the credit and the five toggles are refreshed; the status, SIM
                        // number and password fields keep their text.
                        if(command.equals("update")==true)
                        {
                            program._tmpSimCard = gson.fromJson(myResponse, Model_SimCard.class);
                            txtAnten.setText(String.valueOf(program._tmpSimCard.anten));
                            txtCredit.setText(String.valueOf(program._tmpSimCard.credit));
                            if(program._tmpSimCard.IsSimCard.equals("1"))
                                chkSimCard.setChecked(true);
                            else
                                chkSimCard.setChecked(false);

                            if(program._tmpSimCard.smsSecurity.equals("1"))
                                chksmssecurity.setChecked(true);
                            else
                                chksmssecurity.setChecked(false);

                            if(program._tmpSimCard.smsImeni.equals("1"))
                                chksmsimeni.setChecked(true);
                            else
                                chksmsimeni.setChecked(false);


                            if(program._tmpSimCard.callSecurity.equals("1"))
                                chkcallsecurity.setChecked(true);
                            else
                                chkcallsecurity.setChecked(false);

                            if(program._tmpSimCard.callImeni.equals("1"))
                                chkcallimeni.setChecked(true);
                            else
                                chkcallimeni.setChecked(false);
                        }
                        else
                        {
                            // Replacing the shared model with the reply lets later screens that
                            // read program._tmpSimCard see the saved state; a success toast
                            // follows and the activity closes.
                            program._tmpSimCard= gson.fromJson(myResponse,Model_SimCard.class);
                            Toast.makeText(actSimCard.this, "عملیات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }
        });
    }
}
