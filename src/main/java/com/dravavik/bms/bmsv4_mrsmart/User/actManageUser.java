/*
 * Edits or deletes one user, chosen by its index in program._GridUser and passed in as the
 * "position" extra. onCreate fills the form from that record. btnSave_click validates and posts
 * the edited fields, the old username and the current password to UserEdit. btnDel_click posts the
 * id and current password to UserDel. Both share formBody and the same run, which sends it with
 * basic credentials from program and handles the reply on the UI thread: two literal error strings
 * produce toasts, and any other body is parsed as the refreshed user array, which replaces
 * program._GridUser before the activity finishes with RESULT_OK.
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

public class actManageUser extends Activity {
    /**
     * Index into program._GridUser; it stays 0 when no extras arrive, so the form then shows the
     * first record.
     */
    public int Position;
    Dialog dialog;
    boolean IsSend = false;
    Spinner staticSpinner;
    RequestBody formBody;
    /**
     * Form fields are looked up once in onCreate and reused by both button handlers.
     */
    EditText txtusername, txtfname, txtmobile, txtemail, txtpassword, txtpassrepeat, txtoldpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainActivity.Theme==false)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);
        setContentView(R.layout.act_manage_user);
        // Position must be read before the fields are filled, because every lookup below indexes
        // program._GridUser with it; an index past the end of the array throws.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            Position = extras.getInt("position");
            }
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

        txtusername = ((EditText) this.findViewById(R.id.txtUserName));
        txtfname = ((EditText) this.findViewById(R.id.txtName));
        txtmobile = ((EditText) this.findViewById(R.id.txtMobile));
        txtemail = ((EditText) this.findViewById(R.id.txtMail));
        txtpassword = ((EditText) this.findViewById(R.id.txtpass));
        txtpassrepeat = ((EditText) this.findViewById(R.id.txtpassrepear));
        txtoldpass = ((EditText) this.findViewById(R.id.txtoldpass));

        // Only the text fields are prefilled; the password fields start blank, so the current
        // password has to be typed before saving or deleting.
        txtusername.setText(program._GridUser[Position].username);
        txtfname.setText(program._GridUser[Position].first_name);
        txtmobile.setText(program._GridUser[Position].last_name);
        txtemail.setText(program._GridUser[Position].email);

        txtusername.setText(program._GridUser[Position].username);
    }

    public void btnCancel_click(View v){
        setResult(RESULT_CANCELED,null);
        finish();
    }

    public void btnDel_click(View v){
        // Index 0 cannot be deleted. The check is by list position, not id, so it protects
        // whichever user comes first in the server's list.
        if(Position==0){
            Toast.makeText(this,"امکان حذف وجود ندارد", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog=new Dialog(actManageUser.this);
        ProgressedDialog.ShowDialog(dialog);
        IsSend=true;

        // Delete sends only the id and the typed current password; an empty current password is
        // not checked locally and is passed on as is.
        formBody = new FormBody.Builder()
                .add("id", String.valueOf(program._GridUser[Position].id))
                .add("oldpassword", txtoldpass.getText().toString()).build();

        try {
            run("http://" + program.ip + "/User/api/UserDel/");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void btnSave_click(View v){

        if (txtfname.getText().toString().equals("")) {
            Toast.makeText(this, "نام کاربر وارد نشده است", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txtusername.getText().toString().equals("")) {
            Toast.makeText(this, "نام کاربری وارد نشده است", Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike adding a user, editing also requires the current password, and it is checked
        // before the new-password fields.
        if (txtoldpass.getText().toString().equals("")) {
            Toast.makeText(this, "کلمه عبور فعلی وارد نشده است", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txtpassrepeat.getText().toString().equals("")) {
            Toast.makeText(this, "کلمه عبور وارد نشده است", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!txtpassrepeat.getText().toString().equals(txtpassword.getText().toString())) {
            Toast.makeText(this, "کلمه عبور یکسان نمی باشد", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog=new Dialog(actManageUser.this);
        ProgressedDialog.ShowDialog(dialog);
        IsSend=true;

        // lusername sends the name held in program._GridUser, from before any edit, next to the
        // typed username; mode is the zero-based spinner index, for example "0" for the first
        // Usermode_array entry.
        formBody = new FormBody.Builder()
                .add("id", String.valueOf(program._GridUser[Position].id))

                .add("lusername", program._GridUser[Position].username)
                .add("username", txtusername.getText().toString())
                .add("first_name", txtfname.getText().toString())
                .add("mobile", txtmobile.getText().toString())
                .add("email", txtemail.getText().toString())
                .add("oldpassword", txtoldpass.getText().toString())
                .add("password", txtpassword.getText().toString())
                .add("mode", String.valueOf(staticSpinner.getSelectedItemPosition())).build();
        try {
            run("http://" + program.ip + "/User/api/UserEdit/");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by save and delete, it posts whichever formBody the last handler built, so each
     * handler must assign formBody before calling run.
     */
    void run(String URL) throws IOException {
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
                actManageUser.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actManageUser.this,"دسترسی امکان پذیر نیست",Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                call.cancel();
                IsSend=false;
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx status closes the response and is reported through onFailure like a
                // connection error.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();

                actManageUser.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Two literal replies are checked before parsing: "user exists" for a
                        // username clash and "username and password is incorrect" for a wrong
                        // current password. Each shows a toast and leaves the form open.
                        if(myResponse.equals("user exists")){
                            Toast.makeText(actManageUser.this,"نام کاربری تکراری می باشد",Toast.LENGTH_SHORT).show();
                            dialog.hide();
                            dialog.dismiss();
                            return;

                        }
                        if(myResponse.equals("username and password is incorrect")){
                            Toast.makeText(actManageUser.this,"کلمه عبور قبلی صحیح نمی باشد",Toast.LENGTH_SHORT).show();
                            dialog.hide();
                            dialog.dismiss();
                            return;
                        }

                        try {
                            // Any other body, after a save or a delete, is taken as the refreshed
                            // user array; if parsing throws, the old array is kept.
                            program._GridUser = new GsonBuilder().create().fromJson(myResponse, ModelTblUser[].class);
                        } catch (Exception e) {
                            Toast.makeText(actManageUser.this,"در دریافت اطلاعات خطای رخ داده است",Toast.LENGTH_SHORT).show();
                            dialog.hide();
                            dialog.dismiss();
                            return;
                        }
                        // RESULT_OK makes actUser rebuild its grid from the replaced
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
