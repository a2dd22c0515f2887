/*
 * Backs up the app's database file and its picture and PDF attachments to a folder in the user's
 * Google Drive, and restores them from it, moving each run through confirmation dialogs and
 * background tasks. prepareForOperation stores the request code, then either builds the shared
 * Drive client from the last signed-in account and shows a first confirmation, or starts Google
 * sign-in. Continuing runs a preparation task that finds or creates the backup folder, lists its
 * remote pictures and PDFs into two static name-to-ID maps, and reads the database backup's
 * appProperties for a summary dialog. Confirming that dialog starts the transfer task, which
 * reuses those maps to pick the attachments to send or fetch, so preparation must come first.
 * Reported failures dismiss the progress dialog and post an error dialog to the main looper.
 */
package dk.velvatec.patterns.shared.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.enums.RequestCode;
import dk.velvatec.patterns.shared.views.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * All state and methods are static, so the Drive client and both remote-file maps are shared by
 * every run in the process and carry over from a preparation task to the transfer task that
 * follows it.
 */
public class GoogleDriveHelper {
    /**
     * Built only while null, by prepareForOperation once a signed-in account is found; every Drive
     * call in this class goes through it, so none of the tasks may run before that.
     */
    private static Drive mGoogleDriveService;
    /**
     * Maps each remote picture name to its Drive file ID for the backup folder. It is filled
     * during preparation, then read by the attachment count, the backup estimate, the upload
     * filter and the restore loop. When two remote files share a name, the one listed last wins.
     */
    private static Map<String, String> mRemotePictureFiles = new HashMap<>();
    /**
     * Same as the picture map, for PDF files; its size is added to the picture map's size in the
     * backup estimate.
     */
    private static Map<String, String> mRemotePDFFiles = new HashMap<>();

