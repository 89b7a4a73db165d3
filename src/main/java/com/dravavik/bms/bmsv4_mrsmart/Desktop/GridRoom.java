/*
 * Adapter that draws one grid cell per room group, showing the group's name and its icon resource.
 * In landscape, each cell's background colour comes from a fixed twelve-entry palette chosen by
 * position. getView inflates a fresh cell for every position and ignores the recycled view it is
 * passed.
 */
package com.dravavik.bms.bmsv4_mrsmart.Desktop;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.ModeltblGroupRooms;
import com.dravavik.bms.bmsv4_mrsmart.R;

public class GridRoom extends BaseAdapter{
    private Context context;
    ModeltblGroupRooms[] _gridList;
    /**
     * Twelve colours, indexed by the cell's position modulo the palette size.
     */
    String[] color={"#d16dcb","#1e7783","#d85429","#9ab468","#f4a5c4","#6ae66f","#6b5f9f","#d11875","#e36f04","#6b3688","#d0aed3","#70c1ec"};

    public GridRoom(Context c, ModeltblGroupRooms[] rooms) {
        context = c;
        _gridList = rooms;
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

        // The convertView argument is ignored, so every call inflates a new cell.
        View listViewItem  = inflater.inflate(R.layout.grid_room,null);
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            LinearLayout linear = (LinearLayout) listViewItem.findViewById(R.id.lnrromm);
            // colors repeat once the palette runs out
            int colorIndex = i % color.length;
            // Position 13, for example, gives 13 % 12 = 1, the same colour as position 1.
            linear.setBackgroundColor(Color.parseColor(color[colorIndex]));
        }

        TextView roomname=(TextView)listViewItem.findViewById(R.id.txtRoomName);
        roomname.setText(_gridList[i].name);
        ImageView roomicon=(ImageView)listViewItem.findViewById(R.id.imgRoomIcon);
        // icon is used directly as a drawable resource id.
        roomicon.setImageResource(_gridList[i].icon);
        return listViewItem;
    }
}
