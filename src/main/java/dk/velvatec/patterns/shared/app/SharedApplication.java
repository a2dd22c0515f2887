/*
 * Process-wide holder for state shared between the activity, its fragments and helpers. It keeps
 * the database helper, the current activity, one listener and one pending value for each picker
 * flow, unsaved yarn and fabric objects, a thumbnail byte cache and the stack of open dialog
 * fragments. All of these live in static fields, so each value is shared across the process and a
 * setter replaces whatever was stored before. onCreate fills in the database helper and the
 * application context, and getDBHelper and getContext depend on that. It also answers which
 * database file to use, whether a uri needs the storage permission, and whether dark mode is in
 * effect.
 */
package dk.velvatec.patterns.shared.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import dk.velvatec.patterns.shared.enums.AppType;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.helpers.DatabaseHelper;
import dk.velvatec.patterns.shared.interfaces.AttachmentPickedListener;
import dk.velvatec.patterns.shared.interfaces.PatternFabricAddedListener;
import dk.velvatec.patterns.shared.interfaces.PickCategoriesListener;
import dk.velvatec.patterns.shared.interfaces.YarnAddedListener;
import dk.velvatec.patterns.shared.model.PatternFabric;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.patterns.shared.model.Yarn;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Stack;

public class SharedApplication extends Application {
    /**
     * Keyed by file name; holds thumbnail bytes taken off Thumbnail objects by storeThumbnailData
     * until retrieveThumbnailData moves them back.
     */
    private static final HashMap<String, byte[]> mThumbnails = new HashMap<>();

    /**
     * Mirrors the dialog fragments added by SharedActivity.pushDialogFragment; its top entry is
     * the dialog that receives back presses and notifications.
     */
    private static final Stack<Fragment> mDialogFragments = new Stack<>();

    /**
     * Stays null unless a subclass assigns it, in which case getDatabaseName picks the knitting
     * database.
     */
    protected static AppType mAppType;
    private static DatabaseHelper mDatabaseHelper;
    private static AttachmentPickedListener mAttachmentPickedListener;
    private static PatternFabricAddedListener mPatternFabricAddedListener;
    private static YarnAddedListener mYarnAddedListener;
    private static AttachmentType mAttachmentType;
    private static SharedActivity mActivity;
    private static PickCategoriesListener mPickCategoriesListener;
    private static Context mApplicationContext;
    /**
     * Starts true; a subclass may set it to false.
     */
    protected static boolean mLiteVersion = true;
    private static PatternFabric mUnsavedPatternFabric;
    private static Yarn mUnsavedYarn;

    public static void setUnsavedPatternFabric(PatternFabric unsavedPatternFabric) {
        mUnsavedPatternFabric = unsavedPatternFabric;
    }

    public static PatternFabric getUnsavedPatternFabric() {
        return mUnsavedPatternFabric;
    }

    public static void setUnsavedYarn(Yarn unsavedYarn) {
        mUnsavedYarn = unsavedYarn;
    }

    public static Yarn getUnsavedYarn() {
        return mUnsavedYarn;
    }

    /**
     * Moves the bytes out of the thumbnail into the cache and leaves the thumbnail's data null; a
     * thumbnail with no data leaves the cache untouched. Example: storing a thumbnail named a.jpg
     * and then retrieving with any Thumbnail named a.jpg gives that object the bytes and removes
     * the entry. A second store under the same name overwrites the first.
     */
    public static void storeThumbnailData(Thumbnail thumbnail) {
        if (thumbnail.getThumbnailData() != null) {
            mThumbnails.put(thumbnail.getFileName(), thumbnail.getThumbnailData());
            thumbnail.setThumbnailData(null);
        }
    }

    /**
     * Hands the cached bytes back and removes the entry, so each stored value can be retrieved
     * only once; with nothing cached, the thumbnail's data is left as it is.
     */
    public static void retrieveThumbnailData(Thumbnail thumbnail) {
        if (mThumbnails.get(thumbnail.getFileName()) != null) {
            thumbnail.setThumbnailData(mThumbnails.get(thumbnail.getFileName()));
            mThumbnails.remove(thumbnail.getFileName());
        }
    }

    public static void pushDialogFragment(DialogFragment fragment) {
        mDialogFragments.push(fragment);
    }

