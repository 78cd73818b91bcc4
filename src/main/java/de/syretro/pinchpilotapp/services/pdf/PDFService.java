/*
 * Builds a PDF report for one stored measurement on a background worker. enqueueWork records a
 * ReportPDFJob in a static queue and then schedules the intent. onHandleWork takes the job at the
 * head of the queue and checks that it matches the intent. It then loads the measurement, posts
 * plot rendering to the handler's thread and waits on a latch. After that it writes the plots as
 * PNGs, loads JPG attachments, writes the PDF and stores its file name for the measurement. A
 * job's state, which getJobStateForMeasurement reports, goes from Queued to Started and ends as
 * Finished or Failed. A ReportUpdatedEvent is posted on EventBus after completion and after
 * failure.
 */
package de.syretro.pinchpilotapp.services.pdf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.report.domain.FileType;
import de.syretro.pinchpilotapp.report.domain.ReportUpdatedEvent;
import de.syretro.pinchpilotapp.report.domain.model.ReportSinglePoint;
import de.syretro.pinchpilotapp.report.preferences.ReportPreferenceCache;
import de.syretro.pinchpilotapp.services.pdf.reportgeneration.PlotRenderer;
import de.syretro.pinchpilotapp.services.pdf.reportgeneration.ReportGenerator;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.FileOperationHelper;
import de.syretro.pinchpilotapp.utilities.permissions.FilePermissionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

public class PDFService extends JobIntentService {

  private static final String TAG = "PdfService";
  public static final String
      PDF_SERVICE_DATABASE_ID_RESULT_KEY = "pdf_service_result_id_key";
  public static final String PDF_SERVICE_FILENAME_KEY = "pdf_filename_key";
  public static final String PDF_SERVICE_CUSTOMER_SIGNATURE_KEY =
      "pdf_customer_signature_id_key";
  /**
   * Sentinel returned by getLongExtra when the intent carries no measurement id.
   */
  private static final long INVALID_DATABASE_ID = -1;
  private String mActualFilename;
  private String mCustomerSignaturePath;

  /**
   * Counted down once by the rendering runnable after the plots are set or the job is marked
   * failed; onHandleWork waits on it before writing plots.
   */
  private CountDownLatch mPlotRenderedLatch;
  private ReportSinglePoint mCurrentReport;
  /**
   * The queue head currently being processed; data-source callbacks read and update it.
   */
  private ReportPDFJob mCurrentJob;
  //Job ID for the PDF creation service
  private static final int UNIQUE_JOB_ID = 2567;

  /**
   * Static so enqueueWork and the worker share it; intents are expected to arrive in the order
   * their jobs were added, so the worker treats the head as the job for the current intent.
   */
  private static final ConcurrentLinkedQueue<ReportPDFJob> mJobs = new ConcurrentLinkedQueue<>();

  /**
   * Bound to the looper of the thread that constructs the service, which for a service is the main
   * thread; plot views are created there.
   */
  private final Handler mHandler = new Handler();

  public PDFService() {
  }

  /**
   * Validates the intent's extras, retires older queued jobs for the same measurement, then
   * records the new job and schedules the intent.
   */
  public static void enqueueWork(Context context, Intent intent) {

    CLog.d(TAG, "Enqueued work to PDF creation service");
    long databaseId = intent.getLongExtra(PDF_SERVICE_DATABASE_ID_RESULT_KEY, INVALID_DATABASE_ID);
    String filename = intent.getStringExtra(PDF_SERVICE_FILENAME_KEY);
    String customerSignaturePath = intent.getStringExtra(PDF_SERVICE_CUSTOMER_SIGNATURE_KEY);

    // The filename extra must be present; only a non-empty name combined with a real id is queued.
    if (!filename.isEmpty() && databaseId != INVALID_DATABASE_ID) {
      // A job for the same id that is still Queued becomes Cancelled, so only the newest request
      // writes a file; a job already Started is left to run.
      cancelOldJobs(databaseId);
      mJobs.add(new ReportPDFJob(filename, customerSignaturePath, databaseId));
      // The intent itself is the scheduled work; onHandleWork reads the same extras again to
      // cross-check the head of the queue.
      enqueueWork(context, PDFService.class, UNIQUE_JOB_ID, intent);
    } else {
      CLog.e(TAG, new Throwable("Tried to add invalid PDF creation job"));
    }
  }

  private static void cancelOldJobs(long id) {
    // Shares this lock with getJobStateForMeasurement.
    synchronized (mJobs) {
      for (ReportPDFJob job : mJobs) {
        if (job.getDatabaseId() == id) {
          if (job.getJobState() == PDFJobState.Queued) {
            job.setCancelled();
          }
        }
      }
    }
  }

