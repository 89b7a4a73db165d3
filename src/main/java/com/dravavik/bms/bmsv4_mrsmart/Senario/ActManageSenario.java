/*
 * Edits or deletes one saved scenario. onCreate copies the scenario at the intent's position in
 * program._gridSenario into the form, and its commands into the shared program._gridCommandSenario
 * list. Row 0 of that list is an add placeholder that Grid_Command draws as the add button. Row
 * clicks open the add or remove command screens, the sensor button fetches a sensor list, and save
 * validates the form and serializes it. Every server call goes through run, which reads the shared
 * formBody field, so each handler sets formBody first; IsSend blocks a second request until a
 * reply, a failure or a returned activity clears it.
 */
package com.dravavik.bms.bmsv4_mrsmart.Senario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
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

public class ActManageSenario extends Activity implements TimePickerDialog.OnTimeSetListener {
    Spinner spnmode;
    /**
     * Index of the edited scenario in program._gridSenario, taken from the intent extras; onCreate
     * reads every saved value through it.
     */
    int position;
    LinearLayout lnrTime, lnrweekday, lnrSensor;
    EditText txtSenarioName, txtDelay;
    TextView txtSensor, txtTime;
    GridView gridView;
    /**
     * Server-side scenario id, sent as the "id" field by both delete and save.
     */
    int Senarioid;
    CheckBox chk0, chk1, chk2, chk3, chk4, chk5, chk6;
    ProgressDialog dialog;
    /**
     * Request body handed from the button handlers to run; null makes run send a GET instead of a
     * POST.
     */
    RequestBody formBody;
    /**
     * Busy flag that suppresses repeated sends and screen launches; it is cleared in
     * onActivityResult, in onFailure and when a reply fails to parse.
     */
    boolean IsSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme has to run before setContentView so that the inflated layout picks up the light
        // or dark style.
        if (!MainActivity.Theme)
            setTheme(R.style.SpinnerAlertDialog);
        else setTheme(R.style.SpinnerAlertDialogDark);

