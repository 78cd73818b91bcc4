/*
 * Loads the stored measurement sequence of the result selected in the cache and wraps it in a
 * ReportSinglePoint. It sends an error when nothing is selected or when the data source has no
 * sequence for that id.
 */
package de.syretro.pinchpilotapp.report.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.report.domain.model.ReportSinglePoint;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;

public class LoadReportFromMeasurement extends UseCase<LoadReportFromMeasurement.RequestValues,LoadReportFromMeasurement.ResponseValue> {

	private final ForceMeterDataSource mSource;
	private final ResultCache mCache;
	public LoadReportFromMeasurement(ForceMeterDataSource source, ResultCache cache) {
		mSource = source;
		mCache = cache;
	}
	@Override
	protected void executeUseCase(RequestValues requestValues) {

		// The request carries no id. The selection in the result cache is the only input, so it
		// must be set before this use case runs.
		Long selectedId = mCache.getSelectedId();
		if (selectedId == null) {
			getUseCaseCallback().onError();
			return;
		}
		long index = selectedId;
 		
 		mSource.getMeasurement(index, new ForceMeterDataSource.GetMeasurementCallback() {
			@Override
			public void onGetMeasurementLoaded(StoredSequence storedSequenceDoIt) {

                // The report model is built from the whole stored sequence inside the callback, so
                // success comes only after the data source has answered.
                ReportSinglePoint report = new ReportSinglePoint(storedSequenceDoIt);
                getUseCaseCallback().onSuccess(new ResponseValue(report));
			}
			
			@Override
			public void onDataNotAvailable() {
				getUseCaseCallback().onError();
				
			}
		});

	}

	public static class RequestValues implements UseCase.RequestValues
	{
		public RequestValues()
		{

		}

	}

	public static class ResponseValue implements UseCase.ResponseValue
	{
        private final ReportSinglePoint report;

        public ResponseValue(ReportSinglePoint report) {
            this.report = report;
        }

        public ReportSinglePoint getReport() {
            return report;
        }
    }

}