  /**
   * A Queued or Started job for the id is returned at once; otherwise the result is the state of
   * the last matching job seen, or NotAvailable if none matches. Example: jobs [Cancelled, Queued]
   * for id 5 give Queued.
   */
  public static PDFJobState getJobStateForMeasurement(long databaseId) {
    PDFJobState state = PDFJobState.NotAvailable;
    synchronized (mJobs) {
      for (ReportPDFJob job : mJobs) {
        if (job.getDatabaseId() == databaseId) {
          if (job.getJobState() == PDFJobState.Queued
              || job.getJobState() == PDFJobState.Started) {
            return job.getJobState();
          } else {
            state = job.getJobState();
          }
        }
      }
    }

    return state;
  }

  @Override protected void onHandleWork(@NonNull Intent intent) {
    CLog.d(TAG, "Handle job started");

    // Clears the report left over from the previous intent, because the null check after loading
    // depends on it.
    mCurrentReport = null;

    long resultId = intent.getLongExtra(PDF_SERVICE_DATABASE_ID_RESULT_KEY, INVALID_DATABASE_ID);

    mActualFilename = intent.getStringExtra(PDF_SERVICE_FILENAME_KEY);
    mCustomerSignaturePath = intent.getStringExtra(PDF_SERVICE_CUSTOMER_SIGNATURE_KEY);

    // Both references point at the head without removing it, so the job stays in the queue while
    // it runs and state queries see it as Started.
    mCurrentJob = mJobs.peek();
    ReportPDFJob currentJob = mJobs.peek();

    if (!FileOperationHelper.isExternalStorageWritable()
        || !FilePermissionHandler.checkFilePermission(getApplicationContext())) {
      CLog.e(TAG,
          new Throwable("No permission to write to external storage, " + "or external "
              + "storage not mounted"));
      // pdfCreationFailed uses mCurrentJob, so it is called only when there is a head job.
      if (currentJob != null) {
        pdfCreationFailed();
      }
      return;
    }

    // A fresh latch for each job, because cleanUpStates sets the previous one to null.
    mPlotRenderedLatch = new CountDownLatch(1);

    // An intent without any queued job is dropped.
    if (currentJob == null) {
      CLog.e(TAG, new Throwable("Old scheduled creation job, return as no longer "
          + "necessary"));
      return;
    } else if (currentJob.getDatabaseId() != resultId) {
      mJobs.poll(); //jobs are queued
      CLog.e(TAG, new Throwable("PDFService queue out of sync PDFJob is: "
          + currentJob.toString()
          + " ,but work is: "
          + resultId
          + ","
          + mActualFilename));
      return;
    } else if (currentJob.getJobState() == PDFJobState.Cancelled) {
      mJobs.poll();
      CLog.i(TAG, "Job was already cancelled:" + currentJob.toString());
      return;
    }
    currentJob.setStarted();

    // On success the callback builds the report and posts plot rendering, which runs alongside the
    // steps below until the latch is awaited.
    loadReportForId(resultId);
    // The data source answers at once: without the result the job has already failed.
    if (mCurrentReport == null) {
      return;
    }

    // Removes the measurement's previous PDF and clears its stored path before a new name is
    // chosen, so the old name can be reused.
    deleteOldFile(resultId);

    File reportDirectory =
        FileOperationHelper.getTemporarySharingDirectory(getApplicationContext());

    mActualFilename = determineUniqueFileName(reportDirectory, mActualFilename);

    CLog.d(TAG, "Report will be saved as: " + mActualFilename);

    try {
      CLog.d(TAG, "Waiting for latch");
      // Blocks this worker until the main-thread renderer has stored the plots or marked the job
      // failed.
      mPlotRenderedLatch.await();
    } catch (InterruptedException e) {
      CLog.d(TAG, "Interrupted");
      pdfCreationFailed();
      return;
    }

    // The renderer sets Failed when it got no plot views.
    if (mCurrentJob.getJobState() == PDFJobState.Failed) {
      pdfCreationFailed();
      return;
    }

    // Checked again because storage or permission may have changed during the wait.
    if (!FileOperationHelper.isExternalStorageWritable()
        || !FilePermissionHandler.checkFilePermission(getApplicationContext())) {
      CLog.e(TAG,
          new Throwable("No permission to write to external storage, or "
              + "external "
              + "storage not mounted"));
      pdfCreationFailed();
      return;
    }

    CLog.d(TAG, "Made it over the latch");
    // Plot views are written as PNG files under the job's plot paths; only then are the
    // attachments loaded and the PDF written.
    if (ReportGenerator.writePlotsToPNG(mCurrentJob.getPlots(), mCurrentJob.getPlotPaths(),
        getApplicationContext())) {
      getAttachments();
    } else {
      pdfCreationFailed();
    }

    // Spins until a callback from getAttachments moves the job out of Started, either to Finished
    // or to Failed.
    while (mCurrentJob.getJobState() == PDFJobState.Started) {
    } //wait
    CLog.d(TAG, "Finished Task, now we remove job from queue, state:" + mJobs.peek());
    // A failed job was already polled in pdfCreationFailed, so only a finished job is removed
    // here.
    if (mCurrentJob.getJobState() == PDFJobState.Finished) {
      mJobs.poll();
    }
    cleanUpStates();

    //Notify subscribers that pdf creation finished
    if (EventBus.getDefault().hasSubscriberForEvent(ReportUpdatedEvent.class)) {
      EventBus.getDefault().post(new ReportUpdatedEvent());
    }
  }

