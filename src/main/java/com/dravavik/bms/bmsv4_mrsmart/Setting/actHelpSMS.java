/*
 * Shows a fixed help text for the gateway's SMS commands, with the SIM card password taken from
 * the intent inserted before each command. Both the title and the help text use the vazir font.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.R;

/**
 * Help page of the SIM card screen: the SMS commands of the gateway, written with the SIM card
 * password actSimCard passes as "pass".
 */
public class actHelpSMS extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView; MainActivity.Theme true selects the
        // dark style.
        if (!MainActivity.Theme) {
            setTheme(R.style.SpinnerAlertDialog);
        } else {
            setTheme(R.style.SpinnerAlertDialogDark);
        }
        setContentView(R.layout.act_help_sms);

        Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtTitle = (TextView) findViewById(R.id.txtSelectedGateway);
        txtTitle.setTypeface(face);

        // Without a "pass" extra the password stays empty, so the commands show as "*1", "*0" and
        // so on.
        String pass = "";
        Bundle extras = getIntent().getExtras();
        // Checks the bundle and the value separately, since an intent may have no extras at all.
        if (extras != null && extras.getString("pass") != null) {
            pass = extras.getString("pass");
        }

        TextView txtHelp = (TextView) findViewById(R.id.txtHelp);
        txtHelp.setTypeface(face);
        // Each command line is the password, "*" and a keyword; with the password "1234" the
        // status command reads "1234*status".
        txtHelp.setText(
                "فرمان ها را به شماره سیم کارت گیت وی پیامک کنید. هر فرمان با رمز سیم کارت و علامت * شروع می شود.\n"
                        + "رمز فعلی: " + pass + "\n\n"
                        + pass + "*1\n"
                        + "فعال کردن دزدگیر\n\n"
                        + pass + "*0\n"
                        + "غیر فعال کردن دزدگیر\n\n"
                        + pass + "*status\n"
                        + "دریافت وضعیت دزدگیر و گیت وی\n\n"
                        + pass + "*sharzh\n"
                        + "دریافت اعتبار سیم کارت\n\n"
                        + pass + "*reboot\n"
                        + "راه اندازی مجدد گیت وی\n\n"
                        + "پیامکی که رمز آن درست نباشد اجرا نمی شود. اگر رمز را تغییر دادید، رمز جدید را در صفحه سیم کارت ذخیره کنید.");
    }

    public void btnclose_click(View view) {
        finish();
    }
}
