/*
 * An adapter that shows an array of Mode_tblASK records as grid cells. getCount reports the array
 * length. For each position, getView inflates a new grid_ask cell, puts the record's code in
 * lblLabel, and sets the Vazir font on lblname. The record's mode then picks both a fixed label
 * prefix and an icon. getItem and getItemId give null and 0 for every position, so callers must
 * index their own array rather than ask the adapter.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.Mode_tblASK;
import com.dravavik.bms.bmsv4_mrsmart.R;

public  class Grid_ask extends BaseAdapter {
    /**
     * The constructor stores this array reference without copying it, so later changes to its
     * elements appear when cells are next drawn.
     */
    Mode_tblASK[] _gridList;
    private final Context context;
    public Grid_ask(Context context,Mode_tblASK[] values) {
        this.context = context;
        this._gridList = values;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;
        // convertView is never reused, so every call builds a fresh cell and looks up its three
        // views again.
        gridView= layoutInflater.inflate(R.layout.grid_ask, null);
        TextView textView = (TextView) gridView.findViewById(R.id.lblLabel);
        TextView name = (TextView) gridView.findViewById(R.id.lblname);
        textView.setText(_gridList[position].code);

        // The font is loaded from the app's assets folder on each getView call.
        Typeface font =Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        name.setTypeface(font);
        name.setTextSize(12);
        ImageView imageView = (ImageView)gridView.findViewById(R.id.imgicon);
        // Modes 0 to 11 each set a prefix followed by the record's name in parentheses. For
        // example, mode 3 with name "A" gives the fixed text, then " (A )", with the remote_alarm
        // icon. Modes 2 to 5 share remote_alarm, and 8 to 10 share water_ask. Any other mode
        // leaves lblname and the icon as the layout defines them.
        if (_gridList[position].mode==0) {
            name.setText("ریموت روشنایی (" + _gridList[position].name + " )");
            imageView.setImageResource(R.drawable.remote_light_icon);
        }
        else if (_gridList[position].mode==1) {
            name.setText("چشمی دزدگیر (" + _gridList[position].name + " )");
            imageView.setImageResource(R.drawable.pir_ask);
        }
        else if (_gridList[position].mode==2) {
            name.setText("ریموت دزدگیر ( قفل ) ("+ _gridList[position].name+" )");
            imageView.setImageResource(R.drawable.remote_alarm);
        }
        else if (_gridList[position].mode==3) {
            name.setText("ریموت دزدگیر ( باز ) ("+ _gridList[position].name+" )");
            imageView.setImageResource(R.drawable.remote_alarm);
        }
        else if (_gridList[position].mode==4) {
            name.setText("ریموت دزدگیر ( آژیر ) ("+ _gridList[position].name+" )");
            imageView.setImageResource(R.drawable.remote_alarm);
        }
        else if (_gridList[position].mode==5) {
            name.setText("ریموت دزدگیر ( قطع صدا ) ("+ _gridList[position].name+" )");
            imageView.setImageResource(R.drawable.remote_alarm);
        }
        else if (_gridList[position].mode==6) {
            name.setText("اعلام اضطرار ("+ _gridList[position].name+" )");
            imageView.setImageResource(R.drawable.sos_ask);
        }
        else if (_gridList[position].mode==7) {
            name.setText("سنسور دود ("+ _gridList[position].name+" )");
            imageView.setImageResource(R.drawable.smoke_ask);
        }
        else if (_gridList[position].mode==8) {
            name.setText("سنسور نشت آب ("+ _gridList[position].name+" )");
            imageView.setImageResource(R.drawable.water_ask);
        }
        else if (_gridList[position].mode==9) {
            name.setText("سنسور گاز شهری ("+ _gridList[position].name+" )");
            imageView.setImageResource(R.drawable.water_ask);
        }
        else if (_gridList[position].mode==10) {
            name.setText("مگنت درب و پنجره ("+ _gridList[position].name+" )");
            imageView.setImageResource(R.drawable.water_ask);
        }
        else if (_gridList[position].mode==11) {
            name.setText("سنسور تشخیص حرکت  ("+ _gridList[position].name+" )");
            imageView.setImageResource(R.drawable.pir_ask);
        }

        return gridView;
    }

    @Override
    public int getCount() {
        // Each array element becomes one cell; a null array would throw here.
        return _gridList.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return  0;
    }

}
