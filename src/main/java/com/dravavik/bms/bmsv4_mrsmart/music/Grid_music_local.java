/*
 * Adapter that turns a list of Model_MusicFiles into grid cells, each with a caption and an icon
 * chosen by the item's Mode. getView inflates a fresh cell for every position and ignores
 * convertView, so no cell is reused. The caption shows Name and carries title as its tag, which
 * lets code that holds the view read it back. The list is kept by reference, so the grid shows
 * changes to it the next time it redraws or a new adapter is set.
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

import com.dravavik.bms.bmsv4_mrsmart.Model.Model_MusicFiles;
import com.dravavik.bms.bmsv4_mrsmart.R;

import java.util.ArrayList;

public class Grid_music_local extends BaseAdapter {
    private Context context;
    double screenInches;
    int mWidthPixels;
    int mHeightPixels;
    ArrayList<Model_MusicFiles> _gridList;

    public Grid_music_local(Context c, ArrayList<Model_MusicFiles> gridList) {
        context = c;
        _gridList = gridList;
    }

    @Override
    public int getCount() {
        return _gridList.size();
    }

    /**
     * Returns null for every position, so callers read items straight from the list they passed
     * in, as actBluetooth does with program._gridMusic.
     */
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

        // The cell is inflated without a parent, so the root's layout_ attributes from the XML are
        // not applied against the grid.
        View grid = inflater.inflate(R.layout.grid_music_local, null);

        LinearLayout lnrGrid = grid.findViewById(R.id.lnrMainGrid);
        ViewGroup.LayoutParams layoutParams = lnrGrid.getLayoutParams();
        lnrGrid.setLayoutParams(layoutParams);

        TextView txtGridCaption = grid.findViewById(R.id.lblLabel);
        txtGridCaption.setText(_gridList.get(position).Name);
        txtGridCaption.setTag(_gridList.get(position).title);

        // The typefaces are read from the assets folder each time a cell is built; the caption
        // uses the face loaded from fonts/vazir.ttf.
        Typeface BNazanin = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/b-nazanin.ttf");
        Typeface BMitraTF = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BMITRA.TTF");
        Typeface BTitrBd = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");
        Typeface Iransans = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        txtGridCaption.setTypeface(Iransans);

        ImageView imgIcon = grid.findViewById(R.id.imgicon);
        // Mode selects the icon: 1 gives mp3_icon, 0 folder_icon, 2 music_folder_back and 10
        // bluetooth_icon, which is the value actBluetooth assigns to paired devices. Any other
        // value keeps the image set in the layout.
        if (_gridList.get(position).Mode==1)
            imgIcon.setImageResource(R.drawable.mp3_icon);
        else if (_gridList.get(position).Mode==0)
            imgIcon.setImageResource(R.drawable.folder_icon);
        else if (_gridList.get(position).Mode==2)
            imgIcon.setImageResource(R.drawable.music_folder_back);
        else if (_gridList.get(position).Mode==10)
            imgIcon.setImageResource(R.drawable.bluetooth_icon);

        return grid;
    }
}
