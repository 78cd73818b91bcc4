/*
 * Seeds results next to the example through StoredResults, opens the Results tab at index 1 and
 * reads the list adapter, the chart's data sets, the badge, the fail message and the info dialog.
 * The live test instead binds the simulated gauge service by hand, selects it through the device
 * list result, starts and stops a measurement with the FAB and advances the main looper's clock so
 * samples arrive. highestForce and liveEntries read the chart's LineData directly, so the checks
 * do not depend on drawing.
 */
package de.syretro.pinchpilotapp.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import de.syretro.pinchpilotapp.HomeActivity;
import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.device.scan.BLEDeviceListActivity;
import de.syretro.pinchpilotapp.services.connection.FakeBLEService;
import de.syretro.pinchpilotapp.testutil.AppIdle;
import de.syretro.pinchpilotapp.testutil.ResetAppState;
import de.syretro.pinchpilotapp.testutil.StoredResults;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Job 7: the Results tab lists the stored inspections as groups with their points; choosing a
 * point shows its force curves in the chart, its result on the badge and its details in the info
 * dialog; while a measurement runs, the chart follows it live.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTabTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86_400_000L;

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The highest force drawn over all curves of the chart. */
    private static float highestForce(LineChart chart) {
        // Starts at -Float.MAX_VALUE so any entry raises it; a chart with no entries returns that
        // start value.
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : chart.getData().getDataSets()) {
            LineDataSet line = (LineDataSet) set;
            for (int i = 0; i < line.getEntryCount(); i++) {
                max = Math.max(max, line.getEntryForIndex(i).getY());
            }
        }
        return max;
    }

    @Test
    public void listShowsGroupsAndChoosingAPointShowsItsCurvesBadgeAndInfo() {
        // Next to the seeded example (7 days old): a failed inspection of one door (900 N), 2 days
        // old, and a passed one of another (200 N), 3 days old.
        StoredResults.save("Side Door", null,
                System.currentTimeMillis() - 2 * DAY, 900, 2);
        StoredResults.save("Back Gate", null,
                System.currentTimeMillis() - 3 * DAY, 200, 3);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.tabContainer)).setCurrentItem(1);
        AppIdle.settle();

        // Newest first; each group is the door and its inspection, with its points.
        ExpandableListView list = activity.findViewById(R.id.result_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Two saved results plus the example give three groups, newest first: 2, 3 and 7 days old.
        assertEquals(3, adapter.getGroupCount());
        View newest = adapter.getGroupView(0, true, null, list);
        assertEquals("Side Door, Barrier", text(newest, R.id.listTitle));
        assertEquals("Side Door description", text(newest, R.id.descriptionTextView));
        assertEquals("Back Gate, Barrier", text(adapter.getGroupView(1, true, null, list), R.id.listTitle));
        assertEquals("Example Gate 1,W, Barrier", text(adapter.getGroupView(2, true, null, list), R.id.listTitle));
        // Group 1 is Back Gate with its single point.
        assertEquals(1, adapter.getChildrenCount(1));
        View backGatePoint = adapter.getChildView(1, 0, true, null, list);
        assertEquals("Barrier edge", text(backGatePoint, R.id.meas_point_label));

        // The newest point is shown first, its group opened: its three curves, failed, with the
        // broken limits.
        assertTrue(list.isGroupExpanded(0));
        View screen = activity.findViewById(android.R.id.content);
        LineChart chart = activity.findViewById(R.id.measurement_chart);
        assertEquals(3, chart.getData().getDataSets().size());
        // The drawn peak must lie within 45 N, 5 %, of the stored 900 N.
        assertEquals(900, highestForce(chart), 45);
        assertEquals(activity.getString(R.string.failed), text(screen, R.id.okTextView));
        TextView failMessage = activity.findViewById(R.id.failMessageLabel);
        assertEquals(View.VISIBLE, failMessage.getVisibility());
        assertTrue(failMessage.getText().toString(), failMessage.getText().toString().contains("Peak force"));

        // Clicking the child view selects the Back Gate point; chart, badge and fail message
        // switch to it and its group opens.
        backGatePoint.performClick();
        AppIdle.settle();
        assertTrue(list.isGroupExpanded(1));

        assertEquals(3, chart.getData().getDataSets().size());
        // Within 10 N, again 5 % of the stored 200 N.
        assertEquals(200, highestForce(chart), 10);
        assertEquals(activity.getString(R.string.passed), text(screen, R.id.okTextView));
        assertEquals(View.GONE, failMessage.getVisibility());

        activity.findViewById(R.id.resultInfoButton).performClick();
        // The dialog's root is reached through one of its views so every field can be read by id.
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.objectNameValue).getRootView();
        assertEquals("Back Gate", text(info, R.id.objectNameValue));
        assertEquals("Back Gate description", text(info, R.id.objectDescriptionValue));
        assertEquals("Barrier edge", text(info, R.id.pointNameValue));
        assertEquals("EN 12453", text(info, R.id.guidelineNameValue));
        // No operator was stored, so that line is left out.
        assertEquals(View.GONE, info.findViewById(R.id.operatorNameLabel).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.operatorLabelValue).getVisibility());
    }

    @Test
    public void pointsOfOneInspectionShareItsGroupNewestFirst() {
        long now = System.currentTimeMillis();
        // Both Side Door results share one group; Back Gate, 1 day old, is newest and comes first.
        long failed = StoredResults.save("Side Door", null,
                now - 3 * DAY, 900, 2);
        long passed = StoredResults.save("Side Door", null,
                now - 2 * DAY, 200, 2);
        long other = StoredResults.save("Back Gate", null,
                now - DAY, 200, 3);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.tabContainer)).setCurrentItem(1);
        AppIdle.settle();

        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.result_list))
                .getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        // Child ids are the result ids returned by save.
        assertEquals(other, adapter.getChildId(0, 0));
        assertEquals(2, adapter.getChildrenCount(1));
        // Inside a group the newer point comes first: the 2-day pass before the 3-day failure.
        assertEquals(passed, adapter.getChildId(1, 0));
        assertEquals(failed, adapter.getChildId(1, 1));
    }

    /** Robolectric creates no bound service: create it and hand out its binder, as Android would. */
    private static void provideService(Activity activity, Class<? extends Service> serviceClass) {
        // setupService creates the service; its binder is then registered for an intent naming
        // that class, so the activity's bind call receives it.
        Service service = Robolectric.setupService(serviceClass);
        Intent intent = new Intent(activity, serviceClass);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(activity, serviceClass), service.onBind(intent));
    }

    private static int liveEntries(LineChart chart) {
        assertEquals(1, chart.getData().getDataSets().size());
        return ((LineDataSet) chart.getData().getDataSets().get(0)).getEntryCount();
    }

    private static void measureFor(int millis) {
        // Settles, advances the main looper's clock by the given time so timed posts run, then
        // settles again.
        AppIdle.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppIdle.settle();
    }

    @Test
    public void chartFollowsTheRunningMeasurementLive() throws Exception {
        // Location permission and an enabled Bluetooth adapter are set up before the activity
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The simulated FM 200 gauge, picked from the gauge list.
        provideService(activity, FakeBLEService.class);
        activity.findViewById(R.id.device_icon_button).performClick();
        // Answering the device list with RESULT_DEVICE and the address under "sel_dev" picks the
        // simulated gauge.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                BLEDeviceListActivity.RESULT_DEVICE, new Intent().putExtra("sel_dev", "00:00:00:03"));
        // Up to 100 rounds of a real 20 ms sleep plus a main looper idle, about 2 s in all, so
        // work off the main thread also gets time.
        for (int i = 0; i < 100 && DeviceDataCache.getInstance().getDevice().getState() != DeviceState.Idle; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The gauge must reach Idle before a measurement can start.
        assertEquals(DeviceState.Idle, DeviceDataCache.getInstance().getDevice().getState());
        ((ViewPager) activity.findViewById(R.id.tabContainer)).setCurrentItem(1);
        AppIdle.settle();

        // The FAB starts the measurement here and stops it further down.
        activity.findViewById(R.id.meas_control_FAB).performClick();
        measureFor(500);
        View screen = activity.findViewById(android.R.id.content);
        LineChart chart = activity.findViewById(R.id.measurement_chart);
        assertEquals(activity.getString(R.string.live_measuring), text(screen, R.id.okTextView));
        // While measuring, the point list box and the export button are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.resultMeasurementListBox).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.exportPPDXButton).getVisibility());
        // The live chart holds exactly one data set, whose entry count must grow over another
        // second of looper time.
        int early = liveEntries(chart);
        measureFor(1000);
        assertTrue(liveEntries(chart) > early);

        // Stopped: the measured curve stays, with its verdict.
        activity.findViewById(R.id.meas_control_FAB).performClick();
        measureFor(300);
        assertTrue(liveEntries(chart) > 0);
        String badge = text(screen, R.id.okTextView);
        // Either verdict is accepted; the test only requires that a verdict replaces the live
        // badge.
        assertTrue(badge, badge.equals(activity.getString(R.string.passed))
                || badge.equals(activity.getString(R.string.failed)));
    }
}
