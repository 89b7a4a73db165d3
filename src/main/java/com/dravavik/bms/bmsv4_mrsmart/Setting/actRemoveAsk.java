/*
 * Shows one entry of the shared program._GridASK array, selected by the "position" extra, and lets
 * the user rename it or delete it on the server by its "askid". Each of the two actions builds a
 * form body and opens a progress dialog, then calls run, which posts the form with Basic auth to
 * program.ip. On a successful reply, the server's JSON is parsed into Mode_tblASK[] and replaces
 * program._GridASK, and the activity returns RESULT_OK to its caller. Failures show a toast and
 * keep the screen open, and cancel returns RESULT_CANCELED.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.Model.Mode_tblASK;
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

public class actRemoveAsk extends Activity {
    public String mac;
    public String Name;
    int position;
    int askid;
    ProgressDialog dialog;
    /**
     * Set by each button handler before run is called; run posts it when it is non-null and
     * otherwise sends a plain GET.
     */
    RequestBody formBody;
    boolean IsSend=false;
   EditText devnam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_remove_ask);
        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtTitle = (TextView) findViewById(R.id.txtSelectedGateway);
        txtTitle.setTypeface(tf);

        TextView devid = (TextView) findViewById(R.id.devid);
        TextView devName = (TextView) findViewById(R.id.devName);
         devnam = (EditText) findViewById(R.id.devnam);

        Bundle extras = getIntent().getExtras();
        // position indexes program._GridASK directly, so it must lie within the array as it stood
        // when the caller opened this screen. askid is the server id sent in requests, and it is
        // independent of position.
        position = extras.getInt("position");
        askid = extras.getInt("askid");

        devnam.setText(program._GridASK [position].name);
        devid.setText(String.valueOf(askid));
        // Modes 0 through 11 each select a fixed label. Any other mode value leaves devName with
        // the text from the layout.
        if (program._GridASK[position].mode == 0) devName.setText("ریموت روشنایی");
        else if (program._GridASK[position].mode == 1) devName.setText("چشمی دزدگیر");
        else if (program._GridASK[position].mode == 2) devName.setText("ریموت دزدگیر ( قفل )");
        else if (program._GridASK[position].mode == 3) devName.setText("ریموت دزدگیر ( باز )");
        else if (program._GridASK[position].mode == 4) devName.setText("ریموت دزدگیر ( آژیر )");
        else if (program._GridASK[position].mode == 5) devName.setText("ریموت دزدگیر ( قطع صدا )");
        else if (program._GridASK[position].mode == 6) devName.setText("اعلام اضطرار");
        else if (program._GridASK[position].mode == 7) devName.setText("سنسور دود");
        else if (program._GridASK[position].mode == 8) devName.setText("سنسور نشت آب");
        else if (program._GridASK[position].mode == 9) devName.setText("سنسور گاز شهری");
        else if (program._GridASK[position].mode == 10) devName.setText("مگنت درب و پنجره");
        else if (program._GridASK[position].mode == 11) devName.setText("سنسور تشخیص حرکت");
    }

    public void btnedit_click(View view) {
            // Only an exact empty string is rejected before a request is sent; a name made only of
            // spaces still passes.
            if(devnam.getText().toString().equals(""))
            {
                Toast.makeText(actRemoveAsk.this, "نام سنسسور انتخاب نشده است", Toast.LENGTH_SHORT).show();
                return;
            }

        IsSend=true;

        // The edit request sends the id together with the new name, while the remove request below
        // sends the id alone.
        formBody = new FormBody.Builder()
                .add("id", String.valueOf(askid))
                .add("name", devnam.getText().toString())
                .build();

        dialog = ProgressDialog.show(actRemoveAsk.this, "", "Removing ...", true);
        try {
            run("http://" + program.ip + "/InputDevice/api/editask", "filelist");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void btnok_click(View view) {

        // Removal needs no confirmation beyond this screen, so the request goes out as soon as the
        // button is pressed.
        IsSend=true;

        formBody = new FormBody.Builder()
                .add("id", String.valueOf(askid))
                .build();

        dialog = ProgressDialog.show(actRemoveAsk.this, "", "Removing ...", true);
        try {
            run("http://" + program.ip + "/InputDevice/api/removeask", "filelist");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void btnno_click(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    void run(String url, final String MethodName) throws IOException {
        final OkHttpClient client = new OkHttpClient();
        String login = program.Username;
        String password = program.password;
        String credential = Credentials.basic(login, password);
        // create your request
        Request request ;
        // Both buttons set formBody first, so in this activity the request is always a POST.
        if(formBody!=null)
            request = new Request.Builder()
                    .url(url).post(formBody)
                    .header("Authorization", credential)
                    .build();
        else
            request = new Request.Builder()
                    .url(url)
                    .header("Authorization", credential)
                    .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(actRemoveAsk.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();

                    }
                });
                call.cancel();
                // The flag is cleared on failure so a later attempt can start from a clean state.
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the response and is routed through onFailure, so the
                // user sees the same access toast as for a network error, and the body is never
                // parsed.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.hide();
                        Gson gson = new GsonBuilder().create();
                        try {
                        // The reply replaces the whole shared list. If parsing throws, the error
                        // toast is shown and the activity stays open, and program._GridASK keeps
                        // its old value because the assignment never completes.
                        program._GridASK = gson.fromJson(myResponse, Mode_tblASK[].class);

                        Toast.makeText(actRemoveAsk.this, "عملیات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                        // RESULT_OK is set only after the new list is stored, so the caller can
                        // rely on program._GridASK being updated when it receives this result.
                        setResult(RESULT_OK, null);
                        finish();
                        } catch (Exception e) {
                            Toast.makeText(actRemoveAsk.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
