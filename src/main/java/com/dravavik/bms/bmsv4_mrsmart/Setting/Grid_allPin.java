/*
 * Adapter for the pin selector grid, where each ModelPinSelecter row wraps either one package pin
 * or a whole package. Each row is drawn in a grid_light cell with its name, a status-based icon,
 * and a highlighted background when selected. While drawing, selected rows are appended to the
 * shared program._tmpgridAllPin list. The icon rules repeat the room grid's type and status tests,
 * adding thermostat, IR remote and speaker cases and a mode-dependent pin numbering for Mode1 12.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelPinSelecter;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.util.ArrayList;

public class Grid_allPin extends BaseAdapter {
    /**
     * Selector rows held by reference; each element's IsSelect flag decides both its highlight and
     * whether it joins the shared selection list.
     */
    ArrayList<ModelPinSelecter> _gridList;
    private Context context;

    public Grid_allPin(Context c, ArrayList<ModelPinSelecter> list) {
        context = c;
        _gridList = list;
    }

    public int getCount() {
        return _gridList.size();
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

        grid = inflater.inflate(R.layout.grid_light, null);

        TextView text = grid.findViewById(R.id.lblLabel);


        // The label tag packs "id,status", using the pin's own Status for a single pin or the
        // first pin's Status for a whole package. For example, "17,0" is item 17 with status "0".
        // A package therefore needs at least one pin.
        if (_gridList.get(position).tblPackage_Pin != null) {
            text.setText(_gridList.get(position).tblPackage_Pin.Name);
            text.setTag(_gridList.get(position).tblPackage_Pin.id + "," + _gridList.get(position).tblPackage_Pin.Status);
        } else {
            text.setText(_gridList.get(position).tblPackage.PackName);
            text.setTag(_gridList.get(position).tblPackage.id + "," + _gridList.get(position).tblPackage.Pin[0].Status);
        }

        LinearLayout ll = grid.findViewById(R.id.lnrbg);

        // Drawing a selected row appends it to program._tmpgridAllPin once; drawing the same row
        // again leaves it there. Grid_GroupRooms clears the list before opening this selector.
        if (_gridList.get(position).IsSelect) {
            // Only selected rows get the border colour; every call inflates a new cell, so
            // unselected rows keep the layout's default background.
            ll.setBackgroundColor(ContextCompat.getColor(this.context, R.color.BorderColor));
            if (!program._tmpgridAllPin.contains(_gridList.get(position)))
                program._tmpgridAllPin.add(_gridList.get(position));
        }
        text.setTextSize(12);

        ImageView imageView = grid.findViewById(R.id.imgicon);


        if (_gridList.get(position).tblPackage_Pin != null) {
            // packmode 0 with Mode1 at most 1 shows light icons, off for "0" or "0;0;0". Otherwise
            // Mode1 3 shows a thermostat, 4 RGB, 5 split, multi or IR remote by pin mode, 12 one
            // of three icons by pin number, and 15 a speaker. Any other combination keeps the
            // layout icon.
            if (_gridList.get(position).tblPackage_Pin.tblpack.packmode == 0 &&
                    _gridList.get(position).tblPackage_Pin.tblpack.Mode1 <= 1) {
                if (_gridList.get(position).tblPackage_Pin.Status.equals("0") ||
                        _gridList.get(position).tblPackage_Pin.Status.equals("0;0;0")) {
                    imageView.setImageResource(R.drawable.light_off);

                } else {
                    imageView.setImageResource(R.drawable.light_on);
                }
            } else if (_gridList.get(position).tblPackage_Pin.tblpack.Mode1 == 3) {
                // With MainActivity.Theme set, the thermostat icon is tinted white. The filter is
                // set on the ImageView before the image, so it also applies to the resource chosen
                // next.
                if (MainActivity.Theme) {
                    imageView.setColorFilter(Color.rgb(255, 255, 255));
                }
                if (_gridList.get(position).tblPackage_Pin.Status.equals("0")) {
                    imageView.setImageResource(R.drawable.termoostat_off);
                } else {
                    imageView.setImageResource(R.drawable.termoostat_on);
                }

            } else if (_gridList.get(position).tblPackage_Pin.tblpack.Mode1 == 4) {


                if (!_gridList.get(position).tblPackage_Pin.Status.equals("0") && !_gridList.get(position).tblPackage_Pin.Status.equals("0;0;0")) {

                    imageView.setImageResource(R.drawable.rgb_on);
                } else {
                    imageView.setImageResource(R.drawable.rgb_off);
                }
            } else if (_gridList.get(position).tblPackage_Pin.tblpack.Mode1 == 5) {


                // Mode1 5 checks only "0" for off in modes 0 and 1.
                if (_gridList.get(position).tblPackage_Pin.mode == 0) {
                    if (_gridList.get(position).tblPackage_Pin.Status.equals("0")) {
                        imageView.setImageResource(R.drawable.split_off);
                    } else {
                        imageView.setImageResource(R.drawable.split_on);

                    }

                } else if (_gridList.get(position).tblPackage_Pin.mode == 1) {
                    if (_gridList.get(position).tblPackage_Pin.Status.equals("0")) {
                        imageView.setImageResource(R.drawable.multi_off);
                    } else {
                        imageView.setImageResource(R.drawable.multi_on);

                    }
                } else if (_gridList.get(position).tblPackage_Pin.mode == 2) {


                    // Pin mode 2 shows the IR remote icon whatever its Status, tinted white under
                    // the same theme flag as the thermostat.
                    if (MainActivity.Theme) {
                        imageView.setColorFilter(Color.rgb(255, 255, 255));
                    }
                    imageView.setImageResource(R.drawable.remote_ir);

                }
            } else if (_gridList.get(position).tblPackage_Pin.tblpack.Mode1 == 12) {


                // For Mode1 12 the pin number is read differently by mode. In mode 1, pins 1 and 2
                // pick ab and mottor; in mode 0, pins 0 and 1 do; any other pin number gives tond.
                // So pin 1 shows ab in mode 1 but mottor in mode 0. Modes other than 0 or 1 set no
                // icon.
                if (_gridList.get(position).tblPackage_Pin.Status.equals("0")) {
                    if (_gridList.get(position).tblPackage_Pin.mode == 1) {
                        if (_gridList.get(position).tblPackage_Pin.pin == 1) {
                            imageView.setImageResource(R.drawable.ab_off);
                        } else if (_gridList.get(position).tblPackage_Pin.pin == 2) {
                            imageView.setImageResource(R.drawable.mottor_off);
                        } else {
                            imageView.setImageResource(R.drawable.tond_off);
                        }


                    } else if (_gridList.get(position).tblPackage_Pin.mode == 0) {

                        if (_gridList.get(position).tblPackage_Pin.pin == 0) {
                            imageView.setImageResource(R.drawable.ab_off);
                        } else if (_gridList.get(position).tblPackage_Pin.pin == 1) {
                            imageView.setImageResource(R.drawable.mottor_off);
                        } else {
                            imageView.setImageResource(R.drawable.tond_off);
                        }
                    }

                } else {
                    if (_gridList.get(position).tblPackage_Pin.mode == 1) {
                        if (_gridList.get(position).tblPackage_Pin.pin == 1) {
                            imageView.setImageResource(R.drawable.ab_on);
                        } else if (_gridList.get(position).tblPackage_Pin.pin == 2) {
                            imageView.setImageResource(R.drawable.mottor_on);
                        } else {
                            imageView.setImageResource(R.drawable.tond_on);
                        }

                    } else if (_gridList.get(position).tblPackage_Pin.mode == 0) {
                        if (_gridList.get(position).tblPackage_Pin.pin == 0) {
                            imageView.setImageResource(R.drawable.ab_on);
                        } else if (_gridList.get(position).tblPackage_Pin.pin == 1) {
                            imageView.setImageResource(R.drawable.mottor_on);
                        } else {
                            imageView.setImageResource(R.drawable.tond_on);
                        }
                    }
                }
            } else if (_gridList.get(position).tblPackage_Pin.tblpack.Mode1 == 15) {

                // Speaker pins show speaker_off for "0" and the plain speaker icon for any other
                // status.
                if (_gridList.get(position).tblPackage_Pin.Status.equals("0")) {
                    imageView.setImageResource(R.drawable.speaker_off);
                } else {
                    imageView.setImageResource(R.drawable.speaker_icon);
                }

            }
        } else {
            // A whole package is judged by its first pin's Status: packmode 1 shows valve icons,
            // packmode 3 curtain icons, and any other packmode keeps the layout icon.
            if (_gridList.get(position).tblPackage.packmode == 1) {

                if (_gridList.get(position).tblPackage.Pin[0].Status.equals("0")) {
                    imageView.setImageResource(R.drawable.valve_off);
                } else {
                    imageView.setImageResource(R.drawable.valve_on);
                }
            } else if (_gridList.get(position).tblPackage.packmode == 3) {

                if (_gridList.get(position).tblPackage.Pin[0].Status.equals("0")) {
                    imageView.setImageResource(R.drawable.curtain_off);
                } else {
                    imageView.setImageResource(R.drawable.curtain_on);
                }
            }
        }


        return grid;


    }
}
