package de.syretro.pinchpilotapp.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;

import de.syretro.pinchpilotapp.HomeActivity;
import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Job 7: the Results tab lists the example measurement seeded on first start, and choosing its
 * point shows the force curves in the chart and the result on the badge.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTabTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /** Use cases run on a worker thread and answer on the main looper. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void listsExampleMeasurementAndChoosingItFillsTheChart() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.tabContainer)).setCurrentItem(1);
        final ExpandableListView list = activity.findViewById(R.id.result_list);
        waitFor(() -> list.getExpandableListAdapter() != null);

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        View point = adapter.getChildView(0, 0, true, null, list);
        assertFalse(((TextView) point.findViewById(R.id.meas_point_label)).getText().toString().isEmpty());

        point.performClick();
        final LineChart chart = activity.findViewById(R.id.measurement_chart);
        waitFor(() -> chart.getData() != null && !chart.getData().getDataSets().isEmpty());

        String badge = ((TextView) activity.findViewById(R.id.okTextView)).getText().toString();
        assertTrue(badge, badge.equals(activity.getString(R.string.passed))
                || badge.equals(activity.getString(R.string.failed)));
    }
}
