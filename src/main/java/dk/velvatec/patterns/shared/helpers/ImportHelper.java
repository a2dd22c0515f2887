/*
 * Imports an iOS app's backup folder into the local database, replacing what is there.
 * prepareForOperation asks the user to confirm and opens the system folder picker.
 * performOperation takes the chosen tree URI, copies the app-specific .sqlite file from that
 * folder into internal storage, opens the copy read-only and shows a dialog comparing local and
 * imported counts. Confirming runs AsyncTaskImportFromiOS, which clears the local database and
 * attachments, then walks categories, patterns, their fabrics or yarns and each attached
 * thumbnail, mapping source Z_PK keys to new local ids. The static fields carry the open source
 * database, the folder and those key maps between these steps.
 */
package dk.velvatec.patterns.shared.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.LongSparseArray;

import androidx.documentfile.provider.DocumentFile;

import com.google.api.client.util.IOUtils;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AppType;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.enums.RequestCode;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.Constants;
import dk.velvatec.patterns.shared.model.Pattern;
import dk.velvatec.patterns.shared.model.PatternFabric;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.patterns.shared.model.Yarn;
import dk.velvatec.patterns.shared.views.AlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * All state is static and shared, so a new call to performOperation replaces the folder and
 * database handle used by any earlier call.
 */
public class ImportHelper {

    //region private members

    private static SQLiteDatabase mDatabase;
    /**
     * Folder tree chosen by the user. The database copy is found in it by name, and the picture
     * and PDF files named after ZCLOUDKITRECORDNAME are copied out of it by AttachmentHelper.
     */
    private static DocumentFile mImportFolder;
    /**
     * Maps a source ZCATEGORY Z_PK to the local category id returned by updateCategory. It is
     * filled in the first pass of importCategories and read by that method's second pass and by
     * importPatternCategories.
     */
    private static final LongSparseArray<Long> mCategories = new LongSparseArray<Long>();
    /**
     * Maps a source ZPATTERN Z_PK to the local pattern id. importPatternCategories resolves the
     * join table through it, so patterns must be imported before pattern categories.
     */
    private static final LongSparseArray<Long> mPatterns = new LongSparseArray<Long>();

    //endregion

    //region Private Initialize methods

    // Data shown in the final import dialog:
    //
    // This Device:
    // - Categories: #
    // - Patterns: #
    // - Attachments: #
    //
    // Import Folder:
    // - Folder: #
    // - Categories: #
    // - Patterns: #
    // - Attachments: #

    private static SpannableStringBuilder getDeviceData() {

        // Builds the "This Device" block of the confirmation message from the current local
        // counts, one "label: count" line each for categories, patterns and attachments (thumbnail
        // rows). These counts are read before clearDatabase runs, so they show what the import
        // will remove.
        Context context = SharedApplication.getContext();
        SpannableStringBuilder deviceData = getBuilder(R.string.backup_this_device);
        deviceData.append("\n");
        
        deviceData.append(context.getString(R.string.categories));
        deviceData.append(": ");
        deviceData.append(String.valueOf(SharedApplication.getDBHelper().getCategoryCount()));
        deviceData.append("\n");

        deviceData.append(context.getString(R.string.patterns));
        deviceData.append(": ");
        deviceData.append(String.valueOf(SharedApplication.getDBHelper().getPatternCount()));
        deviceData.append("\n");

        deviceData.append(context.getString(R.string.attachments));
        deviceData.append(": ");
        deviceData.append(String.valueOf(SharedApplication.getDBHelper().getThumbnailCount()));
        deviceData.append("\n");

        return deviceData;
    }

    /**
     * Builds the import-folder block from the selected folder's name and the row counts in the
     * opened copy. getCount reads mDatabase, so the copy must already be open; performOperation
     * ensures this by opening it before calling showFinalImportDialog.
     */
    private static SpannableStringBuilder getImportFolderData() {

        Context context = SharedApplication.getContext();
        SpannableStringBuilder data = getBuilder(R.string.ios_data);
        data.append("\n");

        data.append(context.getText(R.string.folder));
        data.append(": ");
        data.append(mImportFolder.getName());
        data.append("\n");

        data.append(context.getString(R.string.categories));
        data.append(": ");
        data.append(String.valueOf(getCount("ZCATEGORY")));
        data.append("\n");

        data.append(context.getString(R.string.patterns));
        data.append(": ");
        data.append(String.valueOf(getCount("ZPATTERN")));
        data.append("\n");

        data.append(context.getString(R.string.attachments));
        data.append(": ");
        data.append(String.valueOf(getCount("ZTHUMBNAIL")));
        data.append("\n");

        return data;
    }

    /**
     * Starts a builder with the given resource text. getText, unlike getString, keeps any styling
     * in the resource, and a SpannableStringBuilder preserves it through later appends.
     */
    private static SpannableStringBuilder getBuilder(int textID) {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(SharedApplication.getContext().getText(textID));
        return builder;
    }

    //endregion

    //region Internal operations

    public static void prepareForOperation(final RequestCode requestCode) {

        // Only ImportFromiOS is handled; any other request code does nothing.
        if (requestCode == RequestCode.ImportFromiOS)
            showInitialDialog(requestCode, R.string.import_message);
    }

