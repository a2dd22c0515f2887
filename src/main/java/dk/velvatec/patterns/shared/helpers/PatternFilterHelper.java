/*
 * Builds a readable one-line summary of the stored pattern filter, and saves filter edits.
 * getPatternFilterText loads the filter from the database helper. It then calls one formatting
 * helper per criterion in a fixed order, and each helper appends a clause (a label, a relation
 * word from string resources, and the value) to one shared StringBuilder. A helper adds nothing
 * when its criterion is unset, and it prefixes ", " only when the builder already holds text. The
 * result therefore never starts with a separator and is empty when no criterion is set. Which
 * criteria appear depends on whether the app runs as the sewing or the knitting variant.
 */
package dk.velvatec.patterns.shared.helpers;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AppType;
import dk.velvatec.patterns.shared.enums.DatabaseOperation;
import dk.velvatec.patterns.shared.enums.FabricMeasureUnit;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.PatternFilter;
import dk.velvatec.patterns.shared.model.Settings;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PatternFilterHelper
{
    /**
     * Reports whether any criterion is set by building the full summary text from the database and
     * testing it for emptiness, so each call repeats the database read.
     */
    static boolean isCurrentFilter()
    {
        return !PatternFilterHelper.getPatternFilterText().isEmpty();
    }

    /**
     * Writes the filter row first, then applies pending category changes. Categories marked Update
     * are added as filter categories and those marked Delete are removed; categories with any
     * other operation are left as they are in the database.
     */
    public static void updatePatternFilter(PatternFilter patternFilter)
    {
        SharedApplication.getDBHelper().updatePatternFilter(patternFilter);
        for (Category category : patternFilter.getCategories())
        {
            if (category.getDatabaseOperation() == DatabaseOperation.Update)
            {
                SharedApplication.getDBHelper().addPatternFilterCategory(category);
            }
            if (category.getDatabaseOperation() == DatabaseOperation.Delete)
            {
                SharedApplication.getDBHelper().removePatternFilterCategory(category);
            }
        }
    }

    public static String getPatternFilterText()
    {
        // The filter and its string fields must be non-null, since the helpers call isEmpty or
        // trim on the values without checks.
        PatternFilter patternFilter = SharedApplication.getDBHelper().getPatternFilter();
        StringBuilder stringBuilder = new StringBuilder();

        if (SharedApplication.getAppType() == AppType.KnittingPatterns)
        {
            // Craft is shown only when both the craft and its text exist, and it uses the exact
            // "is" wording instead of "contains". The text is trimmed before it is checked for
            // emptiness.
            if (patternFilter.getCraft() != null && patternFilter.getCraft().getText() != null)
            {
                getExactStringFilter(stringBuilder, SharedApplication.getContext().getString(R.string.craft), patternFilter.getCraft().getText().trim());
            }
        }
        getStringFilter(stringBuilder, SharedApplication.getContext().getString(R.string.model), patternFilter.getModel());
        getStringFilter(stringBuilder, SharedApplication.getContext().getString(R.string.source), patternFilter.getSource());
        getDoubleFilter(stringBuilder, SharedApplication.getContext().getString(R.string.skill_level), patternFilter.getSkillLevelMin(), patternFilter.getSkillLevelMax());
        if (SharedApplication.getAppType() == AppType.KnittingPatterns)
        {
            // Needle and hook bounds are objects whose text is passed on, so their min and max
            // objects must be present because getText is called on them directly.
            getStringFilterInterval(stringBuilder, SharedApplication.getContext().getString(R.string.knitting_needle), patternFilter.getKnittingNeedleMin().getText(), patternFilter.getKnittingNeedleMax().getText());
            getStringFilterInterval(stringBuilder, SharedApplication.getContext().getString(R.string.crochet_hook), patternFilter.getCrochetHookMin().getText(), patternFilter.getCrochetHookMax().getText());
        }
        getStringFilter(stringBuilder, SharedApplication.getContext().getString(R.string.size), patternFilter.getSize());
        getStringFilter(stringBuilder, SharedApplication.getContext().getString(R.string.notions), patternFilter.getNotions());
        getDoubleFilter(stringBuilder, SharedApplication.getContext().getString(R.string.rating), patternFilter.getRatingMin(), patternFilter.getRatingMax());
        getStringFilter(stringBuilder, SharedApplication.getContext().getString(R.string.notes), patternFilter.getNotes());
        // Category names are joined with the and or the or resource word, depending on whether the
        // filter requires all categories or any one of them.
        getCategoryFilter(stringBuilder, SharedApplication.getContext().getString(R.string.category), patternFilter.getCategories(), patternFilter.isMatchAllCategories());

        if (SharedApplication.getAppType() == AppType.SewingPatterns)
        {
            getStringFilter(stringBuilder, SharedApplication.getContext().getString(R.string.fabric_type), patternFilter.getFabricType());
            getIntegerFilter(stringBuilder, SharedApplication.getContext().getString(R.string.elasticity), patternFilter.getElasticityMin(), patternFilter.getElasticityMax(), PatternFabricHelper.getElasticityMeasuringUnitText());
            getIntegerFilter(stringBuilder, SharedApplication.getContext().getString(R.string.width), patternFilter.getFabricWidthMin(), patternFilter.getFabricWidthMax(), PatternFabricHelper.getWidthMeasuringUnitText());
            // Yardage is stored in cm or inches, so 250 cm is shown as "2.50" m and 108 in as "3.00" yds.
            double yardageUnit = Settings.getInstance().getFabricMeasureUnit() == FabricMeasureUnit.Inches ? 36d : 100d;
            // Accuracy 2 gives two decimals. For example, a stored minimum of 250 with centimetres
            // becomes 2.50, and a maximum of 0 stays unset, producing the at-least clause with
            // 2.50 followed by the yardage unit text.
            getDoubleFilter(stringBuilder, SharedApplication.getContext().getString(R.string.yardage), patternFilter.getFabricYardageMin() / yardageUnit, patternFilter.getFabricYardageMax() / yardageUnit, PatternFabricHelper.getYardageMeasuringUnitText(), 2);
            getIntegerFilter(stringBuilder, SharedApplication.getContext().getString(R.string.weight), patternFilter.getWeightMin(), patternFilter.getWeightMax(), PatternFabricHelper.getWeightMeasuringUnitText());
            getStringFilter(stringBuilder, SharedApplication.getContext().getString(R.string.fabric_notes), patternFilter.getFabricNotes());
        }
        else if (SharedApplication.getAppType() == AppType.KnittingPatterns)
        {
            getStringFilter(stringBuilder, SharedApplication.getContext().getString(R.string.yarn_name), patternFilter.getYarnName());
            getStringFilter(stringBuilder, SharedApplication.getContext().getString(R.string.yarn_item_number), patternFilter.getYarnItemNumber());
            getStringFilter(stringBuilder, SharedApplication.getContext().getString(R.string.yarn_color), patternFilter.getYarnColor());
            getStringFilter(stringBuilder, SharedApplication.getContext().getString(R.string.yarn_fiber), patternFilter.getYarnFiber());
            getStringFilterInterval(stringBuilder, SharedApplication.getContext().getString(R.string.yarn_weight), patternFilter.getYarnWeightMin().getText(), patternFilter.getYarnWeightMax().getText());
            getStringFilter(stringBuilder, SharedApplication.getContext().getString(R.string.yarn_notes), patternFilter.getYarnNotes());
        }

        return stringBuilder.toString();
    }

    /**
     * Appends one clause listing every category name in single quotes after the label and the
     * contains word. With categories A and B and matchAll true, the first pass gives " 'A'", and
     * the second adds " " plus the and word and then " 'B'", so the clause reads label, contains,
     * 'A' and 'B'. An empty list appends nothing.
     */
    private static void getCategoryFilter(StringBuilder stringBuilder, String fieldName, ArrayList<Category> categories, boolean matchAll)
    {
        if (categories.size() > 0)
        {
            stringBuilder.append(stringBuilder.length() > 0 ? ", " : "");
            stringBuilder.append(fieldName);
            stringBuilder.append(" ");
            stringBuilder.append(SharedApplication.getContext().getString(R.string.contains));

            StringBuilder categoryList = new StringBuilder();
            for (Category category : categories)
            {
                if (categoryList.length() > 0)
                {
                    categoryList.append(" ");
                    if (matchAll)
                    {
                        categoryList.append(SharedApplication.getContext().getString(R.string.and));
                    }
                    else
                    {
                        categoryList.append(SharedApplication.getContext().getString(R.string.or));
                    }
                }
                // This space also separates the contains word from the first name, because the
                // header is appended without a trailing space.
                categoryList.append(" ");
                categoryList.append("'");
                categoryList.append(category.getName());
                categoryList.append("'");
            }
            stringBuilder.append(categoryList);
        }
    }

    /**
     * Appends a label, the contains word and the quoted value for a substring criterion, where an
     * empty value means unset. The value is quoted as given, not trimmed.
     */
    private static void getStringFilter(StringBuilder stringBuilder, String fieldName, String filter)
    {
        if (!filter.isEmpty())
        {
            stringBuilder.append(stringBuilder.length() > 0 ? ", " : "");
            stringBuilder.append(fieldName);
            stringBuilder.append(" ");
            stringBuilder.append(SharedApplication.getContext().getString(R.string.contains));
            stringBuilder.append(" ");
            stringBuilder.append("'");
            stringBuilder.append(filter);
            stringBuilder.append("'");
        }
    }

    /**
     * Same shape as the substring clause, but with the is word, for criteria that match exactly.
     */
    private static void getExactStringFilter(StringBuilder stringBuilder, String fieldName, String filter)
    {
        if (!filter.isEmpty())
        {
            stringBuilder.append(stringBuilder.length() > 0 ? ", " : "");
            stringBuilder.append(fieldName);
            stringBuilder.append(" ");
            stringBuilder.append(SharedApplication.getContext().getString(R.string.is));
            stringBuilder.append(" ");
            stringBuilder.append("'");
            stringBuilder.append(filter);
            stringBuilder.append("'");
        }
    }

    /**
     * Describes a range whose bounds are text values. Emptiness and equality are judged on the
     * trimmed text, while the untrimmed text is appended. Both bounds set and equal give an is
     * clause, both set and different give a between clause, only one set gives an at-least or
     * at-most clause, and neither set appends nothing.
     */
    private static void getStringFilterInterval(StringBuilder stringBuilder, String fieldName, String minFilter, String maxFilter)
    {
        if (!minFilter.trim().isEmpty() && !maxFilter.trim().isEmpty())
        {
            stringBuilder.append(stringBuilder.length() > 0 ? ", " : "");
            stringBuilder.append(fieldName);
            stringBuilder.append(" ");
            // Equal bounds, for example min and max both "4", collapse into a single value instead
            // of a between clause.
            if (minFilter.trim().equals(maxFilter.trim()))
            {
                //Nøjagtig strengværdi
                stringBuilder.append(SharedApplication.getContext().getString(R.string.is));
                stringBuilder.append(" ");
                stringBuilder.append(minFilter);
            }
            else
            {
                stringBuilder.append(SharedApplication.getContext().getString(R.string.is_between));
                stringBuilder.append(" ");
                stringBuilder.append(minFilter);
                stringBuilder.append(" ");
                stringBuilder.append(SharedApplication.getContext().getString(R.string.and));
                stringBuilder.append(" ");
                stringBuilder.append(maxFilter);
            }
        }
        else if (!minFilter.trim().isEmpty())
        {
            stringBuilder.append(stringBuilder.length() > 0 ? ", " : "");
            stringBuilder.append(fieldName);
            stringBuilder.append(" ");
            stringBuilder.append(SharedApplication.getContext().getString(R.string.is_at_least));
            stringBuilder.append(" ");
            stringBuilder.append(minFilter);
        }
        else if (!maxFilter.trim().isEmpty())
        {
            stringBuilder.append(stringBuilder.length() > 0 ? ", " : "");
            stringBuilder.append(fieldName);
            stringBuilder.append(" ");
            stringBuilder.append(SharedApplication.getContext().getString(R.string.is_at_most));
            stringBuilder.append(" ");
            stringBuilder.append(maxFilter);
        }
    }

    /**
     * Builds a numeric range clause with one decimal and no unit, used for skill level and rating.
     * A bound counts as set only when it is above zero, so zero or a negative value means
     * unbounded. For example, min 2 and max 4.5 give the between clause with 2.0 and 4.5, while
     * min 3 and max 0 give the at-least clause with 3.0.
     */
    private static void getDoubleFilter(StringBuilder stringBuilder, String fieldName, double min, double max)
    {
        StringBuilder filterText = new StringBuilder();
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // The separator and label go into a separate buffer that is copied to the shared builder
        // only at the end, so an unset range leaves the shared builder untouched.
        if (min > 0 || max > 0)
        {
            filterText.append(stringBuilder.length() > 0 ? ", " : "");
            filterText.append(fieldName);
        }
        if (min > 0 && max > 0)
        {
            if (min == max)
            {
                //Nøjagtig værdi
                filterText.append(" ");
                filterText.append(SharedApplication.getContext().getString(R.string.is));
                filterText.append(" ");
                // DecimalFormat uses the default locale's decimal separator, so replacing a comma
                // with a period makes 2.5 read "2.5" rather than "2,5" in locales that use a
                // decimal comma.
                filterText.append(decimalFormat.format(min).replace(",", "."));
            }
            else
            {
                filterText.append(" ");
                filterText.append(SharedApplication.getContext().getString(R.string.is_between));
                filterText.append(" ");
                filterText.append(decimalFormat.format(min).replace(",", "."));
                filterText.append(" ");
                filterText.append(SharedApplication.getContext().getString(R.string.and));
                filterText.append(" ");
                filterText.append(decimalFormat.format(max).replace(",", "."));
            }
        }
        else if (min > 0)
        {
            filterText.append(" ");
            filterText.append(SharedApplication.getContext().getString(R.string.is_at_least));
            filterText.append(" ");
            filterText.append(decimalFormat.format(min).replace(",", "."));
        }
        else if (max > 0)
        {
            filterText.append(" ");
            filterText.append(SharedApplication.getContext().getString(R.string.is_at_most));
            filterText.append(" ");
            filterText.append(decimalFormat.format(max).replace(",", "."));
        }
        if (filterText.length() > 0)
        {
            stringBuilder.append(filterText);
        }
    }

    /**
     * Builds an integer range clause with the same set and unset rules as the decimal version
     * (only values above zero count), followed by the unit text when it is non-empty. For example,
     * min 140 and max 0 give the label, the at-least word and 140, then the unit.
     */
    private static void getIntegerFilter(StringBuilder stringBuilder, String fieldName, int min, int max, String unit)
    {
        StringBuilder filterText = new StringBuilder();
        if (min > 0 || max > 0)
        {
            filterText.append(stringBuilder.length() > 0 ? ", " : "");
            filterText.append(fieldName);
        }
        if (min > 0 && max > 0)
        {
            if (min == max)
            {
                //Nøjagtig værdi
                filterText.append(" ");
                filterText.append(SharedApplication.getContext().getString(R.string.is));
                filterText.append(" ");
                filterText.append(min);
            }
            else
            {
                filterText.append(" ");
                filterText.append(SharedApplication.getContext().getString(R.string.is_between));
                filterText.append(" ");
                filterText.append(min);
                filterText.append(" ");
                filterText.append(SharedApplication.getContext().getString(R.string.and));
                filterText.append(" ");
                filterText.append(max);
            }
        }
        else if (min > 0)
        {
            filterText.append(" ");
            filterText.append(SharedApplication.getContext().getString(R.string.is_at_least));
            filterText.append(" ");
            filterText.append(min);
        }
        else if (max > 0)
        {
            filterText.append(" ");
            filterText.append(SharedApplication.getContext().getString(R.string.is_at_most));
            filterText.append(" ");
            filterText.append(max);
        }
        if (filterText.length() > 0)
        {
            // The unit is added once after the whole clause, so a between clause reads "between
            // 140 and 160" followed by a single unit rather than repeating it.
            if (!unit.isEmpty())
            {
                filterText.append(" ");
                filterText.append(unit);
            }
            stringBuilder.append(filterText);
        }
    }

    /**
     * Builds a decimal range clause with a unit and a chosen number of decimals. Accuracy 0, 1 or
     * 2 picks that many decimal places, and any other value falls back to whole numbers. The set
     * and unset rules, the comma-to-period replacement and the trailing unit work as in the other
     * numeric helpers.
     */
    private static void getDoubleFilter(StringBuilder stringBuilder, String fieldName, double min, double max, String unit, int accuracy)
    {
        StringBuilder filterText = new StringBuilder();
        DecimalFormat decimalFormat;
        switch (accuracy)
        {
            case 0:
                decimalFormat = new DecimalFormat("0");
                break;
            case 1:
                decimalFormat = new DecimalFormat("0.0");
                break;
            case 2:
                decimalFormat = new DecimalFormat("0.00");
                break;
            default:
                decimalFormat = new DecimalFormat("0");
                break;
        }
        if (min > 0 || max > 0)
        {
            filterText.append(stringBuilder.length() > 0 ? ", " : "");
            filterText.append(fieldName);
        }
        if (min > 0 && max > 0)
        {
            if (min == max)
            {
                //Nøjagtig værdi
                filterText.append(" ");
                filterText.append(SharedApplication.getContext().getString(R.string.is));
                filterText.append(" ");
                filterText.append(decimalFormat.format(min).replace(",", "."));
            }
            else
            {
                filterText.append(" ");
                filterText.append(SharedApplication.getContext().getString(R.string.is_between));
                filterText.append(" ");
                filterText.append(decimalFormat.format(min).replace(",", "."));
                filterText.append(" ");
                filterText.append(SharedApplication.getContext().getString(R.string.and));
                filterText.append(" ");
                filterText.append(decimalFormat.format(max).replace(",", "."));
            }
        }
        else if (min > 0)
        {
            filterText.append(" ");
            filterText.append(SharedApplication.getContext().getString(R.string.is_at_least));
            filterText.append(" ");
            filterText.append(decimalFormat.format(min).replace(",", "."));
        }
        else if (max > 0)
        {
            filterText.append(" ");
            filterText.append(SharedApplication.getContext().getString(R.string.is_at_most));
            filterText.append(" ");
            filterText.append(decimalFormat.format(max).replace(",", "."));
        }
        if (filterText.length() > 0)
        {
            if (!unit.isEmpty())
            {
                filterText.append(" ");
                filterText.append(unit);
            }
            stringBuilder.append(filterText);
        }
    }
}
