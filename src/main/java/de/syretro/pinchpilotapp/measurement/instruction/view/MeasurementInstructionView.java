/*
 * Custom ConstraintLayout that inflates the instruction card, shows the point dropdown and the
 * instruction text, and forwards user actions to the presenter. The dropdown is backed by a
 * MeasurementLocationAdapter refilled by updatePointList; picking an item calls selectPoint and
 * the layout's start icon calls infoRequested. Instruction text follows a fixed priority: running
 * live measurement, then the save prompt, then a standard text, where the guideline path picks a
 * template by whether a unit under test is known. setPresenter must run before any click, because
 * the listeners use the presenter field directly.
 */
package de.syretro.pinchpilotapp.measurement.instruction.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.view.Adapter.MeasurementLocationAdapter;
import de.syretro.pinchpilotapp.measurement.instruction.domain.MeasurementInstruction;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.ResourceProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MeasurementInstructionView extends ConstraintLayout implements MeasurementInstructionContract.View {

    private static final String TAG = "MeasInstrView";
    private MeasurementInstructionContract.Presenter mPresenter;
    private TextView mInstructionView;
    private MeasurementLocationAdapter mPointDropdownAdapter;
    private AutoCompleteTextView mPointDropdown;
    private TextInputLayout mPointDropdownLayout;

    public MeasurementInstructionView(Context context,
                                      AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot set to true makes the card's children part of this layout,
        // so the findViewById calls below can find them.
        inflater.inflate(R.layout.view_measurement_card_instruction, this, true);

        mPointDropdown =
                findViewById(R.id.point_selection_dropdown);


        mPointDropdownAdapter = new MeasurementLocationAdapter(getContext(),
                R.layout.view_dropdown_menu_popup_item,
                new ArrayList<>());
        mPointDropdown.setAdapter(mPointDropdownAdapter);

        mPointDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a non-null adapter item is passed on as a pick.
                MeasurementLocation location = mPointDropdownAdapter.getItem(position);
                if (location != null) {
                    mPresenter.selectPoint(location);
                }
            }
        });

        mPointDropdownLayout =
                findViewById(R.id.point_selection_dropdown_layout);
        mPointDropdownLayout.setStartIconOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.infoRequested();
            }
        });


        mInstructionView =
                getRootView().findViewById(R.id.instruction_text_view);
    }

    @Override
    public void setPresenter(MeasurementInstructionContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void updatePointList(List<MeasurementLocation> measurementLocations) {
        // Clearing first replaces the previous points instead of appending to them.
        mPointDropdownAdapter.clear();
        mPointDropdownAdapter.addAll(measurementLocations);
    }

    @Override
    public void showSelectedPoint(MeasurementLocation measurementLocation) {

        // getPosition returns -1 when the location is not in the adapter, which selects one of the
        // two fallback branches below.
        int position = mPointDropdownAdapter.getPosition(measurementLocation);

        if (position != -1) {
            // Select item in dropdown
            mPointDropdown.setListSelection(position);
            mPointDropdownAdapter.setSelectedItem(position);
            mPointDropdown.setText(mPointDropdownAdapter.getText(measurementLocation));
        } else if (mPointDropdownAdapter.isEmpty()) {
            CLog.w(TAG, "showSelectedPoint: not ready because adapter is empty");
        } else {
            // If measurement unknown, select first point in dropdown as a user's pick does
            mPointDropdown.setListSelection(0);
            // Fallback trace: with 5 points and an unknown location, item 0 is highlighted and
            // sent to selectPoint, which stores it and calls back into this method; that call
            // finds position 0 and takes the first branch, so no loop arises.
            mPointDropdownAdapter.setSelectedItem(0);
            MeasurementLocation location = mPointDropdownAdapter.getItem(0);

            if (location != null){
                mPresenter.selectPoint(location);
                String defaultItem =
                        new ResourceProvider(getContext()).getString(
                        InspectionPointType.getByName(location.getName()).getNameResource());
                mPointDropdown.setText(defaultItem);
            }
        }
    }

    @Override
    public void showGuidelineInstruction(MeasurementInstruction measurementInstruction) {

        // Show dropdown menu with measurement points
        mPointDropdownLayout.setVisibility(VISIBLE);

        // A null or empty unit description uses the plain guideline template; otherwise the
        // inspection template has the unit inserted.
        if (measurementInstruction.getUnitUnderTest() == null
                || measurementInstruction.getUnitUnderTest().isEmpty()) {
            // User defined measurement units not yet set
            setInstructionString(R.string.instruction_template_guideline, measurementInstruction);

        } else {
            //User defined measurement unit set
            setInstructionString(R.string.instruction_template_inspection, measurementInstruction);
        }
    }

    @Override
    public void showUserDefinedInstruction(MeasurementInstruction measurementInstruction) {

        // Hide dropdown menu with measurement points
        mPointDropdownLayout.setVisibility(GONE);

        // Same priority as setInstructionString, but the ready-for-measurement text replaces the
        // templates.
        if (measurementInstruction.isLive()){
            mInstructionView.setText(R.string.measurement_active_text);
        } else if (measurementInstruction.isShouldSave()){
            mInstructionView.setText(R.string.instruction_save_measurement);
        } else {
            mInstructionView.setText(getContext().getString(R.string.instruction_ready_for_meas));
        }
    }

    @Override
    public void enablePointSelection(boolean enable) {
        mPointDropdown.setEnabled(enable);
    }

    @Override
    public void showNoData() {
        mInstructionView.setText(getContext().getString(R.string.no_measurement_available));
    }

    @Override
    public void showLocationDescription(MeasurementLocation currentLocation) {
        //Create Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The message joins the guideline template, the point type's description and, when known,
        // the opening width, separated by spaces.
        StringBuilder info = new StringBuilder();

        // Create strings with description
        info.append(getContext().getString(R.string.instruction_template_guideline));
        InspectionPointType type = InspectionPointType.getByName(currentLocation.getName());
        String description = new ResourceProvider(getContext())
                .getString(type.getDescriptionResource());
        info.append(" ").append(description);

        // NaN marks a location without an opening width, which is then left out of the message.
        if (!Double.isNaN(currentLocation.getOpeningWidth())) {
            String openingWidth =
                    String.format(getContext().getString(R.string.desc_opening_width),
                            currentLocation.getOpeningWidth());
            info.append(" ").append(openingWidth);
        }
        builder.setMessage(info.toString());

        // No cancel button
        builder.setPositiveButton(R.string.confirm_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A running live measurement wins over the save prompt, so the prompt only appears once the
     * live measurement has stopped, even if shouldSave is already true.
     */
    private void setInstructionString(int instructionStringId, MeasurementInstruction instruction) {
        if (instruction.isLive()){
            mInstructionView.setText(R.string.measurement_active_text);
        } else if (instruction.isShouldSave()){
            mInstructionView.setText(R.string.instruction_save_measurement);
        } else {
            setStandardInstructionText(instructionStringId, instruction.getUnitUnderTest());
        }
    }

    private void setStandardInstructionText(int infoStringId, String unitUnderTest){
        // The guideline template is shown unchanged and the inspection template is formatted with
        // the unit under test in the default locale; any other id logs an error and leaves the
        // current text as it is.
        switch (infoStringId){
            case R.string.instruction_template_guideline:
                mInstructionView.setText(getContext().getString(infoStringId));
                break;
            case R.string.instruction_template_inspection:
                mInstructionView.setText(String.format(Locale.getDefault(),
                        getContext().getString(infoStringId), unitUnderTest));
                break;
            default:
                CLog.e(TAG, new Throwable("setStandardInstructionText: Instruction id not recognized"));
        }

    }
}
