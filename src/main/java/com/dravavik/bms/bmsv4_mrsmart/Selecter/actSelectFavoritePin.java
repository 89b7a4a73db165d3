/*
 * Loads the gateway's pin list and lets the user pick pins to add as favorites, then posts the
 * choice back to the gateway. onCreate calls run with formBody still null, so the list is fetched
 * with a GET. The response fills program._gridAllPin with the pins not already in
 * program._gridFavorite, and that list feeds the grid. Taps toggle a highlight and add or remove
 * items in program._tmpgridAllPin. btnSave_click turns that selection into a form body and calls
 * run again, which makes it a POST; the returned favorites replace program._gridFavorite before
 * the activity finishes with RESULT_OK.
 */
package com.dravavik.bms.bmsv4_mrsmart.Selecter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelPinSelecter;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_AllPin;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Favorite;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Setting.Grid_allPin;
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

public class actSelectFavoritePin extends Activity {
    // For Create Client Api
    ProgressDialog dialog;
    RequestBody formBody;
    GridView gridView;
    /**
     * Set just before the save request starts and reset on network failure or parse error, so a
     * second tap on save is ignored while a request is in flight but a retry is possible after an
     * error.
     */
    boolean IsSend = false;
    int position;
    int roomid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_favorite_pin);
        //  Get Font Config
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtSelectedIcon = (TextView) findViewById(R.id.txtSelectedGateway);
        //Set Font
        txtSelectedIcon.setTypeface(font);

        // بررسی وجود آبجکت ارسالی
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 for a missing key, so both fields stay 0 when the launching intent
        // carries no extras or lacks these keys.
        if (extras != null) {
            roomid = extras.getInt("roomid");
            position = extras.getInt("position");
        }

        gridView = (GridView) findViewById(R.id.gridIcon);
        // Toggle pin selection on click
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                LinearLayout lnrBg = (LinearLayout) view.findViewById(R.id.lnrbg);
                //اگر انتخاب نشود باشد
                if (lnrBg.getBackground() == null) {
                    lnrBg.setBackgroundColor(Color.parseColor("#c0c0c0"));
                    program._tmpgridAllPin.add(program._gridAllPin.get(i));
                } else if (((ColorDrawable) lnrBg.getBackground()).getColor() == 0xffeaeaea) {
                    lnrBg.setBackgroundColor(Color.parseColor("#c0c0c0"));
                    program._tmpgridAllPin.add(program._gridAllPin.get(i));
                } else {
                    lnrBg.setBackgroundColor(Color.parseColor("#eaeaea"));
                    // remove(Object) drops only the first matching element, so each toggle adds or
                    // removes exactly one reference.
                    program._tmpgridAllPin.remove(program._gridAllPin.get(i));
                }
            }
        });

        // A null formBody makes run build a GET request.
        formBody = null;
        // The dialog is hidden by whichever callback of run fires first.
        dialog = ProgressDialog.show(actSelectFavoritePin.this, "", "Update list ...", true);
