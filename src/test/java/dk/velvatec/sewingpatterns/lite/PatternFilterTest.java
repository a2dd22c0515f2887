/*
 * Checks which patterns the stored pattern filter selects and how the filter describes itself.
 * Most tests set values on the one filter object read from the database helper, seed patterns
 * through PatternSteps' static save helpers, and call filtered(). filtered() stores the filter and
 * returns the matching models in alphabetical order; getPatternFilterText is compared after that
 * store. Two tests instead drive the filter screen through a PatternSteps user and read the stored
 * filter rows back with SQL.
 */
package dk.velvatec.sewingpatterns.lite;

import static dk.velvatec.sewingpatterns.lite.PatternSteps.category;
import static dk.velvatec.sewingpatterns.lite.PatternSteps.fabric;
import static dk.velvatec.sewingpatterns.lite.PatternSteps.save;
import static dk.velvatec.sewingpatterns.lite.PatternSteps.subcategory;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.FabricMeasureUnit;
import dk.velvatec.patterns.shared.enums.SortOrder;
import dk.velvatec.patterns.shared.helpers.PatternFilterHelper;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.Pattern;
import dk.velvatec.patterns.shared.model.PatternFabric;
import dk.velvatec.patterns.shared.model.PatternFilter;
import dk.velvatec.patterns.shared.model.Settings;

