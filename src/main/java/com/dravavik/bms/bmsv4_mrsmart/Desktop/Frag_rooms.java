/*
 * Shows room groups in a grid and opens a room's pins when a group is tapped. On creation it
 * fetches getRooms into program._gridGroupRooms and binds it through Grid_Rooms. A tap requests
 * getRoomPins for that group's id, stores the parsed group in program._tmpGroupRoom and then
 * starts actRooms. A long press or the add button opens actAddGroupRooms for result 1002, and the
 * grid is rebuilt from program._gridGroupRooms on return. One run method serves both requests, and
 * its command string decides how each reply is handled.
 */
package com.dravavik.bms.bmsv4_mrsmart.Desktop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModeltblGroupRooms;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actAddGroupRooms;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Frag_rooms extends Fragment {

    GridView gridView;
    Dialog dialog;
    Boolean IsSend=false;
    /**
     * Static, so every instance shares it. onResume acts on it only while it is true, then clears
     * it.
     */
    public static boolean IsChange=false;
    /**
     * A null body makes run send a GET; every request in this class clears it first.
     */
    RequestBody formBody ;

    public Frag_rooms() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.frag_rooms, container, false);
        gridView= (GridView) view.findViewById(R.id.gridRooms);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each tap creates a new dialog and stores it in the field, so run's callbacks
                // dismiss the most recent one.
                dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.progressdialog);
                dialog.setCancelable(false);
                dialog.show();
                // The position indexes program._gridGroupRooms, so that array must be the one the
                // current adapter shows.
                int id_group=program._gridGroupRooms[position].id;
                formBody=null;
                try {
                    // For a group id of 7 the URL ends in /rooms/api/getRoomPins/7. The command
                    // "getroompin" selects the branch in onResponse that opens actRooms.
                    run("http://"+program.ip+"/rooms/api/getRoomPins/"+String.valueOf(id_group),"getroompin",0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The editor is pre-filled with the tapped group's fields. icon, an int resource
                // id elsewhere, is sent as its decimal string.
                Intent intent=new Intent(getContext(),actAddGroupRooms.class);
                Bundle bundle = new Bundle();
                bundle.putString("name",program._gridGroupRooms[i].name);
                bundle.putString("comment",program._gridGroupRooms[i].comment);
                bundle.putInt("order",program._gridGroupRooms[i].order);
                bundle.putString("icon",String.valueOf(program._gridGroupRooms[i].icon));
                bundle.putInt("id",program._gridGroupRooms[i].id);
                bundle.putInt("position",i);
                intent.putExtras(bundle);
                // Request code 1002 is the value onActivityResult checks before rebuilding the
                // grid.
                startActivityForResult(intent,1002);
                return true;
            }
        });
        // This dialog covers the initial getRooms request; run's callbacks dismiss it.
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        formBody=null;
        try {
            run("http://"+program.ip+"/rooms/api/getRooms","getRooms",0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Button lnrAddPackage=(Button) view.findViewById(R.id.lnrAddPackage);
        lnrAddPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(),actAddGroupRooms.class);
                startActivityForResult(intent,1002);
            }
        });
        return view;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // The grid is rebuilt for any resultCode, including a cancelled editor, and the returned
        // Intent is not read.
        if(requestCode==1002)
            gridView.setAdapter(new Grid_Rooms(getActivity(),program._gridGroupRooms));

    }
    @Override
    public void onResume(){
        super.onResume();
        IsSend= false;
        if(IsChange){
            // When the flag is set, the grid gets a GridSenario adapter over program._gridSenario,
            // and the flag is then cleared.
            gridView.setAdapter(new GridSenario(getActivity(),program._gridSenario));
            IsChange=false;
        }
    }
    /**
     * Same request building as the desktop fragment: a POST when formBody is set, otherwise a GET,
     * with basic auth from program's credentials. The response handling branches on command.
     */
    void run(String url, final String command, int type) throws IOException {
        OkHttpClient client = new OkHttpClient();
        String credential = Credentials.basic(program.Username, program.password);
        Request request;
        if(formBody!=null)
            request=new Request.Builder().url(url).post(formBody).header("Authorization",credential).build();
        else
            request=new Request.Builder().url(url).header("Authorization",credential).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                // UI work is skipped when the fragment is no longer attached, since getActivity()
                // then returns null.
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(),"امکان دسترسی به پنل وجود ندارد",Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();

                    }
                });

                call.cancel();
                IsSend= false;
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read for every HTTP status here. Whether it is usable is decided
                // only by the Gson parse below.
                final String myResponse = response.body().string();

                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();
                        IsSend= false;
                        Gson gson= new GsonBuilder().create();
                        try {
                            // A command other than the two handled ones only dismisses the dialog
                            // and clears IsSend.
                            if(command.equals("getRooms")) {
                                program._gridGroupRooms = gson.fromJson(myResponse, ModeltblGroupRooms[].class);
                                gridView.setAdapter(new Grid_Rooms(getActivity(), program._gridGroupRooms));
                            }else if(command.equals("getroompin")){
                                // The parsed group is kept in the shared program._tmpGroupRoom.
                                // The intent that starts actRooms carries no extras.
                                program._tmpGroupRoom=gson.fromJson(myResponse, ModeltblGroupRooms.class);

                                Intent intent= new Intent(getActivity(),actRooms.class);
                                startActivity(intent);
                            }

                        }catch (Exception e){
                            // A parse failure leaves the current grid and program fields
                            // unchanged, because the assignments happen only after fromJson
                            // returns.
                            Toast.makeText(getContext(),"در دریافت اطلاعات خطای رخ داده است",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
