/*
 * Shows the shared output-device list as a grid of labelled icons. getCount reads the live size of
 * the list it was given, and getView fills each cell from the item at that position. Each cell
 * shows PackName in a font loaded from assets. It picks the curtain_off or curtain_on drawable
 * from the first pin's status.
 */
package com.dravavik.bms.bmsv4_mrsmart.Parde;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.ModelOutput_Device;
import com.dravavik.bms.bmsv4_mrsmart.R;

import java.util.ArrayList;

public class Grid_Parde extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so changes made to the caller's list show up in the grid the next time it
     * lays out.
     */
    ArrayList<ModelOutput_Device> _gridList;

    public Grid_Parde(Context context, ArrayList<ModelOutput_Device> gridList) {
        this.context = context;
        this._gridList = gridList;
    }

    @Override
    public int getCount() {
        return _gridList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so callers index the backing list by
        // position, as actParde does.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled cell is reused and only a null convertView is inflated, so every field below
        // must be set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_parde, null);
        }
        TextView textView = (TextView) convertView
                .findViewById(R.id.lblLabel);
        textView.setText(_gridList.get(i).PackName);
        // The tag joins id and first-pin status with a comma: for example, id 7 with Status "1"
        // gives "7,1". Pin must have at least one entry with a non-null Status.
        textView.setTag(_gridList.get(i).id + "," + _gridList.get(i).Pin[0].Status);
        Typeface tfViewLight = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");
        textView.setTypeface(tfViewLight);
        textView.setTextSize(12);
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.imgicon);
        // Only the exact string "0" selects curtain_off, and any other status value, such as "1"
        // or "2", selects curtain_on.
        if (_gridList.get(i).Pin[0].Status.equals("0")) {
            imageView.setImageResource(R.drawable.curtain_off);
        } else {
            imageView.setImageResource(R.drawable.curtain_on);
        }
        return convertView;
    }

}
