/*
 * Checks a fresh start of LiteActivity: Categories is the first screen, with 15 headline rows.
 * Selecting the bottom navigation items switches the title to Patterns and then Settings, with an
 * idle after each so the new screen is laid out.
 */
package dk.velvatec.sewingpatterns.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.sewingpatterns.lite.app.LiteActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsSeededCategoriesAndTabsSwitch() {
        LiteActivity activity = Robolectric.buildActivity(LiteActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Screen.idle(root);

        assertEquals("Categories", Screen.title(root));
        assertEquals(15, Screen.texts(root, R.id.headline_text).size());

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.action_patterns);
        Screen.idle(root);
        // startsWith leaves room for a count after the title, as Show count adds.
        assertTrue(Screen.title(root).startsWith("Patterns"));

        navigation.setSelectedItemId(R.id.action_settings);
        Screen.idle(root);
        assertEquals("Settings", Screen.title(root));
    }
}
