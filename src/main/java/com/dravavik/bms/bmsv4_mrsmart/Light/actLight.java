/*
 * Shows the lighting pins held in program._gridPackagePin in a GridView through Grid_Light, sized
 * as a window smaller than the screen. Tapping an RGB pin (Mode1 4) opens actChangeRGB, and
 * tapping any other pin toggles it by posting to /Light/api/changerele/ or by publishing a JSON
 * command through MQTTService. A long press opens actManagePin. run parses replies into the shared
 * pin list and rebuilds the adapter while keeping the grid's saved state. The grid, dialog,
 * context, handler and IsSend are static, so HanlerClass can rebuild the grid and clear IsSend
 * without an activity reference.
 */
package com.dravavik.bms.bmsv4_mrsmart.Light;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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
import com.dravavik.bms.bmsv4_mrsmart.Desktop.MainDesktop;
import com.dravavik.bms.bmsv4_mrsmart.MQTTService;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblpackagepin;
import com.dravavik.bms.bmsv4_mrsmart.Package.actManagePin;
import com.dravavik.bms.bmsv4_mrsmart.ProgressedDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

public class actLight extends Activity {
    /**
     * Static so that HanlerClass can reach it; it holds the grid of the most recently created
     * screen.
     */
    static GridView gridView;
    RequestBody formBody ;
    /**
     * Progress dialog shared by the toggle, refresh and HanlerClass paths. It is null until the
     * first toggle or refresh creates one.
     */
    public static Dialog dialog;
    /**
     * Static guard against overlapping requests, cleared by replies, failures, onActivityResult
     * and HanlerClass.
     */
    public static boolean IsSend;
    static Context context;
    public static  Handler handler;
    /**
     * Runs using only static state: it clears IsSend and rebuilds the adapter from the shared pin
     * list, saving and restoring the grid state so the scroll position stays. Closing the dialog
     * is wrapped in a catch because dialog may still be null.
     */
    public static class HanlerClass implements Runnable {

        private View activity;

