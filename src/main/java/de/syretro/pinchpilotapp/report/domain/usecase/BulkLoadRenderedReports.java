/*
 * Collects the stored report files for a list of result ids. It asks the data source for each id's
 * file path, keeps each loaded path as a File and sends one success once every id has been
 * answered. The list and both counters are instance state, reset at each run and shared by all the
 * path callbacks. The counter, not the order of the answers, decides when the result is sent.
 */
package de.syretro.pinchpilotapp.report.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.report.ReportCreator;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.io.File;
import java.util.ArrayList;

public class BulkLoadRenderedReports extends UseCase<BulkLoadRenderedReports.RequestValues, BulkLoadRenderedReports.ResponseValue> {
    private static final String TAG = "BulkLoadRenderedReportsUC";
    private final ForceMeterDataSource mForceMeterDataSource;
    private final ReportCreator mReportCreator;
    private ArrayList<File> mReportFileList;
    /**
     * Number of ids answered so far, counting loaded paths, failed lookups and null ids alike.
     */
    private int mRetrieveCount = 0;
    private int mTaskCount;

    public BulkLoadRenderedReports(ForceMeterDataSource forceMeterDataSource, ReportCreator reportCreator) {
        mForceMeterDataSource = forceMeterDataSource;
        mReportCreator = reportCreator;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        mReportFileList = new ArrayList<>();
        mRetrieveCount = 0;
        mTaskCount = requestValues.getResultIdsList().size();
        // An empty id list would never move the counter, so success with the empty list is sent at
        // once.
        if (mTaskCount == 0) {
            getUseCaseCallback().onSuccess(new ResponseValue(mReportFileList, null));
            return;
        }
        for (Long id : requestValues.getResultIdsList()) {
            // A null id is counted as answered without a lookup. For example, ids [5, null, 7]
            // with 7 failing count up to 1, 2 and 3, and success then carries one file.
            if(id!=null)
             renderPDF(id);
             else
            countAndCheckState();
        }
    }

    private void renderPDF(long id) {
        mForceMeterDataSource.getFilePathForMeasurement(id, new ForceMeterDataSource.GetPathCallback() {
            @Override
            public void onPathLoaded(String path) {
                mReportFileList.add(new File(path));
                countAndCheckState();
            }

            @Override
            public void onFailed() {
                // A failed lookup is logged and skipped, so the returned list can be shorter than
                // the id list.
                CLog.e(TAG,new Throwable("Failed to load pdf for id: "+id));
                countAndCheckState();
            }
        });
    }

    private void countAndCheckState() {
        mRetrieveCount++;
        if (mRetrieveCount >= mTaskCount) {
            getUseCaseCallback().onSuccess(new ResponseValue(mReportFileList, null));
        }
    }


    public static class RequestValues implements UseCase.RequestValues {
        private final ArrayList<Long> mResultIdList;

        public RequestValues(ArrayList<Long> resultIdList) {
            mResultIdList = resultIdList;
        }

        ArrayList<Long> getResultIdsList() {
            return mResultIdList;
        }
    }


    public static class ResponseValue implements UseCase.ResponseValue {
        private final ArrayList<File> mReportFileList;
        private final ArrayList<File> mPpdxFileList;

        /**
         * Both calls in this use case pass null for the second list.
         */
        public ResponseValue(ArrayList<File> reportFileList, ArrayList<File> ppdxFileList) {
            mReportFileList = reportFileList;
            mPpdxFileList = ppdxFileList;
        }

        public ArrayList<File> getReportFileList() {
            return mReportFileList;
        }

        public ArrayList<File> getPpdxFileList() {
            return mPpdxFileList;
        }
    }
}