  /**
   * Wraps the stored sequence and the signature path in a report and starts rendering; a missing
   * measurement fails the job.
   */
  private void loadReportForId(long resultId) {
    CLog.d(TAG, "Load Report for measurment id:" + resultId);
    DAODataSource.getInstance(getApplicationContext())
        .getMeasurement(resultId, new ForceMeterDataSource.GetMeasurementCallback() {
          @Override public void onGetMeasurementLoaded(StoredSequence data) {
            mCurrentReport = new ReportSinglePoint(data, mCustomerSignaturePath);
            getRenderedPlots();
          }

          @Override public void onDataNotAvailable() {
            pdfCreationFailed();
          }
        });
  }

  private void getRenderedPlots() {
    CLog.d(TAG, "Render the plots started");
    // Views are built on the handler's thread while the worker waits on the latch.
    mHandler.post(new Runnable() {
      @Override public void run() {
        CLog.d(TAG, "Now we render the plots in the main thread");

        PlotRenderer renderer = new PlotRenderer(getApplicationContext(), getReportLocale());
        // The flag tells setPlots that the last view is the mean plot, which gets its own file
        // name.
        mCurrentJob.setPlots(renderer.renderPlots(mCurrentReport),
            mCurrentReport.getMeanMeasurement() != null);

        // Both branches count down so the waiting worker is always released; the empty case marks
        // the job Failed first.
        if (mCurrentJob.getPlots().size() > 0) {
          mPlotRenderedLatch.countDown();
        } else {
          CLog.e(TAG, new Throwable("Failed to create plots"));
          mCurrentJob.setFailed();
          mPlotRenderedLatch.countDown();
          return;
        }
      }
    });
  }

  /**
   * Looks up the stored file name in the sharing directory and deletes that file. On success the
   * stored path is reset to an empty string; a missing file or unknown path is only logged.
   */
  private void deleteOldFile(final long resultId) {
    final ForceMeterDataSource dataSource = DAODataSource.getInstance(getApplicationContext());
    dataSource.getFilePathForMeasurement(resultId, new ForceMeterDataSource.GetPathCallback() {
      @Override public void onPathLoaded(String path) {
        File file = new File(FileOperationHelper.getTemporarySharingDirectory(
            getApplicationContext()), path);
        if (!file.delete()) {
          CLog.d(TAG, "No file present");
        } else {
          CLog.d(TAG, "Deleted file");
          dataSource.storeFilePathForMeasurement(resultId, "",
              new ForceMeterDataSource.WritePathCallback() {
                @Override public void onSuccess() {
                  CLog.d(TAG, "Succesfull deleted old filepath");
                }

                @Override public void onFailed() {
                  CLog.e(TAG, new Throwable("Failed to delete File path"));
                }
              });
        }
      }

      @Override public void onFailed() {
        CLog.d(TAG, "No known old measurement available");
      }
    });
  }

  /**
   * Keeps the given name if it is free in the directory, otherwise counts up. Example:
   * "Report.pdf" has no '(', so the prefix is "Report"; if that file exists the next tries are
   * "Report (1).pdf", "Report (2).pdf" and so on, until a name is free. The name must contain '.'
   * or '(' for the substring to work.
   */
  private String determineUniqueFileName(File reportDirectory, String fileName) {

    String prefix = fileName.substring(0, fileName.lastIndexOf(fileName.lastIndexOf('(') == -1
        ? '.'
        : '('));
    String uniqueFileName = fileName;
    File actualFile = new File(reportDirectory, uniqueFileName);

    int counter = 1;
    while (actualFile.exists()) {
      uniqueFileName = String.format(Locale.ENGLISH, "%s (%d).pdf", prefix, counter);
      actualFile = new File(reportDirectory, uniqueFileName);
      counter++;
    }

    return uniqueFileName;
  }

