/*
 * Shows a grid of desktop icons and returns the index of the tapped one to the caller in the
 * "position" extra. The shared program._gridIcon list is seeded with nine fixed entries only while
 * it is empty, so the entries persist across launches without being duplicated. The theme is
 * chosen from MainActivity.Theme before the layout is set.
 */
package com.dravavik.bms.bmsv4_mrsmart.Selecter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_DesktopIcon;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

public class actSelectIcon extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme has to run before setContentView for the layout to be inflated with the chosen
        // style.
        if (MainActivity.Theme == false)
            setTheme(R.style.SpinnerAlertDialog);
        else
            setTheme(R.style.SpinnerAlertDialogDark);

        setContentView(R.layout.act_select_icon);

        //  Get Font Config
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");
        TextView txtSelectedIcon = (TextView) findViewById(R.id.txtSelectedGateway);
        //Set Font
        txtSelectedIcon.setTypeface(font);

        // Add Icon In Grid
        if (program._gridIcon.size() == 0) {

            // Every seeded entry uses CommandName "Light" and stores a drawable resource id in
            // IconName, together with its display name.
            Model_DesktopIcon tmp = new Model_DesktopIcon();
            tmp.CommandName = "Light";
            tmp.Name = "اتاق خواب";
            tmp.IconName = R.drawable.bedroom;
            program._gridIcon.add(tmp);

            tmp = new Model_DesktopIcon();
            tmp.CommandName = "Light";
            tmp.Name = "تراس";
            tmp.IconName = R.drawable.terrace;
            program._gridIcon.add(tmp);

            tmp = new Model_DesktopIcon();
            tmp.CommandName = "Light";
            tmp.Name = "پذیرایی";
            tmp.IconName = R.drawable.settingroom;
            program._gridIcon.add(tmp);

            tmp = new Model_DesktopIcon();
            tmp.CommandName = "Light";
            tmp.Name = "حال خصوصی";
            tmp.IconName = R.drawable.tvroom;
            program._gridIcon.add(tmp);

            tmp = new Model_DesktopIcon();
            tmp.CommandName = "Light";
            tmp.Name = "مستر";
            tmp.IconName = R.drawable.masterroom;
            program._gridIcon.add(tmp);

            tmp = new Model_DesktopIcon();
            tmp.CommandName = "Light";
            tmp.Name = "کانتر";
            tmp.IconName = R.drawable.conter;
            program._gridIcon.add(tmp);

            tmp = new Model_DesktopIcon();
            tmp.CommandName = "Light";
            tmp.Name = "فن";
            tmp.IconName = R.drawable.fan;
            program._gridIcon.add(tmp);

            tmp = new Model_DesktopIcon();
            tmp.CommandName = "Light";
            tmp.Name = "نوار نقاله";
            tmp.IconName = R.drawable.naghale;
            program._gridIcon.add(tmp);

            tmp = new Model_DesktopIcon();
            tmp.CommandName = "Light";
            tmp.Name = "آشپزخانه";
            tmp.IconName = R.drawable.kitchen;
            program._gridIcon.add(tmp);

        }

        //Add Icon In Grid
        GridView gridView = (GridView) findViewById(R.id.gridIcon);
        // The adapter is built over program._gridIcon itself, so a tapped position is a direct
        // index into that list.
        gridView.setAdapter(new Grid_SelectIcon(actSelectIcon.this, program._gridIcon));

        // Return the selected icon index
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Only the index is returned; the caller looks the icon up in program._gridIcon.
                setResult(RESULT_OK, new Intent().putExtra("position", i));
                finish();
            }
        });

    }
}
