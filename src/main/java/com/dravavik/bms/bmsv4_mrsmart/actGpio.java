/*
 * Lets the user set up two GPIO inputs on the gateway. onCreate fills two check boxes and two mode
 * spinners from program._tmpGpio. btnok_click posts the chosen modes and on/off flags to the
 * gateway as a form, and btncans_click asks the gateway for its current GPIO readings. Both go
 * through run, which sends a POST when the shared formBody field is non-null and a GET when it is
 * null, adds basic auth, and sends the call asynchronously with OkHttp. IsSend ignores new taps
 * while a call is pending.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.Help.actHelp;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_GPIO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class actGpio extends Activity {
    Spinner spnmode1,spnmode2;
    CheckBox chkgpio1,chkgpio2;
    ProgressDialog dialog;
    /**
     * Set when a request starts and cleared in the callback. While it is true both button handlers
     * return at once, so repeated taps during a pending call send nothing.
     */
    Boolean IsSend=false;
    /**
     * Read by run to choose the method: non-null means POST with this body, null means GET. Each
     * button handler assigns it before calling run.
     */
    RequestBody formBody;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the layout
        // inflates with it. A false MainActivity.Theme picks SpinnerAlertDialog and true picks the
        // Dark variant.
        if (!MainActivity.Theme)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.anim.fadein;
        setContentView(R.layout.act_gpio);
        Typeface typeface= Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/vazir.ttf");
        TextView txt=findViewById(R.id.txtSelectedGateway);
        txt.setTypeface(typeface);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        spnmode1 = (Spinner) findViewById(R.id.spnmode1);
        spnmode2 = (Spinner) findViewById(R.id.spnmode2);
        chkgpio1 = (CheckBox) findViewById(R.id.chkgpio1);
        chkgpio2 = (CheckBox) findViewById(R.id.chkgpio2);
        // Spinner positions are the mode numbers. Position 0, 1 or 2 is sent as GPIO1Mode or
        // GPIO2Mode, and stored modes come back through setSelection, so reordering these entries
        // changes the number each label sends.
        List<String> stateList = new ArrayList<String>();
        stateList.add("چشمی دزدگیر");
        stateList.add("اعلام حریق");
        stateList.add("آلارم");
        // One adapter over the same list serves both spinners, so both always offer identical
        // choices.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, stateList);
        spnmode1.setAdapter(adapter);
        spnmode2.setAdapter(adapter);
        // program._tmpGpio must be assigned before this activity starts, because every control
        // takes its initial value from it.
        chkgpio1.setChecked(program._tmpGpio.IsGPIO1);
        chkgpio2.setChecked(program._tmpGpio.IsGPIO2);
        spnmode1.setSelection(program._tmpGpio.GPIO1Mode);
        spnmode2.setSelection(program._tmpGpio.GPIO2Mode);
    }

    public void btnok_click(View view)
    {
        if (IsSend)
            return;
        IsSend=true;
        dialog = ProgressDialog.show(actGpio.this,"", "در انتظار دریافت کد ...", true);
        // Flags go out as the literal strings "True" and "False", capitalised, not as
        // Boolean.toString output.
        String IsG1="False";
        String IsG2="False";
        if (chkgpio1.isChecked())
            IsG1="True";
        if (chkgpio2.isChecked())
            IsG2="True";
        formBody = new FormBody.Builder()
                .add("GPIO1Mode",String.valueOf(spnmode1.getSelectedItemPosition()))
                .add("GPIO2Mode",String.valueOf(spnmode2.getSelectedItemPosition()))
                .add("IsGPIO1",IsG1)
                .add("IsGPIO2",IsG2)
                .build();
        try {
            // Sent as a POST because formBody was just built.
            String url="http://"+ program.ip+"/GPIO/api/setstatus/";
            run(url, "add");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void btnhelp_click(View view)
    {
        Intent intent=new Intent(actGpio.this, actHelp.class);
        startActivity(intent);
    }

    public void btncans_click(View view)
    {
        if (IsSend)
            return;
        IsSend=true;
        dialog = ProgressDialog.show(actGpio.this,"", "در انتظار دریافت ...", true);
        // Cleared so that run sends a GET. Without this, a body left over from an earlier save
        // that failed would turn the test into a POST.
        formBody=null;
        try {
            String url="http://"+ program.ip+"/GPIO/api/testgpio/";
            run(url, "test");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh OkHttpClient for each call and returns as soon as the call is enqueued. The
     * callbacks run on an OkHttp background thread, so the dialog and toasts are handled through
     * runOnUiThread. command decides how a successful reply is used: "test" parses a Model_GPIO,
     * and anything else counts as a completed save.
     */
    void run(String url,final String command) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request=null;
        String credential = Credentials.basic(program.Username,program.password);
        if (formBody!=null) {
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization",credential)
                    .build();
        }
        else
            request = new Request.Builder()
                    .url(url)
                    .header("Authorization", credential)
                    .build();
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actGpio.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });

                call.cancel();
                IsSend=false;
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies are closed and sent to onFailure. They get the same failure
                // toast and IsSend reset as a network error.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                // string() reads the whole body on the background thread, before switching to the
                // UI thread.
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();
                        IsSend=false;
                        Gson gson=new GsonBuilder().create();
                        // For a test, the JSON reply is shown as its GPIO1 and GPIO2 values. If
                        // parsing fails, an error toast appears instead and the screen stays open.
                        if (command.equals("test"))
                        {

                            try {
                                Model_GPIO gpio=gson.fromJson(myResponse,Model_GPIO.class);
                                Toast.makeText(actGpio.this, "GPIO1 : " + gpio.GPIO1 + "    GPIO2 : " + gpio.GPIO2, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(actGpio.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Toast.makeText(actGpio.this, "عملیات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                            // Returns RESULT_OK with no data to the caller, then closes. This
                            // happens only after a save, not after a test.
                            setResult(RESULT_OK, null);
                            actGpio.this.finish();
                        }
                    }
                });
            }
        });
    }
}