/** The pattern filter's rules: its SQL and its text, through PatternFilterHelper and DatabaseHelper as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class PatternFilterTest {

    /**
     * Every test changes this one object; filtered() writes it back before each query.
     */
    private final PatternFilter filter = SharedApplication.getDBHelper().getPatternFilter();

    /** Saves the filter as its Done button does and returns the models the grid would list. */
    private List<String> filtered() {
        // getFilteredPatternList takes no filter argument, so the filter is stored first to make
        // the query see the setters' changes.
        PatternFilterHelper.updatePatternFilter(filter);
        List<String> models = new ArrayList<>();
        // Alphabetical order keeps the expected lists fixed regardless of the order in which
        // patterns were saved.
        for (Pattern pattern : SharedApplication.getDBHelper().getFilteredPatternList(SortOrder.Alphabetical)) {
            models.add(pattern.getModel());
        }
        return models;
    }

    /**
     * All these patterns share source, size, notions and fabric notes, so only the model, notes
     * and fabric type can tell them apart.
     */
    private static void saveTexts(String model, String notes, String fabricType) {
        Pattern pattern = new Pattern();
        pattern.setModel(model);
        pattern.setSource("Burda 3/2020");
        pattern.setSize("38-44");
        pattern.setNotions("Zipper");
        pattern.setNotes(notes);
        PatternFabric fabric = fabric(0, 150, 200, 150);
        fabric.setType(fabricType);
        fabric.setNotes("Prewash");
        save(pattern, emptyList(), fabric);
    }

    @Test
    public void textFiltersMatchPartOfTheTextIgnoringCaseQuotesAndOuterSpaces() {
        // Only Jo's dress passes every filter. Jo's skirt fails on notes (Plain), Jo's top fails
        // on fabric type (Linen), and Plain fails on the model.
        saveTexts("Jo's dress", "Lined", "Cotton jersey");
        saveTexts("Jo's skirt", "Plain", "Cotton jersey");
        saveTexts("Jo's top", "Lined", "Linen");
        save("Plain");
        // " jo's " must match "Jo's dress" after outer spaces are trimmed and case is ignored. The
        // apostrophe must not break the query.
        filter.setModel(" jo's ");
        filter.setSource("BURDA");
        filter.setSize("38");
        filter.setNotions("zip");
        // "line" is expected to match "Lined" as part of the text.
        filter.setNotes("line");
        filter.setFabricType("jersey");
        filter.setFabricNotes("wash");

        assertEquals(asList("Jo's dress"), filtered());
        // The text repeats each value exactly as it was set, spaces and case included, inside
        // quotes.
        assertEquals("Model contains ' jo's ', Source contains 'BURDA', Size contains '38', Notions contains 'zip', "
                + "Notes contains 'line', Fabric type contains 'jersey', Fabric notes contains 'wash'", PatternFilterHelper.getPatternFilterText());
    }

    @Test
    public void ratingAndSkillLevelRangesIncludeTheirBounds() {
        // With rating 3 to 5 and skill level 2 to 3: R2 S2 fails on rating, R5 S4 and R4 S1 fail
        // on skill level, and R3 S2 and R5 S3 pass at the bounds.
        save("R2 S2", 2f, 2f, emptyList());
        save("R3 S2", 3f, 2f, emptyList());
        save("R5 S3", 5f, 3f, emptyList());
        save("R5 S4", 5f, 4f, emptyList());
        save("R4 S1", 4f, 1f, emptyList());
        filter.setRatingMin(3f);
        filter.setRatingMax(5f);
        filter.setSkillLevelMin(2f);
        filter.setSkillLevelMax(3f);

        assertEquals(asList("R3 S2", "R5 S3"), filtered());
        // Skill level is listed before rating, and both bounds are printed as floats.
        assertEquals("Skill level is between 2.0 and 3.0, Rating is between 3.0 and 5.0", PatternFilterHelper.getPatternFilterText());
    }

    @Test
    public void fabricRangesMatchTheMainValueOrASetAlternative() {
        // The fabric arguments are elasticity, width, yardage and weight. These main values (15,
        // 150, 200, 150) pass every range.
        save("Main values", 0f, 0f, emptyList(), fabric(15, 150, 200, 150));
        // Width 110 and yardage 350 both fail, but the alternatives (width 150, yardage 250) pass,
        // so the pattern is kept.
        PatternFabric alternatives = fabric(15, 110, 350, 150);
        alternatives.setAlternativeWidth(150);
        alternatives.setAlternativeYardage(250);
        save("Alternatives", 0f, 0f, emptyList(), alternatives);
        save("Narrow", 0f, 0f, emptyList(), fabric(15, 110, 200, 150));
        PatternFabric tooLong = fabric(15, 150, 350, 150);
        tooLong.setAlternativeYardage(400);
        // Yardage 350 fails and the alternative 400 fails too, so the pattern is dropped. Narrow
        // has no alternative width to fall back on.
        save("Long", 0f, 0f, emptyList(), tooLong);
        save("Stretchy", 0f, 0f, emptyList(), fabric(30, 150, 200, 150));
        save("Heavy", 0f, 0f, emptyList(), fabric(15, 150, 200, 250));
        // A pattern with no fabric row matches no fabric range and is left out.
        save("No fabric");
        filter.setElasticityMin(10);
        filter.setElasticityMax(20);
        filter.setFabricWidthMin(145);
        filter.setFabricYardageMax(300);
        filter.setWeightMin(100);
        filter.setWeightMax(200);

        assertEquals(asList("Alternatives", "Main values"), filtered());
        // Yardage is stored in centimetres: a maximum of 300 is shown as 3.00 m.
        assertEquals("Elasticity is between 10 and 20 %, Width is at least 145 cm, Yardage is at most 3.00 m, Weight is between 100 and 200 g/m²",
                PatternFilterHelper.getPatternFilterText());
    }

    @Test
    public void categoriesMatchTheirSubcategoriesAndAnyOrAllOfThem() {
        Category dresses = category("Dresses");
        Category blouses = category("Blouses");
        // This pattern is linked to a subcategory of Dresses, not to Dresses itself, and also to
        // Blouses.
        save("Maxi and blouse", 0f, 0f, asList(subcategory("Maxi dresses", dresses), blouses));
        save("Dress", 0f, 0f, asList(dresses));
        save("Blouse", 0f, 0f, asList(blouses));
        save("Shirt", 0f, 0f, asList(category("Shirts")));
        save("None");

        filter.addCategory(dresses);
        // Filtering on Dresses also finds the pattern in its subcategory Maxi dresses.
        assertEquals(asList("Dress", "Maxi and blouse"), filtered());
        filter.addCategory(blouses);
        assertEquals(asList("Blouse", "Dress", "Maxi and blouse"), filtered());
        // The names are listed alphabetically, not in the order they were added.
        assertEquals("Category contains 'Blouses' or 'Dresses'", PatternFilterHelper.getPatternFilterText());
        filter.setMatchAllCategories(true);
        // With all categories required, only the pattern linked to both Dresses (through its
        // subcategory) and Blouses is left.
        assertEquals(asList("Maxi and blouse"), filtered());
        assertEquals("Category contains 'Blouses' and 'Dresses'", PatternFilterHelper.getPatternFilterText());
    }

    @Test
    public void aCategoryUntickedInThePickerCanBeTickedAgain() {
        PatternSteps user = new PatternSteps();
        user.menu(R.id.menu_filter);
        // Opens the category picker. The first two taps tick two categories, and a later visit
        // unticks Skirts.
        user.tap("Categories");
        user.tap("Dresses");
        user.tap("Skirts");
        user.menu(R.id.menu_done);
        user.tap("Categories");
        user.tap("Skirts");
        user.menu(R.id.menu_done);
        assertEquals("Dresses", user.value("Categories"));

        user.tap("Categories");
        // Ticking Skirts again after unticking it must add it back.
        user.tap("Skirts");
        user.menu(R.id.menu_done);
        assertEquals("Dresses, Skirts", user.value("Categories"));
        // The last done leaves the filter screen and stores the filter, so patternfiltercategory
        // holds both categories.
        user.menu(R.id.menu_done);
        assertEquals(asList("Dresses", "Skirts"), PatternSteps.rows("SELECT name FROM category WHERE _id IN (SELECT categoryid FROM patternfiltercategory) ORDER BY name"));
    }

    @Test
    public void fabricFilterTextOverTheGridIsInInchesWhenFabricIsMeasuredInInches() {
        PatternSteps user = new PatternSteps();
        Settings.getInstance().setFabricMeasureUnit(FabricMeasureUnit.Inches);
        user.menu(R.id.menu_filter);
        user.tap("Width min");
        // The wheel positions are passed as they stand; the check below is on what ends up stored
        // and shown.
        user.pick(1, 22);
        user.tap("Yardage max");
        user.pick(3, 0);
        user.menu(R.id.menu_done);

        // The stored 108 appears as 3.00 yds at 36 inches to the yard, so with the unit set to
        // inches both columns hold inches.
        assertEquals(asList("58|108"), PatternSteps.rows("SELECT fabricwidthmin || '|' || fabricyardagemax FROM patternfilter"));
        assertEquals(asList("Current filter:\n\nWidth is at least 58 in, Yardage is at most 3.00 yds"), Screen.texts(user.root, R.id.filter_text));
    }
}
