/*
 * Adapter for a room's pins: each cell shows a label and an icon chosen from the pin's package
 * codes and its status string. Rows that have tblPackage_Pin use its Name, its tblpack packmode
 * and Mode1, and its own mode, pin and Status. Rows without it fall back to tblPackage, its
 * PackName and the status of its first pin. In most branches a status of "0" means the off icon.
 * Combinations that match no branch keep whatever image the layout provides.
 */
package com.dravavik.bms.bmsv4_mrsmart.Desktop;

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
import com.dravavik.bms.bmsv4_mrsmart.Model.ModeltblRoomsPin;
import com.dravavik.bms.bmsv4_mrsmart.R;

public class GridRoomPins extends BaseAdapter{
    private Context context;
    ModeltblRoomsPin[] _gridList ;

    public GridRoomPins(Context c, ModeltblRoomsPin[] roomPins) {
        context = c;
        _gridList = roomPins;
    }

    @Override
    public int getCount() {
        return _gridList.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated for each call, so no colour filter set for one position can carry
        // over to another.
        View listViewItem  = inflater.inflate(R.layout.grid_roompins,null);
        TextView labelView = (TextView)listViewItem.findViewById(R.id.lblLabel);
        Typeface nazanin = Typeface.createFromAsset(context.getApplicationContext().getAssets(),"fonts/b-nazanin.ttf");
        Typeface mitra = Typeface.createFromAsset(context.getApplicationContext().getAssets(),"fonts/BMITRA.TTF");
        Typeface bold = Typeface.createFromAsset(context.getApplicationContext().getAssets(),"fonts/BTitrBd.ttf");
        Typeface vazir = Typeface.createFromAsset(context.getApplicationContext().getAssets(),"fonts/vazir.ttf");

        labelView.setTypeface(vazir);
        ImageView imageview=(ImageView) listViewItem.findViewById(R.id.imgicon);
        // Rows without tblPackage_Pin take the else branch, which needs tblPackage to be non-null
        // with at least one entry in Pin.
        if(_gridList[i].tblPackage_Pin!=null) {
            labelView.setText(_gridList[i].tblPackage_Pin.Name);

            // This branch needs packmode 0 and a Mode1 of 0, 1 or 8 (or any negative value).
            // Either "0" or "0;0;0" counts as off. With Mode1 2 and packmode 0 no branch below
            // matches either, so no icon is set.
            if (_gridList[i].tblPackage_Pin.tblpack.packmode == 0 && (_gridList[i].tblPackage_Pin.tblpack.Mode1 <= 1 ||_gridList[i].tblPackage_Pin.tblpack.Mode1 == 8)) {
                // When MainActivity.Theme is true the icon is tinted white; otherwise it keeps its
                // own colours.
                if (MainActivity.Theme)
                    imageview.setColorFilter(Color.rgb(255, 255, 255));
                if (_gridList[i].tblPackage_Pin.Status.equals("0") || _gridList[i].tblPackage_Pin.Status.equals("0;0;0"))
                    imageview.setImageResource(R.drawable.light_off);
                else
                    imageview.setImageResource(R.drawable.light_on);

            } else if (_gridList[i].tblPackage_Pin.tblpack.Mode1 == 3) {
                if (MainActivity.Theme)
                    imageview.setColorFilter(Color.rgb(255, 255, 255));
                // Only "0" means off here, so a status of "0;0;0" shows termoostat_on.
                if (_gridList[i].tblPackage_Pin.Status.equals("0"))
                    imageview.setImageResource(R.drawable.termoostat_off);
                else
                    imageview.setImageResource(R.drawable.termoostat_on);
            } else if (_gridList[i].tblPackage_Pin.tblpack.Mode1 == 4){
                // Here both "0" and "0;0;0" count as off.
                if (_gridList[i].tblPackage_Pin.Status.equals("0") || _gridList[i].tblPackage_Pin.Status.equals("0;0;0"))
                    imageview.setImageResource(R.drawable.rgb_off);
                else
                    imageview.setImageResource(R.drawable.rgb_on);

            }else if (_gridList[i].tblPackage_Pin.tblpack.Mode1 == 5) {
                // For Mode1 5 the pin's own mode picks split, multi or remote_ir. Mode 2 shows
                // remote_ir whatever the status, and any other mode sets no icon.
                if (_gridList[i].tblPackage_Pin.mode == 0) {
                    if (_gridList[i].tblPackage_Pin.Status.equals("0"))
                        imageview.setImageResource(R.drawable.split_off);
                    else
                        imageview.setImageResource(R.drawable.split_on);

                } else if (_gridList[i].tblPackage_Pin.mode == 1) {
                    if (_gridList[i].tblPackage_Pin.Status.equals("0"))
                        imageview.setImageResource(R.drawable.multi_off);
                    else
                        imageview.setImageResource(R.drawable.multi_on);

                } else if (_gridList[i].tblPackage_Pin.mode == 2) {
                    if (MainActivity.Theme)
                        imageview.setColorFilter(Color.rgb(255, 255, 255));
                    imageview.setImageResource(R.drawable.remote_ir);
                }
            } else if (_gridList[i].tblPackage_Pin.tblpack.Mode1 == 12) {
                // The white tint is applied to every off icon in this branch, whatever the theme;
                // the on branch applies no tint.
                if (_gridList[i].tblPackage_Pin.Status.equals("0")) {
                    imageview.setColorFilter(Color.rgb(255,255,255));
                    // In mode 1 the pins are numbered from 1, and in mode 0 from 0. For example,
                    // mode 1 pin 1 and mode 0 pin 0 both give ab_off, and any higher pin gives
                    // tond_off. Other mode values set no icon.
                    if(_gridList[i].tblPackage_Pin.mode==1){
                        if(_gridList[i].tblPackage_Pin.pin==1)
                            imageview.setImageResource(R.drawable.ab_off);
                        else if(_gridList[i].tblPackage_Pin.pin==2)
                            imageview.setImageResource(R.drawable.mottor_off);
                        else
                            imageview.setImageResource(R.drawable.tond_off);
                    }
                    else if(_gridList[i].tblPackage_Pin.mode==0){
                        if(_gridList[i].tblPackage_Pin.pin==0)
                            imageview.setImageResource(R.drawable.ab_off);
                        else if(_gridList[i].tblPackage_Pin.pin==1)
                            imageview.setImageResource(R.drawable.mottor_off);
                        else
                            imageview.setImageResource(R.drawable.tond_off);
                    }

                }
                else{
                    // Same mapping as the off branch above, using the _on drawables instead.
                    if(_gridList[i].tblPackage_Pin.mode==1){
                        if(_gridList[i].tblPackage_Pin.pin==1)
                            imageview.setImageResource(R.drawable.ab_on);
                        else if(_gridList[i].tblPackage_Pin.pin==2)
                            imageview.setImageResource(R.drawable.mottor_on);
                        else
                            imageview.setImageResource(R.drawable.tond_on);
                    }
                    else if(_gridList[i].tblPackage_Pin.mode==0){
                        if(_gridList[i].tblPackage_Pin.pin==0)
                            imageview.setImageResource(R.drawable.ab_on);
                        else if(_gridList[i].tblPackage_Pin.pin==1)
                            imageview.setImageResource(R.drawable.mottor_on);
                        else
                            imageview.setImageResource(R.drawable.tond_on);
                    }

                }
            }else if (_gridList[i].tblPackage_Pin.tblpack.Mode1 == 15) {

                // Mode1 15 treats only "0" as off and uses speaker_icon for every other status.
                if (_gridList[i].tblPackage_Pin.Status.equals("0"))
                    imageview.setImageResource(R.drawable.speaker_off);
                else
                    imageview.setImageResource(R.drawable.speaker_icon);

            }
        }else{
            // Only packmode 1 (valve) and 3 (curtain) choose an icon here, both from the status of
            // Pin[0]. Other packmodes set only the label.
            labelView.setText(_gridList[i].tblPackage.PackName);
            if (_gridList[i].tblPackage.packmode == 1) {
                if (_gridList[i].tblPackage.Pin[0].Status.equals("0"))
                    imageview.setImageResource(R.drawable.valve_off);
                else
                    imageview.setImageResource(R.drawable.valve_on);

            }else if (_gridList[i].tblPackage.packmode == 3) {
                if (_gridList[i].tblPackage.Pin[0].Status.equals("0"))
                    imageview.setImageResource(R.drawable.curtain_off);
                else
                    imageview.setImageResource(R.drawable.curtain_on);

            }
        }
        // The finished cell is returned, always newly built, with the label font set to vazir.
        return listViewItem;
    }
}
