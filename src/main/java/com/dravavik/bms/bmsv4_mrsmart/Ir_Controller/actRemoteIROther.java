/*
 * Shows remote buttons whose view tag holds a status code, and handles a click in one of three
 * ways chosen from the intent extras. In scenario mode the tag is handed back to ActAddCommand. In
 * learn mode the tag is posted to the learnIR endpoint. Otherwise it is posted to changeir, and
 * one of program's shared collections is replaced with the parsed reply. IsSend lets only one
 * request run at a time. formBody must be built before run reads it. The dialog is shown before
 * the request and hidden in the OkHttp callbacks.
 */
package com.dravavik.bms.bmsv4_mrsmart.Ir_Controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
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

public class actRemoteIROther extends Activity{
    /**
     * Names the shared collection that a change reply reloads ("IR", "favorite" or "roompin") and
     * is also posted as the "result" field.
     */
    String Res;
    int id ;
    /**
     * True while a request is in flight; set by the click handlers and cleared in both network
     * callbacks.
     */
    boolean IsSend = false;
    RequestBody formBody;
    Dialog dialog ;
    int position;
    int roomid;
    boolean IsChange = false;
    /**
     * Starts true, so if the intent carries no extras at all, every button click takes the learn
     * path.
     */
    boolean IsLearn = true;
    boolean IsSenario = false;
    int subposition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        if (!MainActivity.Theme)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);
        setContentView(R.layout.act_remote_other);
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            position = bundle.getInt("position");
            subposition = bundle.getInt("subposition");
            id =  bundle.getInt("id");
            roomid =  bundle.getInt("roomid");
            Res = bundle.getString("res");
            // Scenario mode is on only when the extra is exactly 1; a missing key reads as 0.
            if (bundle.getInt("IsSenario") == 1)
                IsSenario = true;
            // getInt returns 0 for a missing key, so extras without IsLearn also turn learn mode
            // off and hide the learn label.
            if (bundle.getInt("IsLearn") == 0) {
                TextView txt = (TextView) findViewById(R.id.txtlearn);
                txt.setVisibility(View.GONE);
                IsLearn = false;

                // Reads the current status from the collection named by Res, indexed by position.
                // Integer.valueOf throws NumberFormatException for a non-numeric Status, and the
                // lookup needs position to be inside that collection.
                if (!IsSenario) {
                    int status;
                    if (Res.equals("favorite"))
                       status = Integer.valueOf(program._gridFavorite[position].tblPackage_Pin.Status);
                    else if (Res.equals("roompin"))
                        status = Integer.valueOf(program._tmpGroupRoom.Pin[position].tblPackage_Pin.Status);
                    else
                        status = Integer.valueOf(program._gridPackagePin.get(position).Status);
                }
            }
            else {
                if (!IsSenario) {
                  // In learn mode the status comes from the output device at position, at its
                  // subposition pin.
                  final   int status = Integer.valueOf(program._gridOutputDevice.get(position).Pin[subposition].Status);

                }
            }
        }
    }


    /**
     * Shows a non-cancelable progress dialog, posts status and id to the learnIR endpoint tagged
     * "learn", and vibrates for 80 ms. It returns at once if a request is already running.
     */
    private void btnLearnIR_click(int status) {


        if (IsSend)
            return;



        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        // Cleared again only by the onFailure or onResponse callback in run.
        IsSend = true;
        formBody = new FormBody.Builder()
                .add("status", String.valueOf(status))
                .add("id",  String.valueOf(id))
                .build();
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 80 milliseconds
        v.vibrate(80);

        try {
            run("http://"+ program.ip+"/IR/api/learnIR/", "learn");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in a fixed order: scenario first, then learn, then a change request. A
     * scenario activity therefore never sends anything, whatever IsLearn holds.
     */
    public void btnSend_click(View view) {
        String status = view.getTag().toString();
        if (IsSenario) {
            // Scenario mode writes the tag into ActAddCommand's static command fields, then
            // finishes with RESULT_OK and no result intent.
            ActAddCommand.command = status;
            ActAddCommand.commandtext = status;
            setResult(Activity.RESULT_OK, null);
            finish();
            return;
        }
        if (IsLearn) {
            // The learn path does its own IsSend check, and it needs a numeric tag or
            // Integer.valueOf throws.
            btnLearnIR_click(Integer.valueOf(status));
            return;
        }
        if (IsSend)
            return;
        IsSend = true;

        dialog = new Dialog(this);
        ProgressedDialog.ShowDialog(dialog);

         // The change request carries Res, roomid, the raw tag string and id.
         formBody = new FormBody.Builder()
                .add("result",Res)
                .add("roomid", String.valueOf(roomid))
                .add("status", status)
                .add("id",  String.valueOf(id))
                .build();
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 80 milliseconds
        v.vibrate(80);

        try {
            run("http://"+ program.ip+"/IR/api/changeir/", "change");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends formBody by POST with a Basic auth header built from program's credentials. enqueue
     * runs the call asynchronously, so both callbacks arrive on a background thread and send their
     * UI work through runOnUiThread. command decides how a reply is read: "change" parses data,
     * and anything else is read as a learn result.
     */
    void run(String link, final String command) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request ;

        String credential = Credentials.basic(program.Username, program.password);

        request = new Request.Builder()
                .url(link)
                .post(formBody)
                .header("Authorization", credential)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(actRemoteIROther.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();

                        dialog.hide();

                    }
                });
                call.cancel();
                // Runs on the callback thread, not in the posted runnable, so it is cleared before
                // the toast and hide run.
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is closed and sent down the failure path, so only a successful
                // body gets parsed.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                // The body is read on the background thread, because the UI runnable must not do
                // network I/O.
                final String myResponse = response.body().string();

                actRemoteIROther.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Runs for both commands on any 2xx reply: the activity result becomes
                        // RESULT_OK and program.isChangefav is set true.
                        dialog.hide();
                        IsChange = true;
                        setResult(Activity.RESULT_OK, null);
                        IsSend = false;
                        program.isChangefav = true;
                        if (command.equals("change")) {
                            try {
                                Gson gson = new GsonBuilder().create();

                                // An "IR" reply replaces _gridPackagePin with only the pins whose
                                // mode is 0. Example: parsed modes [0, 1, 0] leave two entries. If
                                // the body parses to null, the list has already been cleared when
                                // pins.length throws, and the catch shows the error toast.
                                if (Res.equals("IR")) {
                                    ModelTblpackagepin[] pins = gson.fromJson(myResponse, ModelTblpackagepin[].class);
                                    program._gridPackagePin.clear();

                                    for (int i = 0 ; i < pins.length ; i++) {
                                       if (pins[i].mode == 0)
                                            program._gridPackagePin.add(pins[i]);
                                    }

                                }
                                else if (Res.equals("favorite")) {
                                    program._gridFavorite = gson.fromJson(myResponse, Model_Favorite[].class);
                                }
                                else if (Res.equals("roompin")) {
                                    program._tmpGroupRoom = gson.fromJson(myResponse, ModeltblGroupRooms.class);
                                }
                                Toast.makeText(actRemoteIROther.this, "تغییرات با موفقیت اعمال گردید", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(actRemoteIROther.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            // The learn reply is compared as an exact string. "0" gets its own
                            // toast, the credential message gets the same toast as a network
                            // failure, and any other text gets a third toast.
                            if (myResponse.equals("0")) {
                                Toast.makeText(actRemoteIROther.this, "کد جدید دریافت نشد", Toast.LENGTH_SHORT).show();
                            }
                            else if (myResponse.equals("username and password is incorrect")) {
                                Toast.makeText(actRemoteIROther.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(actRemoteIROther.this, "کد جدید با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show();

                            }

                        }
                    }
                });
            }
        });
    }
}
