/*
 * Confirms deletion of one favorite list entry, identified by the "favid" extra, and shows the
 * entry's "name" extra. On confirmation, a form holding favid is posted with Basic auth to the
 * RemoveFavorite endpoint on program.ip while a progress dialog is shown. A successful reply is
 * parsed as Model_Favorite[] and replaces program._gridFavorite before the activity returns
 * RESULT_OK. Network errors, non-2xx statuses and unparsable replies each show a toast and leave
 * the screen open.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Favorite;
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

public class actRemoveFavorite extends Activity {
    public String mac;
    public String Name;
    int favid;
    ProgressDialog dialog;
    RequestBody formBody;
    boolean IsSend=false;
    GridView gridView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_remove_favorite);
        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtTitle = (TextView) findViewById(R.id.txtSelectedGateway);
        txtTitle.setTypeface(tf);

        TextView devName = (TextView) findViewById(R.id.devName);
        TextView devMac = (TextView) findViewById(R.id.devMac);

        devName.setText("لیست علاقه مندی ها");

        Bundle extras = getIntent().getExtras();
        // The name is only displayed; the server request uses favid alone.
        devMac.setText(extras.getString("name"));
        // getInt returns 0 when the extra is absent, so a missing favid would be sent as 0.
        favid=extras.getInt("favid");
    }

    public void btnno_click(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    public void btnok_click(View view) {

        IsSend=true;

        // The favid is the only field the server receives for the removal.
        formBody = new FormBody.Builder()
                .add("favid", String.valueOf(favid))
                .build();

        dialog = ProgressDialog.show(actRemoveFavorite.this, "", "Removing ...", true);
        try {
            run("http://" + program.ip + "/rooms/api/RemoveFavorite", "filelist");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    void run(String url, final String MethodName) throws IOException {
        final OkHttpClient client = new OkHttpClient();
        String login = program.Username;
        String password = program.password;
        String credential = Credentials.basic(login, password);
        // create your request
        Request request ;
        // formBody is always set by btnok_click before run is called, so this branch produces a
        // POST.
        if(formBody!=null)
            request = new Request.Builder()
                    .url(url).post(formBody)
                    .header("Authorization", credential)
                    .build();
        else
            request = new Request.Builder()
                    .url(url)
                    .header("Authorization", credential)
                    .build();

        // The callback runs on an OkHttp worker thread, and every view and dialog change below is
        // posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(actRemoveFavorite.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();

                    }
                });
                call.cancel();
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies are closed and treated exactly like a connection failure, so the
                // same toast appears.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.hide();
                        Gson gson = new GsonBuilder().create();
                        try {
                        // The server's reply is taken as the complete new favorites list; a parse
                        // exception skips both the assignment and finish.
                        program._gridFavorite = gson.fromJson(myResponse, Model_Favorite[].class);

                        Toast.makeText(actRemoveFavorite.this, "عملیات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK, null);
                        finish();
                        } catch (Exception e) {
                            Toast.makeText(actRemoveFavorite.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
