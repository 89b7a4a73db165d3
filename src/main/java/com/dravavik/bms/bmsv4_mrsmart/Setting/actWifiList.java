/*
 * Lists the access points the device reports and lets the user pick one to connect to. onCreate
 * sets up the list, shows a blocking progress dialog and sends a GET to /Network/api/GetApList;
 * the reply is parsed as a JSON array of strings that fills items, and a new ArrayAdapter over
 * items is attached to the ListView. Tapping a row opens actConnectToWifi with that row's text
 * under the "ssid" key. A network error, a non-2xx status or an unparseable reply each end in a
 * toast after the progress dialog has been closed.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class actWifiList extends Activity {
    ListView lstWIFI;
    /**
     * Holds the SSID strings that the click listener reads by position, so its order must match
     * the rows shown.
     */
    ArrayList items;
    ArrayAdapter<String> itemsAdapter;
    Dialog dialog;

    boolean IsSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(MainActivity.Theme==false)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);
        // Full-screen is requested before setContentView so the window opens without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_wifi_list);

        lstWIFI = (ListView) findViewById(R.id.lstWIFIList);
        items = new ArrayList<String>();
        // position indexes items directly; this holds because the adapter is built over that same
        // list.
        lstWIFI.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(actWifiList.this, actConnectToWifi.class);
                Bundle b=new Bundle();
                b.putString("ssid",(String)items.get(position));
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        // The non-cancelable dialog is shown before the request so the screen stays blocked until
        // the reply or the failure callback closes it.
        dialog =new Dialog(actWifiList.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        dialog.show();

        try {
            String url="http://"+ program.ip+"/Network/api/GetApList";
            run(url,"add");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET with Basic credentials and enqueues it, so onCreate is not blocked; both
     * callbacks move to the UI thread before touching views.
     */
    void run(final String url, final String command) throws IOException
    {
        OkHttpClient client = new OkHttpClient();

        String credential = Credentials.basic(program.Username, program.password);
        Request request = new Request.Builder().url(url).header("Authorization", credential).build();

        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                actWifiList.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        Toast.makeText(actWifiList.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                // Cancelling the call and clearing IsSend happen on the worker thread, after the
                // toast has been posted.
                call.cancel();
                IsSend=false;
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException
            {
                // A non-2xx reply is closed and routed through onFailure, so it produces the same
                // failure toast as a network error.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();

                actWifiList.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();

                        IsSend=false;
                        Gson gson = new GsonBuilder().create();
                        String[] list;
                        try {
                        // If the body is not a JSON array of strings, fromJson throws; for an
                        // empty or "null" body Gson returns null and the length check throws. Both
                        // cases land in the catch and show the data-error toast.
                        list = gson.fromJson(myResponse, String[].class);
                        for(int i=0;i<list.length;i++)
                        {
                            // Appends to items, which onCreate creates empty, so on a fresh screen
                            // the rows are exactly the array's elements in order.
                            items.add(list[i]);
                        }
                        // A new adapter is built over items each time a reply arrives and replaces
                        // whatever adapter the ListView had.
                        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(actWifiList.this, android.R.layout.simple_list_item_1, items);
                        lstWIFI.setAdapter(itemsAdapter);
                        } catch (Exception e) {
                            Toast.makeText(actWifiList.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
