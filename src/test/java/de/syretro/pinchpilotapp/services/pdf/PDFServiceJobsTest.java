package de.syretro.pinchpilotapp.services.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import de.syretro.pinchpilotapp.HomeActivity;
import de.syretro.pinchpilotapp.testutil.ResetAppState;
import de.syretro.pinchpilotapp.utilities.FileOperationHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The rules of PDFService's job queue: a new request for a result cancels its queued one, invalid
 * requests are not queued, a report never overwrites another one's file, and a job for a result
 * that is gone ends without a report.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFServiceJobsTest {

    /** The seeded example result. */
    private static final long EXAMPLE_ID = 1L;

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    private HomeActivity mActivity;

    private void request(long resultId, String fileName) {
        PDFService.enqueueWork(mActivity, new Intent(mActivity, PDFService.class)
                .putExtra(PDFService.PDF_SERVICE_DATABASE_ID_RESULT_KEY, resultId)
                .putExtra(PDFService.PDF_SERVICE_FILENAME_KEY, fileName));
    }

    @Test
    public void newRequestCancelsQueuedOneAndReportsKeepOtherFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File reports = FileOperationHelper.getTemporarySharingDirectory(mActivity);
        File otherReport = new File(reports, "report.pdf");
        Files.write(otherReport.toPath(), new byte[]{1, 2, 3});

        request(EXAMPLE_ID, "old.pdf");
        request(EXAMPLE_ID, "report.pdf");
        request(2L, "");
        assertEquals(PDFJobState.Cancelled, PdfWork.queuedJob().getJobState());
        assertEquals(PDFJobState.Queued, PDFService.getJobStateForMeasurement(EXAMPLE_ID));
        assertEquals(PDFJobState.NotAvailable, PDFService.getJobStateForMeasurement(2L));

        // The cancelled request's work is dropped, the newer one writes the report under a free
        // name, and the job leaves the queue.
        PdfWork.runQueuedJob(mActivity);
        assertFalse(new File(reports, "old.pdf").exists());
        PdfWork.runQueuedJob(mActivity);
        assertEquals("report (1).pdf", PdfWork.storedReportName(mActivity, EXAMPLE_ID));
        assertTrue(new File(reports, "report (1).pdf").length() > 0);
        assertEquals(3, otherReport.length());
        assertEquals(PDFJobState.NotAvailable, PDFService.getJobStateForMeasurement(EXAMPLE_ID));

        // A result deleted after its request: the job ends without a report (and without
        // taking the app down).
        request(4711L, "gone.pdf");
        PdfWork.runQueuedJob(mActivity);
        assertFalse(new File(reports, "gone.pdf").exists());
        assertEquals(PDFJobState.NotAvailable, PDFService.getJobStateForMeasurement(4711L));
    }
}
