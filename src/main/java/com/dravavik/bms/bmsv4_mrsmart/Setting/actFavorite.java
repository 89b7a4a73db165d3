/*
 * Lists program._gridFavorite in a grid. A tap opens actRemoveFavorite with the entry's name and
 * id, and the Save button clears program._tmpgridAllPin before opening actSelectFavoritePin; both
 * use request code 1002. On RESULT_OK the grid is rebuilt from program._gridFavorite. IsSend
 * ignores grid taps until onActivityResult clears it.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.Selecter.actSelectFavoritePin;
import com.dravavik.bms.bmsv4_mrsmart.program;

import okhttp3.RequestBody;

public class actFavorite extends Activity{

   GridView gridView;
    boolean IsSend=false;
    ProgressDialog dialog;
    RequestBody formBody;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_favorite);
        Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/vazir.ttf");
        TextView txtTitle = (TextView) findViewById(R.id.txtSelectedGateway);
        txtTitle.setTypeface(face);
        gridView=(GridView)findViewById(R.id.gridIcon);
        gridView.setAdapter(new Grid_FavoriteSetting(this,program._gridFavorite));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(IsSend){return;}
                IsSend=true;
                Intent intent = new Intent(actFavorite.this, actRemoveFavorite.class);
                Bundle mBundle = new Bundle();
                // The name comes from tblPackage when it is set, otherwise from tblPackage_Pin, so
                // each entry needs one of the two.
                if(program._gridFavorite[position].tblPackage!=null){
                    mBundle.putString("name",program._gridFavorite[position].tblPackage.PackName);
                }else{
                    mBundle.putString("name",program._gridFavorite[position].tblPackage_Pin.Name);
                }
                mBundle.putInt("favid",program._gridFavorite[position].id);

                intent.putExtras(mBundle);
                startActivityForResult(intent, 1002);
            }
        });
    }

    public void btnSave_click(View view){
        // Sets IsSend so grid taps are ignored while the selector is open.
        IsSend=true;
        // The shared selection list is emptied so the selector starts with nothing chosen.
        program._tmpgridAllPin.clear();

        startActivityForResult(new Intent(actFavorite.this, actSelectFavoritePin.class),1002);
    }

    public void btn_cans_click(View view){
        // Reports RESULT_CANCELED with no data Intent to the caller.
        setResult(RESULT_CANCELED,null);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every request and result code, so returning from either child re-enables
        // taps.
        IsSend=false;
        if (requestCode == 1002) {

            if (resultCode == RESULT_OK){
                gridView.setAdapter(new Grid_FavoriteSetting(this,program._gridFavorite));
            }

        }
    }



}
