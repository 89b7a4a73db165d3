/*
 * Feeds a list of Model_DesktopIcon shortcuts to a grid, each cell showing a label, a tinted
 * drawable and, in landscape, a coloured tile. Each getView call inflates a grid_desktop cell,
 * first refreshes the screen measurements in the instance fields through
 * setRealDeviceSizeInPixels, then fills the cell from the list entry at that position. getCount
 * follows the list's current size, since the list is held by reference.
 */
package com.dravavik.bms.bmsv4_mrsmart.Desktop;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.Model_DesktopIcon;
import com.dravavik.bms.bmsv4_mrsmart.R;

import java.util.ArrayList;

public class Grid_Desktop extends BaseAdapter{
    private Context context;
    ArrayList<Model_DesktopIcon> _gridList;
    double screenInches;
    int mWidthPixels,mHeightPixels;



    public Grid_Desktop(Context context, ArrayList<Model_DesktopIcon> _gridList) {
        this.context = context;
        this._gridList= _gridList;
    }

    @Override
    public int getCount() {
        return _gridList.size();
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

        View view =inflater.inflate(R.layout.grid_desktop, null);
        setRealDeviceSizeInPixels();
        LinearLayout lnrMainGrid=view.findViewById(R.id.lnrMainGrid);
        lnrMainGrid.setLayoutParams(lnrMainGrid.getLayoutParams());
        TextView lblLabel =view.findViewById(R.id.lblLabel);
        lblLabel.setText(_gridList.get(position).Name);
        // The command name is stored on the label as its tag, so code that holds this view can
        // read it back with getTag.
        lblLabel.setTag(_gridList.get(position).CommandName);
        Typeface nazanin= Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/b-nazanin.ttf");
        Typeface mitra= Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BMITRA.TTF");
        Typeface bold= Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");
        Typeface vazir= Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/vazir.ttf");
        lblLabel.setTypeface(vazir);

        ImageView imgicon=view.findViewById(R.id.imgicon);
        // IconName is used directly as a drawable resource id, and the default tint comes from the
        // naranji colour resource.
        imgicon.setImageResource(_gridList.get(position).IconName);
        imgicon.setColorFilter(context.getResources().getColor(R.color.naranji));

        // In landscape on API 16 and up the cell becomes a filled tile: the entry's color string
        // becomes the background through Color.parseColor, which throws on a format it does not
        // recognise. The text and icon turn white, replacing the earlier tint, and the text size
        // becomes 16 sp.
        if (context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE && Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN){
            lnrMainGrid.setBackgroundColor(Color.parseColor(_gridList.get(position).color));
            lblLabel.setTextColor(Color.parseColor("#FFFFFF"));
            imgicon.setColorFilter(Color.parseColor("#FFFFFF"));
           lblLabel.setTextSize(16);
        }
        return view;
    }

    /**
     * Starts from getMetrics, whose size can leave out system decorations, then overrides it with
     * the full display size where the platform offers one. A failed reflective call leaves the
     * earlier values in place.
     */
    private void setRealDeviceSizeInPixels() {

        WindowManager windowManager =(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics() ;
        display.getMetrics(metrics);

        mWidthPixels = metrics.widthPixels ;
        mHeightPixels = metrics.heightPixels ;

        // On API 14 to 16 the raw size comes from getRawWidth and getRawHeight, which are reached
        // by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ){

            try {
                mWidthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                mHeightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            }
            catch (Exception ignored){
            }
        }

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){

            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                mWidthPixels = realSize.x;
                mHeightPixels = realSize.y;
            }
            catch (Exception ignored){
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Width and height in inches are each the pixel count over dots per inch, and the diagonal
        // follows by Pythagoras. For example, 1080 x 1920 px at 440 dpi gives about 2.45 and 4.36
        // inches, for a diagonal of about 5.0 inches.
        double x = Math.pow(mWidthPixels/dm.xdpi,2);
        double y = Math.pow(mHeightPixels/dm.ydpi,2);
        screenInches = Math.sqrt(x+y);
    }
}
