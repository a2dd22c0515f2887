/*
 * A test helper that plays a user on the Patterns tab and reads back what the screen and the
 * database show. The constructor launches the activity and switches to the tab. The instance
 * methods find the list on top, find a row by its headline by scrolling four positions at a time,
 * and then tap, type, rate, toggle, pick or drag. Each ends by idling, so the next lookup sees the
 * result. The static helpers store patterns, fabrics and categories through the app's own helpers
 * and read single columns back with raw SQL, with no activity needed.
 */
package dk.velvatec.sewingpatterns.lite;

import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.SortOrder;
import dk.velvatec.patterns.shared.helpers.CategoryHelper;
import dk.velvatec.patterns.shared.helpers.PatternHelper;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.Pattern;
import dk.velvatec.patterns.shared.model.PatternFabric;
import dk.velvatec.sewingpatterns.lite.app.LiteActivity;

/** A user on the Patterns tab (taps on menu items, rows and dialog buttons), what the screen shows, and stored rows. */
final class PatternSteps {

    /**
     * Field initialisers run before the constructor body, so activity and root already exist when
     * the constructor switches tab.
     */
    final LiteActivity activity = Screen.launch().get();
    final View root = activity.getWindow().getDecorView();

    PatternSteps() {
        TabSteps.tab(activity, R.id.action_patterns);
    }

    void idle() {
        Screen.idle(root);
    }

    /** Taps a toolbar menu item of the screen on top. */
    void menu(int itemId) {
        Screen.menu(root, itemId);
    }

    /** Opens the search field of the screen on top and types the text. */
    void search(String text) {
        SearchView search = (SearchView) Screen.toolbar(root).getMenu().findItem(R.id.menu_search).getActionView();
        // Expands the search view so the query goes into an open field. Passing false to setQuery
        // changes the text without submitting it.
        search.setIconified(false);
        search.setQuery(text, false);
        // The list filters on a thread of its own, then publishes on the main looper.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        idle();
    }

    /** The list of the screen on top. */
    RecyclerView list() {
        // Lists are scanned from the last one found. A list whose parent is a listitem sits inside
        // a row and is skipped, so the outer list of the top screen is returned.
        List<View> lists = Screen.find(root, R.id.recyclerview);
        for (int i = lists.size() - 1; i >= 0; i--) {
            if (((View) lists.get(i).getParent()).getId() != R.id.listitem) {
                return ((DragListView) lists.get(i)).getRecyclerView();
            }
        }
        throw new AssertionError("no list");
    }

    /** The headlines the list on top shows, in order. */
    List<String> listed() {
        return Screen.texts(list(), R.id.headline_text);
    }