        setContentView(R.layout.act_manage_senario);
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView t = (TextView) findViewById(R.id.txtSelectedGateway);
        t.setTypeface(font);
        spnmode = (Spinner) findViewById(R.id.spnsenMode);
        spnmode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner index 0 shows the day and time rows, 1 shows the day and sensor rows,
                // and 2 hides all three. Modes 0 and 2 also clear the sensor text and tag, so a
                // sensor chosen earlier is not carried into a mode that does not use it.
                if (position == 0) {
                    txtSensor.setText(null);
                    txtSensor.setTag(null);
                    lnrweekday.setVisibility(View.VISIBLE);
                    lnrTime.setVisibility(View.VISIBLE);
                    lnrSensor.setVisibility(View.GONE);
                } else if (position == 1) {
                    lnrweekday.setVisibility(View.VISIBLE);
                    lnrTime.setVisibility(View.GONE);
                    lnrSensor.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    txtSensor.setText(null);
                    txtSensor.setTag(null);
                    lnrweekday.setVisibility(View.GONE);
                    lnrTime.setVisibility(View.GONE);
                    lnrSensor.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        lnrTime = (LinearLayout) findViewById(R.id.lnrTime);
        lnrweekday = (LinearLayout) findViewById(R.id.lnrweekday);
        lnrSensor = (LinearLayout) findViewById(R.id.lnrSensor);
        txtSenarioName = (EditText) findViewById(R.id.txtSenarioName);
        txtDelay = (EditText) findViewById(R.id.txtDelay);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtSensor = (TextView) findViewById(R.id.txtSensor);
        chk0 = (CheckBox) findViewById(R.id.chk0);
        chk1 = (CheckBox) findViewById(R.id.chk1);
        chk2 = (CheckBox) findViewById(R.id.chk2);
        chk3 = (CheckBox) findViewById(R.id.chk3);
        chk4 = (CheckBox) findViewById(R.id.chk4);
        chk5 = (CheckBox) findViewById(R.id.chk5);
        chk6 = (CheckBox) findViewById(R.id.chk6);
        String[] modes = new String[]{"زمان بندی", "رویداد", "دستی"};
        ArrayAdapter<String> _array = new ArrayAdapter<String>(this, R.layout.spinner_item, modes);
        spnmode.setAdapter(_array);
        // The shared list is emptied and refilled with a placeholder whose id is 0. Grid_Command
        // draws id 0 as the add icon, and the click handler treats index 0 as "add", so saved
        // commands always start at index 1.
        program._gridCommandSenario.clear();
        Model_CommandSerario _model = new Model_CommandSerario();
        _model.command = "افزودن";
        _model.id = 0;
        if (program._gridCommandSenario.size() == 0)
            program._gridCommandSenario.add(_model);

        // The starting intent must carry extras with "senid" and "position"; both are read
        // unconditionally.
        Bundle bundle = getIntent().getExtras();
        Senarioid = bundle.getInt("senid");
        position = bundle.getInt("position");
        // Each saved command is copied field by field into a new row, so edits to the grid rows do
        // not touch the objects inside program._gridSenario.
        if (program._gridSenario[position].tblSenario != null)
            for (int i = 0; i < program._gridSenario[position].tblSenario.length; i++) {
                Model_CommandSerario __model = new Model_CommandSerario();
                __model.tblPackage = program._gridSenario[position].tblSenario[i].tblPackage;
                __model.tblPackage_Pin = program._gridSenario[position].tblSenario[i].tblPackage_Pin;
                __model.id = program._gridSenario[position].tblSenario[i].id;
                __model.commanttext = program._gridSenario[position].tblSenario[i].commanttext;
                __model.command =  program._gridSenario[position].tblSenario[i].command;
                program._gridCommandSenario.add(__model);
            }
        txtSenarioName.setText(program._gridSenario[position].name);
        txtDelay.setText(String.valueOf(program._gridSenario[position].delay));
        txtTime.setText(program._gridSenario[position].run_time);
        // Selecting the stored mode fires the listener above, which sets which rows are visible
        // for that mode.
        spnmode.setSelection(program._gridSenario[position].mode);
        if (program._gridSenario[position].tblAsk433 != null) {
            txtSensor.setText(program._gridSenario[position].tblAsk433.name);
            txtSensor.setTag(program._gridSenario[position].tblAsk433.id);
        }
        // dateofweek must hold at least seven characters; a '1' at index i checks box chk i. For
        // example, "1010000" checks chk0 and chk2.
        if (program._gridSenario[position].dateofweek.substring(0, 1).equals("1"))
            chk0.setChecked(true);
        if (program._gridSenario[position].dateofweek.substring(1, 2).equals("1"))
            chk1.setChecked(true);
        if (program._gridSenario[position].dateofweek.substring(2, 3).equals("1"))
            chk2.setChecked(true);
        if (program._gridSenario[position].dateofweek.substring(3, 4).equals("1"))
            chk3.setChecked(true);
        if (program._gridSenario[position].dateofweek.substring(4, 5).equals("1"))
            chk4.setChecked(true);
        if (program._gridSenario[position].dateofweek.substring(5, 6).equals("1"))
            chk5.setChecked(true);
        if (program._gridSenario[position].dateofweek.substring(6, 7).equals("1"))
            chk6.setChecked(true);

        gridView = (GridView) findViewById(R.id.gridCommand);
        gridView.setAdapter(new Grid_Command(this, program._gridCommandSenario));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 opens the add screen. Any other index opens the remove screen with the
                // row's list index and command id. Both use request code 1002, so onActivityResult
                // redraws the grid when either screen returns.
                if (position == 0) {
                    Intent intent = new Intent(ActManageSenario.this, ActAddCommand.class);
                    startActivityForResult(intent, 1002);
                } else {
                    if (IsSend)
                        return;
                    IsSend = true;
                    Intent intent = new Intent(ActManageSenario.this, actRemoveCommand.class);
                    Bundle b = new Bundle();
                    b.putInt("position", position);
                    b.putInt("senarioid", program._gridCommandSenario.get(position).id);
                    intent.putExtras(b);
                    startActivityForResult(intent, 1002);
                }
            }
        });
    }

    /**
     * Sends a GET for the sensor list (formBody is null). On success run stores the list in
     * program._GridASK and opens the sensor selector.
     */
    public void btnSelSensor_click(View view) {
        if (IsSend)
            return;
        IsSend = true;
        dialog = ProgressDialog.show(this, "", "Get Sensor List", true);
        formBody = null;
        try {
            run("http://" + program.ip + "/InputDevice/api/ListASK433/", "getask");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only the scenario id to the remove endpoint. The "filelist" command makes run treat
     * the reply as the refreshed scenario array and close this screen.
     */
    public void btndel_click(View view) {
        if (IsSend)
            return;
        IsSend = true;
        formBody = new FormBody.Builder()
                .add("id", String.valueOf(Senarioid))
                .build();
        dialog = ProgressDialog.show(this, "", "Removing ...", true);
        try {
            run("http://" + program.ip + "/Senario/api/remsenario", "filelist");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in this order: name, time (mode 0 only), weekdays (all modes except 2), sensor
     * (mode 1 only), and at least one command. The first failed check shows a toast and stops
     * without sending anything.
     */
    public void btnSave_click(View view) {
        if (txtSenarioName.getText().toString().equals("")) {
            Toast.makeText(this, "نام سناریو وارد نشده است", Toast.LENGTH_SHORT).show();
            return;
        }
        if (spnmode.getSelectedItemPosition() == 0) {
            if (txtTime.getText().equals("")) {
                Toast.makeText(this, "ساعت اجرا وارد نشده است", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Builds a seven-character mask in checkbox order chk0..chk6, matching the layout that
        // onCreate reads from dateofweek. With chk1 and chk4 checked the mask is "0100100".
        String weekday;
        if (chk0.isChecked())
            weekday = "1";
        else
            weekday = "0";
        if (chk1.isChecked())
            weekday += "1";
        else
            weekday += "0";
        if (chk2.isChecked())
            weekday += "1";
        else
            weekday += "0";
        if (chk3.isChecked())
            weekday += "1";
        else
            weekday += "0";
        if (chk4.isChecked())
            weekday += "1";
        else
            weekday += "0";
        if (chk5.isChecked())
            weekday += "1";
        else
            weekday += "0";
        if (chk6.isChecked())
            weekday += "1";
        else
            weekday += "0";
        // Manual mode (index 2) may be saved with no day selected; every other mode needs at least
        // one '1' in the mask.
        if (spnmode.getSelectedItemPosition() != 2) if (weekday.equals("0000000")) {
            Toast.makeText(this, "هیچ روزی جهت اجرا انتخاب نشده است", Toast.LENGTH_SHORT).show();
            return;
        }
        if (spnmode.getSelectedItemPosition() == 1) {
            if (txtSensor.getText().toString().equals("")) {
                Toast.makeText(this, "هیچ سنسوری انتخاب نشده است", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A size of 1 means only the add placeholder is present.
        if (program._gridCommandSenario.size() == 1) {
            Toast.makeText(this, "هیج دستوری ثبت نشده است", Toast.LENGTH_SHORT).show();
            return;
        }
        String packcommand = "";
        String packpin = "";
        // Starts at 1 to skip the placeholder. Rows with a tblPackage go to packcommand, and all
        // other rows go to packpin. Each row adds "id,command,commanttext|". A package row with id
        // 5, command "1" and text "On" gives "5,1,On|".
        for (int i = 1; i < program._gridCommandSenario.size(); i++) {
            if (program._gridCommandSenario.get(i).tblPackage != null) {
                packcommand += program._gridCommandSenario.get(i).tblPackage.id + "," + program._gridCommandSenario.get(i).command + "," + program._gridCommandSenario.get(i).commanttext + "|";
            } else {
                packpin += program._gridCommandSenario.get(i).tblPackage_Pin.id + "," + program._gridCommandSenario.get(i).command + "," + program._gridCommandSenario.get(i).commanttext + "|";
            }
        }
        // Each list ends in "0", so a list with no rows is sent as just "0". Continuing the
        // example above: packcommand "5,1,On|0", packpin "0".
        packcommand += "0";
        packpin += "0";
        // An empty or negative delay is written back into txtDelay as "0", because the form body
        // below reads the delay from that field.
        if (txtDelay.getText().toString().length() == 0)
            txtDelay.setText("0");
        else {
            if (Integer.valueOf(txtDelay.getText().toString()) < 0)
                txtDelay.setText("0");
        }

        // The busy check comes after validation, so validation toasts still appear while a request
        // is in flight.
        if (IsSend)
            return;
        IsSend = true;
        // sensorid is the sensor view's tag: either the id from tblAsk433 or the string set in
        // onActivityResult. When the tag was cleared, String.valueOf turns the null into the text
        // "null".
        formBody = new FormBody.Builder()
                .add("id", String.valueOf(Senarioid))
                .add("name", String.valueOf(txtSenarioName.getText()))
                .add("time", String.valueOf(txtTime.getText()))
                .add("delay", String.valueOf(txtDelay.getText()))
                .add("mode", String.valueOf(spnmode.getSelectedItemPosition()))
                .add("dayweek", weekday)
                .add("sensorid", String.valueOf(txtSensor.getTag()))
                .add("packCommand", packcommand)
                .add("packpin", packpin)
                .build();

        dialog = ProgressDialog.show(ActManageSenario.this, "", "Updating ...", true);
        try {
            run("http://" + program.ip + "/Senario/api/editsenario", "filelist");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes without saving and reports RESULT_CANCELED; the shared command list is left as it is.
     */
    public void btnCans_click(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * Opens the time picker at the current hour and minute; onTimeSet receives the chosen time.
     */
    public void btnGetdate_click(View view) {
        Date date = Calendar.getInstance().getTime();
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, date.getHours(), date.getMinutes(), true);
        timePickerDialog.show(getFragmentManager(), "Datepickerdialog");

    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Neither part is zero-padded, so 9:05 is stored as "9:5".
        txtTime.setText(String.valueOf(hourOfDay) + ":" + String.valueOf(minute));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning screen clears the busy flag, whatever its result.
        IsSend = false;
        if (requestCode == 1002) {
            // Rebuilds the adapter from the shared list so that rows added or removed by the
            // command screens are shown.
            gridView.setAdapter(new Grid_Command(this, program._gridCommandSenario));
        } else if (requestCode == 1003 && resultCode == RESULT_OK) {
            // Only a RESULT_OK from the sensor selector updates the sensor. The label and id are
            // read from static fields of actSelectSensor, and the id is stored as a string tag.
            txtSensor.setText(actSelectSensor.SelecterMode + " (" + actSelectSensor.SelecterName + " )");
            txtSensor.setTag(String.valueOf(actSelectSensor.SelecterId));
        }
    }

    /**
     * Builds a new client for each call and sends Basic credentials from program. The call is
     * asynchronous: results come back on a background thread, and every view or dialog change is
     * posted to the UI thread. command picks how a successful body is handled.
     */
    void run(String url, final String command) throws IOException {
        OkHttpClient client = new OkHttpClient();
        String userCredentials = Credentials.basic(program.Username, program.password);
        Request request = null;
        // A non-null formBody gives a POST; otherwise the builder's default method, GET, is used.
        if (formBody != null)
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", userCredentials)
                    .build();
        else
            request = new Request.Builder()
                    .url(url)
                    .header("Authorization", userCredentials)
                    .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ActManageSenario.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActManageSenario.this, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                // The busy flag is cleared on the callback thread, while the toast and dialog
                // dismissal happen later on the UI thread.
                call.cancel();
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies are closed and sent to onFailure, so the user gets the same
                // toast as for a network error.
                if (!response.isSuccessful()) { response.close(); onFailure(call, new IOException("HTTP " + response.code())); return; }
                final String myResponse = response.body().string();
                ActManageSenario.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();
                        Gson gson = new GsonBuilder().create();
                        try {
                            // "getask" stores the sensor array and opens the selector with request
                            // code 1003. Every other command expects the full scenario array,
                            // replaces program._gridSenario, sets BottomBarFragment.IsChange,
                            // returns RESULT_OK and finishes.
                            if (command.equals("getask")) {
                                program._GridASK = gson.fromJson(myResponse, Mode_tblASK[].class);
                                Intent intent = new Intent(ActManageSenario.this, actSelectSensor.class);
                                startActivityForResult(intent, 1003);
                            } else {
                                program._gridSenario = gson.fromJson(myResponse, Model_senario[].class);
                                Toast.makeText(ActManageSenario.this, "عملیات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                                BottomBarFragment.IsChange = true;
                                setResult(RESULT_OK, null);
                                finish();
                            }
                        } catch (Exception e) {
                            // JSON that cannot be parsed leaves this screen open and clears the
                            // busy flag so the user can try again.
                            Toast.makeText(ActManageSenario.this, "در دریافت اطلاعات خطای رخ داده است", Toast.LENGTH_SHORT).show();
                            IsSend = false;
                        }
                    }
                });
            }
        });
    }
}
