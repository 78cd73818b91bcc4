/*
 * Exercises the stored-measurement data source through its callback methods, turning each callback
 * into a return value. The load, delete and listed helpers capture the callback result in a local
 * and return it straight away, so they rely on the data source calling back before the method
 * returns. rowCounts snapshots five tables so a save and delete round trip can be shown to leave
 * no rows behind. store builds a sequence whose verdict is forced to passed, failed or not tested,
 * and the filter test combines four such results so that each filter selects a different subset.
 * All tests reach the database through the DAOSessionContainer singleton.
 */
package de.syretro.pinchpilotapp.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.syretro.pinchpilotapp.data.dao.ClosureType;
import de.syretro.pinchpilotapp.data.dao.DaoSession;
import de.syretro.pinchpilotapp.data.dao.Owner;
import de.syretro.pinchpilotapp.guideline.rules.CheckType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;
import de.syretro.pinchpilotapp.report.domain.FileType;
import de.syretro.pinchpilotapp.result.base.view.list.InspectionGroup;
import de.syretro.pinchpilotapp.result.filter.domain.model.FilterFactory;
import de.syretro.pinchpilotapp.result.filter.domain.model.FilterType;
import de.syretro.pinchpilotapp.result.filter.domain.model.ResultFilter;
import de.syretro.pinchpilotapp.settings.domain.User;
import de.syretro.pinchpilotapp.testutil.ResetAppState;
import de.syretro.pinchpilotapp.testutil.StoredMeasurements;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDate;

/**
 * The data source as the app uses it: results saved, loaded and deleted with their measurements,
 * and the result list narrowed by each filter.
 */
@RunWith(RobolectricTestRunner.class)
public class DAODataSourceTest {

    /**
     * Milliseconds in one day, used to date results one day and forty days back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    private static DaoSession session() {
        return DAOSessionContainer.getInstance(RuntimeEnvironment.getApplication()).getDaoSession();
    }

    /** Rows of a result with all that hangs on it. */
    private static List<Long> rowCounts() {
        // The five counts are compared as a list, so their order (result, measurement, profile,
        // measured value, attachment) must match between snapshots.
        DaoSession session = session();
        return Arrays.asList(session.getResultDao().count(), session.getMeasurementDao().count(),
                session.getProfileDao().count(), session.getMeasValueDao().count(),
                session.getAttachmentDao().count());
    }

