/*
 * Holds shared constants: a numeric flag value for unset fields, two further integers, two MIME
 * type strings and a set of string keys prefixed Arg.
 */
package dk.velvatec.patterns.shared.model;

public class Constants {
    /**
     * Default constructors of Category and Pattern pass this for unset ids and numeric fields;
     * because it is negative, it also fails their update date > 0 test.
     */
    public static final int NoValue = -999;
    public static final int MarginsPerCell = 9;
    public static final int MaxMargin = 26;

    /**
     * The wildcard subtype matches any image format, unlike the exact PDF type below.
     */
    public static final String MimeTypeImage = "image/*";
    public static final String MimeTypePDF = "application/pdf";

    /**
     * Each key's value equals its constant name without the Arg prefix, so the keys must stay
     * distinct to avoid collisions.
     */
    public static final String ArgBottomNavigationItem = "BottomNavigationItem";

    public static final String ArgControllerMode = "ControllerMode";
    public static final String ArgTitle = "Title";
    public static final String ArgAttachmentUri = "AttachmentUri";
    public static final String ArgAttachmentType = "AttachmentType";
    public static final String ArgFileName = "FileName";

    public static final String ArgMainCategoryId = "MainCategoryId";
    public static final String ArgCategoryId = "CategoryId";
    public static final String ArgSequenceNo = "SequenceNo";

    public static final String ArgPatternId = "PatternId";
    public static final String ArgPatternFabricId = "PatternFabricId";
    public static final String ArgYarnId = "YarnId";

    public static final String ArgCategory = "Category";
    public static final String ArgCategories = "Categories";
    public static final String ArgSubCategories = "SubCategories";
    public static final String ArgDeletedSubCategories = "DeletedSubCategories";

    public static final String ArgPattern = "Pattern";
    public static final String ArgPatterns = "Patterns";
    public static final String ArgThumbnails = "Thumbnails";
    public static final String ArgDeletedThumbnails = "DeletedThumbnails";
    
    public static final String ArgPatternFabric = "PatternFabric";
    public static final String ArgPatternFabrics = "PatternFabrics";
    public static final String ArgDeletedPatternFabrics = "DeletedPatternFabrics";

    public static final String ArgYarn = "Yarn";
    public static final String ArgYarns = "Yarns";
    public static final String ArgDeletedYarns = "DeletedYarns";

    public static final String ArgDeletedPatterns = "DeletedPatterns";
}
