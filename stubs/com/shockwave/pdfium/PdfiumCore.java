// Stand-in for PdfiumAndroid's PdfiumCore (com.shockwave.pdfium), which no registry here serves:
// own code that opens PDF files and renders their pages into Android bitmaps. pdfium's native code
// cannot load here, so Apache PDFBox parses and renders, and the pixels are copied into the bitmap.
// PDFView renders its pages through this class too.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

public class PdfiumCore {

    /**
     * Ignores the context, from which the library's PdfiumCore takes the screen density for its
     * pixel-size methods.
     */
    public PdfiumCore(Context context) { }

    /** Reads the whole file; the descriptor stays open until closeDocument. */
    public PdfDocument newDocument(ParcelFileDescriptor fileDescriptor) throws IOException {
        FileInputStream input = new FileInputStream(fileDescriptor.getFileDescriptor());
        return new PdfDocument(fileDescriptor, Loader.loadPDF(new RandomAccessReadBuffer(input)));
    }

    public int getPageCount(PdfDocument document) {
        return document.mDocument.getNumberOfPages();
    }

    /** Checks that the page exists; PDFBox reads pages when they are rendered. */
    public void openPage(PdfDocument document, int pageIndex) {
        document.mDocument.getPage(pageIndex);
    }

    public int getPageWidthPoint(PdfDocument document, int pageIndex) {
        PDPage page = document.mDocument.getPage(pageIndex);
        return (int) (isTurned(page) ? page.getCropBox().getHeight() : page.getCropBox().getWidth());
    }

    public int getPageHeightPoint(PdfDocument document, int pageIndex) {
        PDPage page = document.mDocument.getPage(pageIndex);
        return (int) (isTurned(page) ? page.getCropBox().getWidth() : page.getCropBox().getHeight());
    }

    /** Renders the page on white, scaled to drawSizeX x drawSizeY, into the bitmap at (startX, startY). */
    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) throws IOException {
        PDPage page = document.mDocument.getPage(pageIndex);
        PDRectangle cropBox = page.getCropBox();
        boolean turned = isTurned(page);
        float pageWidth = turned ? cropBox.getHeight() : cropBox.getWidth();
        float pageHeight = turned ? cropBox.getWidth() : cropBox.getHeight();

        BufferedImage image = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, drawSizeX, drawSizeY);
        document.mRenderer.renderPageToGraphics(pageIndex, graphics, drawSizeX / pageWidth, drawSizeY / pageHeight);
        graphics.dispose();

        int[] pixels = image.getRGB(0, 0, drawSizeX, drawSizeY, null, 0, drawSizeX);
        // Bitmap.setPixels throws IllegalArgumentException when this area is not wholly inside the
        // bitmap, such as with a negative startX, whereas pdfium clips a page drawn past the
        // bitmap's edges.
        bitmap.setPixels(pixels, 0, drawSizeX, startX, startY, drawSizeX, drawSizeY);
    }

    public void closeDocument(PdfDocument document) throws IOException {
        document.mDocument.close();
        document.mFileDescriptor.close();
    }

    private static boolean isTurned(PDPage page) {
        return page.getRotation() % 180 != 0;
    }
}
