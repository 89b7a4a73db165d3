/*
 * Shows in a grid the reports fetched from the panel at program.ip. onCreate applies the theme,
 * shortens the window, opens a progress dialog that cannot be cancelled and starts the request
 * through run. run sends it asynchronously with Basic credentials. Its callback, back on the UI
 * thread, closes the dialog, parses a JSON array of Model_tblReport, refills the shared
 * program._GridReport list and binds a Grid_Reports adapter to it. The formBody field decides
 * between GET and POST and is left null here, so the reports are fetched with GET.
 */
package com.dravavik.bms.bmsv4_mrsmart.Reports;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_tblReport;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class actReports extends Activity {

    Dialog dialog;
    RequestBody formBody;
    GridView GrdReports;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the layout is inflated with it.
        if(!MainActivity.Theme)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);
        setContentView(R.layout.act_reports);

        Typeface Afont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView toolbar_title = (TextView)findViewById(R.id.txtSelectedGateway);
        toolbar_title.setTypeface(Afont);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y ;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is made 200 pixels shorter than the display: a display 1920 pixels tall gives
        // a window 1720 pixels tall.
        int newHeight = height-200;
        params.height = newHeight;
        getWindow().setAttributes(params);

        dialog = new Dialog(actReports.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        // The dialog cannot be cancelled, so it stays up until one of the request callbacks
        // dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        formBody = null;
        try {
            // run only enqueues the request, and its result is posted to the UI thread. The result
            // therefore runs after onCreate returns, when GrdReports below is already assigned.
            run("http://"+program.ip+"/Reports/api/GetReport/","GetDesktop",2);
        } catch (IOException e) {
            e.printStackTrace();
        }

        GrdReports = (GridView)findViewById(R.id.gridReports);
        GrdReports.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }


    void run(String Url, final String command ,int fid) throws  IOException{
        OkHttpClient client = new OkHttpClient();
        // Credentials.basic builds the Basic Authorization header value from the stored user name
        // and password.
        String credential = Credentials.basic(program.Username,program.password);

        final Request request;

        // A non-null formBody turns the request into a POST that carries it; otherwise the request
        // is a plain GET.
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
                // OkHttp calls back on its own thread, so the toast and the dialog work are posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actReports.this,"امکان دسترسی به پنل وجود ندارد",Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the network thread, whatever the HTTP status. A body
                // that is not a JSON array fails in parsing below and shows the error toast.
                final String myResponse = response.body().string();
                actReports.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();
                        try{
                            Gson gson = new GsonBuilder().create();
                            // An empty body parses to null, and the length read that follows
                            // throws into the same catch.
                            Model_tblReport[] ReportList = gson.fromJson(myResponse, Model_tblReport[].class);
                            // The shared list is cleared and refilled in place, and the new
                            // adapter holds that same list.
                            program._GridReport.clear();
                            for(int i=0;i<ReportList.length;i++){
                                program._GridReport.add(ReportList[i]);
                            }
                            Grid_Reports adapter = new Grid_Reports(actReports.this, program._GridReport);
                            GrdReports.setAdapter(adapter);

                        }
                        catch(Exception ex){
                            Toast.makeText(actReports.this, "در دریافت اطلاعات خطایی رخ داده", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
