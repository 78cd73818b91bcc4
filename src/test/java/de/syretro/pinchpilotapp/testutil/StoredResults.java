package de.syretro.pinchpilotapp.testutil;

import android.content.Context;

import de.syretro.pinchpilotapp.data.dao.ClosureType;
import de.syretro.pinchpilotapp.data.dao.Company;
import de.syretro.pinchpilotapp.data.dao.Owner;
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
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;
import de.syretro.pinchpilotapp.settings.domain.User;

import java.util.List;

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
    public static long save(Context context, String door, String operator, long time, double peak,
                            int blockNumber) {
        final DAODataSource source = DAODataSource.getInstance(context);
        final UnitUnderTest uut = new UnitUnderTest(null, new UnitUnderTestType(ClosureType.DEFAULT_TYPE),
                new Customer(Owner.DEFAULT_OWNER), door, null, null, door + " description");
        source.saveClosure(uut, new ForceMeterDataSource.SaveClosureCallback() {
            @Override public void onSaveSuccessful(long cloId) { uut.setDatabaseId(cloId); }
            @Override public void onUpdate(long cloId) { }
            @Override public void onBarcodeNotUnique(long cloBarcodeId) { }
            @Override public void onSaveFailed() { }
        });
        final AbstractGuideline[] guideline = new AbstractGuideline[1];
        source.getDirective(GuidelineType.EN12453.getName(), new ForceMeterDataSource.GetDirectiveCallback() {
            @Override public void onDirectiveLoaded(AbstractGuideline loaded) { guideline[0] = loaded; }
            @Override public void onDataNotAvailable() { }
        });
        final MeasurementLocation[] location = new MeasurementLocation[1];
        source.getInspections(new ForceMeterDataSource.LoadInspectionsCallback() {
            @Override
            public void onInspectionLoaded(List<Inspection> inspections) {
                for (Inspection inspection : inspections) {
                    if (location[0] == null && inspection.getMeasurementGuideline().getName()
                            .equals(guideline[0].getName())) {
                        location[0] = inspection.getRequiredMeasurementLocations().get(0);
                    }
                }
            }
            @Override public void onLoadingFailed() { }
        });
        User user = operator == null ? null
                : new User(null, operator, null, new ExecutingCompany(Company.DEFAULT_COMPANY));
        DTDeviceConfig gauge = new DTDeviceConfig(0L, 0L, DTDeviceTypes.FM100.getName(), "0A:0B:0C:0D",
                DTDeviceTypes.FM100.getGroup(), 1, 1, 1, 1, 1);
        ActiveSequence sequence = guideline[0].constructSequence(uut, location[0], gauge, blockNumber, user);
        SE3DataRate rate = SE3DataRate.ADC_EXT_RATE_250;
        for (int i = 0; i < sequence.getNoOfRequiredMeasurements(); i++) {
            sequence.addSingleMeasurement(new SingleMeasurement(time + i * 60_000L, (float) rate.getRate()));
            for (int n = 0; n < 1500; n++) {
                double t = n / 250.0;
                double force = t < 0.2 || t >= 2.5 ? 0
                        : t < 0.3 ? peak * (t - 0.2) / 0.1 : t < 0.4 ? peak
                        : t < 0.6 ? peak * (1 - 0.75 * (t - 0.4) / 0.2) : peak / 4;
                sequence.getLastMeasurement().addData(force);
            }
            sequence.checkAccordingToGuideline();
            sequence.getLastMeasurement().setIsChecked(true);
        }
        final long[] id = {-1};
        source.saveMeasurement(sequence, new ForceMeterDataSource.SaveMeasurementCallback() {
            @Override public void onMeasurementSaved(Long savedId) { id[0] = savedId; }
            @Override public void onMeasurementSaveFailed() { }
        });
        return id[0];
    }
}
