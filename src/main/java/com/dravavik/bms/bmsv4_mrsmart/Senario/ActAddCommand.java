/*
 * Edits a scenario's command list on a working copy so the user can still cancel. onCreate copies
 * each entry of program._gridCommandSenario after index 0 into program._gridCommandTMP, and the
 * grid shows that copy. A tap either flips a simple item's label and command in place, or opens an
 * editor screen with request 1003. When that editor returns, onActivityResult stores the static
 * command and commandtext fields into the tapped row. OK rebuilds _gridCommandSenario as a fixed
 * header entry at index 0 followed by the edited rows.
 */
package com.dravavik.bms.bmsv4_mrsmart.Senario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.ActRemoteSplit;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.ActRemoteTv;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.actRemoteIROther;
import com.dravavik.bms.bmsv4_mrsmart.Light.actChangeRGB;
import com.dravavik.bms.bmsv4_mrsmart.MainActivity;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_CommandSerario;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_CommandSerarioTMP;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Selecter.actSelectPinSenario;
import com.dravavik.bms.bmsv4_mrsmart.Termoostat.actTermoostat;
import com.dravavik.bms.bmsv4_mrsmart.program;

public class ActAddCommand extends Activity {
	GridView gridView;
	/**
	 * onActivityResult reads these two statics for request 1003, so they must hold the edited
	 * values whenever an editor returns RESULT_OK.
	 */
	public static String command;
	public static String commandtext;
	/**
	 * Holds the row last passed to changeCommand, because the editor result arrives later in
	 * onActivityResult and has to be written back to that row.
	 */
	int poss = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so that the layout is inflated with it.
		if (MainActivity.Theme == false) {
			this.setTheme(R.style.SpinnerAlertDialog);
		} else {
			this.setTheme(R.style.SpinnerAlertDialogDark);
		}
		setContentView(R.layout.act_add_command);

		// The list is cleared first so that reopening this screen does not append a second copy of
		// the rows.
		program._gridCommandTMP.clear();
		// The loop starts at 1 to skip the header entry that btnok_click places at index 0; a
		// source list of 4 gives 3 working rows. Each row is a new object, but tblPackage and
		// tblPackage_Pin are the same references as in the source.
		for (int i = 1; i < program._gridCommandSenario.size(); i++) {
			Model_CommandSerarioTMP tmp = new Model_CommandSerarioTMP();
			tmp.id = program._gridCommandSenario.get(i).id;
			tmp.command = program._gridCommandSenario.get(i).command;
			tmp.commanttext = program._gridCommandSenario.get(i).commanttext;
			tmp.tblPackage = program._gridCommandSenario.get(i).tblPackage;
			tmp.tblPackage_Pin = program._gridCommandSenario.get(i).tblPackage_Pin;
			program._gridCommandTMP.add(tmp);
		}

		gridView = (GridView) findViewById(R.id.gridtools);

