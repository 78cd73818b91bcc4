/*
 * Asks the scan controller to start scanning. It maps the controller's later start or failure
 * callback to the use case's success or error.
 */
package de.syretro.pinchpilotapp.device.scan.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.services.scan.ScanControlInterface;

public class RequestScanning extends UseCase<RequestScanning.RequestValues, RequestScanning.ResponseValue> {

    private final ScanControlInterface mController;

    public RequestScanning(ScanControlInterface mController) { this.mController = mController; }

    @Override
    protected void executeUseCase(RequestValues values) {
        mController.requestStartScan(new ScanControlInterface.RequestStartCallback() {
            @Override
            public void onStarted() {
                // Success always passes null and never builds a ResponseValue, so callers must not
                // read the response.
                getUseCaseCallback().onSuccess(null); }

            @Override
            public void onStartFailed() {
                getUseCaseCallback().onError(); } }); }

    /**
     * Carries no data. The presenter passes null, and executeUseCase never reads values.
     */
    public static class RequestValues implements UseCase.RequestValues {

        public RequestValues() { }

    }

    public static class ResponseValue implements UseCase.ResponseValue { }
}
