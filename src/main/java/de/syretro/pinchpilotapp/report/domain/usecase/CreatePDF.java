/*
 * Starts PDF report creation for one measurement. An explicit index in the request wins; otherwise
 * the cache's selected id is used, and if neither exists an error is sent. The stored sequence is
 * then loaded and passed, with the index and the signature path, to the report creator. The
 * creator's boolean answer becomes success or error.
 */
package de.syretro.pinchpilotapp.report.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.report.ReportCreator;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;

public class CreatePDF extends UseCase<CreatePDF.RequestValues,CreatePDF.ResponseValue> {

	private final ReportCreator mRenderer;
	private final ForceMeterDataSource mSource;
	private final ResultCache mCache;
	public CreatePDF(ReportCreator renderer, ForceMeterDataSource forceMeterDataSource, ResultCache cache) {
		mRenderer = renderer;
		this.mSource = forceMeterDataSource;

		mCache = cache;
	}
	@Override
	protected void executeUseCase(final RequestValues requestValues) {
 		final long index;
 		
 		if(requestValues.getMeasurementIndex() == null)
 		{
 			if(mCache.getSelectedId() == null)
 			{
 				getUseCaseCallback().onError();
 				return;
 			}
 			index = mCache.getSelectedId();
 		}
 		else
 		{
 			index = requestValues.getMeasurementIndex();
 		}


 		mSource.getMeasurement(index, new ForceMeterDataSource.GetMeasurementCallback() {
			@Override
			public void onGetMeasurementLoaded(StoredSequence storedSequenceDoIt) {

				// Success only means the creator accepted the start. The response is null.
				if (mRenderer.startPDFCreation(index, storedSequenceDoIt, requestValues.getPathToCustomerSignature()))
					getUseCaseCallback().onSuccess(null);
				
				else
					getUseCaseCallback().onError();
			}
			
			@Override
			public void onDataNotAvailable() {
				// Reached when the data source has no stored sequence for the index.
				getUseCaseCallback().onError();
				
			}
		});

	}

	public static class RequestValues implements UseCase.RequestValues
	{
		private final Long measurementIndex;
		private final String pathToCustomerSignature;

		public RequestValues(Long index, String pathToCustomerSignature)
		{
			measurementIndex = index;

			this.pathToCustomerSignature = pathToCustomerSignature;
		}
		
		Long getMeasurementIndex() { return measurementIndex; }

		String getPathToCustomerSignature() {
			return pathToCustomerSignature;
		}

	}

	public static class ResponseValue implements UseCase.ResponseValue
	{

	}

}
