/*
 * Lets the user set the colour of one RGB pin from a colour picker, from auto-mode buttons or from
 * fixed hex colour buttons, each showing one of three panels. The launching intent supplies name,
 * res, status, id, favpositon, roomid and IsSenario. In scenario mode a choice is written as
 * "r;g;b" into ActAddCommand's static fields and the screen closes. Otherwise the handler builds
 * formBody and run posts it to /Light/api/changergb/, with IsSend blocking further posts until the
 * reply or failure clears it. A successful reply is parsed according to res into shared program
 * fields and updates the picker's old centre colour, and IsChange makes cancel report RESULT_OK.
 */
package com.dravavik.bms.bmsv4_mrsmart.Light;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblpackagepin;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Favorite;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModeltblGroupRooms;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Senario.ActAddCommand;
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

public class actChangeRGB extends Activity {


    private ColorPicker picker;
    private SVBar svBar;
    private TextView text;
     /**
      * Status string passed in by the caller, either "r;g;b" or a single value.
      */
     public String OldColor;
public String RGBName;
    public int RGBID;
    LinearLayout lnrmode1,lnrautomode,lnrmodestatic;
    CheckBox chksendtoall;
    /**
     * Sent to the server as the "result" field, and the same value picks how run parses the reply:
     * "rgb", "roompin" or "favorite".
     */
    public String res;
 /**
  * Index into program._gridFavorite that is read when res is "favorite".
  */
 public int favpositon;
    int roomid;


    /**
     * Each send handler rebuilds this immediately before calling run, which posts whatever it
     * holds at that moment.
     */
    RequestBody formBody ;
    /**
     * Set true before a post and cleared in run's failure path or after the reply has been
     * handled, so at most one post is pending.
     */
    boolean IsSend=false;
    Boolean IsSenario=false;
    ProgressDialog dialog;
/**
 * Becomes true once a reply has been handled, so that cancelling tells the caller to refresh.
 */
Boolean IsChange=false;


    /**
     * The three panels are toggled so that exactly one is visible; this one shows the picker panel
     * lnrmode1.
     */
    public void ChangeMode(View view){
        lnrmode1.setVisibility(View.VISIBLE);
        lnrautomode.setVisibility(View.GONE);
        lnrmodestatic.setVisibility(View.GONE);
    }

    public void ChangeModesimple(View view){
        lnrmode1.setVisibility(View.GONE);
        lnrautomode.setVisibility(View.GONE);
        lnrmodestatic.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_rgb);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            RGBName = extras.getString("name");
            res = extras.getString("res");
            OldColor= extras.getString("status");
            RGBID= extras.getInt("id");
            favpositon= extras.getInt("favpositon");
            roomid= extras.getInt("roomid");
            // The scenario flag arrives as an int, and only the value 1 turns it on.
            if(extras.getInt("IsSenario")==1){
                IsSenario=true;

            }

        }
        lnrmode1=(LinearLayout)findViewById(R.id.lnrmode1);
        lnrautomode=(LinearLayout)findViewById(R.id.lnrautomode);
        lnrmodestatic=(LinearLayout)findViewById(R.id.lnrmodestatic);
        chksendtoall=(CheckBox)findViewById(R.id.chksendtoall);

        picker = (ColorPicker) findViewById(R.id.picker);
        svBar = (SVBar) findViewById(R.id.svbar);
        // Links the saturation/value bar so that it edits the picker's colour.
        picker.addSVBar(svBar);

        // status is "red;green;blue", anything else means off
        int red = 0;
        int green = 0;
        int blue = 0;
        // For example "255;128;0" gives red 255, green 128, blue 0, while "1" has no ';' and
        // leaves black (0,0,0).
        int status_index=OldColor.indexOf(";");
        if(status_index!=-1){
            String[] colors=OldColor.split(";");
            red=Integer.valueOf( colors[0]);
            green=Integer.valueOf(colors[1]);
            blue=Integer.valueOf(colors[2]);

        }

        int  color = Color.rgb(red, green, blue);
        // Both centre colours start equal, so the old half shows the pin's state and the new half
        // shows the user's choice.
        picker.setNewCenterColor(color);
        picker.setOldCenterColor(color);