        @Override
        public void run() {
            // publish result to the UI
            IsSend=false;
            Parcelable state = gridView.onSaveInstanceState();
            gridView.setAdapter(new Grid_Light(context, program._gridPackagePin));
            gridView.onRestoreInstanceState(state);
            try{
                dialog.hide();
                dialog.dismiss();
            }catch (Exception ex){}



        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate so that it applies to the window.
        if (!MainActivity.Theme )
        {
            setTheme(R.style.SpinnerAlertDialog);
        }
        else
        {
            setTheme(R.style.SpinnerAlertDialogDark);
        }
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.anim.fadein;
        setContentView(R.layout.act_light);
        context=this;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // For example a 1080x1920 display gives a 930-wide, 1720-high window, leaving a margin
        // around it.
        params.height = size.y-200;
        params.width = size.x-150;
        getWindow().setAttributes(params);
        // assign reference to handler
        this.handler = new Handler();
        gridView = (GridView) findViewById(R.id.gridLight);

        // Shows the already loaded shared list; nothing is fetched on start.
        gridView.setAdapter(new Grid_Light(this, program._gridPackagePin));


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // For RGB pins IsSend stays true while the editor is open and is cleared in
                // onActivityResult. The extras omit roomid, favpositon and IsSenario, so
                // actChangeRGB reads them as 0 and not scenario.
                if(program._gridPackagePin.get(position).tblpack.Mode1==4){
                    if (IsSend) {
                        return;

                    }
                    IsSend = true;
                    Intent intent = new Intent(actLight.this, actChangeRGB.class);
                    Bundle extras = new Bundle();
                    extras.putString("status",program._gridPackagePin.get(position).Status);
                    extras.putString("name",program._gridPackagePin.get(position).Name);
                    extras.putString("res","rgb");
                    extras.putInt("id",program._gridPackagePin.get(position).id);
                    intent.putExtras(extras);
                    startActivityForResult(intent,1002);
                }
                else {
                    if (IsSend) {
                        return;

                    }
                    // Each toggle creates a new progress dialog, and the reply handler closes it.
                    dialog = new Dialog(actLight.this);

                    ProgressedDialog.ShowDialog(dialog);
                    // toggle: anything but "0" switches off
                    String currentStatus = ((TextView) view.findViewById(R.id.lblLabel)).getTag().toString().split(",")[1];
                    String status = "0";

                    if (currentStatus.equals("0")) {
                        status = "1";
                    }
                    // Without MQTT the toggle is an HTTP form post; the "changerele" command
                    // selects the reply branch that also updates the desktop count.
                    if(!program.IsMQTT){
                        formBody = new FormBody.Builder()
                                .add("mode", String.valueOf(program.ReleMode))
                                .add("result", "light")
                                .add("status", status)
                                .add("id", ((TextView) view.findViewById(R.id.lblLabel)).getTag().toString().split(",")[0])
                                .build();
                        // Vibrate for 80 milliseconds
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(80);

                        try {
                            run(("http://" + program.ip + "/Light/api/changerele/"), "changerele");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else {

                        // Over MQTT the same fields are sent as JSON, with "command" carrying the
                        // API path. No reply is handled here, so the dialog shown above stays open
                        // until HanlerClass or a later run callback closes it.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("command", "/Light/api/changerele/");
                            jsonObject.put("mode", String.valueOf(program.ReleMode));
                            jsonObject.put("result", "light");
                            jsonObject.put("status", status);
                            jsonObject.put("id", ((TextView) view.findViewById(R.id.lblLabel)).getTag().toString().split(",")[0]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MQTTService.PublishMQTT(jsonObject.toString(),"");

                    }

                }

            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the pin's settings to actManagePin. Returning true consumes the long
                // press so that no click follows.
                Intent intent = new Intent(context, actManagePin.class);
                /**
                 * Send our <tt>values</tt> to the <tt>activity</tt> as a Bundle
                 * of key/value pairs.
                 */
                Bundle extras = new Bundle();
                extras.putInt("PinId",  program._gridPackagePin.get(position).id);
                extras.putInt("packmode", program._gridPackagePin.get(position).tblpack.packmode);
                extras.putInt("mode1", program._gridPackagePin.get(position).tblpack.Mode1);
                extras.putInt("mode",program._gridPackagePin.get(position).mode);
                extras.putInt("Order",program._gridPackagePin.get(position).Order);
                extras.putInt("delay_time",program._gridPackagePin.get(position).delay_time);
                extras.putString("Name",program._gridPackagePin.get(position).Name);
                // A pin whose IsActivePin is null is passed as active.
                if(program._gridPackagePin.get(position).IsActivePin==null){
                    extras.putBoolean("IsActivePin",true);
                }
                else {
                    extras.putBoolean("IsActivePin",program._gridPackagePin.get(position).IsActivePin);
                }

                intent.putExtras(extras);
                startActivityForResult(intent,1002);

                return true;
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1002 serves both the RGB editor and the pin manager. Only RESULT_OK
        // rebuilds the grid from the shared list that the child updated, but IsSend is cleared
        // either way.
        if (requestCode == 1002) {
            if(resultCode == Activity.RESULT_OK){
                Parcelable state = gridView.onSaveInstanceState();
                gridView.setAdapter(new Grid_Light(this, program._gridPackagePin));
                gridView.onRestoreInstanceState(state);
            }
            IsSend=false;

        }
    }
    /**
     * Reloads the list by posting only the relay mode; the "Light" command sends the reply to the
     * branch that refills without counting.
     */
    public void btnRedresh_click(View view) {
            formBody = new FormBody.Builder()
                        .add("mode", String.valueOf(program.ReleMode))
                        .build();

        try {
            dialog = new Dialog(actLight.this);
            ProgressedDialog.ShowDialog(dialog);
            run(("http://" + program.ip + "/Light/api/lightlist/"),"Light");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    public void btnMainPage_click(View view) {

        this.finish();

    }

    /**
     * Same request shape as actChangeRGB.run: a new client, basic auth from program credentials
     * and an asynchronous post of formBody. command decides how the reply is applied.
     */
    void run(String url, final String command) throws IOException {
        OkHttpClient client = new OkHttpClient();
        String authString = Credentials.basic(program.Username, program.password);
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .header("Authorization", authString)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() { // to be able to interact with UI
                    @Override
                    public void run() {
                        // On failure a fixed message is shown and the dialog is closed on the main
                        // thread.
                        Toast.makeText(actLight.this,"دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();

                    }
                });
                call.cancel();
                IsSend=false;
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx reply closes the body and is treated as a failure.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog is closed before parsing, so a parse error still leaves it
                        // closed.
                        dialog.hide();
                        dialog.dismiss();
                        try {
                            if(command.equals("changerele")){
                                // Only this branch clears IsSend on success; the refresh branch
                                // leaves the flag as it is.
                                IsSend=false;
                                Gson gson = new GsonBuilder().create();
                                ModelTblpackagepin[] modelTblpackage = gson.fromJson(myResponse, ModelTblpackagepin[].class);
                                program._gridPackagePin.clear();
                                int activeCount=0;
                                for (int position = 0; position < modelTblpackage.length; position++) {
                                    program._gridPackagePin.add(modelTblpackage[position]);
                                    // A pin counts as active unless its status starts with "0" or
                                    // equals "0;0;0". "1" and "255;0;0" count, but "0;5;0" does
                                    // not, and an empty status throws into the catch.
                                    if(!modelTblpackage[position].Status.substring(0,1).equals("0")&& !modelTblpackage[position].Status.equals("0;0;0")){
                                        activeCount++;
                                    }
                                }
                                Parcelable state = gridView.onSaveInstanceState();
                                gridView.setAdapter(new Grid_Light(actLight.this, program._gridPackagePin));
                                gridView.onRestoreInstanceState(state);

                                // Writes the active and total counts into the static label on
                                // MainDesktop.
                                MainDesktop.lblLight.setText(""+activeCount+" ابزار فعال از "+program._gridPackagePin.size()+" ابزار");

                            }
                            else {
                                // Any command other than "changerele" only refills the list and
                                // rebuilds the grid.
                                Gson gson = new GsonBuilder().create();
                                ModelTblpackagepin[] modelTblpackage = gson.fromJson(myResponse, ModelTblpackagepin[].class);
                                program._gridPackagePin.clear();
                                for (int position = 0; position < modelTblpackage.length; position++) {
                                    program._gridPackagePin.add(modelTblpackage[position]);
                                }
                                Parcelable state = gridView.onSaveInstanceState();
                                gridView.setAdapter(new Grid_Light(actLight.this, program._gridPackagePin));
                                gridView.onRestoreInstanceState(state);
                            }
                        } catch (Exception e) {
                            // Any parse error or empty status shows a fixed message.
                            Toast.makeText(actLight.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }



                    }
                });
            }
        });
    }

}
