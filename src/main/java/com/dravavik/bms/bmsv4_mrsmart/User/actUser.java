/*
 * Shows all users from program._GridUser in a grid whose window is sized to the screen minus fixed
 * margins. It opens actAddUser or actManageUser with request code 1002. Tapping a cell passes its
 * position as the "position" extra, which actManageUser uses to index the same shared array. When
 * either child returns RESULT_OK it has already replaced program._GridUser, so onActivityResult
 * sets a new Grid_User adapter over it.
 */
package com.dravavik.bms.bmsv4_mrsmart.User;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

import okhttp3.RequestBody;

public class actUser extends Activity {
    static GridView gridView;
    public static Handler handler;
    Dialog dialog;
    boolean IsSend = false;
    RequestBody formBody;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainActivity.Theme==false)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);
        setContentView(R.layout.act_user);

        Display d = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is 200 px shorter and 150 px narrower than the display; for example, a
        // 1080×1920 display gives a 930×1720 window.
        params.height=size.y-200;
        params.width=size.x-150;
        getWindow().setAttributes(params);

        gridView = (GridView) this.findViewById(R.id.gridUser);
        gridView.setAdapter(new Grid_User(this,program._GridUser));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                Intent intent = new Intent(actUser.this, actManageUser.class);
                Bundle b = new Bundle();
                // The grid position equals the array index because Grid_User maps position
                // directly onto program._GridUser.
                b.putInt("position", position);

                intent.putExtras(b);
                startActivityForResult(intent,1002);



            }
        });
    }

    public void btnAddUser_Click(View v){
        Intent i = new Intent(actUser.this, actAddUser.class);
        startActivityForResult(i, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes leave the grid unchanged.
        if (requestCode == 1002 && resultCode==RESULT_OK) {
            gridView.setAdapter(new Grid_User(this,program._GridUser));
        }
    }



}
