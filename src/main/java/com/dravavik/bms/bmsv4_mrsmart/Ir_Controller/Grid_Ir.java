/*
 * Shows each ModelTblpackagepin of a caller-supplied list as a grid cell with its Name label and
 * an icon. The icon is picked from the pin's package Mode1, then its mode, pin number and Status
 * string. The list is kept by reference, so getCount follows whatever the caller later adds to or
 * clears from it. irController builds a new adapter over the shared program list each time that
 * list changes.
 */
package com.dravavik.bms.bmsv4_mrsmart.Ir_Controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblpackagepin;
import com.dravavik.bms.bmsv4_mrsmart.R;

import java.util.ArrayList;

public class Grid_Ir extends BaseAdapter {

    /**
     * Caller-owned list; its size is the grid's item count, and every getView call indexes it by
     * position, so entries must stay non-null.
     */
    ArrayList<ModelTblpackagepin> _gridList;
    private Context context;

    public Grid_Ir(Context c, ArrayList<ModelTblpackagepin> gridList) {
        context = c;
        _gridList = gridList;
    }




    @Override
    public int getCount() {
        return _gridList.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;
        // Each call inflates a new grid_light cell and fills it from the entry at this position.
        gridView = li.inflate(R.layout.grid_light,null);
        final TextView label = (TextView)gridView.findViewById(R.id.lblLabel);
        label.setText(_gridList.get(position).Name);
         // Stores "id,Status" on the label for whoever reads the tag, e.g. id 7 with Status "1"
         // gives "7,1".
         label.setTag(_gridList.get(position).id+","+_gridList.get(position).Status);
        final Typeface nazaninFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/b-nazanin.ttf");
        final Typeface vazirFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        final Typeface titrFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");
        // Of the three typefaces loaded, only vazir is applied, at text size 12.
        label.setTypeface(vazirFont);
        label.setTextSize(12);
        ImageView icon = (ImageView)gridView.findViewById(R.id.imgicon);

        // Split icons for Mode1 5: mode 0 picks the split pair and mode 1 the multi pair. Status
        // "0" means off and any other string means on. Other mode values set no image, so the
        // layout's default image stays.
        if (_gridList.get(position).tblpack.Mode1 == 5) {
            if (_gridList.get(position).mode == 0) {
                if (_gridList.get(position).Status.equals("0"))
                    icon.setImageResource(R.drawable.split_off);
                else
                    icon.setImageResource(R.drawable.split_on);
            }
            else if (_gridList.get(position).mode == 1) {
                if (_gridList.get(position).Status.equals("0"))
                    icon.setImageResource(R.drawable.multi_off);
                else
                    icon.setImageResource(R.drawable.multi_on);
            }
        }
        else if (_gridList.get(position).tblpack.Mode1 == 3) {
            // The white colour filter is set before the image, and it tints both the on and off
            // thermostat icons. Status must be non-null, since equals is called on it.
            icon.setColorFilter(Color.rgb(255, 255, 255));
            if (_gridList.get(position).Status.equals("0"))
                icon.setImageResource(R.drawable.termoostat_off);
            else
              icon.setImageResource(R.drawable.termoostat_on);
        }

        else if (_gridList.get(position).tblpack.Mode1 == 12) {
            // For Mode1 12, only Status "0" or "1" sets an image; any other value keeps the
            // layout's default. Only the "0" branch adds the white filter.
            if (_gridList.get(position).Status.equals("0")) {
                icon.setColorFilter(Color.rgb(255, 255, 255));

                // The pin number that selects the icon depends on mode. In mode 1, pin 1 gives ab
                // and pin 2 gives mottor. In modes 0 and 2, pin 0 gives ab and pin 1 gives mottor.
                // Every other pin gives tond. Example: mode 0 with pin 1 shows mottor_off, while
                // mode 1 with pin 1 shows ab_off.
                if (_gridList.get(position).mode == 1) {
                    if (_gridList.get(position).pin == 1)
                        icon.setImageResource(R.drawable.ab_off);
                    else if (_gridList.get(position).pin == 2)
                        icon.setImageResource(R.drawable.mottor_off);
                    else
                        icon.setImageResource(R.drawable.tond_off);
                }
                else if (_gridList.get(position).mode == 0)
                {
                    if (_gridList.get(position).pin == 0)
                        icon.setImageResource(R.drawable.ab_off);
                    else if (_gridList.get(position).pin == 1)
                        icon.setImageResource(R.drawable.mottor_off);
                    else
                        icon.setImageResource(R.drawable.tond_off);
                }
                else if (_gridList.get(position).mode == 2)
                {
                    if (_gridList.get(position).pin == 0)
                        icon.setImageResource(R.drawable.ab_off);
                    else if (_gridList.get(position).pin == 1)
                        icon.setImageResource(R.drawable.mottor_off);
                    else
                        icon.setImageResource(R.drawable.tond_off);
                }
            }
            else if (_gridList.get(position).Status.equals("1")) {
                // Same pin-to-icon mapping as the off branch, but with the _on drawables and no
                // colour filter.
                if (_gridList.get(position).mode == 1) {
                    if (_gridList.get(position).pin == 1)
                        icon.setImageResource(R.drawable.ab_on);
                    else if (_gridList.get(position).pin == 2)
                        icon.setImageResource(R.drawable.mottor_on);
                    else
                        icon.setImageResource(R.drawable.tond_on);
                }
                else if (_gridList.get(position).mode == 0)
                {
                    if (_gridList.get(position).pin == 0)
                        icon.setImageResource(R.drawable.ab_on);
                    else if (_gridList.get(position).pin == 1)
                        icon.setImageResource(R.drawable.mottor_on);
                    else
                        icon.setImageResource(R.drawable.tond_on);
                }
                else if (_gridList.get(position).mode == 2)
                {
                    if (_gridList.get(position).pin == 0)
                        icon.setImageResource(R.drawable.ab_on);
                    else if (_gridList.get(position).pin == 1)
                        icon.setImageResource(R.drawable.mottor_on);
                    else
                        icon.setImageResource(R.drawable.tond_on);
                }
            }
        }

        // A Mode1 value other than 3, 5 or 12 returns the cell with only its label set.
        return gridView;

    }
}
