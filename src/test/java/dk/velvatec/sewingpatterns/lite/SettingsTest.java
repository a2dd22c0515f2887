/*
 * Tests the Settings tab and the help of each screen through TabSteps. Each test starts
 * LiteActivity, moves to a tab, taps rows or turns picker wheels, then checks the row's detail
 * text against the matching column of the settings table. The small helpers keep each test a plain
 * list of user steps. assertHelp is reused across screens and closes its dialog, so a walk over
 * many screens can go on.
 */
package dk.velvatec.sewingpatterns.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.sewingpatterns.lite.app.LiteActivity;

/** The Settings tab, as a user works it, and the help dialog of each screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Starts the app and switches to the Settings tab; every settings test begins here.
     */
    private static LiteActivity settings() {
        LiteActivity activity = TabSteps.start();
        TabSteps.tab(activity, R.id.action_settings);
        return activity;
    }

    /**
     * The detail text under the row with this headline, which is the value the row shows.
     */
    private static String shown(Activity activity, String headline) {
        return ((TextView) TabSteps.row(activity, headline).findViewById(R.id.detail_text)).getText().toString();
    }

    /**
     * The column name is put into the query as given.
     */
    private static String setting(String column) {
        return TabSteps.value("SELECT " + column + " FROM settings");
    }

    /**
     * Taps the switch inside the row, not the row itself.
     */
    private static void toggle(Activity activity, String headline) {
        TabSteps.tap(activity, headline, R.id.switch_compat);
    }

    private static boolean helpItemShown(Activity activity) {
        return TabSteps.toolbar(activity).getMenu().findItem(R.id.menu_help).isVisible();
    }

    @Test
    public void pictureQualityIsPickedAndStored() {
        LiteActivity activity = settings();
        TabSteps.tap(activity, "Picture quality");
        TabSteps.pick(activity, 2);

        // Position 2 is stored as 2 and shown as High.
        assertEquals("2", setting("picturequality"));
        assertEquals("High", shown(activity, "Picture quality"));
    }

    @Test
    public void fabricMeasureUnitIsPickedAndStored() {
        LiteActivity activity = settings();
        TabSteps.tap(activity, "Fabric measure unit");
        TabSteps.pick(activity, 1);

        assertEquals("1", setting("fabricmeasureunit"));
        assertEquals("Inches", shown(activity, "Fabric measure unit"));
    }

    @Test
    public void weightMeasureUnitIsPickedAndStored() {
        LiteActivity activity = settings();
        TabSteps.tap(activity, "Weight measure unit");
        TabSteps.pick(activity, 1);

        assertEquals("1", setting("weightmeasureunit"));
        assertEquals("oz/yd²", shown(activity, "Weight measure unit"));
    }

    @Test
    public void defaultFabricWidthIsPickedInCentimetresAndInInches() {
        LiteActivity activity = settings();
        TabSteps.tap(activity, "Default fabric width");
        // Wheels (1, 8) store 140 and show 140 cm. After the unit is switched to inches, the same
        // positions store 44 and show 44 in, so the wheels' meaning follows the unit.
        TabSteps.pick(activity, 1, 8);
        assertEquals("140", setting("defaultfabricwidth"));
        assertEquals("140 cm", shown(activity, "Default fabric width"));

        TabSteps.tap(activity, "Fabric measure unit");
        TabSteps.pick(activity, 1);
        TabSteps.tap(activity, "Default fabric width");
        TabSteps.pick(activity, 1, 8);
        assertEquals("44", setting("defaultfabricwidth"));
        assertEquals("44 in", shown(activity, "Default fabric width"));
    }

    @Test
    public void colourModeBringsTheActivityBackInNightOrDayMode() {
        LiteActivity activity = settings();
        TabSteps.tap(activity, "Color mode");
        // Picking position 2 recreates the activity. The old one is destroyed and
        // SharedApplication.getActivity returns a new one in night mode, which needs an idle
        // before its views are read.
        TabSteps.pick(activity, 2);

        LiteActivity night = (LiteActivity) SharedApplication.getActivity();
        assertNotSame(activity, night);
        assertTrue(activity.isDestroyed());
        Screen.idle(TabSteps.root(night));
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals("Settings", Screen.title(TabSteps.root(night)));
        assertEquals("Dark", shown(night, "Color mode"));

        TabSteps.tap(night, "Color mode");
        // Position 1 brings day mode back, again in a new activity, and is stored as 1.
        TabSteps.pick(night, 1);
        LiteActivity day = (LiteActivity) SharedApplication.getActivity();
        assertNotSame(night, day);
        assertEquals(Configuration.UI_MODE_NIGHT_NO, day.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals("1", setting("colormode"));
    }

    @Test
    public void showCountPutsCountsInTheListTitles() {
        // One pattern linked to Dresses is added first, so the Patterns title shows a count of 1
        // next to the 15 categories.
        TabSteps.addPattern("Wrap dress", TabSteps.categoryId("Dresses"));
        LiteActivity activity = settings();
        toggle(activity, "Show count");

        assertEquals("1", setting("showcount"));
        TabSteps.tab(activity, R.id.action_categories);
        assertEquals("Categories (15)", Screen.title(TabSteps.root(activity)));
        TabSteps.tab(activity, R.id.action_patterns);
        assertEquals("Patterns (1)", Screen.title(TabSteps.root(activity)));
    }

    @Test
    public void showHelpTakesHelpItemsAndButtonsAwayAndBack() {
        LiteActivity activity = settings();
        // Show help starts on. One toggle turns it off (stored as 0), hides the help menu item on
        // both tabs and leaves the Details row's help button without an image. A second toggle
        // brings both back.
        toggle(activity, "Show help");
        assertEquals("0", setting("showhelp"));
        assertFalse(helpItemShown(activity));
        TabSteps.tab(activity, R.id.action_categories);
        assertFalse(helpItemShown(activity));
        TabSteps.tap(activity, "Dresses");
        assertNull(((ImageView) TabSteps.row(activity, "Details").findViewById(R.id.help_button)).getDrawable());

        TabSteps.tab(activity, R.id.action_settings);
        toggle(activity, "Show help");
        assertTrue(helpItemShown(activity));
        TabSteps.tab(activity, R.id.action_categories);
        assertTrue(helpItemShown(activity));
        assertNotNull(((ImageView) TabSteps.row(activity, "Details").findViewById(R.id.help_button)).getDrawable());
    }

    @Test
    public void rateTheAppOpensTheStoreListing() {
        LiteActivity activity = settings();
        // The Rate item starts an ACTION_VIEW intent for the store listing of this app's package.
        TabSteps.menu(activity, R.id.menu_rate_app);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=dk.velvatec.sewingpatterns.lite", intent.getDataString());
    }

    /** Taps Help on the screen on top: a dialog titled as the screen shows its help text. */
    private static void assertHelp(Activity activity, int helpText) {
        // The title is read before the dialog opens, since the dialog then covers the screen.
        String title = Screen.title(TabSteps.root(activity));
        TabSteps.menu(activity, R.id.menu_help);
        AlertDialog dialog = TabSteps.dialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // startsWith allows more text after the screen's help string; on failure the message names
        // the screen and shows the text.
        assertTrue(title + ": " + message, message.startsWith(activity.getString(helpText)));
        // The positive button closes the dialog so the next step acts on the screen again.
        TabSteps.press(activity, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void helpOnEachScreenShowsThatScreensHelp() {
        // The walk starts on Categories, the first tab; each back step closes the screen just
        // opened so the next menu acts on the right toolbar.
        LiteActivity activity = TabSteps.start();
        assertHelp(activity, R.string.help_category_list);
        TabSteps.menu(activity, R.id.menu_edit);
        assertHelp(activity, R.string.help_category_list_edit);
        TabSteps.back(activity);
        TabSteps.menu(activity, R.id.menu_add);
        assertHelp(activity, R.string.help_category_edit);
        TabSteps.back(activity);
        TabSteps.tap(activity, "Coats");
        assertHelp(activity, R.string.help_category);
        TabSteps.menu(activity, R.id.menu_edit);
        assertHelp(activity, R.string.help_category_edit);
        // Main category opens the category picker from the edit form.
        TabSteps.tap(activity, "Main category");
        assertHelp(activity, R.string.help_pick_categories);
        TabSteps.back(activity);
        TabSteps.back(activity);

        TabSteps.tab(activity, R.id.action_patterns);
        assertHelp(activity, R.string.help_pattern_list);
        TabSteps.menu(activity, R.id.menu_filter);
        assertHelp(activity, R.string.help_pattern_filter);
        TabSteps.back(activity);
        TabSteps.menu(activity, R.id.menu_add);
        assertHelp(activity, R.string.help_pattern_edit);
        // The first action button of the Fabrics row opens the fabric form.
        TabSteps.tap(activity, "Fabrics", R.id.action_button1);
        assertHelp(activity, R.string.help_pattern_fabric_edit);
        TabSteps.back(activity);
        TabSteps.back(activity);

        TabSteps.tab(activity, R.id.action_settings);
        assertHelp(activity, R.string.help_settings_general);
    }
}
