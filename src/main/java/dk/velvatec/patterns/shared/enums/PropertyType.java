/*
 * Defines the properties that appear as rows in a list, each with a fixed integer code, and tells
 * the list how to show each one. getText builds a localized label from string resources through
 * the shared application context. getListItemLayout picks a row layout resource, and isFocusable
 * and isEditable flag the rows that take input. getButtons supplies the action buttons for header
 * rows. Layout and buttons depend on a ControllerMode: its isEditable result turns free-text rows
 * into edit fields and changes which headers get which buttons.
 */
package dk.velvatec.patterns.shared.enums;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;

import java.util.ArrayList;

/**
 * Each code is passed explicitly to the constructor, so reordering the constants does not change
 * getInt. The enum does not check that codes are distinct, so a new constant needs a code that no
 * other constant uses. The current codes run from 1 to 78.
 */
public enum PropertyType {
    AlternativeWidth(1),
    AlternativeYardage(2),
    AttachmentHeader(3),
    BallQuantity(4),
    BallWeight(5),
    BallYardage(6),
    Categories(7),
    Craft(8),
    Color(9),
    ColorMode(10),
    CrochetGauge(11),
    CrochetHook(12),
    CrochetHookMax(13),
    CrochetHookMin(14),
    CurrentFilter(15),
    DefaultFabricWidth(16),
    DetailHeader(17),
    Elasticity(18),
    ElasticityMax(19),
    ElasticityMin(20),
    FabricMeasureUnit(21),
    FabricNotes(22),
    FabricType(23),
    Fiber(24),
    ItemNumber(25),
    KnittingGauge(26),
    KnittingNeedle(27),
    KnittingNeedleMax(28),
    KnittingNeedleMin(29),
    MainCategory(30),
    MatchAllCategories(31),
    MeasurementSystem(32),
    Model(33),
    Name(34),
    Notes(35),
    Notions(36),
    Pattern(37),
    PatternFabricHeader(38),
    PatternHeader(39),
    PatternList(40),
    PictureList(41),
    PictureQuality(42),
    Rating(43),
    RatingMax(44),
    RatingMin(45),
    RecommendedCrochetGauge(46),
    RecommendedCrochetHook(47),
    RecommendedKnittingGauge(48),
    RecommendedKnittingNeedle(49),
    ShowCount(50),
    ShowHelp(51),
    Size(52),
    SkillLevel(53),
    SkillLevelMax(54),
    SkillLevelMin(55),
    SortOrder(56),
    Source(57),
    SubCategoryHeader(58),
    SubCategoryList(59),
    Weight(60),
    WeightMax(61),
    WeightMeasureUnit(62),
    WeightMin(63),
    Width(64),
    WidthMax(65),
    WidthMin(66),
    Yardage(67),
    YardageMax(68),
    YardageMin(69),
    YarnColor(70),
    YarnFiber(71),
    YarnHeader(72),
    YarnItemNumber(73),
    YarnName(74),
    YarnNotes(75),
    YarnWeight(76),
    YarnWeightMax(77),
    YarnWeightMin(78),;

    /**
     * Integer code set once at construction and returned unchanged by getInt.
     */
    private final int mPropertyType;

    PropertyType(int propertyType) {
        mPropertyType = propertyType;
    }

    /**
     * Returns the explicit code, not ordinal(). Here they differ by one: AlternativeWidth gives 1
     * while its ordinal is 0.
     */
    public int getInt() {
        return mPropertyType;
    }
    