    private static StoredSequence load(long id) {
        // A one-element array lets the anonymous callback write the result; it stays null when
        // onDataNotAvailable fires, which is how a missing id yields null.
        final StoredSequence[] loaded = new StoredSequence[1];
        StoredMeasurements.source().getMeasurement(id, new ForceMeterDataSource.GetMeasurementCallback() {
            @Override
            public void onGetMeasurementLoaded(StoredSequence measurement) {
                loaded[0] = measurement;
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
        return loaded[0];
    }

    private static boolean delete(long id) {
        // The returned Boolean is unboxed, so this helper relies on one of the two callbacks
        // having run before deleteMeasurement returns.
        final Boolean[] deleted = new Boolean[1];
        StoredMeasurements.source().deleteMeasurement(id, new ForceMeterDataSource.DeleteCallback() {
            @Override
            public void onDeleteSuccess() {
                deleted[0] = true;
            }

            @Override
            public void onDeleteFailed() {
                deleted[0] = false;
            }
        });
        return deleted[0];
    }

    /** Result ids the list shows with these filters. */
    private static Set<Long> listed(ResultFilter... filters) {
        // A set makes the comparison independent of list order; the groups are ignored, and
        // onDataNotAvailable leaves the set empty.
        final Set<Long> ids = new HashSet<>();
        StoredMeasurements.source().getMeasurementList(Arrays.asList(filters),
                new ForceMeterDataSource.GetMeasurementIdsCallback() {
                    @Override
                    public void onGetMeasurementLoaded(List<Long> measurementIds,
                                                       List<InspectionGroup> groups) {
                        ids.addAll(measurementIds);
                    }

                    @Override
                    public void onDataNotAvailable() {
                    }
                });
        return ids;
    }

    private static Set<Long> ids(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void resultIsSavedLoadedAndDeletedWithItsMeasurements() {
        // Snapshot taken before saving, so the counts after deletion must return exactly to these
        // values.
        List<Long> before = rowCounts();
        UnitUnderTest door = UnitUnderTest.getDefaultObject();
        // Four single measurements, block number 4 and a named operator give concrete values to
        // compare after reloading.
        ActiveSequence sequence = StoredMeasurements.sequence(door,
                new User(null, "Anna Schmidt", null, null), 4, System.currentTimeMillis());
        // Evaluating the sequence adds the results and the mean measurement that are compared
        // after reloading.
        sequence.checkAccordingToGuideline();
        assertNotNull(sequence.getMeanMeasurement());

        long id = StoredMeasurements.save(sequence);
        // Even an empty attachment adds an attachment row, so the delete below must remove
        // attachments too.
        StoredMeasurements.source().storeAttachmentForResult(id, FileType.JPG_Image,
                new ByteArrayOutputStream(), new ForceMeterDataSource.WritePathCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailed() {
                        fail("attachment not stored");
                    }
                });

        StoredSequence loaded = load(id);
        assertNotNull(loaded);
        assertEquals(id, (long) loaded.getDatabaseId());
        assertEquals(4, loaded.getBlockNumber());
        assertEquals("Anna Schmidt", loaded.getOperator().getName());
        assertEquals(sequence.getLocation().getName(), loaded.getLocation().getName());
        assertEquals(sequence.isPassed(), loaded.isPassed());
        assertEquals(sequence.getSingleMeasurements().size(), loaded.getSingleMeasurements().size());
        for (int i = 0; i < sequence.getSingleMeasurements().size(); i++) {
            SingleMeasurement saved = sequence.getSingleMeasurements().get(i);
            SingleMeasurement read = loaded.getSingleMeasurements().get(i);
            assertEquals(saved.getTime(), read.getTime());
            // A delta of 0f requires the sample rate to come back exactly.
            assertEquals(saved.getSampleRate(), read.getSampleRate(), 0f);
            assertEquals(saved.getData(), read.getData());
            assertEquals(saved.getResults().size(), read.getResults().size());
            for (int r = 0; r < saved.getResults().size(); r++) {
                assertEquals(saved.getResults().get(r).getType(), read.getResults().get(r).getType());
                assertEquals(saved.getResults().get(r).isPassed(), read.getResults().get(r).isPassed());
            }
        }
        assertEquals(sequence.getMeanMeasurement().getResults().size(),
                loaded.getMeanMeasurement().getResults().size());

        // Deleting must remove the result and everything stored for it, bringing every count back
        // to the earlier snapshot.
        assertTrue(delete(id));
        assertEquals(before, rowCounts());
        assertNull(load(id));
        // A second delete of the same id reports failure through onDeleteFailed.
        assertFalse(delete(id));
    }

    /** A stored measurement whose every single measurement passed or failed the peak check. */
    private static long store(UnitUnderTest door, User operator, int block, long time,
                              MeasurementResultType result) {
        ActiveSequence sequence = StoredMeasurements.sequence(door, operator, block, time);
        // NOT_TESTED adds no check at all, so the sequence keeps no verdict.
        if (result != MeasurementResultType.NOT_TESTED) {
            // Every single measurement gets one peak check with the same outcome, indexed by
            // position, so the sequence's verdict equals result; the assert below confirms that
            // before saving.
            boolean passed = result == MeasurementResultType.OK;
            for (int i = 0; i < sequence.getSingleMeasurements().size(); i++) {
                sequence.getSingleMeasurements().get(i).addResult(
                        new MeasurementResult(CheckType.PeakCheck, passed ? 300 : 900, passed, i));
            }
        }
        assertEquals(result, sequence.isPassed());
        return StoredMeasurements.save(sequence);
    }

    @Test
    public void eachResultFilterNarrowsTheList() {
        // The database starts with exactly one result, as the next assert shows; deleting it gives
        // an empty list as a baseline for the filter checks.
        long example = session().getResultDao().loadAll().get(0).getId();
        assertEquals(ids(example), listed());
        assertTrue(delete(example));
        assertEquals(Collections.emptySet(), listed());

        // A second door with "Garage" in its name and type; it is saved first so results can refer
        // to it.
        UnitUnderTest garage = new UnitUnderTest(null, new UnitUnderTestType(ClosureType.DEFAULT_TYPE),
                new Customer(Owner.DEFAULT_OWNER), "Garage North", "G-1", "SN-G1", "Garage");
        StoredMeasurements.saveClosure(garage);
        UnitUnderTest gate = UnitUnderTest.getDefaultObject();
        User anna = new User(null, "Anna Schmidt", null, null);
        User bernd = new User(null, "Bernd Meier", null, null);
        long now = System.currentTimeMillis();

        // Four results differing in door, operator, age and verdict, arranged so each filter below
        // selects a different subset.
        long recentGatePassed = store(gate, anna, 1, now - DAY, MeasurementResultType.OK);
        long recentGarageFailed = store(garage, bernd, 2, now - DAY, MeasurementResultType.NOT_OK);
        long oldGaragePassed = store(garage, anna, 3, now - 40 * DAY, MeasurementResultType.OK);
        long oldGateNotTested = store(gate, bernd, 4, now - 40 * DAY, MeasurementResultType.NOT_TESTED);
        assertEquals(ids(recentGatePassed, recentGarageFailed, oldGaragePassed, oldGateNotTested), listed());

        LocalDate today = LocalDate.now();
        // The last three days include the results from one day ago and exclude those from forty
        // days ago.
        assertEquals(ids(recentGatePassed, recentGarageFailed), listed(FilterFactory.getFilter(
                FilterType.DateRange, new Object[]{today.minusDays(3), today})));
        // Lowercase "garage" still matches both garage results, so the door filter ignores case
        // and matches part of the text.
        assertEquals(ids(recentGarageFailed, oldGaragePassed),
                listed(FilterFactory.getFilter(FilterType.Door, new Object[]{"garage"})));
        // "Anna" matches the operator "Anna Schmidt", so only part of the name is needed.
        assertEquals(ids(recentGatePassed, oldGaragePassed),
                listed(FilterFactory.getFilter(FilterType.Operator, new Object[]{"Anna"})));
        assertEquals(ids(recentGatePassed, oldGaragePassed), listed(FilterFactory.getFilter(
                FilterType.RESULT, new Object[]{MeasurementResultType.OK})));
        assertEquals(ids(recentGarageFailed), listed(FilterFactory.getFilter(
                FilterType.RESULT, new Object[]{MeasurementResultType.NOT_OK})));
        // The NOT_TESTED filter finds only the result that was given no checks.
        assertEquals(ids(oldGateNotTested), listed(FilterFactory.getFilter(
                FilterType.RESULT, new Object[]{MeasurementResultType.NOT_TESTED})));

        // Filters added together all apply.
        assertEquals(ids(oldGaragePassed), listed(
                FilterFactory.getFilter(FilterType.Door, new Object[]{"Garage"}),
                FilterFactory.getFilter(FilterType.Operator, new Object[]{"anna"})));
        // An operator filter that matches no one yields an empty list, not the unfiltered one.
        assertEquals(Collections.emptySet(),
                listed(FilterFactory.getFilter(FilterType.Operator, new Object[]{"Nobody"})));
    }
}
