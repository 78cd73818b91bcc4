/*
 * Counts the JPEG attachments stored for the result selected in the cache and returns the count
 * synchronously. It sends an error when nothing is selected.
 */
package de.syretro.pinchpilotapp.report.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.report.domain.FileType;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;

public class GetPictureCount extends UseCase<GetPictureCount.RequestValues,GetPictureCount.ResponseValue> {

	private final ForceMeterDataSource mSource;
	private final ResultCache mCache;
	
	public GetPictureCount(ForceMeterDataSource source, ResultCache cache) {
		mSource = source;
		mCache = cache;
	}

	@Override
	protected void executeUseCase(RequestValues requestValues) {

		Long id = mCache.getSelectedId();
		if(id == null)
		{
			getUseCaseCallback().onError();
			return;
		}
		
		// Only JPG_Image attachments are counted, the same type AddPictureToReport stores, so
		// attachments of other file types for this result are left out.
		long count = mSource.getCountOfAttachmentsForResult(id, FileType.JPG_Image);

		getUseCaseCallback().onSuccess(new ResponseValue(count));

	}

	public static class RequestValues implements UseCase.RequestValues
	{


	}

	public static class ResponseValue implements UseCase.ResponseValue
	{
		private final long count;

		public ResponseValue(long count) {
			this.count = count;
		}


		public long getCount() {
			return count;
		}
	}

}
