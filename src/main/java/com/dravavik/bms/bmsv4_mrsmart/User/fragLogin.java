/*
 * Shows a login form and checks the typed credentials against the server at program.ip, saving
 * them and switching to the main desktop when the server accepts them. A button click shows a
 * blocking progress dialog, builds a form body from the two text fields and calls run. run sends
 * one asynchronous OkHttp request that carries the same values as a Basic Authorization header.
 * The callback returns to the UI thread through the host activity, closes the dialog and compares
 * the reply text with a fixed success string. The formBody and dialog fields are shared between
 * the click handler and the callback, so both must be set before run is called.
 */
package com.dravavik.bms.bmsv4_mrsmart.User;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.dravavik.bms.bmsv4_mrsmart.Desktop.MainDesktop;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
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

public class fragLogin extends Fragment {

    Button btnLogin;
    GridView gridView;
    EditText txtusername,txtpassword;
    RequestBody formBody;
    Boolean IsSend = false;
    Dialog dialog;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_login, container, false);

        txtusername=v.findViewById(R.id.txtUserName);
        txtpassword=v.findViewById(R.id.txtpassword);

        btnLogin=v.findViewById(R.id.btnlogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created on every click and kept in a field so the asynchronous
                // callback can close it; setCancelable(false) stops the back key from dismissing
                // it while the request is pending.
                dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.progressdialog);
                dialog.setCancelable(false);
                dialog.show();

                // The field values go into the POST body here, and run reads them again to build
                // the Authorization header, so both carry the same pair.
                formBody = new FormBody.Builder()
                        .add("username", txtusername.getText().toString())
                        .add("password", txtpassword.getText().toString())
                        .build();
                // run only enqueues the call and returns at once; network errors arrive later in
                // onFailure, not in this catch.
                try {
                    run("http://" + program.ip + "/User/api/Login/","getRooms",0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        return v;
    }

    /**
     * Because formBody is set before every call from this fragment, the request is always a POST;
     * the GET branch runs only if formBody is still null.
     */
    void run(String url, final String Command, final int room) throws IOException {
        OkHttpClient client = new OkHttpClient();

        String login=txtusername.getText().toString();
        String Password=txtpassword.getText().toString();
        // Credentials.basic gives "Basic " plus the base64 of "login:Password"; for example, user
        // a with password b gives "Basic YTpi".
        String credential = Credentials.basic(login,Password);

        Request request;
        if(formBody!=null)
            request = new Request.Builder().url(url).post(formBody).header("Authorization",credential).build();
        else
            request = new Request.Builder().url(url).header("Authorization",credential).build();

        // enqueue runs the callbacks on an OkHttp background thread, so every view and toast call
        // below is posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                // getActivity() is null once the fragment is detached, for example if the user
                // left the screen before the reply arrived; in that case no toast is shown and the
                // dialog is left alone.
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "امکان دسترسی به پنل وجود ندارد", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });

                call.cancel();
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The whole body is read here, off the UI thread. The HTTP status is not checked,
                // so only the text decides success.
                final String myResponse = response.body().string();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();

                        IsSend = false;

                        // The comparison is exact and case-sensitive; any other body, including an
                        // error page, falls through to the wrong-credentials toast.
                        if(myResponse.equals("login successfully")) {
                            // The credentials are kept in the shared program fields, which the
                            // music screens read for their own Basic auth headers.
                            program.Username = txtusername.getText().toString();
                            program.password = txtpassword.getText().toString();

                            // The values are saved under the keys username and password in the
                            // private preferences file bmsv4mrsmart.
                            SharedPreferences preferences = getActivity().getSharedPreferences("bmsv4mrsmart", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // commit() writes synchronously on the UI thread. The editor keeps
                            // both puts, so the second commit writes the username again together
                            // with the password.
                            editor.putString("username", txtusername.getText().toString()).commit();
                            editor.putString("password", txtpassword.getText().toString()).commit();

                            MainDesktop maindesktop = new MainDesktop();
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // A second transaction is started and stored in
                            // MainActivity.transactionstatic for use elsewhere; it is not
                            // committed here.
                            MainActivity.transactionstatic = getActivity().getSupportFragmentManager().beginTransaction();
                            Toast.makeText(getContext(), "ورود با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                            // This replaces this fragment in R.id.container with a new
                            // MainDesktop.
                            transaction.replace(R.id.container, maindesktop).commit();
                        }
                        else
                            Toast.makeText(getContext(), "نام کاربری یا کلمه عبور اشتباه است", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

}
