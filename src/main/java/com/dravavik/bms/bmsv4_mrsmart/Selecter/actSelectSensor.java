/*
 * Lets the user pick one entry from the program._GridASK array shown in a grid. The pick goes back
 * to the caller through three public static fields, not through the result Intent. On a tap the
 * handler copies the entry's id and name, turns its numeric mode into a fixed display label, and
 * then ends with RESULT_OK. A caller therefore has to read SelecterId, SelecterName and
 * SelecterMode after it sees RESULT_OK.
 */
package com.dravavik.bms.bmsv4_mrsmart.Selecter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Setting.Grid_ask;
import com.dravavik.bms.bmsv4_mrsmart.program;

/**
 * The static fields outlive each launch of this screen and are shared by every instance, because
 * no result data is attached.
 */
public class actSelectSensor extends Activity {
	GridView  gridView;
	public static int SelecterId;
	public static String SelecterName;
	public static String SelecterMode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_sensor);
	
		// The font is loaded from the app's assets and applied only to the label that shows the
		// selected gateway.
		Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/vazir.ttf");
		TextView lbl=(TextView)findViewById(R.id.txtSelectedGateway);
		
		
		lbl.setTypeface(font);
		
		
		// RESULT_CANCELED is set up front so leaving without tapping an item
		// reports no selection.
		setResult(RESULT_CANCELED,null);
		
		
		gridView=(GridView)findViewById(R.id.gridLight);
		
		// The adapter and the click handler both index the same program._GridASK array, so a grid
		// position maps straight to an array slot; the array must not change while the grid is on
		// screen.
		gridView.setAdapter(new Grid_ask(this, program._GridASK));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
			int position, long id) {
				// Tapping the third cell, for example, gives position 2 and reads _GridASK[2].
				SelecterId=program._GridASK[position].id;
				SelecterName=program._GridASK[position].name;
				// Modes 0 to 11 have a label. Any other mode leaves SelecterMode holding
				// whatever the previous pick stored, because the static is never reset.
				if(program._GridASK[position].mode==0)
				{
					SelecterMode="\u0631\u06cc\u0645\u0648\u062a \u0631\u0648\u0634\u0646\u0627\u06cc\u06cc";
				}
				else if(program._GridASK[position].mode==1)
				{
					SelecterMode="\u0686\u0634\u0645\u06cc \u062f\u0632\u062f\u06af\u06cc\u0631";
				}
				else if(program._GridASK[position].mode==2)
				{
					SelecterMode="\u0631\u06cc\u0645\u0648\u062a \u062f\u0632\u062f\u06af\u06cc\u0631 ( \u0642\u0641\u0644 )";
				}
				else if(program._GridASK[position].mode==3)
				{
					SelecterMode="\u0631\u06cc\u0645\u0648\u062a \u062f\u0632\u062f\u06af\u06cc\u0631 ( \u0628\u0627\u0632 )";
				}
				else if(program._GridASK[position].mode==4)
				{
					SelecterMode="\u0631\u06cc\u0645\u0648\u062a \u062f\u0632\u062f\u06af\u06cc\u0631 ( \u0622\u0698\u06cc\u0631 )";
				}
				else if(program._GridASK[position].mode==5)
				{
					SelecterMode="\u0631\u06cc\u0645\u0648\u062a \u062f\u0632\u062f\u06af\u06cc\u0631 ( \u0642\u0637\u0639 \u0635\u062f\u0627 )";
				}
				else if(program._GridASK[position].mode==6)
				{
					SelecterMode="\u0627\u0639\u0644\u0627\u0645 \u0627\u0636\u0637\u0631\u0627\u0631";
				}
				else if(program._GridASK[position].mode==7)
				{
					SelecterMode="\u0633\u0646\u0633\u0648\u0631 \u062f\u0648\u062f";
				}
				else if(program._GridASK[position].mode==8)
				{
					SelecterMode="\u0633\u0646\u0633\u0648\u0631 \u0646\u0634\u062a \u0622\u0628";
				}
				else if(program._GridASK[position].mode==9)
				{
					SelecterMode="\u0633\u0646\u0633\u0648\u0631 \u06af\u0627\u0632 \u0634\u0647\u0631\u06cc";
				}
				else if(program._GridASK[position].mode==10)
				{
					SelecterMode="\u0645\u06af\u0646\u062a \u062f\u0631\u0628 \u0648 \u067e\u0646\u062c\u0631\u0647";
				}
				else if(program._GridASK[position].mode==11)
				{
					SelecterMode="\u0633\u0646\u0633\u0648\u0631 \u062a\u0634\u062e\u06cc\u0635 \u062d\u0631\u06a9\u062a";
				}
				// RESULT_OK is set only after the id and name are written, so a caller that reacts
				// to it reads the new pick.
				setResult(Activity.RESULT_OK,null);
				finish();
			}
		});
	}
	
}
