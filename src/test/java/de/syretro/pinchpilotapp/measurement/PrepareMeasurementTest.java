/*
 * Walks through the measurement tab's choices without connecting a gauge and checks after each
 * pick that MeasurementSequenceCache and the shown widgets agree. It starts from the defaults (a
 * user-defined inspection in Single mode), then picks an inspection, a measuring point, a unit
 * under test and the mode, each through its dropdown or switch. The point list is checked both as
 * adapter items and as the text rows the dropdown renders. Pausing the activity at the end stores
 * the chosen inspection in the default shared preferences, and that stored value is compared with
 * the inspection's own toPreference form.
 */
package de.syretro.pinchpilotapp.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementMode;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 4: on the measurement tab the user chooses the inspection, the measuring point the
 * instruction card lists for it, the unit under test and the mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PrepareMeasurementTest {

    /**
     * JUnit applies this rule around each test method of the class.
     */
    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    @Test
    public void inspectionPointUnitAndModeAreChosenOnTheMeasurementTab() {
        HomeScreen screen = HomeScreen.start();
        MeasurementSequenceCache sequences = MeasurementSequenceCache.getInstance();
        // Before any choice, the inspection follows the user-defined guideline and the mode is
        // Single.
        assertEquals(GuidelineType.UserDefined, sequences.getInspection().getMeasurementGuideline());
        assertEquals(MeasurementMode.Single, sequences.getMode());

        screen.pick(R.id.inspection_guideline_dropdown, screen.inspectionPosition("fac2_sliding_gate"));
        Inspection sliding = sequences.getInspection();
        assertEquals("fac2_sliding_gate", sliding.getName());
        assertEquals(GuidelineType.EN12453, sliding.getMeasurementGuideline());
        assertEquals("Sliding gate (EN 12453)", screen.text(R.id.inspection_guideline_dropdown));

        AutoCompleteTextView pointDropdown = screen.activity.findViewById(R.id.point_selection_dropdown);
        // The dropdown's adapter holds the inspection's nine measuring points in their list order.
        Adapter points = pointDropdown.getAdapter();
        List<MeasurementLocation> locations = sliding.getAllMeasurementLocations();
        assertEquals(9, points.getCount());
        assertEquals(locations.get(0), points.getItem(0));
        assertEquals("Main closing edge, 50 mm above the floor (50 mm)", shownText(screen, points, 0));
        assertEquals("Secondary closing edge (1400 N limit)  - optional", shownText(screen, points, 8));
        // Before a unit under test is chosen, the instruction card shows the guideline template
        // text.
        assertEquals(screen.activity.getString(R.string.instruction_template_guideline),
                screen.text(R.id.instruction_text_view));

        screen.pick(R.id.point_selection_dropdown, 6);
        assertEquals(locations.get(6), sequences.getCurrentLocation());
        // The dropdown shows the same text for the chosen point as its row in the list.
        assertEquals(shownText(screen, points, 6), screen.text(R.id.point_selection_dropdown));

        screen.pick(R.id.inspection_uut_dropdown, 1);
        assertEquals("Example Gate 1,W", sequences.getActiveMeasurementSequence().getUnitUnderTest().getLabel());
        assertEquals("Example Gate 1,W", screen.text(R.id.inspection_uut_dropdown));
        // Choosing a unit fills the instruction card with that unit's location.
        assertTrue(screen.text(R.id.instruction_text_view).contains("Front Gate,Example Building 1, West"));

        screen.click(R.id.inspection_mode_switch);
        assertEquals(MeasurementMode.Inspection, sequences.getMode());
        assertEquals(screen.activity.getString(R.string.inspection_mode_sequence), screen.text(R.id.inspection_mode_switch));
        // Switching to Inspection mode keeps the point that is already chosen.
        assertEquals(locations.get(6), sequences.getCurrentLocation());

        // Pausing the activity is what writes the last selected inspection to the preferences read
        // below.
        screen.controller.pause();
        assertEquals(sliding.toPreference(), PreferenceManager.getDefaultSharedPreferences(screen.activity)
                .getString(screen.activity.getString(R.string.preference_last_selected_insp), ""));
    }

    /**
     * Renders the adapter's row at the given position with no view to reuse and a fresh
     * FrameLayout as the parent, then returns its text; a row view that is not a TextView would
     * make the cast throw.
     */
    private static String shownText(HomeScreen screen, Adapter adapter, int position) {
        return ((TextView) adapter.getView(position, null, new FrameLayout(screen.activity))).getText().toString();
    }
}
