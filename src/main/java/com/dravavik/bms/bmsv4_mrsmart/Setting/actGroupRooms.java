package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

/**
 * Rooms and the pins each room holds (program._gridGroupRooms, filled by frag_setting). Tapping a
 * room opens its pin slots: a pin slot removes the pin (actRemovePinFromRoom), the last slot adds
 * pins (actSelectAllPin). Both set IsUpdate after changing program._gridGroupRooms.
 */
public class actGroupRooms extends Activity {

    public static boolean IsUpdate = false;
    GridView gridView;

    @Override
    public void onResume() {
        // Redraw after a pin was added to or removed from a room
        if (IsUpdate) {
            IsUpdate = false;
            gridView.setAdapter(new Grid_GroupRooms(this, program._gridGroupRooms));
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MainActivity.Theme) {
            setTheme(R.style.SpinnerAlertDialog);
        } else {
            setTheme(R.style.SpinnerAlertDialogDark);
        }
        setContentView(R.layout.act_group_rooms);
        IsUpdate = false;

        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");
        TextView txt = (TextView) findViewById(R.id.txtSelectedGateway);
        txt.setTypeface(font);

        // the dialog window would shrink to the grid's first row: let it fill the screen
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        gridView = (GridView) findViewById(R.id.gridGroupRooms);
        gridView.setAdapter(new Grid_GroupRooms(this, program._gridGroupRooms));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // show or hide the pin slots of the room
                LinearLayout lnrSub = (LinearLayout) view.findViewById(R.id.lnrSub);
                if (lnrSub.getVisibility() == View.GONE) {
                    lnrSub.setVisibility(View.VISIBLE);
                } else {
                    lnrSub.setVisibility(View.GONE);
                }
            }
        });
    }

    public void btnCancel_click(View view) {
        finish();
    }
}
