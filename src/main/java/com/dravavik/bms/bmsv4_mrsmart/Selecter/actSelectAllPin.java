/*
 * Lets the user choose which packages and package pins belong to one room, given by roomid and by
 * its position in program._gridGroupRooms. onCreate fetches every pin and turns the reply into
 * program._gridAllPin: packages first, then package pins, each marked selected when the room
 * already holds it. That list is bound to a Grid_allPin adapter, and taps flip each entry's
 * IsSelect flag and cell background. btnSave_click sends the selected ids as form fields to
 * SavePinInRoom; the reply replaces program._gridGroupRooms and the activity finishes with
 * RESULT_OK. The formBody field decides between GET and POST in run, so it stays null until the
 * save builds it.
 */
package com.dravavik.bms.bmsv4_mrsmart.Selecter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelPinSelecter;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_AllPin;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModeltblGroupRooms;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Setting.Grid_allPin;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actGroupRooms;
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

public class actSelectAllPin extends Activity {
    GridView gridView;
    RequestBody formBody;
    Dialog dialog;
    int roomid,position;
    /**
     * True while a save request is in flight. btnSave_click returns early while it is set, and
     * failures clear it so that the user can try again.
     */
    boolean IsSend = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!MainActivity.Theme)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);
        setContentView(R.layout.act_select_all_pin);

        Typeface Afont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView toolbar_title = (TextView)findViewById(R.id.txtSelectedGateway);
        toolbar_title.setTypeface(Afont);

        // Without extras both stay 0, so position then points at the first room in
        // program._gridGroupRooms.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.roomid = extras.getInt("roomid");
            this.position = extras.getInt("position");
        }

        gridView = (GridView) findViewById(R.id.gridIcon);
        // A tap flips a cell's selection and reads the cell's background as its current state.
        // position is the index into program._gridAllPin, which lists packages first and then
        // package pins.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LinearLayout lnrbg = (LinearLayout) view.findViewById(R.id.lnrbg);
                ColorDrawable cd = (ColorDrawable) lnrbg.getBackground();
                // A cell with no background counts as unselected, so the tap selects it.
                if (cd == null) {
                    lnrbg.setBackgroundColor(ContextCompat.getColor(actSelectAllPin.this, R.color.BorderColor));
                    program._tmpgridAllPin.add(program._gridAllPin.get(position));
                    program._gridAllPin.get(position).IsSelect=true;
                } else {
                    int colorCode = cd.getColor();
                    // This one color value also counts as unselected. Any other color means the
                    // cell is selected, and the tap clears it.
                    if (colorCode==-1381654) {
                        lnrbg.setBackgroundColor(ContextCompat.getColor(actSelectAllPin.this, R.color.BorderColor));
                        program._tmpgridAllPin.add(program._gridAllPin.get(position));
                        program._gridAllPin.get(position).IsSelect=true;
                    } else {
                        program._gridAllPin.get(position).IsSelect=false;
                        // Clearing the background resource leaves no background, which the next
                        // tap reads as unselected.
                        lnrbg.setBackgroundResource(0);
                        program._tmpgridAllPin.remove(program._gridAllPin.get(position));
                    }
                }
            }
        });

        // formBody must be null here so that the first run call sends a GET for the pin list.
        formBody = null;

        dialog = new Dialog(actSelectAllPin.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();

        try {
            run("http://"+program.ip+"/rooms/api/getAllPin","list");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public void btn_cans_click(View view){
        this.setResult(RESULT_CANCELED, null);
        this.finish();
    }

    public void btnSave_click(View view){
        if(IsSend)
            return;
        // The save sends the whole selection of the grid, so the check reads the same selection
        boolean selected=false;
        for(int i=0 ; i<program._gridAllPin.size() ; i++)
            selected|=program._gridAllPin.get(i).IsSelect;
        if(!selected){
            Toast.makeText(actSelectAllPin.this,"هیچ پین انتخاب نشده است",Toast.LENGTH_SHORT).show();
            return;
        }
        // Set only after the empty check, so a save rejected for having nothing selected still
        // leaves later saves possible.
        IsSend=true;

        // A fresh progress dialog replaces the one in the field; the callbacks then dismiss it.
        dialog = new Dialog(actSelectAllPin.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();

        String tblpackage="";
        String tblpackage_Pin="";
        // Each selected entry adds its id to one of two lists: the package list when tblPackage is
        // set, the package pin list otherwise. With packages 3 and 5 and pin 7 selected, the loop
        // gives "3,5," and "7,".
        for(int i=0 ; i<program._gridAllPin.size() ; i++){
            if(program._gridAllPin.get(i).IsSelect){
                if(program._gridAllPin.get(i).tblPackage!=null)
                    tblpackage+=program._gridAllPin.get(i).tblPackage.id+",";
                else
                    tblpackage_Pin+=program._gridAllPin.get(i).tblPackage_Pin.id+",";
            }
        }
        // Appending "0" ends each list without a trailing comma, turning the example into "3,5,0"
        // and "7,0". A kind with nothing selected becomes just "0".
        tblpackage+="0";
        tblpackage_Pin+="0";

        // Setting formBody here makes the run call below send a POST.
        formBody = new FormBody.Builder()
                .add("roomid", String.valueOf(this.roomid))
                .add("tblpackage", tblpackage)
                .add("tblpackagepin", tblpackage_Pin)
                .build();

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(80);

        try {
            run("http://"+program.ip+"/rooms/api/SavePinInRoom","save");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Builds a request with Basic credentials and enqueues it: a POST with formBody when that
     * field is set, a GET otherwise. command only chooses how onResponse treats the reply.
     */
    void run(String Url,final String command) throws  IOException{
        OkHttpClient client = new OkHttpClient();
        String credential = Credentials.basic(program.Username,program.password);
        final Request request;
        if (formBody!=null)
            request = new Request.Builder()
                    .url(Url)
                    .post(formBody)
                    .header("Authorization",credential)
                    .build();
        else
            request = new Request.Builder()
                    .url(Url)
                    .header("Authorization",credential)
                    .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actSelectAllPin.this,"دسترسی امکان پذیر نیست",Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                call.cancel();
                // Cleared on every failure, including the non-success replies passed in from
                // onResponse, so that save can be pressed again.
                IsSend=false;
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A reply outside 2xx is closed and handled as a failure. A 500 reply, for
                // example, becomes IOException "HTTP 500", shows the access toast and clears
                // IsSend.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();
                actSelectAllPin.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();

                        Gson gson = new GsonBuilder().create();
                        try {
                            if(command.equals("save")){
                                // The flag is raised before parsing, so it stays set even when the
                                // parsing then fails.
                                actGroupRooms.IsUpdate=true;
                                ModeltblGroupRooms[] rooms= gson.fromJson(myResponse,ModeltblGroupRooms[].class);
                                // An empty body parses to null. Throwing keeps the old room list
                                // and sends control to the error toast.
                                if(rooms==null) throw new IOException("no list");
                                program._gridGroupRooms= rooms;
                                // On success the new room list replaces program._gridGroupRooms
                                // and the caller gets RESULT_OK.
                                setResult(RESULT_OK, null);
                                finish();
                            }
                            else{
                                Model_AllPin modelAllPin= gson.fromJson(myResponse,Model_AllPin.class);
                                // The shared list is rebuilt from scratch on each load, which
                                // drops earlier selections.
                                program._gridAllPin.clear();

                                // count stays 0 when the room has no pins, so nothing starts
                                // selected.
                                int count=0;
                                if(program._gridGroupRooms[position].Pin!=null)
                                    count=program._gridGroupRooms[position].Pin.length;

                                for(int i=0;i<modelAllPin.tblPackage.length;i++){
                                    ModelPinSelecter tmp= new ModelPinSelecter();
                                    tmp.tblPackage=modelAllPin.tblPackage[i];
                                    tmp.IsSelect=false;
                                    // An entry starts selected when any pin of the room has a
                                    // package with the same id. Room pins without a package are
                                    // skipped.
                                    for(int j=0;j<count;j++){
                                        if(program._gridGroupRooms[position].Pin[j].tblPackage!=null){
                                            if(program._gridGroupRooms[position].Pin[j].tblPackage.id==tmp.tblPackage.id)
                                                tmp.IsSelect=true;
                                        }
                                    }
                                    program._gridAllPin.add(tmp);
                                }

                                int CountPin=modelAllPin.tblPackage_Pin.length;
                                for(int i=0;i<CountPin;i++){
                                    ModelPinSelecter tmp= new ModelPinSelecter();
                                    tmp.tblPackage_Pin=modelAllPin.tblPackage_Pin[i];
                                    tmp.IsSelect=false;
                                    // The same match is made for package pins, compared by
                                    // tblPackage_Pin id.
                                    for(int j=0;j<count;j++){
                                        if(program._gridGroupRooms[position].Pin[j].tblPackage_Pin!=null){
                                            if(program._gridGroupRooms[position].Pin[j].tblPackage_Pin.id==tmp.tblPackage_Pin.id)
                                                tmp.IsSelect=true;
                                        }
                                    }
                                    program._gridAllPin.add(tmp);
                                }

                                // The adapter gets the same shared list that the click handler and
                                // the save read.
                                gridView.setAdapter(new Grid_allPin(actSelectAllPin.this, program._gridAllPin));
                            }
                        } catch (Exception e) {
                            Toast.makeText(actSelectAllPin.this,"در دریافت اطلاعات خطای رخ داده است",Toast.LENGTH_SHORT).show();
                            // Clearing IsSend lets a failed save be retried; for the list load it
                            // changes nothing.
                            IsSend=false;
                        }
                    }
                });
            }
        });
    }
}
