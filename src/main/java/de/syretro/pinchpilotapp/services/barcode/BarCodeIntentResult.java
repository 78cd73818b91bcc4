package de.syretro.pinchpilotapp.services.barcode;

import com.google.zxing.integration.android.IntentResult;

/**
 * A scan result. Wraps zxing's IntentResult, which is final and cannot be extended.
 */
public class BarCodeIntentResult {

    private final IntentResult mResult;

    BarCodeIntentResult(IntentResult result) {
        mResult = result;
    }

    /**
     * @return the scanned text, or null when the scan was cancelled
     */
    public String getContents() {
        return mResult.getContents();
    }
}
