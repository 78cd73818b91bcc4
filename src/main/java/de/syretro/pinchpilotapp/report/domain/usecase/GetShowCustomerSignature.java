/*
 * Tells whether the signature button should be shown, taken directly from the report preferences'
 * add-user-signature setting.
 */
package de.syretro.pinchpilotapp.report.domain.usecase;

import android.util.Log;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.report.preferences.ReportPreferenceCache;

public class GetShowCustomerSignature extends UseCase<GetShowCustomerSignature.RequestValues,GetShowCustomerSignature.ResponseValue> {

    private final ReportPreferenceCache mPreferenceCache;
	private final String TAG = "GetShowCustSigUC";

	public GetShowCustomerSignature(ReportPreferenceCache reportPreferenceCache) {
		mPreferenceCache = reportPreferenceCache;
	}

	@Override
    protected void executeUseCase(RequestValues requestValues) {

        // Preferences that are not loaded yet give an error instead of a default value, so no flag
        // is returned until loading has happened.
        if (mPreferenceCache.getLoaded()) {

			Log.d(TAG, "executeUseCase: Add Signature:"+mPreferenceCache.getAddUserSignature());
            getUseCaseCallback().onSuccess(new ResponseValue(mPreferenceCache.getAddUserSignature()));

        }else{
            getUseCaseCallback().onError();

        }
    }

	public static class RequestValues implements UseCase.RequestValues
	{


	}

	public static class ResponseValue implements UseCase.ResponseValue
    {
        /**
         * Holds the preference value unchanged.
         */
        private boolean showSignatureButton;

		public ResponseValue(boolean bal) {
			showSignatureButton = bal;
		}

        public boolean isShowSignatureButton() {
            return showSignatureButton;
        }
    }

}
