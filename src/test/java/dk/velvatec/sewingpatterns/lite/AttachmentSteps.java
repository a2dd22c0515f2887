/*
 * Test helpers that drive the running LiteActivity through one shared ActivityController and reach
 * views on whichever screen is on top. start must run before leaveAndReturn, which reuses the
 * controller that start stores. Most taps end with idle so the UI settles before the next step.
 * The file builders write into the cache folder, and the stored* builders also copy into the app's
 * attachment folders so a saved pattern can point at them. rows reads the database directly for
 * assertions.
 */
package dk.velvatec.sewingpatterns.lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.print.IPrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;


import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.helpers.AttachmentHelper;
import dk.velvatec.patterns.shared.helpers.PatternHelper;
import dk.velvatec.patterns.shared.model.Pattern;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.sewingpatterns.lite.app.LiteActivity;
import localprint.PrintSpooler;

/**
 * Steps shared by the fabric, attachment and viewer tests: a saved pattern to work on, files a
 * picking app would hand back, and taps on the screen on top.
 */
final class AttachmentSteps {

    private AttachmentSteps() {}

    /**
     * Set by start and read by leaveAndReturn, so leaveAndReturn needs start to have run first.
     */
    private static ActivityController<LiteActivity> sController;

    static LiteActivity start() {
        sController = Screen.launch();
        return sController.get();
    }

    static void idle(Activity activity) {
        Screen.idle(activity.getWindow().getDecorView());
    }