    /**
     * Each call looks up strings through SharedApplication.getContext(), so that context must
     * exist when this runs, and the text follows the resources active at that moment. Header
     * constants map to plural section titles, such as PatternHeader to the patterns string.
     */
    public String getText() {
        switch (this) {
            case AlternativeYardage: return SharedApplication.getContext().getString(R.string.alternative_yardage);
            case AlternativeWidth: return SharedApplication.getContext().getString(R.string.alternative_width);
            case AttachmentHeader: return SharedApplication.getContext().getString(R.string.attachments);
            case BallQuantity: return SharedApplication.getContext().getString(R.string.ball_quantity);
            case BallYardage: return SharedApplication.getContext().getString(R.string.ball_yardage);
            case BallWeight: return SharedApplication.getContext().getString(R.string.ball_weight);
            case Categories: return SharedApplication.getContext().getString(R.string.categories);
            case Craft: return SharedApplication.getContext().getString(R.string.craft);
            case Color: return SharedApplication.getContext().getString(R.string.color);
            case ColorMode: return SharedApplication.getContext().getString(R.string.color_mode);
            case CrochetGauge: return SharedApplication.getContext().getString(R.string.crochet_gauge);
            case CrochetHook: return SharedApplication.getContext().getString(R.string.crochet_hook);
            // Min and Max variants join the base label, one space and the min or max string.
            // CrochetHookMax gives the crochet_hook text, then " ", then the max text. The same
            // shape is used for Elasticity, KnittingNeedle, Rating, SkillLevel, Weight, Width,
            // Yardage and YarnWeight.
            case CrochetHookMax: return SharedApplication.getContext().getString(R.string.crochet_hook) + " " + SharedApplication.getContext().getString(R.string.max);
            case CrochetHookMin: return SharedApplication.getContext().getString(R.string.crochet_hook) + " " + SharedApplication.getContext().getString(R.string.min);
            case CurrentFilter: return SharedApplication.getContext().getString(R.string.current_filter);
            case DefaultFabricWidth: return SharedApplication.getContext().getString(R.string.default_fabric_width);
            case DetailHeader: return SharedApplication.getContext().getString(R.string.details);
            case Elasticity: return SharedApplication.getContext().getString(R.string.elasticity);
            case ElasticityMax: return SharedApplication.getContext().getString(R.string.elasticity) + " " + SharedApplication.getContext().getString(R.string.max);
            case ElasticityMin: return SharedApplication.getContext().getString(R.string.elasticity) + " " + SharedApplication.getContext().getString(R.string.min);
            case FabricMeasureUnit: return SharedApplication.getContext().getString(R.string.fabric_measure_unit);
            case FabricNotes: return SharedApplication.getContext().getString(R.string.fabric_notes);
            case FabricType: return SharedApplication.getContext().getString(R.string.fabric_type);
            case Fiber: return SharedApplication.getContext().getString(R.string.fiber);
            case ItemNumber: return SharedApplication.getContext().getString(R.string.item_number);
            case KnittingGauge: return SharedApplication.getContext().getString(R.string.knitting_gauge);
            case KnittingNeedle: return SharedApplication.getContext().getString(R.string.knitting_needle);
            case KnittingNeedleMax: return SharedApplication.getContext().getString(R.string.knitting_needle) + " " + SharedApplication.getContext().getString(R.string.max);
            case KnittingNeedleMin: return SharedApplication.getContext().getString(R.string.knitting_needle) + " " + SharedApplication.getContext().getString(R.string.min);
            case MainCategory: return SharedApplication.getContext().getString(R.string.main_category);
            case MatchAllCategories: return SharedApplication.getContext().getString(R.string.match_all_categories);
            case MeasurementSystem: return SharedApplication.getContext().getString(R.string.measurement_system);
            case Model: return SharedApplication.getContext().getString(R.string.model);
            case Name: return SharedApplication.getContext().getString(R.string.name);
            case Notes: return SharedApplication.getContext().getString(R.string.notes);
            case Notions: return SharedApplication.getContext().getString(R.string.notions);
            case Pattern: return SharedApplication.getContext().getString(R.string.pattern);
            case PatternFabricHeader: return SharedApplication.getContext().getString(R.string.fabrics);
            case PatternHeader: return SharedApplication.getContext().getString(R.string.patterns);
            case PictureQuality: return SharedApplication.getContext().getString(R.string.picture_quality);
            case Rating: return SharedApplication.getContext().getString(R.string.rating);
            case RatingMax: return SharedApplication.getContext().getString(R.string.rating) + " " + SharedApplication.getContext().getString(R.string.max);
            case RatingMin: return SharedApplication.getContext().getString(R.string.rating) + " " + SharedApplication.getContext().getString(R.string.min);
            case RecommendedCrochetGauge: return SharedApplication.getContext().getString(R.string.recommended_crochet_gauge);
            case RecommendedCrochetHook: return SharedApplication.getContext().getString(R.string.recommended_crochet_hook);
            case RecommendedKnittingGauge: return SharedApplication.getContext().getString(R.string.recommended_knitting_gauge);
            case RecommendedKnittingNeedle: return SharedApplication.getContext().getString(R.string.recommended_knitting_needle);
            case ShowCount: return SharedApplication.getContext().getString(R.string.show_count);
            case ShowHelp: return SharedApplication.getContext().getString(R.string.show_help);
            case Size: return SharedApplication.getContext().getString(R.string.size);
            case SkillLevel: return SharedApplication.getContext().getString(R.string.skill_level);
            case SkillLevelMax: return SharedApplication.getContext().getString(R.string.skill_level) + " " + SharedApplication.getContext().getString(R.string.max);
            case SkillLevelMin: return SharedApplication.getContext().getString(R.string.skill_level) + " " + SharedApplication.getContext().getString(R.string.min);
            case SortOrder: return SharedApplication.getContext().getString(R.string.sort_order);
            case Source: return SharedApplication.getContext().getString(R.string.source);
            case SubCategoryHeader: return SharedApplication.getContext().getString(R.string.subcategories);
            case Weight: return SharedApplication.getContext().getString(R.string.weight);
            case WeightMax: return SharedApplication.getContext().getString(R.string.weight) + " " + SharedApplication.getContext().getString(R.string.max);
            case WeightMeasureUnit: return SharedApplication.getContext().getString(R.string.weight_measure_unit);
            case WeightMin: return SharedApplication.getContext().getString(R.string.weight) + " " + SharedApplication.getContext().getString(R.string.min);
            case Width: return SharedApplication.getContext().getString(R.string.width);
            case WidthMax: return SharedApplication.getContext().getString(R.string.width) + " " + SharedApplication.getContext().getString(R.string.max);
            case WidthMin: return SharedApplication.getContext().getString(R.string.width) + " " + SharedApplication.getContext().getString(R.string.min);
            case Yardage: return SharedApplication.getContext().getString(R.string.yardage);
            case YardageMax: return SharedApplication.getContext().getString(R.string.yardage) + " " + SharedApplication.getContext().getString(R.string.max);
            case YardageMin: return SharedApplication.getContext().getString(R.string.yardage) + " " + SharedApplication.getContext().getString(R.string.min);
            case YarnColor: return SharedApplication.getContext().getString(R.string.yarn_color);
            case YarnFiber: return SharedApplication.getContext().getString(R.string.yarn_fiber);
            case YarnHeader: return SharedApplication.getContext().getString(R.string.yarns);
            case YarnItemNumber: return SharedApplication.getContext().getString(R.string.yarn_item_number);
            case YarnName: return SharedApplication.getContext().getString(R.string.yarn_name);
            case YarnNotes: return SharedApplication.getContext().getString(R.string.yarn_notes);
            case YarnWeight: return SharedApplication.getContext().getString(R.string.yarn_weight);
            case YarnWeightMax: return SharedApplication.getContext().getString(R.string.yarn_weight) + " " + SharedApplication.getContext().getString(R.string.max);
            case YarnWeightMin: return SharedApplication.getContext().getString(R.string.yarn_weight) + " " + SharedApplication.getContext().getString(R.string.min);
        }
        // Reached only by PictureList, PatternList and SubCategoryList, which have no case above,
        // so they get an empty label rather than null.
        return "";
    }
    
