/*
 * Loads result 1 through DAODataSource's callback, then builds one ReportSinglePoint straight from
 * it and a second from a new StoredSequence. The new sequence reuses the example's location,
 * sensor, directive and measurements but swaps in a UnitUnderTest, Customer and User built in the
 * test, plus a customer signature path. Getters of both models are compared with literal strings,
 * and the first model's force axis and per-measurement regions are compared with the example's
 * limits and times.
 */
package de.syretro.pinchpilotapp.report.domain.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.data.Entry;

import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;
import de.syretro.pinchpilotapp.settings.domain.User;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The report model of a stored result: the placeholders of a first start (default operator,
 * company, customer and closure type) stay off the report, real ones are printed with their
 * address lines, empty closure and closure-type fields are left out, and each measurement gets
 * the outline of its allowed region.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportSinglePointTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /**
     * The read right after getMeasurement needs the callback to have run by then; assertNotNull
     * fails the test instead of passing on null.
     */
    private static StoredSequence loadExample(Context context) {
        final StoredSequence[] example = new StoredSequence[1];
        DAODataSource.getInstance(context).getMeasurement(1L, new ForceMeterDataSource.GetMeasurementCallback() {
            @Override
            public void onGetMeasurementLoaded(@NonNull StoredSequence measurement) {
                example[0] = measurement;
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
        assertNotNull(example[0]);
        return example[0];
    }

    @Test
    public void placeholdersStayOffAndNamedPartiesCarryTheirAddresses() {
        StoredSequence example = loadExample(RuntimeEnvironment.getApplication());

        // A null second argument means no customer signature path.
        ReportSinglePoint seeded = new ReportSinglePoint(example, null);
        assertNull(seeded.getOperator());
        assertNull(seeded.getCompany());
        // Without a company the logo is an empty array, not null.
        assertEquals(0, seeded.getLogo().length);
        assertNull(seeded.getCustomer());
        assertNull(seeded.getClosureType());
        assertEquals("Example Gate 1,W, Front Gate,Example Building 1, West, ExG-12345-X, 12345-X",
                seeded.getClosure());

        // The customer address holds a CRLF line break, which the model turns into a comma
        // separator.
        UnitUnderTest gate = new UnitUnderTest(example.getUnitUnderTest().getDatabaseId(),
                new UnitUnderTestType(7L, "Sliding gate", "", "", "Gates Inc"),
                new Customer(5L, "ACME", "Main St 1\r\nBerlin"), "Gate 2", "", "", "at the ramp");
        User tester = new User(3L, "Eva", "/files/sig_eva.png",
                new ExecutingCompany(2L, "Testers Ltd", "", new byte[]{1, 2}));
        ReportSinglePoint named = new ReportSinglePoint(new StoredSequence(gate, example.getLocation(),
                example.getSensor(), 1, tester, example.getDirective(), example.getSingleMeasurements(),
                example.getMeanMeasurement(), true, 3, "", example.getDatabaseId()), "/files/customer.png");
        assertEquals("Eva", named.getOperator());
        assertEquals("/files/sig_eva.png", named.getOperatorSignaturePath());
        assertEquals("Testers Ltd", named.getCompany());
        assertArrayEquals(new byte[]{1, 2}, named.getLogo());
        // "Main St 1\r\nBerlin" becomes "Main St 1, Berlin" after the name.
        assertEquals("ACME, Main St 1, Berlin", named.getCustomer());
        // The two empty fields between "Gate 2" and "at the ramp" are skipped, not printed as
        // empty parts.
        assertEquals("Gate 2, at the ramp", named.getClosure());
        // The empty type fields are skipped too, leaving name and maker.
        assertEquals("Sliding gate, Gates Inc", named.getClosureType());
        assertEquals("/files/customer.png", named.getPathToCustomerSignature());

        // The force axis reaches 10 % above the peak limit; the allowed region of each measurement
        // runs from the trigger threshold at the plot start through the peak limit to the
        // residual limit at the plot end.
        double peak = example.getPeakLimitValue();
        // A peak limit of 150 N gives an axis maximum of 165 N.
        assertEquals(peak * 1.1, seeded.getMaxForce(), 0.01);
        assertEquals(example.getSingleMeasurements().size(), seeded.getMeasurements().size());
        for (int i = 0; i < seeded.getMeasurements().size(); i++) {
            List<Entry> region = seeded.getAllowedRegion(i);
            // Ten points per outline: index 0 starts it, indices 4 and 5 lie at the peak limit and
            // index 9 ends it.
            assertEquals(10, region.size());
            assertEquals(example.getStartTime(), region.get(0).getX(), 0.001);
            assertEquals(example.getTriggerThreshold(), region.get(0).getY(), 0.001);
            assertEquals(peak, region.get(4).getY(), 0.001);
            assertEquals(peak, region.get(5).getY(), 0.001);
            assertEquals(example.getEndTime(), region.get(9).getX(), 0.001);
        }
    }
}
