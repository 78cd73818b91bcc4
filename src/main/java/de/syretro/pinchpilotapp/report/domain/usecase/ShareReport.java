/*
 * Looks up the stored file path for a measurement id through the data source's callback. Once the
 * path arrives, it checks that external storage is readable and, if so, hands a File for that path
 * to the sharer. A failed lookup or unreadable storage becomes an error. The result reaches the
 * caller only through the callback inherited from the base use case, never as a return value.
 */
package de.syretro.pinchpilotapp.report.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.report.ReportSharer;
import de.syretro.pinchpilotapp.utilities.FileOperationHelper;

import java.io.File;

public class ShareReport extends UseCase<ShareReport.RequestValues, ShareReport.ResponseValue> {

    private ForceMeterDataSource mSource;
    private ReportSharer mShare;

    public ShareReport(ForceMeterDataSource source, ReportSharer share) {
        mSource = source;
        mShare = share;
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        long id = values.getResultId();

        mSource.getFilePathForMeasurement(id, new ForceMeterDataSource.GetPathCallback() {
            @Override
            public void onPathLoaded(String path) {

                // Storage is checked only after the path is found, so a known path still fails
                // here when storage can't be read. Success is reported as soon as sharePDF
                // returns, passing null because the response type carries no data.
                if (FileOperationHelper.isExternalStorageReadable()) {
                    mShare.sharePDF(new File(path));
                    getUseCaseCallback().onSuccess(null);
                } else {
                    getUseCaseCallback().onError();
                }
            }

            @Override
            public void onFailed() {
                getUseCaseCallback().onError();
            }
        });
    }

    /**
     * Empty response: success carries no payload, and this use case passes null in its place.
     */
    public static class ResponseValue implements UseCase.ResponseValue {}

    public static class RequestValues implements UseCase.RequestValues {
        private final long mResultId;

        public RequestValues(long resultId) {mResultId = resultId;}

        /**
         * Package-private, so only code in this package, such as the use case above, reads the id.
         */
        long getResultId() {return mResultId;}
    }
}
