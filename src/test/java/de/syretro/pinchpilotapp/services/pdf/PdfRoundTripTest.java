/*
 * Checks that a page drawn with PrintedPdfDocument and written to a file comes back from
 * PdfRenderer with its drawing in place. One red rectangle is drawn in page points on the only
 * page. The document is written to the cache folder and reopened read-only. The page is then
 * rendered into a bitmap twice the page size, and one pixel inside and one outside the scaled
 * rectangle are compared.
 */
package de.syretro.pinchpilotapp.services.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;

import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The report path of the host: ReportGenerator draws on PrintedPdfDocument pages,
 * LoadReportToBitmapTask renders the written file with PdfRenderer at twice the page size.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfRoundTripTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    @Test
    public void drawnPageRendersBackWithItsPixels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Zero minimum margins put the drawing area at the page corner, so the rectangle's
        // coordinates are page points.
        PrintedPdfDocument document = new PrintedPdfDocument(context, new PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0))
                .build());
        PdfDocument.Page page = document.startPage(0);
        Paint red = new Paint();
        red.setColor(Color.RED);
        page.getCanvas().drawRect(100, 100, 300, 200, red);
        document.finishPage(page);
        File file = new File(context.getCacheDir(), "report.pdf");
        // The try block closes the stream before PdfRenderer opens the file, so the renderer reads
        // the finished file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            document.writeTo(out);
        }
        document.close();

        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer = new PdfRenderer(descriptor);
        assertEquals(1, renderer.getPageCount());
        PdfRenderer.Page rendered = renderer.openPage(0);
        // With no clip and no transform, render scales the page to fill the bitmap, so each page
        // point becomes two pixels and the rectangle 100..300 by 100..200 lands at 200..600 by
        // 200..400.
        Bitmap bitmap = Bitmap.createBitmap(rendered.getWidth() * 2, rendered.getHeight() * 2, Bitmap.Config.ARGB_8888);
        rendered.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // The page is closed before its renderer and the descriptor last, the order PdfRenderer
        // needs.
        rendered.close();
        renderer.close();
        descriptor.close();

        // (400, 300) lies inside the scaled rectangle; (700, 300) lies right of its edge at 600.
        assertEquals(Color.RED, bitmap.getPixel(400, 300));
        assertNotEquals(Color.RED, bitmap.getPixel(700, 300));
    }
}
