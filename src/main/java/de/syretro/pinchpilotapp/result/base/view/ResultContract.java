/*
 * Defines the contract between the result screen's view and presenter. The View side lets the
 * presenter show stored, quick or live measurements, the grouped result list and empty or
 * unavailable states, and start exports or shares. The Presenter side takes selection, deletion,
 * info, export and share requests from the view.
 */
package de.syretro.pinchpilotapp.result.base.view;

import com.github.mikephil.charting.data.Entry;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.result.base.view.list.InspectionGroup;
import de.syretro.pinchpilotapp.result.base.view.list.MeasurementPoint;
import de.syretro.pinchpilotapp.utilities.ResourceProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Package-private, so only code in this package can implement or call it.
 */
interface ResultContract {

     interface View extends BaseView<Presenter>{
        void showMeasurementResult(StoredSequence measurementSequence);
        void showActiveMeasurement(ActiveSequence measurementSequence, boolean measuring);
        void showAdditionalInfo(ResultInfo resultInfo);
        /**
         * The LinkedHashMap keeps insertion order, so the shown order follows the order the
         * presenter builds. selectedMeasurement uses the same long id that setSelectedMeasurement
         * takes.
         */
        void showResultList(List<InspectionGroup> inspectionGroups, LinkedHashMap<Long, List<MeasurementPoint>> measurementMap, long selectedMeasurement);
        /**
         * Takes the same arguments as showResultList, for refreshing a list that is already on
         * screen.
         */
        void updateResultList(List<InspectionGroup> inspectionGroups, LinkedHashMap<Long, List<MeasurementPoint>> measurementMap, long selectedMeasurement);
        void exportPDF(StoredSequence measurementSequence);
        void shareMultipleFiles(ArrayList<File> files);

        void exportPPDX(StoredSequence measurementSequence);
        void showNotAvailableFeedback();
        /**
         * The arguments match ForceChart.updateLiveChart, which expects dataPoints to hold every
         * sample of the running measurement so far, with index counting from 1.
         */
        void updateActiveMeasurement(float sampleRate, int index, ArrayList<Entry> dataPoints);
        void showNoDataAvailable();
        void showQuickMeasurementResult(StoredSequence measurementSequence);

        void showEmptyResultList();
    }

     interface Presenter extends BasePresenter {
        /**
         * The id identifies a measurement, as in selectedMeasurement and deleteMeasurement.
         */
        void setSelectedMeasurement(long measurementId);
        void stop();
        void deleteMeasurement(long measurementId);
        void processInfoButtonHit(ResourceProvider resourceProvider);
        void sharePdfForSelectedMeasurement(File pdf);
        /**
         * Works on a whole inspection group, unlike the per-measurement share methods.
         */
        void shareMultipleMeasurements(InspectionGroup inspectionGroup);
        void processPdfExport();

         void processPpdxExport();

         void sharePpdxForSelectedMeasurement(File ppdx);
    }
}
