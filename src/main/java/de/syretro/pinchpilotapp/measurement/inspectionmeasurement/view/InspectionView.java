/*
 * Binds the inspection card's UI to an InspectionContract presenter. It inflates the card layout
 * and fills two dropdowns, units under test and guidelines, with lists the presenter pushes in.
 * User actions are forwarded back to the presenter: item picks, the scanner icon, the
 * cancel/finish button, the mode switch and dialog buttons. setPresenter must run before any
 * listener fires, because each handler dereferences mPresenter. Selections chosen by the presenter
 * are shown by matching the item in its adapter and writing the item's localized label into the
 * dropdown text.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementMode;
import de.syretro.pinchpilotapp.measurement.base.view.Adapter.GuidelineDropdownAdapter;
import de.syretro.pinchpilotapp.measurement.base.view.Adapter.UUTDropdownAdapter;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;
import de.syretro.pinchpilotapp.utilities.ResourceProvider;

import java.util.ArrayList;
import java.util.List;

public class InspectionView extends ConstraintLayout implements InspectionContract.View {

    private static final String TAG = "InspectionView";
    /**
     * Set only through setPresenter and null until then; every listener below calls it without a
     * null check.
     */
    private InspectionContract.Presenter mPresenter;
    private AutoCompleteTextView mUUTDropdown;

    /**
     * Starts empty and is refilled by showAvailableUUTs; its item positions are what the click
     * listener and showSelectedUut index into.
     */
    private UUTDropdownAdapter mUUTDropdownAdapter;

    private AutoCompleteTextView mGuidelineDropdown;

    private GuidelineDropdownAdapter mGuidelineDropdownAdapter;

    /**
     * Its visibility and its finish/return label are both driven by updateCancelButton.
     */
    private MaterialButton mCancelFinishInspectionButton;

    /**
     * Checked means inspection mode and unchecked means single mode, as set by updateMode and
     * reported by the change listener.
     */
    private SwitchMaterial mModeSwitch;


    /**
     * Constructor - initializes and inflates the InspectionView
     *
     * @param context the context of the parent view which is responsible for inflating the cards
     * @param attrs   the attributeSet application properties for inflation
     */
    public InspectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater no child views are looked up, so every view field stays null and
        // only an error is logged.
        if (inflater != null) {
            //inflate view
            inflater.inflate(R.layout.view_measurement_card_inspection, this, true);

            // UUT dropdown
            mUUTDropdown = this.getRootView().findViewById(R.id.inspection_uut_dropdown);

            // The list is empty at creation; showAvailableUUTs later clears and refills this same
            // adapter instance.
            mUUTDropdownAdapter = new UUTDropdownAdapter(
                    this.getContext(),
                    R.layout.view_dropdown_menu_popup_item,
                    new ArrayList<>()
            );

            mUUTDropdown.setAdapter(mUUTDropdownAdapter);

            mUUTDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UnitUnderTest item = mUUTDropdownAdapter.getItem(position);

                    // The presenter receives the picked item even when it is null; only the text
                    // update below is guarded.
                    mPresenter.setSelectedUUT(mUUTDropdownAdapter.getItem(position));
                    // display the string representation of the selection in the UI, if available
                    if (item != null) {
                        // Replaces the text the AutoCompleteTextView put in on selection with the
                        // localized label, so the default unit shows the standard-point string
                        // rather than its own label.
                        mUUTDropdown.setText(buildLocalizedString(item));
                    }
                }
            });

            // on scanner icon click - open scanner
            TextInputLayout uutInputLayout = findViewById(R.id.inspection_uut_dropdown_layout);
            // The start icon of the text field layout acts as the scanner trigger; starting the
            // scan is left to the presenter.
            uutInputLayout.setStartIconOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPresenter.openScan();
                }
            });

            // Guideline dropdown
            mGuidelineDropdown = this.getRootView().findViewById(R.id.inspection_guideline_dropdown);

            mGuidelineDropdownAdapter = new GuidelineDropdownAdapter(
                    this.getContext(),
                    R.layout.view_dropdown_menu_popup_item,
                    new ArrayList<>());

            mGuidelineDropdown.setAdapter(mGuidelineDropdownAdapter);

            mGuidelineDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Inspection item = mGuidelineDropdownAdapter.getItem(position);

                    mPresenter.setSelectedInspection(item);

                    // display the string representation of the selection in the UI, if available
                    if (item != null) {
                        mGuidelineDropdown.setText(buildLocalizedString(item));
                    }
                }
            });

            // cancel inspection button
            mCancelFinishInspectionButton = this.getRootView().findViewById(R.id.cancel_inspection_button);
            mCancelFinishInspectionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view does not choose between cancelling and finishing here; the
                    // presenter receives the request and decides what follows.
                    mPresenter.finishCancelRequest();
                }
            });

            mModeSwitch = this.getRootView().findViewById(R.id.inspection_mode_switch);
            mModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Inverted: checked (inspection mode) sends false and unchecked sends true for
                    // single mode. Because setChecked in updateMode also fires this listener when
                    // the state changes, presenter-driven mode updates come back through here too.
                    mPresenter.setModeSingle(!isChecked);
                }
            });

        } else {
            // debug if any problems occur
            CLog.e(TAG, new Throwable("No inflater available"));
        }
    }

    @Override
    public void showAvailableInspections(List<Inspection> inspections) {
        // Clearing before addAll replaces the list instead of appending to it; the dropdown text
        // is not touched, so a shown selection is not re-matched here.
        mGuidelineDropdownAdapter.clear();
        mGuidelineDropdownAdapter.addAll(inspections);
    }

    @Override
    public void showAvailableUUTs(List<UnitUnderTest> uuts) {
        mUUTDropdownAdapter.clear();
        mUUTDropdownAdapter.addAll(uuts);
    }

    @Override
    public void showSelectedUut(UnitUnderTest uut) {
        // getPosition finds the item by equals and returns -1 when it is absent from the current
        // list. There are three cases: found, so select and label it; list empty, so only log;
        // otherwise fall back to the first item, e.g. with [A, B] and an unknown unit, A is shown.
        // The presenter is not told about this fallback.
        int position = mUUTDropdownAdapter.getPosition(uut);

        if (position != -1) {
            mUUTDropdown.setListSelection(position);
            mUUTDropdown.setText(buildLocalizedString(uut));
        } else if (mUUTDropdownAdapter.isEmpty()) {
            CLog.i(TAG, "showSelectedUut: no uut available - nothing selected");
        } else {
            CLog.i(TAG, "showSelectedUut: showing first because could not find uut in list");
            UnitUnderTest item = mUUTDropdownAdapter.getItem(0);
            if (item != null) {
                mUUTDropdown.setListSelection(0);
                mUUTDropdown.setText(buildLocalizedString(item));
            }
        }
    }

    @Override
    public void showSelectedInspection(Inspection inspection) {
        // Same three-way lookup as showSelectedUut: exact match, empty list, or fallback to the
        // first guideline without informing the presenter.
        int position = mGuidelineDropdownAdapter.getPosition(inspection);

        if (position != -1) {
            mGuidelineDropdown.setListSelection(position);
            mGuidelineDropdown.setText(buildLocalizedString(inspection));
        } else if (mGuidelineDropdownAdapter.isEmpty()) {
            CLog.i(TAG, "showSelectedInspection: no inspections available - nothing selected");
        } else {
            CLog.i(TAG, "showSelectedInspection: showing first because could not find inspection"
                    + " in list");
            Inspection item = mGuidelineDropdownAdapter.getItem(0);
            if (item != null) {
                mGuidelineDropdown.setListSelection(0);
                mGuidelineDropdown.setText(buildLocalizedString(item));
            }
        }
    }

    @Override
    public void showFinishInspectionDialogForOpenScan() {
        // The three finish dialogs differ only in their positive action; the captured uut or
        // inspection is passed back unchanged when the user confirms.
        showFinishDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.finishInspectionOpenScan();
            }
        });
    }

    @Override
    public void showFinishInspectionDialogForSetUUT(UnitUnderTest uut) {
        showFinishDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.finishInspectionSetUUt(uut);
            }
        });
    }


    @Override
    public void showFinishInspectionDialogForSetInspection(Inspection inspection) {
        showFinishDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.finishInspectionSetInspection(inspection);
            }
        });
    }

    /**
     * The negative button and a cancel (back press or touch outside) both report a dismissal.
     * Button clicks dismiss the dialog rather than cancel it, so finishInspectionDismissed runs
     * once per dialog, not twice.
     */
    private void showFinishDialog(DialogInterface.OnClickListener positiveButtonClickListener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.getContext());
        alertBuilder.setTitle(this.getContext().getString(R.string.finish_inspection_title))
                .setMessage(this.getContext().getString(R.string.finish_inspection_text))
                .setNegativeButton(this.getContext().getString(R.string.dialog_negative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPresenter.finishInspectionDismissed();
                            }
                        })
                .setPositiveButton(this.getContext().getString(R.string.dialog_positive),
                        positiveButtonClickListener);

        // on back press in dialog/outside of dialog -> treat as dismissed
        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.finishInspectionDismissed();
            }
        });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    @Override
    public void setSelectionEnabled(boolean enabled) {
        // Only the UUT dropdown and the mode switch are toggled; the guideline dropdown and the
        // cancel button keep their state.
        if (enabled) {
            mUUTDropdown.setEnabled(true);
            mModeSwitch.setEnabled(true);
        } else {
            mUUTDropdown.setEnabled(false);
            mModeSwitch.setEnabled(false);
        }
    }

    @Override
    public void updateMode(MeasurementMode currentMode) {
        // Checked exactly when the mode is Inspection, and unchecked for any other MeasurementMode
        // value. The text is then set by hand to the on or off label so that the label matches the
        // state.
        mModeSwitch.setChecked(currentMode == MeasurementMode.Inspection);
        if (mModeSwitch.isChecked()) {
            mModeSwitch.setText(mModeSwitch.getTextOn());
        } else {
            mModeSwitch.setText(mModeSwitch.getTextOff());
        }
    }

    @Override
    public void showNotPossibleWhileRunning() {
        FeedbackMessage.post(this,
                this.getContext().getString(R.string.cancel_inspection_while_running));
    }

    @Override
    public void updateCancelButton(boolean visible, boolean isAnyMeasurementFinished) {
        // INVISIBLE rather than GONE keeps the button's space in the layout. When visible, the
        // label reads finish once any measurement is done and return otherwise.
        if (visible) {
            mCancelFinishInspectionButton.setVisibility(View.VISIBLE);
            if (isAnyMeasurementFinished) {
                mCancelFinishInspectionButton.setText(R.string.finish_label);
            } else {
                mCancelFinishInspectionButton.setText(R.string.return_label);
            }
        } else {
            mCancelFinishInspectionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showCancelDialog() {
        // The positive button confirms discarding via dismissActive and the negative button does
        // nothing. With no cancel listener, a back press just closes the dialog without telling
        // the presenter.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.getContext());
        alertBuilder.setTitle(this.getContext().getString(R.string.dismiss_unsaved_changes_title))
                .setMessage(this.getContext().getString(R.string.cancel_inspection_text))
                .setPositiveButton(this.getContext().getString(R.string.continue_label_cancel_inspection),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPresenter.dismissActive();
                            }
                        })
                .setNegativeButton(this.getContext().getString(R.string.cancel_label_cancel_inspection),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //do nothing
                            }
                        });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    @Override
    public void setPresenter(InspectionContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Builds "name (guideline)" from two string resources, e.g. a name resource A and a guideline
     * resource B give "A (B)". The result is returned as a StringBuilder, which setText accepts as
     * a CharSequence.
     */
    public StringBuilder buildLocalizedString(Inspection inspection) {
        // derive localized name of selection
        ResourceProvider resourceProvider = new ResourceProvider(this.getContext());
        return new StringBuilder()
                .append(resourceProvider.getString(inspection.getNameResource()))
                .append(" (")
                .append(resourceProvider.getString(inspection.getMeasurementGuideline()
                        .getLocalisationResourceName()))
                .append(")");
    }

    public StringBuilder buildLocalizedString(UnitUnderTest uut) {
        // derive localized name of selection
        StringBuilder stringBuilder = new StringBuilder();
        // The default unit, matched by equals against UnitUnderTest.getDefaultObject(), gets the
        // localized standard-point text; any other unit shows its label as is.
        if (uut.equals(UnitUnderTest.getDefaultObject())) {
            stringBuilder.append(getContext().getString(R.string.point_standard));
        } else {
            stringBuilder.append(uut.getLabel());
        }
        return stringBuilder;
    }
}
