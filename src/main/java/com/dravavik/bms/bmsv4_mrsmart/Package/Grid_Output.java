/*
 * Shows one grid cell per output device in the list: its id, names, port, a type icon chosen from
 * Mode1, and one row per pin taken from the layout's lnrSub container. Tapping a pin icon shows a
 * progress dialog that cannot be cancelled, builds a form that flips the pin's status, and posts
 * it through run. run's OkHttp callback hands the reply to the thread behind the static handler,
 * which repaints the icon and stores the new status in program._gridOutputDevice. Tapping the rest
 * of a pin row opens actManagePin with the pin id, device position and pin index packed into the
 * row's tag. The IsSend flag, dialog and formBody are shared by every cell of one adapter, so a
 * tap made while a request is pending is ignored.
 */
package com.dravavik.bms.bmsv4_mrsmart.Package;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelOutput_Device;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Grid_Output extends BaseAdapter{
    private Context context;
    ArrayList<ModelOutput_Device> _gridList;
    /**
     * Static and replaced on every getView call; it is created on the thread that calls getView,
     * and run's callbacks post through it so views are touched on that thread.
     */
    public static Handler handler;
    Dialog dialog;
    /**
     * Set when a pin toggle is sent and cleared in both network callbacks; while it is true, icon
     * taps in any cell return at once.
     */
    boolean IsSend=false;
    /**
     * Filled by the pin click listener just before run is called, and run posts whatever it holds,
     * so the form must be built first.
     */
    RequestBody formBody;

    public Grid_Output(Context c,ArrayList<ModelOutput_Device> list) {
        context = c;
        this._gridList=list;
    }
    @Override
    public int getCount() {
        return _gridList.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns null for every position; cells read _gridList directly by position instead.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        handler=new Handler();
        grid = inflater.inflate(R.layout.grid_output, null);
        TextView lblid = (TextView) grid.findViewById(R.id.lblid);
        lblid.setText(String.valueOf(_gridList.get(position).id));
        TextView textView = (TextView) grid.findViewById(R.id.grid_item_label);
        textView.setText(_gridList.get(position).PackName);
        Typeface font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BMITRA.TTF");
        Typeface font2 = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/b-nazanin.ttf");
        Typeface font3 = Typeface. createFromAsset(context.getApplicationContext().getAssets(), "fonts/BTitrBd.ttf");
        textView.setTypeface(font3);
        textView.setTextSize(12);
        ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
        CheckBox chkselect=(CheckBox)grid.findViewById(R.id.chkselectingrid);
        chkselect.setTag(_gridList.get(position).id);
        // The checkbox keeps the layout's visibility unless program.IsSelect is set; with
        // program.IsSelAll set, every drawn cell is checked and marks the matching entry in
        // program._gridOutputDevice as selected.
        if (program.IsSelect)
            chkselect.setVisibility(View.VISIBLE);
        if (program.IsSelAll)
        {
            chkselect.setChecked(true);
          program._gridOutputDevice.get(position).IsSelect=true;
        }
        // Writes the checked state into program._gridOutputDevice at this cell's position, not
        // into _gridList.
        chkselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox)view).isChecked())
                {
                    program._gridOutputDevice.get(position).IsSelect=true;
                }
                else
                {
                    program._gridOutputDevice.get(position).IsSelect=false;
                }
            }
        });
        TextView txt_comment=(TextView)grid.findViewById(R.id.grid_item_comment);
        txt_comment.setTypeface(font);
        txt_comment.setTypeface(null, Typeface.ITALIC);
        txt_comment.setText(_gridList.get(position).Name);
        TextView txt_port=(TextView)grid.findViewById(R.id.grid_item_Text_Port);
        txt_port.setTypeface(font2);
        txt_port.setText(String.valueOf(_gridList.get(position).port));

        // Mode1 picks the cell icon: 0 gives r7_icon, 1 and 4 share r2_icon, 3, 8 and 13 share
        // tochkey_icon, and any value not listed, such as 2, falls back to ic_launcher.
        if (_gridList.get(position).Mode1 == 0) {
            imageView.setImageResource(R.drawable.r7_icon);
        } else if (_gridList.get(position).Mode1 == 1) {
            //r2 package
            imageView.setImageResource(R.drawable.r2_icon);
        } else if (_gridList.get(position).Mode1 == 3) {
            //touchkey
            imageView.setImageResource(R.drawable.tochkey_icon);
        } else if (_gridList.get(position).Mode1 == 4) {
            //r2 rgb
            imageView.setImageResource(R.drawable.r2_icon);
        } else if (_gridList.get(position).Mode1 == 5) {
            //controller irrsend
            imageView.setImageResource(R.drawable.ir_controller);
        } else if (_gridList.get(position).Mode1 == 8) {
            imageView.setImageResource(R.drawable.tochkey_icon);
        } else if (_gridList.get(position).Mode1 == 13) {
            //Touchkey2
            imageView.setImageResource(R.drawable.tochkey_icon);
        } else if (_gridList.get(position).Mode1 == 15) {
            //amplifier
            imageView.setImageResource(R.drawable.amplyfire);
        } else {
            imageView.setImageResource(R.drawable.ic_launcher);
        }
        LinearLayout subview=(LinearLayout)grid.findViewById(R.id.lnrSub);
        // Collects lnrSub's children as pin rows, each cast to LinearLayout; the pin loop indexes
        // this array by pin number, so a device's Pin array must not be longer than the number of
        // children, or gridlist[k] throws.
        LinearLayout[] gridlist = new LinearLayout[subview.getChildCount()];
        for (int i = 0; i < subview.getChildCount(); i++) {
            gridlist[i] = (LinearLayout) subview.getChildAt(i);
        }
        for (int k = 0; k < _gridList.get(position).Pin.length; k++) {
            // Each pin row holds its icon at child 0 and its name at child 1.
            TextView txtView = (TextView) gridlist[k].getChildAt(1);
            txtView.setText(_gridList.get(position).Pin[k].Name);
            ImageView imgicon = (ImageView)gridlist[k].getChildAt(0);
            if (MainActivity.Theme)
                imgicon.setColorFilter(Color.rgb(255, 255, 255));
            // For Mode1 values not named here, the icon keeps the layout's own image.
            if ((_gridList.get(position).Mode1 == 0) || (_gridList.get(position).Mode1 == 1)) {
                imgicon.setImageResource(R.drawable.relay_icon);
            }
            else if (_gridList.get(position).Mode1 == 5) {
                //icontroller
                imgicon.setImageResource(R.drawable.ir_controller);
            }
            else if (_gridList.get(position).Mode1 == 15) {
                //Stero Amplifier
                imgicon.setImageResource(R.drawable.speaker_icon);
            }
            // For packmode 0 with Mode1 of 8 or at most 1, the on/off state replaces the icon set
            // above: a Status of "0" or "0;0;0" shows light_off, and anything else shows light_on.
            if (_gridList.get(position).packmode == 0) {
                if ((_gridList.get(position).Mode1 <= 1)||(_gridList.get(position).Mode1==8)) {
                    if (_gridList.get(position).Pin[k].Status.equals("0") || _gridList.get(position).Pin[k].Status.equals("0;0;0"))
                        imgicon.setImageResource(R.drawable.light_off);
                    else
                        imgicon.setImageResource(R.drawable.light_on);
                }
            }
            // Copied into a final local so that the listener created in this pass keeps its own
            // pin index.
            final int pinIndex = k;
            imgicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pins of Mode1 4 ignore taps, and so does every icon while IsSend is set.
                    if (_gridList.get(position).Mode1 == 4)
                        return;
                    if (IsSend)
                        return;
                    IsSend=true;
                    // The dialog cannot be cancelled, so it stays up until one of run's callbacks
                    // dismisses it.
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawableResource(
                            android.R.color.transparent);
                    dialog.setContentView(R.layout.progressdialog);
                    dialog.setCancelable(false);
                    dialog.show();
                    // The requested status is the opposite of the stored one: "0" or "0;0;0" asks
                    // for "1", and any other value, such as "1", asks for "0".
                    String status="0";
                    if (_gridList.get(position).Pin[pinIndex].Status.equals("0"))
                        status="1";
                    else if (_gridList.get(position).Pin[pinIndex].Status.equals("0;0;0"))
                        status="1";
                    formBody = new FormBody.Builder()
                            .add("mode", String.valueOf(_gridList.get(position).Pin[pinIndex].mode))
                            .add("result", "OutputDevice")
                            .add("status", status)
                            .add("id", String.valueOf(_gridList.get(position).Pin[pinIndex].id))
                            .build();
                    try {
                        // imgicon, position and pinIndex are handed on so the reply repaints this
                        // exact icon and updates this exact pin.
                        run("http://" + program.ip + "/Light/api/changerele/","changerele", imgicon, position ,pinIndex);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            gridlist[k].setVisibility(View.VISIBLE);
            // The tag packs pin id, device position and pin index as comma-separated text, for
            // example "57,2,1", which the row click handler splits back into three ints.
            gridlist[k].setTag(_gridList.get(position).Pin[k].id + "," + position + "," + k);
            gridlist[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, actManagePin.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("PinId", Integer.parseInt(String.valueOf(view.getTag()).split(",")[0]));
                    bundle.putInt("position", Integer.parseInt(String.valueOf(view.getTag()).split(",")[1]));
                    bundle.putInt("subposition", Integer.parseInt(String.valueOf(view.getTag()).split(",")[2]));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
        return grid;
    }
    /**
     * Posts formBody to url with HTTP basic auth built from program.Username and program.password;
     * the call is queued and this returns at once, with the outcome delivered to the callback.
     */
    void run(String url, final String action,final ImageView img, final int position ,final int pinIndex) throws IOException {
        OkHttpClient client = new OkHttpClient();
        String basicAuth = Credentials.basic(program.Username, program.password);
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .header("Authorization", basicAuth)
                .build();

        client.newCall(request).enqueue(new Callback() {
            // Runs on an OkHttp background thread, so the toast and the dialog dismissal are
            // posted to handler; IsSend is cleared directly so the next tap can send again.
            @Override public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override public void run() {
                        Toast.makeText(context, "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                call.cancel();
                IsSend=false;
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read on the background thread, before any UI work is posted.
                final String myResponse = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the exact reply "1" shows light_on; any other text shows light_off.
                        if (myResponse.equals("1"))
                            img.setImageResource(R.drawable.light_on);
                        else
                            img.setImageResource(R.drawable.light_off);
                        // The raw reply becomes the pin's Status, which the next tap inverts.
                        program._gridOutputDevice.get(position).Pin[pinIndex].Status = myResponse;
                        dialog.hide();
                        dialog.dismiss();
                        IsSend = false;
                    }
                });
            }
        });
    }
}
