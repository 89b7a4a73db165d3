/*
 * Adapts an array of ModelTblUser records to a grid. getCount reports the array length, and
 * getView inflates a fresh grid_user cell for each position. Each cell puts the username in one
 * label, tagged with the record id, and first_name in another, then tints the icon white. The
 * constructor keeps the array reference it is given, so callers show new data by building a new
 * adapter over the new array.
 */
package com.dravavik.bms.bmsv4_mrsmart.User;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblUser;
import com.dravavik.bms.bmsv4_mrsmart.R;

public class Grid_User extends BaseAdapter {
    private Context context;
    ModelTblUser[] _gridList;

    public Grid_User(Context context,ModelTblUser[] userList)
    {
        this.context = context;
        this._gridList=userList;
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

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new view is inflated on every call and convertView is not used, so each cell is
            // built from scratch.
            View gridView = inflater.inflate(R.layout.grid_user, null);
            TextView lblUser = (TextView) gridView.findViewById(R.id.lblLabel);
            lblUser.setText(_gridList[position].username);
        lblUser.setTag(_gridList[position].id);

            TextView lblName = (TextView) gridView.findViewById(R.id.lblUsername);
            lblName.setText(_gridList[position].first_name);

            lblUser.setTextSize(12);

            ImageView imgicon = (ImageView) gridView.findViewById(R.id.imgicon);
            imgicon.setColorFilter(Color.rgb(255, 255, 255));


        return gridView;
    }
}
