/*
 * Shows program._gridPackagePin in a Grid_Ir inside a window smaller than the display, and
 * dispatches each tap by the pin's package type. Simple switchable outputs are toggled through the
 * changerele endpoint, and the reply replaces the shared list. Thermostat and split entries open
 * actTermoostat or ActRemoteSplit under request code 1002, and the grid is rebuilt when that
 * activity returns RESULT_OK. IsSend blocks a second action until the network callback or
 * onActivityResult clears it.
 */
package com.dravavik.bms.bmsv4_mrsmart.Ir_Controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblpackagepin;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Termoostat.actTermoostat;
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

public class irController extends Activity {

    RequestBody formBody;
    Dialog dialog;
    boolean  IsSend = false;

    GridView gridView;
    /**
     * The "mode" extra, or 0 when no extras are passed.
     */
    public int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (!MainActivity.Theme)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);
        // The window flags are set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ir_controller);
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtgateway = (TextView)findViewById(R.id.txtSelectedGateway);
        txtgateway.setTypeface(font);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;
        int width = size.x ;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Shrinks the window by fixed pixel amounts. Example: a 1080x1920 display gives a window
        // 930 wide and 1720 tall.
        params.height = height-200;
        params.width = width-150;
        getWindow().setAttributes(params);

        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            mode = bundle.getInt("mode");


        }


        gridView = (GridView)findViewById(R.id.gridIR);
        // The adapter shares the program list by reference, so it shows the list's contents at the
        // time the grid renders.
        gridView.setAdapter(new Grid_Ir(this, program._gridPackagePin));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The checks run in order. packmode 0 with Mode1 0 or below, 8 or 12 toggles the
                // output. Mode1 3 opens the thermostat and Mode1 5 the split remote, whatever
                // packmode is. Any other combination, such as Mode1 12 with a non-zero packmode,
                // does nothing.
                if (program._gridPackagePin.get(position).tblpack.packmode == 0 && (program._gridPackagePin.get(position).tblpack.Mode1 <= 1 || program._gridPackagePin.get(position).tblpack.Mode1 == 8 ||
                        program._gridPackagePin.get(position).tblpack.Mode1 == 12)) {
                    btnLight_click(position);
                }
                else if (program._gridPackagePin.get(position).tblpack.Mode1 == 3)
                {
                    btnTermoostat(position);
                }
                else if (program._gridPackagePin.get(position).tblpack.Mode1 == 5)
                {
                    btnSplit(position);
                }
            }
        });
    }


    public void btnTermoostat(int position)
    {
        if (IsSend)
            return;
        // Stays true while the child activity is open; onActivityResult clears it.
        IsSend = true;

        Intent myIntent ;
        Bundle basket;
        myIntent = new Intent(this, actTermoostat.class);
        basket = new Bundle();
        basket.putInt("id", program._gridPackagePin.get(position).id);
        basket.putInt("position", position);
        // The "broodati" result key and position are passed on so the child knows which entry and
        // source it is working on.
        basket.putString("res", "broodati");
        basket.putInt("IsBroodati", 1);
        myIntent.putExtras(basket);
        // Request code 1002 must match the check in onActivityResult, or the grid will not be
        // rebuilt.
        startActivityForResult(myIntent, 1002);
    }

    /**
     * Toggles one output: shows a non-cancelable progress dialog, posts the flipped status with
     * program.ReleMode and the pin id, and vibrates for 80 ms.
     */
    private void btnLight_click(final int position) {


        if (IsSend)
            return;
        IsSend = true;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);

        dialog.show();


        String status ;
        // Status "0" sends "1", and any other value, including "1", sends "0".
        if (program._gridPackagePin.get(position).Status.equals("0"))
            status = "1";
        else
            status = "0";
        formBody = new FormBody.Builder()
                .add("mode", String.valueOf(program.ReleMode))
                .add("result","broodati")
                .add("status", status)
                .add("id",  String.valueOf(program._gridPackagePin.get(position).id))
                .build();
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 80 milliseconds
        v.vibrate(80);

        try {
            run("http://"+ program.ip+"/Light/api/changerele/");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void btnSplit(int position)
    {
        if (IsSend)
            return;
        IsSend = true;

        Intent myIntent ;
        Bundle basket;
        myIntent = new Intent(this, ActRemoteSplit.class);
        basket = new Bundle();
        basket.putInt("id", program._gridPackagePin.get(position).id);
        basket.putInt("position",position);
        basket.putString("res", "broodati");
        myIntent.putExtras(basket);
        startActivityForResult(myIntent, 1002);
    }

    /**
     * Posts formBody with Basic auth when it is set; otherwise OkHttp's default builder sends a
     * GET. btnLight_click, its only caller here, always sets formBody first.
     */
    void run(String link) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request ;
        String credential = Credentials.basic(program.Username, program.password);
        if (formBody != null)
            request = new Request.Builder()
                    .url(link)
                    .post(formBody)
                    .header("Authorization", credential)
                    .build();
        else
            request = new Request.Builder()
                    .url(link)
                    .header("Authorization", credential)
                    .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(irController.this, "امکان دسترسی به پنل وجود ندارد", Toast.LENGTH_SHORT).show();

                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                call.cancel();
                // Cleared on the callback thread, while the toast and dialog teardown are posted
                // to the UI thread.
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is closed and handled as a failure, so a bad status never
                // reaches the parser.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();

                irController.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialog.hide();
                        dialog.dismiss();
                        IsSend = false;
                        try {
                            Gson gson = new GsonBuilder().create();
                            ModelTblpackagepin[] pins = gson.fromJson(myResponse, ModelTblpackagepin[].class);
                            // Gson returns null for an empty body. Throwing here, before clear(),
                            // keeps the old list, and the catch shows the error toast.
                            if (pins == null) throw new JsonParseException("empty body");
                            program._gridPackagePin.clear();

                            for (int i = 0; i < pins.length; i++) {
                                program._gridPackagePin.add(pins[i]);
                            }
                        } catch (Exception e) {
                            Toast.makeText(irController.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }

                        // The adapter is rebuilt even after a parse error, so the grid then shows
                        // the list unchanged.
                        gridView.setAdapter(new Grid_Ir(irController.this, program._gridPackagePin));
                    }

                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset for every returning activity, including a cancelled one, so the grid accepts taps
        // again.
        IsSend = false;

        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK from request 1002 rebuilds the grid; the child is expected to
                // have updated the shared list itself.
                gridView.setAdapter(new Grid_Ir(this, program._gridPackagePin));
            }
        }
    }
}
