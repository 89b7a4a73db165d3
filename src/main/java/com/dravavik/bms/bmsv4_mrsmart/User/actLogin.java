/*
 * Shows the act_login layout and nothing else; this class defines no input handling or network
 * calls.
 */
package com.dravavik.bms.bmsv4_mrsmart.User;

import android.app.Activity;
import android.os.Bundle;

import com.dravavik.bms.bmsv4_mrsmart.R;

public class actLogin extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
    }
}
