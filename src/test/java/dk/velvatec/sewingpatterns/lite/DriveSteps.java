/*
 * Test helpers that run the app's Google Drive backup and restore against a local DriveServer.
 * startDrive starts the server, publishes its URL in the drive.url system property and sends every
 * AsyncTask to one background thread. Tasks that have not finished are counted in sPending, and
 * settle runs the main looper until that count reaches zero, so a test can press a dialog button
 * and read the next dialog at once. networkLost and networkBack swap drive.url between a dead URL
 * and the server's. Every startDrive needs a matching stopDrive, because all of this state is
 * static and shared across tests.
 */
package dk.velvatec.sewingpatterns.lite;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.helpers.AttachmentHelper;
import dk.velvatec.patterns.shared.helpers.CategoryHelper;
import dk.velvatec.patterns.shared.helpers.DatabaseHelper;
import dk.velvatec.patterns.shared.helpers.PatternHelper;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.Pattern;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.sewingpatterns.lite.app.LiteActivity;
import localdrive.DriveServer;

/**
 * Steps shared by the Google Drive tests: the Drive replacement at drive.url, the app's data, the
 * Settings menu with sign-in, and the dialogs. AsyncTasks run on a real background thread; settle()
 * waits for them and runs what they post to the main looper.
 */
final class DriveSteps {
    /**
     * The server from startDrive. networkBack points drive.url back at it, so it keeps running
     * while a test swaps URLs.
     */
    private static DriveServer sServer;
    /**
     * A single thread, so background tasks run one after another in the order the app started
     * them.
     */
    private static ExecutorService sBackground;
    /**
     * Counts tasks handed over but not yet finished. It is raised before submission, so settle
     * never sees zero while a task is queued but not started.
     */
    private static final AtomicInteger sPending = new AtomicInteger();

    private DriveSteps() {}