    /** The row of the list on top whose headline is the given text, scrolled into view. */
    View row(String headline) {
        RecyclerView list = list();
        // Only the rows currently laid out are checked. The loop scrolls four positions on and
        // idles until the item count is passed; with 10 items it checks after scrolling to 0, 4
        // and 8, then stops.
        for (int position = 0; position < list.getAdapter().getItemCount(); position += 4) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.headline_text);
                // Rows without a headline view are skipped, and the headline is trimmed before
                // comparing.
                if (text != null && headline.equals(text.getText().toString().trim())) {
                    return list.getChildAt(i);
                }
            }
            list.scrollToPosition(position + 4);
            idle();
        }
        throw new AssertionError("no row " + headline);
    }

    void tap(String headline) {
        row(headline).performClick();
        idle();
    }

    /** Taps the row's first button (Delete in Edit mode). */
    void tapButton(String headline) {
        row(headline).findViewById(R.id.action_button1).performClick();
        idle();
    }

    /** Types text into a row's field and leaves the field, as a user does. */
    void type(String headline, String text) {
        Screen.type(row(headline), text);
    }

    String value(String headline) {
        View row = row(headline);
        TextView field = row.findViewById(R.id.edit_text);
        // Uses the row's edit field when it has one and otherwise its detail text. A row with
        // neither throws a NullPointerException.
        return (field != null ? field : (TextView) row.findViewById(R.id.detail_text)).getText().toString();
    }

    void rate(String headline, float rating) {
        ((RatingBar) row(headline).findViewById(R.id.rating_bar)).setRating(rating);
        idle();
    }

    void toggle(String headline) {
        row(headline).findViewById(R.id.switch_compat).performClick();
        idle();
    }

    /** Turns the wheels of the picker dialog shown last to the given positions and taps OK. */
    void pick(int... positions) {
        Screen.pick(positions);
        idle();
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the dialog shown last. */
    void dialogButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Drags a tile of the list on top onto another tile, finger down, moving and up. */
    void drag(String from, String to) {
        // Both centres are in window coordinates, the same space that the activity's touch
        // dispatch uses.
        float[] start = centre(row(from));
        float[] end = centre(row(to));
        touch(MotionEvent.ACTION_DOWN, start[0], start[1]);
        // Ten evenly spaced moves; step 5 lands halfway between the two centres.
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, start[0] + (end[0] - start[0]) * step / 10, start[1] + (end[1] - start[1]) * step / 10);
        }
        touch(MotionEvent.ACTION_UP, end[0], end[1]);
        // Two seconds of main-looper time let the drop settle and its delayed posts run before the
        // list is read again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        idle();
    }

    private static float[] centre(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // A 200 by 100 view at window position (0, 300) gives a centre of (100, 350).
        return new float[] {location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event is new, with its down time equal to its event time and no meta state. The 50
        // ms idle advances the clock and runs posted work between events.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** The pattern names the whole screen shows, in order. */
    List<String> grid() {
        // Unlike listed(), this searches the whole window, not just the list on top.
        return Screen.texts(root, R.id.headline_text);
    }

    /** Stores a pattern with its categories and fabrics as the app's Add screen does. */
    static Pattern save(Pattern pattern, List<Category> categories, PatternFabric... fabrics) {
        // Categories are added to the pattern before the save so that they are stored with it.
        for (Category category : categories) {
            pattern.addCategory(category);
        }
        // Only the fabric list is filled; the other lists are passed empty.
        PatternHelper.savePattern(pattern, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(asList(fabrics)),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        return pattern;
    }

    static Pattern save(String model, float rating, float skillLevel, List<Category> categories, PatternFabric... fabrics) {
        Pattern pattern = new Pattern();
        pattern.setModel(model);
        pattern.setRating(rating);
        pattern.setSkillLevel(skillLevel);
        return save(pattern, categories, fabrics);
    }

    static Pattern save(String model) {
        // Stores a pattern with only a model: rating and skill level 0, no categories and no
        // fabrics.
        return save(model, 0f, 0f, new ArrayList<>());
    }

    static PatternFabric fabric(int elasticity, int width, int yardage, int weight) {
        PatternFabric fabric = new PatternFabric();
        fabric.setElasticity(elasticity);
        fabric.setWidth(width);
        fabric.setYardage(yardage);
        fabric.setWeight(weight);
        return fabric;
    }

    static Category category(String name) {
        // Matches the exact name and returns the first match. The category must already exist,
        // seeded or saved earlier, or an AssertionError is thrown.
        for (Category category : CategoryHelper.fetchAll(SortOrder.Alphabetical)) {
            if (name.equals(category.getName())) {
                return category;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /** Stores a subcategory as the Categories tab does. */
    static Category subcategory(String name, Category main) {
        // Id 0 with the main category's id as parent. The new row is then looked up by name, so
        // the returned object carries the id assigned by the save.
        CategoryHelper.saveCategory(new Category(0, main.getId(), name, 0, 0), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        return category(name);
    }

    /** One column of a query's rows. */
    static List<String> rows(String sql, String... args) {
        List<String> values = new ArrayList<>();
        // Binds args to the query's ? placeholders and reads only the first column as text. The
        // try-with-resources closes the cursor even if reading fails.
        try (Cursor cursor = SharedApplication.getDBHelper().getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }
}
