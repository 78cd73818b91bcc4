/*
 * Pairs a filter bar View with its Presenter. The view forwards clicks and dialog results to the
 * presenter, and the presenter tells the view which filter buttons to show and which dialog to
 * open.
 */
package de.syretro.pinchpilotapp.result.filter.view;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;
import de.syretro.pinchpilotapp.result.filter.domain.model.FilterType;
import de.syretro.pinchpilotapp.result.filter.domain.model.ResultFilter;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;

public interface ResultFilterContract {

    interface View extends BaseView<Presenter> {
        void start();

        void stop();

        /**
         * enableAddFilter controls whether the add button is visible, and the presenter sets it to
         * false once as many filters exist as FilterType constants.
         */
        void showFilter(List<ResultFilter> filterList, boolean enableAddFilter);

        void openDateRangeDialog(LocalDate currentStartDate, LocalDate currentStopDate);

        void openChooseFilterDialog(ArrayList<FilterType> typesLeft);

        void openTextFilterDialog(FilterType type, String filterString);

        void openEvaluationResultFilterDialog();

        void showCreateFilterError();
    }

    interface Presenter extends BasePresenter {
        void stop();

        void filterSelected(FilterType type);

        void addFilterSelected();

        void removeFilter(FilterType type);

        /**
         * The array holds the values FilterFactory needs for the type, such as start and stop
         * dates for DateRange.
         */
        void updateFilter(FilterType type, final Object[] objects);
    }
}
