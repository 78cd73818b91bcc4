package de.syretro.pinchpilotapp.settings.view;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.result.base.view.list.domain.LoadResultList;
import de.syretro.pinchpilotapp.settings.domain.usecase.DeleteAllMeasurements;
import de.syretro.pinchpilotapp.utilities.CLog;

/**
 * Handles interaction logic of the settings view and its use cases
 * <p>
 */
public class SettingsPresenter implements SettingsContract.Presenter {

    /**
     * Debugging tag
     */
    private static final String TAG = "SettingsPresenter";

    /**
     * Use case for deleting all measurements in database
     */
    private DeleteAllMeasurements mDeleteAllMeasurementUC;

    /**
     * Use case for loading a list of results
     */
    private LoadResultList mLoadResultListUC;

    /**
     * Reference to the view of this presenter
     */
    private SettingsContract.View mView;

    /**
     * indicates if presenter is running or not
     */
    private boolean mIsRunning;

    /**
     * standard constructor
     * @param mDeleteAllMeasurementUC - delete all measurements use case
     * @param mLoadResultListUC - load result list
     * @param mView - view of this presenter
     */
    SettingsPresenter(DeleteAllMeasurements mDeleteAllMeasurementUC,
                      LoadResultList mLoadResultListUC,
                      SettingsContract.View mView) {
        this.mDeleteAllMeasurementUC = mDeleteAllMeasurementUC;
        this.mLoadResultListUC = mLoadResultListUC;
        this.mView = mView;
    }

    /**
     * Marks presenter as running
     */
    @Override
    public void start() {
        // Repeated starts change nothing and only log.
        if (isRunning()) {
            CLog.i(TAG, "start: presenter already running; not started");
        } else {
            CLog.d(TAG, "start: ");
            setRunning(true);
        }
    }

    /**
     * Marks presenter as not running
     */
    @Override
    public void stop() {
        // A stop without a running presenter changes nothing and only logs.
        if (!isRunning()) {
            CLog.i(TAG, "stop: presenter not running; cannot stop");
        } else {
            CLog.d(TAG, "stop: ");
            setRunning(false);
        }
    }

    /**
     * Delete all the measurements stored in database and refresh result list from database
     */
    @Override
    public void deleteAllMeasurements() {
        // The view is told only after a successful delete. A failed delete is only logged, and the
        // user gets no message.
        ExtendedUseCaseHandler.getInstance().execute(
                mDeleteAllMeasurementUC,
                new DeleteAllMeasurements.RequestValues(),
                new ExtendedUseCase.UseCaseCallback<DeleteAllMeasurements.ResponseValue, DeleteAllMeasurements.Error>() {

                    @Override
                    public void onSuccess(DeleteAllMeasurements.ResponseValue response) {
                        //if measurements are successfully deleted reload result list from database
                        refreshResultList();
                        CLog.i(TAG, "All measurements deleted successfully from database");
                    }

                    @Override
                    public void onError(DeleteAllMeasurements.Error e) {
                        // Goes through CLog.e, so the failure is also reported to Crashlytics.
                        CLog.e(TAG, new Throwable("Delete all measurements from database failed"));
                    }

                });
    }

    /**
     * Reloads the result list from database and notifies the view that all measurements were deleted
     */
    private void refreshResultList() {

        //reload results from database
        ExtendedUseCaseHandler.getInstance().execute(
                mLoadResultListUC,
                new LoadResultList.RequestValues(true),
                new ExtendedUseCase.UseCaseCallback<LoadResultList.ResponseValue, LoadResultList.Error>() {

                    @Override
                    public void onSuccess(LoadResultList.ResponseValue value) {
                        CLog.i(TAG,"result list successfully loaded");
                    }

                    @Override
                    public void onError(LoadResultList.Error e) {
                        // A failed reload is treated as an empty list and logged only at info
                        // level.
                        CLog.i(TAG,"result list empty");
                    }
                });
        // Called after the reload is dispatched, not from its callbacks, so the message does not
        // depend on the reload's outcome. mIsRunning is not checked here.
        mView.showAllMeasurementsDeleted();
    }

    /**
     * Getter for mIsRunning
     * @return - boolean
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Setter for mIsRunning
     * @param isRunning - boolean
     */
    private void setRunning(boolean isRunning) {
        mIsRunning = isRunning;
    }
}
