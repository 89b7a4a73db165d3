/*
 * Shows a TV remote whose buttons each carry an IR code in their tag. A press either returns that
 * code to a scenario, asks the server to learn it, or sends it as a change. onCreate reads the
 * launching extras to choose the mode, and btnSend_click routes each press by checking IsSenario,
 * then IsLearn, then making the change request. Both request paths store formBody and call run,
 * which posts it with Basic auth and handles the reply on the UI thread; change replies refresh
 * the matching list in program. IsSend blocks a second request until the first answers.
 */
package com.dravavik.bms.bmsv4_mrsmart.Ir_Controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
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

public class ActRemoteTv extends Activity {

    /**
     * IsLearn starts true and is cleared only when the extras carry an IsLearn of 0, so with no
     * extras at all every press goes to learnIR.
     */
    boolean IsSend = false, IsChange = false, IsLearn = true, IsSenario = false;
    Dialog dialog;
    RequestBody formBody;
    String Res;
    /**
     * Copied from the launching intent: position and subposition index the shared program lists,
     * and id and roomid are sent to the server.
     */
    int position, subposition, id, roomid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views pick it up.
        if (MainActivity.Theme == false) {
            this.setTheme(R.style.SpinnerAlertDialog);
        } else {
            this.setTheme(R.style.SpinnerAlertDialogDark);
        }
        setContentView(R.layout.act_remote_tv);
        int status = 0;
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            position = extra.getInt("position");
            subposition = extra.getInt("subposition");
            id = extra.getInt("id");
            roomid = extra.getInt("roomid");
            Res = extra.getString("res");
            if (extra.getInt("IsSenario") == 1) IsSenario = true;
            // An IsLearn of 0 is a normal remote: the learn label is hidden and presses send
            // changes instead of learn requests.
            if (extra.getInt("IsLearn") == 0) {
                TextView txtlearn = (TextView) findViewById(R.id.txtlearn);
                txtlearn.setVisibility(View.GONE);
                IsLearn = false;

                if (!IsSenario) {
                    // The stored status is looked up by res from the favorites array, the room's
                    // pins or the package pin list.
                    if (Res.equals("favorite"))
                        status = Integer.valueOf(program._gridFavorite[position].tblPackage_Pin.Status);
                    else if (Res.equals("roompin"))
                        status = Integer.valueOf(program._tmpGroupRoom.Pin[position].tblPackage_Pin.Status);
                    else
                        status = Integer.valueOf(program._gridPackagePin.get(position).Status);
                }
            } else {
                // In learn mode the output device's sub pin at subposition is read instead.
                if (!IsSenario)
                    status = Integer.valueOf(program._gridOutputDevice.get(position).Pin[subposition].Status);
            }
        }
    }

    /**
     * Swaps the main panel for the number pad; btnNumberback_click reverses the swap.
     */
    public void btnNumber_click(View view) {
        LinearLayout lnrnumber = (LinearLayout) findViewById(R.id.lnrnumber);
        LinearLayout lnrmain = (LinearLayout) findViewById(R.id.lnrmain);
        lnrnumber.setVisibility(View.VISIBLE);
        lnrmain.setVisibility(View.GONE);
    }

    public void btnNumberback_click(View view) {
        LinearLayout lnrnumber = (LinearLayout) findViewById(R.id.lnrnumber);
        LinearLayout lnrmain = (LinearLayout) findViewById(R.id.lnrmain);
        lnrnumber.setVisibility(View.GONE);
        lnrmain.setVisibility(View.VISIBLE);
    }

    public void btnSend_click(View view) {
        // Each button's tag holds its code as text. Scenario and change requests send it
        // unchanged, but learn mode parses it with Integer.valueOf, so tags must be numeric there.
        String ir = view.getTag().toString();

        // In scenario mode the code is only handed back through ActAddCommand's static fields, and
        // nothing is sent.
        if (IsSenario) {
            ActAddCommand.command = ir;
            ActAddCommand.commandtext = ir;
            setResult(Activity.RESULT_OK, null);
            finish();
            return;
        }
        if (IsLearn) {
            btnLearnIR_click(Integer.valueOf(ir));
            return;
        }
        // Ignores taps while a request is pending; the callbacks in run clear IsSend again.
        if (IsSend) return;
        IsSend = true;
        dialog = new Dialog(this);
        ProgressedDialog.ShowDialog(dialog);

        // Must be built before run, which posts this field; result tells the server which list to
        // send back.
        formBody = new FormBody.Builder()
                .add("result", Res)
                .add("roomid", String.valueOf(roomid))
                .add("status", ir)
                .add("id", String.valueOf(id))
                .build();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(80);

        try {
            String url = "http://" + program.ip + "/IR/api/changeir/";
            // run only enqueues the call, so network errors arrive in onFailure rather than in
            // this catch.
            run(url, "change");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only the code and id to learnIR, behind a progress dialog that has no title and cannot
     * be cancelled.
     */
    private void btnLearnIR_click(int status) {
        if (IsSend) return;

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        IsSend = true;
        formBody = new FormBody.Builder()
                .add("status", String.valueOf(status))
                .add("id", String.valueOf(id))
                .build();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(80);

        try {
            String url = "http://" + program.ip + "/IR/api/learnIR/";
            run(url, "learn");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //region request
    void run(String url, final String command) throws IOException {
        // Creates a new client per call; the body is whatever formBody held when run was called.
        OkHttpClient client = new OkHttpClient();
        String credential = Credentials.basic(program.Username, program.password);
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .header("Authorization", credential)
                .build();

        // enqueue runs the call on an OkHttp worker thread, so both callbacks touch views only
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Shows a failure toast and hides the dialog; IsSend is cleared afterwards so the
                // user can retry.
                ActRemoteTv.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActRemoteTv.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                    }
                });
                call.cancel();
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Non-2xx replies are closed and handled as failures, so only successful bodies
                // are parsed.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }

                final String myResponse = response.body().string();
                ActRemoteTv.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        IsChange = true;
                        // RESULT_OK is set on every successful reply, so the caller sees a change
                        // whenever this screen later finishes.
                        setResult(Activity.RESULT_OK, null);
                        IsSend = false;
                        program.isChangefav = true;
                        // A change reply is the refreshed data for the res that was sent; a parse
                        // error shows an error toast instead.
                        if (command.equals("change")) {
                            try {
                                Gson gson = new GsonBuilder().create();
                                if (Res.equals("IR")) {
                                    ModelTblpackagepin[] model_irs = gson.fromJson(myResponse, ModelTblpackagepin[].class);
                                    program._gridPackagePin.clear();
                                    for (int i = 0; i < model_irs.length; i++) {
                                        // Only pins with mode 0 are kept in the package grid.
                                        if (model_irs[i].mode == 0)
                                            program._gridPackagePin.add(model_irs[i]);
                                    }
                                } else if (Res.equals("favorite"))
                                    program._gridFavorite = gson.fromJson(myResponse, Model_Favorite[].class);
                                else if (Res.equals("roompin"))
                                    program._tmpGroupRoom = gson.fromJson(myResponse, ModeltblGroupRooms.class);

                                Toast.makeText(ActRemoteTv.this, "تغییرات با موفقیت اعمال گردید", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(ActRemoteTv.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A learn reply of "0" means no code was captured, and the literal
                            // credential message means authentication failed. Anything else counts
                            // as stored.
                            if (myResponse.equals("0"))
                                Toast.makeText(ActRemoteTv.this, "کد جدید دریافت نشد", Toast.LENGTH_SHORT).show();
                            else if (myResponse.equals("username and password is incorrect"))
                                Toast.makeText(ActRemoteTv.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(ActRemoteTv.this, "کد جدید با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
    //endregion
}