    /**
     * Two switches run in turn. The first handles rows whose layout never depends on mode, and the
     * second handles value rows. Only the free-text group reads mode, so a null mode throws only
     * for those constants.
     */
    public int getListItemLayout(ControllerMode mode) {
        // Special properties
        switch (this) {
            // All six header constants share one header layout, whatever the mode.
            case AttachmentHeader:
            case DetailHeader:
            case PatternFabricHeader:
            case PatternHeader:
            case SubCategoryHeader:
            case YarnHeader:
                return R.layout.listitem_header;
            // Boolean settings are shown with a switch row.
            case MatchAllCategories:
            case ShowCount:
            case ShowHelp:
                return R.layout.listitem_switch;
            // Rating and skill level, with their Min and Max bounds, share the rating row layout.
            case Rating:
            case RatingMax:
            case RatingMin:
            case SkillLevel:
            case SkillLevelMax:
            case SkillLevelMin:
                return R.layout.listitem_rating;
            // Pictures scroll horizontally, while pattern and subcategory lists below use a
            // vertical list row.
            case PictureList:
                return R.layout.listitem_list_horizontal;
            case PatternList:
            case SubCategoryList:
                return R.layout.listitem_list_vertical;
        }
        // Text
        switch (this) {
            // Value rows in this group always use the plain text layout, even when mode is
            // editable; only the free-text group below switches layout.
            case AlternativeYardage:
            case AlternativeWidth:
            case BallQuantity:
            case BallYardage:
            case BallWeight:
            case Categories:
            case Craft:
            case ColorMode:
            case CrochetGauge:
            case CrochetHook:
            case CrochetHookMax:
            case CrochetHookMin:
            case CurrentFilter:
            case DefaultFabricWidth:
            case Elasticity:
            case ElasticityMax:
            case ElasticityMin:
            case FabricMeasureUnit:
            case KnittingGauge:
            case KnittingNeedle:
            case KnittingNeedleMax:
            case KnittingNeedleMin:
            case MainCategory:
            case MeasurementSystem:
            case PictureQuality:
            case Pattern:
            case RecommendedCrochetGauge:
            case RecommendedCrochetHook:
            case RecommendedKnittingGauge:
            case RecommendedKnittingNeedle:
            case SortOrder:
            case Weight:
            case WeightMax:
            case WeightMeasureUnit:
            case WeightMin:
            case Width:
            case WidthMax:
            case WidthMin:
            case Yardage:
            case YardageMax:
            case YardageMin:
            case YarnWeight:
            case YarnWeightMax:
            case YarnWeightMin:
                return R.layout.listitem_text;
            // These are the same constants for which isFocusable returns true; keep the two lists
            // in step when adding a free-text property.
            case Color:
            case FabricNotes:
            case FabricType:
            case Fiber:
            case ItemNumber:
            case Model:
            case Name:
            case Notes:
            case Notions:
            case Size:
            case Source:
            case YarnColor:
            case YarnFiber:
            case YarnItemNumber:
            case YarnName:
            case YarnNotes:
                // Editable mode gives an edit field and any other mode a plain text row. For
                // example, Name gives listitem_edittext when editing and listitem_text otherwise.
                if (mode.isEditable()) {
                    return R.layout.listitem_edittext;
                }
                return R.layout.listitem_text;
            // -1 is not a layout resource id. Every constant now has a case in one of the two
            // switches, so this is reached only by a constant added without one.
            default:
                return -1;
        }
    }
    
