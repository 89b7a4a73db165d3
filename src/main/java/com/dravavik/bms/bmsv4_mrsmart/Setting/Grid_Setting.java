/*
 * Adapter for the settings grid, where each cell is a grid_setting layout showing a setting's name
 * in the vazir face plus its icon. The model's Image field is passed directly to setImageResource
 * as a drawable resource id. The list is held by reference and read on every getCount and getView
 * call.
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

import com.dravavik.bms.bmsv4_mrsmart.Model.ModelSetting;
import com.dravavik.bms.bmsv4_mrsmart.R;

import java.util.ArrayList;

public class Grid_Setting extends BaseAdapter {
    ArrayList<ModelSetting> _gridSetting;
    private Context context;

    public Grid_Setting(Context c, ArrayList<ModelSetting> listSetting) {
        context = c;
        _gridSetting = listSetting;
    }

    public int getCount() {
        return _gridSetting.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid;

        grid = inflater.inflate(R.layout.grid_setting, null);

        TextView text = grid.findViewById(R.id.lblLabel);
        text.setText(_gridSetting.get(position).Name);
        // The tag carries the setting id as a boxed object. Because getItem returns null and
        // getItemId 0, this tag is the cell's only link back to its model.
        text.setTag(_gridSetting.get(position).id);
        Typeface nazanin = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/b-nazanin.ttf");
        Typeface vazir = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        Typeface titr = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");

        text.setTypeface(vazir);
        text.setTextSize(12);


        ImageView imageView = grid.findViewById(R.id.imgicon);
        // Image must hold a drawable resource id, because it is handed straight to
        // setImageResource.
        imageView.setImageResource(_gridSetting.get(position).Image);
        return grid;


    }
}
