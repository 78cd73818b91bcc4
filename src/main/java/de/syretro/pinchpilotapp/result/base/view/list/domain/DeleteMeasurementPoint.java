/*
 * Deletes one measurement by id from the data source and, only after that succeeds, removes it
 * from the shared result cache and moves the selection. A failed delete leaves the cache as it was
 * and reports an error. The group that holds the matching point decides the path: if other points
 * are left only the point goes, otherwise the whole group is dropped.
 */
package de.syretro.pinchpilotapp.result.base.view.list.domain;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.result.base.view.list.InspectionGroup;
import de.syretro.pinchpilotapp.result.base.view.list.MeasurementPoint;

import java.util.List;

public class DeleteMeasurementPoint extends ExtendedUseCase<DeleteMeasurementPoint.RequestValues, DeleteMeasurementPoint.ResponseValue, DeleteMeasurementPoint.Error> {
    private static final String TAG = "LoadResultListUC";
    private final ForceMeterDataSource mSource;
    private final ResultCache mResultCache;

    public DeleteMeasurementPoint(ForceMeterDataSource source, ResultCache cache) {
        mSource = source;
        mResultCache = cache;
    }


    @Override
    protected void executeUseCase(final RequestValues requestValues) {

        mSource.deleteMeasurement(requestValues.id, new ForceMeterDataSource.DeleteCallback() {
            @Override
            public void onDeleteSuccess() {
                final List<InspectionGroup> groups = mResultCache.getInspectionGroups();
                // Index loop so the group-removal branch can use ii to reach the neighbouring
                // groups.
                for (int ii = 0; ii<groups.size(); ii++){
                    List<MeasurementPoint> points = groups.get(ii).getPoints();
                    for (MeasurementPoint point : points){
                        if (point.getId() == requestValues.id){
                            // Other points remain, so only this point is removed and the group
                            // stays. A selected point hands the selection to the group's first
                            // other point.
                            if (groups.get(ii).getPoints().size() > 1) {
                                if (mResultCache.getSelectedId() == requestValues.id) {
                                    // For points [A, B]: deleting A at index 0 selects index 1,
                                    // which is B; deleting B selects index 0, which is A. The
                                    // selection is set before removePoint, while the list still
                                    // holds both points.
                                    mResultCache.setSelectedId(groups.get(ii).getPoints().get(points.get(0) == point ? 1 : 0).getId());
                                }
                                mResultCache.removePoint(point, groups.get(ii).getBlockNumber());
                                getUseCaseCallback().onSuccess(null);
                            } else {
                                // Last point of its group, so the whole group goes. If a group
                                // comes before it, that group's first point becomes selected, even
                                // when the deleted point was not the selected one.
                                if (ii > 0){
                                    int selectBlock = ii - 1;
                                    if (mResultCache.getInspectionGroups().get(selectBlock).getPoints().size() > 0) {
                                        mResultCache.setSelectedId(mResultCache.getInspectionGroups().get(selectBlock).getPoints().get(0).getId());
                                    }
                                }

                                // The first group hands the selection to the second group instead;
                                // if it is the only group, the selection is left unchanged.
                                if (ii == 0 && mResultCache.getInspectionGroups().size() > 1){
                                    if (mResultCache.getInspectionGroups().get(1).getPoints().size() > 0) {
                                        mResultCache.setSelectedId(mResultCache.getInspectionGroups().get(1).getPoints().get(0).getId());
                                    }
                                }

                                mResultCache.removeGroup(groups.get(ii));
                                getUseCaseCallback().onSuccess(null);
                            }
                            // Only the first point with the matching id is handled.
                            return;
                        }
                    }
                }

            }

            @Override
            public void onDeleteFailed() {
                // The cache stays untouched and the error carries no details.
                getUseCaseCallback().onError(null);
            }
        });
    }

    public static class Error implements ExtendedUseCase.Error {

    }

    public static class ResponseValue implements ExtendedUseCase.ResponseValue {

    }

    public static class RequestValues implements ExtendedUseCase.RequestValues {
        private final long id;
        public RequestValues(final long id) {
            this.id = id;
        }
    }
}
