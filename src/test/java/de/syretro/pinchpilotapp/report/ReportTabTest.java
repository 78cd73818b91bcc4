/*
 * Drives the Report tab end to end: requestReportOfExample starts HomeActivity, picks the first
 * listed result and presses refresh, then buildQueuedReport runs the queued PDF job itself and
 * returns the preview as one bitmap. Both helpers share mActivity and mResultId, so
 * requestReportOfExample must run first in each test. Every later action that changes the report
 * (comment, photo, signature) queues a new job that the next buildQueuedReport call runs. Checks
 * read stored data (database, files, the queued job) and count preview pixels near a colour with
 * countNear, using rectangles given in preview pixels, which are twice the PDF points.
 */
package de.syretro.pinchpilotapp.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import de.syretro.pinchpilotapp.HomeActivity;
import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.report.domain.FileType;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.services.pdf.PDFJobState;
import de.syretro.pinchpilotapp.services.pdf.PDFService;
import de.syretro.pinchpilotapp.services.pdf.PdfWork;
import de.syretro.pinchpilotapp.services.signature.SignatureActivity;
import de.syretro.pinchpilotapp.testutil.AppIdle;
import de.syretro.pinchpilotapp.testutil.ResetAppState;
import de.syretro.pinchpilotapp.utilities.FileOperationHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Jobs 11 and 12: the Report tab has PDFService build the PDF of the chosen result and shows its
 * pages; comment, camera photo and customer signature rebuild it, and share hands it out through
 * the FileProvider.
 *
 * The preview is the PDF rendered at twice its size in points: an A4 page (595 x 841 pt) is
 * 1190 x 1682 pixels, and pages are stacked 8 pixels apart.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTabTest {

    /**
     * One page is exactly this tall, so n stacked pages measure n * 1682 + (n - 1) * 8 pixels; two
     * pages give 3372.
     */
    private static final int PAGE_HEIGHT = 1682;

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /**
     * Set by requestReportOfExample and read by every other helper, so that helper must come first
     * in a test.
     */
    private HomeActivity mActivity;
    /**
     * Id of the chosen result as ResultCache reports it; it keys the PDF job state, the stored
     * report name and the attachment count.
     */
    private long mResultId;

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // All waits in this class share this 10 second limit, polled through AppIdle.
        AppIdle.waitFor(condition, Duration.ofSeconds(10));
    }

    /** Chooses the example result on the Results tab, opens the Report tab and hits its refresh button. */
    private void requestReportOfExample() throws Exception {
        // The report and the sharing directory lie in external files (see the share test), so
        // storage is mounted before the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both permissions are granted before any button is pressed, so the refresh and photo
        // clicks below meet no permission prompt.
        shadowOf(mActivity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ViewPager tabs = mActivity.findViewById(R.id.tabContainer);
        // Index 1 is the Results tab and index 2 the Report tab, as the later switch and its
        // refresh button show.
        tabs.setCurrentItem(1);
        final ExpandableListView list = mActivity.findViewById(R.id.result_list);
        waitFor(() -> list.getExpandableListAdapter() != null);
        // Clicking the first child view of group 0 selects that point; the selected id is read
        // only once ResultCache holds its sequence, so it belongs to this click.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).performClick();
        waitFor(() -> ResultCache.getInstance().getSequence() != null);
        mResultId = ResultCache.getInstance().getSelectedId();

        tabs.setCurrentItem(2);
        final View refresh = mActivity.findViewById(R.id.refreshButton);
        // The click is held back until the Report tab shows its refresh button.
        waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        refresh.performClick();
    }

    /** Runs the PDF job the app queued and waits until the Report tab shows the new pages. */
    private Bitmap buildQueuedReport() throws Exception {
        // Waits until some action has queued a job for this result before touching the preview.
        waitFor(() -> PDFService.getJobStateForMeasurement(mResultId) == PDFJobState.Queued);
        final ImageView preview = mActivity.findViewById(R.id.preview_view);
        // The old preview must be hidden first, so the visible check after running the job can
        // only be met by the new pages, not by the previous report.
        waitFor(() -> preview.getVisibility() != View.VISIBLE);
        // The job stays Queued until the test runs it here.
        PdfWork.runQueuedJob(mActivity);
        waitFor(() -> preview.getVisibility() == View.VISIBLE);
        // All pages sit in one tall bitmap, so callers count pages by its height.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    /** The chosen result as the app's data source has it stored. */
    private StoredSequence storedResult() {
        // One-element array lets the anonymous callback hand the result out; if the callback has
        // not run when getMeasurement returns, null is returned.
        final StoredSequence[] stored = new StoredSequence[1];
        DAODataSource.getInstance(mActivity).getMeasurement(mResultId, new ForceMeterDataSource.GetMeasurementCallback() {
            @Override
            public void onGetMeasurementLoaded(@NonNull StoredSequence measurement) {
                stored[0] = measurement;
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
        return stored[0];
    }

    /** Opaque pixels in the rectangle whose colour is within 64 per channel of the given one. */
    private static int countNear(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        // The rectangle is half-open: x runs from left to right - 1 and y from top to bottom - 1.
        // A pixel counts only if alpha is above 128 and each channel differs by less than 64;
        // against black, rgb(40, 40, 40) counts and rgb(70, 0, 0) does not.
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) > 128 && Math.abs(Color.red(p) - Color.red(color)) < 64
                        && Math.abs(Color.green(p) - Color.green(color)) < 64
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 64) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void refreshBuildsPdfOfChosenResultAndShowsItsPage() throws Exception {
        requestReportOfExample();
        Bitmap page = buildQueuedReport();

        // The report is looked up in the temporary sharing directory under the name PdfWork gives
        // this result; the check needs both the .pdf suffix and a real file.
        File pdf = new File(FileOperationHelper.getTemporarySharingDirectory(mActivity),
                PdfWork.storedReportName(mActivity, mResultId));
        assertTrue(pdf.getPath(), pdf.getName().endsWith(".pdf") && pdf.isFile());
        // A single page: the height equals one A4 page at double scale.
        assertEquals(PAGE_HEIGHT, page.getHeight());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.report_control_view).getVisibility());
        // The customer signature is off in the report preferences until the user turns it on.
        assertEquals(View.GONE, mActivity.findViewById(R.id.addSignatureButton).getVisibility());

        // The title is drawn in 24 pt from x = 16 pt on the baseline y = 32 pt, above everything
        // else: the dark columns of that band span the title's width.
        int left = -1;
        // left ends as the first column with a dark pixel in the band and right as the last.
        int right = -1;
        for (int x = 0; x < page.getWidth(); x++) {
            // 84 pixel rows are 42 pt, 10 pt below the title's baseline.
            for (int y = 0; y < 84; y++) {
                int p = page.getPixel(x, y);
                if (Color.alpha(p) > 128 && Color.red(p) < 128) {
                    if (left < 0) left = x;
                    right = x;
                    // One dark pixel is enough to mark the column, so the scan moves on to the
                    // next column.
                    break;
                }
            }
        }
        Paint title = new Paint();
        // 48 px is the title's 24 pt at double scale, so measureText gives its width in preview
        // pixels.
        title.setTextSize(48);
        float titleWidth = title.measureText(mActivity.getString(R.string.report_title_single));
        // The 16 pt start is 32 px, allowed 6 px either way.
        assertEquals(32, left, 6);
        // The right edge is expected at 32 + titleWidth within 5 % of the width; a 400 px title
        // may end between 412 and 452.
        assertEquals(32 + titleWidth, right, titleWidth * 0.05);
        // The first plot (top left of the plot band, 182 to 624 pt) draws the first measurement's
        // force curve in its colour.
        int curveColor = mActivity.getColor(R.color.chartColor1);
        // 32 to 595 by 364 to 806 px is x 16 to 297 pt and y 182 to 403 pt, the upper left part of
        // the plot band; it must hold more than 500 curve-coloured pixels.
        assertTrue(countNear(page, curveColor, 32, 364, 595, 806) > 500);
    }

    @Test
    public void commentIsStoredAndPrintedInRebuiltReport() throws Exception {
        requestReportOfExample();
        Bitmap before = buildQueuedReport();

        mActivity.findViewById(R.id.addCommentButton).performClick();
        // The dialog is shown through the fragment manager under this tag, so the test waits for
        // it by the tag.
        waitFor(() -> mActivity.getSupportFragmentManager().findFragmentByTag("Add Comment Dialog") != null);
        DialogFragment dialogFragment = (DialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("Add Comment Dialog");
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        ((EditText) dialog.findViewById(R.id.comment_edit_text)).setText("Gate closes too fast");
        // Confirming stores the comment and queues a rebuild, which buildQueuedReport then runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Bitmap after = buildQueuedReport();

        // storedResult reads the database copy, so this shows the comment was saved, not just
        // printed.
        assertEquals("Gate closes too fast", storedResult().getComment());
        // The comment box spans x 16 to 266 pt and y 749 to 805 pt; only its label was dark before.
        assertEquals(0, countNear(before, Color.BLACK, 40, 1504, 520, 1600));
        assertTrue(countNear(after, Color.BLACK, 40, 1504, 520, 1600) > 50);
    }

    @Test
    public void cameraPhotoIsStoredAndAddsPicturePage() throws Exception {
        // A camera app is installed; it is an outside app, so the test answers in its place.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // With a resolver entry for ACTION_IMAGE_CAPTURE the app finds a camera; Robolectric only
        // records the started intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        requestReportOfExample();
        buildQueuedReport();

        mActivity.findViewById(R.id.addPhotoButton).performClick();
        final ShadowActivity shadow = shadowOf(mActivity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app passes the Uri the photo must be written to; the test writes what a camera
        // would, a solid green 640 x 480 JPEG.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(0, 160, 0));
        try (OutputStream out = mActivity.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answering the original intent with RESULT_OK makes the activity take the photo from that
        // Uri and queue a rebuild.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Bitmap pages = buildQueuedReport();

        assertEquals(1, DAODataSource.getInstance(mActivity).getCountOfAttachmentsForResult(mResultId, FileType.JPG_Image));
        // A second page for the picture: 2 * 1682 + 8 = 3372 px.
        assertEquals(2 * PAGE_HEIGHT + 8, pages.getHeight());
        // Only the second page is scanned, from y = 1690 down; more than 10000 green pixels show
        // the photo was printed there.
        assertTrue(countNear(pages, Color.rgb(0, 160, 0), 0, PAGE_HEIGHT + 8, pages.getWidth(), pages.getHeight()) > 10000);
    }

    @Test
    public void customerSignatureIsDrawnSavedAndPrintedInReport() throws Exception {
        // Turning on the customer-signature preference before the activity starts makes the
        // signature button visible.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.preference_customer_signature_key), true)
                .commit();
        requestReportOfExample();
        buildQueuedReport();
        View signatureButton = mActivity.findViewById(R.id.addSignatureButton);
        assertEquals(View.VISIBLE, signatureButton.getVisibility());

        // Signing cancelled: nothing is saved and no report is built.
        signatureButton.performClick();
        // Idling the main looper lets the click's posted work start the signing activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent cancelled = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        AppIdle.settle();
        // NotAvailable here means the cancel queued no new job.
        assertEquals(PDFJobState.NotAvailable, PDFService.getJobStateForMeasurement(mResultId));

        signatureButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(SignatureActivity.class.getName(), request.getComponent().getClassName());
        // Robolectric does not start the requested activity, so the test builds SignatureActivity
        // itself from the same intent, path extra included.
        SignatureActivity signing = Robolectric.buildActivity(SignatureActivity.class, request).setup().get();
        View pad = signing.findViewById(R.id.signatureView);
        long t = SystemClock.uptimeMillis();
        // A single stroke on the pad: down at (40, 60), moves to (120, 100) and (200, 60), up at
        // the last point, 20 ms apart.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, 60, 0));
        signing.findViewById(R.id.saveButton).performClick();
        // Saving ends the signing activity; its result is read once it is finishing.
        waitFor(signing::isFinishing);

        String path = request.getStringExtra(SignatureActivity.PATH_KEY);
        Bitmap signature = BitmapFactory.decodeFile(path);
        int ink = signing.getColor(R.color.signatureColor);
        // More than 100 ink pixels in the saved file show the stroke was drawn into it.
        assertTrue(countNear(signature, ink, 0, 0, signature.getWidth(), signature.getHeight()) > 100);
        // The signing activity's own result code and intent are handed back, as Android would on
        // finish.
        shadowOf(mActivity).receiveResult(request, shadowOf(signing).getResultCode(), shadowOf(signing).getResultIntent());
        waitFor(() -> PDFService.getJobStateForMeasurement(mResultId) == PDFJobState.Queued);
        // The queued job carries the same file path, tying the signature to this rebuild.
        assertEquals(path, PdfWork.queuedJob().getPathToCustomerSignature());
        Bitmap page = buildQueuedReport();

        // The customer box is right of the comment box, from x = 282 pt on; the signature is drawn
        // into it, and its file is removed once printed.
        assertTrue(countNear(page, ink, 564, 1504, 900, 1606) > 20);
        assertFalse(new File(path).exists());
    }

    @Test
    public void shareSendsPdfThroughFileProviderToTheReportAddress() throws Exception {
        // The mail address preference, set before start, becomes EXTRA_EMAIL of the share intent.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.preference_mail_address_key), "qa@example.com")
                .commit();
        requestReportOfExample();
        buildQueuedReport();

        mActivity.findViewById(R.id.shareButton).performClick();
        final ShadowActivity shadow = shadowOf(mActivity);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes through a chooser; the actual send intent is its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // Without the read grant the receiving app could not open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // the sharing directory is Documents inside the app's external files ("shared_documents")
        assertEquals("content://de.syretro.forcemeter.fileprovider/shared_documents/Documents/"
                + Uri.encode(PdfWork.storedReportName(mActivity, mResultId)), stream.toString());
        // Reading through the content resolver shows the provider serves the file, and its first
        // five bytes must be the PDF header.
        try (InputStream in = mActivity.getContentResolver().openInputStream(stream)) {
            byte[] head = new byte[5];
            assertEquals(5, in.read(head));
            assertEquals("%PDF-", new String(head, "US-ASCII"));
        }
        assertArrayEquals(new String[]{"qa@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
