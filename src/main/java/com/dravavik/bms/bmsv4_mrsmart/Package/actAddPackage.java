/*
 * Registers a new output device with the controller at program.ip in one of three ways, chosen
 * with the port-mode spinner: a plain search, a manual add with port, address and package type, or
 * a listen request carrying an ask flag. The spinner's listener shows the matching inputs and
 * relabels the action button, and btnSearch_click branches on that label to build formBody and
 * call run. run posts the form with basic auth. A reply other than the two known error strings is
 * parsed as a JSON array of ModelOutput_Device, which replaces program._gridOutputDevice before
 * the activity finishes with RESULT_OK.
 */
package com.dravavik.bms.bmsv4_mrsmart.Package;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelOutput_Device;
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

public class actAddPackage extends Activity {
    /**
     * dropdown holds the package type, whose position is sent as the mode; spinnertouchmode holds
     * the sub-type that is added to it for position 8.
     */
    Spinner dropdown, spinnertouchmode;
    /**
     * Shared by btnSearch_click and run's callbacks, which hide it when the request ends.
     */
    ProgressDialog dialog;
    /**
     * Set by each branch of btnSearch_click right before run, which posts it.
     */
    RequestBody formBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use it.
        if (!MainActivity.Theme)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);
        setContentView(R.layout.act_add_package);
        dropdown = (Spinner) findViewById(R.id.spinner);
        String[] items = new String[]{"پکیج R7", "پکیج R2", "سنسور دما","ترموستات هوشمند","پکیج RGB","کنترل کننده ی IR","پکیج R11","احضار کننده ی آسانسور","کلید لمسی نیمه هوشمند"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item,items);
        dropdown.setAdapter(adapter);
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LinearLayout layout = (LinearLayout) findViewById(R.id.lnrtouchmode);
                // Only position 8 reveals the touch-key sub-type row.
                if (position == 8)
                    layout.setVisibility(View.VISIBLE);
                else
                    layout.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        CheckBox chkTouch=(CheckBox)findViewById(R.id.chkTouchKey);
        // Checked by default, so the listen request sends IsAsk "1" unless the user clears it.
        chkTouch.setChecked(true);
        spinnertouchmode = (Spinner) findViewById(R.id.spinnertouchmode);
        // The position chosen here is added to 8 to form the mode sent for a touch key; for
        // example, position 2 gives mode 10.
        String[] sptouchmode = new String[]{"کلید ۴ پل", "کلید ۱ پل", "کلید ۲ پل", "کلید ۳ پل", "کلید کولر آبی", "کلید پرده برقی"};
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item, sptouchmode);
        spinnertouchmode.setAdapter(dataAdapter2);
        Spinner spinnermode = (Spinner) findViewById(R.id.spinnerport);
        String[] mode = new String[]{"خودکار ( آدرس عمومی )", "دستی","خودکار ( آدرس ثابت )"};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item,mode);
        spinnermode.setAdapter(dataAdapter);
        // Position 0 means search, 1 means manual add, and any other position means listen; the
        // button label set here is exactly what btnSearch_click compares, so the two sets of
        // strings must match.
        spinnermode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LinearLayout lnrport = (LinearLayout) findViewById(R.id.lnrport);
                LinearLayout lnraddress = (LinearLayout) findViewById(R.id.lnraddress);
                LinearLayout lnrmodePackage = (LinearLayout) findViewById(R.id.lnrModePackage);
                LinearLayout lnrIsAsk=(LinearLayout)findViewById(R.id.lnrIsAsk);
                Button btnsearch=(Button)findViewById(R.id.btnsearch);
                // lnrIsAsk is hidden first and shown again only in the last branch.
                lnrIsAsk.setVisibility(View.GONE);
              if (position==1)
              {
                  lnrport.setVisibility(View.VISIBLE);
                  lnraddress.setVisibility(View.VISIBLE);
                  lnrmodePackage.setVisibility(View.VISIBLE);
                  btnsearch.setText("افزودن");
              }
                else if (position==0)
              {
                  lnrport.setVisibility(View.GONE);
                  lnraddress.setVisibility(View.GONE);
                  lnrmodePackage.setVisibility(View.GONE);
                  btnsearch.setText("جستجو");
              }
                else
              {
                  lnrport.setVisibility(View.GONE);
                  lnraddress.setVisibility(View.GONE);
                  lnrmodePackage.setVisibility(View.GONE);
                  lnrIsAsk.setVisibility(View.VISIBLE);
                  btnsearch.setText("گوش به خط");
              }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Starts in the listen mode; the listener above then sets the visible inputs and the
        // button label.
        spinnermode.setSelection(2);
    }
    public void btnCancel_click(View view)
    {
        // Reports cancellation to the caller with no result data.
        setResult(RESULT_CANCELED,null);
        finish();
    }
    public void btnSearch_click(View view)
    {
        Button button=(Button)view;
        // The button's current label, set by the mode spinner, decides which of the three requests
        // is sent.
        if (button.getText().toString().equals("جستجو"))
        {
            dialog = ProgressDialog.show(this, "", "در حال جستجو ...", true);
            // The search request always sends port 0.
            formBody = new FormBody.Builder()
                    .add("port", String.valueOf(0))
                    .build();
            try {
                run("http://" + program.ip + "/OutputDevice/api/newdevice");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (button.getText().toString().equals("افزودن"))
        {
            EditText txtport = (EditText) findViewById(R.id.txtport);
            EditText txtaddress = (EditText) findViewById(R.id.txtaddress);
            // Only emptiness is checked; the port and address are sent as typed, without parsing.
            if (txtport.getText().length() == 0) {
                Toast.makeText(this, "پورت وارد نشده", Toast.LENGTH_SHORT).show();
                return;
            }
            if (txtaddress.getText().length() == 0) {
                Toast.makeText(this, "آدرس وارد نشده", Toast.LENGTH_SHORT).show();
                return;
            }
            dialog = ProgressDialog.show(this, "", "در حال افزودن ...", true);
            spinnertouchmode = (Spinner) findViewById(R.id.spinnertouchmode);
            // The mode is the package spinner's position; for position 8 the touch-mode position
            // is added, so touch mode 3 sends "11".
            String mode = String.valueOf(dropdown.getSelectedItemPosition());
            if (dropdown.getSelectedItemPosition() == 8) {
                mode = String.valueOf(Integer.valueOf(mode) + spinnertouchmode.getSelectedItemPosition());
            }
            formBody = new FormBody.Builder()
                    .add("port", String.valueOf(txtport.getText()))
                    .add("AddrDevice", txtaddress.getText().toString())
                    .add("mode", String.valueOf(mode))
                    .build();
            try {
                run("http://" + program.ip + "/OutputDevice/api/newpack");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            CheckBox chk=(CheckBox)findViewById(R.id.chkTouchKey);
            dialog = ProgressDialog.show(this, "", "در حال جستجو ...", true);
            // IsAsk is "1" when chkTouchKey is checked, otherwise "0".
            String IsAsk="0";
            if (chk.isChecked())
                IsAsk="1";
            formBody = new FormBody.Builder()
                    .add("IsAsk", IsAsk)
                    .build();
            try {
                run("http://" + program.ip + "/OutputDevice/api/adddevice");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts formBody to url with basic auth from program.Username and program.password, queueing
     * the call so this returns at once.
     */
    void run(String url) throws IOException {
        OkHttpClient client = new OkHttpClient();
        String basicAuth = Credentials.basic(program.Username, program.password);
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .header("Authorization", basicAuth)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Callbacks run on an OkHttp background thread, so the toast and the dialog are
                // handled through runOnUiThread.
                actAddPackage.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actAddPackage.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                    }
                });
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is closed and routed to onFailure with its status code, so the
                // user sees the same access-failure toast.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();
                actAddPackage.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Two exact reply strings are treated as errors; any other reply is parsed
                        // as JSON.
                        if (myResponse.equals("Rele Not Found")) {
                            Toast.makeText(actAddPackage.this, "هیچ دستگاهی یافت نشد", Toast.LENGTH_SHORT).show();
                        } else if (myResponse.equals("Port Exists")) {
                            Toast.makeText(actAddPackage.this, "شماره پورت موجود می باشد", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                Gson gson = new GsonBuilder().create();
                                ModelOutput_Device[] devices = gson.fromJson(myResponse, ModelOutput_Device[].class);
                                // Gson returns null for an empty body, which then goes to the
                                // catch block like any other parse error.
                                if (devices == null) throw new IOException("no list");
                                // The shared list is cleared only after parsing succeeds, so a bad
                                // reply leaves the old device list in place.
                                program._gridOutputDevice.clear();
                                for (int i = 0; i < devices.length; i++)
                                {
                                    program._gridOutputDevice.add(devices[i]);
                                }
                                Toast.makeText(actAddPackage.this, "دسگاه خروجی افزوده شد", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK,null);
                                finish();
                            } catch (Exception e) {
                                Toast.makeText(actAddPackage.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The dialog is hidden in every branch, including after finish() has been
                        // called on success.
                        dialog.hide();
                    }
                });
            }
        });
    }
}
