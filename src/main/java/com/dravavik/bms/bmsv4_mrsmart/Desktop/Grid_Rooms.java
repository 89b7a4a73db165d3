/*
 * Adapts an array of ModeltblGroupRooms entries for a grid, each cell showing the room id, its
 * name, its icon tinted with SelectInBlack, and a device-count line. getView inflates a fresh
 * grid_rooms cell for each position it is asked for, with icon used as a drawable resource id.
 */
package com.dravavik.bms.bmsv4_mrsmart.Desktop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.ModeltblGroupRooms;
import com.dravavik.bms.bmsv4_mrsmart.R;

public class Grid_Rooms extends BaseAdapter {
    private Context context;
    ModeltblGroupRooms[] _gridList;

    public Grid_Rooms(Context context, ModeltblGroupRooms[] _gridList) {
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

        View view =inflater.inflate(R.layout.grid_rooms, null);
        TextView lblgid=view.findViewById(R.id.lblid);
        // The id is converted with String.valueOf because setText given a bare int would treat it
        // as a string resource id.
        lblgid.setText(String.valueOf(_gridList[position].id));

        TextView lblLabel =view.findViewById(R.id.grid_item_label);
        lblLabel.setText(_gridList[position].name);
        ImageView imgicon=view.findViewById(R.id.grid_item_image);
        imgicon.setImageResource(_gridList[position].icon);
        imgicon.setColorFilter(context.getResources().getColor(R.color.SelectInBlack	));
        TextView lblport=view.findViewById(R.id.grid_item_Text_Port);
        // The count is the length of the entry's Pin array followed by a fixed Persian word, so
        // three pins gives "3 " plus that word. A null array leaves the line empty rather than
        // showing 0.
        if(_gridList[position].Pin !=null){
            lblport.setText(String.valueOf(_gridList[position].Pin.length) + " ابزار");
        }else {
            lblport.setText("");
        }


        LinearLayout lnrSub=view.findViewById(R.id.lnrSub);


        return view;
    }
}
