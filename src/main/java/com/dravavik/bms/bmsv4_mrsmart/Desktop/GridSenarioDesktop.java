/*
 * Shows the same kind of Model_senario array as a compact grid, each grid_senario_desktop cell
 * holding only the entry's name and an icon. getCount gives the array length, and getView builds a
 * fresh cell for whichever position it is asked for.
 */
package com.dravavik.bms.bmsv4_mrsmart.Desktop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.Model_senario;
import com.dravavik.bms.bmsv4_mrsmart.R;

public class GridSenarioDesktop extends BaseAdapter {
    private Context context;
    Model_senario[] _gridList;

    public GridSenarioDesktop(Context context, Model_senario[] _gridList) {
        this.context = context;
        this._gridList = _gridList;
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

        View view =inflater.inflate(R.layout.grid_senario_desktop, null);
        TextView lblLabel =view.findViewById(R.id.lblLabel);

        lblLabel.setText(this._gridList[position].name);

        ImageView imgicon=view.findViewById(R.id.imgicon);
        // Mode 0 entries get the calendar icon, and every other mode falls back to the manual
        // icon, the same rule GridSenario uses for its icons.
        if (_gridList[position].mode==0){
            imgicon.setImageResource(R.drawable.clender_icon);
        }else {
            imgicon.setImageResource(R.drawable.manual_icon);
        }

        return view;
    }
}
