/*
 * Shows the shared output-device list in a grid inside a window sized relative to the screen, and
 * opens actCtrlParde for the tapped item. IsSend blocks further taps until onActivityResult clears
 * it, so only one control screen opens at a time. On RESULT_OK a new Grid_Parde redraws from
 * program._gridOutputDevice, which actCtrlParde refills in place.
 */
package com.dravavik.bms.bmsv4_mrsmart.Parde;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

public class actParde extends Activity {
    GridView gridView;
    Boolean IsSend = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen before setContentView because a theme only applies to views inflated
        // after it is set.
        if(!MainActivity.Theme)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);

        setContentView(R.layout.act_parde);
        Typeface tfViewLight = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtgateway = (TextView) findViewById(R.id.txtSelectedGateway);
        txtgateway.setTypeface(tfViewLight);
        Display display = getWindowManager().getDefaultDisplay();
        Point screen = new Point();
        display.getSize(screen);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // For example, a 1080x1920 screen gives a window 930 wide and 1720 high.
        params.height = screen.y-200;
        params.width = screen.x-150 ;
        getWindow().setAttributes(params);

        gridView = findViewById(R.id.gridLight);
        gridView.setAdapter(new Grid_Parde(actParde.this,program._gridOutputDevice));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A second tap while a control screen is pending is ignored.
                if(IsSend)
                    return;
                IsSend = true;
                Intent i = new Intent(actParde.this, actCtrlParde.class);
                Bundle extras = new Bundle();
                // Only name, res and id are passed, so actCtrlParde sends roomid 0 and parses the
                // reply into the output-device list.
                extras.putString("name", program._gridOutputDevice.get(position).Name);
                extras.putString("res", "parde");
                extras.putInt("id", program._gridOutputDevice.get(position).id);
                i.putExtras(extras);

                startActivityForResult(i,1002);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002 ) {
            if (resultCode == RESULT_OK) {
                gridView.setAdapter(new Grid_Parde(actParde.this,program._gridOutputDevice));

            }
            // The guard is reset for any result code, so a cancelled or failed control screen
            // still unlocks the grid.
            IsSend = false;
        }
    }
}
