/*
 * Provides the grouped measurement list, reusing the cache when it already holds groups and
 * otherwise loading through the cache's current filter. After a load, the cache gets the new
 * groups and a selected id, which is kept across the reload if that point is still present.
 * ResponseValue.isCached tells the caller which path was taken. An empty load clears the cache and
 * reports an error.
 */
package de.syretro.pinchpilotapp.result.base.view.list.domain;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.result.base.view.list.InspectionGroup;
import de.syretro.pinchpilotapp.result.base.view.list.MeasurementPoint;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.List;

public class LoadResultList extends ExtendedUseCase<LoadResultList.RequestValues, LoadResultList.ResponseValue, LoadResultList.Error> {
    private static final String TAG = "LoadResultListUC";
    private final ForceMeterDataSource mSource;
    private final ResultCache mResultCache;

    public LoadResultList(ForceMeterDataSource source, ResultCache cache) {
        mSource = source;
        mResultCache = cache;
    }


    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // A cache hit needs a non-null, non-empty group list and no forced update. An empty list
        // left by an earlier empty load therefore always triggers a fresh query.
        if (mResultCache.getInspectionGroups() != null && mResultCache.getInspectionGroups().size() > 0 && !requestValues.forceUpdate) {
            CLog.d(TAG, "Use cached values");
            getUseCaseCallback().onSuccess(new ResponseValue(true));
        } else {
            mSource.getMeasurementList(mResultCache.getFilter(), new ForceMeterDataSource.GetMeasurementIdsCallback() {
                @Override
                public void onGetMeasurementLoaded(List<Long> ids, List<InspectionGroup> groups) {
                    CLog.d(TAG, "New results loaded: " + ids.size());
                    long selectedId;

                    boolean isSelectedValid = false;

                    // Searches every point of every group for the previously selected id. Because
                    // equals is used, a null selection never matches.
                    for (InspectionGroup group : groups) {
                        for (MeasurementPoint point : group.getPoints()){
                            if (point.getId().equals(mResultCache.getSelectedId())) {
                                isSelectedValid = true;
                                break;
                            }
                        }
                        if (isSelectedValid) break;
                    }

                    if (isSelectedValid) {
                        // could it be found?
                        selectedId = mResultCache.getSelectedId();
                    } else {
                        // The old selection is gone, so this falls back to the first point of the
                        // first group. This path expects at least one group holding at least one
                        // point.
                        selectedId = groups.get(0).getPoints().get(0).getId();
                    }

                    mResultCache.setStoredMeasurementData(groups);
                    mResultCache.setSelectedId(selectedId);

                    getUseCaseCallback().onSuccess(new ResponseValue(false));
                }

                @Override
                public void onDataNotAvailable() {
                    CLog.d(TAG, "No data after filter");
                    // An empty list and a null selection replace any previous results, so nothing
                    // from an earlier filter stays in the cache.
                    mResultCache.setStoredMeasurementData(new ArrayList<InspectionGroup>(0));
                    mResultCache.setSelectedId(null);
                    getUseCaseCallback().onError(new Error());
                }
            });
        }
    }

    public static class Error implements ExtendedUseCase.Error {

    }

    public static class ResponseValue implements ExtendedUseCase.ResponseValue {
        /**
         * True when the cached groups were returned without querying the source.
         */
        private final boolean isCached;

        public ResponseValue(boolean isCached) {
            this.isCached = isCached;
        }

        public boolean isCached() {
            return isCached;
        }
    }

    public static class RequestValues implements ExtendedUseCase.RequestValues {
        /**
         * True skips the cache check and always queries the source.
         */
        private final boolean forceUpdate;

        public RequestValues(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }
    }
}
