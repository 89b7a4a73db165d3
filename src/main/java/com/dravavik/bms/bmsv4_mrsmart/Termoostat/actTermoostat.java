/*
 * Activity that edits a thermostat setting, shown as coloured bars. The setting is a temperature
 * from 5 to 50, a fan level from 0 to 4, and a cool or heat mode. Intent extras supply an id, a
 * position, a room id, a result keyword and the IsSenario and IsBroodati flags. Outside scenario
 * mode, the starting values are parsed from a comma-separated status taken from
 * program._tmpGroupRoom or program._gridPackagePin. In scenario mode, OK stores the values as a
 * command text and closes. Otherwise OK and refresh each fill formBody and call run, which posts
 * it; the response is parsed into shared program data, chosen by Res, and the status is shown
 * again. IsSend stops requests from overlapping, and IsChange decides the result returned on
 * close.
 */
package com.dravavik.bms.bmsv4_mrsmart.Termoostat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblpackagepin;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Favorite;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModeltblGroupRooms;
import com.dravavik.bms.bmsv4_mrsmart.ProgressedDialog;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Senario.ActAddCommand;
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

public class actTermoostat extends Activity {
    /**
     * Default shown when no status is read, as in scenario mode, or when the status has fewer than
     * four parts.
     */
    int temp = 25 ;
    int id ;
    /**
     * Index into program._tmpGroupRoom.Pin or into program._gridPackagePin, depending on the
     * flags.
     */
    int position ;
    int fan = 0 ;
    RequestBody formBody ;
    Dialog dialog ;
    /**
     * Sent to the server as "result" and used again in onResponse to choose the parse: "broodati",
     * "favorite" and "roompin" are handled, and any other value updates no shared data.
     */
    String Res ;
    int roomid ;
    Boolean IsCool = true ;
    LinearLayout lnr1, lnr2 ,lnr3 , lnr4 , lnrm1 , lnrm2;

    TextView txttemp ,txttempSetted ;

