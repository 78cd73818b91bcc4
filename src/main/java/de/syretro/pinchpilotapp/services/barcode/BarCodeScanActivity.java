package de.syretro.pinchpilotapp.services.barcode;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The app's barcode capture screen, handed to IntentIntegrator.setCaptureActivity.
 */
public class BarCodeScanActivity extends CaptureActivity {
}
