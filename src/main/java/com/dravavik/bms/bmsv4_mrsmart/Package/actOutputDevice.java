/*
 * Shows the packages of program._gridOutputDevice in a grid and starts the screens that add, edit,
 * delete or multi-delete them. Tapping a cell toggles its sub-row; long-pressing opens
 * actManagePackage with the cell's list index and server id. selectfordel steps through a
 * selection mode held in the shared flags program.IsSelect and program.IsSelAll and in each
 * entry's IsSelect, which btnDellpackage turns into an id list for actRemoveMulti. The grid
 * adapter is rebuilt from the shared list after a child screen started with
 * REQUEST_CODE_EDIT_DEVICES returns RESULT_OK, and on resume while the static IsUpdate flag is
 * set.
 */
package com.dravavik.bms.bmsv4_mrsmart.Package;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

public class actOutputDevice extends Activity {

    /**
     * One request code serves the add, edit and multi-delete screens, and onActivityResult reacts
     * only to it.
     */
    public static final int REQUEST_CODE_EDIT_DEVICES = 1001;
    /**
     * Shared with actManagePin, which sets it true after a pin save and false on cancel; it is not
     * reset here, so every resume rebuilds the grid until a cancel clears it.
     */
    public static Boolean IsUpdate = false;
    GridView gridView;
    ImageButton imgselect;



    @Override
    public void onResume() {
        // Refresh the grid after a pin was edited
        if (IsUpdate) {
            gridView.setAdapter(new Grid_Output(this, program._gridOutputDevice));
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(!MainActivity.Theme){
            setTheme(R.style.SpinnerAlertDialog);

        }else{
            setTheme(R.style.SpinnerAlertDialogDark);
        }
WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.windowAnimations = R.anim.fadein;
        setContentView(R.layout.act_output_device);
        imgselect = (ImageButton) findViewById(R.id.imgselect);

        if (MainActivity.Theme) {
            imgselect.setColorFilter(Color.rgb(255, 255, 255));

        }
        TextView txt;
        Typeface font;
        font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");

        txt = (TextView) findViewById(R.id.txtSelectedGateway);
        txt.setTypeface(font);


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        WindowManager.LayoutParams params1 = getWindow().getAttributes();
        // The window is shrunk by 200 pixels on each axis, so a 1080 by 1920 screen gives an 880
        // by 1720 window.
        params1.height = height - 200;
        params1.width = width - 200;
        getWindow().setAttributes(params1);

        Typeface mytp;
        mytp = Typeface.createFromAsset(
                getAssets(), "fonts/BMITRA.TTF");

        TextView lblPlus = (TextView) findViewById(R.id.lblPlusPackage);
        lblPlus.setTypeface(mytp);
        lblPlus.setTextSize(12);



        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(new Grid_Output(this, program._gridOutputDevice));
gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(actOutputDevice.this, actManagePackage.class);
        Bundle bundle = new Bundle();
        // position indexes program._gridOutputDevice, the same list the adapter was given, and
        // actManagePackage reads that list by this index.
        bundle.putInt("position", position);
        TextView txtId = (TextView) view.findViewById(R.id.lblid);
        // The server id is parsed from the cell's lblid text, which must hold a plain integer or
        // parseInt throws.
        bundle.putInt("PackId", Integer.parseInt(txtId.getText().toString()));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_EDIT_DEVICES);

        return true;
    }
});
gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LinearLayout lnrSub = (LinearLayout) view.findViewById(R.id.lnrSub);
        // The open or closed state lives only in the cell's view, not in the list entries.
        if(lnrSub.getVisibility()==View.GONE)
        {
            lnrSub.setVisibility(View.VISIBLE);
        }
        else
            lnrSub.setVisibility(View.GONE);
    }
});



    }
/**
 * Traced from both flags false: the first press turns IsSelect on, shows the delete row and clears
 * every entry; the second sets IsSelAll and marks every entry; the third clears IsSelAll, turns
 * IsSelect off, shows the add row and clears every entry again.
 */
public void selectfordel(View v){

    // A second press while in selection mode selects all items
    if(program.IsSelect && !program.IsSelAll)
        program.IsSelAll=true;
    else
        program.IsSelAll=false;

    if(!program.IsSelAll) {
        program.IsSelect = !program.IsSelect;
        LinearLayout lnrDelete = (LinearLayout) findViewById(R.id.lnrDelete);
        LinearLayout lnrAddPackage = (LinearLayout) findViewById(R.id.lnrAddPackage);
        if (program.IsSelect) {
            lnrAddPackage.setVisibility(View.GONE);
            lnrDelete.setVisibility(View.VISIBLE);

        } else {

            lnrAddPackage.setVisibility(View.VISIBLE);
            lnrDelete.setVisibility(View.GONE);
        }

        for (int i = 0; i < program._gridOutputDevice.size(); i++) {
            program._gridOutputDevice.get(i).IsSelect = false;
        }
        // Saving and restoring the grid state keeps the scroll position while the adapter is
        // replaced.
        Parcelable state = gridView.onSaveInstanceState();
        gridView.setAdapter(new Grid_Output(this, program._gridOutputDevice));
        gridView.onRestoreInstanceState(state);
    }
    else {
        for (int i = 0; i < program._gridOutputDevice.size(); i++) {
            program._gridOutputDevice.get(i).IsSelect = true;
        }
        Parcelable state = gridView.onSaveInstanceState();
        gridView.setAdapter(new Grid_Output(this, program._gridOutputDevice));
        gridView.onRestoreInstanceState(state);
    }
}
    public void btnDellpackage(View v) {
        // Ids of selected entries are joined with a trailing comma, so ids 3 and 8 give "3,8,"; an
        // empty string means nothing is selected.
        String ids = "";
        for (int i = 0; i <program._gridOutputDevice.size(); i++) {
            if (program._gridOutputDevice.get(i).IsSelect)
                ids +=   String.valueOf(program._gridOutputDevice.get(i).id )+ ",";

        }
        if (ids.length() > 0) {
            Intent intent = new Intent(this, actRemoveMulti.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", ids);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_EDIT_DEVICES);
        } else {
            Toast.makeText(this, "هیچ دستگاهی انتخاب نشده است", Toast.LENGTH_SHORT).show();
        }
    }

    public void btnAddPackage_Click(View v) {

        Intent intent = new Intent(this, actAddPackage.class);

        startActivityForResult(intent, REQUEST_CODE_EDIT_DEVICES);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_EDIT_DEVICES) {
            if (resultCode == Activity.RESULT_OK) {
                // Any successful child screen ends selection mode and clears the select-all flag
                // before the grid is rebuilt.
                program.IsSelAll=false;
                program.IsSelect = false;
                gridView.setAdapter(new Grid_Output(this, program._gridOutputDevice));
            }
        }
    }



}