    /**
     * Set only after a successful server response; btnCansIR_click turns it into RESULT_OK or
     * RESULT_CANCELED.
     */
    Boolean IsChange = false ;
    boolean IsSend = false ;
    boolean IsSenario ;
    boolean IsBroodati ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IsSenario = false ;
        IsBroodati = false ;
        if (!MainActivity.Theme)
        {
            setTheme(R.style.SpinnerAlertDialog);
        }
        else
        {
            setTheme(R.style.SpinnerAlertDialogDark);
        }
        setContentView(R.layout.act_termoostat);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so each flag becomes true only when its
            // extra is exactly 1.
            position = extras.getInt("position");
            id = extras.getInt("id");
            Res  = extras.getString("res");
            roomid = extras.getInt("roomid");
            if(extras.getInt("IsSenario") == 1){
                IsSenario = true ;
            }
            if(extras.getInt("IsBroodati") == 1){
                IsBroodati = true ;
            }
        }
        lnr1 = (LinearLayout)findViewById(R.id.lnr1);
        lnr2 = (LinearLayout)findViewById(R.id.lnr2);
        lnr3 = (LinearLayout)findViewById(R.id.lnr3);
        lnr4 = (LinearLayout)findViewById(R.id.lnr4);
        lnrm1 = (LinearLayout)findViewById(R.id.lnrm1);
        lnrm2 = (LinearLayout)findViewById(R.id.lnrm2);

        txttemp = (TextView)findViewById(R.id.txttemp);
        txttempSetted =(TextView)findViewById(R.id.txttempSetted) ;

        // When IsSenario is true neither branch runs, so the defaults of 25 degrees, fan 0 and
        // cool are shown.
        if(IsSenario == false && IsBroodati == false) {
            ShowStatus(program._tmpGroupRoom.Pin[position].tblPackage_Pin.Status);
        }
        else if(IsSenario == false && IsBroodati == true) {
            ShowStatus(program._gridPackagePin.get(position).Status);
        }

        Button btn = (Button)findViewById(R.id.btnMode);
        btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the mode button toggles between cool and heat, while
                // btnMode_click cycles the fan level.
                IsCool = !IsCool;
                ShowLed();
                return true;
            }
        });
        ShowLed();
    }

    public void btnInc_click(View v){
        // At 50 the value stays 50, but the display is still redrawn.
        if(temp < 50){
            temp ++ ;
        }
        ShowLed();
    }
    public void btnMode_click(View v){
        // The fan cycles 0, 1, 2, 3, 4 and then back to 0.
        fan++;
        if(fan == 5)
            fan =0 ;
        ShowLed();
    }
    public void btnDec_click(View v){
        // Lower bound 5: pressing at 5 leaves it unchanged.
        if(temp > 5){
            temp --;
        }
        ShowLed();
    }
    /*
     * show current value on leds
     * */
    private void ShowLed(){
        // All six bars are reset to black first, so only the bars for the current state stay lit.
        lnr1.setBackgroundColor(Color.rgb(0,0,0));
        lnr2.setBackgroundColor(Color.rgb(0,0,0));
        lnr3.setBackgroundColor(Color.rgb(0,0,0));
        lnr4.setBackgroundColor(Color.rgb(0,0,0));
        lnrm1.setBackgroundColor(Color.rgb(0,0,0));
        lnrm2.setBackgroundColor(Color.rgb(0,0,0));
        // The fan level maps to bars in reverse order after 0: level 0 lights lnr1, 1 lights lnr4,
        // 2 lights lnr3, 3 lights lnr2, and 4 lights no fan bar.
        if(fan == 0) {
            lnr1.setBackgroundColor(Color.rgb(0, 0, 255));
        }
        else if(fan == 1) {
            lnr4.setBackgroundColor(Color.rgb(0, 0, 255));
        }
        else if(fan == 2) {
            lnr3.setBackgroundColor(Color.rgb(0, 0, 255));
        }
        else if(fan == 3) {
            lnr2.setBackgroundColor(Color.rgb(0, 0, 255));
        }
        if(IsCool)
            lnrm1.setBackgroundColor(Color.rgb(0,0,255));
        else
            lnrm2.setBackgroundColor(Color.rgb(0,0,255));

        txttemp.setText(String.valueOf(temp));
    }
    /*
     * read fan, set temperature, cool/heat and room temperature from a status and show them
     * */
    private void ShowStatus(String status){
        String[] parts = status.split(",");
        // A status needs at least four parts, otherwise it is ignored. "2,22,1,24" gives fan 2,
        // temp 22, cool, and shows "24" in txttempSetted. A non-numeric part throws
        // NumberFormatException.
        if (parts.length > 3) {
            temp = Integer.valueOf(parts[1]);
            IsCool = Integer.valueOf(parts[2]) == 1;
            fan = Integer.valueOf(parts[0]);
            txttempSetted.setText(parts[3]);
            ShowLed();
        }
    }
    // close activity
    public void btnCansIR_click(View v){
        // Reports whether any server update succeeded while this screen was open, so the caller
        // can tell whether to reload.
        if(!IsChange)
            setResult(RESULT_CANCELED,  null);
        else
            setResult(RESULT_OK,  null);
        finish();
    }

    public void btnOKIR_click(View v) {
        if (IsSend)
            return;

        // In scenario mode the flag stays set, but the activity finishes right after, so no second
        // request can follow.
        IsSend = true;
        String op;

        if (IsCool)
            op = "1";
        else
            op = "0";
        if (IsSenario) {
            //finish activity if user in Senario page.user just want get value

            ActAddCommand.command = String.valueOf(fan) + ";" + String.valueOf(temp) + ";" + op;
            ActAddCommand.commandtext = String.valueOf(fan)  + ";" + String.valueOf(temp)+ ";" + op;
            setResult(RESULT_OK, null);
            finish();
        }
        else
        {
            //save current value to server
            dialog = new Dialog(actTermoostat.this);
            ProgressedDialog.ShowDialog(dialog);
            IsSend = true ;

            // Sends the full setting together with the identifiers taken from the extras; op is
            // "1" for cool and "0" for heat.
            formBody = new FormBody.Builder()
                    .add("result", Res)
                    .add("fan", String.valueOf(fan))
                    .add("temp", String.valueOf(temp))
                    .add("roomid", String.valueOf(roomid))
                    .add("iscool", op)
                    .add("id", String.valueOf(id))
                    .build();
            Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v1.vibrate(80);
            try {
                // The request is asynchronous; the dialog stays open until a callback hides it.
                run("http://" + program.ip + "/Termoostat/api/changeTermoostat/");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

        public void btnRefresh_click(View v){
            if(IsSend)
                return;

            IsSend = true ;
            // A borderless, non-cancelable progress dialog, so the user cannot dismiss it while
            // the refresh is pending.
            dialog = new Dialog(actTermoostat.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.progressdialog);
            dialog.setCancelable(false);
            dialog.show();

            // Refresh sends only the identifiers and no fan, temp or mode, so the server returns
            // the current state, which onResponse handles the same way as a save.
            formBody = new FormBody.Builder()
                    .add("result", Res)
                    .add("roomid", String.valueOf(roomid))
                    .add("id", String.valueOf(id))
                    .build();
            Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v1.vibrate(80);
            try {
                run("http://" + program.ip + "/Termoostat/api/updateTermoostat/");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    /**
     * @param url
     * make connection to server with post parameters
     * @throws IOException
     */
    void run(String url) throws IOException {
        // Reads the formBody field, so the caller must assign it first; enqueue returns at once
        // and the outcome arrives in the callbacks below.
        OkHttpClient client = new OkHttpClient();
        String credential = Credentials.basic(program.Username, program.password);
        Request request  = new Request.Builder()
                .url(url)
                .post(formBody)
                .header("Authorization", credential)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the user gets a toast, the dialog is closed, and IsSend is
                        // cleared so the buttons work again.
                        Toast.makeText(actTermoostat.this,
                                "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                call.cancel();
                IsSend = false ;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is closed and sent through onFailure, so it gets the same toast
                // and cleanup as a network error.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result and IsChange are set before parsing, so even a response that
                        // fails to parse makes the close report RESULT_OK.
                        setResult(RESULT_OK, null);
                        dialog.hide();
                        IsChange  = true ;

                        IsSend = false ;

                        // Marks the shared favourites data as changed for other screens to act on.
                        program.isChangefav = true ;

                        Gson gson = new GsonBuilder()
                                .create();
                        try {
                            if(Res.equals("broodati")) {
                                ModelTblpackagepin[] data = gson.fromJson(myResponse, ModelTblpackagepin[].class);
                                program._gridPackagePin.clear();
                                for (int i = 0; i < data.length; i++) {
                                    // Keeps a pin if its mode is 0 or its package's Mode1 is not
                                    // 5, so mode 1 with Mode1 5 is dropped; a matching id still
                                    // updates the display even when that pin is filtered out.
                                    if ( data[i].mode == 0 || data[i].tblpack.Mode1 != 5 )
                                        program._gridPackagePin.add(data[i]);
                                    if (data[i].id == id)
                                        ShowStatus(data[i].Status);
                                }
                            }
                            else if(Res.equals("favorite")) {
                                // Replaces the shared favourites array but does not redraw this
                                // screen.
                                program._gridFavorite = gson.fromJson(myResponse, Model_Favorite[].class);
                            }
                            else if(Res.equals("roompin")) {
                                program._tmpGroupRoom = gson.fromJson(myResponse, ModeltblGroupRooms.class);
                                // Reads the pin at the same position in the newly parsed room; if
                                // the new Pin array is shorter, the index fails and the catch
                                // shows the toast.
                                ShowStatus(program._tmpGroupRoom.Pin[position].tblPackage_Pin.Status);
                            }
                        } catch (Exception e) {
                            // Any parse or lookup failure shows a short error toast; the flags and
                            // dialog were already reset above.
                            Toast.makeText(actTermoostat.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

}
