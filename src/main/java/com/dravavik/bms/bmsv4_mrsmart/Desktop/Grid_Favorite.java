/*
 * Adapts an array of Model_Favorite entries for a grid, where each entry wraps either a single
 * device pin (tblPackage_Pin) or a whole package (tblPackage), with the pin taking priority when
 * both are set. getView names the cell from whichever one is set, then picks an on or off icon
 * from the device kind codes and the current status string, often choosing a white variant in
 * landscape. tblPackage must be non-null whenever tblPackage_Pin is null.
 */
package com.dravavik.bms.bmsv4_mrsmart.Desktop;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Favorite;
import com.dravavik.bms.bmsv4_mrsmart.R;

public class Grid_Favorite extends BaseAdapter {
    private Context context;
    Model_Favorite[] _gridList;

    public Grid_Favorite(Context context,Model_Favorite[] _gridList) {
        this.context = context;
        this._gridList=_gridList;
    }

    @Override
    public int getCount() {
        return _gridList.length;
    }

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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a new grid__favorite cell, so every icon and filter choice below
        // starts from the layout's defaults.
        View view =inflater.inflate(R.layout.grid__favorite, null);
        TextView lblLabel =view.findViewById(R.id.lblLabelfavorite);
        if(_gridList[position].tblPackage_Pin !=null){
            lblLabel.setText(_gridList[position].tblPackage_Pin.Name);
        }else {
            lblLabel.setText(_gridList[position].tblPackage.PackName);
        }

        Typeface nazanin= Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/b-nazanin.ttf");
        Typeface mitra= Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BMITRA.TTF");
        Typeface bold= Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");
        Typeface vazir= Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        lblLabel.setTypeface(vazir);

        ImageView imgicon=view.findViewById(R.id.imgiconfavorite);

        if(_gridList[position].tblPackage_Pin !=null){

            // A pin whose package has packmode 0 and a Mode1 of at most 1 or exactly 8 is drawn as
            // a light, with the white filter applied first. Both "0" and "0;0;0" count as off and
            // any other status counts as on, and landscape switches to the white drawables.
            if (_gridList[position].tblPackage_Pin.tblpack.packmode==0 && (_gridList[position].tblPackage_Pin.tblpack.Mode1<=1 || _gridList[position].tblPackage_Pin.tblpack.Mode1==8) ){
                    imgicon.setColorFilter(Color.rgb(255,255,255));
                    if (!_gridList[position].tblPackage_Pin.Status.equals("0") && !_gridList[position].tblPackage_Pin.Status.equals("0;0;0")){
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            imgicon.setImageResource(R.drawable.light_on_white);
                        }else {
                            imgicon.setImageResource(R.drawable.light_on);
                        }
                    }else {
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            imgicon.setImageResource(R.drawable.light_off_white);
                        }else {
                            imgicon.setImageResource(R.drawable.light_off);
                        }
                    }
            }else if (_gridList[position].tblPackage_Pin.tblpack.Mode1==3){
                imgicon.setColorFilter(Color.rgb(255,255,255));
                // Unlike the light and colour branches, only "0" counts as off here, so a status
                // of "0;0;0" shows the on icon.
                if (_gridList[position].tblPackage_Pin.Status.equals("0")){
                    imgicon.setImageResource(R.drawable.termoostat_off);
                }else {
                    imgicon.setImageResource(R.drawable.termoostat_on);
                }
            }else if (_gridList[position].tblPackage_Pin.tblpack.Mode1==4){
                // Mode1 4 uses the same off test as lights, "0" or "0;0;0", but leaves the colour
                // filter untouched.
                if (!_gridList[position].tblPackage_Pin.Status.equals("0") && !_gridList[position].tblPackage_Pin.Status.equals("0;0;0")){
                    imgicon.setImageResource(R.drawable.rgb_on);
                }else {
                    imgicon.setImageResource(R.drawable.rgb_off);
                }
            }else if (_gridList[position].tblPackage_Pin.tblpack.Mode1==5){
                // For Mode1 5, the pin's own mode picks the icon family: 0 for split and 1 for
                // multi. Any other mode sets no image.
                if(_gridList[position].tblPackage_Pin.mode==0){
                    if (_gridList[position].tblPackage_Pin.Status.equals("0")){
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            imgicon.setImageResource(R.drawable.split_off_white);
                        }else {
                            imgicon.setImageResource(R.drawable.split_off);
                        }
                    }else  {
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            imgicon.setImageResource(R.drawable.split_on_light);
                        }else {
                            imgicon.setImageResource(R.drawable.split_on);
                        }
                    }
                }else if(_gridList[position].tblPackage_Pin.mode==1){
                    if (_gridList[position].tblPackage_Pin.Status.equals("0")){
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            imgicon.setImageResource(R.drawable.multi_off_white);
                        }else {
                            imgicon.setImageResource(R.drawable.multi_off);
                        }
                    }else  {
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            imgicon.setImageResource(R.drawable.multi_on_white);
                        }else {
                            imgicon.setImageResource(R.drawable.multi_on);
                        }
                    }
                }
            }else if (_gridList[position].tblPackage_Pin.tblpack.Mode1==12){
                    // Mode1 12 chooses the drawable by pin number, with separate pairs for pin 1,
                    // pin 2 and any other pin. The white filter is set only in the off state, so
                    // on icons get no filter from this code.
                    if (_gridList[position].tblPackage_Pin.Status.equals("0")){
                        imgicon.setColorFilter(Color.rgb(255,255,255));
                        if (_gridList[position].tblPackage_Pin.pin==1){
                            imgicon.setImageResource(R.drawable.ab_off);
                        }else if (_gridList[position].tblPackage_Pin.pin==2){
                            imgicon.setImageResource(R.drawable.mottor_off);
                        }else {
                            imgicon.setImageResource(R.drawable.tond_off);
                        }
                    }else  {
                        if (_gridList[position].tblPackage_Pin.pin==1){
                            imgicon.setImageResource(R.drawable.ab_on);
                        }else if (_gridList[position].tblPackage_Pin.pin==2){
                            imgicon.setImageResource(R.drawable.mottor_on);
                        }else {
                            imgicon.setImageResource(R.drawable.tond_on);
                        }
                    }
            }

        }else {

            // A package is shown by the status of its first pin only, so Pin must hold at least
            // one element. packmode values other than 1 and 3 set no image.
            if (_gridList[position].tblPackage.packmode==1){ // Valve
                if (_gridList[position].tblPackage.Pin[0].Status.equals("0")){
                    imgicon.setImageResource(R.drawable.valve_off);
                }else  {
                    imgicon.setImageResource(R.drawable.valve_on);
                }
            }else if (_gridList[position].tblPackage.packmode==3){ // Curtain
                if (_gridList[position].tblPackage.Pin[0].Status.equals("0")){
                    // Curtain icons, like light, split and multi icons, switch to white drawables
                    // in landscape, whereas valve, thermostat and colour icons look the same in
                    // both orientations.
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        imgicon.setImageResource(R.drawable.curtain_off_white);
                    }else {
                        imgicon.setImageResource(R.drawable.curtain_off);
                    }
                }else  {
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        imgicon.setImageResource(R.drawable.curtain_on_white);
                    }else {
                        imgicon.setImageResource(R.drawable.curtain_on);
                    }
                }
            }
        }
        return view;
    }
}
