/*
 * Robolectric tests that add, reorder and remove attachments through a pattern's or category's
 * Edit screen, then check the saved thumbnail rows, the stored files and the thumbnail pixels.
 * Native graphics mode gives bitmaps real pixels, which the colour checks need. Each pattern test
 * saves a pattern, starts the activity, opens the pattern and enters edit mode before working with
 * attachments. Two Dones are usually needed: one closes the Add screen, the other saves the edit.
 */
package dk.velvatec.sewingpatterns.lite;

import static dk.velvatec.sewingpatterns.lite.AttachmentSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.helpers.AttachmentHelper;
import dk.velvatec.sewingpatterns.lite.app.LiteActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentsTest {

    @Test
    public void pictureFromGalleryIsCroppedAndStoredWithItsThumbnail() throws Exception {
        // The picture tests grant the camera permission before starting; the PDF test runs without
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        long patternId = savePattern("Blouse");
        LiteActivity activity = start();
        openPattern(activity, "Blouse");
        menu(activity, R.id.menu_edit);

        // action_button1 of the Attachments row starts the picture pick; action_button2 starts the
        // PDF pick.
        tap(activity, "Attachments", R.id.action_button1);
        returnPick(activity, png("flowers.png", 800, 600, Color.RED));
        assertEquals("Add picture", Screen.title(top(activity)));
        menu(activity, R.id.menu_done);
        // After the first Done, the edit screen's picture list holds the one new picture.
        assertEquals(1, Screen.find(top(activity), R.id.image_view).size());
        menu(activity, R.id.menu_done);

        List<List<String>> rows = rows("SELECT filename, attachmenttype, sequenceno FROM thumbnail WHERE patternid = ?", String.valueOf(patternId));
        assertEquals(1, rows.size());
        // Columns 1 and 2 are attachmenttype "0" for a picture and sequenceno "1" for the first
        // place.
        assertEquals(List.of("0", "1"), rows.get(0).subList(1, 3));
        File file = AttachmentHelper.getPictureFile(rows.get(0).get(0));
        // The picture file can appear after its row does, so the test waits for it.
        waitFor(activity, file::exists);
        Bitmap stored = BitmapFactory.decodeFile(file.getPath());
        // The full width is kept: 800 px in, 800 px stored.
        assertEquals(800, stored.getWidth());
        // A high red and low green at the centre, (400, 300), mean the red picture, with a margin
        // for rounding.
        assertTrue(Color.red(stored.getPixel(400, 300)) > 215 && Color.green(stored.getPixel(400, 300)) < 40);
        byte[] data = thumbnails(patternId).get(0).getThumbnailData();
        Bitmap thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length);
        // The stored thumbnail is 400 px wide.
        assertEquals(400, thumbnail.getWidth());
        assertTrue(Color.red(thumbnail.getPixel(200, 200)) > 215 && Color.green(thumbnail.getPixel(200, 200)) < 40);
    }

    @Test
    public void samePicturePickedTwiceIsStoredTwice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        long patternId = savePattern("Blouse");
        LiteActivity activity = start();
        openPattern(activity, "Blouse");
        menu(activity, R.id.menu_edit);

        // The same file is returned twice; each pick gets its own row and its own stored file.
        File picture = png("flowers.png", 80, 60, Color.RED);
        for (int i = 0; i < 2; i++) {
            tap(activity, "Attachments", R.id.action_button1);
            returnPick(activity, picture);
            menu(activity, R.id.menu_done);
        }
        menu(activity, R.id.menu_done);

        List<List<String>> rows = rows("SELECT filename FROM thumbnail WHERE patternid = ?", String.valueOf(patternId));
        assertEquals(2, rows.size());
        for (List<String> row : rows) {
            waitFor(activity, AttachmentHelper.getPictureFile(row.get(0))::exists);
        }
    }

    @Test
    public void pdfIsStoredWithItsFirstPageAsThumbnail() throws Exception {
        long patternId = savePattern("Blouse");
        LiteActivity activity = start();
        openPattern(activity, "Blouse");
        menu(activity, R.id.menu_edit);

        tap(activity, "Attachments", R.id.action_button2);
        // Two pages are built, and only the first should reach the thumbnail.
        File pdf = pdf("blouse.pdf", 2);
        returnPick(activity, pdf);
        assertEquals("Add PDF", Screen.title(top(activity)));
        menu(activity, R.id.menu_done);
        menu(activity, R.id.menu_done);

        List<List<String>> rows = rows("SELECT filename, attachmenttype FROM thumbnail WHERE patternid = ?", String.valueOf(patternId));
        assertEquals(1, rows.size());
        // attachmenttype "1" marks a PDF.
        assertEquals("1", rows.get(0).get(1));
        // The stored PDF is byte for byte the picked one.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(AttachmentHelper.getPDFFile(rows.get(0).get(0)).toPath()));
        byte[] data = thumbnails(patternId).get(0).getThumbnailData();
        Bitmap thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length);
        // The thumbnail is 400 px high, so y 100 lies in the top half and y 300 in the bottom half
        // of the page.
        assertEquals(400, thumbnail.getHeight());
        assertTrue(Color.red(thumbnail.getPixel(200, 100)) < 40);   // the page's black top half
        assertTrue(Color.red(thumbnail.getPixel(200, 300)) > 215);  // its white bottom half
    }

    @Test
    public void reorderByDragAndRemove() throws Exception {
        // Three 30x20 pictures are copied into the picture folder and saved in the order a, b, c.
        long patternId = savePattern("Vest", storedPicture("a", 30, 20, Color.RED), storedPicture("b", 30, 20, Color.GREEN), storedPicture("c", 30, 20, Color.BLUE));
        LiteActivity activity = start();
        openPattern(activity, "Vest");
        menu(activity, R.id.menu_edit);

        dragAttachment(activity, 0, 2);   // a b c -> b c a
        ((android.view.View) Screen.find(top(activity), R.id.image_view).get(0).getParent()).findViewById(R.id.action_button1).performClick();
        // After the drag, place 0 holds b, so the click above removed b.
        idle(activity);
        menu(activity, R.id.menu_done);

        // c and a are renumbered 1 and 2, with no gap where b was.
        assertEquals(List.of(List.of("c", "1"), List.of("a", "2")),
                rows("SELECT filename, sequenceno FROM thumbnail WHERE patternid = ? ORDER BY sequenceno", String.valueOf(patternId)));
        // Removing b deletes its file; a keeps its file.
        assertFalse(AttachmentHelper.getPictureFile("b").exists());
        assertTrue(AttachmentHelper.getPictureFile("a").exists());
        assertEquals(2, Screen.find(top(activity), R.id.image_view).size());
    }

    @Test
    public void categoryEditAddsAndRemovesAPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LiteActivity activity = start();
        // Dresses is one of the seeded categories, so this test needs no setup rows.
        row(activity, "Dresses").performClick();
        idle(activity);
        menu(activity, R.id.menu_edit);
        tap(activity, "Attachments", R.id.action_button1);
        returnPick(activity, png("dress.png", 60, 40, Color.RED));
        menu(activity, R.id.menu_done);
        menu(activity, R.id.menu_done);

        // Finds the thumbnails linked to the category through its name.
        String query = "SELECT filename FROM thumbnail WHERE categoryid = (SELECT _id FROM category WHERE name = 'Dresses')";
        List<List<String>> rows = rows(query);
        assertEquals(1, rows.size());
        File file = AttachmentHelper.getPictureFile(rows.get(0).get(0));
        waitFor(activity, file::exists);

        menu(activity, R.id.menu_edit);
        ((android.view.View) Screen.find(top(activity), R.id.image_view).get(0).getParent()).findViewById(R.id.action_button1).performClick();
        idle(activity);
        menu(activity, R.id.menu_done);
        // Removing the picture and saving deletes both the row and its file.
        assertEquals(0, rows(query).size());
        assertFalse(file.exists());
    }

    /**
     * Reads the pattern back through the DB helper to get each thumbnail's stored bytes.
     */
    private static List<dk.velvatec.patterns.shared.model.Thumbnail> thumbnails(long patternId) {
        return SharedApplication.getDBHelper().getPatternById(patternId).getThumbnails();
    }
}
