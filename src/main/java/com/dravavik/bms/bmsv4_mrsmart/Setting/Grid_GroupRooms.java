/*
 * Adapter that draws one grid cell per room group, showing its id, name, comment, pin count and a
 * row of slot views. Each slot shows one assigned pin or package with an icon chosen from its type
 * and status. Slots are the children of lnrSub in order, and assigned items fill them from index
 * 0. Tapping an assigned slot opens actRemovePinFromRoom for that item. Tapping the add slot
 * empties program._tmpgridAllPin, the same shared list Grid_allPin appends selected rows to, and
 * opens actSelectAllPin for the room.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Model.ModeltblGroupRooms;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Selecter.actSelectAllPin;
import com.dravavik.bms.bmsv4_mrsmart.program;

public class Grid_GroupRooms extends BaseAdapter {
    /**
     * Room group rows, kept by reference and indexed by the adapter position in every lookup and
     * in both click handlers.
     */
    ModeltblGroupRooms[] _gridList;
    private Context context;

    public Grid_GroupRooms(Context c, ModeltblGroupRooms[] list) {
        context = c;
        _gridList = list;
    }

    public int getCount() {
        return _gridList.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid;
        grid = inflater.inflate(R.layout.grid_output, null);
        final TextView lblid = grid.findViewById(R.id.lblid);
        lblid.setText(String.valueOf(_gridList[position].id));

        TextView text = grid.findViewById(R.id.grid_item_label);
        text.setText(_gridList[position].name);

        //textfont
        Typeface comment = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BMITRA.TTF");
        Typeface port = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/b-nazanin.ttf");
        Typeface name = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");

        // The name gets the bold title face loaded above; the comment and port faces go to the
        // comment and pin-count labels further down.
        text.setTypeface(name);
        text.setTextSize(12);



        ImageView imageView = grid.findViewById(R.id.grid_item_image);

        TextView lblcomment = grid.findViewById(R.id.grid_item_comment);
        lblcomment.setTypeface(comment);
        lblcomment.setTypeface(null, Typeface.ITALIC);
        lblcomment.setText(_gridList[position].comment);


        TextView lblPort = grid.findViewById(R.id.grid_item_Text_Port);
        lblPort.setTypeface(port);
        // The port label shows how many pins the room holds; a room with no Pin array shows an
        // empty string rather than 0.
        if (_gridList[position].Pin != null) {
            lblPort.setText(String.valueOf(_gridList[position].Pin.length));
        } else {
            lblPort.setText("");
        }


        imageView.setImageResource(R.drawable.rooms_icon);


        LinearLayout llsub = grid.findViewById(R.id.lnrSub);

        // Every child of lnrSub is cast to a slot LinearLayout whose child 0 is the icon ImageView
        // and child 1 the label TextView. The layout must supply at least one more slot than the
        // room has pins, because the add button takes the slot after the last one.
        LinearLayout[] slots = new LinearLayout[llsub.getChildCount()];

        for (int i = 0; i < llsub.getChildCount(); i++) {
            slots[i] = (LinearLayout) llsub.getChildAt(i);
        }
        // cn is declared outside the loop so that afterwards it holds the first unused slot index:
        // Pin.length, or 0 when Pin is null. For example, a room with 3 pins fills slots 0 to 2
        // and leaves cn at 3.
        int cn = 0;
        if (_gridList[position].Pin != null) {

            for (cn = 0; cn < _gridList[position].Pin.length; cn++) {

                TextView label = (TextView) slots[cn].getChildAt(1);
                // An entry is either a single package pin (tblPackage_Pin) or a whole package
                // (tblPackage), and the pin form wins when both are set. The slot tag is
                // "id,position,slot"; for example, "17,2,0" is item 17 in room row 2 at slot 0.
                if (_gridList[position].Pin[cn].tblPackage_Pin != null) {
                    label.setText(_gridList[position].Pin[cn].tblPackage_Pin.Name);
                    slots[cn].setTag(_gridList[position].Pin[cn].tblPackage_Pin.id + "," + position + "," + cn);
                } else {
                    label.setText(_gridList[position].Pin[cn].tblPackage.PackName);
                    slots[cn].setTag(_gridList[position].Pin[cn].tblPackage.id + "," + position + "," + cn);
                }

                ImageView img = (ImageView) slots[cn].getChildAt(0);

                if (_gridList[position].Pin[cn].tblPackage_Pin != null) {
                    // For a single pin, packmode 0 with Mode1 at most 1 shows the light icons, and
                    // a Status of "0" or "0;0;0" counts as off. Mode1 4 shows the RGB icons with
                    // the same off test. Any combination not matched here or below leaves the
                    // slot's layout icon unchanged.
                    if (_gridList[position].Pin[cn].tblPackage_Pin.tblpack.packmode == 0 &&
                            _gridList[position].Pin[cn].tblPackage_Pin.tblpack.Mode1 <= 1) {
                        if (_gridList[position].Pin[cn].tblPackage_Pin.Status.equals("0") ||
                                _gridList[position].Pin[cn].tblPackage_Pin.Status.equals("0;0;0")) {
                            img.setImageResource(R.drawable.light_off);

                        } else {
                            img.setImageResource(R.drawable.light_on);
                        }
                    } else if (_gridList[position].Pin[cn].tblPackage_Pin.tblpack.Mode1 == 4) {
                        if (!_gridList[position].Pin[cn].tblPackage_Pin.Status.equals("0") && !_gridList[position].Pin[cn].tblPackage_Pin.Status.equals("0;0;0")) {

                            img.setImageResource(R.drawable.rgb_on);
                        } else {
                            img.setImageResource(R.drawable.rgb_off);
                        }
                    } else if (_gridList[position].Pin[cn].tblPackage_Pin.tblpack.Mode1 == 5) {

                        // Mode1 5 picks split or multi icons by the pin's mode and checks only "0"
                        // for off. A pin mode other than 0 or 1 sets no icon.
                        if (_gridList[position].Pin[cn].tblPackage_Pin.mode == 0) {
                            if (_gridList[position].Pin[cn].tblPackage_Pin.Status.equals("0")) {
                                img.setImageResource(R.drawable.split_off);
                            } else {
                                img.setImageResource(R.drawable.split_on);

                            }

                        } else if (_gridList[position].Pin[cn].tblPackage_Pin.mode == 1) {
                            if (_gridList[position].Pin[cn].tblPackage_Pin.Status.equals("0")) {
                                img.setImageResource(R.drawable.multi_off);
                            } else {
                                img.setImageResource(R.drawable.multi_on);

                            }
                        }
                    } else if (_gridList[position].Pin[cn].tblPackage_Pin.tblpack.Mode1 == 12) {


                        // Mode1 12 picks the icon by pin number, regardless of mode: pin 1 gives
                        // ab, pin 2 mottor, and any other number tond, each in its off form when
                        // Status is "0".
                        if (_gridList[position].Pin[cn].tblPackage_Pin.Status.equals("0")) {
                            if (_gridList[position].Pin[cn].tblPackage_Pin.pin == 1) {
                                img.setImageResource(R.drawable.ab_off);
                            } else if (_gridList[position].Pin[cn].tblPackage_Pin.pin == 2) {
                                img.setImageResource(R.drawable.mottor_off);
                            } else {
                                img.setImageResource(R.drawable.tond_off);
                            }

                        } else {
                            if (_gridList[position].Pin[cn].tblPackage_Pin.pin == 1) {
                                img.setImageResource(R.drawable.ab_on);
                            } else if (_gridList[position].Pin[cn].tblPackage_Pin.pin == 2) {
                                img.setImageResource(R.drawable.mottor_on);
                            } else {
                                img.setImageResource(R.drawable.tond_on);
                            }
                        }
                    }
                } else {
                    // A whole package takes its state from its first pin's Status, so its Pin
                    // array must have at least one element. packmode 1 shows valve icons, packmode
                    // 3 curtain icons, and other packmodes keep the layout icon.
                    if (_gridList[position].Pin[cn].tblPackage.packmode == 1) {

                        if (_gridList[position].Pin[cn].tblPackage.Pin[0].Status.equals("0")) {
                            img.setImageResource(R.drawable.valve_off);
                        } else {
                            img.setImageResource(R.drawable.valve_on);
                        }
                    } else if (_gridList[position].Pin[cn].tblPackage.packmode == 3) {

                        if (_gridList[position].Pin[cn].tblPackage.Pin[0].Status.equals("0")) {
                            img.setImageResource(R.drawable.curtain_off);
                        } else {
                            img.setImageResource(R.drawable.curtain_on);
                        }
                    }
                }


                slots[cn].setVisibility(View.VISIBLE);
                // The listener captures a final copy of cn, because the loop variable keeps
                // changing and Java anonymous classes may only capture effectively final locals.
                final int finalCn = cn;
                slots[cn].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {


                        Intent intent = new Intent(context, actRemovePinFromRoom.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", _gridList[position].name);
                        bundle.putInt("roomid", _gridList[position].id);
                        // The extras follow the slot's item kind. A single pin sends its id under
                        // "tblpackpin" and a package sends its id under "tblpack", so only one of
                        // the two id keys is present; both put the display name under "mac".
                        if (_gridList[position].Pin[finalCn].tblPackage_Pin != null) {
                            bundle.putString("mac", _gridList[position].Pin[finalCn].tblPackage_Pin.Name);
                            bundle.putInt("tblpackpin", _gridList[position].Pin[finalCn].tblPackage_Pin.id);
                        } else {
                            bundle.putString("mac", _gridList[position].Pin[finalCn].tblPackage.PackName);
                            bundle.putInt("tblpack", _gridList[position].Pin[finalCn].tblPackage.id);
                        }
                        intent.putExtras(bundle);
                        context.startActivity(intent);


                    }
                });

            }
        } else {
            cn = 0;


        }


        // the slot after the last pin becomes the "add" button
        TextView label = (TextView) slots[cn].getChildAt(1);
        label.setText("افزودن");
        ImageView img = (ImageView) slots[cn].getChildAt(0);
        img.setImageResource(R.drawable.plus);
        slots[cn].setVisibility(View.VISIBLE);

        slots[cn].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The shared selection list is emptied first, so pins picked for an earlier room
                // are not carried into this one. The room id and this row's position travel in the
                // extras.
                program._tmpgridAllPin.clear();
                Intent intent = new Intent(context, actSelectAllPin.class);
                Bundle bundle = new Bundle();
                bundle.putInt("roomid", _gridList[position].id);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                context.startActivity(intent);


            }
        });

        return grid;


    }
}
