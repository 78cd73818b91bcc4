/*
 * Renders the active filters as a row of MaterialButtons inside a given ViewGroup and opens the
 * dialog fragments for choosing and editing filters. Clicks on the add button or a filter button
 * go to the presenter, which answers with showFilter or one of the open…Dialog calls. Each dialog
 * reports back through a listener method here, which turns chosen values into an argument array
 * for updateFilter or turns a dismissal into removeFilter. The activity is held weakly, and each
 * call that needs it checks for it first and only logs when it is gone. start must follow
 * setPresenter, since it calls straight into the presenter.
 */
package de.syretro.pinchpilotapp.result.filter.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.result.filter.domain.model.FilterType;
import de.syretro.pinchpilotapp.result.filter.domain.model.ResultFilter;
import de.syretro.pinchpilotapp.result.filter.view.dialogs.ChooseDateRangeDialogFragment;
import de.syretro.pinchpilotapp.result.filter.view.dialogs.ChooseFilterToAddDialog;
import de.syretro.pinchpilotapp.result.filter.view.dialogs.EvaluationResultFilterDialogFragment;
import de.syretro.pinchpilotapp.result.filter.view.dialogs.StringFilterDialogFragment;
import de.syretro.pinchpilotapp.services.localization.stringproviders.FilterStringProvider;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;

public class ResultFilterView implements ResultFilterContract.View, ChooseDateRangeDialogFragment.DateRangeListener, StringFilterDialogFragment.StringFilterListener, ChooseFilterToAddDialog.FilterChosenListener, EvaluationResultFilterDialogFragment.EvaluationResultListener, View.OnClickListener {
    private static final String TAG = "FilterView";

    private ResultFilterContract.Presenter mPresenter;
    private final ViewGroup mFilterBoxViewGroup;
    private final ViewGroup.LayoutParams mParameters;
    /**
     * Held weakly so this view does not keep the activity alive, which means get can return null
     * once the activity is collected.
     */
    private final WeakReference<FragmentActivity> mActivityRef;

