/*
 * Lists the gateways returned by DBHelper.getAllGateway in a grid and opens actGateway with the
 * tapped gateway's id. When that screen returns with request code 1002, the list is read from the
 * database again and the adapter replaced, whatever the result code. Changes made in actGateway
 * therefore appear when the user comes back.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Gateway;
import com.dravavik.bms.bmsv4_mrsmart.R;

import java.util.ArrayList;

public class actGateWayList extends Activity {
    /**
     * Static, so it holds the grid of whichever instance ran onCreate last.
     */
    static GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so the layout inflates with it.
        if (!MainActivity.Theme) {
            setTheme(R.style.SpinnerAlertDialog);
        } else {
            setTheme(R.style.SpinnerAlertDialogDark);
        }
        setContentView(R.layout.act_gate_way_list);
        DBHelper db=new DBHelper(this);
        final ArrayList<Model_Gateway> array_list = db.getAllGateway();

        gridView=(GridView)findViewById(R.id.gridgateway);
        gridView.setAdapter(new Grid_Gateway(this,array_list));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(actGateWayList.this, actGateway.class);

                Bundle mBundle = new Bundle();
                // The stored id is passed rather than the position, because the position only
                // indexes this in-memory list.
                mBundle.putInt("id", array_list.get(position).id);
                intent.putExtras(mBundle);
                startActivityForResult(intent,1002);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002) {
            // Re-read on every return, since the child may have added, changed or removed rows.
            DBHelper db=new DBHelper(this);
           ArrayList<Model_Gateway> array_list = db.getAllGateway();
            gridView.setAdapter(new Grid_Gateway(this,array_list));
        }
    }
}
