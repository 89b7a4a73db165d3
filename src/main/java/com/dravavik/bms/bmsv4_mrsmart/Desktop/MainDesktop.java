/*
 * Drives the home dashboard of the building-control app: it inflates the layout, stores its views,
 * context and activity in static fields, and wires tiles, grids and buttons to actions. Most tiles
 * show a progress dialog and call run(), which sends an authenticated OkHttp request (POST when
 * formBody is set, GET otherwise) and passes the reply body to the static CheckCommand on the UI
 * thread. CheckCommand picks a branch by command string, parses the JSON with Gson into shared
 * lists on program, and then starts the matching activity or refreshes the grids. In MQTT mode the
 * dashboard load is skipped here; HanlerClass maps a topic path and reply body to the same
 * CheckCommand branches. The static IsSend flag blocks favorite actions while one is pending;
 * CheckCommand, request failure and onResume clear it.
 */
package com.dravavik.bms.bmsv4_mrsmart.Desktop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.ActRemoteSplit;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.irController;
import com.dravavik.bms.bmsv4_mrsmart.Light.actChangeRGB;
import com.dravavik.bms.bmsv4_mrsmart.Light.actLight;
import com.dravavik.bms.bmsv4_mrsmart.MQTTService;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelOutput_Device;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblpackagepin;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Alarm;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Favorite;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_desktop;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_tblReport;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModeltblGroupRooms;
import com.dravavik.bms.bmsv4_mrsmart.Parde.actParde;
import com.dravavik.bms.bmsv4_mrsmart.ProgressedDialog;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Reports.actReports;
import com.dravavik.bms.bmsv4_mrsmart.Senario.actExecuteSenario;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actAddGateway;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actAlarm;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actGateWayList;
import com.dravavik.bms.bmsv4_mrsmart.ShirBarghi.actShirBarghi;
import com.dravavik.bms.bmsv4_mrsmart.SocketService;
import com.dravavik.bms.bmsv4_mrsmart.User.fragLogin;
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

public class MainDesktop extends Fragment {

    /**
     * Static so that setStatus and HanlerClass, which have no fragment instance, can update the
     * gateway label of the most recently inflated view.
     */
    static TextView txtgatewayname;

