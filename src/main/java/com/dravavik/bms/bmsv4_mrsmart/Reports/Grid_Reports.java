/*
 * Supplies a GridView with one cell per report in the list it is given, and counts cells by that
 * list's size. Each getView call inflates a new cell and writes the report's title, time and date
 * into the first label and its text into the second. It sets both labels in the Vazir font and
 * shows one fixed icon.
 */
package com.dravavik.bms.bmsv4_mrsmart.Reports;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.Model_tblReport;
import com.dravavik.bms.bmsv4_mrsmart.R;

import java.util.ArrayList;

public class Grid_Reports extends BaseAdapter {
    private Context context;
    ArrayList<Model_tblReport> _gridList;

    /**
     * Keeps a reference to the caller's list, not a copy, so the cell count follows that list's
     * current size.
     */
    public Grid_Reports(Context context, ArrayList<Model_tblReport> gridList) {
        this.context = context;
        this._gridList = gridList;
    }

    @Override
    public int getCount() {
        return _gridList.size();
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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid = inflater.inflate(R.layout.grid_senario, null);

        TextView lblLabel = (TextView) grid.findViewById(R.id.lblLabel);
        TextView lblcommand = (TextView) grid.findViewById(R.id.lblcommand);

        // For a title A, time T and date D, the label reads "A ( T  D )", with two spaces between
        // the time and the date.
        lblLabel.setText(_gridList.get(i).title + " ( " + _gridList.get(i).time + "  " + _gridList.get(i).date + " )");
        lblcommand.setText(_gridList.get(i).text);
        Typeface BNazanin = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/b-nazanin.ttf");
        Typeface Vazir = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        Typeface BTitrBd = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");

        lblLabel.setTypeface(Vazir);
        lblcommand.setTypeface(Vazir);

        ImageView imgicon = (ImageView) grid.findViewById(R.id.imgicon);
        // Every cell gets the same light_off image, whatever the report.
        imgicon.setImageResource(R.drawable.light_off);

        return grid;
    }

}