    static void startDrive() throws IOException {
        // Port 0 lets the server pick a free port; the URL it then reports is what the app reads
        // from drive.url.
        sServer = new DriveServer(0);
        System.setProperty("drive.url", sServer.getUrl());
        sBackground = Executors.newSingleThreadExecutor();
        // Every AsyncTask the app executes passes through this lambda. Its background work
        // therefore runs on sBackground, while what it posts still lands on the main looper for
        // settle to run.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            sPending.incrementAndGet();
            sBackground.execute(() -> {
                try {
                    task.run();
                } finally {
                    // Lowered in finally so that a task that throws still counts as done;
                    // otherwise settle would wait out its full limit.
                    sPending.decrementAndGet();
                }
            });
        });
    }

    static void stopDrive() {
        // shutdownNow also tries to interrupt any task still running when the test ends.
        sBackground.shutdownNow();
        sServer.stop();
        System.clearProperty("drive.url");
    }

    /** Drive requests fail to connect, as with the network gone, until networkBack(). */
    static void networkLost() throws IOException {
        // A server started and stopped at once leaves a URL on which nothing listens, so requests
        // fail to connect. The real server keeps running for networkBack.
        DriveServer closed = new DriveServer(0);
        System.setProperty("drive.url", closed.getUrl());
        closed.stop();
    }

    static void networkBack() {
        System.setProperty("drive.url", sServer.getUrl());
    }

    /** Backs up as a user does the first time: Back up, sign in, Continue, OK. */
    static void backUp(LiteActivity activity) throws InterruptedException {
        settingsMenu(activity, R.id.menu_backup);
        signIn(activity);
        // Continue on the backup message, then OK; the resulting success or error message is left
        // as the latest dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static ActivityController<LiteActivity> launch() {
        return Screen.launch();
    }

    /** A fresh install on this device: the database and the attachment folders are wiped. */
    static ActivityController<LiteActivity> reinstall(ActivityController<LiteActivity> controller) {
        // The activity is torn down first, so nothing uses the database while it is closed and
        // deleted.
        controller.pause().stop().destroy();
        // Closed before deleteDatabase, so no open handle still points at the removed file.
        SharedApplication.getDBHelper().close();
        SharedApplication.getContext().deleteDatabase(SharedApplication.getDatabaseName());
        // Only the files are removed; the folders themselves stay where the attachment helpers
        // point.
        for (java.io.File directory : new java.io.File[]{AttachmentHelper.getPictureDirectory(), AttachmentHelper.getPDFDirectory()}) {
            for (java.io.File file : directory.listFiles()) {
                file.delete();
            }
        }
        // A new helper creates the empty database that the next launch sees, as on a first start.
        SharedApplication.setDBHelper(new DatabaseHelper(SharedApplication.getContext()));
        return launch();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** A category, a pattern in it with a picture, and a pattern with a PDF. */
    static void addData() throws IOException {
        Category category = new Category();
        category.setName("Summer dresses");
        CategoryHelper.saveCategory(category, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        // The category is fetched back from the root categories by name, and that stored copy is
        // the one the pattern gets.
        for (Category saved : CategoryHelper.fetchRootCategories()) {
            if (saved.getName().equals("Summer dresses")) {
                addPattern("Wrap dress", "dress-picture", AttachmentType.Picture, saved);
            }
        }
        // Null leaves this pattern outside every category.
        addPattern("Linen trousers", "trousers-pdf", AttachmentType.PDF, null);
    }

    /** Saves a pattern with one attachment, as the Add Pattern screen does, and writes the attachment's file. */
    static Pattern addPattern(String model, String fileName, AttachmentType type, Category category) throws IOException {
        // The file holds its model and type as text, so restore tests can compare bytes and tell
        // the two attachments apart.
        try (FileOutputStream out = new FileOutputStream(file(fileName, type))) {
            out.write((model + " " + type).getBytes());
        }
        Pattern pattern = new Pattern();
        pattern.setModel(model);
        if (category != null) {
            pattern.addCategory(category);
        }
        ArrayList<Thumbnail> thumbnails = new ArrayList<>();
        // The thumbnail names the file just written and carries a real JPEG image.
        thumbnails.add(new Thumbnail(0, fileName, 0, 1, thumbnailData(), 0, type.getInt(), 0));
        PatternHelper.savePattern(pattern, thumbnails, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        return pattern;
    }

    static java.io.File file(String fileName, AttachmentType type) {
        // Any type other than Picture is treated as a PDF.
        return type == AttachmentType.Picture ? AttachmentHelper.getPictureFile(fileName) : AttachmentHelper.getPDFFile(fileName);
    }

    private static byte[] thumbnailData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40 by 40 bitmap compressed as JPEG at quality 90.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Opens the Settings tab and taps one of its toolbar items. */
    static void settingsMenu(LiteActivity activity, int itemId) throws InterruptedException {
        TabSteps.tab(activity, R.id.action_settings);
        // Several toolbars can be in the view tree; the last one found is taken as the Settings
        // tab's.
        List<View> toolbars = Screen.find(root(activity), R.id.toolbar);
        ((Toolbar) toolbars.get(toolbars.size() - 1)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** Runs the sign-in activity the app started and feeds its result back; returns its intent. */
    static Intent signIn(LiteActivity activity) throws InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Fails the test if the app started no activity for result.
        assertNotNull(started);
        // setup runs the sign-in activity through its lifecycle. Its result code and intent are
        // then handed back to the app as if the system had returned them.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        settle();
        return started.intent;
    }

    /** Runs the main looper and waits until the background tasks are done, running what they post. */
    static void settle() throws InterruptedException {
        // The first idle runs what is already posted, which may start background tasks and raise
        // sPending.
        ShadowLooper.idleMainLooper();
        // At most 3000 waits of 10 ms, about 30 seconds; after that it returns even if tasks
        // remain. Each pass runs what finished tasks posted, and that can start further tasks.
        for (int i = 0; i < 3000 && sPending.get() > 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // A last idle runs anything a task posted just before it lowered the count.
        ShadowLooper.idleMainLooper();
    }

    static String message() {
        // Reads the message of the newest dialog; a dialog without a message view makes getText
        // throw a NullPointerException.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    static void press(int button) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /** What the Drive replacement holds, asked through the Drive client. */
    static List<File> driveFiles(String q) throws IOException {
        // q uses Drive's search syntax, such as "'root' in parents". appProperties is requested so
        // tests can read the backup's metadata.
        return drive().files().list().setQ(q).setFields("files(id, name, mimeType, appProperties)").execute().getFiles();
    }

    static Drive drive() {
        // Builds a new client on every call, with a credential for no account.
        return new Drive.Builder(new NetHttpTransport(), new GsonFactory(), GoogleAccountCredential.usingOAuth2(SharedApplication.getContext(), null)).build();
    }
}
