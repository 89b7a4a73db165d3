// Stand-in for the persianmaterialdatetimepicker library (not served by any registry): only what this app calls.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Only exists because TimePickerDialog.OnTimeSetListener names it. The stand-in TimePickerDialog
 * uses NumberPickers and passes null for this view.
 */
public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context) {
        super(context);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
