/*
 * Deletes every stored measurement through DAODataSource, reusing ForceMeterDataSource's
 * DeleteCallback, and passes the outcome on to the use-case callback. Both outcomes pass null,
 * because the response and error types carry no data. Callers can tell only whether the delete
 * worked.
 */
package de.syretro.pinchpilotapp.settings.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;

public class DeleteAllMeasurements extends ExtendedUseCase<DeleteAllMeasurements.RequestValues,
        DeleteAllMeasurements.ResponseValue, DeleteAllMeasurements.Error> {

    private static final String TAG = "DelAllMeasUC";

    private DAODataSource mDaoDataSource;

    public DeleteAllMeasurements(final DAODataSource daoDataDataSource) {
        mDaoDataSource = daoDataDataSource;
    }

    @Override
    protected void executeUseCase(DeleteAllMeasurements.RequestValues requestValues) {
        mDaoDataSource.deleteAllMeasurements(new ForceMeterDataSource.DeleteCallback() {
            @Override
            public void onDeleteSuccess() {
                // Null stands in for the empty ResponseValue, so success handlers must not
                // dereference it.
                getUseCaseCallback().onSuccess(null);
            }

            @Override
            public void onDeleteFailed() {
                // Failure passes a null Error, so the caller gets no reason for the failure.
                getUseCaseCallback().onError(null);
            }
        });
    }

    public static class ResponseValue implements ExtendedUseCase.ResponseValue {

    }

    public static class RequestValues implements ExtendedUseCase.RequestValues {

    }

    public static class Error implements ExtendedUseCase.Error {

    }
}
