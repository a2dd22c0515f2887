/*
 * Robolectric tests of the picture viewer and the PDF viewer that open from a pattern's
 * attachments. Each test saves a pattern with pictures or a PDF, starts LiteActivity, opens the
 * pattern and taps an attachment through the statically imported AttachmentSteps helpers. It then
 * checks what shows: one pixel of the image, the image matrix's scale, the title, the PDF's page
 * views, and what the print spooler laid out and printed. Gestures are built from raw
 * MotionEvents, with the main looper advanced between them.
 */
package dk.velvatec.sewingpatterns.lite;

import static dk.velvatec.sewingpatterns.lite.AttachmentSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.print.PrintDocumentInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.helpers.AttachmentHelper;
import dk.velvatec.sewingpatterns.lite.app.LiteActivity;
import localprint.PrintSpooler;

/**
 * Native graphics mode gives bitmaps real pixels, which the colour and PDF page checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewersTest {

    @Test
    public void pictureViewerPagesByMenuAndSwipe() throws Exception {
        LiteActivity activity = openPictureViewer();
        ImageView image = top(activity).findViewById(R.id.image_view);
        assertEquals("Vest", Screen.title(top(activity)));
        assertEquals(Color.GREEN, colour(image));

        // The viewer opens on the second, green picture. Next reaches blue, and next again stays
        // on blue because it is the last, so paging stops at the end instead of wrapping.
        menu(activity, R.id.menu_next);
        assertEquals(Color.BLUE, colour(image));
        menu(activity, R.id.menu_next);
        assertEquals(Color.BLUE, colour(image));
        menu(activity, R.id.menu_previous);
        assertEquals(Color.GREEN, colour(image));

        // A left fling (-1) pages forward like next, and a right fling pages back: from blue, two
        // right flings pass green and reach red, the first picture.
        fling(image, -1);
        assertEquals(Color.BLUE, colour(image));
        fling(image, 1);
        fling(image, 1);
        assertEquals(Color.RED, colour(image));
    }

    @Test
    public void pictureViewerZoomsAndDoubleTapResets() throws Exception {
        LiteActivity activity = openPictureViewer();
        ImageView image = top(activity).findViewById(R.id.image_view);
        float fitted = scale(image);

        pinch(image);
        float zoomed = scale(image);
        // The pinch spreads the fingers from 300 to 900 pixels apart, threefold, so more than 1.5
        // times the fitted scale is required.
        assertTrue(zoomed > 1.5f * fitted);
        // While zoomed, a left fling leaves the green picture shown, where at the fitted scale it
        // would page.
        fling(image, -1);
        assertEquals(Color.GREEN, colour(image));

        doubleTap(image);
        assertEquals(fitted, scale(image), 0.001f);
    }

    @Test
    public void pictureViewerPrints() throws Exception {
        LiteActivity activity = openPictureViewer();
        PrintSpooler spooler = printSpooler(activity);

        menu(activity, R.id.menu_print);

        assertEquals(1, spooler.getLaidOut().size());
        PrintDocumentInfo job = spooler.getLaidOut().get(0);
        assertEquals("Vest", job.getName());
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_PHOTO, job.getContentType());
        assertEquals(1, job.getPageCount());
        waitFor(activity, () -> spooler.getPrinted().size() == 1);
        try (PDDocument printed = Loader.loadPDF(spooler.getPrinted().get(0))) {
            assertEquals(1, printed.getNumberOfPages());
            BufferedImage page = new PDFRenderer(printed).renderImage(0);
            // The page is rendered with PDFBox and its centre pixel compared. Color.GREEN is
            // 0xFF00FF00 and getRGB also returns an opaque ARGB int, so a green print gives equal
            // ints.
            assertEquals(Color.GREEN, page.getRGB(page.getWidth() / 2, page.getHeight() / 2));
        }
    }

    @Test
    public void pictureViewerOpensForAPictureARestoreTookAway() throws Exception {
        DriveSteps.startDrive();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            savePattern("Vest", storedPicture("a", 30, 20, Color.RED));
            LiteActivity activity = start();
            DriveSteps.backUp(activity);
            openPattern(activity, "Vest");
            menu(activity, R.id.menu_edit);
            tap(activity, "Attachments", R.id.action_button1);
            // The green picture is added after the backup, so the backed-up data holds only the
            // red one.
            returnPick(activity, png("b.png", 30, 20, Color.GREEN));
            menu(activity, R.id.menu_done);
            menu(activity, R.id.menu_done);

            DriveSteps.settingsMenu(activity, R.id.menu_restore);
            // Two positive presses answer two dialogs in turn.
            DriveSteps.press(DialogInterface.BUTTON_POSITIVE);
            DriveSteps.press(DialogInterface.BUTTON_POSITIVE);
            // The pattern's screen on the Patterns tab still shows the new picture, whose row
            // the restore took away.
            TabSteps.tab(activity, R.id.action_patterns);
            // Index 1 is the green picture still listed. The viewer is expected to open with the
            // pattern's title and no drawable, and to stay so after print is chosen.
            tapAttachment(activity, 1);
            menu(activity, R.id.menu_print);

            assertEquals("Vest", Screen.title(top(activity)));
            assertNull(((ImageView) top(activity).findViewById(R.id.image_view)).getDrawable());
        } finally {
            DriveSteps.stopDrive();
        }
    }

    @Test
    public void pdfViewerShowsPagesAndPrints() throws Exception {
        savePattern("Vest", storedPdf("vest.pdf", 3));
        LiteActivity activity = start();
        PrintSpooler spooler = printSpooler(activity);
        openPattern(activity, "Vest");
        tapAttachment(activity, 0);

        assertEquals("Vest", Screen.title(top(activity)));
        // With PDFView as shown, child 0 of pdf_view is its ScrollView, and that one's child 0 is
        // the vertical LinearLayout holding one ImageView per page, so 3 children for the 3-page
        // file.
        ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) top(activity).findViewById(R.id.pdf_view)).getChildAt(0)).getChildAt(0);
        assertEquals(3, pages.getChildCount());
        ImageView first = (ImageView) pages.getChildAt(0);
        assertEquals(Color.BLACK, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(10, 10));

        menu(activity, R.id.menu_print);
        idle(activity);

        assertEquals(1, spooler.getPrinted().size());
        // The printed bytes must equal the stored file's, so a PDF attachment reaches the printer
        // as it is, not re-rendered.
        assertArrayEquals(Files.readAllBytes(AttachmentHelper.getPDFFile("vest.pdf").toPath()), Files.readAllBytes(spooler.getPrinted().get(0).toPath()));
    }

    /** A pattern with a red, a green and a blue picture, its second picture opened in the viewer. */
    private static LiteActivity openPictureViewer() throws Exception {
        savePattern("Vest", storedPicture("a", 300, 200, Color.RED), storedPicture("b", 200, 300, Color.GREEN), storedPicture("c", 240, 240, Color.BLUE));
        LiteActivity activity = start();
        openPattern(activity, "Vest");
        tapAttachment(activity, 1);
        return activity;
    }

    private static int colour(ImageView image) {
        // Reads the bitmap, not the screen, so zoom and the matrix don't change the result; one
        // pixel near the corner suffices for single-colour pictures.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** A quick horizontal swipe across the middle: -1 to the left, 1 to the right. */
    private static void fling(View view, int direction) {
        float y = view.getHeight() / 2f;
        // For -1 the finger starts at centre + 300 and moves in 200-pixel steps to centre - 300:
        // 600 pixels in about 30 ms. Each timed idleMainLooper advances Robolectric's clock, so
        // event times differ and a velocity can be measured.
        float x = view.getWidth() / 2f - direction * 300;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + direction * 200 * i, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + direction * 600, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Two fingers spreading from 300 to 900 pixels apart around the middle. */
    private static void pinch(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, x, y, 0));
        // POINTER_DOWN with index 1 in the pointer-index bits puts a second finger down; with
        // spread 150 the fingers sit at x - 150 and x + 150, 300 apart.
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 150));
        // Seven moves, spread 150 to 450 in steps of 50, leave the fingers 900 pixels apart.
        for (int spread = 150; spread <= 450; spread += 50) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x, y, spread));
        }
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 450));
        // The last UP carries only the remaining finger, at x - 450, where pointer 0 was left.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - 450, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Fingers at x - spread and x + spread; one finger when spread is 0. */
    private static MotionEvent touch(long down, int action, float x, float y, float spread) {
        int count = spread == 0 ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = count == 1 ? x : x + (i == 0 ? -spread : spread);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void doubleTap(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (int tap = 0; tap < 2; tap++) {
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // Each tap lasts 50 ms and is followed by a 100 ms gap, so the second press comes 150
            // ms after the first, inside Android's standard 300 ms double-tap timeout.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
