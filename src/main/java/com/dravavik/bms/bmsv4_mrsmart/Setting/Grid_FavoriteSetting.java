/*
 * Adapter that renders favorite items as grid cells, each with a name label and an icon chosen
 * from the item's device type and current status. An item points either to a single pin
 * (tblPackage_Pin) or to a whole package (tblPackage). Pins are classified by their package's
 * packmode and Mode1, packages by their own packmode and first pin's status. Every getView call
 * inflates a new cell and loads the font from assets.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.content.Context;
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

public class Grid_FavoriteSetting extends BaseAdapter {
    private Context context;
    /**
     * Array held as passed in by the caller and indexed directly by position.
     */
    Model_Favorite[] _gridList;

    public Grid_FavoriteSetting(Context context, Model_Favorite[] gridList) {

        this.context = context;
        this._gridList = gridList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid;
        // convertView is not used, so every call inflates a new cell.
        grid = inflater.inflate(R.layout.grid_light, null);

        TextView textView = (TextView) grid.findViewById(R.id.lblLabel);
        // Pin items show the pin name and package items the package name, so each item needs at
        // least one of the two references set.
        if (_gridList[position].tblPackage_Pin != null)
            textView.setText(_gridList[position].tblPackage_Pin.Name);
        else
            textView.setText(_gridList[position].tblPackage.PackName);

        Typeface fontavarm = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        textView.setTypeface(fontavarm);


        ImageView imageView = (ImageView) grid.findViewById(R.id.imgicon);

        if (_gridList[position].tblPackage_Pin != null) {
            // Light icons cover packmode 0 with Mode1 of 0 or 1; a pin whose Mode1 matches none of
            // the branches below keeps the layout's default image.
            if (_gridList[position].tblPackage_Pin.tblpack.packmode == 0 && _gridList[position].tblPackage_Pin.tblpack.Mode1 <= 1)
            {

                // Both "0" and "0;0;0" show the off icon; any other status text shows the on icon.
                if (_gridList[position].tblPackage_Pin.Status.equals("0") || _gridList[position].tblPackage_Pin.Status.equals("0;0;0")) {
                    imageView.setImageResource(R.drawable.light_off);

                } else {
                    imageView.setImageResource(R.drawable.light_on);
                }

            } else if (_gridList[position].tblPackage_Pin.tblpack.Mode1 == 3) {
                // The white color filter is applied only in the Mode1 3 branch.
                imageView.setColorFilter(Color.rgb(255, 255, 255));
                if (_gridList[position].tblPackage_Pin.Status.equals("0")) {
                    imageView.setImageResource(R.drawable.termoostat_off);
                } else {
                    imageView.setImageResource(R.drawable.termoostat_on);
                }

            }else if (_gridList[position].tblPackage_Pin.tblpack.Mode1 == 4)
            {

                if (_gridList[position].tblPackage_Pin.Status.equals("0") || _gridList[position].tblPackage_Pin.Status.equals("0;0;0")) {
                    imageView.setImageResource(R.drawable.rgb_off);

                } else {
                    imageView.setImageResource(R.drawable.rgb_on);
                }

            }else if (_gridList[position].tblPackage_Pin.tblpack.Mode1 == 5) {

                // For Mode1 5 the pin's own mode picks the icon set: 0 selects the split icons, 1
                // the multi icons, and any other mode sets no image.
                if (_gridList[position].tblPackage_Pin.mode == 0) {
                    if (_gridList[position].tblPackage_Pin.Status.equals("0"))
                        imageView.setImageResource(R.drawable.split_off);
                    else
                        imageView.setImageResource(R.drawable.split_on);
                }
                else if (_gridList[position].tblPackage_Pin.mode == 1) {
                    if (_gridList[position].tblPackage_Pin.Status.equals("0"))
                        imageView.setImageResource(R.drawable.multi_off);
                    else
                        imageView.setImageResource(R.drawable.multi_on);
                }
            }else if (_gridList[position].tblPackage_Pin.tblpack.Mode1 == 12) {
                if (_gridList[position].tblPackage_Pin.Status.equals("0")){
                    // For Mode1 12 the pin number picks the icon: pin 1 and pin 2 each have their
                    // own icons, and every other pin uses a third pair.
                    if (_gridList[position].tblPackage_Pin.pin == 1)
                        imageView.setImageResource(R.drawable.ab_off);
                    else if (_gridList[position].tblPackage_Pin.pin == 2)
                        imageView.setImageResource(R.drawable.mottor_off);
                    else
                        imageView.setImageResource(R.drawable.tond_off);
                    }

                else {
                    if (_gridList[position].tblPackage_Pin.pin == 1)
                        imageView.setImageResource(R.drawable.ab_on);
                    else if (_gridList[position].tblPackage_Pin.pin == 2)
                        imageView.setImageResource(R.drawable.mottor_on);
                    else
                        imageView.setImageResource(R.drawable.tond_on);

                }
            }
        }
        else {


            // Package items use the status of Pin[0], so the array must not be empty; only
            // packmode 1 and 3 set an icon.
            if (_gridList[position].tblPackage.packmode == 1)
            {
                if (_gridList[position].tblPackage.Pin[0].Status.equals("0"))
                    imageView.setImageResource(R.drawable.valve_off);
                else
                    imageView.setImageResource(R.drawable.valve_on);
            } else if (_gridList[position].tblPackage.packmode == 3) {
                if (_gridList[position].tblPackage.Pin[0].Status.equals("0"))
                    imageView.setImageResource(R.drawable.curtain_off);
                else
                    imageView.setImageResource(R.drawable.curtain_on);
            }
        }


        return grid;
    }

    @Override
    public int getCount() {
        // The count follows the array length, so every position passed to getView indexes
        // _gridList directly.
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
}
