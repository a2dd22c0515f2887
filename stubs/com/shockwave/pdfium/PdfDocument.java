// Stand-in for PdfiumAndroid's PdfDocument (com.shockwave.pdfium), which no registry here serves:
// own code holding an open document for PdfiumCore. pdfium's native code cannot load here, so the
// document is an Apache PDFBox PDDocument.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfDocument {
    final ParcelFileDescriptor mFileDescriptor;
    final PDDocument mDocument;
    final PDFRenderer mRenderer;

    PdfDocument(ParcelFileDescriptor fileDescriptor, PDDocument document) {
        mFileDescriptor = fileDescriptor;
        mDocument = document;
        mRenderer = new PDFRenderer(document);
    }
}