  /**
   * Loads JPG attachments and writes the PDF with them, or with an empty list when there are none,
   * then stores the file name for the measurement. Only a successful store sets Finished, which
   * ends the wait in onHandleWork. Every failure goes through pdfCreationFailed, and a failed
   * store also deletes the written file.
   */
  private void getAttachments() {
    final ForceMeterDataSource dataSource = DAODataSource.getInstance(getApplicationContext());
    dataSource.loadAttachmentsForResult(mCurrentJob.getDatabaseId(), FileType.JPG_Image,
        new ForceMeterDataSource.LoadAttachmentCallback() {
          @Override public void onAttachmentLoaded(List<byte[]> pictureBinaries, FileType type) {
            CLog.d(TAG, "Attachments available, now create pdf");
            // Only JPG results are accepted; any other type fails the job.
            if (type == FileType.JPG_Image) {
              if (createPDFFile(mCurrentJob.getPlotPaths(), mActualFilename, mCurrentReport,
                  pictureBinaries)) {
                dataSource.storeFilePathForMeasurement(mCurrentJob.getDatabaseId(), mActualFilename,
                    new ForceMeterDataSource.WritePathCallback() {
                      @Override public void onSuccess() {
                        mCurrentJob.setFinished();
                      }

                      @Override public void onFailed() {
                        cleanUp(mActualFilename);
                        pdfCreationFailed();
                      }
                    });
              } else {
                CLog.e(TAG, new Throwable("Pdf creation failed"));
                pdfCreationFailed();
              }
            } else {
              pdfCreationFailed();
            }
          }

          @Override public void onNothingToLoad() {
            CLog.d(TAG, "No Attachments available, now create pdf");
            if (createPDFFile(mCurrentJob.getPlotPaths(), mActualFilename, mCurrentReport,
                new ArrayList<byte[]>(0))) {
              CLog.d(TAG, "Store file path, pdf created");
              dataSource.storeFilePathForMeasurement(mCurrentJob.getDatabaseId(), mActualFilename,
                  new ForceMeterDataSource.WritePathCallback() {
                    @Override public void onSuccess() {
                      mCurrentJob.setFinished();
                    }

                    @Override public void onFailed() {
                      cleanUp(mActualFilename);
                      pdfCreationFailed();
                    }
                  });
            } else {
              pdfCreationFailed();
            }
          }

          @Override public void onLoadingFailed() {
            pdfCreationFailed();
          }
        });
  }

  /**
   * Writes the report in the preferred locale. On success it deletes the temporary plot files in
   * the cache directory and the customer signature file; on failure both are kept.
   */
  private boolean createPDFFile(List<String> plotPaths, String filename, ReportSinglePoint report,
      List<byte[]> pictureBinaries) {

    ReportGenerator reportGenerator = new ReportGenerator(this, getReportLocale());

    boolean success =
        reportGenerator.createPDFFile(filename, report, pictureBinaries, plotPaths);

    if (success) {
      for (String plotPath : plotPaths) {
        File file = new File(getCacheDir(), plotPath);
        if (file.delete()) {
          CLog.i(TAG, "Deleted:" + file.getPath());
        }
      }

      if (mCustomerSignaturePath != null) {
        File file = new File(mCustomerSignaturePath);
        if (file.delete()) {
          CLog.i(TAG, "Deleted:" + mCustomerSignaturePath);
        }
      }
    }

    return success;
  }

  private void cleanUp(String filename) {
    ReportGenerator.cleanUp(filename, this);
  }

  private Locale getReportLocale() {
    // The report language comes from the report preferences, not from the device locale.
    CLog.i(TAG,
        "Language for string is:" + ReportPreferenceCache.getInstance().getLocale().toString());
    return ReportPreferenceCache.getInstance().getLocale();
  }

  /**
   * Clears the per-job fields, marks the current job Failed, removes the head of the queue and
   * notifies subscribers; it expects mCurrentJob to be the head.
   */
  private void pdfCreationFailed() {
    cleanUpStates();
    mCurrentJob.setFailed();
    mJobs.poll();
    EventBus.getDefault().post(new ReportUpdatedEvent());
  }

  /**
   * mCurrentJob is kept so that the spin loop and the final checks in onHandleWork can still read
   * its state.
   */
  private void cleanUpStates() {
    mCurrentReport = null;
    mCustomerSignaturePath = null;
    mPlotRenderedLatch = null;
  }

  /**
   * Drains the static queue, logging each job; an onHandleWork call that comes later finds no head
   * job and returns.
   */
  @Override public void onDestroy() {
    CLog.i(TAG, "Destroyed PDF Service, Jobs still in List:");
    for (ReportPDFJob job = mJobs.poll(); job != null; job = mJobs.poll()) {
      CLog.d(TAG, job.toString());
    }
    super.onDestroy();
  }
}
