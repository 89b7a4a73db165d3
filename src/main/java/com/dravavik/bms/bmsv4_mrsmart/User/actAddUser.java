/*
 * Collects a new user's fields from a form, checks them locally, and posts them to the UserSave
 * endpoint on program.ip with HTTP basic credentials from program. btnSave_click validates the
 * input, shows a progress dialog and builds formBody, then run sends it asynchronously. The OkHttp
 * callback hops back to the UI thread to close the dialog. A reply of "user exists" is reported as
 * a duplicate. Any other body is parsed as the full ModelTblUser array and stored in
 * program._GridUser, and the activity finishes with RESULT_OK so the caller can redraw its grid.
 */
package com.dravavik.bms.bmsv4_mrsmart.User;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblUser;
import com.dravavik.bms.bmsv4_mrsmart.ProgressedDialog;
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

public class actAddUser extends Activity {
    /**
     * Created on each save, and run's callbacks hide and dismiss it, so it must be assigned before
     * run is called.
     */
    Dialog dialog;
    /**
     * Set true when a save request starts and false after a network failure or a parsed reply.
     */
    boolean IsSend = false;
    Spinner staticSpinner;
    /**
     * Built by btnSave_click and read by run; it has to be assigned before run builds the POST
     * request.
     */
    RequestBody formBody;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so the inflated layout and spinner take
        // the light or dark style chosen by MainActivity.Theme.
        if (MainActivity.Theme==false)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);
        setContentView(R.layout.act_add_user);
        staticSpinner = (Spinner) findViewById(R.id.sprUserMode);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> staticAdapter = ArrayAdapter
                .createFromResource(this, R.array.Usermode_array,
                        R.layout.spinner_item);
        // Specify the layout to use when the list of choices appears
        staticAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        staticSpinner.setAdapter(staticAdapter);
    }

    /**
     * Returns RESULT_CANCELED with no data, so actUser keeps its current grid.
     */
    public void btnCancel_click(View v){
        setResult(RESULT_CANCELED,null);
        finish();
    }

    public void btnSave_click(View v){
        EditText txtUsername = ((EditText) this.findViewById(R.id.txtUserName));
        EditText txtFName = ((EditText) this.findViewById(R.id.txtName));
        EditText txtMobile = ((EditText) this.findViewById(R.id.txtMobile));
        EditText txtMail = ((EditText) this.findViewById(R.id.txtMail));
        EditText txtPass = ((EditText) this.findViewById(R.id.txtpass));
        EditText txtpassrepear = ((EditText) this.findViewById(R.id.txtpassrepear));
        // Checks run in order and stop at the first failure with a toast: first name, username,
        // repeated password, then equality of both password fields. Mobile and email may be empty,
        // and an empty txtPass can only match an empty repeat, which the third check already
        // rejects.
        if (txtFName.getText().toString().equals("")) {
            Toast.makeText(this, "نام کاربر وارد نشده است", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txtUsername.getText().toString().equals("")) {
            Toast.makeText(this, "نام کاربری وارد نشده است", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txtpassrepear.getText().toString().equals("")) {
            Toast.makeText(this, "کلمه عبور وارد نشده است", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!txtpassrepear.getText().toString().equals(txtPass.getText().toString())) {
            Toast.makeText(this, "کلمه عبور یکسان نمی باشد", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog=new Dialog(actAddUser.this);
        ProgressedDialog.ShowDialog(dialog);
        IsSend=true;

        // mode is the spinner's zero-based index into Usermode_array, not its text; for example,
        // the third entry is sent as "2".
        formBody = new FormBody.Builder()
                .add("username", txtUsername.getText().toString())
                .add("first_name", txtFName.getText().toString())
                .add("mobile", txtMobile.getText().toString())
                .add("email", txtMail.getText().toString())
                .add("password", txtPass.getText().toString())
                .add("mode", String.valueOf(staticSpinner.getSelectedItemPosition())).build();
        try {
            // run only enqueues the call, so it returns at once and the outcome arrives later in
            // the callback.
            run("http://" + program.ip + "/User/api/UserSave/");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void run(String URL) throws IOException {
        // A new client is made per call, and Credentials.basic turns the shared program username
        // and password into a Basic Authorization header value.
        final OkHttpClient client = new OkHttpClient();
        final String basic = Credentials.basic(program.Username, program.password);
        final Request request = new Request.Builder()
                .url(URL)
                .post(formBody)
                .header("Authorization", basic)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                actAddUser.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actAddUser.this,"دسترسی امکان پذیر نیست",Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                call.cancel();
                IsSend=false;
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx status closes the response and goes through onFailure, so the user
                // sees the same toast as for a connection failure.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                // string() reads the whole body and closes it; it is read off the UI thread and
                // captured as final for the runnable.
                final String myResponse = response.body().string();

                actAddUser.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The exact literal "user exists" marks a duplicate username, and the
                        // activity stays open so the user can change the name.
                        if(myResponse.equals("user exists")){
                            Toast.makeText(actAddUser.this,"نام کاربری تکراری می باشد",Toast.LENGTH_SHORT).show();
                            dialog.hide();
                            dialog.dismiss();
                            return;
                        }

                        try {
                            // The server answers with the whole user list, which replaces
                            // program._GridUser; if parsing throws, the old list stays and the
                            // form remains open.
                            program._GridUser = new GsonBuilder().create().fromJson(myResponse, ModelTblUser[].class);
                        } catch (Exception e) {
                            Toast.makeText(actAddUser.this,"در دریافت اطلاعات خطای رخ داده است",Toast.LENGTH_SHORT).show();
                            dialog.hide();
                            dialog.dismiss();
                            return;
                        }
                        // RESULT_OK makes actUser.onActivityResult rebuild its grid from the new
                        // program._GridUser.
                        setResult(RESULT_OK, null);
                        dialog.hide();
                        dialog.dismiss();
                        IsSend=false;
                        dialog.dismiss();
                        finish();

                    }
                });
            }
        });
    }
}
