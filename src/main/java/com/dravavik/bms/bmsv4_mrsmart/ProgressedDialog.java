/*
 * Sets up the given Dialog as a titleless, transparent popup that cannot be cancelled, built from
 * the progressdialog layout, then shows it; after 5 seconds its cancel button is made visible, and
 * tapping it dismisses the dialog.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ProgressedDialog {
    public static void ShowDialog(final Dialog dialog) {
        // Must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setCancelable(false);
        final Button btncanc = dialog.findViewById(R.id.btncanc);

        btncanc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Bound to the calling thread's Looper, so ShowDialog must run on a Looper thread such as
        // the UI thread.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                btncanc.setVisibility(View.VISIBLE);
            }
        };
        handler.postDelayed(runnable, 5000);

        dialog.show();

    }
}
