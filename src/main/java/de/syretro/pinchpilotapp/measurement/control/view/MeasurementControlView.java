/*
 * Custom LinearLayout that inflates the measurement control layout into itself and drives three
 * floating action buttons. The main button toggles between a play and a stop icon, and the save
 * and discard buttons appear after a measurement. The contract methods switch which buttons are
 * visible and post short feedback messages anchored on this view. Button clicks go through onClick
 * to the presenter stored by setPresenter. It can also log a start-measurement analytics event
 * with the sensor type.
 */
package de.syretro.pinchpilotapp.measurement.control.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.device.domain.models.Assembly.SpacerType;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;

public class MeasurementControlView extends LinearLayout implements MeasurementControlContract.View, View.OnClickListener {
    private static final String TAG = "MeasurementControlView";

    // views
    private final FloatingActionButton mMainButton;
    private final FloatingActionButton mSaveButton;
    private final FloatingActionButton mDiscardButton;

    // icons
    private final Drawable mPlayIcon;
    private final Drawable mStopIcon;

    /**
     * Assigned after construction through setPresenter; onClick uses it without a null check, so
     * it must be set before any button can be clicked.
     */
    private MeasurementControlContract.Presenter mPresenter;

    public MeasurementControlView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Inflating with attachToRoot true makes the buttons children of this LinearLayout; a
        // NullPointerException here is only logged and construction carries on.
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.measurement_control_view, this, true);
        } catch (NullPointerException ex) {
            CLog.e(TAG, ex);
        }

        // Both icons are loaded once and reused by showStartControl and showStopControl to swap
        // the main button's image.
        mPlayIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_play_arrow);
        mStopIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_stop);

        // Before the view is attached to a window, getRootView() returns this layout itself, so
        // these lookups search the children just inflated; each button sends its clicks to
        // onClick.
        mMainButton = getRootView().findViewById(R.id.meas_control_FAB);
        mMainButton.setOnClickListener(this);

        mSaveButton = getRootView().findViewById(R.id.save_FAB);
        mSaveButton.setOnClickListener(this);

        mDiscardButton = getRootView().findViewById(R.id.discard_FAB);
        mDiscardButton.setOnClickListener(this);
    }

    @Override
    public void hideAllControls() {
        mMainButton.hide();
        mSaveButton.hide();
        mDiscardButton.hide();
    }

    @Override
    public void showStartControl() {
        // Hides, swaps the icon, then shows again, so the change to the play icon happens through
        // the button's hide/show transition.
        mMainButton.hide();
        mMainButton.setImageDrawable(mPlayIcon);
        mMainButton.show();
    }

    @Override
    public void showStopControl() {
        // Same hide, swap, show sequence as showStartControl, here with the stop icon.
        mMainButton.hide();
        mMainButton.setImageDrawable(mStopIcon);
        mMainButton.show();
    }

    @Override
    public void showDiscardControl() {
        // Only the discard button appears; the save button keeps whatever visibility it had.
        mDiscardButton.show();
    }

    @Override
    public void showMeasurementFinishedOptionsControl() {
        mSaveButton.show();
        mDiscardButton.show();
    }

    @Override
    public void hideMeasurementFinishedOptionsControl() {
        mSaveButton.hide();
        mDiscardButton.hide();
    }

    @Override
    public void showDiscardMessage(boolean isSuccess) {
        if (isSuccess) {
            FeedbackMessage.post(this, getContext().getString(R.string.measurementcontrol_discarded));
        } else {
            FeedbackMessage.post(this, getContext().getString(R.string.measurementcontrol_discarding_failed));
        }
    }

    @Override
    public void showSaveMessage(boolean isSuccess) {
        if (isSuccess){
            FeedbackMessage.post(this, getContext().getString(R.string.saved_information));
        }
        else {
            FeedbackMessage.post(this, getContext().getString(R.string.saving_failed));
        }

    }

    @Override
    public void showStartFailedMessage() {
        FeedbackMessage.post(this, getContext().getString(R.string.measurementcontrol_start_failed));
    }

    @Override
    public void showWrongAssemblyMessage(@NonNull SpacerType requestedAssembly, @NonNull SpacerType actualAssembly) {
        // Both names start as the localized none-spacer label and take getName() only for types
        // other than BIA600_NONE; e.g. requested BIA600_NONE with some other actual type puts the
        // none label first and that type's name second in the formatted message.
        String reqSpacerName = getContext().getString(R.string.none_spacer);
        String actSpacerName = getContext().getString(R.string.none_spacer);
        if (requestedAssembly != SpacerType.BIA600_NONE) {
            reqSpacerName = requestedAssembly.getName();
        }
        if (actualAssembly != SpacerType.BIA600_NONE) {
            actSpacerName = actualAssembly.getName();
        }
        FeedbackMessage.postLongMultiLine(this, String.format(getContext().getString(R.string.start_measurement_wrong_spacer), reqSpacerName, actSpacerName), 3);
    }

    @Override
    public void showMeasurementTooShort() {
        FeedbackMessage.postLong(this, getContext().getString(R.string.measurementcontrol_stop_too_short));
    }

    @Override
    public void showErrorMessage(int resIdString) {
        FeedbackMessage.post(this, getContext().getString(resIdString));
    }

    @Override
    public void showResultFiltered() {
        // Posts on the activity's content root rather than on this view; getContext() is cast to
        // Activity, so this view must live in an Activity context.
        Activity activity = (Activity) getContext();
        if (activity != null) {
            FeedbackMessage.post(activity.findViewById(android.R.id.content), getContext().getString(R.string.result_filtered));
        }
    }

    @Override
    public void setPresenter(MeasurementControlContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void logFirebaseMeasuringEvent(String sensorType) {
        // Logs a start_measurement analytics event carrying the given sensor type under the
        // sensor_type parameter.
        if (getContext() != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle params = new Bundle();
            params.putString("sensor_type", sensorType);
            firebaseAnalytics.logEvent("start_measurement", params);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: main button to measurementControlButtonHit, save to
        // saveMeasurement, discard to discardSingleMeasurement; any other id is ignored.
        switch (v.getId()) {
            case R.id.meas_control_FAB:
                mPresenter.measurementControlButtonHit();
                break;
            case R.id.save_FAB:
                    mPresenter.saveMeasurement();
                break;
            case R.id.discard_FAB:
                    mPresenter.discardSingleMeasurement();
                break;
        }
    }
}
