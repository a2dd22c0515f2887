package dk.velvatec.sewingpatterns.lite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import dk.velvatec.patterns.shared.R;

/** Reads what a screen shows, as a person would see it. */
public final class Screen {

    private Screen() {}

    /** Runs what the main looper has queued, then lays the window out again. */
    public static void idle(View root) {
        ShadowLooper.idleMainLooper();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    /** The title of the toolbar that is shown on top. */
    public static String title(View root) {
        List<View> toolbars = find(root, R.id.toolbar);
        return String.valueOf(((Toolbar) toolbars.get(toolbars.size() - 1)).getTitle());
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
