/*
 * Asks the user to confirm removing one command from the shared scenario command list
 * program._gridCommandSenario. onCreate shows the device name and command text of the entry at the
 * "position" extra. OK removes that entry and returns RESULT_OK, and Cancel leaves the list
 * unchanged.
 */
package com.dravavik.bms.bmsv4_mrsmart.Senario;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

public class actRemoveCommand extends Activity {

    public String Name;
    public String mac;
    int senarioid;

    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_remove_command);

        Typeface fontavarm = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtv = (TextView) this.findViewById(R.id.txtSelectedGateway);
        txtv.setTypeface(fontavarm);

        TextView txtid = (TextView) this.findViewById(R.id.devid);
        TextView txtname = (TextView) this.findViewById(R.id.devName);

        Bundle extras = getIntent().getExtras();

        position = extras.getInt("position");
        senarioid = extras.getInt("senarioid");

        // An entry references either a whole package or a single pin, so the package name is shown
        // when present and the pin name otherwise.
        if (program._gridCommandSenario.get(position).tblPackage != null)
            txtid.setText(program._gridCommandSenario.get(position).tblPackage.PackName);
        else txtid.setText(program._gridCommandSenario.get(position).tblPackage_Pin.Name);

        txtname.setText(program._gridCommandSenario.get(position).commanttext);
    }

    public void btnok_click(View v) {
        // Mutates the shared list in place, so the caller sees the removal as soon as it gets
        // RESULT_OK.
        program._gridCommandSenario.remove(position);
        setResult(RESULT_OK);
        finish();
    }

    public void btnno_click(View v) {
        setResult(RESULT_CANCELED, null);
        finish();
    }
}
