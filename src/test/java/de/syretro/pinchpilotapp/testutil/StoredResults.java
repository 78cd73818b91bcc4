package de.syretro.pinchpilotapp.testutil;

import de.syretro.pinchpilotapp.data.dao.ClosureType;
import de.syretro.pinchpilotapp.data.dao.Company;
import de.syretro.pinchpilotapp.data.dao.Owner;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;
import de.syretro.pinchpilotapp.settings.domain.User;

/**
 * Stores further results the way the app stores the seeded example (what a user would have
 * measured before): an EN 12453 inspection of a new door, evaluated by the guideline and saved
 * through the app's data source.
 */
public final class StoredResults {

    private StoredResults() {
    }

    /**
     * Returns the id of the stored result; operator null stores none. Each of the guideline's
     * measurements (250 Hz, 6 s) is the same closing: nothing for 0.2 s, up to the peak force in
     * 0.1 s, held for 0.1 s, down to a quarter of it by 0.6 s, held until 2.5 s, then nothing.
     */
    public static long save(String door, String operator, long time, double peak, int blockNumber) {
        final UnitUnderTest uut = new UnitUnderTest(null, new UnitUnderTestType(ClosureType.DEFAULT_TYPE),
                new Customer(Owner.DEFAULT_OWNER), door, null, null, door + " description");
        StoredMeasurements.saveClosure(uut);
        User user = operator == null ? null
                : new User(null, operator, null, new ExecutingCompany(Company.DEFAULT_COMPANY));
        ActiveSequence sequence = StoredMeasurements.sequence(uut, user, blockNumber, time,
                t -> t < 0.2 || t >= 2.5 ? 0
                        : t < 0.3 ? peak * (t - 0.2) / 0.1 : t < 0.4 ? peak
                        : t < 0.6 ? peak * (1 - 0.75 * (t - 0.4) / 0.2) : peak / 4);
        sequence.checkAccordingToGuideline();
        for (SingleMeasurement measurement : sequence.getSingleMeasurements()) {
            measurement.setIsChecked(true);
        }
        return StoredMeasurements.save(sequence);
    }
}
