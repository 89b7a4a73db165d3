/*
 * Lets the user choose pins for a scenario, each with a default command. onCreate shows a
 * non-cancelable progress dialog and fetches all pins with a GET. The response fills
 * program._gridAllPin with the pins that program._gridCommandTMP does not already hold, and that
 * list feeds the grid. Selecting a tile appends a Model_CommandSerarioTMP built from
 * AddCommandText's output. Deselecting removes every entry tied to that pin. Save and cancel only
 * set a result and finish, and the edits are made to program._gridCommandTMP in place.
 */
package com.dravavik.bms.bmsv4_mrsmart.Selecter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelPinSelecter;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_AllPin;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_CommandSerarioTMP;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Favorite;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Setting.Grid_allPin;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class actSelectPinSenario extends Activity {

    // For Create Client Api
    Dialog dialog;
    RequestBody formBody;
    boolean IsSend = false;
    /**
     * Scratch values that AddCommandText writes just before each new command entry copies them.
     * They hold only the most recently selected pin's command.
     */
    String Commandtext = "";
    String Command = "";
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout uses it.
        if (MainActivity.Theme == false)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);

        setContentView(R.layout.act_select_pin_senario);

        // Toggle pin selection on click
        gridView = (GridView) findViewById(R.id.gridIcon);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                LinearLayout lnrBg = (LinearLayout) view.findViewById(R.id.lnrbg);
                //اگر انتخاب نشود باشد
                if (lnrBg.getBackground() == null) {
                    lnrBg.setBackgroundColor(ContextCompat.getColor(actSelectPinSenario.this, R.color.BorderColor));
                    AddCommandText(i);
                    Model_CommandSerarioTMP _command = new Model_CommandSerarioTMP();
                    _command.tblPackage_Pin = program._gridAllPin.get(i).tblPackage_Pin;
                    _command.tblPackage = program._gridAllPin.get(i).tblPackage;
                    _command.id = -1;
                    _command.command = Command;
                    _command.commanttext = Commandtext;
                    program._gridCommandTMP.add(_command);
                } else if (((ColorDrawable) lnrBg.getBackground()).getColor() == 0xffeaeaea) {
                    lnrBg.setBackgroundColor(ContextCompat.getColor(actSelectPinSenario.this, R.color.BorderColor));
                    AddCommandText(i);
                    Model_CommandSerarioTMP _command = new Model_CommandSerarioTMP();
                    _command.tblPackage_Pin = program._gridAllPin.get(i).tblPackage_Pin;
                    _command.tblPackage = program._gridAllPin.get(i).tblPackage;
                    _command.id = -1;
                    _command.command = Command;
                    _command.commanttext = Commandtext;
                    program._gridCommandTMP.add(_command);
                } else {
                    // Clearing the background makes the next tap take the null branch. Entries are
                    // matched by object reference (==), not by id, so only entries built from the
                    // same objects in program._gridAllPin are removed.
                    lnrBg.setBackgroundResource(0);
                    for (int j = 0; j < program._gridCommandTMP.size(); j++) {
                        if (program._gridCommandTMP.get(j).tblPackage != null) {
                            if (program._gridCommandTMP.get(j).tblPackage == program._gridAllPin.get(i).tblPackage) {
                                program._gridCommandTMP.remove(j);
                                // Stepping j back re-examines the element that shifted into slot
                                // j. For example, in [A,B], removing index 0 moves B to index 0,
                                // and j returns to 0 to check it.
                                j--;
                                // continue skips the pin comparison for an index whose element was
                                // just removed.
                                continue;
                            }
                        }
                        if (program._gridCommandTMP.get(j).tblPackage_Pin != null) {
                            if (program._gridCommandTMP.get(j).tblPackage_Pin == program._gridAllPin.get(i).tblPackage_Pin) {
                                program._gridCommandTMP.remove(j);
                                j--;
                            }
                        }
                    }
                }
            }
        });

        formBody = null;

        // فراخوانی مودال
        dialog = new Dialog(actSelectPinSenario.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();

// اتصال به شبکه محلی
        try {
            // formBody is null here, so this is a GET.
            run("http://" + program.ip + "/rooms/api/getAllPin", "list");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // فراخوانی متن دستورات سناریو
    private void AddCommandText(int i) {
        Commandtext = "";
        Command = "";
        // Items built in run carry either a pin or a package. A null tblPackage_Pin therefore
        // means a package row, and the pin branch assumes tblpack is non-null.
        if (program._gridAllPin.get(i).tblPackage_Pin != null) {
            // Light Text Commnad
            if (program._gridAllPin.get(i).tblPackage_Pin.tblpack.packmode == 0
                    && (program._gridAllPin.get(i).tblPackage_Pin.tblpack.Mode1 <= 1
                    || program._gridAllPin.get(i).tblPackage_Pin.tblpack.Mode1 == 8)) {
                Commandtext = "روشن";
                Command = "1";
            }
            else if (program._gridAllPin.get(i).tblPackage_Pin.tblpack.Mode1 == 4) {
                Commandtext = "خاموش";
                Command = "0;0;0";
            }
            else if (program._gridAllPin.get(i).tblPackage_Pin.tblpack.Mode1 == 5) {
                Commandtext = "خاموش";
                Command = "0";
            }
        } else {
            // Valve Text Command
            if (program._gridAllPin.get(i).tblPackage.packmode == 1) {
                Commandtext = "بستن شیر";
                Command = "1";
            }
            // Curtain Text Command
            else if (program._gridAllPin.get(i).tblPackage.packmode == 3) {
                Commandtext = "بستن پرده";
                Command = "1";
            }
        }
    }

    //Click Save Button
    public void btnSave_click(View view) {
        // The chosen commands are already in program._gridCommandTMP, so only the result code is
        // returned.
        setResult(RESULT_OK, null);
        finish();
    }

    //Click Cans Button
    public void btn_cans_click(View view) {
        // Cancelling does not undo additions or removals already made to program._gridCommandTMP.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * Builds a basic-auth OkHttp request, a POST when formBody is set and otherwise a GET, and
     * enqueues it. Callback work that touches views or the dialog is posted with runOnUiThread.
     */
    void run(String url, final String command) throws IOException {
        OkHttpClient client = new OkHttpClient();

        String credentials = Credentials.basic(program.Username, program.password);
        Request request;
        if (formBody != null)
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", credentials)
                    .build();
        else
            request = new Request.Builder()
                    .url(url)
                    .header("Authorization", credentials)
                    .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                actSelectPinSenario.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actSelectPinSenario.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        // Cancel Progress
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                call.cancel();
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx responses go through onFailure, so the toast and dialog handling are
                // shared with network errors.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();
                actSelectPinSenario.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancel Progress
                        dialog.hide();
                        dialog.dismiss();
                        //نمایش لیست منوی پکیج کاربر
                        Gson gson = new GsonBuilder().create();

                        try {
                            // Save Favorite
                            if (command.equals("save")) {
                                // There is no null check here, so an empty body stores null in
                                // program._gridFavorite.
                                program._gridFavorite = gson.fromJson(myResponse, Model_Favorite[].class);
                                setResult(RESULT_OK, null);
                                finish();
                            }
                            // Update List
                            else {
                                // Elements whose id already appears in program._gridCommandTMP for
                                // the same kind are left out, so a pin already in the scenario is
                                // not offered again. For example, an entry for pin 9 hides pin 9
                                // from the grid. The list is cleared first so that reloads do not
                                // duplicate items.
                                Model_AllPin _allPin = gson.fromJson(myResponse, Model_AllPin.class);
                                program._gridAllPin.clear();

                                for (int i = 0; i < _allPin.tblPackage.length; i++) {
                                    ModelPinSelecter md = new ModelPinSelecter();
                                    md.tblPackage = _allPin.tblPackage[i];
                                    Boolean IsAdd = true;
                                    for (int j = 0; j < program._gridCommandTMP.size(); j++) {
                                        if (program._gridCommandTMP.get(j).tblPackage != null) {
                                            if (program._gridCommandTMP.get(j).tblPackage.id == md.tblPackage.id)
                                                IsAdd = false;
                                        }
                                    }
                                    if (IsAdd == true)
                                        program._gridAllPin.add(md);
                                }

                                for (int i = 0; i < _allPin.tblPackage_Pin.length; i++) {
                                    ModelPinSelecter md = new ModelPinSelecter();
                                    md.tblPackage_Pin = _allPin.tblPackage_Pin[i];
                                    Boolean IsAdd = true;
                                    for (int j = 0; j < program._gridCommandTMP.size(); j++) {
                                        if (program._gridCommandTMP.get(j).tblPackage_Pin != null) {
                                            if (program._gridCommandTMP.get(j).tblPackage_Pin.id == md.tblPackage_Pin.id)
                                                IsAdd = false;
                                        }
                                    }
                                    if (IsAdd == true)
                                        program._gridAllPin.add(md);
                                }

                                // A fresh adapter over program._gridAllPin keeps grid positions
                                // equal to the indices the click listener uses.
                                gridView.setAdapter(new Grid_allPin(actSelectPinSenario.this, program._gridAllPin));
                            }
                        } catch (Exception e) {
                            Toast.makeText(actSelectPinSenario.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
