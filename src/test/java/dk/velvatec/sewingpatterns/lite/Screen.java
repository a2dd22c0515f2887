/*
 * Test helpers that act on and read the view tree of LiteActivity under Robolectric. Every action
 * idles the main looper and lays the window out again at 1080×1920, so later reads see its result.
 * Reads walk only visible views, depth first. The screen on top is taken to be the last matching
 * toolbar in that order.
 */
package dk.velvatec.sewingpatterns.lite;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.sewingpatterns.lite.app.LiteActivity;

/** Reads what a screen shows, as a person would see it. */
public final class Screen {

    private Screen() {}

    /**
     * Starts the app on its fresh database, as a new process would. Robolectric keeps static state between tests:
     * earlier tests' dialog fragments and unsaved fabric are dropped, AppCompat forgets their activities (so a night
     * mode change recreates this test's only), and FileProvider forgets the earlier tests' folders.
     */
    public static ActivityController<LiteActivity> launch() {
        // Pops until none is left, however many earlier tests stacked.
        while (SharedApplication.getTopDialogFragment() != null) {
            SharedApplication.popDialogFragment();
        }
        SharedApplication.setUnsavedPatternFabric(null);
        try {
            // Both statics are private, so they are reached by reflection; their types differ, so
            // each is cleared as a Map or else as a Collection.
            for (Field field : new Field[]{AppCompatDelegate.class.getDeclaredField("sActivityDelegates"),
                    FileProvider.class.getDeclaredField("sCache")}) {
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else {
                    ((Collection<?>) value).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            // A field that cannot be found or read stops the test here.
            throw new IllegalStateException(e);
        }
        // setup() takes the activity through create, start and resume before the first idle.
        ActivityController<LiteActivity> controller = Robolectric.buildActivity(LiteActivity.class).setup();
        idle(controller.get().getWindow().getDecorView());
        return controller;
    }

    /** Runs what the main looper has queued, then lays the window out again. */
    public static void idle(View root) {
        ShadowLooper.idleMainLooper();
        // Exact specs give a fixed 1080×1920 window, so list rows are laid out and bound for that
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The second idle runs work posted during measure and layout.
        ShadowLooper.idleMainLooper();
    }

    /** The toolbar of the screen on top: the last one shown under root. */
    public static Toolbar toolbar(View root) {
        List<View> toolbars = find(root, R.id.toolbar);
        // The last visible toolbar in depth-first order stands for the top screen; with none
        // visible, get(-1) throws.
        return (Toolbar) toolbars.get(toolbars.size() - 1);
    }

    /** The title of the toolbar that is shown on top. */
    public static String title(View root) {
        return String.valueOf(toolbar(root).getTitle());
    }

    /** Taps an item of the top toolbar's menu. */
    public static void menu(View root, int itemId) {
        // Flags of 0 make this a plain tap on the item.
        toolbar(root).getMenu().performIdentifierAction(itemId, 0);
        idle(root.getRootView());
    }

    /** Types into the row's text field, then leaves the field, as a user does. */
    public static void type(View row, String text) {
        EditText field = row.findViewById(R.id.edit_text);
        // Focus is taken and then cleared so code that reacts to the field losing focus runs, as
        // it would when the user moves on.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
        idle(row.getRootView());
    }

    /** Turns the wheels of the picker dialog shown last to the given positions, first wheel first, and taps OK. */
    public static void pick(int... positions) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] wheels = {R.id.picker1, R.id.picker2, R.id.picker3};
        // Only three wheels exist; more than three positions run past the array.
        for (int i = 0; i < positions.length; i++) {
            ((NumberPicker) dialog.findViewById(wheels[i])).setValue(positions[i]);
        }
        // After OK only the looper is idled, with no new layout pass.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the shown views with the given id, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : find(root, id)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The shown views with the given id, in layout order. */
    public static List<View> find(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        // A view that is not VISIBLE hides its whole subtree, so rows of hidden screens are
        // skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A parent is added before its children, giving layout order from top to bottom.
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }
}
