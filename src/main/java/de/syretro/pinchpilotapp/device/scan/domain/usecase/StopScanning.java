/*
 * Stops scanning through the controller and reports success straight away with a null response;
 * this use case never reports an error.
 */
package de.syretro.pinchpilotapp.device.scan.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.services.scan.ScanControlInterface;

public class StopScanning extends UseCase<StopScanning.RequestValues, StopScanning.ResponseValue> {
    private final ScanControlInterface mController;

    public StopScanning(ScanControlInterface mController) { this.mController = mController; }

    @Override
    protected void executeUseCase(RequestValues values) {
        mController.stopScanning();
        // Success is reported as soon as stopScanning returns; nothing waits for a confirmation
        // from the controller.
        getUseCaseCallback().onSuccess(null); }

    public static class RequestValues implements UseCase.RequestValues { }

    public static class ResponseValue implements UseCase.ResponseValue { }
}
