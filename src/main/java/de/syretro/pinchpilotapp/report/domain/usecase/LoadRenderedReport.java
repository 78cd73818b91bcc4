/*
 * Returns the file path of a result's rendered PDF report unless a PDF job for that result is
 * still queued or started. A null id fails with wrongInput, an active job with working, and a
 * failed path lookup with notAvailable. Every other job state leads to a path lookup in the data
 * source. The failedToRender state is never produced here.
 */
package de.syretro.pinchpilotapp.report.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.report.ReportCreator;
import de.syretro.pinchpilotapp.services.pdf.PDFJobState;
import de.syretro.pinchpilotapp.utilities.CLog;

public class LoadRenderedReport extends ExtendedUseCase<LoadRenderedReport.RequestValues, LoadRenderedReport.ResponseValue, LoadRenderedReport.Error> {
    private final ForceMeterDataSource mForceMeterDataSource;
    private final ReportCreator mReportCreator;


    public LoadRenderedReport(ForceMeterDataSource forceMeterDataSource, ReportCreator reportCreator) {
        mForceMeterDataSource = forceMeterDataSource;
        mReportCreator = reportCreator;

    }
    private static final String TAG = "LoadRenderedReportUC";

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        final long id;

        if(requestValues.getResultId() == null)
        {
            getUseCaseCallback().onError(new Error(ReportState.wrongInput));
            return;

        }else{

            id = requestValues.getResultId();
        }

        // Checked before the path lookup, so no path is returned while a job for this id is Queued
        // or Started.
        PDFJobState state = mReportCreator.getPDFJobActive(id);

        // Any state other than Queued and Started leads to a lookup, so a Failed or Cancelled job
        // still yields a path when the data source has one.
        switch (state)
        {

            case Finished:
            case Cancelled:
            case NotAvailable:
            case Failed:

                renderPDF(id);
                break;
            case Queued:
            case Started:
                getUseCaseCallback().onError(new Error(ReportState.working));
                break;
        }
        
    }

    private void renderPDF(long id) {

        mForceMeterDataSource.getFilePathForMeasurement(id, new ForceMeterDataSource.GetPathCallback() {
            @Override
            public void onPathLoaded(String path) {
                CLog.d(TAG,"path loaded: "+path);
                // Success carries the path string exactly as the data source gave it; this use
                // case does not check that the file exists.
                getUseCaseCallback().onSuccess(new ResponseValue(path));

            }

            @Override
            public void onFailed() {
                CLog.d(TAG,"unavailable path");

                // Here notAvailable means the data source had no path for the id.
                getUseCaseCallback().onError(new Error(ReportState.notAvailable));
            }
        });
    }


    public static class RequestValues implements ExtendedUseCase.RequestValues {
        private final Long mResultId;

        public RequestValues(Long resultId) {
            mResultId = resultId;
        }

        /**
         * Boxed, so a missing id can reach executeUseCase and be reported as wrongInput.
         */
        Long getResultId() {
            return mResultId;
        }
    }

	public static class ResponseValue implements ExtendedUseCase.ResponseValue
	{
		private final String mPath;

		public ResponseValue(String path) {
			mPath = path;
		}

        public String getPath() {
            return mPath;
        }
    }

    public static class Error implements ExtendedUseCase.Error
    {

        private final ReportState errorType;

        public Error(ReportState errorType) {
            this.errorType = errorType;
        }

        public ReportState getErrorType() {
            return errorType;
        }
    }

    public enum ReportState
    {
        working,
        notAvailable,
        wrongInput, failedToRender
    }

}
