/*
 * Runs the measurement page. It inflates the layout, builds use cases over the shared singleton
 * caches, and wires four presenters to their card views: device, inspection, instruction and
 * measurement value. The presenters are created in onCreateView, started in onResume and stopped
 * in onPause, so they observe the caches only while the page is in the foreground. The fragment is
 * itself the measurement value view, drawing the readings, limit, scale and counts that its
 * presenter pushes onto a force gauge and two text labels. It also implements the navigator
 * methods that launch the barcode scanner or the unit-under-test editor, and it hands itself to
 * the OpenScan use case.
 */
package de.syretro.pinchpilotapp.measurement.base.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.architecture.clean.UseCaseHandler;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.connection.interfaces.BLEDevicePresenterProvider;
import de.syretro.pinchpilotapp.device.connection.views.BLEDeviceDetailPresenter;
import de.syretro.pinchpilotapp.device.connection.views.BLEDeviceDetailView;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.usecase.GetLimit;
import de.syretro.pinchpilotapp.measurement.base.domain.usecase.GetMeasurementCount;
import de.syretro.pinchpilotapp.measurement.base.domain.usecase.SetMeasurementMode;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.OpenNavigator;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.CancelFinishRequest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.FinishActiveSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.GetInspectionState;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.GetInspections;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.GetUUTs;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.OpenScan;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.SelectInspection;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.SelectUUT;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.view.InspectionContract;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.view.InspectionPresenter;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.view.InspectionView;
import de.syretro.pinchpilotapp.measurement.instruction.domain.usecase.GetInstruction;
import de.syretro.pinchpilotapp.measurement.instruction.view.MeasurementInstructionContract;
import de.syretro.pinchpilotapp.measurement.instruction.view.MeasurementInstructionPresenter;
import de.syretro.pinchpilotapp.measurement.instruction.view.MeasurementInstructionView;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.services.barcode.BarCodeScanActivity;
import de.syretro.pinchpilotapp.services.localization.AndroidDefaultLocale;
import de.syretro.pinchpilotapp.settings.closure.EditClosureFragment;
import de.syretro.pinchpilotapp.utilities.CLog;

public class MeasurementFragment extends Fragment implements MeasurementValueContract.View, OpenNavigator {

    private static final String TAG = "MeasurementFragment";

    private BLEDeviceDetailPresenter mDevicePresenter;
    private InspectionContract.Presenter mInspectionMeasurementPresenter;
    private MeasurementInstructionContract.Presenter mInstructionPresenter;

    private TextView mValueView;
    private ForceGaugeView forceGaugeView;

    private TextView mCountLabel;

    /**
     * Assigned twice with the same object: the MeasurementValuePresenter constructor calls
     * setPresenter(this) before the assignment in onCreateView completes.
     */
    private MeasurementValueContract.Presenter mMeasurementValuePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UseCaseHandler useCaseHandler = UseCaseHandler.getInstance();
        ExtendedUseCaseHandler extendedUseCaseHandler = ExtendedUseCaseHandler.getInstance();
        DeviceDataCache deviceDataCache = DeviceDataCache.getInstance();
        MeasurementSequenceCache inspectionCache = MeasurementSequenceCache.getInstance();
        MeasurementValueCache measurementValueCache = MeasurementValueCache.getInstance();

        View root = inflater.inflate(R.layout.fragment_measurement_page, container, false);

        BLEDeviceDetailView deviceCardView = root.findViewById(R.id.device_card_view);
        mCountLabel = root.findViewById(R.id.count_label);

        // The presenter provider and the data source both need the activity, so without one the
        // inflated view is returned before any presenter is built.
        if(getActivity()==null) {
            CLog.e(TAG, new Throwable("No application, missing DAOSession"));
            return root;
        }

        // The hosting activity must implement BLEDevicePresenterProvider, otherwise this cast
        // throws ClassCastException; the device presenter comes from the activity rather than
        // being built here.
        mDevicePresenter = ((BLEDevicePresenterProvider)getActivity()).getPresenter(deviceCardView);

        DAODataSource dataSource = DAODataSource.getInstance(getContext());
        // Every use case below shares the same inspectionCache and measurementValueCache
        // instances. As a result, a selection made through the inspection card changes what the
        // limit and count use cases of the value presenter later read.
        SetMeasurementMode setMeasurementMode = new SetMeasurementMode(inspectionCache, measurementValueCache, MeasurementPreferenceCache.getInstance());
        GetUUTs getUUTs = new GetUUTs(dataSource, inspectionCache);
        GetInspections getInspections = new GetInspections(dataSource, inspectionCache, deviceDataCache);
        SelectUUT selectUUT = new SelectUUT(inspectionCache);
        SelectInspection selectInspection = new SelectInspection(inspectionCache, MeasurementPreferenceCache.getInstance());
        OpenScan openScanUC = new OpenScan(this, inspectionCache);
        GetInspectionState getInspectionState = new GetInspectionState(inspectionCache, measurementValueCache);
        FinishActiveSequence finishActiveSequence = new FinishActiveSequence(measurementValueCache, inspectionCache);
        CancelFinishRequest cancelFinishRequest = new CancelFinishRequest(measurementValueCache, inspectionCache);

        InspectionView inspectionCardView = root.findViewById(R.id.measurement_inspection_card_view);
        mInspectionMeasurementPresenter = new InspectionPresenter(extendedUseCaseHandler, inspectionCardView, setMeasurementMode, getUUTs, getInspections, selectUUT, selectInspection, openScanUC, getInspectionState, finishActiveSequence, cancelFinishRequest);
        MeasurementInstructionView instructionCardView = root.findViewById(R.id.measurement_instruction_card_view);
        mInstructionPresenter = new MeasurementInstructionPresenter(extendedUseCaseHandler, instructionCardView, new GetInstruction(measurementValueCache, inspectionCache));

