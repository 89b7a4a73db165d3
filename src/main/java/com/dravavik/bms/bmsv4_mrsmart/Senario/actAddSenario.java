/*
 * Collects a new scenario's name, trigger mode, run time, weekdays, sensor, delay and command
 * list, checks them, and posts them as a form to the controller's save endpoint. The command list
 * lives in the shared program._gridCommandSenario, which is reset on creation to hold only an add
 * placeholder at index 0; child screens launched with request 1002 add or remove entries, and the
 * grid is rebuilt when they return OK. Choosing a sensor first fetches the sensor list into
 * program._GridASK, then opens the selector with request 1003, whose static result fields fill
 * txtSensor. The IsSend flag blocks a second request or child launch until onActivityResult or a
 * failure clears it.
 */
package com.dravavik.bms.bmsv4_mrsmart.Senario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.dravavik.bms.bmsv4_mrsmart.Desktop.BottomBarFragment;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.Mode_tblASK;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_CommandSerario;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_senario;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Selecter.actSelectSensor;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class actAddSenario extends Activity implements TimePickerDialog.OnTimeSetListener {
    EditText txtSenarioName,txtDelay;
    Spinner spnmode;
    LinearLayout lnrTime,lnrweekday,lnrSensor;
    TextView txtTime,txtSensor;
    CheckBox chk0,chk1,chk2,chk3,chk4,chk5,chk6;
    /**
     * Shared with run: null makes a GET and non-null makes a POST; btnSelSensor_click sets it to
     * null so a previously built save body is not resent.
     */
    RequestBody formBody;
    ProgressDialog dialog;
    GridView gridView;
    /**
     * Set while a request or child screen is pending; cleared in onActivityResult, in onFailure
     * and on a handling error.
     */
    boolean IsSend=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout and the spinner
        // dialogs use it.
        if(!MainActivity.Theme)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);

        setContentView(R.layout.act_add_senario);


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window height is the display height minus 200 pixels; for example, a 1920-pixel
        // display gives 1720.
        params.height = size.y - 200;
        this.getWindow().setAttributes(params);



        spnmode=(Spinner)findViewById(R.id.spnsenMode);
        // Spinner position is the mode sent to the server: 0 (schedule) shows weekdays and time, 1
        // (event) shows weekdays and sensor, and 2 (manual) hides all three. Every selection first
        // clears the sensor text and tag, so a sensor chosen under an earlier mode is not saved.
        spnmode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                txtSensor.setText(null);
                txtSensor.setTag(null);

                if(position==0){
                    lnrweekday.setVisibility(View.VISIBLE);
                    lnrTime.setVisibility(View.VISIBLE);
                    lnrSensor.setVisibility(View.GONE);
                }else if(position==1) {
                    lnrweekday.setVisibility(View.VISIBLE);
                    lnrTime.setVisibility(View.GONE);
                    lnrSensor.setVisibility(View.VISIBLE);
                }else if(position==2) {
                    lnrweekday.setVisibility(View.GONE);
                    lnrTime.setVisibility(View.GONE);
                    lnrSensor.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        txtSenarioName=(EditText)findViewById(R.id.txtSenarioName);
        txtDelay=(EditText)findViewById(R.id.txtDelay);
        txtTime=(TextView) findViewById(R.id.txtTime);
        txtSensor=(TextView) findViewById(R.id.txtSensor);
        chk0=(CheckBox)findViewById(R.id.chk0);
        chk1=(CheckBox)findViewById(R.id.chk1);
        chk2=(CheckBox)findViewById(R.id.chk2);
        chk3=(CheckBox)findViewById(R.id.chk3);
        chk4=(CheckBox)findViewById(R.id.chk4);
        chk5=(CheckBox)findViewById(R.id.chk5);
        chk6=(CheckBox)findViewById(R.id.chk6);

        lnrTime=(LinearLayout)findViewById(R.id.lnrTime);
        lnrweekday=(LinearLayout)findViewById(R.id.lnrweekday);
        lnrSensor=(LinearLayout)findViewById(R.id.lnrSensor);


        String[] items = {"زمان بندی", "رویداد", "دستی"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(actAddSenario.this,R.layout.spinner_item, items);
        spnmode.setAdapter(adapter);

        // Clearing and re-seeding guarantees that index 0 is the id-0 placeholder, and real
        // commands start at index 1; both the click handler and the save loop depend on this.
        program._gridCommandSenario.clear();
        Model_CommandSerario tblCommand=new Model_CommandSerario();
        tblCommand.command="افزودن";
        tblCommand.id=0;
        program._gridCommandSenario.add(tblCommand);
        gridView = (GridView) findViewById(R.id.gridCommand);
        gridView.setAdapter(new Grid_Command(actAddSenario.this,program._gridCommandSenario));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Position 0 opens the add-command screen, and any other position opens the remove
                // screen with that position and the entry's id. Both use request 1002 so the grid
                // reloads on an OK result. Only the remove path is guarded by IsSend.
                if(position==0){
                    Intent intent = new Intent(actAddSenario.this, ActAddCommand.class);
                    startActivityForResult(intent,1002);
                }else {
                    if(IsSend) return;
                    IsSend=true;

                    Intent intent = new Intent(actAddSenario.this, actRemoveCommand.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position",position);
                    bundle.putInt("senarioid",program._gridCommandSenario.get(position).id);
                    intent.putExtras(bundle);

                    startActivityForResult(intent,1002);
                }

            }
        });

    }
    public void btnSelSensor_click(View v){
        if(IsSend) return;

        IsSend=true;

        // The progress dialog is dismissed in both the failure and the response callbacks.
        dialog = ProgressDialog.show(actAddSenario.this, "", "Get Rooms List", true);

        formBody = null;


        try {
            run("http://" + program.ip + "/InputDevice/api/ListASK433/","getask");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    public void btnSave_click(View v){
        // Checks stop at the first failing one and show a toast: name, then time in schedule mode,
        // then at least one weekday unless manual, then a sensor in event mode, then at least one
        // command. A list size of 1 means only the placeholder is present.
        if(txtSenarioName.getText().length()==0){
            Toast.makeText(actAddSenario.this,"نام سناریو وارد نشده است",Toast.LENGTH_SHORT).show();
            return;
        }
        if(spnmode.getSelectedItemPosition()==0 && txtTime.getText().equals("")){
            Toast.makeText(actAddSenario.this,"ساعت اجرا وارد نشده است",Toast.LENGTH_SHORT).show();
            return;
        }
        // weekday becomes a seven-character 0/1 string in checkbox order chk0 to chk6; for
        // example, only chk0 and chk6 checked gives "1000001".
        String weekday="";
        if(chk0.isChecked())
            weekday+="1";
        else
            weekday+="0";

        if(chk1.isChecked())
            weekday+="1";
        else
            weekday+="0";

        if(chk2.isChecked())
            weekday+="1";
        else
            weekday+="0";

        if(chk3.isChecked())
            weekday+="1";
        else
            weekday+="0";

        if(chk4.isChecked())
            weekday+="1";
        else
            weekday+="0";

        if(chk5.isChecked())
            weekday+="1";
        else
            weekday+="0";

        if(chk6.isChecked())
            weekday+="1";
        else
            weekday+="0";

        if(spnmode.getSelectedItemPosition()!=2)
            if (weekday.equals("0000000")) {
                Toast.makeText(actAddSenario.this, "هیچ روزی جهت اجرا انتخاب نشده است", Toast.LENGTH_SHORT).show();
                return;
            }

        if(spnmode.getSelectedItemPosition()==1 && txtSensor.getText().toString().equals("")){
            Toast.makeText(actAddSenario.this,"هیچ سنسوری انتخاب نشده است",Toast.LENGTH_SHORT).show();
            return;
        }
        if(program._gridCommandSenario.size()==1) {
            Toast.makeText(actAddSenario.this, "هیج دستوری ثبت نشده است", Toast.LENGTH_SHORT).show();
            return;
        }
        String packcommand="";
        String packpin="";

        // Starts at 1 to skip the placeholder. Each entry adds "id,command,commanttext|": entries
        // with a tblPackage go to packcommand, and the rest go to packpin using the tblPackage_Pin
        // id.
        for(int i=1;i<program._gridCommandSenario.size();i++){
            if(program._gridCommandSenario.get(i).tblPackage!=null){
                packcommand+=program._gridCommandSenario.get(i).tblPackage.id+","+program._gridCommandSenario.get(i).command+","+program._gridCommandSenario.get(i).commanttext+"|";
            }else{
                packpin+=program._gridCommandSenario.get(i).tblPackage_Pin.id+","+program._gridCommandSenario.get(i).command+","+program._gridCommandSenario.get(i).commanttext+"|";
            }
        }
        // Both strings always end in "0", so two package commands could give "5,on,x|7,off,y|0"
        // while an empty packpin is just "0".
        packcommand+="0";
        packpin+="0";
        // An empty delay is sent as "0", and any value under 30 is also replaced by "0"; for
        // example, 20 becomes 0 and 45 stays 45.
        if(txtDelay.getText().toString().length()==0 )
            txtDelay.setText("0");
        else if (Integer.valueOf(txtDelay.getText().toString())<30)
            txtDelay.setText("0");


        // Set only after every check passes, so a rejected form can be retried straight away.
        IsSend=true;

        // sensorid is String.valueOf of the tag; when no sensor is chosen the tag is null, and the
        // text "null" is sent.
        formBody = new FormBody.Builder()
                .add("name", String.valueOf(txtSenarioName.getText()))
                .add("time", String.valueOf(txtTime.getText()))
                .add("mode", String.valueOf(spnmode.getSelectedItemPosition()))
                .add("delay", String.valueOf(txtDelay.getText()))
                .add("sensorid", String.valueOf(txtSensor.getTag()))
                .add("dayweek", String.valueOf(weekday))
                .add("packCommand", packcommand)
                .add("packpin", packpin)
                .build();


        dialog = ProgressDialog.show(actAddSenario.this, "", "Saving ...", true);


        try {
            // The callback treats any command other than "getask" as the save reply.
            run("http://" + program.ip + "/Senario/api/savesenario","filelist");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void btnCans_click(View v) {
        setResult(RESULT_CANCELED, null);
        finish();
    }
    public void btnGetdate_click(View v) {
        Calendar now = Calendar.getInstance();
        Date d = now.getTime();
        // The picker opens at the current hour and minute in 24-hour form, and onTimeSet receives
        // the chosen values.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(actAddSenario.this,d.getHours(), d.getMinutes(), true);
        timePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // The time is stored without zero padding, so 9:05 is shown and sent as "9:5".
        txtTime.setText(String.valueOf(hourOfDay) + ":" + String.valueOf(minute));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning child clears IsSend, whatever the request code or result.
        IsSend=false;

        if(requestCode==1002){
            if(resultCode==Activity.RESULT_OK){
                // Re-setting the adapter makes the grid redraw from the shared list that the child
                // screen has changed.
                gridView.setAdapter(new Grid_Command(actAddSenario.this,program._gridCommandSenario));
            }
        }
        if(requestCode==1003){
            if(resultCode==Activity.RESULT_OK){
                // The selector's result is read from actSelectSensor's static fields; the tag
                // keeps the id that is sent as sensorid.
                txtSensor.setText(actSelectSensor.SelecterMode+" ("+actSelectSensor.SelecterName+" )");
                txtSensor.setTag(String.valueOf(actSelectSensor.SelecterId));
            }
        }

    }
    // this function is for sending
    void run(String url,final String command) throws IOException {
        // A new client is built per call, and enqueue runs the request asynchronously. Callbacks
        // arrive off the UI thread, so view work is posted with runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        // first we will make a Request
        // we will give it our url , and then call the enqueue function

        Request request ;
        // Every request carries HTTP basic auth built from program.Username and program.password.
        String credential = Credentials.basic(program.Username, program.password);
        if(formBody!=null)
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", credential)
                    .build();
        else
            request = new Request.Builder()
                    .url(url)
                    .header("Authorization", credential)
                    .build();




        client.newCall(request).enqueue(new Callback() {
            // if a problem occurred during connecting to web server
            @Override
            public void onFailure(Call call, IOException e) {
                actAddSenario.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(actAddSenario.this,"دسترسی امکان پذیر نیست",Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });

                // IsSend is cleared here so that, after a connection failure, the user can press
                // again.
                call.cancel();
                IsSend=false;
            }
            // if a problem didn't occured during connecting to web server
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Non-2xx replies close the body and are routed into onFailure, so they get the
                // same toast and dialog dismissal as connection errors.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }

                // The body is read on the callback thread before posting, so the UI runnable only
                // handles the finished string.
                final String myResponse = response.body().string();

                actAddSenario.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();

                        Gson gson = new GsonBuilder().create();


                        try {
                            // For "getask", the reply is parsed as a Mode_tblASK array into
                            // program._GridASK, and the selector is then opened with request 1003.
                            if (command.equals("getask")) {

                                program._GridASK = gson.fromJson(myResponse, Mode_tblASK[].class);

                                Intent intent = new Intent(actAddSenario.this, actSelectSensor.class);
                                startActivityForResult(intent, 1003);
                            } else {
                                // For a save, the reply is parsed as the scenario list into
                                // program._gridSenario before the activity finishes with
                                // RESULT_OK.
                                program._gridSenario = gson.fromJson(myResponse, Model_senario[].class);
                                Toast.makeText(actAddSenario.this,"عملیات با موفقیت انجام شد",Toast.LENGTH_SHORT).show();

                                // Sets the shared BottomBarFragment.IsChange flag.
                                BottomBarFragment.IsChange=true;
                                setResult(RESULT_OK, null);
                                finish();
                            }
                        } catch (Exception e) {
                            // A parse or handling exception shows an error toast and clears
                            // IsSend, leaving the form open so it can be sent again.
                            Toast.makeText(actAddSenario.this,"در دریافت اطلاعات خطای رخ داده است",Toast.LENGTH_SHORT).show();
                            IsSend=false;
                        }


                    }
                });

            }//end of onResponse
        });//end of newCall(...)

    }

}