// Every completed selection is sent at once; the view argument is not read by btnChange_Onclick,
// so null is passed.
picker.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
    @Override
    public void onColorSelected(int color) {
        btnChange_Onclick(null);
    }
});


    }


    public void btnChange_Onclick(View view) {
       // Scenario mode only records the command and sends nothing. For example picker colour
       // 0xFF8000 gives "255;128;0" for both the text and the command, then RESULT_OK is set and
       // the activity finishes.
       if(IsSenario){
           ActAddCommand.commandtext=String.valueOf(Color.red(picker.getColor()))+";"+String.valueOf(Color.green(picker.getColor()))+";"+String.valueOf(Color.blue(picker.getColor()));
           ActAddCommand.command=String.valueOf(Color.red(picker.getColor()))+";"+String.valueOf(Color.green(picker.getColor()))+";"+String.valueOf(Color.blue(picker.getColor()));
               setResult(Activity.RESULT_OK, null);
           finish();

       }

else {
           // A selection made while a post is pending is dropped, not queued.
           if (IsSend) {
               return;

           }
           IsSend = true;
           String Send2all;
           Send2all = chksendtoall.isChecked() ? "true" : "false";
           // The progress dialog is hidden by run's callbacks, not here.
           dialog = ProgressDialog.show(this, "", "Change Status...", true);

           formBody = new FormBody.Builder()
                   .add("red", String.valueOf(Color.red(picker.getColor())))
                   .add("green", String.valueOf(Color.green(picker.getColor())))
                   .add("blue", String.valueOf(Color.blue(picker.getColor())))
                   .add("send2all", Send2all)
                   .add("id", String.valueOf(RGBID))
                   .add("result", res)
                   .add("roomid", String.valueOf(roomid))
                   .build();

           try {
               // run only enqueues the request, so the vibration below happens straight away
               // rather than after the reply.
               run(("http://" + program.ip + "/Light/api/changergb/"));
           } catch (IOException e) {
               e.printStackTrace();
           }

           // Vibrate for 80 milliseconds
           Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
           v.vibrate(80);
       }
    }
    public void SetAutomode_click(View view) {

        // The button tag must be an integer string, or Integer.valueOf throws. The base triple is
        // 34;14;12, and a mode above 1 replaces blue with mode+12: tag "5" sends "34;14;17", while
        // tag "1" keeps "34;14;12".
        String mode = ((Button) view).getTag().toString();
        String red = "34";
        String green = "14";
        String blue = "12";

        if ((Integer.valueOf(mode) > 1)) {

            blue = String.valueOf((Integer.valueOf(mode) + 12));

        }


       if(IsSenario){
           // The command text is a fixed label, and the command carries the computed triple.
           ActAddCommand.commandtext="حالت خودکار";
           ActAddCommand.command=red + ";" + green + ";" + blue;
           setResult(Activity.RESULT_OK, null);
           finish();

       }
       else {
           if (IsSend) {
               return;

           }
           IsSend = true;
           String Send2all;
           Send2all = chksendtoall.isChecked() ? "true" : "false";
           dialog = ProgressDialog.show(this, "", "Change Status...", true);

           formBody = new FormBody.Builder()
                   .add("red", red)
                   .add("green", green)
                   .add("blue", blue)
                   .add("send2all", Send2all)
                   .add("id", String.valueOf(RGBID))
                   .add("result", res)
                   .add("roomid", String.valueOf(roomid))
                   .build();

           try {
               run(("http://" + program.ip + "/Light/api/changergb/"));
           } catch (IOException e) {
               e.printStackTrace();
           }

           // Vibrate for 80 milliseconds
           Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
           v.vibrate(80);
       }
    }

    public void btnAuto_Onclick(View view) {
        lnrmode1.setVisibility(View.GONE);
        lnrautomode.setVisibility(View.VISIBLE);
        lnrmodestatic.setVisibility(View.GONE);
    }
    public void SetstaticCol_click(View view) {

        // tag is a hex colour "RRGGBB"
        String color = ((Button) view).getTag().toString();
        // The tag is read as hex pairs: "FF8000" gives 255, 128 and 0. Blue takes everything from
        // index 4 on, and a tag shorter than four characters throws.
        String red = String.valueOf(Integer.parseInt(color.substring(0, 2), 16));
        String green = String.valueOf(Integer.parseInt(color.substring(2, 4), 16));
        String blue = String.valueOf(Integer.parseInt(color.substring(4), 16));


        if(IsSenario){
            // Uses the same fixed label text as auto mode.
            ActAddCommand.commandtext="حالت خودکار";
            ActAddCommand.command=red + ";" + green + ";" + blue;
            setResult(Activity.RESULT_OK, null);
            finish();

        }
else {
            if (IsSend) {
                return;

            }
            IsSend = true;
            dialog = ProgressDialog.show(this, "", "Change Status...", true);
            String Send2all;
            Send2all = chksendtoall.isChecked() ? "true" : "false";
            formBody = new FormBody.Builder()
                    .add("red", red)
                    .add("green", green)
                    .add("blue", blue)
                    .add("send2all", Send2all)
                    .add("id", String.valueOf(RGBID))
                    .add("result", res)
                    .add("roomid", String.valueOf(roomid))
                    .build();

            try {
                run(("http://" + program.ip + "/Light/api/changergb/"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Vibrate for 80 milliseconds
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(80);
        }
    }



    public void btnCancel_Onclick(View view) {

        // RESULT_OK is returned only if some reply was handled, and actLight rebuilds its grid
        // only on RESULT_OK.
        if(IsChange){
            setResult(Activity.RESULT_OK, null);
        }
        else {
            setResult(Activity.RESULT_CANCELED, null);
        }



        finish();

    }
    /**
     * Builds a new client per call with basic auth from program.Username and program.password, and
     * posts formBody asynchronously. Both callbacks run on a background thread, so UI work is
     * moved to the main thread through runOnUiThread.
     */
    void run(String url) throws IOException {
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
                        // The dialog is hidden, not dismissed, and it is replaced on the next
                        // send.
                        dialog.hide();

                        Toast.makeText(actChangeRGB.this,e.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });
                call.cancel();
                // IsSend is cleared on the background thread, possibly before the toast appears.
                IsSend=false;
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx reply closes the body and goes to onFailure, so for example the toast
                // reads "HTTP 401".
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                // Reading the body blocks, so it is done here, off the main thread, before
                // switching threads.
                final String myResponse = response.body().string();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Gson gson = new GsonBuilder().create();
                        // The result is set before parsing, so the caller is told OK even if
                        // parsing fails below.
                        setResult(Activity.RESULT_OK, null);



                        try {
                            // For "rgb" the reply is a pin array that replaces
                            // program._gridPackagePin in full. The entry whose id equals RGBID
                            // also moves the picker's old centre to the colour the server
                            // confirmed.
                            if(res.equals("rgb")){
                                ModelTblpackagepin[] modelTblpackage = gson.fromJson(myResponse, ModelTblpackagepin[].class);
                                program._gridPackagePin.clear();
                                for (int position = 0; position < modelTblpackage.length; position++) {
                                    if(modelTblpackage[position].id==RGBID){
                                        int red = 0;
                                        int green = 0;
                                        int blue = 0;
                                        int status_index=modelTblpackage[position].Status.indexOf(";");
                                        if(status_index!=-1){
                                            String[] colors=modelTblpackage[position].Status.split(";");
                                            red=Integer.valueOf( colors[0]);
                                            green=Integer.valueOf(colors[1]);
                                            blue=Integer.valueOf(colors[2]);

                                        }

                                        picker.setOldCenterColor(Color.rgb(red, green, blue));

                                    }


                                    program._gridPackagePin.add(modelTblpackage[position]);
                                }

                            }
                            else if(res.equals("roompin")){
                                // For "roompin" the reply is one group-room object, stored in
                                // program._tmpGroupRoom.
                                program._tmpGroupRoom = gson.fromJson(myResponse, ModeltblGroupRooms.class);
                            }
                            else if(res.equals("favorite")){
                                // For "favorite" the favourites array is replaced and flagged as
                                // changed. The entry at favpositon supplies the old centre colour,
                                // and an out-of-range index ends in the catch below.
                                program.isChangefav=true;
                                program._gridFavorite = gson.fromJson(myResponse, Model_Favorite[].class);
                                int red = 0;
                                int green = 0;
                                int blue = 0;
                                int status_index=program._gridFavorite[favpositon].tblPackage_Pin.Status.indexOf(";");
                                if(status_index!=-1){
                                    String[] colors=program._gridFavorite[favpositon].tblPackage_Pin.Status.split(";");
                                    red=Integer.valueOf( colors[0]);
                                    green=Integer.valueOf(colors[1]);
                                    blue=Integer.valueOf(colors[2]);

                                }

                                picker.setOldCenterColor(Color.rgb(red, green, blue));


                            }
                        } catch (Exception e) {
                            // Any parse, split or index error shows a fixed message; the flags and
                            // dialog below are still updated.
                            Toast.makeText(actChangeRGB.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }


                        // Both flags are set whether or not parsing succeeded.
                        IsSend=false;
                        IsChange=true;

                     dialog.hide();




                    }
                });
            }
        });
    }
}