    public ResultFilterView(final ViewGroup filterBox,
                            final ViewGroup.LayoutParams parameter,
                            final FragmentActivity activity){
        this.mParameters = parameter;
        this.mFilterBoxViewGroup = filterBox;
        this.mActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void start() {
        mPresenter.start();
        // Runs after the presenter starts and reattaches this view as listener to dialogs the
        // fragment manager still holds, so their results still reach this view.
        addListenerForOpenDialogs();
    }

    @Override
    public void stop() {
        mPresenter.stop();
    }

    @Override
    public void showFilter(List<ResultFilter> filterList, final boolean enableAddFilter) {
        // The box must already end with the add button and must not be empty. The button is saved
        // before removeAllViews and added back last, so it always stays after the filter buttons.
        final View addFilterButton = mFilterBoxViewGroup.getChildAt(mFilterBoxViewGroup.getChildCount() - 1);
        mFilterBoxViewGroup.removeAllViews();
        addFilterButton.setOnClickListener(this);
        if (enableAddFilter) addFilterButton.setVisibility(View.VISIBLE);
        else addFilterButton.setVisibility(View.GONE);
        for (ResultFilter filter: filterList) {
            addButtonForFilter(filter);
        }
        mFilterBoxViewGroup.addView(addFilterButton);
    }

    @Override
    public void onClick(View v) {
        // The add button is recognised by its id, while filter buttons carry their FilterType as a
        // tag set in addButtonForFilter. Views with any other tag are ignored.
        if(v.getId() ==  R.id.addFilterButton) mPresenter.addFilterSelected();
        else {
            final Object tag = v.getTag();
            if (tag instanceof FilterType) mPresenter.filterSelected((FilterType) tag);
        }
    }

    @Override
    public void setPresenter(ResultFilterContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void openDateRangeDialog(LocalDate currentStartDate, LocalDate currentStopDate) {
        if (mActivityRef.get() != null) {
            final ChooseDateRangeDialogFragment fragment = ChooseDateRangeDialogFragment.newInstance(currentStartDate, currentStopDate);
            fragment.setListener(this);
            // The tag passed to show must match the one looked up in addListenerForOpenDialogs, or
            // the shown dialog would not get its listener back.
            fragment.show(mActivityRef.get().getSupportFragmentManager(), "DateChooser");
        }
        else CLog.e(TAG, new Throwable("openDateRangeDialog: No reference to holding activity, not possible to show dialog"));
    }

    @Override
    public void openChooseFilterDialog(ArrayList<FilterType> typesLeft) {
        if (mActivityRef.get() != null) {
            final ChooseFilterToAddDialog fragment = ChooseFilterToAddDialog.newInstance(typesLeft);
            fragment.setListener(this);
            fragment.show(mActivityRef.get().getSupportFragmentManager(), "FilterChooser");
        }
        else CLog.e(TAG, new Throwable("openChooseFilterDialog: No reference to holding activity, not possible to show dialog"));
    }

    @Override
    public void openTextFilterDialog(FilterType type, String filterString) {
        if (mActivityRef.get() != null) {
            final StringFilterDialogFragment fragment = StringFilterDialogFragment.newInstance(type, filterString);
            fragment.setListener(this);
            fragment.show(mActivityRef.get().getSupportFragmentManager(), "StringFilterFrag");
        }
        else CLog.e(TAG, new Throwable("openTextFilterDialog: No reference to holding activity, not possible to show dialog"));
    }

    @Override
    public void openEvaluationResultFilterDialog() {
        if (mActivityRef.get() != null) {
            final EvaluationResultFilterDialogFragment fragment = EvaluationResultFilterDialogFragment.newInstance();
            fragment.setListener(this);
            fragment.show(mActivityRef.get().getSupportFragmentManager(), "EvaluationResultFilterFrag");
        }
        else CLog.e(TAG, new Throwable("openEvaluationResultFilterDialog: No reference to holding activity, not possible to show dialog"));
    }

    @Override
    public void showCreateFilterError() {
        // Shows the error as a FeedbackMessage attached to the filter box, with text taken from
        // the activity's resources.
        if(mActivityRef.get() != null) FeedbackMessage.post(mFilterBoxViewGroup, mActivityRef.get().getResources().getString(R.string.filter_creation_error));
        else CLog.e(TAG, new Throwable("No reference to holding activity, not possible to show error"));
    }

    @Override
    public void onDataRangeDismissed() {
        // Dismissing the date dialog clears the date filter. If none existed, RemoveFilter reports
        // an error and the presenter just reloads.
        mPresenter.removeFilter(FilterType.DateRange);
    }

    @Override
    public void onDateRangeChosen(LocalDate startDate, LocalDate stopDate) {
        // Packs the start date and then the stop date into the array the presenter passes, with
        // the type, to FilterFactory.getFilter.
        Object [] args = new Object[2];
        args[0] = startDate;
        args[1] = stopDate;
        mPresenter.updateFilter(FilterType.DateRange, args);
    }

    @Override
    public void onEvaluationResultDismissed() {
        mPresenter.removeFilter(FilterType.RESULT);
    }

    @Override
    public void onEvaluationResultChosen(final MeasurementResultType evaluationResultType) {
        // RESULT filters take one argument, the chosen MeasurementResultType.
        Object [] args = new Object[1];
        args[0] = evaluationResultType;
        mPresenter.updateFilter(FilterType.RESULT, args);
    }

    @Override
    public void onStringFilterDismissed(FilterType type) {
        // The dialog reports which type it edited, so Door and Operator share this path.
        mPresenter.removeFilter(type);
    }

    @Override
    public void onStringFilterChosen(FilterType type, String filterString) {
        // Takes one argument, the entered text, for whichever string type the dialog was opened
        // with.
        Object [] args = new Object[1];
        args[0] = filterString;
        mPresenter.updateFilter(type, args);
    }

    @Override
    public void onUnknownType() {
        // A dialog callback for a type it cannot handle reaches the user as the same creation
        // error.
        showCreateFilterError();
    }

    @Override
    public void onFilterChosen(FilterType type) {
        // A chosen type goes through filterSelected, which opens that type's own dialog, filled
        // from the cache or with standard values. A null type shows the error instead.
        if (type != null) {
            CLog.d(TAG, "Filter chosen=" + type);
            mPresenter.filterSelected(type);
        } else showCreateFilterError();
    }

    private void addButtonForFilter(ResultFilter filter){
        // Each button uses the theme's materialButtonStyle, gets its label from
        // FilterStringProvider and is tagged with its FilterType, so onClick can tell which filter
        // was tapped.
        MaterialButton button = new MaterialButton(mFilterBoxViewGroup.getContext(), null, R.attr.materialButtonStyle);
        button.setText(FilterStringProvider.getLabel(mFilterBoxViewGroup.getContext(), filter));
        button.setLayoutParams(mParameters);
        button.setOnClickListener(this);
        button.setTag(filter.getFilterType());
        mFilterBoxViewGroup.addView(button);
    }

    private void addListenerForOpenDialogs() {
        // Each lookup uses the same tag string as the matching open…Dialog method, and dialogs
        // that are not found are skipped. Nothing happens if the activity is gone.
        if (mActivityRef.get() != null) {
            final ChooseDateRangeDialogFragment fragment = (ChooseDateRangeDialogFragment) mActivityRef.get().getSupportFragmentManager().findFragmentByTag("DateChooser");
            if (fragment != null) fragment.setListener(this);
            final StringFilterDialogFragment stringFilterFragment = (StringFilterDialogFragment) mActivityRef.get().getSupportFragmentManager().findFragmentByTag("StringFilterFrag");
            if (stringFilterFragment != null) stringFilterFragment.setListener(this);
            final ChooseFilterToAddDialog fragmentFilterChooser =  (ChooseFilterToAddDialog) mActivityRef.get().getSupportFragmentManager().findFragmentByTag("FilterChooser");
            if (fragmentFilterChooser != null) fragmentFilterChooser.setListener(this);
            final EvaluationResultFilterDialogFragment evaluationResultFragment = (EvaluationResultFilterDialogFragment) mActivityRef.get().getSupportFragmentManager().findFragmentByTag("EvaluationResultFilterFrag");
            if (evaluationResultFragment != null) evaluationResultFragment.setListener(this);
        }
    }
}
