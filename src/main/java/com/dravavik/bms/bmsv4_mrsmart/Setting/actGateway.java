/*
 * Loads one gateway row from DBHelper into the form in onCreate and keeps its key in id, which the
 * save, delete and default buttons all act on. Save checks the five text fields with
 * actAddGateway.fieldsFilled, then writes them back with the connection mode. Delete removes the
 * row and clears the "defgid" preference if it named this row. Default stores this id as "defgid"
 * and restarts MainActivity. Each of those three paths sets RESULT_OK and finishes; cancel sets
 * RESULT_CANCELED.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

/**
 * Edits one row of the gateway table, opened by actGateWayList with the row "id". Save, delete and
 * make default; the list redraws itself on return.
 */
public class actGateway extends Activity {
    /**
     * Mirror the stored conmode: radlocal stands for 0 and radinternet for any other value.
     */
    RadioButton radinternet,radlocal;
    EditText txtname,txtlocalip,txtptpip,txtlocalport,txtptpport;
    /**
     * Row key set once in onCreate, from the intent or program.defaultid; every button handler
     * uses it.
     */
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView so the layout inflates with it;
        // MainActivity.Theme true picks the dark style.
        if (!MainActivity.Theme) {
            setTheme(R.style.SpinnerAlertDialog);
        } else {
            setTheme(R.style.SpinnerAlertDialogDark);
        }
        setContentView(R.layout.act_gateway);

        Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtTitle = (TextView) findViewById(R.id.txtSelectedGateway);
        txtTitle.setTypeface(face);

        radinternet=(RadioButton) findViewById(R.id.radinternet);
        radlocal=(RadioButton) findViewById(R.id.radlocal);
        txtname=(EditText) findViewById(R.id.txtname);
        txtlocalip=(EditText) findViewById(R.id.txtlocalip);
        txtptpip=(EditText) findViewById(R.id.txtptpip);
        txtlocalport=(EditText) findViewById(R.id.txtlocalport);
        txtptpport=(EditText) findViewById(R.id.txtptpport);

        // without an "id" (frag_setting's gateway entry) the default gateway is shown
        id = getIntent().getIntExtra("id", 0);
        // getIntExtra returns the default 0 when no "id" extra was sent, so 0 means "no row asked
        // for".
        if (id == 0) {
            id = program.defaultid;
        }

        DBHelper dbHelper = new DBHelper(this);
        Cursor rs = dbHelper.getData(id);
        // No row for this id (for example a stale default): show a toast and finish; the return
        // keeps the code below from reading the empty cursor.
        if (!rs.moveToFirst()) {
            rs.close();
            Toast.makeText(actGateway.this, "گیت وی پیدا نشد", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        txtname.setText(rs.getString(rs.getColumnIndex("name")));
        txtlocalip.setText(rs.getString(rs.getColumnIndex("local_ip")));
        txtptpip.setText(rs.getString(rs.getColumnIndex("p2p_ip")));
        txtlocalport.setText(rs.getString(rs.getColumnIndex("localport")));
        txtptpport.setText(rs.getString(rs.getColumnIndex("ptpport")));
        // conmode 0 checks radlocal, any other value checks radinternet; a stored 1 shows as
        // internet.
        if (rs.getInt(rs.getColumnIndex("conmode")) == 0) {
            radlocal.setChecked(true);
        } else {
            radinternet.setChecked(true);
        }
        rs.close();
    }

    public void btnCancel_click(View view){
        setResult(RESULT_CANCELED);
        finish();
    }

    public void btnSave_click(View view){
        // When fieldsFilled returns false, nothing is written and the screen stays open.
        if (!actAddGateway.fieldsFilled(this, txtname, txtlocalip, txtptpip, txtlocalport, txtptpport))
            return;

        // Same mapping as onCreate: internet checked gives 1, otherwise 0.
        int conmode=0;
        if (radinternet.isChecked())
            conmode=1;

        DBHelper dbHelper=new DBHelper(this);
        dbHelper.updateGateway(id,txtname.getText().toString(),txtlocalip.getText().toString(),txtptpip.getText().toString(),txtlocalport.getText().toString(),txtptpport.getText().toString(),conmode);

        Toast.makeText(actGateway.this,"عملیات با موفقیت انجام شد",Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    public void btnDelete_click(View view){
        DBHelper dbHelper=new DBHelper(this);
        dbHelper.deleteGateway(id);

        // the deleted row can no longer be the default: fall back to the first row
        SharedPreferences settings = getSharedPreferences("bmsv4mrsmart", Context.MODE_PRIVATE);
        // "defgid" is kept as a string, so the id is compared as text; for id 7 only the value "7"
        // matches, and the "0" fallback for a missing key never matches a positive id.
        if (settings.getString("defgid", "0").equals(String.valueOf(id))) {
            // commit writes synchronously, so the preference is stored before finish returns
            // control to the list.
            settings.edit().putString("defgid", "0").commit();
        }

        Toast.makeText(actGateway.this,"گیت وی حذف شد",Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    public void btnDefault_click(View view){
        SharedPreferences settings = getSharedPreferences("bmsv4mrsmart", Context.MODE_PRIVATE);
        settings.edit().putString("defgid", String.valueOf(id)).commit();

        Toast.makeText(actGateway.this,"گیت وی پیش فرض تغییر کرد",Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);

        // MainActivity only sets IsMQTT to true; clear it so the new row decides again
        program.IsMQTT = false;
        // restart the main activity so program.ip, IsMQTT and Gateway_name are read from the new row
        Intent intent = new Intent(actGateway.this, MainActivity.class);
        // CLEAR_TOP closes the screens stacked above an existing MainActivity in the task;
        // NEW_TASK is added with it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
