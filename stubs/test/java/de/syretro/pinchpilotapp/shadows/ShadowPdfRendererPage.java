// Robolectric host shadow standing in for the native part of android.graphics.pdf.PdfRenderer.Page
// (used by LoadReportToBitmapTask), which Robolectric lacks: the page's size in points and its
// rendering into a Bitmap through PDFBox's PDFRenderer. Opened by ShadowPdfRenderer; registered for
// all tests in robolectric.properties.
package de.syretro.pinchpilotapp.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {

    private PDDocument mDocument;
    private int mIndex;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
    }

    void open(PDDocument document, int index) {
        mDocument = document;
        mIndex = index;
    }

    @Implementation
    protected int getWidth() {
        return (int) mDocument.getPage(mIndex).getCropBox().getWidth();
    }

    @Implementation
    protected int getHeight() {
        return (int) mDocument.getPage(mIndex).getCropBox().getHeight();
    }

    /**
     * Draws the page on top of the bitmap's pixels: without a transform the page fills the whole
     * bitmap, with one it maps page points to bitmap pixels; a clip limits the drawn area.
     */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        int width = destination.getWidth();
        int height = destination.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(new Color(0, 0, 0, 0));
        if (destClip != null) {
            graphics.setClip(destClip.left, destClip.top, destClip.width(), destClip.height());
        }
        PDRectangle box = mDocument.getPage(mIndex).getCropBox();
        float scaleX = width / box.getWidth();
        float scaleY = height / box.getHeight();
        if (transform != null) {
            float[] m = new float[9];
            transform.getValues(m);
            graphics.transform(new AffineTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y],
                    m[Matrix.MSKEW_X], m[Matrix.MSCALE_Y], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]));
            scaleX = 1;
            scaleY = 1;
        }
        try {
            new PDFRenderer(mDocument).renderPageToGraphics(mIndex, graphics, scaleX, scaleY);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            graphics.dispose();
        }

        int[] pixels = new int[width * height];
        image.getRGB(0, 0, width, height, pixels, 0, width);
        Bitmap page = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        new Canvas(destination).drawBitmap(page, 0, 0, null);
        page.recycle();
    }

    @Implementation
    protected void close() {
        mDocument = null;
    }
}
