/*
 * Drives the result filter bar by running the LoadFilters, UpdateFilter and RemoveFilter use cases
 * through a UseCaseHandler and pushing their results into the view. start loads the filters and
 * registers as a ResultCache observer, stop unregisters, and the running flag keeps either from
 * repeating. The view is redrawn only by loadFilters, which runs on start, on onFilterChanged and
 * after a failed removal. The success callbacks of updates and removals do nothing, so those
 * redraws depend on an onFilterChanged call arriving while the presenter is registered.
 */
package de.syretro.pinchpilotapp.result.filter.view;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.UseCaseHandler;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.result.base.data.ResultObserver;
import de.syretro.pinchpilotapp.result.filter.domain.model.DateFilter;
import de.syretro.pinchpilotapp.result.filter.domain.model.FilterFactory;
import de.syretro.pinchpilotapp.result.filter.domain.model.FilterType;
import de.syretro.pinchpilotapp.result.filter.domain.model.ResultFilter;
import de.syretro.pinchpilotapp.result.filter.domain.model.StringFilter;
import de.syretro.pinchpilotapp.result.filter.domain.usecase.LoadFilters;
import de.syretro.pinchpilotapp.result.filter.domain.usecase.RemoveFilter;
import de.syretro.pinchpilotapp.result.filter.domain.usecase.UpdateFilter;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResultFilterPresenter implements ResultFilterContract.Presenter, ResultObserver {
    private static final String TAG = "FilterPresenter";

    private final ResultFilterContract.View mView;
    private final UseCaseHandler mUseCaseHandler;
    private final LoadFilters mLoadFiltersUC;
    private final UpdateFilter mUpdateFilterUC;
    private final RemoveFilter mRemoveFilterUC;
    /**
     * Guards start and stop so the presenter registers with the cache at most once and never
     * unregisters twice.
     */
    private boolean mIsRunning = false;

    public ResultFilterPresenter(final LoadFilters loadFiltersUC,
                                 final UpdateFilter updateFilterUC,
                                 final RemoveFilter removeFilterUC,
                                 final UseCaseHandler useCaseHandler,
                                 final ResultFilterContract.View view){
        this.mLoadFiltersUC = loadFiltersUC;
        this.mUpdateFilterUC = updateFilterUC;
        this.mRemoveFilterUC = removeFilterUC;
        this.mView = view;
        // The view gets this presenter at once, so its start and click handlers have a presenter
        // to call.
        mView.setPresenter(this);
        mUseCaseHandler = useCaseHandler;
    }

    @Override
    public void start() {
        if (isRunning()){
            CLog.i(TAG, "start: presenter already running; not started");
            return;
        }
        CLog.d(TAG, "start: ");
        // Filters are shown before registering, so the first draw does not wait for a cache
        // change.
        loadFilters();
        ResultCache.getInstance().register(this);
        setRunning(true);
    }

    @Override
    public void stop() {
        if (!isRunning()){
            CLog.i(TAG, "stop: presenter not running; cannot stop");
            return;
        }
        ResultCache.getInstance().unregister(this);
        setRunning(false);
    }

    private void loadFilters(){
        mUseCaseHandler.execute(mLoadFiltersUC, null, new UseCase.UseCaseCallback<LoadFilters.ResponseValue>() {
            @Override
            public void onSuccess(LoadFilters.ResponseValue response) {
                mView.showFilter(response.getFilters(), checkEnableAddFilter(response.getFilters()));
            }

            @Override
            public void onError() {
                CLog.e(TAG, new Throwable("loadFilters: unable to load filters"));
            }
        });
    }

    /**
     * Counts filters rather than comparing types. If FilterType had four constants, three active
     * filters give 3 < 4 and the add button shows, while four give false.
     */
    private boolean checkEnableAddFilter(final List<ResultFilter> filters) {
        final int filterTypes = FilterType.values().length;
        final int currentFilters = filters.size();
        return currentFilters < filterTypes;
    }

    /**
     * Only filter changes matter to this bar, so the other ResultObserver events are ignored.
     */
    @Override
    public void onListChanged() {
        // not needed
    }

    @Override
    public void onResultChanged() {
        // not needed
    }

    @Override
    public void onSelectedItemChanged() {
        // not needed
    }

    @Override
    public void onFilterChanged() {
        // Reloads from the cache so the buttons match the filter list after a change.
        loadFilters();
    }

    @Override
    public void updateFilter(FilterType type, final Object[] args) {
        // The factory builds a filter from the view's argument array, and a null result is
        // reported as a creation error without running the use case.
        final ResultFilter filter = FilterFactory.getFilter(type, args);
        if (filter == null) {
            mView.showCreateFilterError();
        } else {
            mUseCaseHandler.execute(mUpdateFilterUC, new UpdateFilter.RequestValues(filter), new UseCase.UseCaseCallback<UpdateFilter.ResponseValue>() {
                // Success leaves the view as it is, so an updated filter appears only once
                // onFilterChanged triggers loadFilters.
                @Override
                public void onSuccess(UpdateFilter.ResponseValue response) {
                }

                @Override
                public void onError() {
                    // Also reached when UpdateFilter rejects a filter whose isValid is false.
                    mView.showCreateFilterError();
                }
            });
        }
    }

    @Override
    public void filterSelected(final FilterType type) {
        // Loads the current list first, so an active filter's dialog opens with its own values,
        // and an absent type falls back to FilterFactory's standard filter.
        mUseCaseHandler.execute(mLoadFiltersUC, null, new UseCase.UseCaseCallback<LoadFilters.ResponseValue>() {
            @Override
            public void onSuccess(LoadFilters.ResponseValue response) {
                ResultFilter filter = getResultFilter(response.getFilters(), type);
                if (filter == null) filter = FilterFactory.getStandardFilter(type);
                if (filter == null) mView.showCreateFilterError();
                else {
                    // The casts assume a DateFilter for DateRange and a StringFilter for Door and
                    // Operator. RESULT opens its dialog without a preset, and any other type shows
                    // the creation error.
                    switch (type) {
                        case DateRange:
                            DateFilter dateFilter = (DateFilter) filter;
                            mView.openDateRangeDialog(dateFilter.getStartDate(), dateFilter.getStopDate());
                            break;
                        case Door:
                        case Operator:
                            StringFilter stringFilter = (StringFilter) filter;
                            mView.openTextFilterDialog(type, stringFilter.getFilterString());
                            break;
                        case RESULT:
                            mView.openEvaluationResultFilterDialog();
                            break;
                        default:
                            mView.showCreateFilterError();
                            break;
                    }
                }
            }

            @Override
            public void onError() {
                mView.showCreateFilterError();
            }
        });
    }

    @Override
    public void addFilterSelected() {
        mUseCaseHandler.execute(mLoadFiltersUC, null, new UseCase.UseCaseCallback<LoadFilters.ResponseValue>() {
            @Override
            public void onSuccess(LoadFilters.ResponseValue response) {
                // Starts from all FilterType constants and strikes out each active filter's type.
                // remove(Object) drops one matching element and ignores absent ones, so active
                // DateRange and Door filters leave only the other types to offer.
                final ArrayList<FilterType> typesLeft = new ArrayList<>(Arrays.asList(FilterType.values()));
                for (final ResultFilter filter: response.getFilters()) {
                    typesLeft.remove(filter.getFilterType());
                }
                mView.openChooseFilterDialog(typesLeft);
            }

            @Override
            public void onError() {
                CLog.e(TAG, new Throwable("loadFilters: unable to load filters"));
            }
        });
    }

    @Override
    public void removeFilter(final FilterType type) {
        mUseCaseHandler.execute(mRemoveFilterUC, new RemoveFilter.RequestValues(type), new UseCase.UseCaseCallback<RemoveFilter.ResponseValue>() {
            @Override
            public void onSuccess(RemoveFilter.ResponseValue response) {
            }

            @Override
            public void onError() {
                // Removal fails when no filter of the type exists, for instance after a dialog is
                // dismissed for a filter that was never added. Reloading then redraws the bar from
                // the cache.
                CLog.e(TAG, new Throwable("removeFilter: Failed to delete filter."));
                loadFilters();
            }
        });
    }

    /**
     * Returns the first filter of the given type, or null when the list has none.
     */
    private ResultFilter getResultFilter(final List<ResultFilter> resultFilters, final FilterType type){
        for (final ResultFilter filter : resultFilters) {
            if (filter.getFilterType() == type) return filter;
        }
        return null;
    }

    private boolean isRunning() {
        return mIsRunning;
    }

    private void setRunning(boolean running) {
        mIsRunning = running;
    }

}
