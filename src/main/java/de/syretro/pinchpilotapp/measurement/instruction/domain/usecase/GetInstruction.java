/*
 * Builds a snapshot of what the measurement card should tell the user, read from the sequence
 * cache and the live-value cache, and hands it back through the use-case callback. executeUseCase
 * reports onError while the cache lacks an inspection, an active sequence or a unit under test.
 * Otherwise it works out whether all required locations are finished and whether a complete
 * sequence still needs saving, then wraps everything in a ResponseValue. The request carries no
 * data, so the result depends only on the cache state at the moment of the call.
 */
package de.syretro.pinchpilotapp.measurement.instruction.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.instruction.domain.MeasurementInstruction;

public class GetInstruction extends UseCase<GetInstruction.RequestValues, GetInstruction.ResponseValue> {

    private final MeasurementValueCache mMeasurementValueCache;
    private final MeasurementSequenceCache mMeasurementSequenceCache;

    public GetInstruction(MeasurementValueCache measurementValueCache,
                          MeasurementSequenceCache measurementSequenceCache) {

        mMeasurementValueCache = measurementValueCache;
        mMeasurementSequenceCache = measurementSequenceCache;
    }

    @Override
    public void executeUseCase(RequestValues values) {

        ActiveSequence sequence =
                mMeasurementSequenceCache.getActiveMeasurementSequence();

        // The inspection must be present because the guideline check and getMeasurementIsFinished
        // below dereference getInspection() without further checks.
        if (mMeasurementSequenceCache.getInspection() == null || sequence == null) {
            // Not ready yet
            getUseCaseCallback().onError();
        } else {

            UnitUnderTest unit = mMeasurementSequenceCache.getActiveMeasurementSequence().getUnitUnderTest();

            // The unit's description goes into the instruction, so a missing unit is reported as
            // an error rather than producing an instruction without it.
            if (unit == null) {
                // Not ready yet
                getUseCaseCallback().onError();
            } else {

                MeasurementLocation location =
                        mMeasurementSequenceCache.getCurrentLocation();
                // Only the UserDefined guideline counts; every other guideline type makes the
                // presenter show a guideline instruction with the point dropdown.
                boolean isUserDefined = mMeasurementSequenceCache.getInspection()
                        .getMeasurementGuideline() == GuidelineType.UserDefined;

                int requiredMeasurements =
                        mMeasurementSequenceCache.getActiveMeasurementSequence()
                        .getNoOfRequiredMeasurements();
                boolean measurementIsFinished = getMeasurementIsFinished();
                boolean shouldSave = false;

                // shouldSave stays false until the sequence has enough measurements; after that it
                // is true only while its single measurements are not marked saved, so a complete
                // but unsaved sequence prompts for saving.
                if (mMeasurementSequenceCache.getActiveMeasurementSequence().hasEnoughMeasurements()){
                    final boolean haveSavedLastMeasurement = mMeasurementSequenceCache
                            .getActiveMeasurementSequence()
                            .getSingleMeasurementAreSaved();

                    shouldSave = (!haveSavedLastMeasurement);
                }

                // The count of measurements taken is the current size of the sequence's
                // single-measurement list, placed next to the required count.
                MeasurementInstruction info = new MeasurementInstruction(
                        isUserDefined,
                        mMeasurementValueCache.isLiveMeasurementRunning(),
                        shouldSave,
                        measurementIsFinished,
                        mMeasurementSequenceCache.getActiveMeasurementSequence().getSingleMeasurements().size(),
                        requiredMeasurements,
                        unit.getDescription(),
                        location);
                getUseCaseCallback().onSuccess(new ResponseValue(info));
            }
        }
    }

    /**
     * True once finished locations reach the required count, e.g. 3 of 3 gives true and 2 of 3
     * false; with zero required locations it is true even when nothing is finished. Needs a
     * non-null inspection, which executeUseCase ensures first.
     */
    private boolean getMeasurementIsFinished() {
        return mMeasurementSequenceCache.getFinishedMeasurementLocations().size()
                >= mMeasurementSequenceCache.getInspection().getRequiredMeasurementLocations().size();
    }

    /**
     * Holds nothing; the presenter passes null in its place.
     */
    public static class RequestValues implements UseCase.RequestValues {

        public RequestValues() {
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {

        private MeasurementInstruction mInstruction;

        public ResponseValue(MeasurementInstruction Instruction) {
            this.mInstruction = Instruction;
        }

        public MeasurementInstruction getInfo() {
            return mInstruction;
        }
    }
}
