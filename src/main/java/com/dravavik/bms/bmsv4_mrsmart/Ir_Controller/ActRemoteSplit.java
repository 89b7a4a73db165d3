/*
 * Lets the user set a split air conditioner's power, mode (five values), fan speed (three values)
 * and temperature (17 to 30), and packs them into one integer status code. onCreate decodes the
 * pin's current status from the shared lists in program, picked by the res extra. Each button
 * handler edits the fields and calls showVal to redraw. OK either hands the code to ActAddCommand
 * in scenario mode or posts it to changeir, and Learn posts it to learnIR. Both requests go
 * through run, which posts the shared formBody and reports back on the UI thread, while IsSend
 * blocks a second request until the first one answers.
 */
package com.dravavik.bms.bmsv4_mrsmart.Ir_Controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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

public class ActRemoteSplit extends Activity {

    /**
     * Indicator rows for the five modes and three fan speeds; showVal hides them all and then
     * shows at most one of each group.
     */
    LinearLayout lnrauto, lnrcool, lnrdry, lnrhear, lnrfan, lnrlow, lnrmed, lnrhigh;
    TextView txttemp, txtdegree;
    /**
     * Decoded AC state: the +/- handlers keep temp within 17..30, mode cycles 0..4 and fan cycles
     * 0..2.
     */
    int temp = 17, mode = 0, fan = 0;
    /**
     * IsChange records that a request succeeded, so cancel reports RESULT_OK. IsSend is true while
     * a request is in flight. IsSenario sends the result to ActAddCommand instead of the server.
     */
    boolean IsOn = false, IsChange = false, IsSend = false, IsSenario = false;
    /**
     * Body of the next request; each send handler sets it just before calling run, which posts
     * whatever is stored here.
     */
    RequestBody formBody;
    Dialog dialog;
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
        setContentView(R.layout.act_remote_split);

