/*
 * A LinearLayout that fills itself with the report control layout when it is created from XML,
 * attaching the inflated children directly to itself.
 */
package de.syretro.pinchpilotapp.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.utilities.CLog;

/**
 * This view contains the necessary UI elements to share, add a picture, etc. to the report.
 */

public class ReportControlView extends LinearLayout {

    public static final String TAG = "ReportControlView";

    public ReportControlView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A NullPointerException during inflation is logged rather than thrown, so construction
        // still finishes, possibly without any child views.
        try {
            inflater.inflate(R.layout.view_report_control, this, true);

        } catch (NullPointerException e) {
            CLog.e(TAG, e);
        }
    }

}
