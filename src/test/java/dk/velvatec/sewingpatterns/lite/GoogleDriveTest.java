/*
 * Robolectric tests of backup to and restore from Google Drive through the Settings menu. They run
 * against the local DriveServer that DriveSteps starts before and stops after every test. Each
 * test drives the app's dialogs through DriveSteps, then reads the outcome from the latest
 * dialog's message or straight from the server through a Drive client. On the server, a backup is
 * a SewingPatternsBackup folder under root that holds the database file and one file per
 * attachment. Network loss is simulated by pointing drive.url at a dead address between dialog
 * presses, which picks the step that fails.
 */
package dk.velvatec.sewingpatterns.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.model.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.helpers.DatabaseHelper;
import dk.velvatec.patterns.shared.helpers.PatternHelper;
import dk.velvatec.patterns.shared.model.Pattern;
import dk.velvatec.sewingpatterns.lite.app.LiteActivity;

/** Backup to and restore from Google Drive through the Settings menu, against the Drive replacement. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {
    /**
     * The MIME type Drive uses for folders. It is checked on the backup folder and set when a test
     * builds a folder itself.
     */
    private static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
    /**
     * The positive button of every dialog in these flows, whether it reads Continue or OK.
     */
    private static final int OK = DialogInterface.BUTTON_POSITIVE;

    @Before
    public void startDrive() throws Exception {
        // A new server on a free port for every test, so no backup from an earlier test is seen.
        DriveSteps.startDrive();
    }

    @After
    public void stopDrive() {
        DriveSteps.stopDrive();
    }

    @Test
    public void backupUploadsDatabaseAndNewAttachmentsAndDropsOrphans() throws Exception {
        LiteActivity activity = DriveSteps.launch().get();
        DriveSteps.addData();
        // A third pattern whose picture is left behind when the pattern is deleted later on.
        Pattern skirt = DriveSteps.addPattern("Pleated skirt", "skirt-picture", AttachmentType.Picture, null);

        DriveSteps.settingsMenu(activity, R.id.menu_backup);
        // The first backup needs sign-in; later backups in the same test skip it.
        Intent signIn = DriveSteps.signIn(activity);
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(activity.getString(R.string.backup_message), DriveSteps.message());
        DriveSteps.press(OK);
        DriveSteps.press(OK);
        assertEquals(activity.getString(R.string.backup_success), DriveSteps.message());

        List<File> folders = DriveSteps.driveFiles("'root' in parents");
        assertEquals(1, folders.size());
        assertEquals("SewingPatternsBackup", folders.get(0).getName());
        assertEquals(FOLDER_TYPE, folders.get(0).getMimeType());
        Map<String, File> backup = backup(folders.get(0).getId());
        // The database plus three attachment files: the dress picture, the trousers PDF and the
        // skirt picture.
        assertEquals(4, backup.size());
        Map<String, String> properties = backup.get("SewingPatterns.db").getAppProperties();
        assertEquals("1.4.20", properties.get("appVersion"));
        assertEquals("110", properties.get("databaseVersion"));
        // A freshly launched database holds 15 categories, as restoreOfNewerDatabase shows, and
        // addData adds one, giving 16. The three patterns carry one attachment each.
        assertEquals("16", properties.get("categoryCount"));
        assertEquals("3", properties.get("patternCount"));
        assertEquals("3", properties.get("attachmentCount"));
        assertNotNull(properties.get("deviceName"));
        assertNotNull(properties.get("timestamp"));

        // Deleting a pattern leaves its picture file behind; the next backup removes it here and
        // in the folder, and uploads the other attachments no second time.
        PatternHelper.deletePattern(skirt);
        DriveSteps.settingsMenu(activity, R.id.menu_backup);
        DriveSteps.press(OK);
        DriveSteps.press(OK);
        assertEquals(activity.getString(R.string.backup_success), DriveSteps.message());

        // Still one folder under root, so the second backup reuses the first one's folder.
        assertEquals(1, DriveSteps.driveFiles("'root' in parents").size());
        Map<String, File> second = backup(folders.get(0).getId());
        assertEquals(3, second.size());
        // Unchanged ids mean these attachments were not uploaded again.
        assertEquals(backup.get("dress-picture").getId(), second.get("dress-picture").getId());
        assertEquals(backup.get("trousers-pdf").getId(), second.get("trousers-pdf").getId());
        assertEquals("2", second.get("SewingPatterns.db").getAppProperties().get("patternCount"));
        // The skirt's picture is removed locally as well.
        assertFalse(DriveSteps.file("skirt-picture", AttachmentType.Picture).exists());
    }

    @Test
    public void backupWithoutNetworkShowsError() throws Exception {
        LiteActivity activity = DriveSteps.launch().get();
        DriveSteps.addData();
        DriveSteps.settingsMenu(activity, R.id.menu_backup);
        DriveSteps.signIn(activity);
        // Lost before the backup folder is looked up.
        DriveSteps.networkLost();
        // The first OK after sign-in is the step that reaches Drive, so the error shows here
        // without a second press.
        DriveSteps.press(OK);
        assertEquals(activity.getString(R.string.backup_unknown_error), DriveSteps.message());

        // Lost after the backup dialog, so the uploads fail.
        DriveSteps.networkBack();
        // Already signed in, so there is no sign-in step this time.
        DriveSteps.settingsMenu(activity, R.id.menu_backup);
        DriveSteps.press(OK);
        DriveSteps.networkLost();
        DriveSteps.press(OK);
        assertEquals(activity.getString(R.string.backup_unknown_error), DriveSteps.message());
    }

    @Test
    public void restoreBringsBackupIntoFreshInstall() throws Exception {
        ActivityController<LiteActivity> controller = DriveSteps.launch();
        DriveSteps.addData();
        // Bytes read before the backup, to compare with what the restore writes into the fresh
        // install.
        byte[] picture = Files.readAllBytes(DriveSteps.file("dress-picture", AttachmentType.Picture).toPath());
        byte[] pdf = Files.readAllBytes(DriveSteps.file("trousers-pdf", AttachmentType.PDF).toPath());
        DriveSteps.backUp(controller.get());
        assertEquals(controller.get().getString(R.string.backup_success), DriveSteps.message());

        LiteActivity activity = DriveSteps.reinstall(controller).get();
        DatabaseHelper freshDatabase = SharedApplication.getDBHelper();
        // Zero patterns confirms that the reinstall wiped the data.
        assertEquals(0, freshDatabase.getPatternCount());
        DriveSteps.settingsMenu(activity, R.id.menu_restore);
        assertEquals(activity.getString(R.string.restore_message), DriveSteps.message());
        DriveSteps.press(OK);
        DriveSteps.press(OK);
        assertEquals(activity.getString(R.string.restore_success), DriveSteps.message());

        // The restore swaps in a new database helper rather than refilling the fresh one.
        assertNotSame(freshDatabase, SharedApplication.getDBHelper());
        // 16 is the count after addData's category, so the restored file is the backed-up
        // database.
        assertEquals(16, SharedApplication.getDBHelper().getCategoryCount());
        assertArrayEquals(picture, Files.readAllBytes(DriveSteps.file("dress-picture", AttachmentType.Picture).toPath()));
        assertArrayEquals(pdf, Files.readAllBytes(DriveSteps.file("trousers-pdf", AttachmentType.PDF).toPath()));
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // Switching tabs makes the lists load from the restored database.
        navigation.setSelectedItemId(R.id.action_categories);
        Screen.idle(DriveSteps.root(activity));
        assertTrue(Screen.texts(DriveSteps.root(activity), R.id.headline_text).contains("Summer dresses"));
        navigation.setSelectedItemId(R.id.action_patterns);
        Screen.idle(DriveSteps.root(activity));
        // Both restored patterns are listed, in this order.
        assertEquals(Arrays.asList("Linen trousers", "Wrap dress"), Screen.texts(DriveSteps.root(activity), R.id.headline_text));
    }

    @Test
    public void restoreWithoutNetworkFailsAndRetryBringsAttachments() throws Exception {
        ActivityController<LiteActivity> controller = DriveSteps.launch();
        DriveSteps.addData();
        byte[] picture = Files.readAllBytes(DriveSteps.file("dress-picture", AttachmentType.Picture).toPath());
        byte[] pdf = Files.readAllBytes(DriveSteps.file("trousers-pdf", AttachmentType.PDF).toPath());
        DriveSteps.backUp(controller.get());

        // On this device every attachment is already here, so only the database is fetched.
        DriveSteps.settingsMenu(controller.get(), R.id.menu_restore);
        DriveSteps.press(OK);
        DriveSteps.networkLost();
        DriveSteps.press(OK);
        // The restore still ends in the unknown error, because the database is fetched from Drive.
        assertEquals(controller.get().getString(R.string.restore_unknown_error), DriveSteps.message());

        // On a fresh install the attachment downloads fail too; a second restore brings them whole.
        DriveSteps.networkBack();
        LiteActivity activity = DriveSteps.reinstall(controller).get();
        DriveSteps.settingsMenu(activity, R.id.menu_restore);
        // Continue while the network is up, then the loss before the second press makes the
        // downloads fail.
        DriveSteps.press(OK);
        DriveSteps.networkLost();
        DriveSteps.press(OK);
        DriveSteps.networkBack();
        // The retry runs with the network back and must end in success.
        DriveSteps.settingsMenu(activity, R.id.menu_restore);
        DriveSteps.press(OK);
        DriveSteps.press(OK);
        assertEquals(activity.getString(R.string.restore_success), DriveSteps.message());
        // Compared byte for byte with the files read before the backup.
        assertArrayEquals(picture, Files.readAllBytes(DriveSteps.file("dress-picture", AttachmentType.Picture).toPath()));
        assertArrayEquals(pdf, Files.readAllBytes(DriveSteps.file("trousers-pdf", AttachmentType.PDF).toPath()));
    }

    @Test
    public void restoreWithoutBackupShowsFolderError() throws Exception {
        LiteActivity activity = DriveSteps.launch().get();
        DriveSteps.settingsMenu(activity, R.id.menu_restore);
        DriveSteps.signIn(activity);
        // One OK after sign-in looks for the folder; with no backup on the server, it shows the
        // folder error.
        DriveSteps.press(OK);
        assertEquals(activity.getString(R.string.restore_folder_error), DriveSteps.message());
    }

    @Test
    public void restoreOfNewerDatabaseShowsVersionError() throws Exception {
        LiteActivity activity = DriveSteps.launch().get();
        // A backup made by a later app version, whose database version is newer than this one.
        File folder = DriveSteps.drive().files().create(new File().setName("SewingPatternsBackup")
                .setMimeType(FOLDER_TYPE).setParents(Collections.singletonList("root"))).execute();
        Map<String, String> properties = new HashMap<>();
        properties.put("appVersion", "9.0.0");
        // 111 is above the 110 this build writes, as asserted in the first backup test. The file's
        // three bytes are not a database.
        properties.put("databaseVersion", "111");
        DriveSteps.drive().files().create(new File().setName("SewingPatterns.db").setMimeType("application/x-sqlite3")
                        .setParents(Collections.singletonList(folder.getId())).setAppProperties(properties),
                new ByteArrayContent("application/x-sqlite3", new byte[]{1, 2, 3})).execute();

        DriveSteps.settingsMenu(activity, R.id.menu_restore);
        DriveSteps.signIn(activity);
        DriveSteps.press(OK);
        String message = DriveSteps.message();
        // The message names the backup's app version and ends with the version error text.
        assertTrue(message, message.contains("9.0.0"));
        assertTrue(message, message.endsWith(activity.getString(R.string.restore_version_error)));
        // 15 categories, as in a fresh database, so the refused restore left the local data as it
        // was.
        assertEquals(15, SharedApplication.getDBHelper().getCategoryCount());
    }

    private static Map<String, File> backup(String folderId) throws Exception {
        // Keyed by file name; if two files share a name, the later one in the list wins.
        Map<String, File> files = new HashMap<>();
        for (File file : DriveSteps.driveFiles("'" + folderId + "' in parents")) {
            files.put(file.getName(), file);
        }
        return files;
    }
}
