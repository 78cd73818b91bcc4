/*
 * Renders every page of a PDF, named relative to the temporary sharing directory, into one tall
 * bitmap on a background thread, and hands it to a ReportFragment on the main thread.
 * doInBackground calls renderFile, which sizes the bitmap from the first page and draws each page
 * through addPage, stacked top to bottom with white PAGE_PADDING bands between them. renderFile
 * stores the page count in mCount, and onPostExecute passes it to refreshReport with the bitmap; a
 * null result shows the no-report state instead. The fragment is held through a WeakReference, so
 * the task does not keep it alive, and each step checks that it is still there.
 */
package de.syretro.pinchpilotapp.report;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import de.syretro.pinchpilotapp.report.view.ReportFragment;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.FileOperationHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/** Async task to render pages from a pdf to one bitmap */
public class LoadReportToBitmapTask extends AsyncTask<String, Integer, Bitmap> {

  private static final String TAG = "LoadReportToBitmapTask";
  /**
   * Height in pixels of the white band between two neighbouring pages in the combined bitmap.
   */
  private static final int PAGE_PADDING = 8;
  private final WeakReference<ReportFragment> mReportFragmentWR;
  /**
   * Page count handed to the fragment; it keeps 1 unless renderFile finishes its page loop.
   */
  private int mCount = 1;

  public LoadReportToBitmapTask(ReportFragment reportFragment) {
    mReportFragmentWR = new WeakReference<>(reportFragment);
  }

  /**
   * Runs on the main thread with doInBackground's result; it returns without effect once the
   * fragment is collected, and when the fragment is no longer attached (requireContext throws
   * IllegalStateException) it only logs.
   */
  @Override
  protected void onPostExecute(Bitmap failed) {
    if (mReportFragmentWR.get() == null) return;
    ReportFragment reportFragment = mReportFragmentWR.get();
    try {
      reportFragment.requireContext();
    }
    catch (IllegalStateException e)
    {
      CLog.e(TAG, new Throwable("Tried to access context, when already destroyed."));
      return;
    }

    // A non-null bitmap means renderFile got through its page loop, so mCount now holds the page
    // count.
    if (failed != null) {
      Log.d(TAG, "Render report to bitmap");
      reportFragment.refreshReport(failed, mCount);
    } else {
      Log.d(TAG, "Failed to render");
      reportFragment.showNoReportAvailable();
    }
  }

  /**
   * Only params[0] is read, as a file name relative to the temporary sharing directory;
   * cancellation or a collected fragment yields null, which onPostExecute shows as no report.
   */
  @Override
  protected Bitmap doInBackground(String... params) {
    Log.d(TAG, "Render file:" + params[0]);
    ReportFragment reportFragment = mReportFragmentWR.get();
    if (isCancelled() || reportFragment == null) return null;
    return renderFile(params[0]);
  }