		gridView.setAdapter(new Grid_CommandTMP(this, program._gridCommandTMP));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				changeCommand(position);
				// The grid's scroll state is saved and restored around the adapter swap, so the
				// redrawn label shows up without the grid jumping back to the top.
				Parcelable state = gridView.onSaveInstanceState();
				gridView.setAdapter(new Grid_CommandTMP(ActAddCommand.this,
						program._gridCommandTMP));
				gridView.onRestoreInstanceState(state);
			}
		});

	}

	public void btnaddDargah_click(View view) {
		Intent intent = new Intent(this, actSelectPinSenario.class);
		// onActivityResult handles request 1002 only by rebuilding the adapter from
		// _gridCommandTMP.
		startActivityForResult(intent, 1002);
	}

	private void changeCommand(int poss) {
		this.poss = poss;
		// A row with a pin is dispatched on its pin's package Mode1. A row without a pin falls to
		// the else branch, which reads tblPackage and so needs it set.
		if (program._gridCommandTMP.get(poss).tblPackage_Pin != null) {
			// Package mode 0 with Mode1 at most 1 or equal to 8 is toggled in place. If the text
			// equals the compared label, the row gets the other label and command "0"; any other
			// text, including a fresh one, gets the compared label and command "1".
			if (program._gridCommandTMP.get(poss).tblPackage_Pin.tblpack.packmode == 0
					&& (program._gridCommandTMP.get(poss).tblPackage_Pin.tblpack.Mode1 <= 1 || program._gridCommandTMP
							.get(poss).tblPackage_Pin.tblpack.Mode1 == 8)) {
				if (program._gridCommandTMP.get(poss).commanttext
						.equals("\u0631\u0648\u0634\u0646")) {
					program._gridCommandTMP.get(poss).commanttext = "\u062e\u0627\u0645\u0648\u0634";
					program._gridCommandTMP.get(poss).command = "0";
				} else {
					program._gridCommandTMP.get(poss).commanttext = "\u0631\u0648\u0634\u0646";
					program._gridCommandTMP.get(poss).command = "1";
				}
			} else if (program._gridCommandTMP.get(poss).tblPackage_Pin.tblpack.Mode1 == 3) {
				Intent intent = new Intent(this, actTermoostat.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id",
						program._gridCommandTMP.get(poss).tblPackage_Pin.id);
				bundle.putInt("position", 0);
				bundle.putString("res", "roompin");
				bundle.putInt("IsSenario", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1003);
			} else if (program._gridCommandTMP.get(poss).tblPackage_Pin.tblpack.Mode1 == 4) {
				Intent intent = new Intent(this, actChangeRGB.class);
				Bundle bundle = new Bundle();
				bundle.putString("status",
						program._gridCommandTMP.get(poss).tblPackage_Pin.Status);
				bundle.putString("name",
						program._gridCommandTMP.get(poss).tblPackage_Pin.Name);
				bundle.putString("res", "rgb");
				bundle.putInt("IsSenario", 1);
				bundle.putInt("id",
						program._gridCommandTMP.get(poss).tblPackage_Pin.id);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1003);
			} else if (program._gridCommandTMP.get(poss).tblPackage_Pin.tblpack.Mode1 == 5) {// For IR Item
				//For IR Split
				if (program._gridCommandTMP.get(poss).tblPackage_Pin.mode == 0) {
					Intent intent = new Intent(this, ActRemoteSplit.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id",
							program._gridCommandTMP.get(poss).tblPackage_Pin.id);
					bundle.putInt("IsSenario", 1);
					bundle.putInt("position", 0);
					bundle.putString("res", "IR");
					intent.putExtras(bundle);
					startActivityForResult(intent, 1003);
				}
				//For IR TV
				else if (program._gridCommandTMP.get(poss).tblPackage_Pin.mode == 1) {
					Intent intent = new Intent(this, ActRemoteTv.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id",
							program._gridCommandTMP.get(poss).tblPackage_Pin.id);
					bundle.putInt("IsSenario", 1);
					bundle.putInt("position", 0);
					bundle.putString("res", "IR");
					intent.putExtras(bundle);
					startActivityForResult(intent, 1003);
				}
				//For IR Other
				else if (program._gridCommandTMP.get(poss).tblPackage_Pin.mode ==2){
					Intent intent = new Intent(this, actRemoteIROther.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id",
							program._gridCommandTMP.get(poss).tblPackage_Pin.id);
					bundle.putInt("IsSenario", 1);
					bundle.putInt("position", 0);
					bundle.putString("res", "IR");
					intent.putExtras(bundle);
					startActivityForResult(intent, 1003);
				}
				

			}
		} else {// PackageItem
			// Only packmode 1 and 3 toggle, each between its own pair of labels, with command "0"
			// or "1" set as in the pin branch. Other packmodes ignore the tap.
			if (program._gridCommandTMP.get(poss).tblPackage.packmode == 1) {
				if (program._gridCommandTMP.get(poss).commanttext
						.equals("\u0628\u0633\u062a\u0646 \u0634\u06cc\u0631")) {
					program._gridCommandTMP.get(poss).commanttext = "\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u0634\u06cc\u0631";
					program._gridCommandTMP.get(poss).command = "0";
				} else {
					program._gridCommandTMP.get(poss).commanttext = "\u0628\u0633\u062a\u0646 \u0634\u06cc\u0631";
					program._gridCommandTMP.get(poss).command = "1";
				}
			} else if (program._gridCommandTMP.get(poss).tblPackage.packmode ==3) {
				if (program._gridCommandTMP.get(poss).commanttext
						.equals("\u0628\u0633\u062a\u0646 \u067e\u0631\u062f\u0647")) {
					program._gridCommandTMP.get(poss).commanttext = "\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u067e\u0631\u062f\u0647";
					program._gridCommandTMP.get(poss).command = "0";
				} else {
					program._gridCommandTMP.get(poss).commanttext = "\u0628\u0633\u062a\u0646 \u067e\u0631\u062f\u0647";
					program._gridCommandTMP.get(poss).command = "1";
				}
			}
		}

	}

	public void btncans_click(View view) {
		// _gridCommandSenario is not touched, so edits made in
		// _gridCommandTMP have no effect.
		setResult(RESULT_CANCELED, null);
		finish();
	}

	public void btnok_click(View view) {
		// The header entry is rebuilt with id 0 and no commanttext; this is why onCreate starts
		// copying at index 1.
		program._gridCommandSenario.clear();
		Model_CommandSerario tmp = new Model_CommandSerario();
		tmp.command = "\u0627\u0641\u0632\u0648\u062f\u0646";
		tmp.id = 0;
		program._gridCommandSenario.add(tmp);
		// The rows are appended in grid order, so the scenario keeps the order shown on screen.
		for (int i = 0; i < program._gridCommandTMP.size(); i++) {
			Model_CommandSerario tmp1 = new Model_CommandSerario();
			tmp1.id = program._gridCommandTMP.get(i).id;
			tmp1.command = program._gridCommandTMP.get(i).command;
			tmp1.commanttext = program._gridCommandTMP.get(i).commanttext;
			tmp1.tblPackage = program._gridCommandTMP.get(i).tblPackage;
			tmp1.tblPackage_Pin = program._gridCommandTMP.get(i).tblPackage_Pin;
			program._gridCommandSenario.add(tmp1);
		}
		setResult(RESULT_OK, null);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned Intent is ignored for both request codes; the values come only from
		// _gridCommandTMP and the static fields.
		if (requestCode == 1002 && resultCode == RESULT_OK) {
			gridView.setAdapter(new Grid_CommandTMP(this,
					program._gridCommandTMP));
		}
		if (requestCode == 1003 && resultCode == RESULT_OK) {
			// poss still holds the row tapped before the editor opened, so the result lands on
			// that row.
			program._gridCommandTMP.get(poss).commanttext = commandtext;
			program._gridCommandTMP.get(poss).command = command;
			Parcelable state = gridView.onSaveInstanceState();
			gridView.setAdapter(new Grid_CommandTMP(this,
					program._gridCommandTMP));
			gridView.onRestoreInstanceState(state);
		}
	}

}
