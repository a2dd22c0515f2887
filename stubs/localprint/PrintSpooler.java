// Stand-in for Android's print spooler (the system "print" service), which Robolectric lacks: own
// code that takes each print job, has its document laid out for a stand-in printer and written to
// a PDF file named after the job, as the spooler does before a printer gets the pages. A test or
// run registers service() under Context.PRINT_SERVICE, with the printing feature on.
package localprint;

import android.os.Bundle;
import android.os.ICancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.ILayoutResultCallback;
import android.print.IPrintDocumentAdapter;
import android.print.IPrintManager;
import android.print.IWriteResultCallback;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class PrintSpooler {
    private final File mFolder;
    private final List<PrintDocumentInfo> mLaidOut = new ArrayList<>();
    private final List<File> mPrinted = new ArrayList<>();

    public PrintSpooler(File folder) {
        mFolder = folder;
    }

    /** The print service; of its calls only print is answered. */
    public IPrintManager service() {
        // Any other call gets null, so one whose result is a primitive type fails with
        // NullPointerException from the proxy; the system service answers them all.
        return (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(), new Class<?>[] {IPrintManager.class},
                (proxy, method, args) -> method.getName().equals("print")
                        ? print((String) args[0], (IPrintDocumentAdapter) args[1], (PrintAttributes) args[2]) : null);
    }

    /** What the jobs' documents said of themselves when laid out, in the order of the jobs. */
    public List<PrintDocumentInfo> getLaidOut() {
        return mLaidOut;
    }

    /** The files of the jobs whose documents were written, in the order they were finished. */
    public List<File> getPrinted() {
        return mPrinted;
    }

    /** Starts the job; the app's adapter answers on its main thread. No print dialog is shown. */
    private Bundle print(String jobName, IPrintDocumentAdapter document, PrintAttributes attributes) throws Exception {
        File file = new File(mFolder, jobName + ".pdf");
        document.start();
        document.layout(null, complete(attributes), new ILayoutResultCallback.Stub() {
            @Override
            public void onLayoutStarted(ICancellationSignal cancellation, int sequence) {
            }

            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed, int sequence) throws android.os.RemoteException {
                mLaidOut.add(info);
                try {
                    ParcelFileDescriptor output = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
                    document.write(new PageRange[] {PageRange.ALL_PAGES}, output, writeResult(document, file), sequence);
                } catch (IOException exception) {
                    document.finish();
                }
            }

            @Override
            public void onLayoutFailed(CharSequence error, int sequence) throws android.os.RemoteException {
                document.finish();
            }

            @Override
            public void onLayoutCanceled(int sequence) throws android.os.RemoteException {
                document.finish();
            }
        }, new Bundle(), 0);
        // A null result makes PrintManager.print hand the app null instead of a PrintJob; the
        // system spooler answers with the job and its print dialog's intent.
        return null;
    }

    /**
     * The attributes the printer prints the job with: A4 paper in the orientation the job asks
     * for, and the job's colour mode, resolution and margins where it gives them, else colour,
     * 300 dpi and no margins.
     */
    private static PrintAttributes complete(PrintAttributes attributes) {
        PrintAttributes.MediaSize size = attributes.getMediaSize();
        return new PrintAttributes.Builder()
                .setMediaSize(size != null && !size.isPortrait() ? PrintAttributes.MediaSize.ISO_A4.asLandscape() : PrintAttributes.MediaSize.ISO_A4)
                .setColorMode(attributes.getColorMode() != 0 ? attributes.getColorMode() : PrintAttributes.COLOR_MODE_COLOR)
                .setResolution(attributes.getResolution() != null ? attributes.getResolution() : new PrintAttributes.Resolution("300", "300 dpi", 300, 300))
                .setMinMargins(attributes.getMinMargins() != null ? attributes.getMinMargins() : PrintAttributes.Margins.NO_MARGINS)
                .build();
    }

    private IWriteResultCallback writeResult(IPrintDocumentAdapter document, File file) {
        return new IWriteResultCallback.Stub() {
            @Override
            public void onWriteStarted(ICancellationSignal cancellation, int sequence) {
            }

            @Override
            public void onWriteFinished(PageRange[] pages, int sequence) throws android.os.RemoteException {
                mPrinted.add(file);
                document.finish();
            }

            @Override
            public void onWriteFailed(CharSequence error, int sequence) throws android.os.RemoteException {
                document.finish();
            }

            @Override
            public void onWriteCanceled(int sequence) throws android.os.RemoteException {
                document.finish();
            }
        };
    }
}
