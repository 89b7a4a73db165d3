/*
 * Supplies a GridView of icons to choose from, one cell per Model_DesktopIcon in the list it is
 * given. Each getView call inflates a new cell and shows the item's Name in the Vazir font. It
 * also shows the item's IconName drawable, tinted with the naranji color.
 */
package com.dravavik.bms.bmsv4_mrsmart.Selecter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.Model_DesktopIcon;
import com.dravavik.bms.bmsv4_mrsmart.R;

import java.util.ArrayList;

public class Grid_SelectIcon extends BaseAdapter {
    private Context context;
     ArrayList<Model_DesktopIcon> _gridList;
    double screenInches;
    int mWidthPixels,mHeightPixels;


    /**
     * Keeps a reference to the caller's list, so getCount reflects that list's current size.
     */
    public Grid_SelectIcon(Context context, ArrayList<Model_DesktopIcon> gridList) {
        this.context = context;
        this._gridList=gridList;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid = inflater.inflate(R.layout.grid_selecticon, null);
        TextView textView = (TextView) grid.findViewById(R.id.lblLabel);
        textView.setText(_gridList.get(position).Name);

        Typeface AF = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/b-nazanin.ttf");
        Typeface ABMITRA = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BMITRA.TTF");
        Typeface ATTB = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");
        Typeface AFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        textView.setTypeface(AFont);

        ImageView imageView = (ImageView)grid.findViewById(R.id.imgicon);
        // IconName is passed as a drawable resource id.
        imageView.setImageResource(_gridList.get(position).IconName);
        // setColorFilter with a plain color uses SRC_ATOP mode, so every opaque pixel of the icon
        // takes that color and only the transparency is kept.
        imageView.setColorFilter(context.getResources().getColor(R.color.naranji));
        return grid;
    }

}
