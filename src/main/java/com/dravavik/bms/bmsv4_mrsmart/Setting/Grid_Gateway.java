/*
 * Adapter that turns a list of gateway models into grid cells, each showing the gateway's name and
 * a home icon. The list is held by reference, so getCount follows its current size. Each getView
 * call inflates a new grid_light cell and fills it from the model at that position.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Gateway;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.util.ArrayList;

public class Grid_Gateway extends BaseAdapter {
    ArrayList<Model_Gateway> _gridList;
    private Context context;

    public Grid_Gateway(Context c, ArrayList<Model_Gateway> list) {
        context = c;
        _gridList = list;
    }

    public int getCount() {
        return _gridList.size();
    }

    public Object getItem(int position) {
        // getItem yields null and getItemId 0 for every position, so a cell's identity lives only
        // in the label tag set in getView.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid;

        grid = inflater.inflate(R.layout.grid_light, null);

        TextView text = grid.findViewById(R.id.lblLabel);
        text.setText(_gridList.get(position).name);
        // The tag packs the gateway as "id,local_ip" in one string; splitting it at the first
        // comma gives the id, then the local address.
        text.setTag(_gridList.get(position).id + "," + _gridList.get(position).local_ip);
        text.setTextSize(12);

        ImageView imageView = grid.findViewById(R.id.imgicon);

        // gateways other than the default one are tinted white
        if (program.defaultid != _gridList.get(position).id) {
            imageView.setColorFilter(Color.rgb(255, 255, 255));
        }
        imageView.setImageResource(R.drawable.home_icon);

        return grid;


    }
}