    /**
     * Throws EmptyStackException when the stack is empty; SharedActivity calls it only after
     * getTopDialogFragment has returned a fragment.
     */
    public static void popDialogFragment() {
        mDialogFragments.pop();
    }

    /**
     * Returns null when no dialog is open, and SharedActivity then routes back presses to the
     * current tab instead.
     */
    public static Fragment getTopDialogFragment() {
        if (mDialogFragments.size() > 0) {
            return mDialogFragments.lastElement();
        } else {
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any activity runs, so SharedActivity.onCreate can read settings through
        // getDBHelper.
        mDatabaseHelper = new DatabaseHelper(this);
        mApplicationContext = getApplicationContext();
    }

    @Override
    public void onTerminate() {
        mDatabaseHelper.close();
        super.onTerminate();
    }

    public static void setActivity(SharedActivity activity) {
        mActivity = activity;
    }

    public static SharedActivity getActivity() {
        return mActivity;
    }

    public static void setAttachmentPickedListener(AttachmentPickedListener listener) {
        mAttachmentPickedListener = listener;
    }

    public static AttachmentPickedListener getAttachmentPickedListener() {
        return mAttachmentPickedListener;
    }

    public static void setPatternFabricAddedListener(PatternFabricAddedListener listener) {
        mPatternFabricAddedListener = listener;
    }

    public static PatternFabricAddedListener getPatternFabricAddedListener() {
        return mPatternFabricAddedListener;
    }

    public static void setYarnAddedListener(YarnAddedListener listener) {
        mYarnAddedListener = listener;
    }

    public static YarnAddedListener getYarnAddedListener() {
        return mYarnAddedListener;
    }

    public static void setAttachmentType(AttachmentType attachmentType) {
        mAttachmentType = attachmentType;
    }

    public static AttachmentType getAttachmentType() {
        return mAttachmentType;
    }

    public static void setPickCategoriesListener(PickCategoriesListener listener) {
        mPickCategoriesListener = listener;
    }

    public static PickCategoriesListener getPickCategoriesListener() {
        return mPickCategoriesListener;
    }

    /**
     * Any app type other than SewingPatterns, including null, uses the knitting database file.
     */
    public static String getDatabaseName() {
        return mAppType == AppType.SewingPatterns ? "SewingPatterns.db" : "KnittingPatterns.db";
    }

    /**
     * Replaces the helper made in onCreate without closing it.
     */
    public static void setDBHelper(DatabaseHelper dbHelper) {
        mDatabaseHelper = dbHelper;
    }

    public static DatabaseHelper getDBHelper() {
        return mDatabaseHelper;
    }

    public static Context getContext() {
        return mApplicationContext;
    }

    /**
     * An item id that is not in the menu is ignored.
     */
    public static void setMenuItemVisible(Menu menu, int itemId, boolean visible) {
        var item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    public static AppType getAppType() {
        return mAppType;
    }

    /**
     * An item id that is not in the menu is ignored.
     */
    public static void setMenuItemEnabled(Menu menu, int itemId, boolean enabled) {
        var item = menu.findItem(itemId);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    public static boolean isLiteVersion() {
        return mLiteVersion;
    }

    // The uri needs a permission when it can't be opened without one
    private static boolean isUriRequiresPermissions(Context context, Uri uri) {
        // The stream is opened only as a probe and is closed at once by try-with-resources. Any
        // exception, not just a security error, is taken to mean the permission is needed.
        try (InputStream ignored = context.getContentResolver().openInputStream(uri)) {
            return false;
        } catch(Exception exception) {
            return true;
        }
    }

    /**
     * Returns true only on API 23 or later, when the permission is not granted and the uri can't
     * be opened. Below API 23 permissions are granted at install time, so no runtime request is
     * made.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && isUriRequiresPermissions(context, uri);
    }

    /**
     * System mode reads the night bits of the current configuration. Light is never dark, and any
     * other color mode, such as Dark, counts as dark. Example: with System set and night bits
     * equal to UI_MODE_NIGHT_YES, this returns true.
     */
    public static boolean isDarkMode() {
        var settings = SharedApplication.getDBHelper().getSettings();
        switch (settings.getColorMode()) {
            case System:
                var currentMode = SharedApplication.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                return currentMode == Configuration.UI_MODE_NIGHT_YES;

            case Light:
                return false;

            default:
                return true;
        }
    }
}
