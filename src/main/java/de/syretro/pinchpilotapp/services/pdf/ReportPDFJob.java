/*
 * Holds one PDF request: a file name, a signature path and a measurement id fixed at creation,
 * plus a mutable state, the rendered plot views and PNG names derived from them. The service
 * creates it as Queued. It then moves it with setStarted and ends it with setFinished or
 * setFailed, or marks it with setCancelled while it is still queued. It reads the plots and paths
 * when writing files.
 */
package de.syretro.pinchpilotapp.services.pdf;

import android.view.View;

import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.List;

public class ReportPDFJob {

    private final String mFileName;
    private final String pathToCustomerSignature;
    private final long mDatabaseId;
    private PDFJobState mJobState;
    /**
     * Set on the main thread by the renderer and read by the worker.
     */
    private List<View> mPlots;
    private List<String> mPlotPaths;
    private static final String TAG = "ReportPDFJob";

    public ReportPDFJob(String filename, String pathToCustomerSignature, long databaseId) {
        mFileName = filename;
        mDatabaseId = databaseId;
        this.pathToCustomerSignature = pathToCustomerSignature;
        mJobState = PDFJobState.Queued;
    }

    public void setStarted() {
        mJobState = PDFJobState.Started;
        // Restarting drops the plot views from an earlier attempt.
        if (mPlots != null)
            mPlots.clear();
    }

    public void setFinished() {
        mJobState = PDFJobState.Finished;
    }

    public void setCancelled() {
        mJobState = PDFJobState.Cancelled;
    }

    public void setFailed() {
        mJobState = PDFJobState.Failed;
        // After a failure getPlots and getPlotPaths return null.
        mPlots = null;
        mPlotPaths = null;
        CLog.e(TAG, new Throwable("Creation failed"));
    }

    public String getFileName() {
        return mFileName;
    }

    public String getPathToCustomerSignature() {
        return pathToCustomerSignature;
    }

    public long getDatabaseId() {
        return mDatabaseId;
    }

    public PDFJobState getJobState() {
        return mJobState;
    }

    public void setJobState(PDFJobState mJobState) {
        this.mJobState = mJobState;
    }

    public List<View> getPlots() {
        return mPlots;
    }

    /**
     * Names one PNG per view from the id and the index, with the last view named "mean" when the
     * flag is set. Example: id 7 with three views and the mean flag gives tmp_7_0.png, tmp_7_1.png
     * and tmp_7_mean.png.
     */
    public void setPlots(List<View> mPlots, boolean containsMeanMeasurement) {
        this.mPlots = mPlots;
        // 4 is only an initial capacity; the list grows to any number of plots.
        mPlotPaths = new ArrayList<>(4);
        for (int i = 0; i < this.mPlots.size(); i++) {
            if (containsMeanMeasurement && i == this.mPlots.size()-1)
                mPlotPaths.add("tmp_" + this.mDatabaseId + "_" + "mean" + ".png");
            else
                mPlotPaths.add("tmp_" + this.mDatabaseId + "_" + i + ".png");
        }
    }

    public List<String> getPlotPaths() {
        return mPlotPaths;
    }

    @Override
    public String toString() {
        return "ReportPDFJob{" +
                "fileName='" + mFileName + '\'' +
                ", databaseId=" + mDatabaseId +
                ", jobState=" + mJobState +
                '}';
    }
}
