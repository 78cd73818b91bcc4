/*
 * Returns the comment of the cached sequence together with the cache's selected id. It fails when
 * either the selection or the cached sequence is missing.
 */
package de.syretro.pinchpilotapp.report.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;

public class GetCommentString extends UseCase<GetCommentString.RequestValues, GetCommentString.ResponseValue> {
	private final ResultCache mResultCache;


	public GetCommentString(ResultCache resultRepo) {
		mResultCache = resultRepo;
	}

	@Override
	protected void executeUseCase(RequestValues requestValues) {
		// Read once, so the id checked for null is the same one returned. The comment comes from
		// whatever sequence the cache holds; it is not looked up by this id.
		Long id = mResultCache.getSelectedId();
        if(id == null || mResultCache.getSequence() == null) {
            getUseCaseCallback().onError();
            return;
        }
        getUseCaseCallback().onSuccess(new ResponseValue(mResultCache.getSequence().getComment(), id));
    }
		


	public static class RequestValues implements UseCase.RequestValues
	{
		public RequestValues() {}
	}

	public static class ResponseValue implements UseCase.ResponseValue
	{
		private final String comment;

        private final long id;

		public ResponseValue(String comment, long id) {
			this.comment = comment;
			this.id = id;
		}

        public String getComment() { return comment; }

        public long getId() { return id; }
    }
	

}
