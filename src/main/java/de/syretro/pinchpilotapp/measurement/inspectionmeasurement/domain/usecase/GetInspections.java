/*
 * Loads inspections from the data source, narrows them down, and keeps the sequence cache's
 * selected inspection in line with the result. The loaded list is edited in place. Inactive
 * entries are removed first. Then, if requested and device info is present, entries whose
 * guideline does not list the device's type are removed too. If the remaining list is not empty
 * and lacks the cached inspection, its first entry becomes the selection, and the filtered list
 * and the selection are delivered together, while a load failure goes to onError.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.guideline.GuidelineFactory;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;

import java.util.Iterator;
import java.util.List;

public class GetInspections extends UseCase<GetInspections.RequestValues, GetInspections.ResponseValue> {

    private final ForceMeterDataSource mSource;
    private final DeviceDataCache mDeviceCache;
    private final MeasurementSequenceCache mSeqCache;

    public GetInspections(ForceMeterDataSource dataSource, MeasurementSequenceCache sequenceCache, DeviceDataCache deviceDataCache) {
        mSource = dataSource;
        mDeviceCache = deviceDataCache;
        mSeqCache = sequenceCache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        mSource.getInspections(new ForceMeterDataSource.LoadInspectionsCallback() {
            @Override
            public void onInspectionLoaded(List<Inspection> inspections) {
                //first filter out deactivated inspections
                Iterator<Inspection> iterator = inspections.iterator();
                while (iterator.hasNext()) {
                    if (!iterator.next().getActive()) {
                        iterator.remove();
                    }
                }
                if (requestValues.filterByDevice) {
                    //filter can only work with a connected device
                    if(mDeviceCache.getDevice().getDeviceInfo() != null) {
                        iterator = inspections.iterator();
                        while (iterator.hasNext()) {
                            // Example: with a connected device of type X, an inspection whose
                            // guideline lists only type Y as usable is removed. The check uses the
                            // device type's equals through contains.
                            if (!GuidelineFactory.getGuideline(iterator.next().getMeasurementGuideline()).getUsableDevices().contains(mDeviceCache.getDevice().getDeviceInfo().getType())) {
                                iterator.remove();
                            }
                        }
                    }
                }
                //select either current active inspection from sequence or the top shown one
                if(!inspections.isEmpty() && !inspections.contains(mSeqCache.getInspection())){
                    // The contains check above depends on Inspection's equals. With an empty list
                    // the cached selection is kept as it is, so the returned selection may not
                    // appear in the list.
                    mSeqCache.setInspection(inspections.get(0));
                }
                getUseCaseCallback().onSuccess(new ResponseValue(inspections, mSeqCache.getInspection()));
            }

            @Override
            public void onLoadingFailed() {
                getUseCaseCallback().onError();
            }
        });
    }

    public static class RequestValues implements UseCase.RequestValues {
        /**
         * When false, only the active flag filters the list.
         */
        private final boolean filterByDevice;

        public RequestValues(boolean filterByDevice) {
            this.filterByDevice = filterByDevice;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final List<Inspection> inspections;
        private final Inspection selected;

        public ResponseValue(List<Inspection> inspections, Inspection selected) {
            this.inspections = inspections;
            this.selected = selected;
        }

        public List<Inspection> getInspections() {
            return inspections;
        }

        public Inspection getSelected() {
            return selected;
        }
    }
}