    /**
     * Returns true for exactly the free-text properties that getListItemLayout turns into edit
     * fields in editable mode. Unlike the layout, this result ignores mode.
     */
    public boolean isFocusable() {
        switch (this) {
            case Color:
            case FabricNotes:
            case FabricType:
            case Fiber:
            case ItemNumber:
            case Model:
            case Name:
            case Notes:
            case Notions:
            case Size:
            case Source:
            case YarnColor:
            case YarnFiber:
            case YarnItemNumber:
            case YarnName:
            case YarnNotes:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Returns false only for the six headers and the two vertical lists. Everything else returns
     * true, including PictureList, switches, ratings and the Min and Max bounds, and mode is not
     * consulted.
     */
    public boolean isEditable() {
        switch (this) {
            case AttachmentHeader:
            case DetailHeader:
            case PatternFabricHeader:
            case PatternHeader:
            case SubCategoryHeader:
            case YarnHeader:
            case SubCategoryList:
            case PatternList:
                return false;
            default:
                return true;
        }
    }

    /**
     * Builds a new list on each call, in the order the buttons are added. Non-header properties
     * and DetailHeader fall through the switch and get an empty list, never null.
     */
    public ArrayList<Button> getButtons(ControllerMode mode) {
        ArrayList<Button> buttons = new ArrayList<>();

        switch (this) {
            // The attachment header offers Camera and then PDF, and only in editable mode.
            case AttachmentHeader:
                if (mode.isEditable()) {
                    buttons.add(Button.Camera);
                    buttons.add(Button.PDF);
                }
                break;
            // The pattern and subcategory headers are the reverse: Add appears only when mode is
            // not editable.
            case PatternHeader:
            case SubCategoryHeader:
                if (!mode.isEditable()) {
                    buttons.add(Button.Add);
                }
                break;
            // The fabric and yarn headers always get Add, whatever the mode.
            case PatternFabricHeader:
            case YarnHeader:
                buttons.add(Button.Add);
                break;
        }

        return buttons;
    }
}
