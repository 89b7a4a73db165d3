/*
 * Turns a list of package pins into grid cells, each inflated from the grid_light layout with the
 * pin's name as its label and an icon picked from the pin's package modes and status. The label's
 * tag carries "id,status" so that a click handler can read the pin and its current state from the
 * clicked view.
 */
package com.dravavik.bms.bmsv4_mrsmart.Light;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblpackagepin;
import com.dravavik.bms.bmsv4_mrsmart.R;

import java.util.ArrayList;

public class Grid_Light extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied; actLight passes program._gridPackagePin, so the cells show
     * whatever that shared list holds when getView runs.
     */
    ArrayList<ModelTblpackagepin> _gridList;

    //Constructor to initialize values
    public Grid_Light(Context context,ArrayList<ModelTblpackagepin> _gridList) {

        this.context = context;
        this._gridList = _gridList;
    }

    @Override
    public int getCount() {

        // One grid cell per pin in the list
        return _gridList.size();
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


            // convertView is not reused, so a fresh view is inflated for every position each time
            // the grid asks for one.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // get layout from grid_light.xml
            View gridView = inflater.inflate(R.layout.grid_light, null);

            // set value into textview
            TextView textView = (TextView) gridView
                    .findViewById(R.id.lblLabel);
            textView.setText(_gridList.get(position).Name);
            // tag holds "id,status" for the click handler
            textView.setTag(_gridList.get(position).id+","+_gridList.get(position).Status);
            textView.setTextSize(12);
            ImageView imageView = (ImageView) gridView
                .findViewById(R.id.imgicon);




                 // Plain lights are those with packmode 0 and Mode1 of 0, 1 or 8. They get a white
                 // colour filter and an on or off bulb. A status of "0" or "0;0;0" counts as off,
                 // while "1" or "255;0;0" counts as on.
                 if(_gridList.get(position).tblpack.packmode==0&&(_gridList.get(position).tblpack.Mode1<=1||_gridList.get(position).tblpack.Mode1==8))
                 {
                     imageView.setColorFilter(Color.rgb(255, 255, 255));
                     if(_gridList.get(position).Status.equals("0")||_gridList.get(position).Status.equals("0;0;0"))
                     {
                         imageView.setImageResource(R.drawable.light_off);
                     }
                     else {
                         imageView.setImageResource(R.drawable.light_on);
                     }

                 }
                 else if(_gridList.get(position).tblpack.Mode1==4)
                 {
                     if(_gridList.get(position).Status.equals("0")||_gridList.get(position).Status.equals("0;0;0"))
                     {
                         imageView.setImageResource(R.drawable.rgb_off);
                     }
                     else {
                         imageView.setImageResource(R.drawable.rgb_on);
                     }
                 }





        return gridView;
    }
}
