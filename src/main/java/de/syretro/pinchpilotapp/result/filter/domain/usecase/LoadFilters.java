/*
 * Reads the filters held in a ResultCache and hands them to the use case callback as a
 * ResponseValue. Nothing is changed, and the presenter runs it whenever it needs the current
 * filter list.
 */
package de.syretro.pinchpilotapp.result.filter.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.result.filter.domain.model.ResultFilter;

import java.util.List;

public class LoadFilters extends UseCase <LoadFilters.RequestValues, LoadFilters.ResponseValue>{

    private final ResultCache mCache;

    public LoadFilters(final ResultCache cache){
        this.mCache = cache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The request is never read, which is why callers can pass null. Success is always
        // reported, with whatever list getFilter returns.
        getUseCaseCallback().onSuccess(new ResponseValue(mCache.getFilter()));
    }

    public static class RequestValues implements UseCase.RequestValues{

    }

    public static class ResponseValue implements UseCase.ResponseValue{
        private final List<ResultFilter> filters;

        public ResponseValue(final List<ResultFilter> filters){
            this.filters = filters;
        }

        public List<ResultFilter> getFilters(){
            return filters;
        }
    }
}
