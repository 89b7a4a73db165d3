/*
 * Activity that shows the devices held in program._gridOutputDevice as a grid and toggles one
 * device when its cell is tapped. A tap reads the id and current status from the tapped label's
 * tag and flips the status. It then stores a form body with status, result and id in a field and
 * calls run, which posts that body with Basic authentication to the server at program.ip. On
 * success, the response is parsed as a device array, the shared list is refilled in place, and a
 * new adapter redraws the grid. IsSend blocks further taps until a callback clears it, and the
 * progress dialog is opened on tap and hidden by the callbacks.
 */
package com.dravavik.bms.bmsv4_mrsmart.ShirBarghi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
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

public class actShirBarghi extends Activity {
    GridView gridView ;
    /**
     * Filled by the click handler just before run is called, because run posts whatever this field
     * holds when it builds the request.
     */
    RequestBody formBody ;
    ProgressDialog dialog ;


    /**
     * Set on tap and cleared by onFailure or by the UI-thread code in onResponse, so at most one
     * toggle request is pending at a time.
     */
    boolean IsSend = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MainActivity.Theme)
        {
            setTheme(R.style.SpinnerAlertDialog);
        }
        else
        {
            setTheme(R.style.SpinnerAlertDialogDark);
        }
        setContentView(R.layout.act_shir_barghi);
        Typeface custom_title_Font = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView Title = (TextView) findViewById(R.id.txtSelectedGateway);
        Title.setTypeface(custom_title_Font);


        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Window height becomes the display height minus 200 pixels; a 1920-pixel-high display
        // gives a 1720-pixel window.
        params.height = size.y-200;
        getWindow().setAttributes(params);

        gridView = (GridView)findViewById(R.id.gridLight);
        // The adapter and the response handler use the same shared list, so a refresh that refills
        // it shows up after the adapter is replaced.
        gridView.setAdapter(new Grid_valve(actShirBarghi.this,program._gridOutputDevice));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if(IsSend)
                    return ;
                IsSend = true ;


                dialog = ProgressDialog.show(actShirBarghi.this, "", "Change Status...", true);
                String status;
                // Index 1 of the tag is the current status; "0" sends "1" and any other value
                // sends "0", so a tag of "7,0" asks the server to set status 1.
                if(((TextView) v.findViewById(R.id.lblLabel)).getTag().toString().split(",")[1].equals("0")) {
                    status = String.valueOf(1);
                }
                else {
                    status = String.valueOf(0);
                }
                formBody = new FormBody.Builder()
                        .add("status", status )
                        .add("result","shir")
                        .add("id", ((TextView) v.findViewById(R.id.lblLabel)).getTag().toString().split(",")[0])
                        .build();
                Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v1.vibrate(80);
                try {
                    // run only enqueues the call and returns at once; the dialog and IsSend are
                    // handled later in the callbacks.
                    run("http://"+program.ip + "/ShirBarghi/api/changeshir/","");
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Creates a new OkHttpClient for each call, builds a POST of the formBody field with a Basic
     * credential made from program.Username and program.password, and runs it asynchronously.
     */
    void run(String url,final String typeHeader) throws IOException {
        OkHttpClient client = new OkHttpClient();
            String credential = Credentials.basic(program.Username, program.password);
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", credential)
                    .build();

            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp callbacks run off the main thread, so the dialog is hidden through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            dialog.hide();
                        }
                    });
                    call.cancel();
                    // Clearing the flag lets the next tap send a request again after a failure.
                    IsSend = false ;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx response is closed and sent through onFailure, so it gets the same
                    // dialog hiding and flag reset as a network error.
                    if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                    // The body is read on the callback thread before switching threads, and
                    // string() consumes it, so it can be read only once.
                    final String myResponse = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                                try {
                                    Gson gson = new GsonBuilder()
                                            .create();
                                    ModelOutput_Device[] data = gson.fromJson(myResponse, ModelOutput_Device[].class);
                                    // Gson returns null for an empty body; throwing here sends
                                    // that case to the catch, which leaves the shared list
                                    // untouched.
                                    if (data == null) throw new JsonParseException("empty body");
                                    // The list is cleared only after a successful parse and is
                                    // refilled in place, so every holder of this list object sees
                                    // the new entries.
                                    program._gridOutputDevice.clear();
                                    for (int i = 0; i < data.length; i++) {
                                        program._gridOutputDevice.add(data[i]);
                                    }
                                    gridView.setAdapter(new Grid_valve(actShirBarghi.this,program._gridOutputDevice));
                                } catch (Exception e) {
                                    // Any parse failure shows a short error toast and keeps the
                                    // previous grid contents.
                                    Toast.makeText(actShirBarghi.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                                }
                                // Runs after both success and failure, so the next tap is allowed
                                // and the dialog closes either way.
                                IsSend = false ;
                                dialog.hide();


                        }
                    });
                }
            });

    }
}
