/*
 * Drives the lite app end to end under Robolectric to check importing from a folder laid out like
 * the iOS edition's export. Each test starts an activity in setUp, and pickFolder walks the
 * Settings menu, the explanation dialog, the document-tree pick and the storage permission
 * request. The success test then waits for the background import, checks the stored category count
 * and the copied files, and walks the Categories tab down to a fabric's attachments. jpeg and
 * writeiOSDatabase build the fixture: a SQLite file with the iOS tables, and one small JPEG used
 * both as the picture file and as the thumbnail blobs. The activity and its decor view root are
 * shared by every helper.
 */
package dk.velvatec.sewingpatterns.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.externalstorage.ExternalStorageProvider;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.RequestCode;
import dk.velvatec.patterns.shared.helpers.AttachmentHelper;
import dk.velvatec.sewingpatterns.lite.app.LiteActivity;

/** Import from a folder holding the iOS edition's data, through the Settings tab's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportFromiOSTest {

    /**
     * Each test gets a new directory that is deleted afterwards, so fixture folders and databases
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private LiteActivity activity;
    private View root;

    @Before
    public void setUp() {
        // The tree Uri that pickFolder hands back names this authority, so the provider must be
        // registered for that Uri to resolve to the test folder.
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
        // setup() takes the activity through create, start and resume, so its window and decor
        // view exist for the next line.
        activity = Robolectric.buildActivity(LiteActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
        Screen.idle(root);
    }

    @Test
    public void importReplacesLocalDataAndShowsIt() throws Exception {
        // The folder's name matters: the confirmation dialog is expected to echo it as "Folder:
        // iOS Export".
        File folder = temp.newFolder("iOS Export");
        byte[] jpg = jpeg();
        // A minimal PDF body; the import is expected to copy it unchanged, and it is compared byte
        // for byte further down.
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes();
        // These file names pair with the record names PIC-1 and PDF-1 written into ZPICTURE and
        // ZPDF. The same names are looked up later in the app's picture and PDF directories.
        Files.write(new File(folder, "PIC-1.jpg").toPath(), jpg);
        Files.write(new File(folder, "PDF-1.pdf").toPath(), pdf);
        writeiOSDatabase(new File(folder, "SewingPatterns.sqlite"), jpg);

        pickFolder(folder);
        assertTrue(message().contains("Folder: iOS Export"));
        // The positive button confirms the replace and starts the import task.
        button(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.idle(root);
        // The import task runs on AsyncTask's serial executor: wait for it, then run its onPostExecute.
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in the order they were queued, so this countDown
        // can only run after the import task queued before it. await caps the wait at 60 seconds,
        // and the next idle runs the onPostExecute that the task posted to the main looper.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        Screen.idle(root);
        assertEquals(activity.getString(R.string.import_success), message());
        // 2 is the two ZCATEGORY rows. Getting 2 rather than 17 shows that the 15 seeded
        // categories were replaced, not added to.
        assertEquals(2, SharedApplication.getDBHelper().getCategoryCount());
        assertArrayEquals(jpg, Files.readAllBytes(new File(AttachmentHelper.getPictureDirectory(), "PIC-1.jpg").toPath()));
        assertArrayEquals(pdf, Files.readAllBytes(new File(AttachmentHelper.getPDFDirectory(), "PDF-1.pdf").toPath()));

        // The 15 seeded categories are gone; the subcategory shows under its parent, the pattern in it.
        TabSteps.tab(activity, R.id.action_categories);
        // Only main categories are listed at the top level. Summer dresses has ZMAINCATEGORY 1, so
        // it appears only after Dresses is opened.
        assertEquals(Collections.singletonList("Dresses"), Screen.texts(root, R.id.headline_text));
        click("Dresses");
        click("Summer dresses");
        click("Wrap dress");
        // The fabric row's headline joins the fabric-type label and the ZTYPE value with ": ".
        click(activity.getString(R.string.fabric_type) + ": Linen");
        assertEquals("Linen", Screen.title(root));
        // The two image views are the two ZTHUMBNAIL rows with ZPATTERNFABRIC 1. Sequence 1 is the
        // picture and sequence 2 is the PDF.
        assertEquals(2, Screen.find(root, R.id.image_view).size());

        // Opening the first tile is expected to keep the fabric's title. The image it then shows
        // is checked below.
        clickRow(Screen.find(root, R.id.image_view).get(0));
        assertEquals("Linen", Screen.title(root));
        ImageView picture = (ImageView) Screen.find(root, R.id.image_view).get(0);
        // 40 is the width that jpeg() gives its bitmap, so the decoded image is the fixture JPEG.
        assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void folderWithoutDatabaseShowsError() throws Exception {
        // An empty folder has no SewingPatterns.sqlite, so pickFolder ends on the error dialog
        // instead of the Folder confirmation.
        pickFolder(temp.newFolder("Empty"));
        assertEquals(activity.getString(R.string.import_folder_error), message());
        // The seeded count is unchanged, so a rejected folder leaves the local data alone.
        assertEquals(15, SharedApplication.getDBHelper().getCategoryCount());
    }

    /** Settings tab, import menu item, Continue, then the picked folder comes back as the result. */
    private void pickFolder(File folder) throws Exception {
        TabSteps.tab(activity, R.id.action_settings);
        ((Toolbar) Screen.find(root, R.id.toolbar).get(0)).getMenu().performIdentifierAction(R.id.menu_import_from_ios, 0);
        Screen.idle(root);
        // The first dialog only explains the import; its positive button goes on to the folder
        // picker.
        assertEquals(activity.getString(R.string.import_message), message());
        button(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.idle(root);
        // The shadow records intents started for a result instead of launching them. This lets the
        // test read the document-tree request back and answer it.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        // The tree's document id is the folder's absolute path, under the provider authority
        // registered in setUp.
        Intent result = new Intent().setData(DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, folder.getAbsolutePath()));
        // Delivers RESULT_OK to the activity's result callback, matched to the request the app
        // made.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);
        Screen.idle(root);
        // A tree Uri cannot be opened as a stream, so the app asks for the storage permission: granted
        // only where the installed package requests it at the running SDK, as the system would.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        // The request must carry the import's own request code, or the app would not route the
        // answer back to the import.
        assertEquals(RequestCode.ExternalStoragePermissionsImport.getInt(), ask.requestCode);
        // GET_PERMISSIONS fills requestedPermissions from the installed manifest. If the asked
        // permission is not listed there, the answer below is a denial.
        boolean requested = Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions).contains(ask.requestedPermissions[0]);
        // The shadow only records the request, so the test answers it by calling the activity's
        // callback itself.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {requested ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        Screen.idle(root);
    }

    /** Clicks the row showing this headline, scrolling the lists down until it shows. */
    private void click(String headline) {
        // Tries at most five times, scrolling every list down 1000 pixels between tries. A
        // headline that is further off than that fails with an AssertionError.
        for (int scrolls = 0; scrolls < 5; scrolls++) {
            for (View text : Screen.find(root, R.id.headline_text)) {
                if (headline.equals(((TextView) text).getText().toString())) {
                    clickRow(text);
                    return;
                }
            }
            // Every list on screen scrolls, because the wanted row may sit in a nested list rather
            // than the outer one.
            for (View list : Screen.find(root, R.id.recyclerview)) {
                ((DragListView) list).getRecyclerView().scrollBy(0, 1000);
            }
            Screen.idle(root);
        }
        throw new AssertionError("no row " + headline);
    }

    private void clickRow(View inRow) {
        // The view must sit inside a listitem row. The walk climbs parents until it reaches that
        // row, whose click listener opens the item.
        while (inRow.getId() != R.id.listitem) {
            inRow = (View) inRow.getParent();
        }
        inRow.performClick();
        Screen.idle(root);
    }

    private static String message() {
        // Reads the message view of the most recently shown dialog. A dialog must already be
        // showing.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static View button(int which) {
        // Casts the latest dialog to AlertDialog, so it only works when an AppCompat alert is on
        // top.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    private static byte[] jpeg() {
        // A 40 by 30 bitmap filled with one colour. The JPEG is lossy, so the test keeps these
        // exact bytes and compares the copies against them.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The iOS edition's tables with only the columns the import reads: a category and its
     * subcategory, a pattern in the subcategory, its fabric with a picture and a PDF. */
    private static void writeiOSDatabase(File file, byte[] jpg) {
        // Creates a plain SQLite file at the path that the import looks for inside the picked
        // folder.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // SQLite accepts columns without types, so only the table and column names have to match
        // what the import reads.
        db.execSQL("CREATE TABLE ZCATEGORY (Z_PK, ZMAINCATEGORY, ZNAME, ZSEQUENCENO, ZUPDATEDATE)");
        db.execSQL("CREATE TABLE ZPATTERN (Z_PK, ZMODEL, ZNOTES, ZNOTIONS, ZRATING, ZSEQUENCENO, ZSIZE, ZSKILLLEVEL, ZSOURCE, ZUPDATEDATE)");
        db.execSQL("CREATE TABLE ZPATTERNFABRIC (Z_PK, ZPATTERN, ZALTERNATIVEWIDTH, ZALTERNATIVEYARDAGE, ZELASTICITY, ZNOTES, ZTYPE, ZWEIGHT, ZWIDTH, ZYARDAGE)");
        db.execSQL("CREATE TABLE ZTHUMBNAIL (Z_PK, ZATTACHMENTTYPERAW, ZCATEGORY, ZPATTERN, ZPATTERNFABRIC, ZSEQUENCENO, ZTHUMBNAILDATA)");
        db.execSQL("CREATE TABLE ZPICTURE (ZTHUMBNAIL, ZCLOUDKITRECORDNAME, ZPICTUREQUALITYRAW)");
        db.execSQL("CREATE TABLE ZPDF (ZTHUMBNAIL, ZCLOUDKITRECORDNAME)");
        // Join table from categories to patterns. The row (2, 1) puts pattern 1 into category 2,
        // Summer dresses.
        db.execSQL("CREATE TABLE Z_1PATTERNS (Z_1CATEGORIES, Z_2PATTERNS)");
        // The import drops a thumbnail blob's first byte.
        byte[] thumbnail = new byte[jpg.length + 1];
        // Shifts the JPEG one byte to the right and leaves byte 0 at zero. Once the import drops
        // that byte, each thumbnail is the fixture JPEG again.
        System.arraycopy(jpg, 0, thumbnail, 1, jpg.length);
        // Values follow the column order: Z_PK 1, no main category, the name, sequence 1, and an
        // update date.
        insert(db, "ZCATEGORY", 1, null, "Dresses", 1, 700000000);
        // ZMAINCATEGORY 1 makes Summer dresses a subcategory of Dresses.
        insert(db, "ZCATEGORY", 2, 1, "Summer dresses", 2, 700000000);
        insert(db, "ZPATTERN", 1, "Wrap dress", "Lined", "Zipper", 4, 1, "38", 2, "Burda", 700000000);
        // ZPATTERN 1 ties this fabric to the Wrap dress pattern; ZTYPE is Linen.
        insert(db, "ZPATTERNFABRIC", 1, 1, 0, 0, 2, "", "Linen", 3, 28, 4);
        // Attachment type 0 pairs with the ZPICTURE row (thumbnail 1) and type 1 with the ZPDF row
        // (thumbnail 2). Both rows belong to fabric 1.
        insert(db, "ZTHUMBNAIL", 1, 0, null, null, 1, 1, thumbnail);
        insert(db, "ZTHUMBNAIL", 2, 1, null, null, 1, 2, thumbnail);
        insert(db, "ZPICTURE", 1, "PIC-1", 1);
        insert(db, "ZPDF", 2, "PDF-1");
        insert(db, "Z_1PATTERNS", 2, 1);
        // Closing the database writes the file out completely before the app opens it.
        db.close();
    }

    private static void insert(SQLiteDatabase db, String table, Object... values) {
        // Builds one placeholder per value; for example, three values give "(?,?,?)". At least one
        // value is needed, because repeat(-1) throws IllegalArgumentException.
        db.execSQL("INSERT INTO " + table + " VALUES (?" + ",?".repeat(values.length - 1) + ")", values);
    }
}
