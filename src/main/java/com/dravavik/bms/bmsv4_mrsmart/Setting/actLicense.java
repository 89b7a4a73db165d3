/*
 * Fills three read-only text views from program._tmpDevice, in the vazir font. The close button
 * only finishes the screen.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

/**
 * Shows the gateway's mac, license and address from /getmac (program._tmpDevice). Read only.
 */
public class actLicense extends Activity {

    TextView txtmac, txtlicense, txtaddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView; MainActivity.Theme true selects the dark
        // style.
        if (!MainActivity.Theme) {
            setTheme(R.style.SpinnerAlertDialog);
        } else {
            setTheme(R.style.SpinnerAlertDialogDark);
        }
        setContentView(R.layout.act_license);

        Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtTitle = (TextView) findViewById(R.id.txtSelectedGateway);
        txtTitle.setTypeface(face);

        txtmac = (TextView) findViewById(R.id.txtmac);
        txtlicense = (TextView) findViewById(R.id.txtlicense);
        txtaddress = (TextView) findViewById(R.id.txtaddress);

        // With no device read yet, the views keep whatever text the layout gives them.
        if (program._tmpDevice != null) {
            txtmac.setText(program._tmpDevice.mac);
            txtlicense.setText(program._tmpDevice.license);
            txtaddress.setText(program._tmpDevice.address);
        }
    }

    public void btnclose_click(View view) {
        finish();
    }
}
