/*
 * Turns a list of scenario command entries into grid cells, each with a label, a command text and
 * an icon chosen from the entry's device state. An entry whose id is 0 is drawn as the add cell,
 * with a plus icon and no command text. Other entries take their label from the pin's Name when a
 * pin is set, and from the package's PackName otherwise. The icon comes from a chain of mode and
 * status checks on the pin's pack or, when there is no pin, on the package's first pin. The
 * adapter keeps the caller's list by reference, so the caller's changes to it show when cells are
 * next drawn.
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
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_CommandSerarioTMP;
import com.dravavik.bms.bmsv4_mrsmart.R;

import java.util.ArrayList;

public class Grid_CommandTMP  extends BaseAdapter {
    private Context context;
    /**
     * Backing list: getCount reports its size, and getView indexes it directly by position instead
     * of going through getItem.
     */
    ArrayList<Model_CommandSerarioTMP> _gridList;

    public Grid_CommandTMP(Context c, ArrayList<Model_CommandSerarioTMP> list) {
        context = c;
        _gridList=list;
    }
    /**
     * Returns null for every position; cell data is read straight from _gridList in getView.
     */
    public Object getItem(int position) {
        return null;
    }
    public long getItemId(int position) {
        return 0;
    }
    public int getCount() {
        return _gridList.size();
    }
    // inflate a new cell view for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new cell is inflated on every call and convertView is never reused, so no state
        // carries over from a recycled cell.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // get Activity Layout
        View gridView = inflater.inflate(R.layout.grid_commandsenario, null);



        TextView lblLabel= (TextView) gridView.findViewById(R.id.lblLabel);

        TextView lblcommand= (TextView) gridView.findViewById(R.id.lblcommand);



        // An id of 0 marks the add placeholder; its command text keeps whatever the layout holds.
        if(_gridList.get(position).id !=0){
            if(_gridList.get(position).tblPackage_Pin!=null){
                lblLabel.setText(_gridList.get(position).tblPackage_Pin.Name);
            }else {
                lblLabel.setText(_gridList.get(position).tblPackage.PackName);
            }


            lblcommand.setText(_gridList.get(position).commanttext);
        }
        else
            lblLabel.setText("افزودن");


        // The font is loaded from assets on every call and set only on the label, with the size
        // fixed at 12.
        Typeface tf = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        lblLabel.setTypeface(tf);
        lblLabel.setTextSize(12);
        // get object from layout
        ImageView imageView = (ImageView) gridView.findViewById(R.id.imgicon);
        if(_gridList.get(position).id ==0)
            imageView.setImageResource(R.drawable.plus);
        else{
            if(_gridList.get(position).tblPackage_Pin!=null){




                // For pin entries, packmode 0 with Mode1 at most 1 is treated as a light: it shows
                // on unless Status is exactly "0" or "0;0;0", so "1;0;0" counts as on; Mode1
                // values 3, 4 and 5 are checked next, and any other value keeps the layout's
                // default image.
                if (_gridList.get(position).tblPackage_Pin.tblpack.packmode  == 0  && _gridList.get(position).tblPackage_Pin.tblpack.Mode1<=1) {
                    if (!_gridList.get(position).tblPackage_Pin.Status.equals("0") &&!_gridList.get(position).tblPackage_Pin.Status.equals("0;0;0"))
                        imageView.setImageResource(R.drawable.light_on);
                    else
                        imageView.setImageResource(R.drawable.light_off);

                } else if (_gridList.get(position).tblPackage_Pin.tblpack.Mode1  == 3) {
                    // With MainActivity.Theme true, a white tint is applied before the thermostat
                    // icon is set; the same tint is used for the IR remote icon below.
                    if (MainActivity.Theme)
                        imageView.setColorFilter(Color.rgb(255, 255, 255));
                    if (_gridList.get(position).tblPackage_Pin.Status.equals("0"))
                        imageView.setImageResource(R.drawable.termoostat_off);
                    else
                        imageView.setImageResource(R.drawable.termoostat_on);
                }  else if (_gridList.get(position).tblPackage_Pin.tblpack.Mode1  == 4) {
                    // RGB pins use the same on/off rule as lights, so a Status of "0;0;0" shows as
                    // off.
                    if (!_gridList.get(position).tblPackage_Pin.Status.equals("0") &&!_gridList.get(position).tblPackage_Pin.Status.equals("0;0;0"))
                        imageView.setImageResource(R.drawable.rgb_on);
                    else
                        imageView.setImageResource(R.drawable.rgb_off);
                } else if (_gridList.get(position).tblPackage_Pin.tblpack.Mode1  == 5) {
                    // For Mode1 5, the pin's own mode picks the icon family: 0 gives split and 1
                    // gives multi, both on/off by Status "0", and 2 gives the IR remote icon with
                    // no state; any other mode leaves the default image.
                    if (_gridList.get(position).tblPackage_Pin.mode == 0) {
                        if (_gridList.get(position).tblPackage_Pin.Status.equals("0"))
                            imageView.setImageResource(R.drawable.split_off);
                        else
                            imageView.setImageResource(R.drawable.split_on);
                    } else if (_gridList.get(position).tblPackage_Pin.mode == 1) {
                        if (_gridList.get(position).tblPackage_Pin.Status.equals("0"))
                            imageView.setImageResource(R.drawable.multi_off);
                        else
                            imageView.setImageResource(R.drawable.multi_on);
                    } else if (_gridList.get(position).tblPackage_Pin.mode == 2) {
                        if (MainActivity.Theme)
                            imageView.setColorFilter(Color.rgb(255, 255, 255));
                        imageView.setImageResource(R.drawable.remote_ir);
                    }
                }
            }
            else {
                // Package entries look only at Pin[0].Status: packmode 1 gives valve icons, 3
                // gives curtain icons, and any other packmode keeps the layout's default image.
                if(_gridList.get(position).tblPackage.packmode ==1){
                    if(_gridList.get(position).tblPackage.Pin[0].Status.equals("0"))
                        imageView.setImageResource(R.drawable.valve_off);
                    else
                        imageView.setImageResource(R.drawable.valve_on);
                }else if(_gridList.get(position).tblPackage.packmode == 3){
                    if(_gridList.get(position).tblPackage.Pin[0].Status.equals("0"))
                        imageView.setImageResource(R.drawable.curtain_off);
                    else
                        imageView.setImageResource(R.drawable.curtain_on);
                }
            }
        }


        return gridView;
    }
}
