/*
 * Drives the Patterns tab as a user would. Each test seeds rows with the static save helpers,
 * opens the app through a new PatternSteps, and works menus, fields, pickers, dialogs and rows. It
 * then checks two things: what the screen shows (titles, grid, listed rows) and what the database
 * holds, read back through rows(). Sort order and filter are stored too, so several tests check
 * the stored value as well as the grid.
 */
package dk.velvatec.sewingpatterns.lite;

import static dk.velvatec.sewingpatterns.lite.PatternSteps.category;
import static dk.velvatec.sewingpatterns.lite.PatternSteps.fabric;
import static dk.velvatec.sewingpatterns.lite.PatternSteps.rows;
import static dk.velvatec.sewingpatterns.lite.PatternSteps.save;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.SortOrder;
import dk.velvatec.patterns.shared.helpers.PatternFilterHelper;
import dk.velvatec.patterns.shared.model.PatternFabric;
import dk.velvatec.patterns.shared.model.PatternFilter;
import dk.velvatec.patterns.shared.model.Settings;

/** The jobs of the Patterns tab, run through LiteActivity as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class PatternsTest {

    /**
     * Names of the categories that at least one pattern links to, each listed once however many
     * patterns link it, sorted by name; an empty list means no pattern links any category.
     */
    private static final String LINKED_CATEGORIES = "SELECT name FROM category WHERE _id IN (SELECT categoryid FROM patterncategory) ORDER BY name";

    @Test
    public void gridListsTheStoredPatterns() {
        // Coat is saved before Apron, so the expected Apron, Coat shows the grid sorts by name,
        // not by save order.
        save("Coat");
        save("Apron");
        PatternSteps user = new PatternSteps();

        assertEquals("Patterns", Screen.title(user.root));
        assertEquals(asList("Apron", "Coat"), user.grid());
    }

    @Test
    public void searchFindsPatternsByTheirTextsIncludingOneAddedWhileTheGridWasShown() {
        save("Apron");
        PatternSteps user = new PatternSteps();
        // The second pattern goes in through the form while the grid is up, so the search must
        // also find rows stored after the grid was first filled.
        user.menu(R.id.menu_add);
        user.type("Model", "Blouse");
        user.type("Notions", "Zipper");
        user.menu(R.id.menu_done);

        // "zip" matches only the Notions text of Blouse and "APR" matches the model Apron in
        // another case, so search covers more than the model and ignores case.
        user.search("zip");
        assertEquals(asList("Blouse"), user.grid());
        user.search("APR");
        assertEquals(asList("Apron"), user.grid());
    }

    @Test
    public void addPatternStoresItsDetailsAndCategories() {
        PatternSteps user = new PatternSteps();
        user.menu(R.id.menu_add);
        assertEquals("Add pattern", Screen.title(user.root));
        user.type("Model", "Blouse 101");
        user.type("Source", "Burda 3/2020");
        user.type("Size", "38-44");
        user.type("Notions", "6 buttons");
        user.type("Notes", "Lined");
        user.rate("Skill level", 3f);
        user.rate("Rating", 4.5f);
        // Dresses is tapped before Blouses yet the value reads "Blouses, Dresses", so picked names
        // are shown sorted; the first Done closes the category picker and the second saves the
        // pattern.
        user.tap("Categories");
        user.tap("Dresses");
        user.tap("Blouses");
        user.menu(R.id.menu_done);
        assertEquals("Blouses, Dresses", user.value("Categories"));
        user.menu(R.id.menu_done);

        // The ratings come back as REAL, hence 3.0 and 4.5 in the joined row.
        assertEquals(asList("Blouse 101|Burda 3/2020|38-44|6 buttons|Lined|3.0|4.5"),
                rows("SELECT model || '|' || source || '|' || size || '|' || notions || '|' || notes || '|' || skilllevel || '|' || rating FROM pattern"));
        assertEquals(asList("Blouses", "Dresses"), rows(LINKED_CATEGORIES));
        assertEquals(asList("Blouse 101"), user.grid());
    }

    @Test
    public void theTenthPatternIsAddedAndTheEleventhRefused() {
        // Nine are stored directly, so the form's add still succeeds at a count of nine and brings
        // it to ten.
        for (int i = 1; i <= 9; i++) {
            save("Pattern " + i);
        }
        PatternSteps user = new PatternSteps();
        user.menu(R.id.menu_add);
        user.type("Model", "Pattern 10");
        user.menu(R.id.menu_done);
        assertEquals(asList("10"), rows("SELECT COUNT(*) FROM pattern"));

        // At ten, Add shows the limit dialog instead of the form: the title stays Patterns and the
        // count stays 10.
        user.menu(R.id.menu_add);
        assertTrue(user.dialog().isShowing());
        assertEquals(user.activity.getString(R.string.lite_pattern_limit_reached),
                ((TextView) user.dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(user.activity.getString(R.string.lite_pattern_limit),
                ((TextView) user.dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("Patterns", Screen.title(user.root));
        assertEquals(asList("10"), rows("SELECT COUNT(*) FROM pattern"));
    }

    @Test
    public void tappingATileShowsThePattern() {
        save("Blouse", 4f, 2f, asList(category("Blouses")));
        PatternSteps user = new PatternSteps();
        user.tap("Blouse");

        assertEquals("Blouse", Screen.title(user.root));
        // listed() gives the row headlines in screen order; Attachments, Details and Fabrics sit
        // among the field rows as section headers.
        assertEquals(asList("Attachments", "Details", "Model", "Skill level", "Rating", "Categories", "Fabrics"), user.listed());
        assertEquals("Blouses", user.value("Categories"));
    }

    @Test
    public void editPatternChangesItsDetailsAndCategories() {
        save("Blouse", 0f, 0f, asList(category("Blouses")));
        PatternSteps user = new PatternSteps();
        user.tap("Blouse");
        user.menu(R.id.menu_edit);
        assertEquals("Edit pattern", Screen.title(user.root));
        user.type("Model", "Silk blouse");
        user.rate("Rating", 5f);
        user.tap("Categories");
        // Tapping Blouses again clears it and Shirts is added, so only Shirts stays linked; the
        // two Dones close the picker and then save the pattern.
        user.tap("Blouses");
        user.tap("Shirts");
        user.menu(R.id.menu_done);
        user.menu(R.id.menu_done);

        // After saving, the pattern screen's title follows the new model name.
        assertEquals("Silk blouse", Screen.title(user.root));
        assertEquals(asList("Silk blouse|5.0"), rows("SELECT model || '|' || rating FROM pattern"));
        assertEquals(asList("Shirts"), rows(LINKED_CATEGORIES));
    }

    @Test
    public void deletePatternRemovesItAndItsCategoryLinks() {
        save("Apron");
        save("Blouse", 0f, 0f, asList(category("Blouses")));
        PatternSteps user = new PatternSteps();
        user.tap("Blouse");
        user.menu(R.id.menu_delete);
        // The positive button confirms the delete; an empty LINKED_CATEGORIES then shows the
        // pattern's link rows were removed with it.
        user.dialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Patterns", Screen.title(user.root));
        assertEquals(asList("Apron"), user.grid());
        assertEquals(asList("Apron"), rows("SELECT model FROM pattern"));
        assertEquals(emptyList(), rows(LINKED_CATEGORIES));
    }

    @Test
    public void dragInEditModeStoresTheUserDefinedOrder() {
        save("Coat");
        save("Apron");
        save("Blouse");
        PatternSteps user = new PatternSteps();
        user.menu(R.id.menu_sort);
        // User-defined order starts as the save order Coat, Apron, Blouse; dragging Coat onto
        // Blouse's place gives Apron, Blouse, Coat.
        user.pick(SortOrder.UserDefined.getInt());
        user.menu(R.id.menu_edit);
        user.drag("Coat", "Blouse");
        assertEquals(asList("Apron", "Blouse", "Coat"), user.listed());
        user.menu(R.id.menu_done);

        assertEquals(asList("Apron", "Blouse", "Coat"), user.grid());
        // After Done the stored sequence numbers run 1, 2, 3 in the dragged order.
        assertEquals(asList("Apron:1", "Blouse:2", "Coat:3"), rows("SELECT model || ':' || sequenceno FROM pattern ORDER BY sequenceno"));
    }

    @Test
    public void userDefinedOrderPickedInEditModeLetsTheRowsBeDragged() {
        save("Coat");
        save("Apron");
        save("Blouse");
        PatternSteps user = new PatternSteps();
        // Same drag as above, but edit mode is entered before the sort order is switched, so
        // switching inside edit mode must make the rows draggable.
        user.menu(R.id.menu_edit);
        user.menu(R.id.menu_sort);
        user.pick(SortOrder.UserDefined.getInt());
        user.drag("Coat", "Blouse");
        user.menu(R.id.menu_done);

        assertEquals(asList("Apron:1", "Blouse:2", "Coat:3"), rows("SELECT model || ':' || sequenceno FROM pattern ORDER BY sequenceno"));
    }

    @Test
    public void headerButtonsKeepTheirOwnIconAndActionAfterScrolling() {
        PatternSteps user = new PatternSteps();
        user.menu(R.id.menu_add);
        // 150 lines of Notes make the form far taller than the 1920-pixel window Screen.idle lays
        // out, so there is room to scroll.
        user.type("Notes", String.join("", Collections.nCopies(150, "line\n")));
        // Scrolling down hands the row of the Attachments header (Camera, PDF) on to the Fabrics header (Add).
        for (int step = 0; step < 30; step++) {
            // 30 steps of 200 pixels move up to 6000 pixels, idling after each so rows are bound
            // as they come into view.
            user.list().scrollBy(0, 200);
            user.idle();
        }

        View fabrics = user.row("Fabrics");
        // Constant states are compared because each getDrawable call may hand back a different
        // Drawable object for the same image.
        assertEquals(ContextCompat.getDrawable(SharedApplication.getContext(), R.drawable.ic_action_add_dark).getConstantState(),
                ((ImageButton) fabrics.findViewById(R.id.action_button1)).getDrawable().getConstantState());
        // No started activity after this click shows the row no longer carries an Attachments
        // action.
        fabrics.findViewById(R.id.action_button2).performClick();
        assertNull(shadowOf(user.activity).getNextStartedActivity());
    }

    @Test
    public void deleteSeveralInEditModeRemovesThemOnDone() {
        save("Apron");
        save("Blouse");
        save("Coat");
        PatternSteps user = new PatternSteps();
        user.menu(R.id.menu_edit);
        assertEquals("Edit patterns", Screen.title(user.root));
        // In edit mode the row buttons only take rows off the list; the count stays 3 until Done
        // deletes them.
        user.tapButton("Apron");
        user.tapButton("Coat");
        assertEquals(asList("Blouse"), user.listed());
        assertEquals(asList("3"), rows("SELECT COUNT(*) FROM pattern"));
        user.menu(R.id.menu_done);

        assertEquals(asList("Blouse"), user.grid());
        assertEquals(asList("Blouse"), rows("SELECT model FROM pattern"));
    }

    @Test
    public void filterByTextRatingsAndAllCategoriesShowsTheFilterOverTheGrid() {
        // The first float is the rating and the second the skill level. Summer dress (4, 2) passes
        // rating min 3 and skill max 3. Winter (2, 2) fails the rating and Gala (5, 5) the skill
        // level. Party dress lacks Blouses, and Tee lacks "dress".
        save("Summer dress", 4f, 2f, asList(category("Dresses"), category("Blouses")));
        save("Winter dress", 2f, 2f, asList(category("Dresses"), category("Blouses")));
        save("Gala dress", 5f, 5f, asList(category("Dresses"), category("Blouses")));
        save("Party dress", 5f, 2f, asList(category("Dresses")));
        save("Tee", 4f, 2f, asList(category("Blouses")));
        PatternSteps user = new PatternSteps();
        user.menu(R.id.menu_filter);
        assertEquals("Filter patterns", Screen.title(user.root));
        user.type("Model", "dress");
        user.rate("Skill level max", 3f);
        user.rate("Rating min", 3f);
        user.tap("Categories");
        user.tap("Blouses");
        user.tap("Dresses");
        // The first Done closes the category picker, the toggle makes every picked category
        // required, and the second Done applies the filter.
        user.menu(R.id.menu_done);
        user.toggle("Match all categories");
        user.menu(R.id.menu_done);

        assertEquals(asList("Current filter:\n\nModel contains 'dress', Skill level is at most 3.0, Rating is at least 3.0, Category contains 'Blouses' and 'Dresses'"),
                Screen.texts(user.root, R.id.filter_text));
        assertEquals(asList("Summer dress"), user.grid());
        // The stored filter row holds the limits as REAL and the match-all flag as 1.
        assertEquals(asList("dress|3.0|3.0|1"), rows("SELECT model || '|' || skilllevelmax || '|' || ratingmin || '|' || matchallcategories FROM patternfilter"));
    }

    @Test
    public void filterByFabricRangesPickedOnTheWheels() {
        // Each fabric differs from Cotton dress's in one argument, in the order the filter limits
        // name them, and each difference lies beyond its limit. Plain has no fabric and is left
        // out as well.
        save("Jersey top", 0f, 0f, emptyList(), fabric(30, 150, 200, 150));
        save("Linen shirt", 0f, 0f, emptyList(), fabric(0, 140, 200, 150));
        PatternFabric velvet = fabric(0, 150, 350, 150);
        // Velvet skirt must still be left out once an alternative yardage is set.
        velvet.setAlternativeYardage(400);
        save("Velvet skirt", 0f, 0f, emptyList(), velvet);
        save("Wool coat", 0f, 0f, emptyList(), fabric(0, 150, 200, 450));
        save("Cotton dress", 0f, 0f, emptyList(), fabric(0, 150, 200, 150));
        save("Plain");
        PatternSteps user = new PatternSteps();
        user.menu(R.id.menu_filter);
        user.tap("Elasticity max");
        // The wheel positions read back in the filter text: 10 as 10 %, (1, 9) as 145 cm, (3, 0)
        // as 3.00 m and (4, 0, 0) as 400 g/m².
        user.pick(10);
        user.tap("Width min");
        user.pick(1, 9);
        user.tap("Yardage max");
        user.pick(3, 0);
        user.tap("Weight max");
        user.pick(4, 0, 0);
        user.menu(R.id.menu_done);

        assertEquals(asList("Current filter:\n\nElasticity is at most 10 %, Width is at least 145 cm, Yardage is at most 3.00 m, Weight is at most 400 g/m²"),
                Screen.texts(user.root, R.id.filter_text));
        assertEquals(asList("Cotton dress"), user.grid());
    }

    @Test
    public void clearFilterListsEveryPatternAgain() {
        save("Apron");
        save("Blouse");
        // The filter is stored before the app starts, so the grid must apply a filter it finds
        // already saved.
        PatternFilter filter = SharedApplication.getDBHelper().getPatternFilter();
        filter.setModel("apr");
        PatternFilterHelper.updatePatternFilter(filter);
        PatternSteps user = new PatternSteps();
        assertEquals(asList("Apron"), user.grid());

        user.menu(R.id.menu_clear_filter);
        assertEquals(asList("Apron", "Blouse"), user.grid());
        assertEquals(emptyList(), Screen.texts(user.root, R.id.filter_text));
        // Clearing keeps the single filter row and resets its model rather than deleting the row.
        assertEquals(asList(""), rows("SELECT model FROM patternfilter"));
    }

    @Test
    public void sortOrdersTheGridByNameByRecencyAndByUserOrder() {
        save("Coat");
        save("apron");
        save("Blouse");
        // Update dates are set by hand so the recency order is fixed: Blouse newest, then Coat,
        // then apron.
        SharedApplication.getDBHelper().getWritableDatabase().execSQL(
                "UPDATE pattern SET updatedate = CASE model WHEN 'Blouse' THEN 3000 WHEN 'Coat' THEN 2000 ELSE 1000 END");
        PatternSteps user = new PatternSteps();
        // Name order ignores case, so apron sorts first despite its lower-case letter.
        assertEquals(asList("apron", "Blouse", "Coat"), user.grid());

        user.menu(R.id.menu_sort);
        user.pick(SortOrder.MostRecent.getInt());
        assertEquals(asList("Blouse", "Coat", "apron"), user.grid());
        user.menu(R.id.menu_sort);
        user.pick(SortOrder.UserDefined.getInt());
        // With nothing dragged, user-defined order follows the save order Coat, apron, Blouse, and
        // the last pick is kept in Settings.
        assertEquals(asList("Coat", "apron", "Blouse"), user.grid());
        assertEquals(SortOrder.UserDefined, Settings.getInstance().getPatternSortOrder());
    }

    @Test
    public void mostRecentPutsANewlyAddedThenANewlyEditedPatternFirst() throws InterruptedException {
        save("Apron");
        PatternSteps user = new PatternSteps();
        user.menu(R.id.menu_sort);
        user.pick(SortOrder.MostRecent.getInt());
        // The short sleeps keep the times stored for the new and the edited pattern later than the
        // earlier ones, so the recency order has no ties.
        Thread.sleep(5);
        user.menu(R.id.menu_add);
        user.type("Model", "Blouse");
        user.menu(R.id.menu_done);
        assertEquals(asList("Blouse", "Apron"), user.grid());

        Thread.sleep(5);
        user.tap("Apron");
        user.menu(R.id.menu_edit);
        user.type("Model", "Apron 2");
        user.menu(R.id.menu_done);
        // Back leaves the pattern screen for the grid, and the idle lets the grid refresh before
        // it is read.
        user.activity.onBackPressed();
        user.idle();
        assertEquals(asList("Apron 2", "Blouse"), user.grid());
    }

    @Test
    public void addPatternWithAFabricStoresTheFabricWithThePattern() {
        PatternSteps user = new PatternSteps();
        user.menu(R.id.menu_add);
        user.type("Model", "Shirt");
        // The Fabrics button opens the Add fabric form; the first Done closes it and the second
        // saves the pattern, and the join then finds the fabric linked to it.
        user.tapButton("Fabrics");
        assertEquals("Add fabric", Screen.title(user.root));
        user.type("Fabric type", "Poplin");
        user.menu(R.id.menu_done);
        user.menu(R.id.menu_done);

        assertEquals(asList("Shirt|Poplin"), rows("SELECT p.model || '|' || f.type FROM pattern p JOIN patternfabric f ON f.patternid = p._id"));
    }
}
