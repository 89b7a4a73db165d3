/*
 * Creates, edits or deletes a room group on the server at program.ip and mirrors each change in
 * the shared program._gridGroupRooms array. If the intent carries extras, the screen opens in edit
 * mode: fields are prefilled, the delete button and sub-item section are shown, and position
 * selects the group in the shared array. Each button handler sets EditMode/DelMode and formBody
 * before calling run, since run builds the request from them and its callback reads them again.
 * run sends the request asynchronously with basic auth. On success it parses the reply as
 * ModeltblGroupRooms, updates the array on the UI thread and finishes with RESULT_OK.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModeltblGroupRooms;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Selecter.actSelectAllPin;
import com.dravavik.bms.bmsv4_mrsmart.Selecter.actSelectIcon;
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

public class actAddGroupRooms extends Activity {
    ProgressDialog dialog;
    EditText txtname,txtcomment,txtorder,txtlicon,txtcountdargah;

    /**
     * Both false means create (POST), EditMode means update (PUT), and DelMode means delete
     * (DELETE).
     */
    Boolean EditMode=false,DelMode=false;
    /**
     * The server id of the group being edited; it stays 0 when creating.
     */
    int IdToEdit=0;
    /**
     * Index into program._gridGroupRooms, used to show the pin count and to replace or remove that
     * entry once the server replies.
     */
    int position=0;
    /**
     * Built by a button handler just before run reads it as the request body.
     */
    RequestBody formBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!MainActivity.Theme) {
            setTheme(R.style.SpinnerAlertDialog);
        } else {
            setTheme(R.style.SpinnerAlertDialogDark);
        }

        setContentView(R.layout.act_add_group_rooms);

        TextView txtSelectedGateway=(TextView)findViewById(R.id.txtSelectedGateway);

        LinearLayout lnrsubicon=(LinearLayout)findViewById(R.id.lnrsubicon);

        txtname=(EditText)findViewById(R.id.txtGroupName);
        txtcomment=(EditText)findViewById(R.id.txtComment);
        txtorder=(EditText)findViewById(R.id.txtordergroup);
        txtlicon=(EditText)findViewById(R.id.txticon);
        txtcountdargah=(EditText)findViewById(R.id.txtcountdargah);

        Bundle extras = getIntent().getExtras();
        if (extras!=null) {
            Button btnAdd = (Button) findViewById(R.id.btnadd);
            btnAdd.setText("ویرایش");
            Button btnDelete = (Button) findViewById(R.id.btnDelete);
            btnDelete.setVisibility(View.VISIBLE);
            lnrsubicon.setVisibility(View.VISIBLE);

            EditMode = true;
            txtname.setText(extras.getString("name"));
            txtcomment.setText(extras.getString("comment"));
            txtorder.setText(String.valueOf(extras.getInt("order")));
            txtlicon.setText(extras.getString("icon"));
            // The tag holds the icon value sent to the server, while the text is only what the
            // user sees; onActivityResult later overwrites both.
            txtlicon.setTag(extras.getString("icon"));
            IdToEdit = extras.getInt("id");
            position = extras.getInt("position");

            txtSelectedGateway.setText("مدیریت اتاق");

            // Shows how many pins the group has, or a placeholder when its Pin array is null.
            if (program._gridGroupRooms[position].Pin != null)
                txtcountdargah.setText(String.valueOf(program._gridGroupRooms[position].Pin.length));
            else
                txtcountdargah.setText("نا مشخص");


        }

    }

    public void btnDelGroup_Click(View view){
        DelMode=true;
        // EditMode is cleared so that run, which checks EditMode before DelMode, takes the DELETE
        // branch.
        EditMode=false;
        dialog = ProgressDialog.show(actAddGroupRooms.this, "", "در حال حذف ...", true);

        // The id goes in the form body as well as in the URL path.
        formBody = new FormBody.Builder()
                .add("id", String.valueOf(IdToEdit))
                .build();
        try {

            run("http://" + program.ip + "/rooms/api/DeletetblGroupRooms/" + IdToEdit);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void btnAddGroup_Click(View view){
        if (txtname.getText().toString().equals("")){
            Toast.makeText(actAddGroupRooms.this,"نام گروه وارد نشده است",Toast.LENGTH_SHORT).show();
            return;
        }
        if (txtcomment.getText().toString().equals("")){
            Toast.makeText(actAddGroupRooms.this,"توضیحات وارد نشده است",Toast.LENGTH_SHORT).show();
            return;
        }
        if (txtlicon.getText().toString().equals("")){
            Toast.makeText(actAddGroupRooms.this,"آیکون انتخاب نشده است",Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty order is filled with "0" so the server always receives a value.
        if (txtorder.getText().toString().equals("")){
            txtorder.setText("0");
        }

        dialog = ProgressDialog.show(actAddGroupRooms.this, "", "در حال افزودن ...", true);

        formBody = new FormBody.Builder()
                .add("name", txtname.getText().toString())
                .add("comment",txtcomment.getText().toString())
                .add("order",txtorder.getText().toString())
                .add("icon",txtlicon.getTag().toString())
                .build();

        try {
            // EditMode picks PUT to the id's update path; otherwise POST goes to the create path.
            if (!EditMode)
                run("http://" + program.ip + "/rooms/api/CreatetblGroupRooms");
            else
                run("http://" + program.ip + "/rooms/api/UpdatetblGroupRooms/" + IdToEdit);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    public void btnAddItem_Click(View view){

        final int RESULT_SELECT_ITEM=  1002;
        // Clears the shared temporary pin list and passes the room id and position. The result
        // comes back as request code 1002, which refreshes the pin count.
        program._tmpgridAllPin.clear();
        Intent intent=new Intent(actAddGroupRooms.this, actSelectAllPin.class);
        Bundle extras=new Bundle();
        extras.putInt("roomid",IdToEdit);
        extras.putInt("position",position);
        intent.putExtras(extras);
        startActivityForResult(intent,RESULT_SELECT_ITEM);
    }
    public void btnCancel_Click(View view){
        // Tells the caller nothing changed, so it has no reason to reload the group list.
        setResult(RESULT_CANCELED,null);

        finish();
    }

    void run(String url) throws IOException {
        OkHttpClient client = new OkHttpClient();
        String credential = Credentials.basic(program.Username,program.password);
        Request request;
        // The branch order gives EditMode priority over DelMode, which is why the delete handler
        // clears EditMode.
        if (!EditMode && !DelMode) {
             request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization",credential)
                    .build();
        }
        else if (EditMode){
             request = new Request.Builder()
                    .url(url)
                    .put(formBody)
                    .header("Authorization",credential)
                    .build();
        }
        else{
             request = new Request.Builder()
                    .url(url)
                    .delete(formBody)
                    .header("Authorization",credential)
                    .build();
        }
        // enqueue calls back on an OkHttp worker thread, so every toast, dialog and array change
        // is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {

                actAddGroupRooms.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actAddGroupRooms.this,"دسترسی امکان پذیر نیست" , Toast.LENGTH_SHORT).show();
                        dialog.hide();
                    }
                });

                call.cancel();
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the body and reuses onFailure, so the user gets the same
                // toast and the progress dialog is hidden.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                // The body is read as a string on the worker thread before moving to the UI
                // thread.
                final String myResponse = response.body().string();
                actAddGroupRooms.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        ModeltblGroupRooms item=new GsonBuilder().create().fromJson(myResponse,ModeltblGroupRooms.class);
                        if (!EditMode && !DelMode) {
                            // Appends the parsed group. For example, with 3 groups tmp has length
                            // 4 and the new item lands at index 3.
                            ModeltblGroupRooms[] tmp = new ModeltblGroupRooms[program._gridGroupRooms.length + 1];
                            for (int i = 0; i < program._gridGroupRooms.length; i++) {
                                tmp[i] = program._gridGroupRooms[i];
                            }
                            tmp[program._gridGroupRooms.length] = item;

                            program._gridGroupRooms = tmp;
                        }
                        else if (EditMode){
                            // In edit mode the server's reply replaces the entry at the position
                            // passed in by the caller.
                            program._gridGroupRooms[position] =item;
                        }
                        else if (DelMode){
                            // Removes the entry at position and shifts the rest down. For example,
                            // with length 4 and position 1, tmp holds the old indices 0, 2 and 3.
                            // The parsed item is not used in this branch.
                            ModeltblGroupRooms[] tmp = new ModeltblGroupRooms[program._gridGroupRooms.length - 1];
                            int j = 0;
                            for (int i = 0; i < program._gridGroupRooms.length; i++) {
                                if (i != position) {
                                    tmp[j] = program._gridGroupRooms[i];
                                    j++;
                                }
                            }
                            program._gridGroupRooms = tmp;
                        }
                        if (DelMode) {
                            Toast.makeText(actAddGroupRooms.this, "گروه اتاق حذف شد", Toast.LENGTH_SHORT).show();
                        }
                        else if (!EditMode) {
                            Toast.makeText(actAddGroupRooms.this, "گروه اتاق افزوده شد", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(actAddGroupRooms.this, "گروه اتاق ویرایش شد", Toast.LENGTH_SHORT).show();
                        }
                        // RESULT_OK tells the caller that program._gridGroupRooms has changed.
                        setResult(RESULT_OK,null);
                        finish();
                        } catch (Exception e) {
                            Toast.makeText(actAddGroupRooms.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                        }
                        dialog.hide();
                    }
                });
            }
        });
    }
    public void btnSelIcon_click(View view){
        final int RESULT_SELECT_ICON=  1001;
        Intent intent=new Intent(actAddGroupRooms.this, actSelectIcon.class);
        startActivityForResult(intent,RESULT_SELECT_ICON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==1001) {
            if (resultCode==RESULT_OK){
                // Request 1001 returns a position into program._gridIcon; its Name becomes the
                // text and its IconName becomes the tag that gets sent.
                txtlicon.setText(program._gridIcon.get(data.getIntExtra("position", 0)).Name);
                txtlicon.setTag(Integer.valueOf(program._gridIcon.get(data.getIntExtra("position", 0)).IconName));
            }
        }
        else if (requestCode==1002){
            if (resultCode==RESULT_OK){
                // After pin selection, the count is re-read from the Pin array of the shared group
                // at position.
                txtcountdargah.setText(String.valueOf(program._gridGroupRooms[position].Pin.length));
            }
        }
    }
}
