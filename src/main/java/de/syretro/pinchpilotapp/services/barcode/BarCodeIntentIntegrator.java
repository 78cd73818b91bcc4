package de.syretro.pinchpilotapp.services.barcode;

import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Reads scan results through zxing's IntentIntegrator. It cannot extend IntentIntegrator, because
 * its parseActivityResult returns the app's own result type.
 */
public class BarCodeIntentIntegrator {

    /**
     * @return the result, or null when the request code is not the scanner's (49374)
     */
    public static BarCodeIntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        return result != null ? new BarCodeIntentResult(result) : null;
    }
}
