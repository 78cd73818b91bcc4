/*
 * Represents a sequence rebuilt from saved data. The constructor takes the already computed single
 * measurements, the mean, the enough-measurements flag, the required count, the comment and the
 * database id. hasEnoughMeasurements and isPassed then work from these stored values rather than
 * re-evaluating against the directive. Only the comment can be changed after construction.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.models.sequences;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeanMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.settings.domain.User;

import java.util.List;

/**
 * Class representing a stored sequence
 */
public class StoredSequence extends MeasurementSequenceBase {
    /**
     * Flag whether enough measurements exist to evaluate the sequence against the underlying directive
     */
    private final boolean mHasEnoughMeasurement;

    /**
     * Number of required measurements required by the directive
     */
    private final int mRequiredMeasurements;

    public StoredSequence(UnitUnderTest uut, MeasurementLocation location, DTDeviceConfig sensor,
                          int blockNumber, User user, AbstractGuideline activeDirective,
                          List<SingleMeasurement> measurements, MeanMeasurement mean, boolean hasEnoughMeasurement,
                          int requiredMeasurements, String comment, long id) {

        super(uut, location, sensor, blockNumber, user, activeDirective);


        // Replaces the list the base constructor created with the caller's list as passed; unlike
        // setSingleMeasurements, no synchronized wrapper is added.
        mSingleMeasurements = measurements;
        mMeanMeasurement = mean;
        mHasEnoughMeasurement = hasEnoughMeasurement;
        mRequiredMeasurements = requiredMeasurements;
        mComment = comment;
        mDatabaseId = id;
    }

    @Override
    public boolean hasEnoughMeasurements() {
        // Fixed at construction and never recomputed from the list size, so adding measurements
        // later does not change it.
        return mHasEnoughMeasurement;
    }

    @Override
    public MeasurementResultType isPassed() {
        // hasTests counts only single-measurement results. A sequence whose singles have no
        // results still yields NOT_TESTED, even if the mean has results.
        if (!hasEnoughMeasurements() || !hasTests()) {
            return MeasurementResultType.NOT_TESTED;
        }

        // The first failing result returns NOT_OK, with singles checked before the mean. Empty
        // result lists fail nothing.
        for (SingleMeasurement measurement : mSingleMeasurements) {
            for (MeasurementResult measurementResult : measurement.getResults()) {
                if (!measurementResult.isPassed()) {
                    return MeasurementResultType.NOT_OK;
                }
            }
        }
        if (mMeanMeasurement != null) {
            for (MeasurementResult meanResult : mMeanMeasurement.getResults()) {
                if (!meanResult.isPassed()) {
                    return MeasurementResultType.NOT_OK;
                }
            }
        }
        return MeasurementResultType.OK;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    /**
     * Returns the stored count as passed in, not a value derived from the directive.
     */
    public int getRequiredMeasurementCount() {
        return mRequiredMeasurements;
    }
}
