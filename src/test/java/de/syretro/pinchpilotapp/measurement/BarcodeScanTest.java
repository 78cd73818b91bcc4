/*
 * Robolectric tests drive the home screen through HomeScreen. openScanner taps the start icon of
 * the unit-under-test field and returns the activity it started for a result. The test then
 * delivers a scan result back to the screen. A returned code that a stored closure carries becomes
 * the active sequence's unit under test in MeasurementSequenceCache. An unknown or missing code
 * leaves the unit unchanged and shows a snackbar, which snackbarText finds by walking the view
 * tree.
 */
package de.syretro.pinchpilotapp.measurement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.services.barcode.BarCodeScanActivity;
import de.syretro.pinchpilotapp.testutil.AppIdle;
import de.syretro.pinchpilotapp.testutil.ResetAppState;
import de.syretro.pinchpilotapp.testutil.StoredMeasurements;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 6: the scanner icon of the unit-under-test field opens the barcode scanner, and the code it
 * returns selects the closure that carries it.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    /**
     * The request code the scanner must be started with; the first test asserts it.
     */
    private static final int SCAN_REQUEST = 49374;

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    @Test
    public void scannedCodeSelectsTheClosureCarryingIt() {
        // The closure is stored before the screen starts, and its database id is kept to identify
        // the selection later.
        long hallDoor = storeClosure("Hall door 3", "HD-0003");
        HomeScreen screen = HomeScreen.start();

        ShadowActivity.IntentForResult scan = openScanner(screen);
        assertEquals(SCAN_REQUEST, scan.requestCode);
        assertEquals(BarCodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // RESULT_OK with the stored scanner code in the SCAN_RESULT extra is what selects the
        // closure.
        shadowOf(screen.activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "HD-0003"));
        AppIdle.settle();

        UnitUnderTest selected = MeasurementSequenceCache.getInstance().getActiveMeasurementSequence()
                .getUnitUnderTest();
        // The cast unboxes getDatabaseId, so a null id would throw here instead of failing the
        // comparison.
        assertEquals(hallDoor, (long) selected.getDatabaseId());
        assertEquals("Hall door 3", screen.text(R.id.inspection_uut_dropdown));
    }

    /** A code no closure carries, and a scan that returns no code, leave the unit and say so. */
    @Test
    public void unknownOrMissingCodeLeavesTheUnitAndSaysSo() {
        HomeScreen screen = HomeScreen.start();
        // The unit captured before scanning is compared by equals at the end, after both failed
        // scans.
        UnitUnderTest before = MeasurementSequenceCache.getInstance().getActiveMeasurementSequence()
                .getUnitUnderTest();

        ShadowActivity.IntentForResult scan = openScanner(screen);
        shadowOf(screen.activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "NOT-A-DOOR"));
        AppIdle.settle();
        assertEquals(screen.activity.getString(R.string.barcode_not_available), snackbarText(screen));

        scan = openScanner(screen);
        // A cancelled scan with no code yields a different message, barcode_not_valid.
        shadowOf(screen.activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, new Intent());
        AppIdle.settle();
        assertEquals(screen.activity.getString(R.string.barcode_not_valid), snackbarText(screen));

        assertEquals(before, MeasurementSequenceCache.getInstance().getActiveMeasurementSequence()
                .getUnitUnderTest());
    }

    /** The closure is created the way the app stores closures: through its data source. */
    private static long storeClosure(String label, String scannerCode) {
        UnitUnderTest closure = new UnitUnderTest();
        closure.setLabel(label);
        closure.setScannerCode(scannerCode);
        closure.setDescription("Hall 3, north side");
        // Returns the stored closure's database id, the value the selection is checked against.
        return StoredMeasurements.saveClosure(closure);
    }

    private static ShadowActivity.IntentForResult openScanner(HomeScreen screen) {
        View uutField = screen.activity.findViewById(R.id.inspection_uut_dropdown_layout);
        // The icon is looked up inside the unit field's layout, so only that subtree is searched
        // for the icon id.
        uutField.findViewById(R.id.text_input_start_icon).performClick();
        AppIdle.settle();
        // Returns null when the click started nothing, so callers reading requestCode or intent
        // would throw.
        return shadowOf(screen.activity).getNextStartedActivityForResult();
    }

    private static String snackbarText(HomeScreen screen) {
        // The search starts at the content view and returns null when no snackbar text is shown.
        TextView message = findSnackbarText(screen.activity.findViewById(android.R.id.content));
        return message == null ? null : message.getText().toString();
    }

    private static TextView findSnackbarText(View view) {
        if (view.getId() == R.id.snackbar_text) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched from last to first, so later-added subtrees are found before
            // earlier ones.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = findSnackbarText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
