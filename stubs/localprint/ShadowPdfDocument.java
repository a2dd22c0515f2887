// Stand-in for the framework's PDF page writer (android.graphics.pdf.PdfDocument, under
// android.print.pdf.PrintedPdfDocument), whose native part Robolectric's graphics lack: a Robolectric
// shadow, own code in which each page's Canvas draws into a bitmap of the page's size, and the
// finished pages are written with Apache PDFBox as a PDF, one image a page. Only what androidx's
// PrintHelper reaches is served. Tests and runs register it (robolectric.properties shadows=);
// the app does not.
package localprint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<Bitmap> mPages = new ArrayList<>();
    private Bitmap mCurrent;

    /** A page whose Canvas draws into a new bitmap of the page's size in points. */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws ReflectiveOperationException {
        // Unlike the framework, nothing checks that the last page was finished or the document is
        // open; an unfinished page is dropped.
        mCurrent = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(new Canvas(mCurrent), info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // The page argument is ignored, where the framework throws for a page that is not current.
        mPages.add(mCurrent);
        mCurrent = null;
    }

    /** Each kept page as a PDF page of its size, covered by its bitmap. */
    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // Each page is written as one raster image, not as vector drawing as the framework writes
        // it.
        try (PDDocument document = new PDDocument()) {
            for (Bitmap bitmap : mPages) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                image.setRGB(0, 0, width, height, pixels, 0, width);
                PDPage page = new PDPage(new PDRectangle(width, height));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, width, height);
                }
            }
            document.save(out);
        }
    }

    @Implementation
    protected void close() {
        mPages.clear();
        mCurrent = null;
    }
}
