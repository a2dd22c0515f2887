/*
 * Serves an existing PDF file to Android's print framework. onLayout reports a document with
 * unknown page count, then onWrite copies the file's bytes unchanged into the descriptor the
 * framework supplies. Results come back as finished, cancelled or failed through the callbacks.
 * The path is fixed at construction and the file is read again on each write.
 */
package dk.velvatec.patterns.shared.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFDocumentAdapter extends PrintDocumentAdapter {
    Context context;
    String pathName;

    public PDFDocumentAdapter(Context context, String path) {
        this.context = context;
        pathName = path;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback layoutResultCallback,
                         Bundle bundle) {
        if (cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
        } else {
            PrintDocumentInfo.Builder b = new PrintDocumentInfo.Builder(" file name");
            b.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();
            // The second argument tells the framework the layout changed whenever the new print
            // attributes differ from the old ones.
            layoutResultCallback.onLayoutFinished(b.build(), !newAttributes.equals(oldAttributes));
        }
    }


    @Override
    public void onWrite(PageRange[] pages,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback writeResultCallback) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File pdfFile = new File(pathName);
            in = new FileInputStream(pdfFile);
            out = new FileOutputStream(destination.getFileDescriptor());

            // Copies in 16 KB chunks; read returns -1 at end of file, which ends the loop, and a
            // cancel stops it between chunks.
            byte[] buf = new byte[16384];
            int size;

            while ((size = in.read(buf)) >= 0
                    && !cancellationSignal.isCanceled()) {
                out.write(buf, 0, size);
            }

            if (cancellationSignal.isCanceled()) {
                writeResultCallback.onWriteCancelled();
            } else {
                // The whole file is written no matter which pages were requested, so all pages are
                // reported.
                writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (Exception e) {
            // Any exception, such as no file at the path, becomes a write failure carrying its
            // message.
            writeResultCallback.onWriteFailed(e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
