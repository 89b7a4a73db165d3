/*
 * Shows the scenario command list as grid cells. It holds a reference to the list it is given, not
 * a copy, so any change to that list appears once the grid is redrawn. Each cell gets a label and
 * an icon: a row with id 0 shows the add icon, a pin row is labeled with the pin name and an icon
 * chosen by its package's modes and status, and a package row is labeled with the package name and
 * an icon chosen by its packmode and first pin.
 */
package com.dravavik.bms.bmsv4_mrsmart.Senario;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_CommandSerario;
import com.dravavik.bms.bmsv4_mrsmart.R;

import java.util.ArrayList;

public class Grid_Command extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's list itself; ActManageSenario passes program._gridCommandSenario.
     */
    ArrayList<Model_CommandSerario> _gridList;

    public Grid_Command(Context context, ArrayList<Model_CommandSerario> gridList) {
        this.context = context;
        _gridList = gridList;
    }

    @Override
    public int getCount() {
        return _gridList.size();
    }

    /**
     * This returns null and getItemId returns 0, so click handlers must look up rows by position
     * in the list instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call, and convertView is never reused.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.grid_commandsenario, null);
        TextView lbllabel = (TextView) gridView.findViewById(R.id.lblLabel);
        TextView lblcommand = (TextView) gridView.findViewById(R.id.lblcommand);
        // Only rows with a nonzero id are real commands. They need either tblPackage_Pin or
        // tblPackage set, because the branch reads one of the two without a null check.
        if (_gridList.get(position).id != 0) {
            if (_gridList.get(position).tblPackage_Pin != null)
                lbllabel.setText(_gridList.get(position).tblPackage_Pin.Name);
            else
                lbllabel.setText(_gridList.get(position).tblPackage.PackName);
            lblcommand.setText(_gridList.get(position).commanttext);
        } else lbllabel.setText("افزودن");
        // The font is loaded from assets for each cell, and only the label gets it.
        Typeface font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        lbllabel.setTypeface(font);
        lbllabel.setTextSize(12);
        ImageView _img = (ImageView) gridView.findViewById(R.id.imgicon);
        // Icon choice: id 0 gets the plus icon. For pin rows, "0" (or "0;0;0" for relay and RGB)
        // means off, and any other status means on.
        if (_gridList.get(position).id == 0)
            _img.setImageResource(R.drawable.plus);
        else {
            if (_gridList.get(position).tblPackage_Pin != null) {
                // RELAY
                if (_gridList.get(position).tblPackage_Pin.tblpack.packmode == 0 && _gridList.get(position).tblPackage_Pin.tblpack.Mode1 <= 1) {
                    if (_gridList.get(position).tblPackage_Pin.Status.equals("0") || _gridList.get(position).tblPackage_Pin.Status.equals("0;0;0"))
                        _img.setImageResource(R.drawable.light_off);
                    else
                        _img.setImageResource(R.drawable.light_on);

                }
                // THERMOSTAT
                else if (_gridList.get(position).tblPackage_Pin.tblpack.Mode1 == 3) {
                    if (MainActivity.Theme)
                        _img.setColorFilter(Color.rgb(255, 255, 255));
                    if (_gridList.get(position).tblPackage_Pin.Status.equals("0"))
                        _img.setImageResource(R.drawable.termoostat_off);
                    else
                        _img.setImageResource(R.drawable.termoostat_on);

                }

                // if rgb
                else if (_gridList.get(position).tblPackage_Pin.tblpack.Mode1 == 4) {
                    if (_gridList.get(position).tblPackage_Pin.Status.equals("0") || _gridList.get(position).tblPackage_Pin.Status.equals("0;0;0"))
                        _img.setImageResource(R.drawable.rgb_off);
                    else
                        _img.setImageResource(R.drawable.rgb_on);
                }

                // IR & SPLIT
                else if (_gridList.get(position).tblPackage_Pin.tblpack.Mode1 == 5) {
                    if (_gridList.get(position).tblPackage_Pin.mode == 0) {
                        if (_gridList.get(position).tblPackage_Pin.Status.equals("0"))
                            _img.setImageResource(R.drawable.split_off);
                        else
                            _img.setImageResource(R.drawable.split_on);

                    } else if (_gridList.get(position).tblPackage_Pin.mode == 1) {
                        if (_gridList.get(position).tblPackage_Pin.Status.equals("0"))
                            _img.setImageResource(R.drawable.multi_off);
                        else
                            _img.setImageResource(R.drawable.multi_on);

                    } else if (_gridList.get(position).tblPackage_Pin.mode == 2) {
                        if (MainActivity.Theme)
                            _img.setColorFilter(Color.rgb(255, 255, 255));
                        _img.setImageResource(R.drawable.remote_ir);
                    }
                }

            } else {
                // Package rows take their state from Pin[0], so the package needs at least one
                // pin. packmode 1 gives a valve icon and 3 a curtain icon; other values keep the
                // default image.
                if (_gridList.get(position).tblPackage.packmode == 1) {
                    if (_gridList.get(position).tblPackage.Pin[0].Status.equals("0"))
                        _img.setImageResource(R.drawable.valve_off);
                    else
                        _img.setImageResource(R.drawable.valve_on);
                } else if (_gridList.get(position).tblPackage.packmode == 3) {
                    if (_gridList.get(position).tblPackage.Pin[0].Status.equals("0"))
                        _img.setImageResource(R.drawable.curtain_off);
                    else
                        _img.setImageResource(R.drawable.curtain_on);

                }
            }
        }

        return gridView;
    }
}
