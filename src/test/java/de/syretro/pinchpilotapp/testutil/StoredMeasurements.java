/*
 * Builds measurement sequences the way the app builds them and stores them through the app's data
 * source for tests. sequence loads the EN 12453 guideline and the first required location of the
 * first EN 12453 inspection, then constructs a sequence with a fixed FM100 device. It fills each
 * required single measurement either with simulator values or with samples of a given closing
 * curve. saveClosure and save wrap the data source's callbacks, and the assertions right after
 * each call rely on the callback having run before the call returns. StoredResults saves the
 * closure before saving a sequence that refers to it.
 */
package de.syretro.pinchpilotapp.testutil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;
import de.syretro.pinchpilotapp.services.connection.simulators.InstantFacilityDeviceSimulator;
import de.syretro.pinchpilotapp.settings.domain.User;

import java.util.List;
import java.util.function.DoubleUnaryOperator;

import org.robolectric.RuntimeEnvironment;

/**
 * Measurements made the way the app's example is made (EN 12453, the first required location of
 * its inspection, simulated curves one minute apart) and saved through the app's data source.
 */
public final class StoredMeasurements {

    /**
     * Sets both the sampling rate stored with each measurement and the sample count: a closing
     * curve gets 6 × rate samples, so 1500 samples at 250 Hz.
     */
    private static final SE3DataRate RATE = SE3DataRate.ADC_EXT_RATE_250;

    private StoredMeasurements() {
    }

    /**
     * Fetched on every call rather than kept in a field, because ResetAppState clears the data
     * source's static singleton after each test.
     */
    public static DAODataSource source() {
        return DAODataSource.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A sequence with its required single measurements filled, not yet checked. */
    public static ActiveSequence sequence(UnitUnderTest uut, User operator, int blockNumber,
                                          long startMillis) {
        // A null closing makes the overload below fill the measurements from the simulator.
        return sequence(uut, operator, blockNumber, startMillis, null);
    }

    /**
     * As above; a given closing (force over time in seconds) fills each measurement with 6 s of
     * it instead of the simulated curves.
     */
    public static ActiveSequence sequence(UnitUnderTest uut, User operator, int blockNumber,
                                          long startMillis, DoubleUnaryOperator closing) {
        // A one-element array lets the anonymous callback hand its result back, since the callback
        // can only read final locals.
        final AbstractGuideline[] guideline = new AbstractGuideline[1];
        source().getDirective(GuidelineType.EN12453.getName(),
                new ForceMeterDataSource.GetDirectiveCallback() {
                    @Override
                    public void onDirectiveLoaded(AbstractGuideline loaded) {
                        guideline[0] = loaded;
                    }

                    @Override
                    public void onDataNotAvailable() {
                        fail("EN 12453 not stored");
                    }
                });
        final MeasurementLocation[] location = new MeasurementLocation[1];
        source().getInspections(new ForceMeterDataSource.LoadInspectionsCallback() {
            @Override
            public void onInspectionLoaded(List<Inspection> inspections) {
                for (Inspection inspection : inspections) {
                    // Only the first matching inspection counts; the null check keeps later
                    // matches from overwriting it.
                    if (location[0] == null && inspection.getMeasurementGuideline() == GuidelineType.EN12453) {
                        // get(0) throws if that inspection lists no required locations.
                        location[0] = inspection.getRequiredMeasurementLocations().get(0);
                    }
                }
            }

            @Override
            public void onLoadingFailed() {
                fail("no inspections stored");
            }
        });
        // Fails when no EN 12453 inspection is stored, or when the callback did not run before
        // getInspections returned.
        assertNotNull(location[0]);
        DTDeviceConfig device = new DTDeviceConfig(0L, 0L, DTDeviceTypes.FM100.getName(),
                "0A:0B:0C:0D", DTDeviceTypes.FM100.getGroup(), 1, 1, 1, 1, 1);
        // The guideline decides how many single measurements this sequence requires.
        ActiveSequence sequence = guideline[0].constructSequence(uut, location[0], device,
                blockNumber, operator);
        for (int i = 0; i < sequence.getNoOfRequiredMeasurements(); i++) {
            // Measurements start one minute apart: for i = 2 the timestamp is startMillis + 120000
            // ms.
            sequence.addSingleMeasurement(new SingleMeasurement(startMillis + i * 60_000L,
                    (float) RATE.getRate()));
            if (closing == null) {
                for (Double value : new InstantFacilityDeviceSimulator().getValues(RATE)) {
                    // getLastMeasurement is the measurement added just above, so each one gets its
                    // own full curve.
                    sequence.getLastMeasurement().addData(value);
                }
            } else {
                for (int n = 0; n < 6 * RATE.getRate(); n++) {
                    // Sample n is passed to the curve as n divided by the rate.
                    sequence.getLastMeasurement().addData(closing.applyAsDouble(n / RATE.getRate()));
                }
            }
        }
        return sequence;
    }

    /** Saves the closure through the data source, gives it its new id and returns that id. */
    public static long saveClosure(final UnitUnderTest uut) {
        source().saveClosure(uut, new ForceMeterDataSource.SaveClosureCallback() {
            @Override
            public void onSaveSuccessful(long cloId) {
                // The closure's new id is written back into the object, so the sequence built from
                // it afterwards refers to the stored row.
                uut.setDatabaseId(cloId);
            }

            // An update leaves the id unchanged, so the check below then depends on the id the
            // closure already had.
            @Override
            public void onUpdate(long cloId) {
            }

            @Override
            public void onBarcodeNotUnique(long cloBarcodeId) {
                fail("scanner code taken");
            }

            @Override
            public void onSaveFailed() {
                fail("closure not saved");
            }
        });
        // Fails if no success callback ran before saveClosure returned.
        assertNotNull(uut.getDatabaseId());
        return uut.getDatabaseId();
    }

    /** Saves through the data source and returns the result's id. */
    public static long save(ActiveSequence sequence) {
        // The Long array stays null unless the success callback runs, which the assertion below
        // catches.
        final Long[] id = new Long[1];
        source().saveMeasurement(sequence, new ForceMeterDataSource.SaveMeasurementCallback() {
            @Override
            public void onMeasurementSaved(Long savedId) {
                id[0] = savedId;
            }

            @Override
            public void onMeasurementSaveFailed() {
                fail("measurement not saved");
            }
        });
        assertNotNull(id[0]);
        return id[0];
    }
}