// اتصال به شبکه محلی
        try {
            run("http://" + program.ip + "/rooms/api/getAllPin", "list");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Click Cans Button
    public void btn_cans_click(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    public void btnSave_click(View view) {
        // جلوگیری از چند بار ارسال
        if (IsSend)
            return;

        // فیلتر انتخاب ورودی
        if (program._tmpgridAllPin.size() == 0) {
            Toast.makeText(actSelectFavoritePin.this, "هیچ پین انتخاب نشده است", Toast.LENGTH_SHORT).show();
            return;
        }

        IsSend = true;

        String ids = "";
        String idspin = "";

        // نمایش پراگرس
        dialog = ProgressDialog.show(actSelectFavoritePin.this, "", "Change Status...", true);

        //بررسی وضعیت یک یا چند نقطه
        for (int j = 0; j < program._tmpgridAllPin.size(); j++) {
            // Each selected item carries either a package or a pin. Items with a package go into
            // ids, and all others are assumed to hold a non-null tblPackage_Pin.
            if (program._tmpgridAllPin.get(j).tblPackage != null)
                ids += program._tmpgridAllPin.get(j).tblPackage.id + ",";
            else
                idspin += program._tmpgridAllPin.get(j).tblPackage_Pin.id + ",";
        }

        // The appended 0 closes the trailing comma. For example, packages 3 and 7 plus pin 12 give
        // ids "3,7,0" and idspin "12,0". With no packages selected, ids is just "0".
        ids += "0";
        idspin += "0";

        // A non-null formBody switches run to a POST.
        formBody = new FormBody.Builder()
                .add("tblpackage", ids)
                .add("tblpackagepin", idspin)
                .build();

        // عملیات ویبریت
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 80 milliseconds
        v.vibrate(80);

        try {
            run("http://" + program.ip + "/rooms/api/SaveFavorite", "save");
        } catch (
                IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an OkHttp request with basic-auth credentials taken from program: a POST when
     * formBody is set, otherwise a GET. The request is enqueued asynchronously. Callbacks arrive
     * on a background thread, so all view and dialog work is posted with runOnUiThread. command
     * selects how the body is parsed: "save" for favorites, anything else for the pin list.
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
                actSelectFavoritePin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actSelectFavoritePin.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        // Cancel Progress
                        dialog.hide();
                    }
                });
                // IsSend is reset here on the network thread, outside the posted runnable.
                call.cancel();
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx responses are routed into onFailure, so they show the same toast and
                // reset IsSend as a network error.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                // The body is read to a string on the background thread, before posting to the UI
                // thread, because reading it does blocking I/O.
                final String myResponse = response.body().string();
                actSelectFavoritePin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancel Progress
                        dialog.hide();
                        //نمایش لیست منوی پکیج کاربر
                        Gson gson = new GsonBuilder().create();

                        try {
                            // Save Favorite
                            if (command.equals("save")) {
                                Model_Favorite[] favorites = gson.fromJson(myResponse, Model_Favorite[].class);
                                // Gson returns null for an empty body. Throwing here sends that
                                // case to the catch block instead of storing null favorites.
                                if (favorites == null) throw new IOException("no list");
                                program._gridFavorite = favorites;
                                setResult(RESULT_OK, null);
                                finish();
                            }
                            // Update List
                            else {
                                // The list response holds two arrays, tblPackage and
                                // tblPackage_Pin. Each array gets its own pass, and an element is
                                // kept only if no favorite of the same kind has its id. For
                                // example, a favorite with package id 5 keeps package 5 out of the
                                // grid. Clearing first stops a repeated load from duplicating
                                // entries.
                                Model_AllPin _allPin = gson.fromJson(myResponse, Model_AllPin.class);
                                program._gridAllPin.clear();

                                for (int i = 0; i < _allPin.tblPackage.length; i++) {
                                    ModelPinSelecter md = new ModelPinSelecter();
                                    md.tblPackage = _allPin.tblPackage[i];
                                    Boolean IsAdd = true;
                                    for (int j = 0; j < program._gridFavorite.length; j++) {
                                        if (program._gridFavorite[j].tblPackage != null) {
                                            if (program._gridFavorite[j].tblPackage.id == md.tblPackage.id)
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
                                    for (int j = 0; j < program._gridFavorite.length; j++) {
                                        if (program._gridFavorite[j].tblPackage_Pin != null) {
                                            if (program._gridFavorite[j].tblPackage_Pin.id == md.tblPackage_Pin.id)
                                                IsAdd = false;
                                        }
                                    }
                                    if (IsAdd == true)
                                        program._gridAllPin.add(md);
                                }

                                // A fresh adapter over program._gridAllPin keeps grid positions
                                // equal to the list indices that the click listener uses.
                                gridView.setAdapter(new Grid_allPin(actSelectFavoritePin.this, program._gridAllPin));
                            }
                        } catch (Exception e) {
                            Toast.makeText(actSelectFavoritePin.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                            IsSend = false;
                        }
                    }
                });
            }
        });
    }
}