    /**
     * Shows the intro message. Continue launches the system folder picker with the request code's
     * int value, so the activity's result for that code carries the tree URI. Cancel only closes
     * the dialog and changes no state.
     */
    private static void showInitialDialog(final RequestCode requestCode, int resourceID) {

        AlertDialog initialDialog = new AlertDialog(resourceID);
        initialDialog.setPositiveButton(R.string.action_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // ACTION_OPEN_DOCUMENT_TREE grants access to a whole folder, which is needed
                // because the database file and every attachment file are read from that same
                // folder.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                SharedApplication.getActivity().startActivityForResult(intent, requestCode.getInt());
            }
        });
        initialDialog.setNegativeButton(R.string.cancel);
        initialDialog.show();
    }

    /**
     * Name of the database file looked for in the chosen folder: "SewingPatterns.sqlite" for the
     * sewing app type, "KnittingPatterns.sqlite" for any other type. The local copy uses the same
     * name, which is how deleteLocalDatabaseCopy finds it again.
     */
    private static String getDatabaseFileName() {
        return SharedApplication.getAppType() == AppType.SewingPatterns ? "SewingPatterns.sqlite" : "KnittingPatterns.sqlite";
    }

    /**
     * Runs after the folder is picked: it resolves the tree, opens a read-only local copy of the
     * folder's database and asks the user to confirm. Any exception on the way ends in the folder
     * error dialog, and no import starts. For example, findFile returns null when the folder has
     * no file with the expected name, and getUri then throws. SQLite can also fail to open a copy
     * that is empty or damaged.
     */
    public static void performOperation(final RequestCode requestCode, final Uri uri) {

        if (requestCode == RequestCode.ImportFromiOS) {

            // we need access to all files inside the selected folder
            mImportFolder = DocumentFile.fromTreeUri(SharedApplication.getContext(), uri);
            try {
                // A copy opened for an import that was cancelled at the confirm dialog is still open.
                if (mDatabase != null && mDatabase.isOpen())
                    mDatabase.close();
                // open a local copy of the database file
                DocumentFile databaseFile = mImportFolder.findFile(getDatabaseFileName());
                // SQLiteDatabase needs a file path, and a document URI has none. The file is
                // therefore copied into getFilesDir first and opened from there read-only, since
                // the import only reads from it.
                mDatabase = SQLiteDatabase.openDatabase(createLocalDatabaseCopy(databaseFile.getUri(), getDatabaseFileName()).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                // The counts for the dialog are read here, from the copy just opened.
                showFinalImportDialog();
            } catch (Exception e) {
                showErrorDialog(R.string.import_folder_error, e);
            }
        }
    }

    /**
     * Copies the document at databaseUri into the app's files directory under databaseFileName and
     * returns that File. FileOutputStream truncates any earlier copy. Open and copy errors are
     * only printed, so the File is returned even when it is empty or partly written. The later
     * openDatabase call is what fails in that case, which triggers the error dialog in
     * performOperation.
     */
    private static File createLocalDatabaseCopy(Uri databaseUri, String databaseFileName) {

        File localDatabase = new File(SharedApplication.getContext().getFilesDir(), databaseFileName);
        InputStream is = null;
        FileOutputStream os = null;

        try {
            os = new FileOutputStream(localDatabase);

            is = SharedApplication.getActivity().getContentResolver().openInputStream(databaseUri);
            // openInputStream can return null. Nothing is copied then, and the file stays empty
            // because FileOutputStream has already truncated it.
            if(is != null)
                IOUtils.copy(is, os);

        } catch (FileNotFoundException e) {
            System.out.println("File not found" + e);
        } catch (IOException e) {
            System.out.println("Exception while writing file " + e);
        } finally {
            // close streams
            try {
                // os stays null when the FileOutputStream constructor threw, so this check keeps
                // the finally block from throwing a NullPointerException.
                if (os != null) {
                    os.flush();
                    os.close();
                }

            } catch (IOException e) {
                System.out.println("Error while closing stream: " + e);
            }
        }

        return localDatabase;
    }

    /**
     * Removes the internal copy after a successful import. It rebuilds the path from
     * getDatabaseFileName, so it must run under the same app type that created the copy.
     * onPostExecute calls it only after mDatabase.close().
     */
    private static void deleteLocalDatabaseCopy() {

        File localDatabase = new File(SharedApplication.getContext().getFilesDir(), getDatabaseFileName());
        if(localDatabase.exists())
            localDatabase.delete();
    }

    /**
     * Imports ZCATEGORY in two passes over the same cursor. The first pass inserts each category,
     * records its new id in mCategories and imports its thumbnails. The second pass sets main
     * categories, which can only happen once every parent has a local id, because a child row may
     * come before its parent. Example: rows 7 (main 3) and 3 arrive in that order and get local
     * ids 15 and 12; the second pass loads category 15 and sets its main id to 12. If anything
     * throws, the method shows an error dialog and returns false.
     */
    private static boolean importCategories() {

        try (Cursor cursor = mDatabase.rawQuery("SELECT * FROM ZCATEGORY", null)) {
            if (cursor.moveToFirst()) {
                do {
                    // import all iOS categories
                    long importedId = cursor.getLong(cursor.getColumnIndexOrThrow("Z_PK"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("ZNAME"));
                    int sequenceNo = cursor.getInt(cursor.getColumnIndexOrThrow("ZSEQUENCENO"));
                    long updateDate = cursor.getLong(cursor.getColumnIndexOrThrow("ZUPDATEDATE"));

                    // The id passed is 0L. The value returned by updateCategory is what gets
                    // recorded as the local id.
                    Category category = new Category(0L, Constants.NoValue, name, sequenceNo, updateDate);
                    long categoryId = SharedApplication.getDBHelper().updateCategory(category);
                    mCategories.put(importedId, categoryId);

                    // import thumbnails
                    importThumbnailsForCategory(importedId, categoryId);
                } while (cursor.moveToNext());
            }

            // update main categories
            if (cursor.moveToFirst()) {
                do {
                    long importedCategoryId = cursor.getLong(cursor.getColumnIndexOrThrow("Z_PK"));
                    long importedMainCategoryId = cursor.getLong(cursor.getColumnIndexOrThrow("ZMAINCATEGORY"));
                    // A ZMAINCATEGORY of 0 marks a category with no main category, and such rows
                    // are left as inserted. SQL NULL also counts, since getLong reads it as 0.
                    if (importedMainCategoryId > 0) {

                        // LongSparseArray.get returns null for an unknown key. If a main category
                        // id is missing from the source table, unboxing it into a long throws, and
                        // the catch below shows the generic error and returns false.
                        long categoryId = mCategories.get(importedCategoryId);
                        long mainCategoryId = mCategories.get(importedMainCategoryId);
                        // The category is reloaded from the local database and written back whole,
                        // with only its main category id changed.
                        Category category = SharedApplication.getDBHelper().getCategoryById(categoryId);
                        category.setMainCategoryId(mainCategoryId);
                        SharedApplication.getDBHelper().updateCategory(category);
                    }
                } while (cursor.moveToNext());
            }
            return true;

        } catch (Exception e) {
            showErrorDialog(R.string.import_unknown_error, e);
            return false;
        }
    }

    /**
     * Imports every ZPATTERN row. Shared fields are read first, then the code branches on the app
     * type: sewing patterns get their fabrics, and knitting patterns get converted crochet and
     * knitting measures plus their yarns. Each pattern's thumbnails are imported right after it
     * under its new local id, and the source-to-local id pair is kept in mPatterns. For an app
     * type that is neither, rows are read but nothing is stored. If any row throws, the method
     * shows the error dialog and returns false; patterns already stored before that row remain.
     */
    private static boolean importPatterns() {

        try (Cursor cursor = mDatabase.rawQuery("SELECT * FROM ZPATTERN", null)) {
            if (cursor.moveToFirst()) {
                do {

                    // import all iOS patterns
                    long importedPatternId = cursor.getLong(cursor.getColumnIndexOrThrow("Z_PK"));
                    int rating = cursor.getInt(cursor.getColumnIndexOrThrow("ZRATING"));
                    int sequenceNo = cursor.getInt(cursor.getColumnIndexOrThrow("ZSEQUENCENO"));
                    int skillLevel = cursor.getInt(cursor.getColumnIndexOrThrow("ZSKILLLEVEL"));
                    long updateDate = cursor.getLong(cursor.getColumnIndexOrThrow("ZUPDATEDATE"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("ZMODEL"));
                    // Text columns may be NULL in the source. They are replaced with empty
                    // strings, so the Pattern never receives null for these five fields.
                    if (name == null)
                        name = "";
                    String notes = cursor.getString(cursor.getColumnIndexOrThrow("ZNOTES"));
                    if (notes == null)
                        notes = "";
                    String notions = cursor.getString(cursor.getColumnIndexOrThrow("ZNOTIONS"));
                    if (notions == null)
                        notions = "";
                    String size = cursor.getString(cursor.getColumnIndexOrThrow("ZSIZE"));
                    if (size == null)
                        size = "";
                    String source = cursor.getString(cursor.getColumnIndexOrThrow("ZSOURCE"));
                    if (source == null)
                        source = "";

                    long patternId = 0L;
                    // The app type decides which model fields and which child table are imported.
                    if (SharedApplication.getAppType() == AppType.SewingPatterns) {

                        // Sewing patterns carry none of the crochet or knitting measures, so all
                        // nine of those slots get Constants.NoValue.
                        Pattern pattern = new Pattern(0L, Constants.NoValue, Constants.NoValue, Constants.NoValue, Constants.NoValue,
                                Constants.NoValue, Constants.NoValue, Constants.NoValue, Constants.NoValue, Constants.NoValue,
                                name, notes, notions, rating, sequenceNo, size, skillLevel, source, updateDate);
                        patternId = SharedApplication.getDBHelper().updatePattern(pattern);
                        mPatterns.put(importedPatternId, patternId);

                        // Fabrics are looked up only for sewing patterns, and yarns only for
                        // knitting patterns.
                        importThumbnailsForPattern(importedPatternId, patternId);
                        importPatternFabricsForPattern(importedPatternId, patternId);

                    } else if (SharedApplication.getAppType() == AppType.KnittingPatterns) {

                        // zero values are stored as -999
                        int value = cursor.getInt(cursor.getColumnIndexOrThrow("ZCRAFTRAW"));
                        // Each raw column in this block follows the same rule: 0 becomes
                        // Constants.NoValue, and any other value is kept, so a ZKNITTINGGAUGEROWS
                        // of 24 stays 24. The constructor below takes crochet stitches before
                        // crochet rows, but knitting rows before knitting stitches.
                        int craft = value == 0 ? Constants.NoValue : value;
                        value = cursor.getInt(cursor.getColumnIndexOrThrow("ZCROCHETGAUGECROCHETS"));
                        int crochetGaugeStitches = value == 0 ? Constants.NoValue : value;
                        value = cursor.getInt(cursor.getColumnIndexOrThrow("ZCROCHETGAUGEROWS"));
                        int crochetGaugeRows = value == 0 ? Constants.NoValue : value;
                        value = cursor.getInt(cursor.getColumnIndexOrThrow("ZCROCHETHOOKMAXRAW"));
                        int crochetNeedleSizeMax = value == 0 ? Constants.NoValue : value;
                        value = cursor.getInt(cursor.getColumnIndexOrThrow("ZCROCHETHOOKMINRAW"));
                        int crochetNeedleSizeMin = value == 0 ? Constants.NoValue : value;
                        value = cursor.getInt(cursor.getColumnIndexOrThrow("ZKNITTINGGAUGEROWS"));
                        int knittingGaugeRows = value == 0 ? Constants.NoValue : value;
                        value = cursor.getInt(cursor.getColumnIndexOrThrow("ZKNITTINGGAUGESTITCHES"));
                        int knittingGaugeStitches = value == 0 ? Constants.NoValue : value;
                        value = cursor.getInt(cursor.getColumnIndexOrThrow("ZKNITTINGNEEDLEMAXRAW"));
                        int knittingNeedleSizeMax = value == 0 ? Constants.NoValue : value;
                        value = cursor.getInt(cursor.getColumnIndexOrThrow("ZKNITTINGNEEDLEMINRAW"));
                        int knittingNeedleSizeMin = value == 0 ? Constants.NoValue : value;

                        // import all iOS patterns
                        Pattern pattern = new Pattern(0L, craft, crochetGaugeStitches, crochetGaugeRows, crochetNeedleSizeMax, crochetNeedleSizeMin,
                                knittingGaugeRows, knittingGaugeStitches, knittingNeedleSizeMax, knittingNeedleSizeMin,
                                name, notes, notions, rating, sequenceNo, size, skillLevel, source, updateDate);
                        patternId = SharedApplication.getDBHelper().updatePattern(pattern);
                        mPatterns.put(importedPatternId, patternId);

                        // Thumbnails are imported before yarns, so yarn thumbnails are handled
                        // inside importYarnsForPattern after each yarn gets its id.
                        importThumbnailsForPattern(importedPatternId, patternId);
                        importYarnsForPattern(importedPatternId, patternId);
                    }
                } while (cursor.moveToNext());
            }
            return true;

        } catch (Exception e) {
            showErrorDialog(R.string.import_unknown_error, e);
            return false;
        }
    }

    /**
     * Rebuilds the many-to-many link between patterns and categories from the Z_1PATTERNS join
     * table. Its Z_1CATEGORIES and Z_2PATTERNS columns hold source keys, which are translated
     * through mCategories and mPatterns. This method therefore has to run after importCategories
     * and importPatterns have filled both maps. A key missing from either map gives null to the
     * lookup.
     */
    private static boolean importPatternCategories() {

        try (Cursor cursor = mDatabase.rawQuery("SELECT * FROM Z_1PATTERNS", null)) {
            if (cursor.moveToFirst()) {
                do {
                    long importedCategoryId = cursor.getLong(cursor.getColumnIndexOrThrow("Z_1CATEGORIES"));
                    long importedPatternId = cursor.getLong(cursor.getColumnIndexOrThrow("Z_2PATTERNS"));

                    Pattern pattern = SharedApplication.getDBHelper().getPatternById(mPatterns.get(importedPatternId));
                    Category category = SharedApplication.getDBHelper().getCategoryById(mCategories.get(importedCategoryId));
                    SharedApplication.getDBHelper().addPatternCategory(pattern, category);

                } while (cursor.moveToNext());
            }
            return true;

        } catch (Exception e) {
            showErrorDialog(R.string.import_unknown_error, e);
            return false;
        }
    }

    /**
     * Imports the fabrics of one sewing pattern, linking each to the new local patternId, then
     * imports that fabric's thumbnails under the new fabric id. Exceptions are not caught here.
     * They reach the catch in importPatterns, which stops the whole pattern loop.
     */
    private static void importPatternFabricsForPattern(long importedPatternId, long patternId) {

        // note: pattern fabrics without pattern are not imported
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM ZPATTERNFABRIC WHERE ZPATTERN = " + importedPatternId, null);
        if (cursor.moveToFirst()) {
            do {

                // import all pattern fabrics for current pattern
                long importedPatternFabricId = cursor.getLong(cursor.getColumnIndexOrThrow("Z_PK"));
                // Width and yardage columns are multiplied by 5 on the way in, so a stored ZWIDTH
                // of 30 becomes 150. Elasticity and weight are copied unchanged. Notes and type
                // are passed through without the null-to-empty conversion used for patterns.
                int alternativeWidth = cursor.getInt(cursor.getColumnIndexOrThrow("ZALTERNATIVEWIDTH")) * 5;
                int alternativeYardage = cursor.getInt(cursor.getColumnIndexOrThrow("ZALTERNATIVEYARDAGE")) * 5;
                int elasticity = cursor.getInt(cursor.getColumnIndexOrThrow("ZELASTICITY"));
                int weight = cursor.getInt(cursor.getColumnIndexOrThrow("ZWEIGHT"));
                int width = cursor.getInt(cursor.getColumnIndexOrThrow("ZWIDTH")) * 5;
                int yardage = cursor.getInt(cursor.getColumnIndexOrThrow("ZYARDAGE")) * 5;
                String notes = cursor.getString(cursor.getColumnIndexOrThrow("ZNOTES"));
                String type = cursor.getString(cursor.getColumnIndexOrThrow("ZTYPE"));

                PatternFabric fabric = new PatternFabric(0L, alternativeWidth, alternativeYardage, elasticity,
                        notes, type, weight, width, yardage, patternId);
                // The returned id becomes the owner of this fabric's thumbnails.
                long patternFabricId = SharedApplication.getDBHelper().updatePatternFabric(fabric);

                // import thumbnails
                importThumbnailsForPatternFabric(importedPatternFabricId, patternFabricId);

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Imports the yarns of one knitting pattern, using the same 0-to-NoValue rule as the pattern
     * measures, then imports each yarn's thumbnails under its new id. Exceptions propagate to
     * importPatterns and stop its loop.
     */
    private static void importYarnsForPattern(long importedPatternId, long patternId) {

        // note: yarns without pattern are not imported
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM ZYARN WHERE ZPATTERN = " + importedPatternId, null);
        if (cursor.moveToFirst()) {
            do {
                // import all yarns for current pattern
                long importedYarnId = cursor.getLong(cursor.getColumnIndexOrThrow("Z_PK"));
                int value = cursor.getInt(cursor.getColumnIndexOrThrow("ZBALLQUANTITY"));
                int ballQuantity = value == 0 ? Constants.NoValue : value;
                value = cursor.getInt(cursor.getColumnIndexOrThrow("ZBALLYARDAGE"));
                int ballYardage = value == 0 ? Constants.NoValue : value;
                value = cursor.getInt(cursor.getColumnIndexOrThrow("ZRECOMMENDEDCROCHETGAUGECROCHETS"));
                int crochetGaugeStitches = value == 0 ? Constants.NoValue : value;
                value = cursor.getInt(cursor.getColumnIndexOrThrow("ZRECOMMENDEDCROCHETGAUGEROWS"));
                int crochetGaugeRows = value == 0 ? Constants.NoValue : value;
                value = cursor.getInt(cursor.getColumnIndexOrThrow("ZRECOMMENDEDCROCHETHOOKMAXRAW"));
                int crochetNeedleSizeMax = value == 0 ? Constants.NoValue : value;
                value = cursor.getInt(cursor.getColumnIndexOrThrow("ZRECOMMENDEDCROCHETHOOKMINRAW"));
                int crochetNeedleSizeMin = value == 0 ? Constants.NoValue : value;
                value = cursor.getInt(cursor.getColumnIndexOrThrow("ZRECOMMENDEDKNITTINGGAUGEROWS"));
                int knittingGaugeRows = value == 0 ? Constants.NoValue : value;
                value = cursor.getInt(cursor.getColumnIndexOrThrow("ZRECOMMENDEDKNITTINGGAUGESTITCHES"));
                int knittingGaugeStitches = value == 0 ? Constants.NoValue : value;
                value = cursor.getInt(cursor.getColumnIndexOrThrow("ZRECOMMENDEDKNITTINGNEEDLEMAXRAW"));
                int knittingNeedleSizeMax = value == 0 ? Constants.NoValue : value;
                value = cursor.getInt(cursor.getColumnIndexOrThrow("ZRECOMMENDEDKNITTINGNEEDLEMINRAW"));
                int knittingNeedleSizeMin = value == 0 ? Constants.NoValue : value;
                value = cursor.getInt(cursor.getColumnIndexOrThrow("ZYARNWEIGHTRAW"));
                // The weight column is shifted down by one before the rule applies: a raw 3
                // becomes 2, a raw 1 becomes NoValue, and a raw 0 gives -1.
                int weight = value - 1 == 0 ? Constants.NoValue : value - 1;
                float amount = cursor.getFloat(cursor.getColumnIndexOrThrow("ZBALLWEIGHT"));
                // ZBALLWEIGHT is read as a float and compared with 0.0F. When it is zero, NoValue
                // is widened to a float.
                float ballWeight = amount == 0.0F ? Constants.NoValue : amount;
                String color = cursor.getString(cursor.getColumnIndexOrThrow("ZCOLOR"));
                if (color == null)
                    color = "";
                String fiber = cursor.getString(cursor.getColumnIndexOrThrow("ZFIBER"));
                if (fiber == null)
                    fiber = "";
                String itemNumber = cursor.getString(cursor.getColumnIndexOrThrow("ZITEMNUMBER"));
                if (itemNumber == null)
                    itemNumber = "";
                String name = cursor.getString(cursor.getColumnIndexOrThrow("ZNAME"));
                if (name == null)
                    name = "";
                String notes = cursor.getString(cursor.getColumnIndexOrThrow("ZNOTES"));
                if (notes == null)
                    notes = "";

                // As with Pattern, crochet stitches come before crochet rows here, but knitting
                // rows come before knitting stitches.
                Yarn yarn = new Yarn(0L, ballQuantity, ballWeight, ballYardage, color, fiber, itemNumber, name, notes,
                        crochetGaugeStitches, crochetGaugeRows, crochetNeedleSizeMax, crochetNeedleSizeMin,
                        knittingGaugeRows, knittingGaugeStitches, knittingNeedleSizeMax, knittingNeedleSizeMin,
                        weight, patternId);
                // The new yarn id becomes the owner of the yarn's thumbnails.
                long yarnId = SharedApplication.getDBHelper().updateYarn(yarn);

                // import thumbnails
                importThumbnailsForYarn(importedYarnId, yarnId);

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Returns the row count of a table in the opened copy, or 0 if the cursor has no row. The
     * table name is concatenated into the SQL, so callers pass only the fixed table names used in
     * this class.
     */
    private static int getCount(String table) {

        int count = 0;
        String query = "SELECT COUNT(*) FROM " + table;
        Cursor cursor = mDatabase.rawQuery(query, null);
        if (cursor.moveToFirst())
            count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private static AttachmentType getAttachmentType(Cursor cursor) {

        int columnIndex = cursor.getColumnIndexOrThrow("ZATTACHMENTTYPERAW");
        // The cursor must be positioned on a ZTHUMBNAIL row; getColumnIndexOrThrow throws if the
        // column is missing. The raw int is converted by AttachmentType.fromInt.
        return AttachmentType.fromInt(columnIndex >= 0 ? cursor.getInt(columnIndex) : 0);
    }

    /**
     * Imports the thumbnails owned by one category. Each ZTHUMBNAIL row keeps its sequence number
     * and preview blob, and its file name is looked up in ZPICTURE or ZPDF by the thumbnail key. A
     * Thumbnail is then stored with categoryId in the category owner slot, and AttachmentHelper
     * copies the file from the import folder. Rows of any other type are not stored but still
     * advance progress. The three sibling methods below work the same way and differ only in the
     * query column and the owner slot.
     */
    private static void importThumbnailsForCategory(long importedCategoryId, long categoryId) {

        Cursor cursor = mDatabase.rawQuery("SELECT * FROM ZTHUMBNAIL WHERE ZCATEGORY = " + importedCategoryId, null);
        if (cursor.moveToFirst()) {
            do {

                // import all thumbnails for current category
                long importedThumbnailId = cursor.getLong(cursor.getColumnIndexOrThrow("Z_PK"));
                int sequenceNo = cursor.getInt(cursor.getColumnIndexOrThrow("ZSEQUENCENO"));
                byte[] thumbnailData = cursor.getBlob(cursor.getColumnIndexOrThrow("ZTHUMBNAILDATA"));
                // The blob's first byte is dropped and the rest kept, so a 1000-byte blob yields
                // 999 bytes of preview data. A NULL or empty blob makes this call throw, which
                // ends the calling import step through its catch.
                thumbnailData = Arrays.copyOfRange(thumbnailData, 1, thumbnailData.length);

                String attachmentFile = "";
                int pictureQuality = 0;
                switch (getAttachmentType(cursor)) {

                    case Picture:
                        // Pictures are stored in iOS folder as JPGs
                        Cursor pictureCursor = mDatabase.rawQuery("SELECT * FROM ZPICTURE WHERE ZTHUMBNAIL = " + importedThumbnailId, null);
                        // When no ZPICTURE row matches, the file name stays empty and the quality
                        // stays 0, and the Thumbnail is still stored with those values. Otherwise
                        // the name is ZCLOUDKITRECORDNAME with ".jpg" appended, so a record name
                        // abc gives abc.jpg.
                        if (pictureCursor.moveToFirst()) {
                            attachmentFile = pictureCursor.getString(pictureCursor.getColumnIndexOrThrow("ZCLOUDKITRECORDNAME")) + ".jpg";
                            pictureQuality = pictureCursor.getInt(pictureCursor.getColumnIndexOrThrow("ZPICTUREQUALITYRAW"));
                        }
                        pictureCursor.close();

                        // The slot holding the owner id says what the thumbnail belongs to: first
                        // for categories, third for patterns, sixth for yarns, eighth for pattern fabrics.
                        // The other owner slots stay 0L.
                        Thumbnail picture = new Thumbnail(categoryId, attachmentFile, 0L, sequenceNo,
                                thumbnailData, 0L, AttachmentType.Picture.getInt(), 0L);
                        picture.setPictureQuality(pictureQuality);
                        SharedApplication.getDBHelper().updateThumbnail(picture);
                        // The file is copied only after its row is stored, and it is read from
                        // mImportFolder under the name just built.
                        AttachmentHelper.copyPicture(mImportFolder, attachmentFile);
                        break;

                    case PDF:
                        // PDFs are stored in iOS folder as PDFs
                        Cursor pdfCursor = mDatabase.rawQuery("SELECT * FROM ZPDF WHERE ZTHUMBNAIL = " + importedThumbnailId, null);
                        if (pdfCursor.moveToFirst()) {
                            // Same lookup as for pictures, but with ".pdf" appended and no quality
                            // column.
                            attachmentFile = pdfCursor.getString(pdfCursor.getColumnIndexOrThrow("ZCLOUDKITRECORDNAME")) + ".pdf";
                        }
                        pdfCursor.close();

                        Thumbnail pdf = new Thumbnail(categoryId, attachmentFile, 0L, sequenceNo, thumbnailData,
                                0L, AttachmentType.PDF.getInt(), 0L);
                        SharedApplication.getDBHelper().updateThumbnail(pdf);
                        AttachmentHelper.copyPDF(mImportFolder, attachmentFile);
                        break;

                    default:
                        break;
                }
                // Progress advances by one for each ZTHUMBNAIL row reached, whatever its type.
                // onPreExecute set the maximum from the total of all ZTHUMBNAIL rows.
                ProgressDialogHelper.incrementProgress();

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Same steps as the category version, with patternId in the third slot. importPatterns calls
     * it for both app types.
     */
    private static void importThumbnailsForPattern(long importedPatternId, long patternId) {

        Cursor cursor = mDatabase.rawQuery("SELECT * FROM ZTHUMBNAIL WHERE ZPATTERN = " + importedPatternId, null);
        if (cursor.moveToFirst()) {
            do {

                // import all thumbnails for current pattern
                long importedThumbnailId = cursor.getLong(cursor.getColumnIndexOrThrow("Z_PK"));
                int sequenceNo = cursor.getInt(cursor.getColumnIndexOrThrow("ZSEQUENCENO"));
                byte[] thumbnailData = cursor.getBlob(cursor.getColumnIndexOrThrow("ZTHUMBNAILDATA"));
                thumbnailData = Arrays.copyOfRange(thumbnailData, 1, thumbnailData.length);

                String attachmentFile = "";
                int pictureQuality = 0;
                switch (getAttachmentType(cursor)) {

                    case Picture:
                        // Pictures are stored in iOS folder as JPGs
                        Cursor pictureCursor = mDatabase.rawQuery("SELECT * FROM ZPICTURE WHERE ZTHUMBNAIL = " + importedThumbnailId, null);
                        if (pictureCursor.moveToFirst()) {
                            attachmentFile = pictureCursor.getString(pictureCursor.getColumnIndexOrThrow("ZCLOUDKITRECORDNAME")) + ".jpg";
                            pictureQuality = pictureCursor.getInt(pictureCursor.getColumnIndexOrThrow("ZPICTUREQUALITYRAW"));
                        }
                        pictureCursor.close();

                        Thumbnail picture = new Thumbnail(0L, attachmentFile, patternId, sequenceNo,
                                thumbnailData, 0L, AttachmentType.Picture.getInt(), 0L);
                        picture.setPictureQuality(pictureQuality);
                        SharedApplication.getDBHelper().updateThumbnail(picture);
                        AttachmentHelper.copyPicture(mImportFolder, attachmentFile);
                        break;

                    case PDF:
                        // PDFs are stored in iOS folder as PDFs
                        Cursor pdfCursor = mDatabase.rawQuery("SELECT * FROM ZPDF WHERE ZTHUMBNAIL = " + importedThumbnailId, null);
                        if (pdfCursor.moveToFirst()) {
                            attachmentFile = pdfCursor.getString(pdfCursor.getColumnIndexOrThrow("ZCLOUDKITRECORDNAME")) + ".pdf";
                        }
                        pdfCursor.close();

                        Thumbnail pdf = new Thumbnail(0L, attachmentFile, patternId, sequenceNo,
                                thumbnailData, 0L, AttachmentType.PDF.getInt(), 0L);
                        SharedApplication.getDBHelper().updateThumbnail(pdf);
                        AttachmentHelper.copyPDF(mImportFolder, attachmentFile);
                        break;

                    default:
                        break;
                }
                ProgressDialogHelper.incrementProgress();

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Same steps for fabric thumbnails, with patternFabricId in the last slot. It is reached only
     * for sewing patterns.
     */
    private static void importThumbnailsForPatternFabric(long importedPatternFabricId, long patternFabricId) {

        Cursor cursor = mDatabase.rawQuery("SELECT * FROM ZTHUMBNAIL WHERE ZPATTERNFABRIC = " + importedPatternFabricId, null);
        if (cursor.moveToFirst()) {
            do {

                // import all thumbnails for current pattern fabric
                long importedThumbnailId = cursor.getLong(cursor.getColumnIndexOrThrow("Z_PK"));
                int sequenceNo = cursor.getInt(cursor.getColumnIndexOrThrow("ZSEQUENCENO"));
                byte[] thumbnailData = cursor.getBlob(cursor.getColumnIndexOrThrow("ZTHUMBNAILDATA"));
                thumbnailData = Arrays.copyOfRange(thumbnailData, 1, thumbnailData.length);

                String attachmentFile = "";
                int pictureQuality = 0;
                switch (getAttachmentType(cursor)) {

                    case Picture:
                        // Pictures are stored in iOS folder as JPGs
                        Cursor pictureCursor = mDatabase.rawQuery("SELECT * FROM ZPICTURE WHERE ZTHUMBNAIL = " + importedThumbnailId, null);
                        if (pictureCursor.moveToFirst()) {
                            attachmentFile = pictureCursor.getString(pictureCursor.getColumnIndexOrThrow("ZCLOUDKITRECORDNAME")) + ".jpg";
                            pictureQuality = pictureCursor.getInt(pictureCursor.getColumnIndexOrThrow("ZPICTUREQUALITYRAW"));
                        }
                        pictureCursor.close();

                        Thumbnail picture = new Thumbnail(0L, attachmentFile, 0L, sequenceNo,
                                thumbnailData, 0L, AttachmentType.Picture.getInt(), patternFabricId);
                        picture.setPictureQuality(pictureQuality);
                        SharedApplication.getDBHelper().updateThumbnail(picture);
                        AttachmentHelper.copyPicture(mImportFolder, attachmentFile);
                        break;

                    case PDF:
                        // PDFs are stored in iOS folder as PDFs
                        Cursor pdfCursor = mDatabase.rawQuery("SELECT * FROM ZPDF WHERE ZTHUMBNAIL = " + importedThumbnailId, null);
                        if (pdfCursor.moveToFirst()) {
                            attachmentFile = pdfCursor.getString(pdfCursor.getColumnIndexOrThrow("ZCLOUDKITRECORDNAME")) + ".pdf";
                        }
                        pdfCursor.close();

                        Thumbnail pdf = new Thumbnail(0L, attachmentFile, 0L, sequenceNo,
                                thumbnailData, 0L, AttachmentType.PDF.getInt(), patternFabricId);
                        SharedApplication.getDBHelper().updateThumbnail(pdf);
                        AttachmentHelper.copyPDF(mImportFolder, attachmentFile);
                        break;

                    default:
                        break;
                }
                ProgressDialogHelper.incrementProgress();

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Same steps for yarn thumbnails, with yarnId in the sixth slot. It is reached only for
     * knitting patterns.
     */
    private static void importThumbnailsForYarn(long importedYarnId, long yarnId) {

        Cursor cursor = mDatabase.rawQuery("SELECT * FROM ZTHUMBNAIL WHERE ZYARN = " + importedYarnId, null);
        if (cursor.moveToFirst()) {
            do {

                // import all thumbnails for current yarn
                long importedThumbnailId = cursor.getLong(cursor.getColumnIndexOrThrow("Z_PK"));
                int sequenceNo = cursor.getInt(cursor.getColumnIndexOrThrow("ZSEQUENCENO"));
                byte[] thumbnailData = cursor.getBlob(cursor.getColumnIndexOrThrow("ZTHUMBNAILDATA"));
                thumbnailData = Arrays.copyOfRange(thumbnailData, 1, thumbnailData.length);

                String attachmentFile = "";
                int pictureQuality = 0;
                switch (getAttachmentType(cursor)) {

                    case Picture:
                        // Pictures are stored in iOS folder as JPGs
                        Cursor pictureCursor = mDatabase.rawQuery("SELECT * FROM ZPICTURE WHERE ZTHUMBNAIL = " + importedThumbnailId, null);
                        if (pictureCursor.moveToFirst()) {
                            attachmentFile = pictureCursor.getString(pictureCursor.getColumnIndexOrThrow("ZCLOUDKITRECORDNAME")) + ".jpg";
                            pictureQuality = pictureCursor.getInt(pictureCursor.getColumnIndexOrThrow("ZPICTUREQUALITYRAW"));
                        }
                        pictureCursor.close();

                        Thumbnail picture = new Thumbnail(0L, attachmentFile, 0L, sequenceNo,
                                thumbnailData, yarnId, AttachmentType.Picture.getInt(), 0L);
                        picture.setPictureQuality(pictureQuality);
                        SharedApplication.getDBHelper().updateThumbnail(picture);
                        AttachmentHelper.copyPicture(mImportFolder, attachmentFile);
                        break;

                    case PDF:
                        // PDFs are stored in iOS folder as PDFs
                        Cursor pdfCursor = mDatabase.rawQuery("SELECT * FROM ZPDF WHERE ZTHUMBNAIL = " + importedThumbnailId, null);
                        if (pdfCursor.moveToFirst()) {
                            attachmentFile = pdfCursor.getString(pdfCursor.getColumnIndexOrThrow("ZCLOUDKITRECORDNAME")) + ".pdf";
                        }
                        pdfCursor.close();

                        Thumbnail pdf = new Thumbnail(0L, attachmentFile, 0L, sequenceNo,
                                thumbnailData, yarnId, AttachmentType.PDF.getInt(), 0L);
                        SharedApplication.getDBHelper().updateThumbnail(pdf);
                        AttachmentHelper.copyPDF(mImportFolder, attachmentFile);
                        break;

                    default:
                        break;
                }
                ProgressDialogHelper.incrementProgress();

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Builds the confirmation text on the calling thread while mDatabase is open: local counts,
     * then import-folder counts, then the delete notice. Only the dialog itself is posted to the
     * main looper. Choosing import starts AsyncTaskImportFromiOS. Cancel leaves the copy open, and
     * the next performOperation closes it.
     */
    private static void showFinalImportDialog() {

        final SpannableStringBuilder finalImportMessage = getDeviceData().append("\n\n");
        finalImportMessage.append(getImportFolderData()).append("\n\n");
        finalImportMessage.append(SharedApplication.getContext().getString(R.string.import_delete_data));

        // NOTE: the dialog must be shown on the UI thread, so we post a new runnable
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AlertDialog importDialog = new AlertDialog(finalImportMessage);
                importDialog.setPositiveButton(R.string.import_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // AsyncTask.execute must be called on the UI thread, and this click
                        // handler runs there.
                        new AsyncTaskImportFromiOS().execute();
                    }
                });
                importDialog.setNegativeButton(R.string.cancel);
                importDialog.show();
            }
        };
        mainHandler.post(runnable);
    }

    //endregion

    //region Private Utility methods

    private static void showErrorDialog(int resourceID, Exception exception) {

        // The progress dialog is dismissed on the calling thread before the error is posted,
        // because errors can come from inside the background import while progress is showing.
        ProgressDialogHelper.dismissProgressDialog();

        // NOTE: we may be running on a background thread, not on UI thread so we have to post a new runnable
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AlertDialog exceptionDialog = new AlertDialog(resourceID);
                exceptionDialog.show();
            }
        };
        mainHandler.post(runnable);
        // The message goes to the debug log with the app name as tag. A null message is logged as
        // an empty string, and a null exception is not logged.
        if (exception != null)
            Log.d(SharedApplication.getContext().getString(R.string.app_name), exception.getMessage() != null ? exception.getMessage() : "");
    }

    /**
     * Dismisses progress and shows the given message on the main thread. In this class it is
     * called only from onPostExecute, after a successful import.
     */
    private static void showSuccessDialog(int resourceID) {

        ProgressDialogHelper.dismissProgressDialog();

        // NOTE: the dialog must be shown on the UI thread, so we post a new runnable
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AlertDialog successDialog = new AlertDialog(resourceID);
                successDialog.show();
            }
        };
        mainHandler.post(runnable);
    }

    //endregion

    //region AsyncTaskImportFromiOS class

    private static class AsyncTaskImportFromiOS extends AsyncTask<Void, Void, Void> {

        /**
         * Combined result of the three import steps. It is set in doInBackground and read
         * afterwards in onPostExecute on the UI thread.
         */
        private boolean success =  true;

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the background work. The progress maximum is the number
            // of source thumbnails plus one; the extra step is the increment after all three
            // import steps. For example, 40 thumbnails give a maximum of 41, while the message
            // shows 40.
            int thumbnails = getCount("ZTHUMBNAIL");
            String message = String.format(SharedApplication.getContext().getString(R.string.import_progress_message), String.valueOf(thumbnails));
            ProgressDialogHelper.showProgressDialog(thumbnails + 1, message);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // WRITE TO MAIN DATABASE
            if (ProgressDialogHelper.getProgress() == 0) {
                // The steps run only while progress is still 0, and onPostExecute calls
                // initializeProgress after every run. Local data and pictures are wiped before
                // anything is imported, so a failing step leaves only the rows imported up to that
                // point.
                SharedApplication.getDBHelper().clearDatabase();
                AttachmentHelper.deleteAllPictures();
                success = importCategories();
                // &= does not short-circuit, so importPatterns and importPatternCategories still
                // run after an earlier step fails. success ends true only if all three steps
                // returned true, and each failing step shows its own error dialog.
                success &= importPatterns();
                success &= importPatternCategories();
                // The final step of the maximum set in onPreExecute.
                ProgressDialogHelper.incrementProgress();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the UI thread. The source copy is closed in every case but deleted only on
            // success, so after a failure it stays in the files directory until the next import
            // overwrites it.
            ProgressDialogHelper.initializeProgress();
            mDatabase.close();
            if(success) {
                deleteLocalDatabaseCopy();
                showSuccessDialog(R.string.import_success);
            }

            // Posted whether or not the import succeeded; the local data has been cleared in both
            // cases.
            SharedApplication.getActivity().postNotification(Notification.DatabaseRestored);
        }
    }

    //endregion
}