  /**
   * Returns null for a missing or non-regular file, a zero-length file, an unreadable PDF, a first
   * page that cannot be opened, or a combined bitmap too large to allocate; the exits between
   * opening the descriptor and the page loop close what was opened so far.
   */
  private Bitmap renderFile(String path) {
    Log.d(TAG, "renderFile:start");
    ReportFragment reportFragment = mReportFragmentWR.get();
    if (reportFragment == null || reportFragment.getContext() == null) return null;

    Context context = reportFragment.getContext();
    ParcelFileDescriptor fileDescriptor;
    PdfRenderer renderer;
    File file;
    try {
      file = new File(FileOperationHelper.getTemporarySharingDirectory(context), path);
      if (!file.isFile()) return null;
      fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    } catch (IOException e) {
      return null;
    }

    // Check if file is empty
    if (file.length() == 0) {
      if (fileDescriptor != null) {
        try {
          fileDescriptor.close();
        } catch (IOException ignored) {
        }
      }
      return null;
    }

    try {
      renderer = new PdfRenderer(fileDescriptor);
    } catch (IOException e) {
      e.printStackTrace();
      try {
        fileDescriptor.close();
      } catch (IOException ignored) {
      }
      return null;
    }
    Bitmap bitmap;
    int count = renderer.getPageCount();
    PdfRenderer.Page page;
    try {
      // openPage throws IllegalArgumentException for an index out of range, which covers a
      // document with no pages.
      page = renderer.openPage(0);
    } catch (IllegalArgumentException e) {
      renderer.close();
      try {
        fileDescriptor.close();
      } catch (IOException ignored) {
      }
      return null;
    }

    // Every page is rendered at twice the first page's size in points, so pages of another size
    // are stretched into the same slot.
    int resolutionHeight = page.getHeight() * 2;
    int resolutionWidth = page.getWidth() * 2;
    // PdfRenderer allows only one open page at a time, so this page must be closed before the loop
    // reopens page 0.
    page.close();
    // Pages plus the bands between them, e.g. 3 pages 842 points tall: 1684 pixels each, 8 * 2 +
    // 1684 * 3 = 5068 pixels.
    int height = PAGE_PADDING * (count - 1) + resolutionHeight * count;
    try {
      // ARGB_8888 takes 4 bytes per pixel, so a 1190 by 5068 bitmap needs about 24 MB; running out
      // of memory is logged with the system memory info and returns null.
      bitmap = Bitmap.createBitmap(resolutionWidth, height, Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError oomE) {
      printOutOfMemoryError();
      renderer.close();
      try {
        fileDescriptor.close();
      } catch (IOException ignored) {
      }
      return null;
    }
    Canvas canvas = new Canvas(bitmap);
    Paint whitePaint = new Paint();
    whitePaint.setColor(Color.WHITE);
    for (int i = 0; i < count; ++i) {
      Log.d(TAG, "open page: " + i + "count:" + count);
      // open page at index i
      Log.d(TAG, "Canvas is" + canvas);
      page = renderer.openPage(i);
      if (page == null) {
        CLog.e(TAG, new Throwable("Page could not be rendered"));
        return null;
      }
      Log.d(TAG, "Opened page");
      addPage(canvas, page, i, 0, 0, resolutionWidth, resolutionHeight);
      Log.d(TAG, "Added page");

      // The band after page i spans from resolutionHeight * (i + 1) + PAGE_PADDING * i down by
      // PAGE_PADDING, e.g. 1684 to 1692 for i = 0; none follows the last page.
      if (i < count - 1) {
        Log.d(TAG, "Draw rect");
        canvas.drawRect(
            0,
            resolutionHeight * (i + 1) + PAGE_PADDING * (i),
            resolutionWidth,
            resolutionHeight * (i + 1) + PAGE_PADDING * (i + 1),
            whitePaint);
      }
      // close the page
      page.close();
      Log.d(TAG, "Closed page");
    }
    Log.d(TAG, "Rendered");
    mCount = count;
    Log.d(TAG, "after success callback");
    // A failure while closing is only logged, and the finished bitmap is still returned.
    try {
      renderer.close();
      Log.d(TAG, "renderer closed");
      fileDescriptor.close();
      Log.d(TAG, "file descriptor closed");
    } catch (IOException e) {
      CLog.e(TAG, new Throwable(e.toString()));
    }
    Log.d(TAG, "Closing worked");
    return bitmap;
  }

  /**
   * Renders one page into a temporary bitmap of slot size and draws it into slot pos, whose top is
   * startY + pos * (resolutionHeight + PAGE_PADDING), e.g. pos 2 with 1684: 3384 to 5068. If that
   * bitmap cannot be allocated, the error is logged, the slot stays without the page, and the
   * caller's loop goes on.
   */
  private void addPage(
      Canvas canvas,
      PdfRenderer.Page page,
      int pos,
      int startX,
      int startY,
      int resolutionWidth,
      int resolutionHeight) {
    Bitmap rendered;
    try {
      rendered =
          Bitmap.createBitmap(resolutionWidth, resolutionHeight, Bitmap.Config.ARGB_8888);
    // With no clip and no transform the page fills the whole temporary bitmap.
    page.render(rendered, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

    canvas.drawBitmap(
        rendered,
        null,
        new Rect(
            startX,
            startY + resolutionHeight * pos + PAGE_PADDING * pos,
            startX + resolutionWidth,
            startY + resolutionHeight * (pos + 1) + PAGE_PADDING * pos),
        null);
    } catch (OutOfMemoryError oomE) {
      printOutOfMemoryError();
    }
  }

  /**
   * Logs the system memory info through CLog; does nothing once the fragment or its activity is
   * gone.
   */
  private void printOutOfMemoryError() {
    ReportFragment reportFragment = mReportFragmentWR.get();
    if (reportFragment == null || reportFragment.getActivity() == null) return;

    ActivityManager activityManager =
        (ActivityManager) reportFragment.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    if (activityManager != null) {
      activityManager.getMemoryInfo(memoryInfo);
      CLog.e(TAG, new Throwable(memoryInfo.toString()));
    } else {
      CLog.e(TAG, new Throwable("No memory info available"));
    }
  }
}