    /**
     * The credential asks only for the DRIVE_FILE scope, which is the same scope requested at
     * sign-in, and acts for the given account; the app name from resources is set on the client.
     */
    private static void setupGoogleDriveService(GoogleSignInAccount googleAccount, Activity activity) {
        GoogleAccountCredential googleAccountCredential =
                GoogleAccountCredential.usingOAuth2(activity, Collections.singleton(DriveScopes.DRIVE_FILE));
        googleAccountCredential.setSelectedAccount(googleAccount.getAccount());
        mGoogleDriveService = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), googleAccountCredential).setApplicationName(SharedApplication.getContext().getString(R.string.app_name)).build();
    }

    /**
     * The sign-in result is delivered to the activity's onActivityResult under the
     * GoogleDriveSignIn request code. Nothing here waits for it, so this method returns as soon as
     * the sign-in screen is started.
     */
    private static void requestGoogleDriveSignIn(Activity activity) {
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(new Scope(DriveScopes.DRIVE_FILE)).build());
        activity.startActivityForResult(googleSignInClient.getSignInIntent(), RequestCode.GoogleDriveSignIn.getInt());
    }

    /**
     * Builds the appProperties written onto the uploaded database file. Keys come from string
     * resources, and getBackupFolderData and the restore check read them back through the same
     * resource IDs, so writer and readers stay in step. All values are strings: counts go through
     * String.valueOf, and the attachment count is the database thumbnail count.
     */
    private static HashMap<String, String> getAppProperties() {
        HashMap<String, String> appProperties = new HashMap<>();

        // An empty string is stored when the package lookup fails.
        appProperties.put(SharedApplication.getContext().getString(R.string.google_drive_app_version), getAppVersion());
        appProperties.put(SharedApplication.getContext().getString(R.string.google_drive_database_version), SharedApplication.getDBHelper().getDatabaseVersion());
        appProperties.put(SharedApplication.getContext().getString(R.string.google_drive_device_name), getDeviceName());
        appProperties.put(SharedApplication.getContext().getString(R.string.google_drive_category_count), String.valueOf(SharedApplication.getDBHelper().getCategoryCount()));
        appProperties.put(SharedApplication.getContext().getString(R.string.google_drive_pattern_count), String.valueOf(SharedApplication.getDBHelper().getPatternCount()));
        appProperties.put(SharedApplication.getContext().getString(R.string.google_drive_attachment_count), String.valueOf(SharedApplication.getDBHelper().getThumbnailCount()));
        // Stored as display text in the uploading device's locale; it is only shown back later,
        // never parsed.
        appProperties.put(SharedApplication.getContext().getString(R.string.google_drive_timestamp), getTimeStamp());

        return appProperties;
    }

    /**
     * getText keeps any styling spans in the resource text, which getString would drop; callers
     * append plain lines after it.
     */
    private static SpannableStringBuilder getBuilder(int textId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(SharedApplication.getContext().getText(textId));

        return builder;
    }

    /**
     * Only the first character is changed. Null or empty input gives an empty string. Example:
     * "samsung" gives "Samsung", while "Samsung" is returned unchanged.
     */
    private static String capitalize(String string) {
        if (string == null || string.length() == 0) {
            return "";
        }
        char firstChar = string.charAt(0);
        if (Character.isUpperCase(firstChar)) {
            return string;
        } else {
            return Character.toUpperCase(firstChar) + string.substring(1);
        }
    }

    /**
     * Avoids naming the maker twice. Example: maker "Google" with model "Pixel 7" gives "Google
     * Pixel 7"; maker "samsung" with model "samsung x1" gives "Samsung x1". The startsWith check
     * is case-sensitive, and only the leading word is capitalized.
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Reads versionName from this app's own package. If a NameNotFoundException is thrown, it is
     * printed and the empty default is returned.
     */
    private static String getAppVersion() {
        PackageManager packageManager = SharedApplication.getContext().getPackageManager();
        String packageName = SharedApplication.getContext().getPackageName();
        String version = "";
        try {
            version = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Medium date plus short time in the default locale, taken at the moment of upload.
     */
    private static String getTimeStamp() {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(new Date());
    }

    /**
     * Entry point for both operations. The request code is stored on the activity on both paths,
     * including when sign-in is requested instead of a dialog. Once an account exists, a request
     * code other than GoogleDriveBackup or GoogleDriveRestore does nothing.
     */
    public static void prepareForOperation(RequestCode googleDriveRequestCode) {
        SharedApplication.getActivity().googleDriveRequestCode = googleDriveRequestCode;
        // Requests for sign-in if no last signed in account exists.
        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(SharedApplication.getActivity());
        // A null account sends the user to sign-in, and no dialog is shown on this call.
        if (googleAccount != null) {
            if (mGoogleDriveService == null) {
                setupGoogleDriveService(googleAccount, SharedApplication.getActivity());
            }
            switch (googleDriveRequestCode) {
                case GoogleDriveBackup:
                    showInitialDialog(googleDriveRequestCode, R.string.backup_message);
                    break;
                case GoogleDriveRestore:
                    showInitialDialog(googleDriveRequestCode, R.string.restore_message);
                    break;
            }
        } else {
            requestGoogleDriveSignIn(SharedApplication.getActivity());
        }
    }

    /**
     * First confirmation, shown on the caller's thread. Continue hands the captured request code
     * to performOperation; the cancel button has no listener here.
     */
    private static void showInitialDialog(final RequestCode requestCode, int messageId) {
        AlertDialog alertDialog = new AlertDialog(messageId);
        alertDialog.setPositiveButton(R.string.action_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                performOperation(requestCode);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel);
        alertDialog.show();
    }

    /**
     * Creates one Drive file or folder and returns its new ID, requesting only the id field.
     * parent must be non-null, since isEmpty runs before the try; an empty parent leaves the
     * parent unset. A null appProperties or content is skipped, and without content only metadata
     * is sent, as for folders. Any failure in the request shows the backup error dialog and
     * returns null, so callers check for null.
     */
    private static String createGoogleDriveFile(String fileName, String mimeType, String parent, Map<String, String> appProperties, File content) {
        com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File();
        metadata.setName(fileName);
        metadata.setMimeType(mimeType);

        if (!parent.isEmpty()) {
            metadata.setParents(Collections.singletonList(parent));
        }

        if (appProperties != null) {
            metadata.setAppProperties(appProperties);
        }

        FileContent fileContent = null;
        if (content != null) {
            // FileContent uploads the local file under the same MIME type as the metadata.
            fileContent = new FileContent(mimeType, content);
        }

        try {
            com.google.api.services.drive.model.File file;
            if (fileContent != null) {
                file = mGoogleDriveService.files().create(metadata, fileContent).setFields("id").execute();
            } else {
                file = mGoogleDriveService.files().create(metadata).setFields("id").execute();
            }
            return file.getId();
        } catch (Exception exception) {
            showErrorDialog(R.string.backup_unknown_error, exception);
        }
        return null;
    }

    /**
     * Called from a dialog click on the main thread, so the Drive work moves to a background task;
     * each preparation task ends by posting the next dialog. Other request codes do nothing.
     */
    private static void performOperation(RequestCode googleDriveRequestCode) {
        switch (googleDriveRequestCode) {
            case GoogleDriveBackup:
                new AsyncTaskPrepareFinalBackupDialog().execute();
                break;
            case GoogleDriveRestore:
                new AsyncTaskPrepareFinalRestoreDialog().execute();
                break;
        }
    }

    /**
     * Counts by file name only. Backup counts local names absent from the remote maps; restore
     * counts remote names absent from the local lists. Example: local pictures a, b, c with remote
     * pictures b, d give 2 for backup (a, c) and 1 for restore (d). It reads the maps filled
     * during preparation, so the result only holds after that.
     */
    private static int getNumberOfAttachmentsToSynchronize(RequestCode requestCode) {
        List<String> currentPictureFiles = AttachmentHelper.getPictureFileNames();
        List<String> currentPDFFiles = AttachmentHelper.getPDFFileNames();
        int numberOfAttachmentsToSynchronize = 0;

        // Determines files that should be transferred to or from Google Drive.
        switch (requestCode) {
            case GoogleDriveBackup:
                for (String currentPictureFile : currentPictureFiles) {
                    if (!mRemotePictureFiles.containsKey(currentPictureFile)) {
                        numberOfAttachmentsToSynchronize++;
                    }
                }
                for (String currentPDFFile : currentPDFFiles) {
                    if (!mRemotePDFFiles.containsKey(currentPDFFile)) {
                        numberOfAttachmentsToSynchronize++;
                    }
                }
                break;
            case GoogleDriveRestore:
                // List.contains scans the whole local list for each remote name.
                for (String remotePictureFile : mRemotePictureFiles.keySet()) {
                    if (!currentPictureFiles.contains(remotePictureFile)) {
                        numberOfAttachmentsToSynchronize++;
                    }
                }
                for (String remotePDFFile : mRemotePDFFiles.keySet()) {
                    if (!currentPDFFiles.contains(remotePDFFile)) {
                        numberOfAttachmentsToSynchronize++;
                    }
                }
                break;
        }
        return numberOfAttachmentsToSynchronize;
    }

    /**
     * Summary block for this device, read live: device name, app version, and the category,
     * pattern and attachment counts, one "label: value" line each, ending in a newline.
     */
    private static SpannableStringBuilder getDeviceData() {
        Context context = SharedApplication.getContext();

        SpannableStringBuilder builder = getBuilder(R.string.backup_this_device).append("\n");

        builder.append(context.getString(R.string.backup_device_name)).append(": ").append(getDeviceName()).append("\n");
        builder.append(context.getString(R.string.backup_app_version)).append(": ").append(getAppVersion()).append("\n");
        builder.append(context.getString(R.string.categories)).append(": ").append(String.valueOf(SharedApplication.getDBHelper().getCategoryCount())).append("\n");
        builder.append(context.getString(R.string.patterns)).append(": ").append(String.valueOf(SharedApplication.getDBHelper().getPatternCount())).append("\n");
        builder.append(context.getString(R.string.attachments)).append(": ").append(String.valueOf(SharedApplication.getDBHelper().getThumbnailCount())).append("\n");

        return builder;
    }

    /**
     * Summary block for the Drive side. With null appProperties, only the heading and the folder
     * line appear. Otherwise, device, version, category and pattern lines are added from the
     * stored properties; attachment count and timestamp are null-checked and left out when the
     * backup lacks those keys.
     */
    private static SpannableStringBuilder getBackupFolderData(String folderName, Map<String, String> appProperties) {
        Context context = SharedApplication.getContext();

        SpannableStringBuilder builder = getBuilder(R.string.backup_google_drive).append("\n");

        builder.append(context.getText(R.string.folder)).append(": ").append(folderName).append("\n");

        if (appProperties != null) {
            builder.append(context.getString(R.string.backup_device_name)).append(": ").append(appProperties.get(SharedApplication.getContext().getString(R.string.google_drive_device_name))).append("\n");
            builder.append(context.getString(R.string.backup_app_version)).append(": ").append(appProperties.get(SharedApplication.getContext().getString(R.string.google_drive_app_version))).append("\n");
            builder.append(context.getString(R.string.categories)).append(": ").append(appProperties.get(SharedApplication.getContext().getString(R.string.google_drive_category_count))).append("\n");
            builder.append(context.getString(R.string.patterns)).append(": ").append(appProperties.get(SharedApplication.getContext().getString(R.string.google_drive_pattern_count))).append("\n");

            String attachmentCount = appProperties.get(SharedApplication.getContext().getString(R.string.google_drive_attachment_count));
            if (attachmentCount != null) {
                builder.append(context.getString(R.string.attachments)).append(": ").append(attachmentCount).append("\n");
            }

            String timeStamp = appProperties.get(SharedApplication.getContext().getString(R.string.google_drive_timestamp));
            if (timeStamp != null) {
                // No newline follows the last line; both callers append a blank line after this
                // block.
                builder.append(context.getString(R.string.backup_timestamp)).append(": ").append(timeStamp);
            }
        }

        return builder;
    }

    /**
     * Matches the database backup by MIME type only, not by name, among non-trashed files directly
     * inside the folder; restore uses the returned ID to download it.
     */
    private static String getRemoteDatabaseFileId(String backupFolderId) throws IOException {
        try {
            // Exactly one match is required; zero or several matches give null. Listing errors
            // are passed on to the caller.
            FileList result = mGoogleDriveService.files().list().setSpaces("drive").setQ("trashed = false and '" + backupFolderId + "' in parents and mimeType = '" + SharedApplication.getContext().getString(R.string.mime_type_database) + "'").setFields("files(id)").execute();
            if (result != null && result.getFiles().size() == 1) {
                return result.getFiles().get(0).getId();
            }
        } catch (Exception exception) {
            // Java's precise rethrow lets this catch rethrow without widening the declared
            // IOException.
            throw exception;
        }

        return null;
    }

    /**
     * Fills mRemotePictureFiles with every non-trashed picture directly inside the folder,
     * requesting only id, name and the next page token.
     */
    private static void getRemotePictureFiles(String backupFolderId) throws IOException {
        try {
            // The map is replaced before listing starts. If a page fails, the error is passed on,
            // so the caller shows it and goes no further with the entries read so far.
            mRemotePictureFiles = new HashMap<>();

            String nextPageToken = null;
            // The first request goes out with a null token, and the loop ends when a response
            // carries no next token, so every page is read.
            do {
                FileList result = mGoogleDriveService.files().list().setSpaces("drive").setQ("trashed = false and '" + backupFolderId + "' in parents and mimeType = '" + SharedApplication.getContext().getString(R.string.mime_type_picture) + "'").setFields("nextPageToken, files(id, name)").setPageToken(nextPageToken).execute();

                for (com.google.api.services.drive.model.File file : result.getFiles()) {
                    // A name already present is overwritten by the later entry's ID.
                    mRemotePictureFiles.put(file.getName(), file.getId());
                }
                nextPageToken = result.getNextPageToken();
            } while (nextPageToken != null);
        } catch (Exception exception) {
            throw exception;
        }
    }

    /**
     * Same paging as getRemotePictureFiles, filtered by the PDF MIME type resource. The map is
     * replaced before the first request, and an error from any page is passed on to the caller.
     */
    private static void getRemotePDFFiles(String backupFolderId) throws IOException {
        try {
            mRemotePDFFiles = new HashMap<>();

            String nextPageToken = null;
            do {
                FileList result = mGoogleDriveService.files().list().setSpaces("drive").setQ("trashed = false and '" + backupFolderId + "' in parents and mimeType = '" + SharedApplication.getContext().getString(R.string.mime_type_pdf) + "'").setFields("nextPageToken, files(id, name)").setPageToken(nextPageToken).execute();

                for (com.google.api.services.drive.model.File file : result.getFiles()) {
                    mRemotePDFFiles.put(file.getName(), file.getId());
                }
                nextPageToken = result.getNextPageToken();
            } while (nextPageToken != null);
        } catch (Exception exception) {
            throw exception;
        }
    }

    /**
     * Finds a non-trashed folder with this exact name directly under the Drive root and returns
     * its ID, creating it under root when none is found. Two or more matches, a failed create and
     * any other error all give null. An auth error that needs user action starts sign-in and gives
     * the marker "RETRY", which callers must test before treating the value as an ID.
     */
    private static String getGoogleDriveFolder(String folderName) {
        try {
            FileList result = mGoogleDriveService.files().list().setSpaces("drive").setQ("trashed = false and 'root' in parents and name = '" + folderName + "' and mimeType = '" + SharedApplication.getContext().getString(R.string.mime_type_folder) + "'").setFields("files(id)").execute();
            if (result.getFiles().size() == 0) {
                // root is the Drive alias for the top-level folder, passed here as the parent of
                // the new folder.
                return createGoogleDriveFile(folderName, SharedApplication.getContext().getString(R.string.mime_type_folder), "root", null, null);
            } else if (result.getFiles().size() == 1) {
                return result.getFiles().get(0).getId();
            }
        } catch (UserRecoverableAuthIOException exception) {
            requestGoogleDriveSignIn(SharedApplication.getActivity());
            return "RETRY";
        } catch (Exception exception) {
            // Fails silently.
        }

        return null;
    }

    /**
     * Deletes pictures the database no longer lists. Each local picture file whose name is not
     * among the database's picture thumbnail names is removed on the device, then every matching
     * file in the Drive folder is deleted. Drive errors are swallowed per file, so this always
     * returns true. Example: local a and b, with the database listing only a, deletes b locally
     * and on Drive.
     */
    private static boolean removeDeletedPictures(String backupFolderId) {
        // Remove files from Google Drive that were removed in the database.
        ArrayList<String> pictureFileNames = SharedApplication.getDBHelper().getThumbnailFileNames(AttachmentType.Picture);
        List<String> pictureFiles = AttachmentHelper.getPictureFileNames();
        for (String picture : pictureFiles) {
            if (!pictureFileNames.contains(picture)) {
                // Deletes local file.
                AttachmentHelper.deleteAttachment(AttachmentType.Picture, picture);
                // Deletes the file from Google Drive, if it exists.
                try {
                    // Matched by exact name inside the folder; a name that occurs more than once
                    // there has all its copies deleted.
                    FileList result = mGoogleDriveService.files().list().setQ("trashed = false and name = '" + picture + "' and '" + backupFolderId + "' in parents and mimeType = '" + SharedApplication.getContext().getString(R.string.drive_mime_type_picture) + "'").setFields("files(id)").execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        mGoogleDriveService.files().delete(file.getId()).execute();
                    }
                } catch (Exception exception) {
                    // Fails silently.
                }
            }
        }
        return true;
    }

    /**
     * Same as removeDeletedPictures for PDFs, matching the literal application/pdf type on Drive.
     * It always returns true.
     */
    private static boolean removeDeletedPDFs(String backupFolderId) {
        // Remove files from Google Drive that were removed in the database.
        ArrayList<String> pdfFileNames = SharedApplication.getDBHelper().getThumbnailFileNames(AttachmentType.PDF);
        List<String> pdfFiles = AttachmentHelper.getPDFFileNames();
        for (String pdf : pdfFiles) {
            if (!pdfFileNames.contains(pdf)) {
                // Deletes local file.
                AttachmentHelper.deleteAttachment(AttachmentType.PDF, pdf);
                // Deletes the file from Google Drive, if it exists.
                try {
                    FileList result = mGoogleDriveService.files().list().setQ("trashed = false and name = '" + pdf + "' and '" + backupFolderId + "' in parents and mimeType = 'application/pdf'").setFields("files(id)").execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        mGoogleDriveService.files().delete(file.getId()).execute();
                    }
                } catch (Exception exception) {
                    // Fails silently.
                }
            }
        }

        return true;
    }

    /**
     * Deletes every file in parent with this exact name and MIME type. With no trashed filter in
     * the query, trashed matches are deleted too. Only IOException is swallowed here; other
     * exceptions reach the caller.
     */
    private static void deleteExistingFile(String fileName, String mimeType, String parent) {
        try {
            FileList result = mGoogleDriveService.files().list().setQ("name = '" + fileName + "' and '" + parent + "' in parents and mimeType = '" + mimeType + "'").setFields("files(id)").execute();
            for (com.google.api.services.drive.model.File file : result.getFiles()) {
                mGoogleDriveService.files().delete(file.getId()).execute();
            }
        } catch (IOException exception) {
            // Fails silently.
        }
    }

    /**
     * Called from the preparation task's background thread, so the message is built here and the
     * dialog is posted to the main looper. The folder ID is captured for the Backup button, which
     * chooses between a direct upload and an extra confirmation.
     */
    private static void showFinalBackupDialog(final String backupFolderId, String backupFolderName, final Map<String, String> appProperties) {
        // The final backup dialog has a button to perform the backup.
        SpannableStringBuilder builder = getDeviceData().append("\n\n");
        builder.append(getBackupFolderData(backupFolderName, appProperties)).append("\n\n");

        final SpannableStringBuilder finalBackupMessage = builder;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AlertDialog alertDialog = new AlertDialog(finalBackupMessage);
                alertDialog.setPositiveButton(R.string.backup, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An estimate by counts, not names: database thumbnails minus remote
                        // pictures and PDFs. Example: 250 thumbnails with 40 remote pictures and
                        // 10 remote PDFs give 200, which is over the limit of 100, so that count
                        // is shown first. A result of zero or less uploads at once.
                        int alreadyExistingFileCount = mRemotePictureFiles.size() + mRemotePDFFiles.size();
                        int newFileCount = SharedApplication.getDBHelper().getThumbnailCount() - alreadyExistingFileCount;
                        if (newFileCount > 100) {
                            showBackupElementsDialog(newFileCount, backupFolderId);
                        } else {
                            new AsyncTaskBackupToGoogleDrive().execute(backupFolderId);
                        }
                    }
                });
                alertDialog.setNegativeButton(R.string.cancel);
                alertDialog.show();
            }
        });
    }

    /**
     * Runs the backup steps in order: local deletions for pictures and PDFs, then the database,
     * pictures and PDFs. Each result is ANDed into success with &=, which still calls every step
     * after one returns false, so later steps run even then.
     */
    private static class AsyncTaskBackupToGoogleDrive extends AsyncTask<String, Void, Void> {
        private boolean success = true;

        @Override
        protected void onPreExecute() {
            int numberOfAttachmentsToSynchronize = getNumberOfAttachmentsToSynchronize(RequestCode.GoogleDriveBackup);
            // The progress maximum is the attachment count plus one step for the database upload.
            // Example: 3 attachments to upload give a maximum of 4, with 3 shown in the message.
            ProgressDialogHelper.showProgressDialog(numberOfAttachmentsToSynchronize + 1, String.format(SharedApplication.getContext().getString(R.string.backup_progress_message), String.valueOf(numberOfAttachmentsToSynchronize)));
        }

        @Override
        protected Void doInBackground(String... params) {
            String backupFolderId = params[0];
            // Steps run only while the shared progress reads zero; onPostExecute calls
            // initializeProgress after each run.
            if (ProgressDialogHelper.getProgress() == 0) {
                // Removes files that were removed in the database.
                success &= removeDeletedPictures(backupFolderId);
                success &= removeDeletedPDFs(backupFolderId);
                // Backups the database to Google Drive.
                success &= backupDatabaseToGoogleDrive(backupFolderId);
                // Backups picture attachments to Google Drive.
                success &= backupPicturesToGoogleDrive(backupFolderId);
                // Backups PDF attachments to Google Drive.
                success &= backupPDFsToGoogleDrive(backupFolderId);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Progress is reset after every run. A failing step has already shown its error and
            // dismissed the progress dialog, so only full success shows a dialog here.
            ProgressDialogHelper.initializeProgress();
            if (success) {
                showSuccessDialog(R.string.backup_success);
            }
        }
    }

    /**
     * Replaces the database backup in the folder: same-named database files there are deleted
     * first, then the local database file is uploaded with fresh appProperties. A successful
     * upload is the extra progress step.
     */
    private static boolean backupDatabaseToGoogleDrive(String backupFolderId) {
        File currentDatabaseFile = SharedApplication.getActivity().getDatabasePath(SharedApplication.getDBHelper().getDatabaseName());
        try {
            // Deleting before uploading leaves a single database file in the folder, which the
            // exactly-one checks in getRemoteDatabaseFileId and in both preparation tasks need in
            // order to find it.
            deleteExistingFile(SharedApplication.getDBHelper().getDatabaseName(), SharedApplication.getContext().getString(R.string.mime_type_database), backupFolderId);
            // A failed upload has shown its error and gives null.
            if (createGoogleDriveFile(SharedApplication.getDBHelper().getDatabaseName(), SharedApplication.getContext().getString(R.string.mime_type_database), backupFolderId, getAppProperties(), currentDatabaseFile) == null) {
                return false;
            }
            ProgressDialogHelper.incrementProgress();
        } catch (Exception exception) {
            showErrorDialog(R.string.backup_unknown_error, exception);
            return false;
        }
        return true;
    }

    private static boolean backupPicturesToGoogleDrive(String backupFolderId) {
        List<File> pictureFiles = AttachmentHelper.getPictureFiles();
        for (File pictureFile : pictureFiles) {
            if (!mRemotePictureFiles.containsKey(pictureFile.getName())) {
                try {
                    if (createGoogleDriveFile(pictureFile.getName(), "image/*", backupFolderId, null, pictureFile) == null) {
                        return false;
                    }
                    ProgressDialogHelper.incrementProgress();
                } catch (Exception exception) {
                    showErrorDialog(R.string.backup_unknown_error, exception);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Same as backupPicturesToGoogleDrive for PDFs, uploaded as application/pdf.
     */
    private static boolean backupPDFsToGoogleDrive(String backupFolderId) {
        List<File> pdfFiles = AttachmentHelper.getPDFFiles();
        for (File pdfFile : pdfFiles) {
            if (!mRemotePDFFiles.containsKey(pdfFile.getName())) {
                try {
                    if (createGoogleDriveFile(pdfFile.getName(), "application/pdf", backupFolderId, null, pdfFile) == null) {
                        return false;
                    }
                    ProgressDialogHelper.incrementProgress();
                } catch (Exception exception) {
                    showErrorDialog(R.string.backup_unknown_error, exception);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Prepares a backup in the background: resolves the folder, fills both remote maps, then reads
     * the appProperties of the database backup to build the final dialog. Anything other than
     * exactly one database match passes null, so that dialog shows only the folder name.
     */
    private static class AsyncTaskPrepareFinalBackupDialog extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String backupFolderId = null;
            try {
                // Ensures that the backup folder exists and retrieves its ID.
                String backupFolderName = SharedApplication.getContext().getString(R.string.backup_folder);
                backupFolderId = getGoogleDriveFolder(backupFolderName);
                // A failed lookup gives null; "RETRY" means sign-in was started again and will
                // start the backup over.
                if (backupFolderId == null) {
                    showErrorDialog(R.string.backup_unknown_error, null);
                    return null;
                } else if (backupFolderId.equals("RETRY")) {
                    return null;
                }
                // Retrieves lists of already existing picture and PDF files in the Google Drive backup folder.
                getRemotePictureFiles(backupFolderId);
                getRemotePDFFiles(backupFolderId);
                // Retrieves the remote ID and app properties for the database backup file in the backup folder, if it exists.
                FileList databaseFileList = mGoogleDriveService.files().list().setSpaces("drive").setQ("name = '" + SharedApplication.getDBHelper().getDatabaseName() + "' and '" + backupFolderId + "' in parents and mimeType = '" + SharedApplication.getContext().getString(R.string.mime_type_database) + "'").setFields("files(id, appProperties)").execute();
                if (databaseFileList != null && databaseFileList.getFiles().size() == 1) {
                    Map<String, String> appProperties = databaseFileList.getFiles().get(0).getAppProperties();
                    showFinalBackupDialog(backupFolderId, backupFolderName, appProperties);
                } else {
                    showFinalBackupDialog(backupFolderId, backupFolderName, null);
                }
            } catch (Exception exception) {
                // backupFolderId is still null only if the exception came before the lookup
                // returned. Once an ID is known, a failure in the listings shows the backup error.
                if (backupFolderId != null) {
                    showErrorDialog(R.string.backup_unknown_error, exception);
                }
            }

            return null;
        }
    }

    /**
     * Prepares a restore in the background: finds the folder, fills both remote maps, then checks
     * the database backup's appProperties before showing the final dialog. Any exception ends in
     * the restore error dialog.
     */
    private static class AsyncTaskPrepareFinalRestoreDialog extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Retrieves the backup folder ID.
                String backupFolderName = SharedApplication.getContext().getString(R.string.backup_folder);
                // getGoogleDriveFolder creates the folder when none exists. With no earlier
                // backup, the listings come back empty, no database file is found and the folder
                // error is shown.
                String backupFolderId = getGoogleDriveFolder(backupFolderName);
                // Retrieves lists of already existing picture and PDF files in the Google Drive backup folder.
                getRemotePictureFiles(backupFolderId);
                getRemotePDFFiles(backupFolderId);

                // Retrieves the remote ID and app properties for the database backup file in the backup folder, if it exists.
                FileList result = mGoogleDriveService.files().list().setSpaces("drive").setQ("trashed = false and name = '" + SharedApplication.getDBHelper().getDatabaseName() + "' and '" + backupFolderId + "' in parents and mimeType = '" + SharedApplication.getContext().getString(R.string.mime_type_database) + "'").setFields("files(id, appProperties)").execute();
                if (result != null && result.getFiles().size() == 1) {
                    com.google.api.services.drive.model.File databaseFile = result.getFiles().get(0);
                    Map<String, String> appProperties = databaseFile.getAppProperties();
                    // A file without appProperties makes this lookup throw, which ends in the
                    // restore error dialog.
                    String appVersion = appProperties.get(SharedApplication.getContext().getString(R.string.google_drive_app_version));
                    String databaseVersion = appProperties.get(SharedApplication.getContext().getString(R.string.google_drive_database_version));

                    // Both version keys must be present, or the folder error is shown. Database
                    // version numbers are compared as integers: a backup version higher than this
                    // app's is refused with the version dialog, and an equal or lower one goes on.
                    // Example: backup "5" against local "4" is refused; "4" against "5" proceeds.
                    // A non-numeric value throws and shows the restore error.
                    if (appVersion != null && databaseVersion != null) {
                        if (Integer.parseInt(databaseVersion) > Integer.parseInt(SharedApplication.getDBHelper().getDatabaseVersion())) {
                            showAppVersionErrorDialog(appVersion);
                        } else {
                            showFinalRestoreDialog(backupFolderId, backupFolderName, appProperties);
                        }
                    } else {
                        showErrorDialog(R.string.restore_folder_error, null);
                    }
                } else {
                    showErrorDialog(R.string.restore_folder_error, null);
                }
            } catch (Exception exception) {
                showErrorDialog(R.string.restore_unknown_error, exception);
            }

            return null;
        }
    }

    /**
     * Same two-block summary as the backup dialog, posted to the main looper because the
     * preparation task calls it from a background thread. Restore starts the download task with
     * the folder ID.
     */
    private static void showFinalRestoreDialog(final String backupFolderId, String backupFolderName, Map<String, String> appProperties) {
        SpannableStringBuilder builder = getDeviceData().append("\n\n");
        builder.append(getBackupFolderData(backupFolderName, appProperties)).append("\n\n");

        final SpannableStringBuilder finalRestoreMessage = builder;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AlertDialog alertDialog = new AlertDialog(finalRestoreMessage);
                alertDialog.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new AsyncTaskRestoreFromGoogleDrive().execute(backupFolderId);
                    }
                });
                alertDialog.setNegativeButton(R.string.cancel);
                alertDialog.show();
            }
        });
    }

    /**
     * Called from onPostExecute after a successful run: dismisses the progress dialog, then posts
     * the message dialog to the main looper.
     */
    private static void showSuccessDialog(int messageId) {
        ProgressDialogHelper.dismissProgressDialog();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AlertDialog alertDialog = new AlertDialog(messageId);
                alertDialog.show();
            }
        });
    }

    /**
     * Runs the restore steps in order: the database, then missing pictures, then missing PDFs. As
     * in the backup task, &= calls every step even after one returns false.
     */
    private static class AsyncTaskRestoreFromGoogleDrive extends AsyncTask<String, Void, Void> {
        private boolean success = true;

        @Override
        protected void onPreExecute() {
            int numberOfAttachmentsToSynchronize = getNumberOfAttachmentsToSynchronize(RequestCode.GoogleDriveRestore);
            // The maximum counts the database download as the extra step.
            ProgressDialogHelper.showProgressDialog(numberOfAttachmentsToSynchronize + 1, String.format(SharedApplication.getContext().getString(R.string.restore_progress_message), String.valueOf(numberOfAttachmentsToSynchronize)));
        }

        @Override
        protected Void doInBackground(String... params) {
            String backupFolderId = params[0];
            // As in the backup task, steps run only while the shared progress reads zero.
            if (ProgressDialogHelper.getProgress() == 0) {
                // Restores the database from Google Drive.
                success &= restoreDatabaseFromGoogleDrive(backupFolderId);
                // Restores picture attachments from Google Drive.
                success &= restorePicturesFromGoogleDrive();
                // Restores PDF attachments from Google Drive.
                success &= restorePDFsFromGoogleDrive();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ProgressDialogHelper.initializeProgress();
            if (success) {
                showSuccessDialog(R.string.restore_success);
            }

            // The restored notification is posted after every run, whatever the value of success.
            SharedApplication.getActivity().postNotification(Notification.DatabaseRestored);
        }
    }

    /**
     * Writes the backup over the local database file, then swaps in a new DatabaseHelper so later
     * queries read the downloaded file. Without exactly one database match, nothing is written and
     * true is returned. Any error shows the restore error and returns false.
     */
    private static boolean restoreDatabaseFromGoogleDrive(String backupFolderId) {
        File currentDatabaseFile = SharedApplication.getActivity().getDatabasePath(SharedApplication.getDBHelper().getDatabaseName());
        try {
            // Downloads the database backup file from Google Drive, if it exists.
            String remoteDatabaseFileId = getRemoteDatabaseFileId(backupFolderId);
            if (remoteDatabaseFileId != null) {
                // Opening the FileOutputStream truncates the current database file before the
                // download writes into it. try-with-resources closes the stream before the helper
                // is replaced.
                try (FileOutputStream outputStream = new FileOutputStream(currentDatabaseFile)) {
                    mGoogleDriveService.files().get(remoteDatabaseFileId).executeMediaAndDownloadTo(outputStream);
                }
                // Reinitializes the database helper to ensure that the downloaded database is active.
                SharedApplication.setDBHelper(new DatabaseHelper(SharedApplication.getContext()));
            }
        } catch (Exception exception) {
            showErrorDialog(R.string.restore_unknown_error, exception);
            return false;
        }
        return true;
    }

    /**
     * Downloads each name in mRemotePictureFiles whose local picture file does not exist, one
     * progress step per name. The map comes from preparation, so the folder is not listed again
     * here. The first failure returns false after cleaning up.
     */
    private static boolean restorePicturesFromGoogleDrive() {
        Set<String> remotePictureFileNames = mRemotePictureFiles.keySet();
        for (String remotePictureFileName : remotePictureFileNames) {
            File pictureFile = AttachmentHelper.getPictureFile(remotePictureFileName);
            // An existing local file is kept as it is, with no size or content check, and takes no
            // progress step.
            if (!pictureFile.exists()) {
                try {
                    String remoteFileId = mRemotePictureFiles.get(remotePictureFileName);
                    // A null ID writes nothing but still takes a progress step.
                    if (remoteFileId != null) {
                        try (FileOutputStream outputStream = new FileOutputStream(pictureFile)) {
                            mGoogleDriveService.files().get(remoteFileId).executeMediaAndDownloadTo(outputStream);
                        }
                    }
                    ProgressDialogHelper.incrementProgress();
                } catch (Exception exception) {
                    // A partly written file would count as restored next time.
                    pictureFile.delete();
                    showErrorDialog(R.string.restore_unknown_error, exception);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Same as restorePicturesFromGoogleDrive for the names in mRemotePDFFiles, writing to the PDF
     * attachment files.
     */
    private static boolean restorePDFsFromGoogleDrive() {
        Set<String> remotePDFFileNames = mRemotePDFFiles.keySet();
        for (String remotePDFFileName : remotePDFFileNames) {
            File pdfFile = AttachmentHelper.getPDFFile(remotePDFFileName);
            if (!pdfFile.exists()) {
                try {
                    String remoteFileId = mRemotePDFFiles.get(remotePDFFileName);
                    if (remoteFileId != null) {
                        try (FileOutputStream outputStream = new FileOutputStream(pdfFile)) {
                            mGoogleDriveService.files().get(remoteFileId).executeMediaAndDownloadTo(outputStream);
                        }
                    }
                    ProgressDialogHelper.incrementProgress();
                } catch (Exception exception) {
                    // A partly written file would count as restored next time.
                    pdfFile.delete();
                    showErrorDialog(R.string.restore_unknown_error, exception);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shared failure path for both operations. The progress dialog is dismissed on the calling
     * thread, and the message dialog is posted to the main looper so background tasks can call
     * this. A non-null exception's message is logged at debug level with the app name as tag,
     * using an empty string when the message is null.
     */
    private static void showErrorDialog(int messageId, Exception exception) {
        ProgressDialogHelper.dismissProgressDialog();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AlertDialog alertDialog = new AlertDialog(messageId);
                alertDialog.show();
            }
        });
        if (exception != null) {
            Log.d(SharedApplication.getContext().getString(R.string.app_name), (exception.getMessage() != null ? exception.getMessage() : ""));
        }
    }

    /**
     * Called from the restore preparation task: shows this device's app version next to the
     * backup's, then the version error text. The refusal itself is decided by database version in
     * the caller.
     */
    private static void showAppVersionErrorDialog(String remoteAppVersion) {
        Context context = SharedApplication.getContext();

        SpannableStringBuilder builder = getBuilder(R.string.backup_this_device).append("\n");
        builder.append(context.getString(R.string.backup_app_version)).append(": ").append(getAppVersion()).append("\n\n");

        builder.append(getBuilder(R.string.backup_the_selected_backup)).append("\n");
        builder.append(context.getString(R.string.backup_app_version)).append(": ").append(remoteAppVersion).append("\n\n");
        builder.append(context.getString(R.string.restore_version_error));

        AlertDialog alertDialog = new AlertDialog(builder);
        // This is called from a background task, so the dialog is shown on the main thread.
        new Handler(Looper.getMainLooper()).post(alertDialog::show);
    }

    /**
     * newFileCount is the estimated number of new attachments to upload.
     */
    private static void showBackupElementsDialog(int newFileCount, final String backupFolderId) {
        // Runs on the main thread from the final backup dialog's click. Backup starts the same
        // upload task as the direct path; cancel starts nothing.
        String text = SharedApplication.getContext().getString(R.string.new_attachments) + ": " + newFileCount;

        AlertDialog alertDialog = new AlertDialog(text);
        alertDialog.setPositiveButton(R.string.backup, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new AsyncTaskBackupToGoogleDrive().execute(backupFolderId);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel);
        alertDialog.show();
    }
}
