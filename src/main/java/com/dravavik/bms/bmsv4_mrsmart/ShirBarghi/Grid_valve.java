/*
 * Adapter that fills a GridView with one cell per entry of the list it is given. Each cell shows
 * the entry's PackName and an icon picked from the first pin's Status. The label's tag carries
 * "id,status" so that a click handler can read both values back from the view alone.
 */
package com.dravavik.bms.bmsv4_mrsmart.ShirBarghi;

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

public class Grid_valve extends BaseAdapter {
    private Context context;
    /**
     * Stored as the list reference the constructor receives, so getCount and getView always read
     * whatever that list currently holds.
     */
    ArrayList<ModelOutput_Device> _gridList ;

    public Grid_valve(Context context,ArrayList<ModelOutput_Device> gridList ) {
        this.context = context;
        _gridList =gridList;
    }

    @Override
    public int getCount() {
        return _gridList.size() ;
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
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridViewAndroid;
        // A recycled cell is reused as it is; only a brand-new cell is inflated, and every field
        // is then overwritten below.
        if (convertView == null) {

            // get layout from grid_parde.xml
            gridViewAndroid = inflater.inflate(R.layout.grid_parde, null);
        } else {
            gridViewAndroid = convertView;
        }

        // set value into textview
        TextView textView = (TextView) gridViewAndroid.findViewById(R.id.lblLabel);
        textView.setText(_gridList.get(position).PackName);
        // Tag format is id, comma, first pin status: an id of 7 with status "1" gives "7,1", which
        // the click handler splits at the comma.
        textView.setTag(_gridList.get(position).id+","+_gridList.get(position).Pin[0].Status);
        Typeface custom_title_Font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");
        textView.setTypeface(custom_title_Font);
        textView.setTextSize(12);
        ImageView imageView = (ImageView) gridViewAndroid.findViewById(R.id.imgicon);
        // Only the exact string "0" shows valve_off and any other value shows valve_on; Status
        // must be non-null because equals is called on it.
        if(_gridList.get(position).Pin[0].Status.equals("0"))
            imageView.setImageResource(R.drawable.valve_off);
        else
            imageView.setImageResource(R.drawable.valve_on);

        return gridViewAndroid;
    }
}
