/*
 * Adapts an array of Model_senario entries for a grid, giving each cell a name, a line saying when
 * or how the entry runs, and an icon. getCount reports the array length, and each getView call
 * inflates a new grid_senario cell and reads only the entry at that position, so the array must be
 * non-null and positions must stay in range.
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

public class GridSenario extends BaseAdapter {
    private Context context;
    Model_senario[] _gridList;

    public GridSenario(Context context,Model_senario[] _gridList) {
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

        View view =inflater.inflate(R.layout.grid_senario, null);
        TextView lblLabel =view.findViewById(R.id.lblLabel);
        TextView lblcommand =view.findViewById(R.id.lblcommand);

        lblLabel.setText(this._gridList[position].name);

        // mode picks the description: 2 gives a fixed manual-run text, 0 gives run_time followed
        // by dateofweek, and any other value gives the name of the linked tblAsk433 entry plus
        // dateofweek, so that field must be non-null for those modes.
        if (_gridList[position].mode==2){
            lblcommand.setText("اجرا به صورت دستی توسط کاربر");
        }else if (_gridList[position].mode==0){
            lblcommand.setText("ساعت : "+_gridList[position].run_time+" در روزهای : "+_gridList[position].dateofweek);
        }else {
            lblcommand.setText("رویداد : "+_gridList[position].tblAsk433.name+ " در روزهای : "+_gridList[position].dateofweek);
        }

        ImageView imgicon=view.findViewById(R.id.imgicon);
        // The icon test is not the same as the text test: only mode 0 gets the calendar icon,
        // while mode 2 and every other mode share the manual icon.
        if (_gridList[position].mode==0){
            imgicon.setImageResource(R.drawable.clender_icon);
        }else {
            imgicon.setImageResource(R.drawable.manual_icon);
        }

        return view;
    }
}
