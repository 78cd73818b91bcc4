/*
 * Stores a comment for the measurement with the given database id through the data source and
 * turns its boolean result into success or error.
 */
package de.syretro.pinchpilotapp.report.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;

public class SaveCommentString extends UseCase<SaveCommentString.RequestValues, SaveCommentString.ResponseValue> {
	private final ForceMeterDataSource mSource;



	public SaveCommentString(ForceMeterDataSource forceMeterMeasurementRepository) {
		mSource = forceMeterMeasurementRepository;
	}

	@Override
	protected void executeUseCase(RequestValues requestValues) {

		// A synchronous call: false from the data source becomes an error. The id comes from the
		// request, not from the result cache.
		boolean result1 = mSource.storeCommentForMeasurement(requestValues.getDatabaseId(), requestValues.getComment());

		if(result1) {
			getUseCaseCallback().onSuccess(new ResponseValue());
		}else{
			getUseCaseCallback().onError();
		}

	}


	public static class RequestValues implements UseCase.RequestValues
	{
		private final String comment;

		private final long databaseId;

		/**
		 * The comment comes first, then the id.
		 */
		public RequestValues(String comment, long databaseId)
		{
			this.comment = comment;
			this.databaseId = databaseId;
		}

		public String getComment() {
			return comment;
		}

		public long getDatabaseId() {
			return databaseId;
		}
	}

	public static class ResponseValue implements UseCase.ResponseValue
	{

	}

}
