/*
 * Static helpers that drive the started LiteActivity as a user would, and seed or read the
 * database behind it. Each UI step acts on views under the window's decor view, then calls
 * Screen.idle on that root so queued work has run before the caller checks anything. row finds a
 * list item by its headline, and the tap and type steps build on it. insert and value go straight
 * to SharedApplication's database helper, and addCategory and addPattern fill fixed columns
 * through insert.
 */
package dk.velvatec.sewingpatterns.lite;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.sewingpatterns.lite.app.LiteActivity;

/** A user's steps on the Categories and Settings tabs (taps, typing, dialogs), and the rows behind them. */
final class TabSteps {

    private TabSteps() {}

    static LiteActivity start() {
        return Screen.launch().get();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * setSelectedItemId selects the item as a tap would and runs the navigation listener; the idle
     * lets the new tab settle.
     */
    static void tab(Activity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
        Screen.idle(root(activity));
    }

    static void back(Activity activity) {
        activity.onBackPressed();
        Screen.idle(root(activity));
    }

    /** The toolbar of the screen on top. */
    static Toolbar toolbar(Activity activity) {
        return Screen.toolbar(root(activity));
    }

    static void menu(Activity activity, int itemId) {
        Screen.menu(root(activity), itemId);
    }

    /** The shown row (list item) with the given headline; the one on top when several show it. */
    static View row(Activity activity, String headline) {
        // Keeps the last match, not the first, so when several rows share the headline, the one
        // Screen.find yields last wins. The text is trimmed, so a row shown as "Vest " matches
        // "Vest".
        View found = null;
        for (View view : Screen.find(root(activity), R.id.headline_text)) {
            if (headline.equals(((TextView) view).getText().toString().trim())) {
                found = view;
            }
        }
        if (found == null) {
            throw new AssertionError("No row " + headline + " in " + Screen.texts(root(activity), R.id.headline_text));
        }
        // Climbs from the headline's TextView to its list item. A headline outside any listitem
        // view climbs past the top and fails with a cast or null error, not the AssertionError
        // above.
        while (found.getId() != R.id.listitem) {
            found = (View) found.getParent();
        }
        return found;
    }

    static void tap(Activity activity, String headline) {
        row(activity, headline).performClick();
        Screen.idle(root(activity));
    }

    /** Taps a button of the row with the given headline. */
    static void tap(Activity activity, String headline, int buttonId) {
        row(activity, headline).findViewById(buttonId).performClick();
        Screen.idle(root(activity));
    }

    /** Types into the text field of the row with the given headline, then leaves the field. */
    static void type(Activity activity, String headline, String text) {
        Screen.type(row(activity, headline), text);
    }

    /** The alert dialog on top, or null when none shows. */
    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog stays recorded after it is dismissed, hence the isShowing check; a
        // showing dialog of another type makes the cast throw.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static void press(Activity activity, int which) {
        // which is one of DialogInterface's BUTTON_ constants; with no dialog showing, dialog() is
        // null and this throws NullPointerException.
        dialog().getButton(which).performClick();
        Screen.idle(root(activity));
    }

    /** Turns the picker dialog's wheels to the given positions, first wheel first, and presses OK. */
    static void pick(Activity activity, int... positions) {
        Screen.pick(positions);
        Screen.idle(root(activity));
    }

    /** Lets the main looper run until the condition holds (work handed to other threads included). */
    static void waitFor(Activity activity, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms (about 5 seconds) without failing, so the caller's
        // next assertion reports a condition that never held. The real sleep lets other threads
        // work, and idle runs what they posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            Screen.idle(root(activity));
        }
    }

    /** Inserts a row of test data: column, value, column, value... Returns its id. */
    static long insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments come in column, value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException. All but byte arrays are stored as text: 99 goes in as
        // "99" for SQLite's column affinity to convert, and a null value goes in as the string
        // "null", not SQL NULL.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof byte[]) {
                values.put((String) columnsAndValues[i], (byte[]) value);
            } else {
                values.put((String) columnsAndValues[i], String.valueOf(value));
            }
        }
        return SharedApplication.getDBHelper().getWritableDatabase().insert(table, null, values);
    }

    /** The first column of the query's first row, or null when it has no row. */
    static String value(String sql, Object... args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        try (Cursor cursor = SharedApplication.getDBHelper().getReadableDatabase().rawQuery(sql, strings)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    static long categoryId(String name) {
        // With no category of that name, value gives null and parseLong throws
        // NumberFormatException; with several, the query's first row wins.
        return Long.parseLong(value("SELECT _id FROM category WHERE name = ?", name));
    }

    /** Adds a category under the given main category id (-999 for the top level). */
    static long addCategory(String name, long mainCategoryId) {
        return insert("category", "name", name, "maincategoryid", mainCategoryId, "sequenceno", 99, "updatedate", 1);
    }

    /** Adds a pattern linked to the given category. */
    static long addPattern(String model, long categoryId) {
        long id = insert("pattern", "model", model, "source", "Burda", "sequenceno", 1, "updatedate", 1);
        insert("patterncategory", "patternid", id, "categoryid", categoryId);
        return id;
    }
}
