/*
 * Edits the date and time sent to the device. The starting Gregorian year, month, day, hour and
 * minute arrive as extras; the date is shown in Persian form through PersianDate and the time on
 * an analog clock. The Persian date picker converts its choice back to Gregorian through
 * JalaliCalendar, and the time picker replaces the time field. btnOK_click posts the date, the
 * time and the auto-update flag to the DateTime savechange endpoint, so it sends whatever the
 * pickers set last. When the auto switch is on, the date and time rows are hidden.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.dravavik.bms.bmsv4_mrsmart.JalaliCalendar;
import com.dravavik.bms.bmsv4_mrsmart.PersianDate;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;
import com.tomerrosenfeld.customanalogclockview.CustomAnalogClock;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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

public class actDateTime extends Activity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Gregorian date at midnight; only its year, month and day are sent.
     */
    Date date = null;
    /**
     * Holds only the hour and minute parsed with "HH:mm", so its seconds are always 0 and "second"
     * is sent as "0".
     */
    Date time = null;
    TextView txtdate;
    CustomAnalogClock customAnalogClock;
    Switch swcIsAuto;
    ProgressDialog dialog;
    RequestBody formBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_date_time);

//-------------------timezone-----------------------
        Spinner dynamicSpinner = (Spinner) findViewById(R.id.spinnerTimeZone);
        String[] items = new String[]{
                "Tehran,+3.5", "US,-3.5",  "GMT,0"
        };
        ArrayAdapter<String> dataAdapter=new ArrayAdapter(this,R.layout.spinner_item,items);
        dynamicSpinner.setAdapter(dataAdapter);
        dynamicSpinner.setSelection(0);
//-------------------------------------------------

        Intent intent = getIntent();
        Bundle extras=intent.getExtras();

        txtdate=(TextView)findViewById(R.id.txtdate);

        // Built from "year/month/day" text, e.g. month 5 and day 9 give ".../5/9", so the month
        // extra is read as 1-based.
        this.date= new Date(extras.getInt("year")+"/"+extras.getInt("month")+"/"+extras.getInt("day"));
        PersianDate pdate=new PersianDate(new Date(extras.getInt("year")+"/"+extras.getInt("month")+"/"+extras.getInt("day")));
        // The Shamsi string is split on "/"; element 2 is placed before the month name and element
        // 0 after it.
        String[] alldate=pdate.getCurrentShamsidate().split("/");
     txtdate.setText(pdate.strWeekDay+" "+alldate[2]+" "+pdate.strMonth+" "+alldate[0] );


        customAnalogClock = (CustomAnalogClock)findViewById(R.id.analog_clock);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            // Hour 7 and minute 5 give "7:5", which parses as 07:05; the empty catch leaves time
            // as it was if parsing fails.
            this.time = sdf.parse(String.valueOf(extras.getInt("hour"))+":"+String.valueOf(extras.getInt("minute")));
        } catch (ParseException e) {
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);

        // Draws the clock at 70% of its size.
        customAnalogClock.setScale((float)0.7);
        customAnalogClock.init(this,R.drawable.analog_bg, R.drawable.hour, R.drawable.minute, 0, false, false);
        customAnalogClock.setTime(cal);
        final LinearLayout lnrdate=(LinearLayout)this.findViewById(R.id.lnrDate);
        final LinearLayout lnrtime=(LinearLayout)this.findViewById(R.id.lnrTime);
        swcIsAuto=(Switch) findViewById(R.id.IsAuto);
        // Set before the listener is attached, so this initial state does not fire
        // onCheckedChanged; the check below applies it by hand.
        swcIsAuto.setChecked(extras.getBoolean("IsAutoUpdate"));

        if(swcIsAuto.isChecked()){
            lnrdate.setVisibility(View.GONE);
            lnrtime.setVisibility(View.GONE);
        }

        swcIsAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b){
                    lnrdate.setVisibility(View.GONE);
                    lnrtime.setVisibility(View.GONE);

                }else{
                    lnrdate.setVisibility(View.VISIBLE);
                    lnrtime.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void btncancel_click(View view){ finish(); }
    public void btnOK_click(View view){
        dialog = ProgressDialog.show(this, "", "Update List...", true);
        // "yyyy/MM/dd" pads month and day, so a date in month 5, day 9 sends "05" and "09".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        String strdaetime=sdf.format(date);
        String[] alldate=strdaetime.split("/");

        formBody = new FormBody.Builder()
                .add("year",alldate[0])
                .add("month",alldate[1])
                .add("day",alldate[2])
                .add("hour",String.valueOf(time.getHours()))
                .add("minute",String.valueOf(time.getMinutes()))
                .add("second",String.valueOf(time.getSeconds()))
                .add("zonename","0")
                .add("timezone","0")
                .add("IsAutoUpdate",String.valueOf(swcIsAuto.isChecked()))
                .build();
        try { run("http://"+program.ip+"/DateTime/api/savechange/");} catch (IOException e) {e.printStackTrace();}
    }

    public void btnGetDate_click(View view){
        // The picker opens on today's Persian date, not on the date currently shown.
        PersianCalendar now = new PersianCalendar();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                this,
                now.getPersianYear(),
                now.getPersianMonth(),
                now.getPersianDay()
        );

        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    public void btnGetTime_click(View view){
        Calendar c = Calendar.getInstance();
        Date currentTime = c.getTime();


        // The time picker starts at the current wall-clock time, in 24-hour mode.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, currentTime.getHours(), currentTime.getMinutes(),true);
        timePickerDialog.show(getFragmentManager(),"Datepickerdialog");
    }

//-------------------------------SetDate---------------------------------
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.setPersianDate(year, monthOfYear, dayOfMonth);
        JalaliCalendar jalaliCalendar=new JalaliCalendar();
        // The picker's month is shifted by one before conversion, so month 0 is passed as "/1/";
        // persianCalendar above gets the unshifted value for display.
        date=jalaliCalendar.getGregorianDate(String.valueOf(year)+"/"+String.valueOf(monthOfYear+1)+"/"+String.valueOf(dayOfMonth));


        txtdate.setText(persianCalendar.getPersianWeekDayName()+" "+persianCalendar.getPersianDay()+" "+persianCalendar.getPersianMonthName()+" "+persianCalendar.getPersianYear());
    }

//------------------------Set Time-------------------------------
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        customAnalogClock = (CustomAnalogClock)findViewById(R.id.analog_clock);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            // Same "HH:mm" parsing as in onCreate; the clock then shows the new time.
            this.time = sdf.parse(String.valueOf(hourOfDay)+":"+String.valueOf(minute));
        } catch (ParseException e) {
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        customAnalogClock.setTime(cal);
    }

    /**
     * Same request pattern as the other settings screens: POST with formBody when it is set,
     * otherwise GET, always with basic auth, enqueued off the main thread.
     */
    void run(String URL) throws IOException {
        OkHttpClient client = new OkHttpClient();

        String basicAuth = Credentials.basic(program.Username, program.password);
        Request request;

        if(formBody!=null){
           request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .header("Authorization", basicAuth)
                    .build();
        }else{
             request = new Request.Builder()
                    .url(URL)

                    .header("Authorization", basicAuth)
                    .build();

        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On failure the dialog is only hidden; no message is shown and the screen
                        // stays open for another try.
                        dialog.hide();


                    }
                });
                call.cancel();

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The response status is not inspected; any reply hides the dialog and closes the
                // screen.
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                                dialog.hide();

                        com.google.gson.Gson gson = new GsonBuilder().create();

                                finish();


                    }
                });

            }
        });
    }


}