    /** Saves a pattern with the given attachments, as the pattern screen's Done does. */
    static long savePattern(String model, Thumbnail... thumbnails) {
        Pattern pattern = new Pattern();
        pattern.setModel(model);
        // The varargs go into an ArrayList because savePattern takes ArrayLists; the other five
        // lists are passed empty.
        ArrayList<Thumbnail> list = new ArrayList<>(List.of(thumbnails));
        PatternHelper.savePattern(pattern, list, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        // Read after the save, which is when the pattern has its row id.
        return pattern.getId();
    }

    /** Opens the Patterns tab and taps the pattern's tile. */
    static void openPattern(LiteActivity activity, String model) {
        TabSteps.tab(activity, R.id.action_patterns);
        row(activity, model).performClick();
        idle(activity);
    }

    /** The view of the screen on top: the top Add/Edit screen, else the current tab's screen. */
    static View top(LiteActivity activity) {
        Fragment dialog = SharedApplication.getTopDialogFragment();
        // A dialog fragment on top takes precedence over the activity, so lookups never reach rows
        // hidden behind it.
        return dialog != null ? dialog.getView() : activity.getWindow().getDecorView();
    }

    /** The row on the top screen whose headline is the given text. */
    static View row(LiteActivity activity, String headline) {
        // Matches the whole headline text exactly and returns the first matching row.
        for (View text : Screen.find(top(activity), R.id.headline_text)) {
            if (((TextView) text).getText().toString().equals(headline)) {
                View row = text;
                // Climbs the parents up to the enclosing listitem, so the caller gets the row that
                // takes clicks and holds the action buttons.
                while (row.getId() != R.id.listitem) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        // The message lists every headline present, which shows what the screen held when the
        // lookup failed.
        throw new AssertionError("No row " + headline + " in " + Screen.texts(top(activity), R.id.headline_text));
    }

    /** Taps a button of a row (action_button1, action_button2) on the top screen. */
    static void tap(LiteActivity activity, String headline, int buttonId) {
        row(activity, headline).findViewById(buttonId).performClick();
        idle(activity);
    }

    /** Taps a menu item of the top screen's toolbar. */
    static void menu(LiteActivity activity, int itemId) {
        Screen.menu(top(activity), itemId);
    }

    /** Taps the close button of the top screen's toolbar. */
    static void close(LiteActivity activity) {
        Toolbar toolbar = top(activity).findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked; the loop does not stop at the first.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle(activity);
    }

    /** Taps a row, turns the wheels of the picker dialog it opens to the given positions, taps OK. */
    static void pick(LiteActivity activity, String headline, int... positions) {
        row(activity, headline).performClick();
        idle(activity);
        // Screen.pick works on the picker dialog opened by the row tap, which is why the idle
        // comes before it.
        Screen.pick(positions);
        idle(activity);
    }

    /** Taps the attachment at this place in the top screen's picture list. */
    static void tapAttachment(LiteActivity activity, int index) {
        ((View) Screen.find(top(activity), R.id.image_view).get(index).getParent()).performClick();
        idle(activity);
    }

    /** Long-presses the attachment at this place in the picture list and drags it right by this many widths. */
    static void dragAttachment(LiteActivity activity, int index, int places) {
        View item = Screen.find(top(activity), R.id.image_view).get(index);
        View root = activity.getWindow().getDecorView();
        int[] location = new int[2];
        item.getLocationInWindow(location);
        // Starts at the item's centre in window coordinates, the same frame that the decor view's
        // events use.
        float x = location[0] + item.getWidth() / 2f;
        float y = location[1] + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling a second after the down lets the long press fire, which starts the drag before
        // any move arrives.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Four moves of a quarter width per place: places 2 gives eight steps, two widths to the
        // right in all, in steps small enough for the list to follow.
        for (int step = 1; step <= 4 * places; step++) {
            x += item.getWidth() / 4f;
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            // 50 ms between moves gives the list time to swap items as the finger passes them.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        idle(activity);
    }

    /**
     * Puts the print spooler stand-in in place of the print service Robolectric lacks. The
     * activity's context is made its own outer context, as on a device (Robolectric leaves the
     * application there, and PrintManager prints only for an activity).
     */
    static PrintSpooler printSpooler(LiteActivity activity) {
        PrintSpooler spooler = new PrintSpooler(activity.getCacheDir());
        // Declares the printing feature so the app sees printing as available.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PRINTING, true);
        // Registers the spooler's binder under the print service name, so asking for PRINT_SERVICE
        // reaches it.
        ShadowServiceManager.addBinderService(Context.PRINT_SERVICE, IPrintManager.class, spooler.service());
        ReflectionHelpers.callInstanceMethod(activity.getBaseContext(), "setOuterContext", ReflectionHelpers.ClassParameter.from(Context.class, activity));
        return spooler;
    }

    /** A PNG picture of one colour, as a gallery app would hand out. */
    static File png(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Written to the application's cache folder; a file already there under the same name is
        // overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every pixel keeps the given colour exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A stored picture attachment (its file in the app's picture folder), not saved to a row yet. */
    static Thumbnail storedPicture(String name, int width, int height, int color) throws Exception {
        File file = png(name, width, height, color);
        File stored = AttachmentHelper.getPictureFile(name);
        // Files.copy without options throws if the target exists, so each name can be stored only
        // once per test.
        Files.copy(file.toPath(), stored.toPath());
        // A 40x40 thumbnail of the same colour, kept as PNG bytes inside the Thumbnail.
        Bitmap thumbnail = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // Only the name, the thumbnail bytes and the attachment type are set; the other numeric
        // fields are zero.
        return new Thumbnail(0, name, 0, 0, bytes.toByteArray(), 0, AttachmentType.Picture.getInt(), 0);
    }

    /** A stored PDF attachment (its file in the app's PDF folder), not saved to a row yet. */
    static Thumbnail storedPdf(String name, int pages) throws Exception {
        Files.copy(pdf(name, pages).toPath(), AttachmentHelper.getPDFFile(name).toPath());
        // A PDF attachment is built with null thumbnail bytes.
        return new Thumbnail(0, name, 0, 0, null, 0, AttachmentType.PDF.getInt(), 0);
    }

    /** A PDF whose pages are A4 and black over their top half. */
    static File pdf(String name, int pages) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // PDF y runs up from the bottom, so a rectangle from half height to the top
                    // fills the top half of the page.
                    content.addRect(0, PDRectangle.A4.getHeight() / 2, PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight() / 2);
                    // Fills with the default colour, black.
                    content.fill();
                }
            }
            document.save(file);
        }
        return file;
    }

    /**
     * Returns the file as the picking app's result to the chooser the app started last, and waits
     * until the attachment picker shows it.
     */
    static void returnPick(LiteActivity activity, File file) throws InterruptedException {
        // Takes the chooser intent the attachment button started, since the result has to be
        // matched to that intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picking app covers this one, and this one comes back before its result arrives.
        leaveAndReturn(() -> shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file))));
        // Waits for the crop view to hold a drawable, because the image loads off the main thread.
        waitFor(activity, () -> ((ImageView) top(activity).findViewById(R.id.cropImageView)).getDrawable() != null);
    }

    /** Another app covers this one (paused, stopped), then this one starts again, running onReturn on the way back. */
    static void leaveAndReturn(Runnable onReturn) {
        // The result is delivered between restart and resume, while the activity is not yet in the
        // foreground.
        sController.pause().stop().restart();
        onReturn.run();
        sController.resume();
        idle(sController.get());
    }

    /** Runs the main looper until the condition holds (Glide loads on its own threads). */
    static void waitFor(LiteActivity activity, BooleanSupplier condition) throws InterruptedException {
        // Up to 400 tries 25 ms apart, about 10 seconds in all, idling the main looper each time
        // so that posted callbacks run.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Checks once more, so a timeout fails the test instead of falling through.
        assertTrue(condition.getAsBoolean());
        idle(activity);
    }

    /** The rows a query gives, each as its columns' texts. */
    static List<List<String>> rows(String sql, String... args) {
        List<List<String>> rows = new ArrayList<>();
        // try-with-resources closes the cursor; getString returns every column as text, so an
        // integer 1 comes back as "1".
        try (Cursor cursor = SharedApplication.getDBHelper().getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.add(cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** Types into a row's text field and moves on, as a tap on another field does. */
    static void type(LiteActivity activity, String headline, String text) {
        Screen.type(row(activity, headline), text);
    }
}
