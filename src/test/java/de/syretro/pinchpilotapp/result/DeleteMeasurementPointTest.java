/*
 * Saves a second checked point next to the seeded example, either in the example's block, so both
 * share a group, or in the next block, giving it a group of its own. In both tests the new point
 * is listed first, so child (0, 0) is the one pressed. delete presses that point's delete button
 * and answers the confirmation. The checks then cover the result and its measurement rows in the
 * database, the adapter's groups and children, and which result ResultCache selects and the chart
 * shows.
 */
package de.syretro.pinchpilotapp.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;

import de.syretro.pinchpilotapp.HomeActivity;
import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.data.dao.DaoSession;
import de.syretro.pinchpilotapp.data.dao.MeasurementDao;
import de.syretro.pinchpilotapp.data.dao.Result;
import de.syretro.pinchpilotapp.data.local.DAOSessionContainer;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.result.base.view.list.MeasurementPoint;
import de.syretro.pinchpilotapp.testutil.AppIdle;
import de.syretro.pinchpilotapp.testutil.ResetAppState;
import de.syretro.pinchpilotapp.testutil.StoredMeasurements;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 9: a stored point is deleted from the Results tab with its delete button and the
 * confirmation dialog; the list and the shown result follow.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteMeasurementPointTest {

    /**
     * One day in milliseconds, 86400000; the new point is dated a day back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    private static DaoSession session() {
        return DAOSessionContainer.getInstance(RuntimeEnvironment.getApplication()).getDaoSession();
    }

    /** A checked measurement of the example's door saved in the given block, a day old. */
    private static long storeNextTo(Result example, int blockNumber) {
        // The sequence uses the example's closure instance, so it belongs to the same door; the
        // block number alone decides whether it joins the example's group.
        ActiveSequence sequence = StoredMeasurements.sequence(
                new UnitUnderTest(example.getClosureInstance()), null, blockNumber,
                System.currentTimeMillis() - DAY);
        // Checked before saving, so the stored point carries a verdict as the example does.
        sequence.checkAccordingToGuideline();
        return StoredMeasurements.save(sequence);
    }

    private static HomeActivity openResults() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.tabContainer)).setCurrentItem(1);
        // Settling lets the list load and the newest point get selected before the test reads
        // them.
        AppIdle.settle();
        return activity;
    }

    /** Presses the delete button of a listed point and answers the confirmation. */
    private static void delete(HomeActivity activity, int group, int child, int answer) {
        ExpandableListView list = activity.findViewById(R.id.result_list);
        View point = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        point.findViewById(R.id.deleteButton).performClick();
        // The click opens the confirmation, so the latest dialog is that one; the message check
        // makes sure.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_measurement),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(answer).performClick();
        // Settling lets the deletion and the reload of the list finish before the asserts.
        AppIdle.settle();
    }

    /** The shown result is the given one: selected, drawn and evaluated. */
    private static void assertShows(HomeActivity activity, long resultId) {
        assertEquals(Long.valueOf(resultId), ResultCache.getInstance().getSelectedId());
        // Three data sets in the chart and a time label other than the empty-text string mean the
        // result was drawn and evaluated.
        assertEquals(3, ((LineChart) activity.findViewById(R.id.measurement_chart)).getData()
                .getDataSets().size());
        assertNotEquals(activity.getString(R.string.nothing_to_write),
                ((TextView) activity.findViewById(R.id.timeLabel)).getText().toString());
    }

    @Test
    public void confirmedDeleteRemovesPointFromDatabaseAndList() {
        Result example = session().getResultDao().loadAll().get(0);
        long newer = storeNextTo(example, example.getBlockNumber());
        HomeActivity activity = openResults();
        ExpandableListAdapter adapter =
                ((ExpandableListView) activity.findViewById(R.id.result_list)).getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        assertShows(activity, newer);

        // "No" keeps the point.
        delete(activity, 0, 0, DialogInterface.BUTTON_NEGATIVE);
        // After "No" both results are still stored and listed.
        assertEquals(2, session().getResultDao().count());
        assertEquals(2, adapter.getChildrenCount(0));

        delete(activity, 0, 0, DialogInterface.BUTTON_POSITIVE);
        assertNull(session().getResultDao().load(newer));
        // The result's measurement rows go with it, not just the result row.
        assertEquals(0, session().getMeasurementDao().queryBuilder()
                .where(MeasurementDao.Properties.Result.eq(newer)).count());
        assertEquals(1, session().getResultDao().count());
        assertEquals(1, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        // The child left in the group is the example.
        assertEquals(example.getId(), ((MeasurementPoint) adapter.getChild(0, 0)).getId());
        // The shown result moves from the deleted point to the one left in its group.
        assertShows(activity, example.getId());
    }

    @Test
    public void deletingTheLastPointOfAGroupRemovesTheGroupAndShowsTheNextOne() {
        Result example = session().getResultDao().loadAll().get(0);
        // Block + 1 puts the new point in a group of its own, listed first as it is newer.
        long newer = storeNextTo(example, example.getBlockNumber() + 1);
        HomeActivity activity = openResults();
        ExpandableListAdapter adapter =
                ((ExpandableListView) activity.findViewById(R.id.result_list)).getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertShows(activity, newer);

        // Group 0 child 0 is the new point, the only child of its group.
        delete(activity, 0, 0, DialogInterface.BUTTON_POSITIVE);

        assertNull(session().getResultDao().load(newer));
        // The emptied group is removed, leaving the example's group.
        assertEquals(1, adapter.getGroupCount());
        assertShows(activity, example.getId());
    }
}
