/*
 * Robolectric tests of a pattern's fabric screens, driven through the UI helpers imported from
 * AttachmentSteps and checked against the patternfabric and thumbnail tables with SQL. The tests
 * add, view, edit and delete fabrics, open a fabric from the pattern editor, and keep or drop the
 * picture of an unsaved fabric. They also check how the width and yardage pickers split a stored
 * number into a large and a small wheel, in centimetres or in inches. Patterns and fabrics are
 * often saved straight through the helpers first; the activity is then started and the pattern
 * opened. Stored numbers carry no unit, and the fabric measure unit in Settings decides whether
 * they read as centimetres or inches.
 */
package dk.velvatec.sewingpatterns.lite;

import static dk.velvatec.sewingpatterns.lite.AttachmentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.NumberPicker;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.enums.FabricMeasureUnit;
import dk.velvatec.patterns.shared.helpers.AttachmentHelper;
import dk.velvatec.patterns.shared.helpers.PatternFabricHelper;
import dk.velvatec.patterns.shared.model.PatternFabric;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.sewingpatterns.lite.app.LiteActivity;

@RunWith(RobolectricTestRunner.class)
public class FabricsTest {

    @Test
    public void addFabricWithPictureInCentimetres() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        long patternId = savePattern("Summer dress");
        LiteActivity activity = start();
        openPattern(activity, "Summer dress");

        tap(activity, "Fabrics", R.id.action_button1);
        assertEquals("Add fabric", Screen.title(top(activity)));
        type(activity, "Fabric type", "Linen");
        type(activity, "Notes", "Prewash");
        pick(activity, "Elasticity", 5);
        pick(activity, "Width", 1, 9);               // 1 m 45 cm
        pick(activity, "Yardage", 2, 10);            // 2 m 50 cm
        pick(activity, "Alternative width", 0, 18);  // 90 cm
        pick(activity, "Alternative yardage", 3, 0); // 3 m
        pick(activity, "Weight", 1, 8, 0);
        tap(activity, "Attachments", R.id.action_button1);
        returnPick(activity, png("linen.png", 640, 480, Color.BLUE));
        // Two dones: one leaves the fabric screen and the next leaves the screen below it. Only
        // then are the rows checked.
        menu(activity, R.id.menu_done);
        menu(activity, R.id.menu_done);