        mValueView = root.findViewById(R.id.current_value_text_view);
        forceGaugeView = root.findViewById(R.id.force_gauge);

        // The constructor registers this fragment as the view and nothing else; observing and
        // polling begin only when onResume calls start.
        mMeasurementValuePresenter = new MeasurementValuePresenter(useCaseHandler, this, new GetLimit(inspectionCache), new GetMeasurementCount(inspectionCache));

        return root;
    }

    @Override
    public void onStart() {
        CLog.d(TAG, "onStart");
        if(getActivity()!=null){
            FirebaseAnalytics.getInstance(getActivity().getBaseContext()).setCurrentScreen(getActivity(), "MeasurementFragment", null);
        }

        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Presenters are created in onCreateView, so this relies on that method having run past
        // the activity check.
        mDevicePresenter.start();
        mInstructionPresenter.start();
        mInspectionMeasurementPresenter.start();
        mMeasurementValuePresenter.start();
    }

    @Override
    public void onPause() {
        CLog.d(TAG, "Stop Presenters");
        // Stopping here mirrors onResume, so no presenter keeps observing the caches or polling
        // while the page is paused.
        mDevicePresenter.stop();
        mInspectionMeasurementPresenter.stop();
        mInstructionPresenter.stop();
        mMeasurementValuePresenter.stop();
        super.onPause();
    }

    @Override
    public void onStop(){
        CLog.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void showValue(double value) {
        // The cast truncates toward zero, so 12.7 draws as 12 and -3.9 as -3; the exact reading is
        // shown as text by showAverageValue.
        forceGaugeView.setValue((int) value);
    }

    @Override
    public void showZeroing() {
        forceGaugeView.resetGauge();
        mValueView.setText(getString(R.string.offset_active));
    }

    @Override
    public void showLimit(double limit) {
        forceGaugeView.setLimit((int) limit);
    }

    @Override
    public void hideLimit() {
        // The limit is hidden by moving it to the gauge's end value rather than by clearing it.
        forceGaugeView.setLimit(forceGaugeView.getEndValue());
    }

    @Override
    public void showNoData() {
        forceGaugeView.resetGauge();
        mValueView.setText(getString(R.string.start_value));
    }


    @Override
    public void showMeasurementCount(int count, int required) {
        setCountLabel(count, required);
    }

    @Override
    public void showAverageValue(double value) {
        // getString and the locale lookup need an attached context, so a call that arrives while
        // detached is dropped.
        if(getContext()==null) {
            return;
        }

        // Readings strictly between -0.19 and 0 are shown as 0.0, so -0.12 displays as 0.0 while
        // -0.19 and -0.25 keep their sign.
        if( value < 0.0 && value > -0.19){
            value = 0.0;
        }

        // The number is formatted with the locale from AndroidDefaultLocale, so its decimal
        // separator follows that locale rather than a fixed one.
        mValueView.setText(String.format(AndroidDefaultLocale.get(getContext()), getString(R.string.value_string), value));
    }

    @Override
    public void setMaxValueForScale(double value) {
        forceGaugeView.changeGaugeScaling((int) value);
    }

    @Override
    public void showMaxValue(double maxValue) {
        forceGaugeView.setMaxValue((int) maxValue);
    }

    @Override
    public void setPresenter(MeasurementValueContract.Presenter presenter) {
        mMeasurementValuePresenter = presenter;
    }

    @Override
    public void openEditUUT(UnitUnderTest uut) {
        // The activity is checked here and again inside the runnable, because the fragment can
        // detach between posting and running.
        if(getActivity()==null) {
            CLog.e(TAG, new Throwable("openEditUUT: getActivity() returns null"));
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent openEditUUTIntent = new Intent(getActivity(), EditClosureFragment.class);
                openEditUUTIntent.putExtra("uutKey", uut);
                if(getActivity()!=null){
                    // The request is started on the activity, so the ADD_DUT_REQ result reaches
                    // the activity's onActivityResult and not this fragment's.
                    getActivity().startActivityForResult(openEditUUTIntent, EditClosureFragment.ADD_DUT_REQ);
                } else {
                    CLog.e(TAG, new Throwable("Could not start openEditUUTIntent because activity is null"));
                }
            }
        });


    }

    @Override
    public void openScan() {
        if(getActivity()==null) {
            CLog.e(TAG, new Throwable("openScan: getActivity() returns null"));
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The integrator is built on the activity, so the scan result is delivered to the
                // activity; a custom capture activity and an unlocked orientation are used for the
                // scan screen.
                IntentIntegrator bCcodeReader =  new IntentIntegrator(getActivity());
                bCcodeReader.setOrientationLocked(false);
                bCcodeReader.setPrompt(getString(R.string.barcode_instruction_find_door));
                bCcodeReader.setCaptureActivity(BarCodeScanActivity.class);
                bCcodeReader.initiateScan();
            }
        });

    }


    /**
     * A count of zero or less hides the label with INVISIBLE, which keeps its layout space so the
     * gauge does not shift.
     */
    private void setCountLabel(int count, int required){
        if(getContext() == null){
            return;
        }

        if(count > 0){

            mCountLabel.setText(String.format(getContext().getString(R.string.measurement_count_label), count, required));
            // The text size is 7.5 percent of the gauge's draw width in pixels, so it scales with
            // the gauge: a width of 800 px gives 60 px.
            float size  = (float) (forceGaugeView.getDrawRectWidth()*0.075f);
            mCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,  size);
            mCountLabel.setVisibility(View.VISIBLE);
        } else {
            mCountLabel.setVisibility(View.INVISIBLE);
        }
    }
}
