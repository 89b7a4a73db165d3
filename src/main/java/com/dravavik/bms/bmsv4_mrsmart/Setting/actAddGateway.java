/*
 * A form screen that saves a gateway into the local database. onCreate applies the light or dark
 * dialog style from MainActivity.Theme and binds five text fields and two radio buttons, with
 * local preselected. Save first runs fieldsFilled, then turns the radio choice into conmode and
 * writes one row through DBHelper.insertGateway before closing. Cancel closes without writing
 * anything.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.R;

public class actAddGateway extends Activity {
    RadioButton radinternet,radlocal;
    EditText txtname,txtlocalip,txtptpip,txtlocalport,txtptpport;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme has to run before setContentView, or the inflated layout will not pick up the
        // chosen style.
        if (!MainActivity.Theme) {
            setTheme(R.style.SpinnerAlertDialog);
        } else {
            setTheme(R.style.SpinnerAlertDialogDark);
        }
        setContentView(R.layout.act_add_gateway);

        radinternet=(RadioButton) findViewById(R.id.radinternet);
        radlocal=(RadioButton) findViewById(R.id.radlocal);
        txtname=(EditText) findViewById(R.id.txtname);
        txtlocalip=(EditText) findViewById(R.id.txtlocalip);
        txtptpip=(EditText) findViewById(R.id.txtptpip);
        txtlocalport=(EditText) findViewById(R.id.txtlocalport);
        txtptpport=(EditText) findViewById(R.id.txtptpport);

        // Because local is checked by default, a save stays in conmode 0 unless the user switches
        // to internet.
        radlocal.setChecked(true);
    }
    public void btnCancel_click(View view){
        finish();
    }

    public void btnSave_click(View view){
        // Returns at the first empty field; fieldsFilled has already shown its toast.
        if (!fieldsFilled(this, txtname, txtlocalip, txtptpip, txtlocalport, txtptpport))
            return;

        // conmode is 1 when the internet option is checked and 0 otherwise; that value is stored
        // with the row.
        int conmode=0;

        DBHelper dbHelper=new DBHelper(this);
        if (radinternet.isChecked())
            conmode=1;

        dbHelper.insertGateway(txtname.getText().toString(),txtlocalip.getText().toString(),txtptpip.getText().toString(),txtlocalport.getText().toString(),txtptpport.getText().toString(),conmode);

        finish();
    }

    /** Every field of the gateway form is required: a toast names the first empty one. */
    static boolean fieldsFilled(Activity activity, EditText txtname, EditText txtlocalip, EditText txtptpip, EditText txtlocalport, EditText txtptpport){
        // Fields are checked in the order name, local IP, PTP IP, local port, PTP port. Only an
        // exact empty string fails, so text made of spaces passes and no IP or port format is
        // checked.
        if (txtname.getText().toString().equals("")){
            Toast.makeText(activity,"نام گیت وی انتخاب نشده است",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txtlocalip.getText().toString().equals("")){
            Toast.makeText(activity,"IP محلی انتخاب نشده است",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txtptpip.getText().toString().equals("")){
            Toast.makeText(activity,"Ip PTP انتخاب نشده است",Toast.LENGTH_SHORT).show();
            return false;
        }

        if (txtlocalport.getText().toString().equals("")){
            Toast.makeText(activity,"پورت لوکال انتخاب نشده است",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txtptpport.getText().toString().equals("")){
            Toast.makeText(activity,"پورت PTP انتخاب نشده است",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
