/*
 * Seeds the database with one demonstration closure and a simulated measurement for it. initialize
 * starts a chain of data source calls: save the closure, load the EN12453 guideline, find a
 * measurement location from the matching inspection, then build a sequence filled with simulated
 * data and save it. Each step starts only from the success callback of the previous one. Any
 * failure logs an error and ends the chain. The steps pass the closure, guideline and location
 * along through fields that earlier steps fill in for later ones.
 */
package de.syretro.pinchpilotapp.data.local;

import android.util.Log;

import de.syretro.pinchpilotapp.data.dao.ClosureType;
import de.syretro.pinchpilotapp.data.dao.Owner;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;
import de.syretro.pinchpilotapp.services.connection.simulators.InstantFacilityDeviceSimulator;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Creates an example closure together with a stored example measurement.
 */
class ExampleInitializer {

    private static final String TAG = "ExampleInitializer";

    /**
     * Data source used for every read and write in the chain.
     */
    private final ForceMeterDataSource mSource;

    private final UnitUnderTest mUUT;

    /**
     * Set by getGuideline before getMeasurementLocation runs, which compares inspection guideline
     * names against it.
     */
    private AbstractGuideline mGuideline;

    /**
     * Stays null until a matching inspection is found; createSequence is reached only once it is
     * set.
     */
    private MeasurementLocation mLocation;

    private final DTDeviceConfig mDevice;

    ExampleInitializer(ForceMeterDataSource source) {
        mSource = source;
        // Create dummy test device config
        mDevice = new DTDeviceConfig(0L,
                0L,
                DTDeviceTypes.FM100.getName(),
                "0A:0B:0C:0D",
                DTDeviceTypes.FM100.getGroup(), 1, 1, 1, 1, 1);
        // Create example closure
        UnitUnderTestType type = new UnitUnderTestType(ClosureType.DEFAULT_TYPE);
        Customer customer = new Customer(Owner.DEFAULT_OWNER);
        // The database id starts as null and is filled in later from the row id that
        // onSaveSuccessful reports.
        mUUT = new UnitUnderTest(null,
                type,
                customer,
                "Example Gate 1,W",
                "12345-X",
                "ExG-12345-X",
                "Front Gate,Example Building 1, West");
    }

    void initialize() {
        mSource.saveClosure(mUUT, new ForceMeterDataSource.SaveClosureCallback() {
            @Override
            public void onSaveSuccessful(long rowId) {
                // The closure carries its row id from here on, before later steps pass it into
                // constructSequence.
                mUUT.setDatabaseId(rowId);
                getGuideline();
            }

            // An update of an existing closure, a duplicate barcode or a failed save each end the
            // chain, so no example measurement is built in those cases.
            @Override
            public void onUpdate(long closureId) {
                CLog.e(TAG, new Throwable(
                        "onUpdate: Closure already there, updated, no example"));
            }

            @Override
            public void onBarcodeNotUnique(long barcodeId) {
                CLog.e(TAG, new Throwable(
                        "onBarcodeNotUnique: Barcode already saved, no example"));
            }

            @Override
            public void onSaveFailed() {
                CLog.e(TAG, new Throwable(
                        "onSaveFailed: Example closure not saved, no example"));
            }
        });
    }

    private void getGuideline() {
        mSource.getDirective(GuidelineType.EN12453.getName(),
                new ForceMeterDataSource.GetDirectiveCallback() {
                    @Override
                    public void onDirectiveLoaded(AbstractGuideline guideline) {
                        mGuideline = guideline;
                        //START EXAMPLE SEQUENCE
                        getMeasurementLocation();
                    }

                    @Override
                    public void onDataNotAvailable() {
                        CLog.e(TAG, new Throwable(
                                "onDataNotAvailable: " +
                                        GuidelineType.EN12453.getName() +
                                        " not in Database"));
                    }
                });
    }

    private void getMeasurementLocation() {
        mSource.getInspections(new ForceMeterDataSource.LoadInspectionsCallback() {
            @Override
            public void onInspectionLoaded(List<Inspection> inspections) {
                // The first inspection whose guideline name matches wins, and its first required
                // location is used; any later matches are ignored.
                for (Inspection inspection : inspections) {
                    if (inspection.getMeasurementGuideline().getName()
                            .equals(mGuideline.getName())) {
                        mLocation = (MeasurementLocation) inspection.getRequiredMeasurementLocations().get(0);
                        break;
                    }
                }
                // Without a match mLocation remains null, so nothing further is built or saved.
                if (mLocation != null) {
                    createSequence();
                } else {
                    CLog.e(TAG, new Throwable(
                            "onInspectionLoaded: No inspection for chosen guidline"));
                }
            }

            @Override
            public void onLoadingFailed() {
                CLog.e(TAG, new Throwable(
                        "onLoadingFailed: No guidelines available"));
            }
        });

    }

    private void createSequence() {
        //Create Example sequence
        SE3DataRate rate = SE3DataRate.ADC_EXT_RATE_250;
        ActiveSequence sequence = mGuideline.constructSequence(
                mUUT, mLocation,
                mDevice, 0,
                null);
        Instant now = Instant.now();
        // Timestamps are backdated by seven days; with three required measurements they become now
        // minus seven days, then plus 60 s and plus 120 s.
        Instant sequenceTimeStamp = now.minus(7L, ChronoUnit.DAYS);
        long timeStampInTimeMinutes = 60;
        // One simulated measurement per required measurement, one minute apart
        for (int i = 0; i < sequence.getNoOfRequiredMeasurements(); i++) {
            // Each new measurement records its start time and the sample rate as a float, then
            // receives a fresh batch of simulated values generated for that same rate.
            sequence.addSingleMeasurement(new SingleMeasurement(sequenceTimeStamp.toEpochMilli(),
                    (float) rate.getRate()));
            for (Double value : new InstantFacilityDeviceSimulator().getValues(rate)) {
                sequence.getLastMeasurement().addData(value);
            }
            // The guideline check runs once per added measurement, before that measurement is
            // marked as checked.
            sequence.checkAccordingToGuideline();
            sequence.getLastMeasurement().setIsChecked(true);
            sequenceTimeStamp = sequenceTimeStamp.plusSeconds(timeStampInTimeMinutes);
        }
        // Saving happens once, after every required measurement has been filled, and its outcome
        // is only logged.
        mSource.saveMeasurement(sequence, new ForceMeterDataSource.SaveMeasurementCallback() {
            @Override
            public void onMeasurementSaved(Long id) {
                Log.d(TAG, "onMeasurementSaved: Succesfully saved example measurement");
            }

            @Override
            public void onMeasurementSaveFailed() {
                CLog.e(TAG, new Throwable(
                        "Failed to save example"));
            }
        });


    }


}