    static GridView gridView;
    /**
     * Reassigned on every onCreateView, so the static methods always act on the views of the
     * latest layout and not on an earlier one.
     */
    public static LinearLayout lnrAlarmStatus,lnrsocketstatus,lnrFavorite,lnrSendesktop,lnrFavList ;
    public static RelativeLayout lnrAsansor,lnrAlarm;
    /**
     * One shared dialog: each request replaces it, and the callbacks in run hide whichever dialog
     * is current when the reply arrives.
     */
    public static Dialog dialog;
    public static Context context;
    public static Activity activity;
    public static TextView lblLight,lblroodati;
    static GridView gridFavorite; static GridView gridSenario;
    /**
     * Body for the next run call; null makes run send a GET. Tile clicks reset it to null before
     * calling run, so a body left over from a favorite toggle or voice command is not posted to a
     * list endpoint.
     */
    RequestBody formBody;
    /**
     * Re-entry guard for favorite actions: btnSplit and btnRGB set it, the light and valve toggles
     * only check it, and CheckCommand, onFailure and onResume clear it.
     */
    public static Boolean IsSend=false;
    TextView txtSoundText,txtSoundDesc;
    /**
     * A new Handler is created on each view creation, bound to the thread running onCreateView,
     * which is the main thread.
     */
    public static Handler handler;
    public static ScrollView mainscrool;
    /**
     * The context cast to FragmentActivity; static CheckCommand uses it for fragment transactions
     * because it cannot call getActivity().
     */
    public static FragmentActivity act;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_desktop, container, false);
        lnrAsansor=(RelativeLayout)view.findViewById(R.id.lnrAsansor);
        lnrFavList=(LinearLayout)view.findViewById(R.id.lnrFavList);
        lnrAlarm=(RelativeLayout) view.findViewById(R.id.lnrAlarm);
        lnrAlarmStatus=(LinearLayout) view.findViewById(R.id.lnrAlarmStatus);
        lblLight=(TextView)view.findViewById(R.id.lblLight);
        lblroodati=(TextView)view.findViewById(R.id.lblroodati);
        gridFavorite=(GridView)view.findViewById(R.id.gridFavorite);
        gridSenario=(GridView)view.findViewById(R.id.gridSenardesktop);
        lnrFavorite=(LinearLayout)view.findViewById(R.id.lnrFavorite);
        lnrSendesktop=(LinearLayout)view.findViewById(R.id.lnrSendesktop);
        mainscrool=(ScrollView)view.findViewById(R.id.mainscrool);
        lnrsocketstatus=(LinearLayout)view.findViewById(R.id.lnrsocketstatus);
        // Captured before any listener fires, because CheckCommand is static and reads context and
        // activity for toasts, intents, preferences and display metrics.
        context=getContext();
        activity=getActivity();
        handler=new Handler();
        act= (FragmentActivity) getContext();


        // The elevator tile is a bodyless GET; CheckCommand shows the raw reply text as a toast.
        lnrAsansor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog=new Dialog((getContext()));
                ProgressedDialog.ShowDialog(dialog);
                formBody=null;
                try {
                    run("http://"+ program.ip+"/Asansor/api/ehzarasansor/","Asansor",0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // The alarm tile fetches the status; CheckCommand stores it in program._tmpAlarm and opens
        // the alarm screen with request code 1002.
        lnrAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog=new Dialog((getContext()));
                ProgressedDialog.ShowDialog(dialog);
                formBody=null;
                try {
                    run("http://"+ program.ip+"/Alarm/api/getstatus/","Alarm",0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Position i indexes program._gridSenario directly. This matches the adapter because
        // CheckCommand builds the adapter from that same array.
        gridSenario.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v,
                                    int i, long id) {
                Intent intent = new Intent(getContext(), actExecuteSenario.class);
                Bundle b = new Bundle();
                b.putString("name", program._gridSenario[i].name);
                b.putInt("senid", program._gridSenario[i].id);
                if(program._gridSenario[i].tblSenario!=null)
                {
                    // The command count is passed as a string, with "0" when the scenario has no
                    // command array.
                    b.putString("countcommand",String.valueOf(program._gridSenario[i].tblSenario.length));
                }
                else
                {
                    b.putString("countcommand","0");

                }
                intent.putExtras(b);
                getContext().startActivity(intent);

            }
        });

         // Dispatch for a favorite. If it has a pin: packmode 0 with Mode1 at most 1 or at least 8
         // is a light toggle, Mode1 4 is RGB, and Mode1 5 with pin mode 0 is a split remote.
         // Without a pin, packmode 1 is a valve. Other combinations do nothing; for example,
         // packmode 0 with Mode1 2 matches no branch.
         gridFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             public void onItemClick(AdapterView<?> parent, View v,
                                     int i, long id) {
                 if(program._gridFavorite[i].tblPackage_Pin!=null)
                 {
                     // Example: packmode 0 with Mode1 9 passes the second test and toggles as a
                     // light. With packmode 1, only the later Mode1 checks can match.
                     if (program._gridFavorite[i].tblPackage_Pin.tblpack.packmode == 0 && (program._gridFavorite[i].tblPackage_Pin.tblpack.Mode1 <= 1 || program._gridFavorite[i].tblPackage_Pin.tblpack.Mode1 >= 8)) {

                         btnLight_click(i);

                     } else if (program._gridFavorite[i].tblPackage_Pin.tblpack.Mode1 == 4) {

                         btnRGB(i);
                     } else if (program._gridFavorite[i].tblPackage_Pin.tblpack.Mode1 == 5 && program._gridFavorite[i].tblPackage_Pin.mode == 0) {

                         btnSplit(i);
                     }
                 }
                 else
                 {
                     // When there is no pin, the favorite is read through tblPackage; any packmode
                     // other than 1 is ignored.
                     if(program._gridFavorite[i].tblPackage.packmode==1)
                     {
                         btnvalve_click(i);
                     }
                 }
             }
         });


        txtgatewayname=(TextView)view.findViewById(R.id.txtgatewayname);
        txtgatewayname.setText(program.Gateway_name);

        // Sets the first colour of the connection indicator: green when connected, black
        // otherwise. In socket mode a null socket leaves the background as inflated.
        if(program.IsMQTT==false)
        {
            if(SocketService.socket!=null)
            {
                if(SocketService.socket.isConnected())
                    lnrsocketstatus.setBackgroundColor(Color.parseColor("#00ff00"));
                else
                    lnrsocketstatus.setBackgroundColor(Color.parseColor("#000000"));
            }
        }
        else
        {
            if(program.client!=null && program.client.isConnected())
                lnrsocketstatus.setBackgroundColor(Color.parseColor("#00ff00"));
            else
                lnrsocketstatus.setBackgroundColor(Color.parseColor("#000000"));
        }

        // In HTTP mode this sets ReleMode to 0, which btnLight_click later sends as "mode", and
        // fetches the light list. In MQTT mode it publishes the path with DeviceId instead, and
        // HanlerClass maps that same path to the Light branch and dismisses the dialog.
        LinearLayout lnrlighting=(LinearLayout)view.findViewById(R.id.lnrlighting);
        lnrlighting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog=new Dialog((getContext()));
                ProgressedDialog.ShowDialog(dialog);
               if(program.IsMQTT==false)
                 {

                     program.ReleMode=0;
                   formBody=null;
                   try {
                       run("http://"+program.ip+"/Light/api/lightlist/","Light",0);
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }
               else
               {
                   MQTTService.PublishMQTT("/Light/api/lightlist/", program.DeviceId);

               }

            }

        });
        // Replaces the container fragment with MusicPlayer, using enter and exit animations for
        // both the forward and back directions, then sets MainActivity's Navigatetag to -1.
        LinearLayout lnrmusic=(LinearLayout)view.findViewById(R.id.lnrmusic);
        lnrmusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction=act.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                transaction.replace(R.id.container,new MusicPlayer());
                transaction.commit();
                ((MainActivity) act).Navigatetag=-1;
            }
        });
        // The IR list request uses mode 0, which CheckCommand forwards to irController as the
        // "mode" extra.
        LinearLayout lnrboroodati=(LinearLayout)view.findViewById(R.id.lnrboroodati);
        lnrboroodati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog=new Dialog((getContext()));
                ProgressedDialog.ShowDialog(dialog);
                formBody=null;
                try {
                    run("http://"+program.ip+"/IR/api/irlist/","IR",0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });
        // Fetches the Parde device list; CheckCommand fills program._gridOutputDevice and opens
        // actParde.
        LinearLayout lnrrahati=(LinearLayout)view.findViewById(R.id.lnrrahati);
        lnrrahati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog=new Dialog((getContext()));
                ProgressedDialog.ShowDialog(dialog);
                formBody=null;
                try {
                    run("http://"+program.ip+"/Parde/api/pardelist/","Parde",0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });
        // Fetches the Shir list into the same shared _gridOutputDevice list that the Parde tile
        // uses, then opens actShirBarghi.
        LinearLayout lnrshir=(LinearLayout)view.findViewById(R.id.lnrshir);
        lnrshir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog=new Dialog((getContext()));
                ProgressedDialog.ShowDialog(dialog);
                formBody=null;
                try {
                    run("http://"+program.ip+"/ShirBarghi/api/shirlist/","Shir",0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });

        // Both gateway buttons use request code 1002, so returning from either one refreshes the
        // gateway name and alarm colour in onActivityResult.
        Button btnGateWaySetting=(Button)view.findViewById(R.id.btn_gatewaysetting);
        btnGateWaySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(),actGateWayList.class);
                startActivityForResult(intent,1002);
            }
        });
        Button btnAddGateway=(Button)view.findViewById(R.id.btnaddgateway);
        btnAddGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(),actAddGateway.class);
                startActivityForResult(intent,1002);
            }
        });
        txtSoundText=(TextView)view.findViewById(R.id.txtSoundText);
        txtSoundDesc=(TextView)view.findViewById(R.id.txtSoundDesc);
         ImageView imgsound=(ImageView)view.findViewById(R.id.imgsound);
         // Starts speech recognition with a free-form model and Persian ("fa") language, returning
         // under request code 1003. If the launch throws, for example because no recognizer can
         // handle the intent, a toast is shown.
         imgsound.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 try {
                     //------------------------Function(Voice)-----------------------------
                     Intent i = new Intent(
                             RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                     i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
                     i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa");
                     startActivityForResult(i, 1003);
                 }
                 catch (Exception ex)
                 {
                     Toast.makeText(getContext(),"برای این دستگاه امکان پذیر نمی باشد",Toast.LENGTH_SHORT).show();
                 }
             }
         });


        // The dashboard is loaded only in HTTP mode, with mode 2 and a plain Dialog rather than
        // ProgressedDialog.
        if(program.IsMQTT==false)
        {
            dialog=new Dialog(getContext());
            dialog.show();
            formBody=null;
            try {
                run("http://"+program.ip+"/rooms/api/getV1Desktop","GetDesktop",2);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return view;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,  Intent data) {
        // For 1002 the result code is ignored. The alarm bar turns orange only when _tmpAlarm
        // exists and IsAlarm is "1", and red otherwise, including when _tmpAlarm is null.
        if(requestCode==1002)
        {
            txtgatewayname.setText(program.Gateway_name);
            if(program._tmpAlarm!=null && program._tmpAlarm.IsAlarm.equals("1"))
                lnrAlarmStatus.setBackgroundColor(Color.rgb(255, 182, 42));
            else
                lnrAlarmStatus.setBackgroundColor(Color.rgb(255, 0, 0));
        }
        else if(requestCode==1003)
        {
            // Voice results are handled only when recognition succeeded and returned data.
            if (resultCode== Activity.RESULT_OK  && null != data) {

                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the first recognition candidate is used.
                String spokenText = result.get(0).toString();
                txtSoundText.setText(spokenText);
                // A command needs at least two space-separated words; a single word is reported as
                // not found.
                if((spokenText.split(" ")).length>1)
                {
                    // Light command: the last word must be one of the two fixed words. Status is
                    // "1" for the second of them and "0" for the first. Light matching is tried
                    // before scenario matching, so a phrase that starts with the scenario word but
                    // ends with a light word is sent as a light command.
                    if((spokenText.split(" ")[(spokenText.split(" ")).length-1]).equals("خاموش") || (spokenText.split(" ")[(spokenText.split(" ")).length-1]).equals("روشن"))
                    {
                        txtSoundDesc.setText("اجرای دستور روشنایی");
                        dialog=new Dialog(getContext());
                        dialog.show();
                        String status="1";
                        if((spokenText.split(" ")[(spokenText.split(" ")).length-1]).equals("روشن") == false)
                        {
                            status="0";
                        }
                        // The text sent is everything before the last space. For example, the four
                        // words "a b c W" with W a light word send "a b c".
                        formBody = new FormBody.Builder()
                                .add("text", spokenText.substring(0,spokenText.lastIndexOf(" ")))
                                .add("status", status)
                                .build();
                        try {
                            // The reply is routed through the GetDesktop branch, so the server's
                            // answer must parse as the desktop model for the dashboard to refresh.
                            run("http://"+program.ip+"/sounddetection/api/runlight/","GetDesktop",2);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if((spokenText.split(" ")[0].equals("سناریو") || spokenText.split(" ")[0].equals("سناریوی")))
                    {
                        txtSoundDesc.setText("اجرای سناریو");
                        dialog=new Dialog(getContext());
                        dialog.show();
                        String status="1";
                        if((spokenText.split(" ")[(spokenText.split(" ")).length-1]).equals("روشن") == false)
                        {
                            status="0";
                        }

                        // The text is everything after the first space. For example, "S night
                        // mode" with S the scenario word sends "night mode".
                        formBody = new FormBody.Builder()
                                .add("text", spokenText.substring(spokenText.indexOf(" ")+1))
                                .add("status", status)
                                .build();
                        try {
                            run("http://"+program.ip+"/sounddetection/api/runsenario/","GetDesktop",2);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Two or more words that match neither pattern.
                        txtSoundDesc.setText("دستور یافت نشد");


                    }


                }
                else
                {
                    txtSoundDesc.setText("دستور یافت نشد");

                }



            }
        }

    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Returning from the split or RGB screen passes through here, which unlocks favorite taps
        // again.
        IsSend=false;
        // Rebuilds the favorite grid only when the isChangefav flag was set.
        if (program.isChangefav==true) {
            gridFavorite.setAdapter(new Grid_Favorite(getActivity(), program._gridFavorite));
        }
    }
    /**
     * Toggles a favorite light. A pin Status of "0" sends "1", and any other value sends "0". The
     * reply goes to the favorite branch, which replaces the whole favorite array and grid.
     */
    private  void btnLight_click(int pos)
    {
        if(IsSend)
        {
            return;
        }
        dialog=new Dialog((getContext()));
        ProgressedDialog.ShowDialog(dialog);
        String status="1";
        if(program._gridFavorite[pos].tblPackage_Pin.Status.equals("0"))
        {
            status="1";
        }
        else{status="0";}
        // "mode" carries program.ReleMode, which the lighting tile resets to 0.
        formBody = new FormBody.Builder()
                .add("mode", String.valueOf(program.ReleMode))
                .add("result", "favorite")
                .add("status", status)
                .add("id", String.valueOf(program._gridFavorite[pos].tblPackage_Pin.id))
                .build();
        // REQUEST
        ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(80);
        try {
            run("http://"+program.ip+"/Light/api/changerele/","favorite",0);
        } catch (IOException e) {
            e.printStackTrace();
        }



    }
    /**
     * Toggles a favorite valve. It reads the status from the package's first pin, so Pin must have
     * at least one element, and it sends the package id rather than a pin id.
     */
    public void btnvalve_click(int pos)
    {
        if(IsSend)
        {
            return;
        }
        dialog=new Dialog((getContext()));
        ProgressedDialog.ShowDialog(dialog);
        String status="1";
        if(program._gridFavorite[pos].tblPackage.Pin[0].Status.equals("0"))
        {
            status="1";
        }
        else{status="0";}
        formBody = new FormBody.Builder()
                .add("status", status)
                .add("result", "favorite")
                .add("id", String.valueOf(program._gridFavorite[pos].tblPackage.id))
                .build();

        // REQUEST

        ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(80);
        try {
            run("http://"+program.ip+"/ShirBarghi/api/changeshir/","favorite",0);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Sets IsSend before launching the split remote, so repeated taps are ignored until onResume
     * clears the flag.
     */
    public void btnSplit(int pos)
    {
        if (IsSend) {return;}
        IsSend=true;
        Intent intent = new Intent(getContext(), ActRemoteSplit.class);
        Bundle b = new Bundle();
        b.putInt("id", program._gridFavorite[pos].tblPackage_Pin.id);
        b.putInt("position", pos);
        b.putString("res", "favorite");
        intent.putExtras(b);
        startActivity(intent);
    }
    /**
     * Same guard as btnSplit; the position is passed under the key "favpositon" exactly as
     * spelled, which the receiver must match.
     */
    public void btnRGB(int pos)
    {
        if (IsSend) {return;}
        IsSend=true;
        Intent intent = new Intent(getContext(), actChangeRGB.class);
        Bundle b = new Bundle();
        b.putString("status", program._gridFavorite[pos].tblPackage_Pin.Status);
        b.putString("name", program._gridFavorite[pos].tblPackage_Pin.Name);
        b.putString("res", "favorite");
        b.putInt("id", program._gridFavorite[pos].tblPackage_Pin.id);
        b.putInt("favpositon", pos);
        intent.putExtras(b);
        startActivity(intent);
    }
    /**
     * Builds a new OkHttpClient for every call and sends Basic credentials from program.Username
     * and program.password. The mode and command arguments are passed through unchanged to
     * CheckCommand.
     */
    void run(String url,final String command,final int mode) throws IOException {

        OkHttpClient client = new OkHttpClient();
        Request request;
        final String authToken= Credentials.basic(program.Username, program.password);
        // formBody is read at call time; callers set it, or null it, just before calling run.
        if(formBody!=null) {
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", authToken)
                    .build();
        }
        else
        {
            request = new Request.Builder()
                    .url(url)
                    .header("Authorization", authToken)
                    .build();
        }
        // enqueue runs the request off the main thread, so both callbacks switch to the UI thread
        // before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Error
                IsSend=false;
                // If the fragment is detached, only the flag is reset and no UI is touched.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(),"امکان دسترسی به پنل وجود ندارد",Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Success


                final String myResponse = response.body().string();
                // RUN THIS FOR MAIN THREAD
                if (getActivity() == null) {
                    IsSend=false;

                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before dispatching, so a branch that opens an
                        // activity leaves no progress dialog behind.
                        dialog.hide();
                        dialog.dismiss();
                        CheckCommand(mode,command,myResponse);
                    }
                });
            }
        });

    }
    /**
     * Static dispatcher shared by run and HanlerClass, working only on static fields. Any
     * exception, such as a JSON parse error or a null array, ends in one generic error toast.
     */
    public static void CheckCommand(int mode, String command,final String myResponse)
    {
        try
        {
            IsSend=false;
            Gson gson = new GsonBuilder().create();
            // An exact match of this reply text is treated as rejected credentials. They are
            // cleared from memory and from the "bmsv4mrsmart" preferences, and the login fragment
            // replaces the container.
            if(myResponse.equals("username and password is incorrect"))
            {
                program.Username=null;
                program.password=null;
                // remove sharepref
                SharedPreferences sharedPreferences = activity.getSharedPreferences("bmsv4mrsmart", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("username", null).commit();
                sharedPreferences.edit().putString("password", null).commit();
                Fragment fragLogin=new fragLogin();
                // MainActivity.transactionstatic is given its own new transaction; the replacement
                // itself is committed through the local transaction.
                FragmentTransaction transaction=act.getSupportFragmentManager().beginTransaction();
                MainActivity.transactionstatic=act.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container,fragLogin).commit();
            }
            else
            {
                // An unknown command matches no case and does nothing.
                switch (command) {
                    case "GetDesktop":

                        //----------------parsing a gson response---------------------------------
                        Model_desktop alldown = gson.fromJson(myResponse, Model_desktop.class);
                        // Each label is built as the active count, fixed text, then the total
                        // count.
                        lblLight.setText(alldown.LightActive+" ابزار فعال از "+alldown.LightCount+" ابزار");
                        lblroodati.setText(alldown.BroodatiActive+" ابزار فعال از "+alldown.BrodatiCount+" ابزار");
                        if (alldown.Alarm == 1)
                             lnrAlarmStatus.setBackgroundColor(Color.rgb(255, 182, 42));
                        else
                            lnrAlarmStatus.setBackgroundColor(Color.rgb(255, 0, 0));

                        // The shared arrays are replaced before the grids are rebuilt, because the
                        // item listeners index these arrays by position.
                        program._gridFavorite=alldown.tblfavorite;
                        program._gridSenario=alldown.tblSenario;
                        DisplayMetrics metrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        float logicalDensity = metrics.density;
                        // The favorites strip is 75dp per item plus one spare slot. For example, 3
                        // favorites at density 2.0 give 75 × 4 × 2 = 600 px.
                        int px = (int) ((75) * (program._gridFavorite.length+1) *  logicalDensity);
                        ViewGroup.LayoutParams params = lnrFavorite.getLayoutParams();
                        params.width = px;
                        lnrFavorite.setLayoutParams(params);
                        // wider scenario cells in landscape
                        int px1 = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 150 : 100;
                        // Scenario width is 100dp, or 150dp in landscape, times the item count
                        // plus one. For example, 2 scenarios in landscape at density 1.5 give 150
                        // × 3 × 1.5 = 675 px.
                        px1= (int) ((px1) * (program._gridSenario.length+1) *  logicalDensity);
                        params=lnrSendesktop.getLayoutParams();
                        params.width = px1;
                        lnrSendesktop.setLayoutParams(params);
                        gridSenario.setAdapter(new GridSenarioDesktop(context, program._gridSenario));

                         gridFavorite.setAdapter(new Grid_Favorite(context, program._gridFavorite));

                        // Returns the page to the top after the new content is laid out.
                        mainscrool.fullScroll(View.FOCUS_UP);
                        mainscrool.smoothScrollTo(0, 0);


                        // Hides the favorites section when the server returns an empty list.
                        if(program._gridFavorite.length==0)
                            lnrFavList.setVisibility(View.GONE);
                        else
                            lnrFavList.setVisibility(View.VISIBLE);

                        break;
                    case "Light": {
                        // The shared list is cleared and refilled. actLight is started with no
                        // extras, so the list reaches it only through program._gridPackagePin.
                        ModelTblpackagepin[] alldown1 = gson.fromJson(myResponse, ModelTblpackagepin[].class);

                        program._gridPackagePin.clear();
                        for (int i = 0; i < alldown1.length; i++) {
                            program._gridPackagePin.add(alldown1[i]);
                        }

                        Intent intent = new Intent(context, actLight.class);

                        context.startActivity(intent);

                    }
                    break;
                    case "Parde": {
                        // Fills the shared output-device list, the same list the Shir branch uses.
                        ModelOutput_Device[] alldown1 = gson.fromJson(myResponse, ModelOutput_Device[].class);

                        program._gridOutputDevice.clear();
                        for (int i = 0; i < alldown1.length; i++) {
                            program._gridOutputDevice.add(alldown1[i]);
                        }

                        Intent intent = new Intent(context, actParde.class);

                        context.startActivity(intent);

                    }
                    break;
                    // The body is shown as-is, not parsed.
                    case "Asansor": {
                        Toast.makeText(context,myResponse,Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case "Shir": {
                        ModelOutput_Device[] alldown1 = gson.fromJson(myResponse, ModelOutput_Device[].class);

                        program._gridOutputDevice.clear();
                        for (int i = 0; i < alldown1.length; i++) {
                            program._gridOutputDevice.add(alldown1[i]);
                        }

                        Intent intent = new Intent(context, actShirBarghi.class);

                        context.startActivity(intent);

                    }
                    break;
                    case "Alarm": {
                        // The parsed status is kept in program._tmpAlarm, which
                        // onActivityResult(1002) reads afterwards.
                        program._tmpAlarm = gson.fromJson(myResponse, Model_Alarm.class);
                        Intent intent = new Intent(context, actAlarm.class);
                        // from the Home fragment, so its onActivityResult(1002) recolours the indicator
                        act.getSupportFragmentManager().findFragmentById(R.id.container).startActivityForResult(intent, 1002);

                    }
                    break;

                    case "IR": {
                        // Shares _gridPackagePin with the Light branch. The mode value here is the
                        // one passed into run, which is 0 from the IR tile and from HanlerClass.
                        ModelTblpackagepin[] alldown1 = gson.fromJson(myResponse, ModelTblpackagepin[].class);
                       program._gridPackagePin.clear();
                        for (int i = 0; i < alldown1.length; i++) {
                            program._gridPackagePin.add(alldown1[i]);
                        }

                        Intent intent = new Intent(context, irController.class);
                        Bundle b = new Bundle();
                        b.putInt("mode", mode);
                        intent.putExtras(b);
                        context.startActivity(intent);

                    }

                    break;
                    case "favorite":
                         // The whole favorite array is replaced with the server's list, and the
                         // grid is rebuilt so item positions stay aligned with the array.
                         program._gridFavorite = gson.fromJson(myResponse, Model_Favorite[].class);
                        gridFavorite.setAdapter(new Grid_Favorite(context, program._gridFavorite));
                        break;
                    case "Report": {
                        // Fills program._GridReport before opening actReports.
                        Model_tblReport[] alldown1 = gson.fromJson(myResponse, Model_tblReport[].class);
                        program._GridReport.clear();
                        for (int i = 0; i < alldown1.length; i++) {
                            program._GridReport.add(alldown1[i]);
                        }

                        Intent intent = new Intent(context, actReports.class);

                        context.startActivity(intent);

                    }
                    break;

                    case "getrooms": {
                        // A single group-rooms object is stored in program._tmpGroupRoom, not a
                        // list.
                        program._tmpGroupRoom = gson.fromJson(myResponse, ModeltblGroupRooms.class);
                        Intent intent = new Intent(context, actRooms.class);
                        context.startActivity(intent);


                    }
                    break;
                }
            }

        }
        catch(Exception ex)
        {
            Toast.makeText(context,"در دریافت اطلاعات خطایی رخ داده",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Connection indicator update, usable from outside the fragment: green when connected, red
     * otherwise. The disconnected colour here differs from the black set in onCreateView. The
     * gateway name is refreshed too.
     */
    public static void  setStatus(Boolean status)
    {
        if(status)
        {
            lnrsocketstatus.setBackgroundColor(Color.parseColor("#00ff00"));
        }
        else
        {
            lnrsocketstatus.setBackgroundColor(Color.parseColor("#FF0000"));
        }
        txtgatewayname.setText(program.Gateway_name);
    }
    /**
     * Runnable carrying a topic path and reply body. It refreshes the favorite grid whenever
     * favorites exist, and in MQTT mode maps the known paths to CheckCommand branches with mode 0.
     */
    public static class HanlerClass implements  Runnable
    {
        private  String myResponse;
        private  View activity;

        String Command;
        public HanlerClass(String Command,String myResponse)
        {
            this.myResponse=myResponse;
            this.Command=Command;
        }
        @Override
        public void run() {
            // Runs before the switch, so any message refreshes the grid, including paths the
            // switch does not handle.
            if(program._gridFavorite!= null) {
                gridFavorite.setAdapter(new Grid_Favorite(context, program._gridFavorite));
            }
            if(program.IsMQTT) {

                // Only the desktop and light-list paths are dispatched; other paths only refresh
                // the grid and close the dialog.
                switch (Command) {
                    case "/rooms/api/getV1Desktop":
                        CheckCommand(0, "GetDesktop", myResponse);
                        break;
                    case "/Light/api/lightlist/":
                        CheckCommand(0, "Light", myResponse);
                        break;
                }
                try {

                    // Closes the progress dialog opened by the lighting tile; the empty catch
                    // covers a dialog that is null or already gone.
                    dialog.hide();
                    dialog.dismiss();
                } catch (Exception ex) {
                }
            }


        }
    }
}
