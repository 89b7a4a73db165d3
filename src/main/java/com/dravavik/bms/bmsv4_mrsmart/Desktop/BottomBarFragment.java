/*
 * Shows the scenario grid and sends the user to the scenario screens. On creation it shows a
 * progress dialog that the user can't cancel. It then starts an asynchronous request,
 * authenticated with the credentials held in program, to the panel's ListTblSenario endpoint. On
 * the UI thread, the reply is parsed with Gson into program._gridSenario and bound to the grid
 * through GridSenario. Grid clicks index program._gridSenario by position, so they depend on the
 * adapter being built from that same array. The static IsChange flag asks onResume to rebuild the
 * adapter.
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
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_senario;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Senario.ActManageSenario;
import com.dravavik.bms.bmsv4_mrsmart.Senario.actAddSenario;
import com.dravavik.bms.bmsv4_mrsmart.Senario.actExecuteSenario;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BottomBarFragment extends Fragment {
    GridView gridView;
    Dialog dialog;
    Boolean IsSend= false;
    /**
     * Static, so every instance shares one flag. onResume rebuilds the grid only while it is true,
     * then resets it to false.
     */
    public static boolean IsChange=false;
    /**
     * When non-null, run sends it as a POST body; when null, run issues a plain GET.
     */
    RequestBody formBody ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_bottom_bar, container, false);
        gridView= (GridView) view.findViewById(R.id.gridSenario);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is used directly as an index into program._gridSenario. Returning
                // true consumes the long press, so the normal click listener does not also fire.
                Intent intent=new Intent(getContext(),ActManageSenario.class);
                Bundle bundle = new Bundle();
                bundle.putInt("senid",program._gridSenario[i].id);
                bundle.putInt("position",i);
                intent.putExtras(bundle);
                getContext().startActivity(intent);                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getContext(), actExecuteSenario.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", program._gridSenario[i].name);
                bundle.putInt("senid", program._gridSenario[i].id);
                // A scenario whose tblSenario is null reports "0" commands; otherwise the array
                // length is sent as text, so three entries give "3".
                if (program._gridSenario[i].tblSenario != null)
                    bundle.putString("countcommand", String.valueOf(program._gridSenario[i].tblSenario.length));
                else
                    bundle.putString("countcommand", "0");
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });

        // The dialog is built and shown before the request starts. Only the callbacks in run
        // dismiss it, because back presses can't cancel it.
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();
        // Clearing the body makes run build a GET, which is what the list endpoint is called with
        // here.
        formBody=null;
        try {
            // run only enqueues the call and returns at once; the grid is filled later, when
            // onResponse posts back to the UI thread.
            run("http://"+program.ip+"/Senario/api/ListTblSenario","GetDesktop",2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Button lnrAddPackage=(Button) view.findViewById(R.id.lnrAddPackage);
        lnrAddPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(),actAddSenario.class);
                getContext().startActivity(intent);
            }
        });
        return view;
    }
    @Override
    public void onResume(){
        super.onResume();
        IsSend= false;
        // The adapter is rebuilt from whatever program._gridSenario holds now; no new request is
        // made.
        if(IsChange){
            gridView.setAdapter(new GridSenario(getActivity(),program._gridSenario));
            IsChange=false;
        }
    }
    /**
     * The request is a POST when formBody is set and a GET otherwise, with a basic Authorization
     * header from program.Username and program.password. Both callbacks run on OkHttp's worker
     * thread, so all view and dialog work is posted through runOnUiThread.
     */
    void run(String url, final String command, int type) throws IOException {
        OkHttpClient client = new OkHttpClient();
        String credential = Credentials.basic(program.Username, program.password);
        Request request;
        if(formBody!=null)
            request=new Request.Builder().url(url).post(formBody)
                    .header("Authorization",credential).build();
        else
            request=new Request.Builder().url(url)
                    .header("Authorization",credential).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getActivity() is null once the fragment is detached; in that case the toast and
                // the dialog dismissal are skipped entirely.
                final Activity activity = getActivity();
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
                // Non-2xx replies are closed and sent through onFailure, so they get the same
                // toast and dismissal; a 401, for example, becomes an IOException with the message
                // "HTTP 401".
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                // The body is read here, off the UI thread, because string() does blocking I/O and
                // can be consumed only once.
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
                            // If fromJson throws, the assignment never happens, so the old array
                            // and adapter stay in place and only the error toast is shown.
                            program._gridSenario =gson.fromJson(myResponse,Model_senario[].class);
                            gridView.setAdapter(new GridSenario(getActivity(),program._gridSenario));
                        }catch (Exception e){
                            Toast.makeText(getContext(),"در دریافت اطلاعات خطای رخ داده است",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
