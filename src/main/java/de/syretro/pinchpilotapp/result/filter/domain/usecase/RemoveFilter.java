/*
 * Deletes every filter whose type matches the requested FilterType from the ResultCache filter
 * list, then reports the remaining list. When no filter of that type is present, the callback gets
 * onError and filterRemoved is not called. Otherwise filterRemoved runs on the cache before
 * onSuccess.
 */
package de.syretro.pinchpilotapp.result.filter.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.result.filter.domain.model.FilterType;
import de.syretro.pinchpilotapp.result.filter.domain.model.ResultFilter;

import java.util.Iterator;
import java.util.List;

public class RemoveFilter extends UseCase <RemoveFilter.RequestValues, RemoveFilter.ResponseValue>{
    private final ResultCache mCache;

    public RemoveFilter (final ResultCache resultCache){
        mCache = resultCache;
    }

    @Override
    protected void executeUseCase(RemoveFilter.RequestValues requestValues) {
        // Removing through the iterator lets the loop drop matches while walking the list. It
        // keeps going after a hit, so several filters of one type are all removed.
        final Iterator<ResultFilter> iterator = mCache.getFilter().iterator();
        boolean found = false;
        while (iterator.hasNext()) {
            if (iterator.next().getFilterType() == requestValues.getType()){
                iterator.remove();
                found = true;
            }
        }
        // For example, the view asks to remove DateRange when its dialog is dismissed, even if no
        // date filter was set, and that case ends here as an error.
        if (!found) getUseCaseCallback().onError();
        else {
            mCache.filterRemoved();
            getUseCaseCallback().onSuccess(new ResponseValue(mCache.getFilter()));
        }
    }

    public static class RequestValues implements UseCase.RequestValues{
        private final FilterType type;

        public RequestValues(final FilterType type) {
            this.type = type;
        }

        public FilterType getType() {
            return type;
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
