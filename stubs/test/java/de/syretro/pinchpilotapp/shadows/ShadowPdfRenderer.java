// Robolectric host shadow standing in for the native part of android.graphics.pdf.PdfRenderer (used
// by LoadReportToBitmapTask), which Robolectric lacks: the PDF behind the file descriptor is loaded
// with PDFBox, which gives the page count, and the pages (ShadowPdfRendererPage) render through
// PDFBox's PDFRenderer. Registered for all tests in robolectric.properties.
package de.syretro.pinchpilotapp.shadows;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @RealObject
    private PdfRenderer mRealRenderer;
    private PDDocument mDocument;

    /**
     * Reads the whole file from its start, leaving the descriptor open and its position unchanged;
     * a file that is no PDF throws IOException.
     */
    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The channel is not closed: that would close the caller's descriptor.
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate((int) channel.size());
        while (bytes.hasRemaining() && channel.read(bytes, bytes.position()) > 0) {
        }
        mDocument = Loader.loadPDF(bytes.array());
    }

    @Implementation
    protected int getPageCount() {
        return mDocument.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, mRealRenderer),
                ClassParameter.from(int.class, index));
        ShadowPdfRendererPage shadowPage = Shadow.extract(page);
        shadowPage.open(mDocument, index);
        return page;
    }

    @Implementation
    protected void close() {
        try {
            mDocument.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
