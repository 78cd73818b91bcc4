/*
 * Drives the Results tab of HomeActivity through its filter bar and checks which results the
 * expandable list shows afterwards. The helpers read the visible bar labels, click a bar button by
 * its label, read the group titles from the list adapter, look up a filter dialog by its fragment
 * tag, press dialog buttons, pick a filter kind and set dates. Each interaction ends with a settle
 * or a main-looper idle, so filtering has run again before anything is read. setUp saves a second
 * result next to the seeded example and switches the pager to the results page.
 */
package de.syretro.pinchpilotapp.result.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import de.syretro.pinchpilotapp.HomeActivity;
import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.testutil.AppIdle;
import de.syretro.pinchpilotapp.testutil.ResetAppState;
import de.syretro.pinchpilotapp.testutil.StoredResults;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 8: the filter bar on the Results tab adds, changes and removes result filters through its
 * dialogs, and the result list follows them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultFiltersTest {

    /**
     * One day in milliseconds, used to date the extra result relative to now.
     */
    private static final long DAY = 86_400_000L;

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    private HomeActivity mActivity;

    @Before
    public void setUp() {
        // Next to the seeded example (7 days old, no operator): a failed inspection (900 N) of
        // another door by Anna Berg, 2 days old.
        StoredResults.save("Side Door", "Anna Berg",
                System.currentTimeMillis() - 2 * DAY, 900, 2);
        mActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) mActivity.findViewById(R.id.tabContainer)).setCurrentItem(1);
        // Settling lets the results page load its list before any test reads it.
        AppIdle.settle();
    }

    private List<String> filterBar() {
        ViewGroup bar = mActivity.findViewById(R.id.filterContainer);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Hidden buttons are skipped, so the list matches what the user sees; for example, Add
            // filter disappears once every filter kind is in use.
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE) {
                labels.add(((TextView) bar.getChildAt(i)).getText().toString());
            }
        }
        return labels;
    }

    private void clickFilterButton(String label) {
        ViewGroup bar = mActivity.findViewById(R.id.filterContainer);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every child whose label matches is clicked, hidden ones included, so the helper
            // relies on labels being unique in the bar.
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(label)) {
                bar.getChildAt(i).performClick();
            }
        }
        AppIdle.settle();
    }

    private List<String> listedDoors() {
        ExpandableListView list = mActivity.findViewById(R.id.result_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each group view is built fresh from the adapter with no view to reuse, so the titles
            // come from the adapter's current data and not from what happens to be laid out.
            View group = adapter.getGroupView(g, false, null, list);
            titles.add(((TextView) group.findViewById(R.id.listTitle)).getText().toString());
        }
        return titles;
    }

    private AlertDialog dialog(String tag) {
        // Idling the main looper commits the pending DialogFragment transaction, so
        // findFragmentByTag can find the dialog that was just opened.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppIdle.settle();
    }

    /** Adds a filter: the add button, the kind picked from the chooser's dropdown, confirmed. */
    private List<String> chooseFilterKind(String kind) {
        clickFilterButton(mActivity.getString(R.string.result_add_filter));
        AlertDialog chooser = dialog("FilterChooser");
        AutoCompleteTextView kinds = chooser.findViewById(R.id.filter_selection_dropdown);
        kinds.showDropDown();
        // The dropdown shows its options in a popup window, and that popup's ListView adapter
        // gives the offered kinds in their displayed order.
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            offered.add(((TextView) popup.getAdapter().getView(i, null, popup)).getText().toString());
        }
        int position = offered.indexOf(kind);
        // performItemClick selects the entry the way a tap would, so the chooser takes the same
        // path as a user choice.
        popup.performItemClick(popup.getAdapter().getView(position, null, popup), position, position);
        press(chooser, AlertDialog.BUTTON_POSITIVE);
        // The offered kinds are returned so a test can check which kinds the chooser leaves
        // available.
        return offered;
    }

    /** Sets a date through the date range dialog's button and its date picker. */
    private void pickDate(AlertDialog range, int button, LocalDate date) {
        range.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker counts months from zero while LocalDate counts from 1 to 12, hence the
        // minus one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addingADoorFilterNarrowsTheListAndRemovingItRestoresIt() {
        // With only the initial date range in place, both the extra result and the seeded example
        // are listed.
        assertEquals(Arrays.asList("Side Door, Barrier", "Example Gate 1,W, Barrier"), listedDoors());

        // The chooser offers the kinds not in use yet (the date range is there from the start).
        assertEquals(Arrays.asList("Door", "Operator", "Passed / failed"), chooseFilterKind("Door"));

        AlertDialog text = dialog("StringFilterFrag");
        ((TextView) text.findViewById(R.id.object_filter_search_text_input)).setText("Side");
        press(text, AlertDialog.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Side Door, Barrier"), listedDoors());
        List<String> bar = filterBar();
        // The sublist skips index 0, the date range button, because its label holds dates that
        // depend on the current day.
        assertEquals(Arrays.asList("Door: Side", "Add filter"), bar.subList(1, 3));

        // Choosing the filter again opens it with its text; dismissing removes it.
        clickFilterButton("Door: Side");
        text = dialog("StringFilterFrag");
        assertEquals("Side", ((TextView) text.findViewById(R.id.object_filter_search_text_input)).getText().toString());
        press(text, AlertDialog.BUTTON_NEGATIVE);

        assertEquals(Arrays.asList("Side Door, Barrier", "Example Gate 1,W, Barrier"), listedDoors());
        // The range label read earlier is reused because it is not fixed text.
        assertEquals(Arrays.asList(bar.get(0), "Add filter"), filterBar());
    }

    @Test
    public void dateRangeAndPassedFailedFiltersCombine() {
        // The range button is found by position and clicked by its current label, since its text
        // changes with the date.
        String range = filterBar().get(0);
        clickFilterButton(range);
        AlertDialog rangeDialog = dialog("DateChooser");
        // A start date five days back keeps the two-day-old result and drops the seven-day-old
        // example.
        pickDate(rangeDialog, R.id.startDateButton, LocalDate.now().minusDays(5));
        press(rangeDialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Side Door, Barrier"), listedDoors());

        chooseFilterKind("Passed / failed");
        AlertDialog result = dialog("EvaluationResultFilterFrag");
        ((RadioButton) result.findViewById(R.id.passed_radio_button)).performClick();
        press(result, AlertDialog.BUTTON_POSITIVE);
        // The example lies before the range, the door in it failed: nothing is left.
        assertEquals(Arrays.asList(), listedDoors());
        // With no results left, the measurement detail box is hidden entirely, not just emptied.
        assertEquals(View.GONE, mActivity.findViewById(R.id.resultMeasurementDetailBox).getVisibility());

        // Choosing the same kind again replaces its filter.
        clickFilterButton("Passed");
        result = dialog("EvaluationResultFilterFrag");
        ((RadioButton) result.findViewById(R.id.failed_radio_button)).performClick();
        press(result, AlertDialog.BUTTON_POSITIVE);
        // Failed now matches the 900 N result, but the example is still outside the date range, so
        // only one door is listed.
        assertEquals(Arrays.asList("Side Door, Barrier"), listedDoors());
    }

    private void typeStringFilter(String kind, String text) {
        chooseFilterKind(kind);
        AlertDialog dialog = dialog("StringFilterFrag");
        ((TextView) dialog.findViewById(R.id.object_filter_search_text_input)).setText(text);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Searches the view tree depth first and stops at the first TextView whose text matches
     * exactly.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void operatorMatchesPartOfTheNameAFullBarHidesAddAndAReversedRangeIsRefused() {
        // Any part of the name in any case; a result without operator never matches.
        typeStringFilter("Operator", "anna");
        // The lower-case "anna" still matches the extra result's operator, and the example, which
        // has no operator, drops out.
        assertEquals(Arrays.asList("Side Door, Barrier"), listedDoors());

        typeStringFilter("Door", "door");
        chooseFilterKind("Passed / failed");
        AlertDialog result = dialog("EvaluationResultFilterFrag");
        ((RadioButton) result.findViewById(R.id.failed_radio_button)).performClick();
        press(result, AlertDialog.BUTTON_POSITIVE);
        String range = filterBar().get(0);
        // All four filter kinds are in use, so the bar lists them in the order they were added and
        // shows no Add filter button.
        assertEquals(Arrays.asList(range, "Operator: anna", "Door: door", "Failed"), filterBar());
        assertEquals(Arrays.asList("Side Door, Barrier"), listedDoors());

        clickFilterButton(range);
        AlertDialog rangeDialog = dialog("DateChooser");
        // A stop date six months back falls before the start date, so the range is refused.
        pickDate(rangeDialog, R.id.stopDateButton, LocalDate.now().minusMonths(6));
        press(rangeDialog, AlertDialog.BUTTON_POSITIVE);
        // The range label is unchanged, which shows the old range is kept, and the error text is
        // then searched for anywhere in the window.
        assertEquals(range, filterBar().get(0));
        assertTrue(showsText(mActivity.getWindow().getDecorView(), mActivity.getString(R.string.filter_creation_error)));
    }
}
