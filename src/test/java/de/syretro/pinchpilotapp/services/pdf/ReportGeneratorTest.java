package de.syretro.pinchpilotapp.services.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;

import androidx.annotation.NonNull;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.report.domain.model.ReportSinglePoint;
import de.syretro.pinchpilotapp.result.base.view.list.InspectionGroup;
import de.syretro.pinchpilotapp.result.filter.domain.model.ResultFilter;
import de.syretro.pinchpilotapp.services.pdf.reportgeneration.PlotRenderer;
import de.syretro.pinchpilotapp.services.pdf.reportgeneration.ReportGenerator;
import de.syretro.pinchpilotapp.utilities.FileOperationHelper;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Job 11: ReportGenerator writes the PDF of the seeded example result (with the plots of
 * PlotRenderer), and its first page carries the report title at the top left.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportGeneratorTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    @Test
    public void writesPdfOfExampleResultWithTitleOnFirstPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final DAODataSource source = DAODataSource.getInstance(app);
        final StoredSequence[] example = new StoredSequence[1];
        source.getMeasurementList(new ArrayList<ResultFilter>(), new ForceMeterDataSource.GetMeasurementIdsCallback() {
            @Override
            public void onGetMeasurementLoaded(@NonNull List<Long> ids, @NonNull List<InspectionGroup> groups) {
                source.getMeasurement(ids.get(0), new ForceMeterDataSource.GetMeasurementCallback() {
                    @Override
                    public void onGetMeasurementLoaded(@NonNull StoredSequence measurement) {
                        example[0] = measurement;
                    }

                    @Override
                    public void onDataNotAvailable() {
                    }
                });
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
        assertNotNull(example[0]);

        ReportSinglePoint report = new ReportSinglePoint(example[0], null);
        List<View> plots = new PlotRenderer(app, Locale.ENGLISH).renderPlots(report);
        List<String> plotPaths = new ArrayList<>();
        for (int i = 0; i < plots.size(); i++) {
            plotPaths.add("test_plot_" + i + ".png");
        }
        assertTrue(ReportGenerator.writePlotsToPNG(plots, plotPaths, app));
        assertTrue(new ReportGenerator(app, Locale.ENGLISH)
                .createPDFFile("example.pdf", report, new ArrayList<byte[]>(), plotPaths));

        File pdf = new File(FileOperationHelper.getTemporarySharingDirectory(app), "example.pdf");
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer = new PdfRenderer(descriptor);
        PdfRenderer.Page page = renderer.openPage(0);
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        renderer.close();
        descriptor.close();

        // The title is drawn in 24 pt from x = 16 on the baseline y = 32, above everything else:
        // the dark columns of that band span the title's width.
        int left = -1;
        int right = -1;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < 42; y++) {
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    if (left < 0) left = x;
                    right = x;
                    break;
                }
            }
        }
        Paint title = new Paint();
        title.setTextSize(24);
        float titleWidth = title.measureText(app.getString(R.string.report_title_single));
        assertEquals(16, left, 3);
        assertEquals(16 + titleWidth, right, titleWidth * 0.05);
    }
}
