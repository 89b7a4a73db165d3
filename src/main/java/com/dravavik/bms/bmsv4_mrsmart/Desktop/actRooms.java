/*
 * Shows the pins of the selected room group (program._tmpGroupRoom) in a grid and turns a tap on a
 * pin into either a direct HTTP command or a child control screen. For light-type and valve-type
 * pins, the handler builds a form body, shows a blocking progress dialog and calls run. run posts
 * the form with Basic auth, replaces program._tmpGroupRoom with the room parsed from the reply,
 * and rebuilds the grid. Other pin types open a separate activity with request code 1002, and
 * onActivityResult rebuilds the grid when that screen returns OK. The IsSend flag allows one
 * action at a time; each handler sets it, and the HTTP callbacks or onActivityResult clear it.
 */
package com.dravavik.bms.bmsv4_mrsmart.Desktop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.ActRemoteSplit;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.ActRemoteTv;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.actRemoteIROther;
import com.dravavik.bms.bmsv4_mrsmart.Light.actChangeRGB;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModeltblGroupRooms;
import com.dravavik.bms.bmsv4_mrsmart.Parde.actCtrlParde;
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

public class actRooms extends Activity {

    Dialog dialog;
    /**
     * Static so HanlerClass can rebuild the grid without an activity reference; it holds the grid
     * of the most recently created instance.
     */
    static GridView gridView;
    /**
     * Busy flag checked first in every click handler, so repeated taps are ignored while a request
     * or child screen is pending.
     */
    Boolean IsSend = false;
    /**
     * Set by btnLight_click or btnvalve_click just before run; run sends it as a POST body
     * whenever it is non-null.
     */
    RequestBody formBody;
    public static Handler handler;
    /**
     * Like gridView, overwritten on each onCreate and read by HanlerClass as the adapter's
     * context.
     */
    static Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MainActivity.Theme) {
            this.setTheme(R.style.SpinnerAlertDialog);
        } else {
            this.setTheme(R.style.SpinnerAlertDialogDark);
        }
        setContentView(R.layout.act_rooms);
        // Replaced on every onCreate, so the public static field always refers to the newest
        // instance's handler.
        handler = new Handler();
        context = this;
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");
        TextView txtSelectedGateway = findViewById(R.id.txtSelectedGateway);
        txtSelectedGateway.setTypeface(typeface);
        txtSelectedGateway.setText(program._tmpGroupRoom.name);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is shortened by 200 pixels against the full display height; for example, a
        // 1920-pixel-tall display gives a 1720-pixel window.
        params.height = size.y - 200;
        getWindow().setAttributes(params);

        gridView = findViewById(R.id.gridRoomPins);
        // The adapter is built from the Pin array, so a grid position is also the index into
        // program._tmpGroupRoom.Pin used by every click handler.
        gridView.setAdapter(new GridRoomPins(actRooms.this, program._tmpGroupRoom.Pin));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pins with a tblPackage_Pin are routed by Mode1. The && binds tighter than the
                // last ||, so Mode1 15 goes to btnLight_click whatever packmode is. Mode1 0, 1, 8
                // or 12 go there only when packmode is 0. For example, Mode1 1 with packmode 2
                // falls through to the 3/4/5 checks and nothing happens.
                if (program._tmpGroupRoom.Pin[position].tblPackage_Pin != null) {
                    if (program._tmpGroupRoom.Pin[position].tblPackage_Pin.tblpack.packmode == 0 && (program._tmpGroupRoom.Pin[position].tblPackage_Pin.tblpack.Mode1 <= 1 ||
                            program._tmpGroupRoom.Pin[position].tblPackage_Pin.tblpack.Mode1 == 8 || program._tmpGroupRoom.Pin[position].tblPackage_Pin.tblpack.Mode1 == 12) ||
                            program._tmpGroupRoom.Pin[position].tblPackage_Pin.tblpack.Mode1 == 15) {
                        btnLight_click(position);
                    } else if (program._tmpGroupRoom.Pin[position].tblPackage_Pin.tblpack.Mode1 == 3) { //termostat
                        btnTermoostat(position);
                    } else if (program._tmpGroupRoom.Pin[position].tblPackage_Pin.tblpack.Mode1 == 4) { //RGB
                        btnRGB(position);
                    } else if (program._tmpGroupRoom.Pin[position].tblPackage_Pin.tblpack.Mode1 == 5) {
                        btnSplit(position);
                    }
                } else {
                    // Without a tblPackage_Pin the whole package decides: packmode 1 toggles the
                    // valve, packmode 3 opens the curtain screen, and any other value does
                    // nothing.
                    if (program._tmpGroupRoom.Pin[position].tblPackage.packmode == 1) { //shir
                        btnvalve_click(position);
                    } else if (program._tmpGroupRoom.Pin[position].tblPackage.packmode == 3) {
                        btnParde(position);
                    }
                }
            }
        });

    }

    /**
     * Sends an on/off toggle for one relay pin and leaves the dialog up and IsSend set until run's
     * callback clears them.
     */
    private void btnLight_click(int position) {
        if (IsSend)
            return;
        IsSend = true;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        String status;
        // Status "0" becomes "1"; any other value becomes "0".
        if (program._tmpGroupRoom.Pin[position].tblPackage_Pin.Status.equals("0")) {
            status = "1";
        } else {
            status = "0";
        }
        formBody = new FormBody.Builder()
                .add("mode", String.valueOf(program.ReleMode))
                .add("result", "roompin")
                .add("status", status)
                .add("roomid", String.valueOf(program._tmpGroupRoom.id))
                .add("id", String.valueOf(program._tmpGroupRoom.Pin[position].tblPackage_Pin.id))
                .build();
        // Vibrates for 80 ms before the request is queued.
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(80);
        try {
            // run only enqueues the call, so this returns right away while the dialog keeps
            // blocking input.
            run("http://" + program.ip + "/Light" + "/api/changerele/");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as btnLight_click, but for a valve package, sent to a different endpoint and
     * without the mode field.
     */
    public void btnvalve_click(int position) {
        if (IsSend)
            return;
        IsSend = true;
        dialog = new Dialog(actRooms.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        String status;
        // The current state comes from the package's first pin, while the id sent is the package
        // id rather than a pin id.
        if (program._tmpGroupRoom.Pin[position].tblPackage.Pin[0].Status.equals("0")) {
            status = "1";
        } else
            status = "0";
        formBody = new FormBody.Builder()
                .add("status", status)
                .add("result", "roompin")
                .add("roomid", String.valueOf(program._tmpGroupRoom.id))
                .add("id", String.valueOf(program._tmpGroupRoom.Pin[position].tblPackage.id))
                .build();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(80);
        try {
            run("http://" + program.ip + "/ShirBarghi" + "/api/changeshir/");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the curtain control screen; IsSend stays set until onActivityResult runs when that
     * screen closes.
     */
    public void btnParde(int position) {
        if (IsSend)
            return;
        IsSend = true;
        Intent intent = new Intent(this, actCtrlParde.class);
        Bundle b = new Bundle();
        b.putString("name", program._tmpGroupRoom.Pin[position].tblPackage.PackName);
        b.putInt("id", program._tmpGroupRoom.Pin[position].tblPackage.id);
        b.putInt("position", position);
        b.putString("res", "roompin");
        b.putInt("roomid", program._tmpGroupRoom.id);
        intent.putExtras(b);
        startActivityForResult(intent, 1002);

    }

    public void btnSplit(int position) {
        if (IsSend)
            return;
        IsSend = true;
        // tblPackage_Pin.mode chooses the remote screen: 0, 1 and 2 each launch one activity with
        // identical extras, and other values start no screen.
        if (program._tmpGroupRoom.Pin[position].tblPackage_Pin.mode == 0) { // split AC
            Intent intent = new Intent(this, ActRemoteSplit.class);
            Bundle b = new Bundle();
            b.putInt("id", program._tmpGroupRoom.Pin[position].tblPackage_Pin.id);
            b.putInt("position", position);
            b.putString("res", "roompin");
            b.putInt("roomid", program._tmpGroupRoom.id);
            intent.putExtras(b);
            startActivityForResult(intent, 1002);
        } else if (program._tmpGroupRoom.Pin[position].tblPackage_Pin.mode == 1) { //TV
            Intent intent = new Intent(this, ActRemoteTv.class);
            Bundle b = new Bundle();
            b.putInt("id", program._tmpGroupRoom.Pin[position].tblPackage_Pin.id);
            b.putInt("position", position);
            b.putString("res", "roompin");
            b.putInt("roomid", program._tmpGroupRoom.id);
            intent.putExtras(b);
            startActivityForResult(intent, 1002);
        } else if (program._tmpGroupRoom.Pin[position].tblPackage_Pin.mode == 2) { //other
            Intent intent = new Intent(this, actRemoteIROther.class);
            Bundle b = new Bundle();
            b.putInt("id", program._tmpGroupRoom.Pin[position].tblPackage_Pin.id);
            b.putInt("position", position);
            b.putString("res", "roompin");
            b.putInt("roomid", program._tmpGroupRoom.id);
            intent.putExtras(b);
            startActivityForResult(intent, 1002);
        }

    }

    /**
     * Opens the thermostat screen for this pin with the same extras as the remote screens.
     */
    public void btnTermoostat(int position) {
        if (IsSend)
            return;
        IsSend = true;
        Intent intent = new Intent(this, actTermoostat.class);
        Bundle b = new Bundle();
        b.putInt("id", program._tmpGroupRoom.Pin[position].tblPackage_Pin.id);
        b.putInt("position", position);
        b.putString("res", "roompin");
        b.putInt("roomid", program._tmpGroupRoom.id);
        intent.putExtras(b);
        startActivityForResult(intent, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result, including cancelled ones, so pressing back from any child
        // screen unblocks taps.
        IsSend = false;
        // Only an OK result rebuilds the grid, using program._tmpGroupRoom as it stands at that
        // moment.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            gridView.setAdapter(new GridRoomPins(actRooms.this, program._tmpGroupRoom.Pin));
        }
    }

    /**
     * Opens the RGB screen, also passing the pin's current status and name.
     */
    public void btnRGB(int position) {
        if (IsSend)
            return;
        IsSend = true;
        Intent intent = new Intent(this, actChangeRGB.class);
        Bundle b = new Bundle();
        b.putString("status", program._tmpGroupRoom.Pin[position].tblPackage_Pin.Status);
        b.putString("name", program._tmpGroupRoom.Pin[position].tblPackage_Pin.Name);
        b.putString("res", "roompin");
        b.putInt("id", program._tmpGroupRoom.Pin[position].tblPackage_Pin.id);
        // The position goes under the key favpositon here, not position as in the other launchers.
        b.putInt("favpositon", position);
        b.putInt("roomid", program._tmpGroupRoom.id);
        intent.putExtras(b);
        startActivityForResult(intent, 1002);
    }

    /**
     * Sends one request with Basic auth built from program.Username and program.password. A
     * successful reply is expected to be a full room group in JSON.
     */
    void run(String remoteUrl) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request;
        String credential = Credentials.basic(program.Username, program.password);
        // With formBody set the call is a POST; otherwise it is a GET to the same URL.
        if (formBody != null) {
            request = new Request.Builder()
                    .url(remoteUrl)
                    .post(formBody)
                    .header("Authorization", credential)
                    .build();
        } else {
            request = new Request.Builder()
                    .url(remoteUrl)
                    .header("Authorization", credential)
                    .build();
        }
        // OkHttp invokes these callbacks off the main thread, which is why all dialog, toast and
        // grid work is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actRooms.this, "امکان دسترسی به پنل وجود ندارد", Toast.LENGTH_SHORT).show();
                        // Hides the progress dialog so the screen accepts input again.
                        dialog.hide();
                    }
                });
                call.cancel();
                // Unlocking here lets the user retry after a network error or a rejected reply.
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is closed and passed to onFailure. For example, a 401 becomes
                // IOException("HTTP 401"), which shows the toast and clears IsSend.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        // IsSend is cleared before parsing, so a malformed body still unlocks the
                        // screen and only shows the error toast.
                        IsSend = false;
                        try {
                            // Replaces the shared group room with the server's copy, so later taps
                            // index into the new Pin array shown by the rebuilt adapter.
                            program._tmpGroupRoom = new GsonBuilder().create().fromJson(myResponse, ModeltblGroupRooms.class);
                            gridView.setAdapter(new GridRoomPins(actRooms.this, program._tmpGroupRoom.Pin));
                        } catch (Exception e) {
                            Toast.makeText(actRooms.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the grid from program._tmpGroupRoom. It relies on the static gridView and context,
     * so it works only after an actRooms has been created.
     */
    public static class HanlerClass implements Runnable {
        private View activity;

        @Override
        public void run() {
            // Saving and restoring the grid's instance state around the adapter swap keeps the
            // scroll position instead of jumping back to the top.
            Parcelable state = gridView.onSaveInstanceState();
            gridView.setAdapter(new GridRoomPins(context, program._tmpGroupRoom.Pin));
            gridView.onRestoreInstanceState(state);
        }
    }
}
