package de.syretro.pinchpilotapp.services.pdf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * PDFService is a JobIntentService, and on the host its work is only scheduled. This does what
 * Android does with the work the app queued: it runs onHandleWork on a worker thread while the
 * main looper runs (the service waits for plots drawn on the main thread).
 */
public final class PdfWork {

    private PdfWork() {
    }

    /** The job at the head of PDFService's queue, or null. */
    @SuppressWarnings("unchecked")
    public static ReportPDFJob queuedJob() throws ReflectiveOperationException {
        Field jobs = PDFService.class.getDeclaredField("mJobs");
        jobs.setAccessible(true);
        return ((Queue<ReportPDFJob>) jobs.get(null)).peek();
    }

    /** Runs the queued job's work the way HomeActivity enqueued it. */
    public static void runQueuedJob(Context context) throws Exception {
        ReportPDFJob job = queuedJob();
        final Intent work = new Intent(context, PDFService.class)
                .putExtra(PDFService.PDF_SERVICE_DATABASE_ID_RESULT_KEY, job.getDatabaseId())
                .putExtra(PDFService.PDF_SERVICE_FILENAME_KEY, job.getFileName())
                .putExtra(PDFService.PDF_SERVICE_CUSTOMER_SIGNATURE_KEY, job.getPathToCustomerSignature());
        final PDFService service = Robolectric.setupService(PDFService.class);
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                service.onHandleWork(work);
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        worker.setDaemon(true);
        worker.start();
        for (int i = 0; i < 1500 && worker.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(20);
        }
        if (worker.isAlive()) {
            throw new IllegalStateException("PDFService work did not end");
        }
        if (failure.get() != null) {
            throw new IllegalStateException(failure.get());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The file name of this result's report, as stored for it. */
    public static String storedReportName(Context context, long resultId) {
        final String[] stored = new String[1];
        DAODataSource.getInstance(context).getFilePathForMeasurement(resultId, new ForceMeterDataSource.GetPathCallback() {
            @Override
            public void onPathLoaded(String path) {
                stored[0] = path;
            }

            @Override
            public void onFailed() {
            }
        });
        return stored[0];
    }
}
