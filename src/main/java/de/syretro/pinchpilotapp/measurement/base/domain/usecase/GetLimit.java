/*
 * Finds the lowest peak-force limit among the current guideline's parameter rules that apply to
 * the current location's type, and returns it through the callback. All state is read from the
 * sequence cache on each run. An inspection must be set there, and the guideline, location and
 * rules come from the same cache. If no matching rule exists, the callback gets an error instead
 * of a value.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.guideline.parameter.ParameterType;
import de.syretro.pinchpilotapp.guideline.rules.ParameterRule;
import de.syretro.pinchpilotapp.guideline.rules.Rule;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;

public class GetLimit extends UseCase<GetLimit.RequestValues, GetLimit.ResponseValue> {

    private MeasurementSequenceCache mSequenceCache;

    public GetLimit(MeasurementSequenceCache sequenceCache) {
        mSequenceCache = sequenceCache;
    }

    @Override
    protected void executeUseCase(GetLimit.RequestValues values) {

        if (mSequenceCache.getInspection() == null) {
            getUseCaseCallback().onError();
            return;
        }

        // Double.MAX_VALUE marks "nothing found". Any matching limit below it replaces it, so
        // matching limits of 50 and 30 give 30.
        double limit = Double.MAX_VALUE;

        for ( Rule rule: mSequenceCache.getCurrentGuideline().getRules()) {
            // Without a current location no rule can match, so the marker stays unchanged and an
            // error is reported.
            if ( rule instanceof ParameterRule
                    && mSequenceCache.getCurrentLocation() != null
                    && rule.isApplicable(mSequenceCache.getCurrentLocation().getType())) {
                ParameterRule parameterRule = (ParameterRule) rule;
                if ( parameterRule.getParameter().getType() == ParameterType.PeakForce
                        && parameterRule.getParameter().getLimit() < limit) {
                    limit = parameterRule.getParameter().getLimit();
                }
            }
        }

        // The check is strict, so a rule whose limit is exactly Double.MAX_VALUE is also reported
        // as an error.
        if ( limit < Double.MAX_VALUE) {
            getUseCaseCallback().onSuccess(new ResponseValue(limit));
        } else {
            getUseCaseCallback().onError();
        }
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {

        private final double limit;

        ResponseValue(double limit) {
            this.limit = limit;
        }

        public double getLimit() {
            return limit;
        }
    }
}
