/*
 * Adapter for a grid of Model_radio entries, where each cell shows the entry's Name and the
 * drawable resource id stored in its Icon field. Like the local music adapter, it inflates a new
 * cell for every position without reusing convertView, and it keeps the caller's list by
 * reference. getItem and getItemId return fixed values, so callers index the list themselves.
 */
package com.dravavik.bms.bmsv4_mrsmart.music;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.Model_radio;
import com.dravavik.bms.bmsv4_mrsmart.R;

import java.util.ArrayList;

public class Grid_music_radio extends BaseAdapter {
    private Context context;
    double screenInches;
    int mWidthPixels;
    int mHeightPixels;
    ArrayList<Model_radio> _gridList;

    public Grid_music_radio(Context c, ArrayList<Model_radio> gridList) {
        context = c;
        _gridList = gridList;
    }

    @Override
    public int getCount() {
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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The cell is inflated without a parent, so the root's XML layout_ attributes are not
        // applied against the grid.
        View grid = inflater.inflate(R.layout.grid_music_radio, null);

        LinearLayout lnrGrid = grid.findViewById(R.id.lnrMainGrid);
        ViewGroup.LayoutParams layoutParams = lnrGrid.getLayoutParams();
        lnrGrid.setLayoutParams(layoutParams);

        TextView txtGridCaption = grid.findViewById(R.id.lblLabel);
        txtGridCaption.setText(_gridList.get(position).Name);

        // The typefaces are loaded from assets on every getView call; only the face from
        // fonts/vazir.ttf is applied to the caption.
        Typeface BNazanin = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/b-nazanin.ttf");
        Typeface BMitraTF = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BMITRA.TTF");
        Typeface BTitrBd = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");
        Typeface Iransans = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        txtGridCaption.setTypeface(Iransans);

        ImageView imgIcon = grid.findViewById(R.id.imgicon);
        // Icon holds a drawable resource id, which is passed straight to the ImageView without any
        // mapping.
        imgIcon.setImageResource(_gridList.get(position).Icon);

        return grid;
    }

}
