/*
 * Registers a new input device on the gateway. onCreate fills the device-type spinner with twelve
 * fixed entries and then requests the light list. run stores that list in program._gridPackagePin
 * and shows it in the second spinner, which is visible only while the first type is selected. The
 * search button posts the chosen type index and light id to newdevice and waits for the gateway's
 * reply. The reply is either a known error text or the updated array stored in program._GridASK
 * before the activity finishes with RESULT_OK. Both requests go through run, and its command
 * argument decides how the reply body is handled.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.Model.Mode_tblASK;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblpackagepin;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ActAddAsk extends Activity {

    /**
     * spinnerport selects the device type; spinnerlight lists the lights returned by the
     * light-list request.
     */
    Spinner spinnerport,spinnerlight;
    boolean IsSend = false;
    ProgressDialog dialog;

    /**
     * Body for the next run call; null makes run send a GET, so it is cleared before the
     * light-list request and built before the add request.
     */
    RequestBody formBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_ask);

        spinnerport = (Spinner) findViewById(R.id.spinnerport);
        spinnerlight = (Spinner) findViewById(R.id.spinnerlight);
        // The position of each entry is sent as the "mode" field, so reordering this list changes
        // the value sent for each type.
        ArrayList<String> lst = new ArrayList<>();
        lst.add("ریموت روشنایی");
        lst.add("چشمی دزدگیر");
        lst.add("ریموت دزدگیر ( قفل )");
        lst.add("ریموت دزدگیر ( باز )");
        lst.add("ریموت دزدگیر ( آژیر )");
        lst.add("ریموت دزدگیر ( قطع صدا )");
        lst.add("اعلام اضطرار");
        lst.add("سنسور دود");
        lst.add("سنسور نشت آب");
        lst.add("سنسور گاز شهری");
        lst.add("مگنت درب و پنجره");
        lst.add("سنسور تشخیص حرکت");

        ArrayAdapter adp = new ArrayAdapter(this, R.layout.spinner_item, lst);
        spinnerport.setAdapter(adp);
        spinnerport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                LinearLayout lnr = (LinearLayout) findViewById(R.id.lnrLightList);
                // Only position 0 is tied to a light, so the light picker is shown for it alone.
                if (position == 0) {
                    lnr.setVisibility(View.VISIBLE);
                } else
                    lnr.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // Shown before the request and closed in either callback.
        dialog = ProgressDialog.show(ActAddAsk.this, "",
                "بروز رسانی لیست ...", true);
        formBody = null;
        try {
            run("http://" + program.ip + "/Light/api/lightlist/", "lightlist");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void btnSearch_click(View v) {

        // With the first type chosen and an empty light list, getSelectedItemPosition returns -1,
        // so no light can be bound and no request is sent.
        if (spinnerport.getSelectedItemPosition() == 0 && spinnerlight.getSelectedItemPosition() < 0) {
            Toast.makeText(ActAddAsk.this, "هیچ درگاه روشنایی یافت نشد", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog = ProgressDialog.show(ActAddAsk.this, "",
                "در انتظار دریافت کد ...", true);

        // "0" is sent when no light is selected, for example when the light list is empty and
        // another type is chosen.
        String strlightid ="0";

        if(spinnerlight.getSelectedItemPosition()>=0)
            strlightid=String.valueOf(program._gridPackagePin.get(spinnerlight.getSelectedItemPosition()).id);

        // mode is the type's spinner index; for example, the seventh entry sends "6".
        formBody = new FormBody.Builder()
                .add("mode",String.valueOf( spinnerport.getSelectedItemPosition()))
                .add("LightId",strlightid)
                .build();

            try {
                run("http://" + program.ip + "/InputDevice/api/newdevice/", "add");
            } catch (IOException e) {
                e.printStackTrace();
            }

    }

    public void btnCancel_click(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Sends the request asynchronously with Basic auth; a command of "lightlist" means the reply
     * is a light array, and any other value means it is the add result.
     */
    void run(String url, final String command) throws IOException {

        final OkHttpClient client = new OkHttpClient();

        String basicAuthString = Credentials.basic(program.Username, program.password);

        final Request request;
        if (formBody != null)
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", basicAuthString)
                    .build();
        else request = new Request.Builder()
                .url(url)
                .header("Authorization", basicAuthString)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActAddAsk.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        // hide then dismiss both closes the dialog and releases it.
                        dialog.dismiss();
                    }
                });
                call.cancel();
                IsSend = false;

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Non-2xx replies are closed and passed to onFailure; for example, status 500
                // shows the same toast as a lost connection.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                // The body is read here on the worker thread, because string() blocks on the
                // network and can be called only once.
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialog.hide();
                        dialog.dismiss();
                        IsSend = false;

                        // Parsing sits inside try, so malformed JSON shows an error toast instead
                        // of throwing on the UI thread.
                        final Gson gson = new GsonBuilder().create();
                        try {
                        if (command.equals("lightlist")) {
                            ModelTblpackagepin[] packages = gson.fromJson(myResponse, ModelTblpackagepin[].class);
                            // The shared list is cleared and refilled so it stays index-aligned
                            // with the new spinner adapter.
                            program._gridPackagePin.clear();
                            ArrayList<String> lst = new ArrayList<>();
                            for (int i = 0; i < packages.length; i++) {
                                program._gridPackagePin.add(packages[i]);
                                lst.add(packages[i].Name);
                            }
                            ArrayAdapter adp = new ArrayAdapter(ActAddAsk.this, R.layout.spinner_item, lst);
                            spinnerlight.setAdapter(adp);

                        } else {
                            // The gateway answers the add call with fixed text for its error
                            // cases; any other text is parsed as a Mode_tblASK array.
                            if (myResponse.equals("Rele Not Found"))
                                Toast.makeText(ActAddAsk.this, "کد جدید دریافت نشد", Toast.LENGTH_SHORT).show();
                            else if (myResponse.equals("Code Exist"))
                                Toast.makeText(ActAddAsk.this, "کد تکراری می باشد", Toast.LENGTH_SHORT).show();
                            else {
                                // The returned array replaces program._GridASK, and RESULT_OK
                                // reports the successful add to the caller.
                                program._GridASK = gson.fromJson(myResponse, Mode_tblASK[].class);
                                Toast.makeText(ActAddAsk.this, "عملیات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                        } catch (Exception e) {
                            Toast.makeText(ActAddAsk.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        });
    }
}
