/*
 * Puts a filter into the ResultCache, replacing the first one of the same FilterType or adding it
 * if that type is absent. Filters whose isValid returns false are rejected through onError before
 * the list is touched. The response carries the list reference read at the start.
 */
package de.syretro.pinchpilotapp.result.filter.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.result.filter.domain.model.ResultFilter;

import java.util.List;

public class UpdateFilter extends UseCase <UpdateFilter.RequestValues, UpdateFilter.ResponseValue>{

    private final ResultCache mResultCache;

    public UpdateFilter(final ResultCache cache){
        mResultCache = cache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        List<ResultFilter> filterList = mResultCache.getFilter();
        if (!requestValues.getFilter().isValid()) {
            getUseCaseCallback().onError();
            return;
        }
        boolean replaced = false;
        // The break right after remove matters, because a for-each that continued over a list
        // changed outside its iterator would, for standard collections, throw
        // ConcurrentModificationException on the next step.
        for (final ResultFilter filter: filterList) {
            if (filter.getFilterType() == requestValues.getFilter().getFilterType()){
                replaced = true;
                filterList.remove(filter);
                mResultCache.addFilter(requestValues.getFilter());
                break;
            }
        }
        // Reached only when no existing filter shared the type, so each call adds the filter
        // exactly once.
        if (!replaced)mResultCache.addFilter(requestValues.getFilter());
        getUseCaseCallback().onSuccess(new ResponseValue(filterList));
    }

    public static class RequestValues implements UseCase.RequestValues{
        private final ResultFilter mFilter;

        public RequestValues(final ResultFilter filter){
            mFilter = filter;
        }

        public ResultFilter getFilter() {
            return mFilter;
        }

    }

    public static class ResponseValue implements UseCase.ResponseValue{
        private final List<ResultFilter> filters;

        public ResponseValue (final List<ResultFilter> filters){
            this.filters = filters;
        }

        public List<ResultFilter> getFilters() {
            return filters;
        }
    }
}