        ImageView img1 = findViewById(R.id.img1);
        ImageView img2 = findViewById(R.id.img2);
        ImageView img3 = findViewById(R.id.img3);
        ImageView img4 = findViewById(R.id.img4);
        ImageView img5 = findViewById(R.id.img5);
        ImageView img6 = findViewById(R.id.img6);
        ImageView img7 = findViewById(R.id.img7);
        ImageView img8 = findViewById(R.id.img8);
        // In the dark theme all eight icons are tinted white.
        if (MainActivity.Theme == true) {
            img1.setColorFilter(Color.rgb(255, 255, 255));
            img2.setColorFilter(Color.rgb(255, 255, 255));
            img3.setColorFilter(Color.rgb(255, 255, 255));
            img4.setColorFilter(Color.rgb(255, 255, 255));
            img5.setColorFilter(Color.rgb(255, 255, 255));
            img6.setColorFilter(Color.rgb(255, 255, 255));
            img7.setColorFilter(Color.rgb(255, 255, 255));
            img8.setColorFilter(Color.rgb(255, 255, 255));
        }
        lnrauto = (LinearLayout) findViewById(R.id.lnrauto);
        lnrcool = (LinearLayout) findViewById(R.id.lnrcool);
        lnrdry = (LinearLayout) findViewById(R.id.lnrdry);
        lnrhear = (LinearLayout) findViewById(R.id.lnrhear);
        lnrfan = (LinearLayout) findViewById(R.id.lnrfan);
        lnrlow = (LinearLayout) findViewById(R.id.lnrlow);
        lnrmed = (LinearLayout) findViewById(R.id.lnrmed);
        lnrhigh = (LinearLayout) findViewById(R.id.lnrhigh);
        txttemp = (TextView) findViewById(R.id.txttemp);
        txtdegree = (TextView) findViewById(R.id.txtdegree);
        // Stays 0 when there are no extras or in scenario mode, which decodes below to power off
        // at 17 degrees.
        int status = 0;
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            position = extra.getInt("position");
            subposition = extra.getInt("subposition");
            id = extra.getInt("id");
            roomid = extra.getInt("roomid");
            Res = extra.getString("res");
            if (extra.getInt("IsSenario") == 1) IsSenario = true;
            // An IsLearn of 0 means normal pin control: the learn button is hidden and the stored
            // status comes from the favorites array, the room's pins or the package pin list,
            // chosen by res.
            if (extra.getInt("IsLearn") == 0) {
                Button btnlearn = (Button) findViewById(R.id.btnlearn);
                btnlearn.setVisibility(View.GONE);
                if (!IsSenario) {
                    if (Res.equals("favorite"))
                        status = Integer.valueOf(program._gridFavorite[position].tblPackage_Pin.Status);
                    else if (Res.equals("roompin"))
                        status = Integer.valueOf(program._tmpGroupRoom.Pin[position].tblPackage_Pin.Status);
                    else
                        status = Integer.valueOf(program._gridPackagePin.get(position).Status);
                }
            } else {
                // In learn mode the status is read from the output device's sub pin at subposition
                // instead.
                if (!IsSenario)
                    status = Integer.valueOf(program._gridOutputDevice.get(position).Pin[subposition].Status);
            }
        }
        // Any nonzero status means the unit is on; 0 is reserved for off.
        if (status > 0) IsOn = true;

        // Decodes status = (temp-16) + mode*14 + fan*70, where temp-16 is 1..14. For example, 106
        // gives fan = 105/70 = 1 and leaves 36, then mode = 35/14 = 2 and leaves 8, so temp is 24.
        // Subtracting 1 before dividing keeps 70 in mode 4 at 30 degrees, because its temperature
        // part is 14, not 0.
        if (status > 70) {
            fan = (status - 1) / 70;
            status -= fan * 70;
        }
        if (status > 14 || fan > 0) {
            mode = (status - 1) / 14;
            status -= mode * 14;
        }
        // Status 0 (off) would give 16, so the clamp raises it to the 17 minimum.
        temp = status + 16;
        if (temp < 17) temp = 17;
        showVal();
    }

    /**
     * Hides every indicator, then shows the current mode row, fan row and temperature only while
     * on. The power label names the action a press would take, so it reads OFF while the unit is
     * on.
     */
    private void showVal() {
        Button btnPower = (Button) findViewById(R.id.btnPower);
        if (IsOn) btnPower.setText("OFF");
        else btnPower.setText("ON");

        lnrauto.setVisibility(View.INVISIBLE);
        lnrcool.setVisibility(View.INVISIBLE);
        lnrdry.setVisibility(View.INVISIBLE);
        lnrhear.setVisibility(View.INVISIBLE);
        lnrfan.setVisibility(View.INVISIBLE);
        lnrlow.setVisibility(View.INVISIBLE);
        lnrmed.setVisibility(View.INVISIBLE);
        lnrhigh.setVisibility(View.INVISIBLE);
        txttemp.setVisibility(View.INVISIBLE);
        txtdegree.setVisibility(View.INVISIBLE);
        if (IsOn) {
            switch (mode) {
                case 0:
                    lnrauto.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    lnrcool.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    lnrdry.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    lnrhear.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    lnrfan.setVisibility(View.VISIBLE);
                    break;
            }
            txttemp.setVisibility(View.VISIBLE);
            txtdegree.setVisibility(View.VISIBLE);
            txttemp.setText(String.valueOf(temp));
            switch (fan) {
                case 0:
                    lnrlow.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    lnrmed.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    lnrhigh.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Toggles power only; mode, fan and temp are kept, so turning back on restores the previous
     * settings.
     */
    public void btntpower_click(View view) {
        IsOn = !IsOn;
        Button btnPower = (Button) findViewById(R.id.btnPower);
        if (IsOn) btnPower.setText("ON");
        else btnPower.setText("OFF");
        showVal();
    }

    public void btnmode_click(View view) {
        // Mode, fan and temperature buttons do nothing while the unit is off.
        if (!IsOn) return;
        mode++;
        // Wraps after the fifth mode back to 0.
        if (mode == 5) mode = 0;
        showVal();
    }

    public void btnfan_click(View view) {
        if (!IsOn) return;
        fan++;
        // Wraps after the third fan speed back to 0.
        if (fan == 3) fan = 0;
        showVal();
    }

    public void btntempin_click(View view) {
        if (!IsOn) return;
        // Capped at 30 so temp-16 never exceeds 14 and cannot spill into the mode band of the
        // status code.
        if (temp < 30) temp++;
        showVal();
    }

    public void btntempdec_click(View view) {
        if (!IsOn) return;
        // The floor of 17 keeps the temperature part at least 1, so a running unit never encodes
        // to 0, which means off.
        if (temp > 17) temp--;
        showVal();
    }

    public void btnCansIR_click(View view) {

        // RESULT_OK after any successful request tells the caller its data changed, even though
        // the screen closes through cancel.
        if (!IsChange) {
            setResult(RESULT_CANCELED, null);
        } else {
            setResult(Activity.RESULT_OK, null);
        }
        finish();
    }

    public void btnOKIR_click(View view) {
        // Encodes the current state; for example, temp 24, mode 2 and fan 1 give 8 + 28 + 70 =
        // 106. Power off overrides everything with 0.
        int Status = ((temp - 16) + (mode * 14) + (fan * 70));
        if (!IsOn) Status = 0;
        // In scenario mode the code is only handed back through ActAddCommand's static fields, and
        // nothing is sent.
        if (IsSenario) {
            ActAddCommand.command = String.valueOf(Status);
            ActAddCommand.commandtext = String.valueOf(Status);
            setResult(Activity.RESULT_OK, null);
            finish();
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
                .add("status", String.valueOf(Status))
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
     * Uses the same encoding as OK, but the form carries only status and id, and the pending check
     * comes before anything else.
     */
    public void btnLearnIR_click(View view) {
        if (IsSend) return;

        int Status = ((temp - 16) + (mode * 14) + (fan * 70));
        if (!IsOn) Status = 0;
        // Builds the progress dialog inline, with no title, a transparent background and no
        // cancel, so the user cannot dismiss it while waiting.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        IsSend = true;
        formBody = new FormBody.Builder()
                .add("status", String.valueOf(Status))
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
        // Creates a new client per call and adds HTTP Basic auth from program.Username and
        // program.password; the body is whatever formBody held when run was called.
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

                // Shows a failure toast and hides the progress dialog; IsSend is cleared
                // afterwards so the user can retry.
                ActRemoteSplit.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActRemoteSplit.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                    }
                });
                call.cancel();
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Non-2xx replies are closed and handled as failures, so only successful bodies
                // reach the parsing below.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }

                // The body is read on the worker thread, and string() consumes it, so it can be
                // read only once.
                final String myResponse = response.body().string();
                ActRemoteSplit.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        // Marks the data as changed, both for the cancel result and for
                        // program.isChangefav.
                        IsChange = true;
                        IsSend = false;
                        program.isChangefav=true;
                        // A change reply is the refreshed data for the res that was sent: IR or
                        // broodati replace the package pin list, favorite replaces the favorites
                        // array and roompin the room object. A parse error shows an error toast
                        // instead.
                        if (command.equals("change")) {
                            try {
                                Gson gson = new GsonBuilder().create();
                                if (Res.equals("IR") || Res.equals("broodati")) {
                                    ModelTblpackagepin[] model_irs = gson.fromJson(myResponse, ModelTblpackagepin[].class);
                                    program._gridPackagePin.clear();
                                    for (int i = 0; i < model_irs.length; i++) {
                                        // Keeps pins whose mode is 0 or whose package Mode1 is not
                                        // 5; all others are left out of the grid.
                                        if (model_irs[i].mode == 0 || model_irs[i].tblpack.Mode1 != 5)
                                            program._gridPackagePin.add(model_irs[i]);
                                    }
                                } else if (Res.equals("favorite"))
                                    program._gridFavorite = gson.fromJson(myResponse, Model_Favorite[].class);
                                else if (Res.equals("roompin"))
                                    program._tmpGroupRoom = gson.fromJson(myResponse, ModeltblGroupRooms.class);

                                Toast.makeText(ActRemoteSplit.this, "تغییرات با موفقیت اعمال گردید", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(ActRemoteSplit.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A learn reply of "0" means no code was captured, and the literal
                            // credential message means authentication failed. Anything else counts
                            // as stored.
                            if (myResponse.equals("0"))
                                Toast.makeText(ActRemoteSplit.this, "کد جدید دریافت نشد", Toast.LENGTH_SHORT).show();
                            else if (myResponse.equals("username and password is incorrect"))
                                Toast.makeText(ActRemoteSplit.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(ActRemoteSplit.this, "کد جدید با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
    //endregion
}
