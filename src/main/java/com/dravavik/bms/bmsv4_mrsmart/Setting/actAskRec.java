/*
 * Shows the entries of program._GridASK in a grid. A tapped entry opens actRemoveAsk, and the add
 * button opens ActAddAsk; both use request code 1002. When a child returns RESULT_OK, the grid is
 * rebuilt from program._GridASK rather than from data in the result Intent. IsSend stops a second
 * child from being started until onActivityResult clears it.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

import okhttp3.RequestBody;

public class actAskRec extends Activity {
    GridView gridView;
    /**
     * Blocks grid taps and the add button while a child activity is open.
     */
    boolean IsSend=false;
    ProgressDialog dialog;
    RequestBody formBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ask_rec);
        Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtTitle = (TextView) findViewById(R.id.txtSelectedGateway);
        txtTitle.setTypeface(face);

        gridView=(GridView)findViewById(R.id.gridLight);
        gridView.setAdapter(new Grid_ask(this,program._GridASK));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(IsSend){return;}
                IsSend=true;
                Intent intent = new Intent(actAskRec.this, actRemoveAsk.class);

                Bundle mBundle = new Bundle();
                mBundle.putInt("position", position);
                // Both the grid position and that entry's id are passed, so the child can find the
                // entry either way.
                mBundle.putInt("askid", program._GridASK[position].id);
                intent.putExtras(mBundle);
                startActivityForResult(intent,1002);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002) {
            // Cleared for any result code, so cancelling the child also re-enables the screen.
            IsSend=false;
            if (resultCode == RESULT_OK){
                // A fresh adapter is built so the grid reflects whatever the child left in
                // program._GridASK.
                gridView.setAdapter(new Grid_ask(this, program._GridASK));
            }
        }
    }

    public void btnAddask_Click(View view){
        if(IsSend){return;}
        IsSend=true;
        startActivityForResult(new Intent(this, ActAddAsk.class), 1002);
    }
}
