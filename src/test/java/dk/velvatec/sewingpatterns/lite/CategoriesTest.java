/*
 * Robolectric tests of the Categories tab. They seed rows through TabSteps, start the activity,
 * work the screen through TabSteps and Screen, and then check both what is shown and the category,
 * pattern and link rows. The seeded top-level categories in SEEDED are the baseline that grids and
 * counts are compared with.
 */
package dk.velvatec.sewingpatterns.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.sewingpatterns.lite.app.LiteActivity;

/** The Categories tab, as a user works it: the grid, search, sort, add, view, edit, delete, rearrange. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * The seeded top-level categories in the grid's alphabetical order; tests compare the grid
     * with this list or index into it.
     */
    private static final List<String> SEEDED = Arrays.asList("Blazers", "Blouses", "Coats", "Dresses", "Jackets",
            "Jeans", "Shirts", "Shorts", "Skirts", "Sportswear", "Sweatshirts", "T-shirts & tops", "Trousers",
            "Tunics", "Underwear");

    /**
     * The headline texts of the root screen from top to bottom, which is the grid's tile order.
     */
    private static List<String> grid(LiteActivity activity) {
        return Screen.texts(TabSteps.root(activity), R.id.headline_text);
    }

    @Test
    public void gridShowsTopLevelCategoriesWithTheirSubtreesPatternCounts() {
        // Dresses gets one pattern directly and one through a new subcategory, and its tile counts
        // both.
        long dresses = TabSteps.categoryId("Dresses");
        TabSteps.addPattern("Wrap dress", dresses);
        TabSteps.addPattern("Maxi dress", TabSteps.addCategory("Maxi dresses", dresses));
        TabSteps.addPattern("Trench coat", TabSteps.categoryId("Coats"));
        LiteActivity activity = TabSteps.start();

        assertEquals(SEEDED, grid(activity));
        // detail_text holds each tile's count line, in the same order as the headlines.
        List<String> counts = Screen.texts(TabSteps.root(activity), R.id.detail_text);
        assertEquals("1 pattern", counts.get(SEEDED.indexOf("Coats")));
        assertEquals("2 patterns", counts.get(SEEDED.indexOf("Dresses")));
        assertEquals("0 patterns", counts.get(SEEDED.indexOf("Jeans")));
    }

    @Test
    public void searchListsCategoriesWhoseNameOrSubcategoryMatches() throws InterruptedException {
        TabSteps.addCategory("Evening gowns", TabSteps.categoryId("Dresses"));
        LiteActivity activity = TabSteps.start();
        SearchView search = (SearchView) TabSteps.toolbar(activity).getMenu().findItem(R.id.menu_search).getActionView();
        search.setIconified(false);

        // SH matches regardless of case: Shirts, Shorts, Sweatshirts and T-shirts & tops.
        search.setQuery("SH", false);
        // Results arrive after the query, so the test waits until the grid shrinks.
        TabSteps.waitFor(activity, () -> grid(activity).size() < SEEDED.size());
        assertEquals(Arrays.asList("Shirts", "Shorts", "Sweatshirts", "T-shirts & tops"), grid(activity));

        // gown matches only the subcategory Evening gowns, so its top-level parent Dresses is the
        // one listed.
        search.setQuery("gown", true);
        TabSteps.waitFor(activity, () -> grid(activity).size() == 1);
        assertEquals(Arrays.asList("Dresses"), grid(activity));
    }

    @Test
    public void eachSortOrderOrdersTheGrid() {
        // Seeded rows number 1..15 in alphabetical order; give three of them the latest dates and last numbers.
        SharedApplication.getDBHelper().getWritableDatabase().execSQL("UPDATE category SET updatedate = 1");
        // With ids 1..15 in alphabetical order, Coats, Jeans and Skirts are ids 3, 6 and 9; they
        // get dates 3, 6 and 9 and sequence numbers 97, 94 and 91.
        SharedApplication.getDBHelper().getWritableDatabase().execSQL(
                "UPDATE category SET updatedate = _id, sequenceno = 100 - _id WHERE name IN ('Coats', 'Jeans', 'Skirts')");
        LiteActivity activity = TabSteps.start();

        TabSteps.menu(activity, R.id.menu_sort);
        // Position 1 sorts by date, newest first: Skirts (9), Jeans (6), Coats (3).
        TabSteps.pick(activity, 1);
        assertEquals(Arrays.asList("Skirts", "Jeans", "Coats"), grid(activity).subList(0, 3));

        TabSteps.menu(activity, R.id.menu_sort);
        // Position 2 sorts by sequence number, so Skirts 91, Jeans 94 and Coats 97 come after the
        // other twelve, and Blazers leads.
        TabSteps.pick(activity, 2);
        assertEquals(Arrays.asList("Skirts", "Jeans", "Coats"), grid(activity).subList(12, 15));
        assertEquals("Blazers", grid(activity).get(0));

        TabSteps.menu(activity, R.id.menu_sort);
        // Position 0 brings back the alphabetical order, which settings stores as 0.
        TabSteps.pick(activity, 0);
        assertEquals(SEEDED, grid(activity));
        assertEquals("0", TabSteps.value("SELECT categorysortorder FROM settings"));
    }

    @Test
    public void addCategoryStoresATopLevelCategoryListsItAndSearchFindsIt() throws InterruptedException {
        LiteActivity activity = TabSteps.start();

        TabSteps.menu(activity, R.id.menu_add);
        assertEquals("Add category", Screen.title(TabSteps.root(activity)));
        TabSteps.type(activity, "Name", "Aprons");
        TabSteps.menu(activity, R.id.menu_done);

        // -999 in maincategoryid marks a top-level category.
        assertEquals("-999", TabSteps.value("SELECT maincategoryid FROM category WHERE name = 'Aprons'"));
        // The new category's sequence number follows the 15 seeded ones.
        assertEquals("16", TabSteps.value("SELECT sequenceno FROM category WHERE name = 'Aprons'"));
        // Aprons sorts first alphabetically, so it leads the grid of 16.
        assertEquals("Aprons", grid(activity).get(0));
        assertEquals(16, grid(activity).size());

        SearchView search = (SearchView) TabSteps.toolbar(activity).getMenu().findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        search.setQuery("apr", true);
        TabSteps.waitFor(activity, () -> grid(activity).size() == 1);
        assertEquals(Arrays.asList("Aprons"), grid(activity));
    }

    @Test
    public void addButtonOfSubcategoriesAddsASubcategory() {
        LiteActivity activity = TabSteps.start();
        TabSteps.tap(activity, "Dresses");

        // The Add screen prefills the main category with Dresses, the last detail text.
        TabSteps.tap(activity, "Subcategories", R.id.action_button1);
        List<String> values = Screen.texts(TabSteps.root(activity), R.id.detail_text);
        assertEquals("Dresses", values.get(values.size() - 1));
        TabSteps.type(activity, "Name", "Maxi dresses");
        TabSteps.menu(activity, R.id.menu_done);

        assertEquals(String.valueOf(TabSteps.categoryId("Dresses")),
                TabSteps.value("SELECT maincategoryid FROM category WHERE name = 'Maxi dresses'"));
        // Back on the Dresses view, the headlines include the section titles, with Maxi dresses
        // under Subcategories.
        assertEquals(Arrays.asList("Attachments", "Details", "Name", "Subcategories", "Maxi dresses", "Patterns"),
                grid(activity));
    }

    @Test
    public void viewShowsPicturesPdfsSubcategoriesAndPatterns() {
        long dresses = TabSteps.categoryId("Dresses");
        TabSteps.addCategory("Maxi dresses", dresses);
        TabSteps.addPattern("Wrap dress", dresses);
        // Thumbnail rows are inserted directly: type 0 is a picture and type 1 a PDF, each with
        // one byte of thumbnail data.
        TabSteps.insert("thumbnail", "categoryid", dresses, "filename", "front.jpg", "sequenceno", 1, "attachmenttype", 0, "thumbnaildata", new byte[] {1});
        TabSteps.insert("thumbnail", "categoryid", dresses, "filename", "guide.pdf", "sequenceno", 2, "attachmenttype", 1, "thumbnaildata", new byte[] {2});
        LiteActivity activity = TabSteps.start();

        TabSteps.tap(activity, "Dresses");

        View root = TabSteps.root(activity);
        assertEquals("Dresses", Screen.title(root));
        assertEquals(Arrays.asList("Attachments", "Details", "Name", "Subcategories", "Maxi dresses", "Patterns", "Wrap dress"),
                grid(activity));
        // The second recyclerview on the screen is the attachment strip, and both thumbnails get a
        // child view.
        DragListView pictures = (DragListView) Screen.find(root, R.id.recyclerview).get(1);
        assertEquals(2, pictures.getRecyclerView().getChildCount());
    }

    @Test
    public void editRenamesAndMovesUnderAMainCategoryPickedInTheTree() {
        LiteActivity activity = TabSteps.start();
        TabSteps.tap(activity, "Dresses");
        TabSteps.menu(activity, R.id.menu_edit);

        TabSteps.type(activity, "Name", "Gowns");
        // Opens the main-category tree; the category being edited, now named Gowns, is left out of
        // it.
        TabSteps.tap(activity, "Main category");
        assertFalse(grid(activity).contains("Gowns"));
        TabSteps.tap(activity, "Coats");
        TabSteps.menu(activity, R.id.menu_done);
        TabSteps.menu(activity, R.id.menu_done);

        assertEquals(String.valueOf(TabSteps.categoryId("Coats")),
                TabSteps.value("SELECT maincategoryid FROM category WHERE name = 'Gowns'"));
        assertEquals("Gowns", Screen.title(TabSteps.root(activity)));
        // The detail texts now read the new name and the new main category.
        assertEquals(Arrays.asList("Gowns", "Coats"), Screen.texts(TabSteps.root(activity), R.id.detail_text));
    }

    @Test
    public void mainCategoryPickerKeepsTheEditedSubtreeOutAndItsIndentationAfterAnAddAndARecreation() {
        TabSteps.addCategory("Trench coats", TabSteps.categoryId("Coats"));
        // The controller is kept here so the test can recreate the activity later.
        ActivityController<LiteActivity> controller = Screen.launch();
        LiteActivity activity = controller.get();
        TabSteps.tap(activity, "Dresses");
        TabSteps.menu(activity, R.id.menu_edit);
        TabSteps.tap(activity, "Main category");

        // Adds a category from inside the picker; the refreshed picker lists it and still leaves
        // Dresses out.
        TabSteps.menu(activity, R.id.menu_add);
        TabSteps.type(activity, "Name", "Capes");
        TabSteps.menu(activity, R.id.menu_done);
        List<String> picker = Screen.texts(AttachmentSteps.top(activity), R.id.headline_text);
        assertTrue(picker.contains("Capes"));
        assertFalse(picker.contains("Dresses"));

        // Recreation rebuilds the screens; Trench coats must keep one indent step of four spaces
        // and not gain a second.
        activity = controller.recreate().get();
        Screen.idle(TabSteps.root(activity));
        assertTrue(grid(activity).contains("    Trench coats"));
        assertFalse(grid(activity).contains("        Trench coats"));
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp-hdpi")
    public void tilesTakeTheirWidthInDpTimesAFractionalDensity() {
        // The expected width is 209 dp times 1.5, which is 313.5, cut to 313 pixels.
        LiteActivity activity = TabSteps.start();

        // 720 dp: three columns of (int) (9 * 720 / 31) = 209 dp, at 1.5 pixels a dp.
        assertEquals(313, Screen.find(TabSteps.root(activity), R.id.image_view).get(0).getLayoutParams().width);
    }

    @Test
    public void editRemovesASubcategoryAndAPatternFromTheCategory() {
        long dresses = TabSteps.categoryId("Dresses");
        long maxi = TabSteps.addCategory("Maxi dresses", dresses);
        long wrap = TabSteps.addPattern("Wrap dress", dresses);
        LiteActivity activity = TabSteps.start();
        TabSteps.tap(activity, "Dresses");
        TabSteps.menu(activity, R.id.menu_edit);

        // In edit mode, action_button1 removes the row from the category.
        TabSteps.tap(activity, "Maxi dresses", R.id.action_button1);
        TabSteps.tap(activity, "Wrap dress", R.id.action_button1);
        TabSteps.menu(activity, R.id.menu_done);

        // The subcategory becomes top level, and the pattern loses its link but keeps its row.
        assertEquals("-999", TabSteps.value("SELECT maincategoryid FROM category WHERE _id = ?", maxi));
        assertNull(TabSteps.value("SELECT _id FROM patterncategory WHERE patternid = ?", wrap));
        assertEquals("Wrap dress", TabSteps.value("SELECT model FROM pattern WHERE _id = ?", wrap));
        assertEquals(Arrays.asList("Attachments", "Details", "Name", "Subcategories", "Patterns"), grid(activity));
    }

    @Test
    public void editDeleteRemovesAPatternTileAtOnceAfterTheRowsAreRebuilt() {
        TabSteps.addPattern("Shift dress", TabSteps.categoryId("Dresses"));
        LiteActivity activity = TabSteps.start();
        TabSteps.tap(activity, "Dresses");
        TabSteps.menu(activity, R.id.menu_edit);
        // Moving Dresses under Skirts first makes the screen rebuild its rows; the delete after
        // that must still drop the tile at once.
        TabSteps.tap(activity, "Main category");
        TabSteps.tap(activity, "Skirts");
        TabSteps.menu(activity, R.id.menu_done);

        TabSteps.tap(activity, "Shift dress", R.id.action_button1);
        assertFalse(Screen.texts(AttachmentSteps.top(activity), R.id.headline_text).contains("Shift dress"));
    }

    @Test
    public void deleteMovesSubcategoriesToTheTopLevelAndUnlinksPatterns() {
        long dresses = TabSteps.categoryId("Dresses");
        long maxi = TabSteps.addCategory("Maxi dresses", dresses);
        TabSteps.addCategory("Maxi sundresses", maxi);
        long wrap = TabSteps.addPattern("Wrap dress", dresses);
        LiteActivity activity = TabSteps.start();
        TabSteps.tap(activity, "Dresses");

        TabSteps.menu(activity, R.id.menu_delete);
        // Confirms the delete dialog.
        TabSteps.press(activity, DialogInterface.BUTTON_POSITIVE);

        assertNull(TabSteps.value("SELECT _id FROM category WHERE _id = ?", dresses));
        // Only the direct child moves to the top level; Maxi sundresses stays under Maxi dresses.
        assertEquals("-999", TabSteps.value("SELECT maincategoryid FROM category WHERE _id = ?", maxi));
        assertEquals(String.valueOf(maxi), TabSteps.value("SELECT maincategoryid FROM category WHERE name = 'Maxi sundresses'"));
        assertNull(TabSteps.value("SELECT _id FROM patterncategory WHERE patternid = ?", wrap));
        assertEquals("Wrap dress", TabSteps.value("SELECT model FROM pattern WHERE _id = ?", wrap));
        // After the delete, the screen falls back to the Categories tab.
        assertEquals("Categories", Screen.title(TabSteps.root(activity)));
        assertFalse(grid(activity).contains("Dresses"));
        assertTrue(grid(activity).contains("Maxi dresses"));
    }

    @Test
    public void dragInUserDefinedOrderRenumbersTheCategories() {
        LiteActivity activity = TabSteps.start();
        TabSteps.menu(activity, R.id.menu_edit);
        // Dragging stays off in edit mode until the sort order is the user-defined one, position
        // 2.
        assertFalse(((DragListView) Screen.find(TabSteps.root(activity), R.id.recyclerview).get(1)).isDragEnabled());
        TabSteps.back(activity);
        TabSteps.menu(activity, R.id.menu_sort);
        TabSteps.pick(activity, 2);

        TabSteps.menu(activity, R.id.menu_edit);
        DragListView list = (DragListView) Screen.find(TabSteps.root(activity), R.id.recyclerview).get(1);
        assertTrue(list.isDragEnabled());
        // What DragListView reports when Blazers is dropped on the third place.
        DragListView.DragListListener listener = (DragListView.DragListListener) SharedApplication.getTopDialogFragment();
        // Calls the top dialog fragment's drag callbacks directly, as DragListView would, and
        // moves item 0 to place 2.
        listener.onItemDragStarted(0);
        list.getAdapter().changeItemPosition(0, 2);
        listener.onItemDragEnded(0, 2);
        TabSteps.menu(activity, R.id.menu_done);

        // Blazers drops to 3, and the two categories it passed move up to 1 and 2.
        assertEquals("3", TabSteps.value("SELECT sequenceno FROM category WHERE name = 'Blazers'"));
        assertEquals("1", TabSteps.value("SELECT sequenceno FROM category WHERE name = 'Blouses'"));
        assertEquals(Arrays.asList("Blouses", "Coats", "Blazers", "Dresses"), grid(activity).subList(0, 4));
    }

    @Test
    public void editModeDeletesSeveralOnDoneAndNoneOnBack() {
        LiteActivity activity = TabSteps.start();
        TabSteps.menu(activity, R.id.menu_edit);
        // In edit mode, action_button1 marks a category for deletion; back discards the mark, so
        // all 15 remain.
        TabSteps.tap(activity, "Coats", R.id.action_button1);
        TabSteps.back(activity);
        assertEquals("15", TabSteps.value("SELECT COUNT(*) FROM category"));

        TabSteps.menu(activity, R.id.menu_edit);
        TabSteps.tap(activity, "Coats", R.id.action_button1);
        TabSteps.tap(activity, "Jeans", R.id.action_button1);
        // Done deletes both marked categories at once.
        TabSteps.menu(activity, R.id.menu_done);

        assertEquals("13", TabSteps.value("SELECT COUNT(*) FROM category"));
        assertNull(TabSteps.value("SELECT _id FROM category WHERE name IN ('Coats', 'Jeans')"));
        assertEquals(13, grid(activity).size());
        assertFalse(grid(activity).contains("Coats"));
    }
}