        // Each wheel pair is stored as whole centimetres: 1 m + 9 × 5 = 145, 2 m + 10 × 5 = 250, 0
        // + 18 × 5 = 90 and 3 m = 300. The three weight wheels give 180.
        assertEquals(List.of(List.of("Linen", "Prewash", "5", "145", "250", "90", "300", "180")),
                rows("SELECT type, notes, elasticity, width, yardage, alternativewidth, alternativeyardage, weight FROM patternfabric WHERE patternid = ?", String.valueOf(patternId)));
        // The subquery expects this test's single fabric row.
        List<List<String>> thumbnails = rows("SELECT filename FROM thumbnail WHERE patternfabricid = (SELECT _id FROM patternfabric)");
        assertEquals(1, thumbnails.size());
        File picture = AttachmentHelper.getPictureFile(thumbnails.get(0).get(0));
        // The picture file can appear later than the rows, so the test waits for it before
        // decoding.
        waitFor(activity, picture::exists);
        // The stored picture keeps the 640-pixel width of the PNG that was picked.
        assertEquals(640, BitmapFactory.decodeFile(picture.getPath()).getWidth());
        assertTrue(Screen.texts(top(activity), R.id.headline_text).contains("Fabric type: Linen"));
        // Yardage shows in metres with two decimals (250 → 2.50 m), while widths stay in
        // centimetres.
        assertTrue(Screen.texts(top(activity), R.id.detail_text).contains("Elasticity: 5 %\nWidth: 145 cm\nYardage: 2.50 m\n"
                + "Alternative width: 90 cm\nAlternative yardage: 3.00 m\nWeight: 180 g/m²\nNotes: Prewash"));
    }

    @Test
    public void viewAndEditFabricInInches() {
        // Stored as 82 and 90. With Inches set, these read as 82 in and 90 / 36 = 2.50 yds.
        long fabricId = saveFabric(savePattern("Coat"), "Wool", 82, 90);
        LiteActivity activity = start();
        // Set after start but before the pattern opens, which is when the fabric screens read it.
        Settings.getInstance().setFabricMeasureUnit(FabricMeasureUnit.Inches);
        openPattern(activity, "Coat");

        row(activity, "Fabric type: Wool").performClick();
        idle(activity);
        assertEquals("Wool", Screen.title(top(activity)));
        assertEquals(List.of("Coat", "Wool", "82 in", "2.50 yds"), Screen.texts(top(activity), R.id.detail_text));

        menu(activity, R.id.menu_edit);
        assertEquals("Edit fabric", Screen.title(top(activity)));
        pick(activity, "Width", 1, 0);      // 1 yd 0 in
        pick(activity, "Yardage", 3, 18);   // 3 yds 18 in
        menu(activity, R.id.menu_done);

        // In inches the large wheel counts yards of 36: 1 × 36 + 0 = 36 and 3 × 36 + 18 = 126,
        // which shows as 3.50 yds.
        assertEquals(List.of(List.of("36", "126")), rows("SELECT width, yardage FROM patternfabric WHERE _id = ?", String.valueOf(fabricId)));
        assertEquals(List.of("Coat", "Wool", "36 in", "3.50 yds"), Screen.texts(top(activity), R.id.detail_text));
    }

    @Test
    public void fabricTappedInThePatternEditorOpensOverItAndItsDoneReturnsThere() {
        long fabricId = saveFabric(savePattern("Coat"), "Wool", 150, 200);
        LiteActivity activity = start();
        openPattern(activity, "Coat");
        menu(activity, R.id.menu_edit);

        // In the pattern editor, the fabric row opens straight into Edit fabric rather than the
        // fabric's view.
        row(activity, "Fabric type: Wool").performClick();
        idle(activity);
        assertEquals("Edit fabric", Screen.title(top(activity)));
        type(activity, "Fabric type", "Tweed");
        // Done on the fabric returns to the editor it was opened over, not to the pattern's view.
        menu(activity, R.id.menu_done);
        assertEquals("Edit pattern", Screen.title(top(activity)));
        menu(activity, R.id.menu_done);

        assertEquals("Coat", Screen.title(top(activity)));
        assertEquals(List.of(List.of("Tweed")), rows("SELECT type FROM patternfabric WHERE _id = ?", String.valueOf(fabricId)));
        assertTrue(Screen.texts(top(activity), R.id.headline_text).contains("Fabric type: Tweed"));
    }

    @Test
    public void addAfterAnUnsavedFabricWasOpenedAndClosedAddsANewFabric() {
        LiteActivity activity = start();
        TabSteps.tab(activity, R.id.action_patterns);
        // A new pattern, not yet saved while its fabrics are added.
        menu(activity, R.id.menu_add);
        type(activity, "Model", "Pinafore");
        tap(activity, "Fabrics", R.id.action_button1);
        type(activity, "Fabric type", "Corduroy");
        menu(activity, R.id.menu_done);
        // The Corduroy fabric is reopened, changed and closed without done, before another fabric
        // is added.
        row(activity, "Fabric type: Corduroy").performClick();
        idle(activity);
        type(activity, "Fabric type", "Corduroy wide-wale");
        close(activity);

        tap(activity, "Fabrics", R.id.action_button1);
        type(activity, "Fabric type", "Chambray");
        menu(activity, R.id.menu_done);
        menu(activity, R.id.menu_done);

        // A SUM over a comparison counts the matching rows. One Chambray, one Corduroy in either
        // spelling and two rows in all show that the second add made a new fabric rather than
        // overwriting the reopened one.
        assertEquals(List.of(List.of("1", "1", "2")),
                rows("SELECT SUM(type = 'Chambray'), SUM(type LIKE 'Corduroy%'), COUNT(*) FROM patternfabric"));
    }

    @Test
    public void deleteFabric() {
        long patternId = savePattern("Skirt");
        saveFabric(patternId, "Denim", 150, 100);
        LiteActivity activity = start();
        openPattern(activity, "Skirt");

        row(activity, "Fabric type: Denim").performClick();
        idle(activity);
        menu(activity, R.id.menu_delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(activity);

        assertEquals(List.of(), rows("SELECT _id FROM patternfabric"));
        // After the delete, the pattern's own screen is on top again.
        assertEquals("Skirt", Screen.title(top(activity)));
        assertFalse(Screen.texts(top(activity), R.id.headline_text).contains("Fabric type: Denim"));
    }

    @Test
    public void widthAndYardagePickerValuesAndTextsInCentimetresAndInches() {
        savePattern("Coat");
        LiteActivity activity = start();
        // Set before the add-fabric screen opens; an unset width's wheels start at this default.
        Settings.getInstance().setDefaultFabricWidth(150);
        openPattern(activity, "Coat");
        tap(activity, "Fabrics", R.id.action_button1);

        // Picker value 0 is the whole metres and 1 the centimetres left over: 150 → 1 and 50, 245
        // → 2 and 45.
        assertEquals(List.of(1, 50, 2, 45), List.of(PatternFabricHelper.getWidthPickerValue(150, 0), PatternFabricHelper.getWidthPickerValue(150, 1),
                PatternFabricHelper.getYardagePickerValue(245, 0), PatternFabricHelper.getYardagePickerValue(245, 1)));
        assertEquals(List.of("150 cm", "2.45 m"), List.of(PatternFabricHelper.getWidthText(150), PatternFabricHelper.getYardageText(245)));
        // Wheel ends (0-4 m or 0-9 m, 0-95 cm in steps of 5), then where they start: an unset width at the default width.
        assertEquals(List.of(4, 19, 1, 10), wheels(activity, "Width"));
        // An unset yardage starts both wheels at 0.
        assertEquals(List.of(9, 19, 0, 0), wheels(activity, "Yardage"));

        // The add-fabric screen stays open. Each wheels call reopens a picker, which reads the new
        // unit and default width.
        Settings.getInstance().setFabricMeasureUnit(FabricMeasureUnit.Inches);
        Settings.getInstance().setDefaultFabricWidth(60);
        // In inches the remainder is taken against 36: 82 = 2 × 36 + 10 and 90 = 2 × 36 + 18.
        assertEquals(List.of(2, 10, 2, 18), List.of(PatternFabricHelper.getWidthPickerValue(82, 0), PatternFabricHelper.getWidthPickerValue(82, 1),
                PatternFabricHelper.getYardagePickerValue(90, 0), PatternFabricHelper.getYardagePickerValue(90, 1)));
        assertEquals(List.of("82 in", "2.50 yds"), List.of(PatternFabricHelper.getWidthText(82), PatternFabricHelper.getYardageText(90)));
        // The small wheel runs 0-35 inches, and the default of 60 starts at 1 yd 24 in.
        assertEquals(List.of(4, 35, 1, 24), wheels(activity, "Width"));
        assertEquals(List.of(9, 35, 0, 0), wheels(activity, "Yardage"));
    }

    /** Opens a row's picker and reads its two wheels' last positions and current positions, then cancels. */
    private static List<Integer> wheels(LiteActivity activity, String headline) {
        row(activity, headline).performClick();
        idle(activity);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker large = dialog.findViewById(R.id.picker1);
        NumberPicker small = dialog.findViewById(R.id.picker2);
        // Order matters to callers: both maximums first, then both current positions.
        List<Integer> wheels = List.of(large.getMaxValue(), small.getMaxValue(), large.getValue(), small.getValue());
        // Closed with the negative button, so the next picker opens from the same screen.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle(activity);
        return wheels;
    }

    private static long saveFabric(long patternId, String type, int width, int yardage) {
        // Built with the given type, width and yardage under patternId; the id is read back after
        // saving.
        PatternFabric fabric = new PatternFabric(0, 0, 0, 0, "", type, 0, width, yardage, patternId);
        PatternFabricHelper.savePatternFabric(fabric, new ArrayList<>(), new ArrayList<>());
        return fabric.getId();
    }

    @Test
    public void unsavedFabricKeepsItsNewPictureWhenStartedAgainAndItsCloseButtonRemovesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LiteActivity activity = start();
        TabSteps.tab(activity, R.id.action_patterns);
        menu(activity, R.id.menu_add);
        tap(activity, "Fabrics", R.id.action_button1);
        type(activity, "Fabric type", "Silk");
        menu(activity, R.id.menu_done);
        row(activity, "Fabric type: Silk").performClick();
        idle(activity);
        tap(activity, "Attachments", R.id.action_button1);
        returnPick(activity, png("silk.png", 64, 48, Color.RED));
        menu(activity, R.id.menu_done);
        // The picture is written into the pictures folder, although the pattern itself was never
        // saved.
        File[] pictures = AttachmentHelper.getPictureDirectory().listFiles();
        assertEquals(1, pictures.length);

        // Leaving and returning with nothing done in between keeps the fabric screen and its
        // picture.
        leaveAndReturn(() -> {});
        assertEquals("Edit fabric", Screen.title(top(activity)));
        assertTrue(pictures[0].exists());

        close(activity);
        // Closing the unsaved fabric removes the picture it added.
        assertFalse(pictures[0].exists());
    }
}
