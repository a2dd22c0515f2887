package dk.velvatec.patterns.shared.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AppType;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.enums.ColorMode;
import dk.velvatec.patterns.shared.enums.FabricMeasureUnit;
import dk.velvatec.patterns.shared.enums.MeasurementSystem;
import dk.velvatec.patterns.shared.enums.PictureQuality;
import dk.velvatec.patterns.shared.enums.SortOrder;
import dk.velvatec.patterns.shared.enums.WeightMeasureUnit;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.Constants;
import dk.velvatec.patterns.shared.model.Pattern;
import dk.velvatec.patterns.shared.model.PatternFabric;
import dk.velvatec.patterns.shared.model.PatternFilter;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.patterns.shared.model.Yarn;

import java.util.ArrayList;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Read once from SharedApplication when the class is initialised and passed to the
     * SQLiteOpenHelper constructor, so every instance of this helper opens that same file.
     */
    private static final String DATABASE_NAME = SharedApplication.getDatabaseName();
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file runs
     * onCreate, and a lower stored version runs onUpgrade with the old number. Raising it needs a
     * matching guarded step in onUpgrade, and getDatabaseVersion reports it as text.
     */
    private static final int DATABASE_VERSION = 110;

    /**
     * Table names; each is also the prefix of the index names that createIndex builds.
     */
    private static final String TABLE_CATEGORY = "category";
    private static final String TABLE_PATTERN = "pattern";
    private static final String TABLE_PATTERN_CATEGORY = "patterncategory";
    private static final String TABLE_PATTERN_FABRIC = "patternfabric";
    private static final String TABLE_PATTERN_FILTER = "patternfilter";
    private static final String TABLE_PATTERN_FILTER_CATEGORY = "patternfiltercategory";
    private static final String TABLE_SETTINGS = "settings";
    private static final String TABLE_THUMBNAIL = "thumbnail";
    private static final String TABLE_YARN = "yarn";

    /**
     * Primary key column of every table. Each CREATE statement declares it INTEGER PRIMARY KEY
     * AUTOINCREMENT, so stored ids start at 1 and a model id of 0 can mark a row not yet inserted.
     */
    private static final String KEY_ID = "_id";

    /**
     * Column names. Several serve more than one table, for example notes, name, type and
     * patternid, so each mapper must only read the columns its own table declares.
     */
    private static final String KEY_ALTERNATIVE_WIDTH = "alternativewidth";
    private static final String KEY_ALTERNATIVE_YARDAGE = "alternativeyardage";
    private static final String KEY_ATTACHMENT_TYPE = "attachmenttype";
    private static final String KEY_BALL_QUANTITY = "ballquantity";
    private static final String KEY_BALL_WEIGHT = "ballweight";
    private static final String KEY_BALL_YARDAGE = "ballyardage";
    private static final String KEY_CATEGORY_ID = "categoryid";
    private static final String KEY_CATEGORY_SORT_ORDER = "categorysortorder";
    private static final String KEY_COLOR = "color";
    private static final String KEY_COLOR_MODE = "colormode";
    private static final String KEY_CRAFT = "craft";
    private static final String KEY_CROCHET_GAUGE_CROCHETS = "crochetgaugecrochets";
    private static final String KEY_CROCHET_GAUGE_ROWS = "crochetgaugerows";
    private static final String KEY_CROCHET_HOOK_MAX = "crochethookmax";
    private static final String KEY_CROCHET_HOOK_MIN = "crochethookmin";
    private static final String KEY_DEFAULT_FABRIC_WIDTH = "defaultfabricwidth";
    private static final String KEY_ELASTICITY = "elasticity";
    private static final String KEY_ELASTICITY_MAX = "elasticitymax";
    private static final String KEY_ELASTICITY_MIN = "elasticitymin";
    private static final String KEY_FABRIC_MEASURE_UNIT = "fabricmeasureunit";
    private static final String KEY_FABRIC_NOTES = "fabricnotes";
    private static final String KEY_FABRIC_TYPE = "fabrictype";
    private static final String KEY_FABRIC_WIDTH_MAX = "fabricwidthmax";
    private static final String KEY_FABRIC_WIDTH_MIN = "fabricwidthmin";
    private static final String KEY_FABRIC_YARDAGE_MAX = "fabricyardagemax";
    private static final String KEY_FABRIC_YARDAGE_MIN = "fabricyardagemin";
    private static final String KEY_FIBER = "fiber";
    private static final String KEY_FILE_NAME = "filename";
    private static final String KEY_ITEM_NUMBER = "itemnumber";
    private static final String KEY_KNITTING_GAUGE_ROWS = "knittinggaugerows";
    private static final String KEY_KNITTING_GAUGE_STITCHES = "knittinggaugestitches";
    private static final String KEY_KNITTING_NEEDLE_MAX = "knittingneedlemax";
    private static final String KEY_KNITTING_NEEDLE_MIN = "knittingneedlemin";
    private static final String KEY_LICENSED_DEVICE_ID = "licenseddeviceid";
    private static final String KEY_MAIN_CATEGORY_ID = "maincategoryid";
    private static final String KEY_MATCH_ALL_CATEGORIES = "matchallcategories";
    private static final String KEY_MEASUREMENT_SYSTEM = "measurementsystem";
    private static final String KEY_MODEL = "model";
    private static final String KEY_NAME = "name";
    private static final String KEY_NOTES = "notes";
    private static final String KEY_NOTIONS = "notions";
    private static final String KEY_PATTERN_FABRIC_ID = "patternfabricid";
    private static final String KEY_PATTERN_ID = "patternid";
    private static final String KEY_PATTERN_SORT_ORDER = "patternsortorder";
    private static final String KEY_PICTURE_QUALITY = "picturequality";
    private static final String KEY_RATING = "rating";
    private static final String KEY_RATING_MAX = "ratingmax";
    private static final String KEY_RATING_MIN = "ratingmin";
    private static final String KEY_RECOMMENDED_CROCHET_GAUGE_CROCHETS = "recommendedcrochetgaugecrochets";
    private static final String KEY_RECOMMENDED_CROCHET_GAUGE_ROWS = "recommendedcrochetgaugerows";
    private static final String KEY_RECOMMENDED_CROCHET_HOOK_MAX = "recommendedcrochethookmax";
    private static final String KEY_RECOMMENDED_CROCHET_HOOK_MIN = "recommendedcrochethookmin";
    private static final String KEY_RECOMMENDED_KNITTING_GAUGE_ROWS = "recommendedknittinggaugerows";
    private static final String KEY_RECOMMENDED_KNITTING_GAUGE_STITCHES = "recommendedknittinggaugestitches";
    private static final String KEY_RECOMMENDED_KNITTING_NEEDLE_MAX = "recommendedknittingneedlemax";
    private static final String KEY_RECOMMENDED_KNITTING_NEEDLE_MIN = "recommendedknittingneedlemin";
    private static final String KEY_REVIEW_DATE = "reviewdate";
    private static final String KEY_SEQUENCE_NO = "sequenceno";
    private static final String KEY_SHOW_COUNT = "showcount";
    private static final String KEY_SHOW_HELP = "showhelp";
    private static final String KEY_SIZE = "size";
    private static final String KEY_SKILL_LEVEL = "skilllevel";
    private static final String KEY_SKILL_LEVEL_MAX = "skilllevelmax";
    private static final String KEY_SKILL_LEVEL_MIN = "skilllevelmin";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_SYNCHRONIZE = "synchronize";
    private static final String KEY_THUMBNAIL_DATA = "thumbnaildata";
    private static final String KEY_TYPE = "type";
    private static final String KEY_UPDATE_DATE = "updatedate";
    private static final String KEY_VERSION = "version";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_WEIGHT_MAX = "weightmax";
    private static final String KEY_WEIGHT_MEASURE_UNIT = "weightmeasureunit";
    private static final String KEY_WEIGHT_MIN = "weightmin";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_YARDAGE = "yardage";
    private static final String KEY_YARN_COLOR = "yarncolor";
    private static final String KEY_YARN_FIBER = "yarnfiber";
    private static final String KEY_YARN_ID = "yarnid";
    private static final String KEY_YARN_ITEM_NUMBER = "yarnitemnumber";
    private static final String KEY_YARN_NAME = "yarnname";
    private static final String KEY_YARN_NOTES = "yarnnotes";
    private static final String KEY_YARN_WEIGHT = "yarnweight";
    private static final String KEY_YARN_WEIGHT_MAX = "yarnweightmax";
    private static final String KEY_YARN_WEIGHT_MIN = "yarnweightmin";

    /**
     * Categories form a tree through maincategoryid, which holds the parent's id; createCategory
     * and deleteCategory write Constants.NoValue there for categories at the root. sequenceno
     * drives user-defined order and updatedate drives most-recent order.
     */
    private static final String CREATE_TABLE_CATEGORY =
            " CREATE TABLE " + TABLE_CATEGORY + " " +
            "(" +
            "    " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
            "  , " + KEY_MAIN_CATEGORY_ID + " INTEGER" +
            "  , " + KEY_NAME + " TEXT" +
            "  , " + KEY_SEQUENCE_NO + " INTEGER" +
            "  , " + KEY_UPDATE_DATE + " INTEGER" +
            ")";

    /**
     * Pattern rows. The crochet hook and knitting needle min/max columns form ranges that
     * getPatternFilterWhereClause tests for overlap; rating and skilllevel are REAL and are read
     * back as floats.
     */
    private static final String CREATE_TABLE_PATTERN =
            " CREATE TABLE " + TABLE_PATTERN + " " +
            "(" +
            "    " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
            "  , " + KEY_CRAFT + " INTEGER" +
            "  , " + KEY_CROCHET_GAUGE_CROCHETS + " INTEGER" +
            "  , " + KEY_CROCHET_GAUGE_ROWS + " INTEGER" +
            "  , " + KEY_CROCHET_HOOK_MAX + " INTEGER" +
            "  , " + KEY_CROCHET_HOOK_MIN + " INTEGER" +
            "  , " + KEY_KNITTING_GAUGE_ROWS + " INTEGER" +
            "  , " + KEY_KNITTING_GAUGE_STITCHES + " INTEGER" +
            "  , " + KEY_KNITTING_NEEDLE_MAX + " INTEGER" +
            "  , " + KEY_KNITTING_NEEDLE_MIN + " INTEGER" +
            "  , " + KEY_MODEL + " TEXT" +
            "  , " + KEY_NOTES + " TEXT" +
            "  , " + KEY_NOTIONS + " TEXT" +
            "  , " + KEY_RATING + " REAL" +
            "  , " + KEY_SEQUENCE_NO + " INTEGER" +
            "  , " + KEY_SIZE + " TEXT" +
            "  , " + KEY_SKILL_LEVEL + " REAL" +
            "  , " + KEY_SOURCE + " TEXT" +
            "  , " + KEY_UPDATE_DATE + " INTEGER" +
            ")";

    /**
     * Link table for the many-to-many relation between patterns and categories. addPatternCategory
     * keeps a pair from being stored twice, and createIndexes indexes both id columns.
     */
    private static final String CREATE_TABLE_PATTERN_CATEGORY =
            " CREATE TABLE " + TABLE_PATTERN_CATEGORY + " " +
            "(" +
            "    " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
            "  , " + KEY_PATTERN_ID + " INTEGER" +
            "  , " + KEY_CATEGORY_ID + " INTEGER" +
            ")";

    /**
     * Fabric rows owned by one pattern through patternid. The alternative width and yardage give a
     * second measurement that the filter's width and yardage tests accept in place of the main
     * one.
     */
    private static final String CREATE_TABLE_PATTERN_FABRIC = ""
            + " CREATE TABLE " + TABLE_PATTERN_FABRIC + " "
            + "("
            + "    " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
            + "  , " + KEY_ALTERNATIVE_WIDTH + " INTEGER"
            + "  , " + KEY_ALTERNATIVE_YARDAGE + " INTEGER"
            + "  , " + KEY_ELASTICITY + " INTEGER"
            + "  , " + KEY_NOTES + " TEXT"
            + "  , " + KEY_TYPE + " TEXT"
            + "  , " + KEY_WEIGHT + " INTEGER"
            + "  , " + KEY_WIDTH + " INTEGER"
            + "  , " + KEY_YARDAGE + " INTEGER"
            + "  , " + KEY_PATTERN_ID + " INTEGER"
            + ")";

    /**
     * Single-row table holding the saved pattern filter. getPatternFilterWhereClause treats
     * numbers that are not above 0 and empty strings as unset; the categories chosen in the filter
     * are kept apart in patternfiltercategory.
     */
    private static final String CREATE_TABLE_PATTERN_FILTER =
            " CREATE TABLE " + TABLE_PATTERN_FILTER + " " +
            "(" +
            "    " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
            "  , " + KEY_CRAFT + " INTEGER" +
            "  , " + KEY_CROCHET_HOOK_MAX + " INTEGER" +
            "  , " + KEY_CROCHET_HOOK_MIN + " INTEGER" +
            "  , " + KEY_KNITTING_NEEDLE_MAX + " INTEGER" +
            "  , " + KEY_KNITTING_NEEDLE_MIN + " INTEGER" +
            "  , " + KEY_MODEL + " TEXT" +
            "  , " + KEY_NOTES + " TEXT" +
            "  , " + KEY_NOTIONS + " TEXT" +
            "  , " + KEY_RATING_MAX + " REAL" +
            "  , " + KEY_RATING_MIN + " REAL" +
            "  , " + KEY_SIZE + " TEXT" +
            "  , " + KEY_SKILL_LEVEL_MAX + " REAL" +
            "  , " + KEY_SKILL_LEVEL_MIN + " REAL" +
            "  , " + KEY_SOURCE + " TEXT" +
            "  , " + KEY_YARN_COLOR + " TEXT" +
            "  , " + KEY_YARN_FIBER + " TEXT" +
            "  , " + KEY_YARN_ITEM_NUMBER + " TEXT" +
            "  , " + KEY_YARN_NAME + " TEXT" +
            "  , " + KEY_YARN_NOTES + " TEXT" +
            "  , " + KEY_YARN_WEIGHT_MAX + " INTEGER" +
            "  , " + KEY_YARN_WEIGHT_MIN + " INTEGER" +
            "  , " + KEY_ELASTICITY_MAX + " INTEGER" +
            "  , " + KEY_ELASTICITY_MIN + " INTEGER" +
            "  , " + KEY_FABRIC_TYPE  + " TEXT" +
            "  , " + KEY_FABRIC_WIDTH_MAX + " INTEGER" +
            "  , " + KEY_FABRIC_WIDTH_MIN + " INTEGER" +
            "  , " + KEY_FABRIC_YARDAGE_MAX + " INTEGER" +
            "  , " + KEY_FABRIC_YARDAGE_MIN + " INTEGER" +
            "  , " + KEY_WEIGHT_MAX + " INTEGER" +
            "  , " + KEY_WEIGHT_MIN + " INTEGER" +
            "  , " + KEY_FABRIC_NOTES  + " TEXT" +
            "  , " + KEY_MATCH_ALL_CATEGORIES + " BOOL" +
            ")";

    /**
     * Category ids selected in the saved filter. There is no filter id column because only one
     * filter row is used; updatePatternFilter rewrites this table wholesale.
     */
    private static final String CREATE_TABLE_PATTERN_FILTER_CATEGORY =
            " CREATE TABLE " + TABLE_PATTERN_FILTER_CATEGORY + " " +
            "(" +
            "    " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
            "  , " + KEY_CATEGORY_ID + " INTEGER" +
            ")";

    /**
     * Single-row table of user settings: createSettings inserts the row when the file is created,
     * and updateSettings rewrites every row with no where clause.
     */
    private static final String CREATE_TABLE_SETTINGS = ""
            + " CREATE TABLE " + TABLE_SETTINGS + " "
            + "("
            + "    " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
            + "  , " + KEY_CATEGORY_SORT_ORDER + " INTEGER"
            + "  , " + KEY_LICENSED_DEVICE_ID + " TEXT"
            + "  , " + KEY_MEASUREMENT_SYSTEM + " INTEGER"
            + "  , " + KEY_PATTERN_SORT_ORDER + " INTEGER"
            + "  , " + KEY_PICTURE_QUALITY + " INTEGER"
            + "  , " + KEY_REVIEW_DATE + " INTEGER"
            + "  , " + KEY_SHOW_HELP + " BOOL"
            + "  , " + KEY_SYNCHRONIZE + " BOOL"
            + "  , " + KEY_VERSION + " TEXT"
            + "  , " + KEY_COLOR_MODE + " INTEGER"
            + "  , " + KEY_DEFAULT_FABRIC_WIDTH + " INTEGER"
            + "  , " + KEY_FABRIC_MEASURE_UNIT + " INTEGER"
            + "  , " + KEY_WEIGHT_MEASURE_UNIT + " INTEGER"
            + "  , " + KEY_SHOW_COUNT + " BOOL"
            + ")";

    /**
     * Thumbnail rows carry the owner columns categoryid, patternid, yarnid and patternfabricid,
     * each indexed, plus attachmenttype; the getThumbnailsBy queries and the delete methods each
     * match on one of these owner columns. The bytes are in thumbnaildata and the file name in
     * filename.
     */
    private static final String CREATE_TABLE_THUMBNAIL = ""
            + " CREATE TABLE " + TABLE_THUMBNAIL + " "
            + "("
            + "    " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
            + "  , " + KEY_CATEGORY_ID + " INTEGER"
            + "  , " + KEY_FILE_NAME + " TEXT"
            + "  , " + KEY_PATTERN_ID + " INTEGER"
            + "  , " + KEY_PICTURE_QUALITY + " INTEGER"
            + "  , " + KEY_SEQUENCE_NO + " INTEGER"
            + "  , " + KEY_THUMBNAIL_DATA + " BLOB"
            + "  , " + KEY_YARN_ID + " INTEGER"
            + "  , " + KEY_ATTACHMENT_TYPE + " INTEGER"
            + "  , " + KEY_PATTERN_FABRIC_ID + " INTEGER"
            + ")";

    /**
     * Yarn rows owned by a pattern through patternid. Recommended hook, needle and yarn weight are
     * stored as the ints of their model types, and the filter's yarn tests reach these rows
     * through EXISTS subqueries.
     */
    private static final String CREATE_TABLE_YARN =
            " CREATE TABLE " + TABLE_YARN + " " +
            "(" +
            "    " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
            "  , " + KEY_BALL_QUANTITY + " INTEGER" +
            "  , " + KEY_BALL_WEIGHT + " REAL" +
            "  , " + KEY_BALL_YARDAGE + " INTEGER" +
            "  , " + KEY_COLOR + " TEXT" +
            "  , " + KEY_FIBER + " TEXT" +
            "  , " + KEY_ITEM_NUMBER + " TEXT" +
            "  , " + KEY_NAME + " TEXT" +
            "  , " + KEY_NOTES + " TEXT" +
            "  , " + KEY_RECOMMENDED_CROCHET_GAUGE_CROCHETS + " INTEGER" +
            "  , " + KEY_RECOMMENDED_CROCHET_GAUGE_ROWS + " INTEGER" +
            "  , " + KEY_RECOMMENDED_CROCHET_HOOK_MAX + " INTEGER" +
            "  , " + KEY_RECOMMENDED_CROCHET_HOOK_MIN + " INTEGER" +
            "  , " + KEY_RECOMMENDED_KNITTING_GAUGE_ROWS + " INTEGER" +
            "  , " + KEY_RECOMMENDED_KNITTING_GAUGE_STITCHES + " INTEGER" +
            "  , " + KEY_RECOMMENDED_KNITTING_NEEDLE_MAX + " INTEGER" +
            "  , " + KEY_RECOMMENDED_KNITTING_NEEDLE_MIN + " INTEGER" +
            "  , " + KEY_YARN_WEIGHT + " INTEGER" +
            "  , " + KEY_PATTERN_ID + " INTEGER" +
            ")";

    /**
     * The null factory makes SQLite use its default cursor factory; the file is only opened,
     * created or upgraded on the first call to getReadableDatabase or getWritableDatabase.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once when the file is new, inside the transaction SQLiteOpenHelper opens for it. Tables
     * must exist before their indexes and the initial rows, so the three calls keep this order.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        createIndexes(db);
        createInitialData(db);
    }

    /**
     * Called on every open, before onCreate or onUpgrade. From API level 28 the connection is
     * switched out of write-ahead logging, so on those versions the file is used with a rollback
     * journal.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        if (Build.VERSION.SDK_INT >= 28) {
            db.disableWriteAheadLogging();
        }
    }

    /**
     * Creates all nine tables empty. The settings row comes from createInitialData, while the
     * pattern filter row is only made on the first call to getPatternFilter.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_CATEGORY);
        db.execSQL(CREATE_TABLE_PATTERN);
        db.execSQL(CREATE_TABLE_PATTERN_CATEGORY);
        db.execSQL(CREATE_TABLE_PATTERN_FABRIC);
        db.execSQL(CREATE_TABLE_PATTERN_FILTER);
        db.execSQL(CREATE_TABLE_PATTERN_FILTER_CATEGORY);
        db.execSQL(CREATE_TABLE_SETTINGS);
        db.execSQL(CREATE_TABLE_THUMBNAIL);
        db.execSQL(CREATE_TABLE_YARN);
    }

    /**
     * Builds an index named table_column_idx, for example thumbnail_patternid_idx on
     * thumbnail(patternid). The plain CREATE INDEX throws when that name already exists, so each
     * table and column pair can be indexed once per file.
     */
    private void createIndex(SQLiteDatabase db, String tableName, String columnName) {
        db.execSQL("CREATE INDEX " + tableName + "_" + columnName + "_idx ON " + tableName + "(" + columnName + ")");
    }

    /**
     * Indexes the lookup columns: the category parent link, both sides of the pattern-category
     * link, the owner columns of fabric, yarn and thumbnail rows, the filter's category ids and
     * the thumbnail attachment type. The upgrade steps create the same indexes under the same
     * names for older files.
     */
    private void createIndexes(SQLiteDatabase db) {
        createIndex(db, TABLE_CATEGORY, KEY_MAIN_CATEGORY_ID);
        createIndex(db, TABLE_PATTERN_CATEGORY, KEY_PATTERN_ID);
        createIndex(db, TABLE_PATTERN_CATEGORY, KEY_CATEGORY_ID);
        createIndex(db, TABLE_PATTERN_FABRIC, KEY_PATTERN_ID);
        createIndex(db, TABLE_YARN, KEY_PATTERN_ID);
        createIndex(db, TABLE_PATTERN_FILTER_CATEGORY, KEY_CATEGORY_ID);
        createIndex(db, TABLE_THUMBNAIL, KEY_CATEGORY_ID);
        createIndex(db, TABLE_THUMBNAIL, KEY_PATTERN_FABRIC_ID);
        createIndex(db, TABLE_THUMBNAIL, KEY_PATTERN_ID);
        createIndex(db, TABLE_THUMBNAIL, KEY_YARN_ID);
        createIndex(db, TABLE_THUMBNAIL, KEY_ATTACHMENT_TYPE);
    }

    /**
     * Empties the six content tables; an empty where clause makes SQLiteDatabase.delete remove
     * every row. Settings, the saved filter and its category list are left as they are.
     */
    void clearDatabase() {
        SQLiteDatabase db = getWritableDatabase();

        db.delete(TABLE_THUMBNAIL, "", null);
        db.delete(TABLE_YARN, "", null);
        db.delete(TABLE_PATTERN_CATEGORY, "", null);
        db.delete(TABLE_PATTERN, "", null);
        db.delete(TABLE_PATTERN_FABRIC, "", null);
        db.delete(TABLE_CATEGORY, "", null);
    }

    /**
     * All schema steps run before any data step, so a data step may write to a column that a
     * higher-numbered schema step adds: a sewing file at version 100 gets attachmenttype from
     * upgradeSchemaTo107 before upgradeDataTo102 fills it. Each step is guarded by the old
     * version, so an upgrade from 105 runs schema steps 106, 107, 108 and 110, then data steps
     * 107, 108 and 109. There is no schema step 109 and no data step above 109.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 101) upgradeSchemaTo101(db);
        if (oldVersion < 102) upgradeSchemaTo102(db);
        if (oldVersion < 103) upgradeSchemaTo103(db);
        if (oldVersion < 104) upgradeSchemaTo104(db);
        if (oldVersion < 105) upgradeSchemaTo105(db);
        if (oldVersion < 106) upgradeSchemaTo106(db);
        if (oldVersion < 107) upgradeSchemaTo107(db);
        if (oldVersion < 108) upgradeSchemaTo108(db);
        if (oldVersion < 110) upgradeSchemaTo110(db);

        // Data steps follow; each reads or writes columns that the schema steps above have already
        // added.
        if (oldVersion < 101) upgradeDataTo101(db);
        if (oldVersion < 102) upgradeDataTo102(db);
        if (oldVersion < 107) upgradeDataTo107(db);
        if (oldVersion < 108) upgradeDataTo108(db);
        if (oldVersion < 109) upgradeDataTo109(db);
    }

    /**
     * Returns the constant DATABASE_VERSION as a decimal string, "110".
     */
    String getDatabaseVersion() {
        return String.valueOf(DATABASE_VERSION);
    }

    /**
     * The id is left out, so the same values serve inserts, where SQLite assigns the id, and
     * updates, where the id goes into the where clause.
     */
    private ContentValues getContentValuesFromCategory(Category category) {
        ContentValues values = new ContentValues();

        values.put(KEY_MAIN_CATEGORY_ID, category.getMainCategoryId());
        values.put(KEY_NAME, category.getName());
        values.put(KEY_SEQUENCE_NO, category.getSequenceNo());
        values.put(KEY_UPDATE_DATE, category.getUpdateDate());

        return values;
    }

    /**
     * Reads the row the cursor is already positioned on, by column name, so callers move the
     * cursor first. A null cursor gives null.
     */
    private Category getCategoryFromCursor(Cursor cursor) {
        if (cursor == null) return null;

        return new Category(
                getLong(cursor, KEY_ID),
                getLong(cursor, KEY_MAIN_CATEGORY_ID),
                getString(cursor, KEY_NAME),
                getInt(cursor, KEY_SEQUENCE_NO),
                getLong(cursor, KEY_UPDATE_DATE));
    }

    /**
     * An id of 0 marks a new category: it gets the next sequence number, which puts it last in
     * user-defined order, and the row id from insert is returned, or -1 when the insert fails. Any
     * other id updates that row and returns the same id. The passed object's id is not set on
     * insert, so callers must use the returned value.
     */
    long updateCategory(Category category) {
        SQLiteDatabase db = getWritableDatabase();
        if (category.getId() == 0) {
            category.setSequenceNo(getNextCategorySequenceNo());
            return db.insert(TABLE_CATEGORY, null, getContentValuesFromCategory(category));
        } else {
            db.update(TABLE_CATEGORY, getContentValuesFromCategory(category), KEY_ID + " = ?", new String[] { String.valueOf(category.getId()) });
            return category.getId();
        }
    }

    /**
     * Thumbnails and direct sub categories are handled while the category row still exists, then
     * its pattern links, then the row itself. Only direct children are moved; their own children
     * keep them as parent. Linked patterns are unlinked but not deleted.
     */
    void deleteCategory(Category category) {
        SQLiteDatabase db = getWritableDatabase();

        for (Thumbnail thumbnail : getThumbnailsByCategory(category))
            deleteThumbnail(thumbnail);

        // Sub categories are moved to the root level
        for (Category subCategory : getSubCategories(category, SortOrder.Alphabetical)) {
            // Constants.NoValue is the same parent id createCategory gives to the starting
            // categories.
            subCategory.setMainCategoryId(Constants.NoValue);
            updateCategory(subCategory);
        }

        db.delete(TABLE_PATTERN_CATEGORY, KEY_CATEGORY_ID + " = ?", new String[] { String.valueOf(category.getId()) });
        db.delete(TABLE_CATEGORY, KEY_ID + " = ?", new String[] { String.valueOf(category.getId()) });
    }

    /**
     * MAX over the whole table returns a single row, so the next number is one above the highest
     * in use: after the 15 starting sewing categories the next is 16. Numbers freed by deletes are
     * not reused.
     */
    private int getNextCategorySequenceNo() {
        int sequenceNo = 0;

        Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(" + KEY_SEQUENCE_NO + ")" +
                " FROM " + TABLE_CATEGORY, null);
        if (cursor.moveToFirst()) sequenceNo = cursor.getInt(0);
        cursor.close();

        return sequenceNo + 1;
    }

    /**
     * The id is inlined into the query; when no row has that id the method returns null.
     */
    public Category getCategoryById(long categoryId) {
        Category category = null;

        String selectQuery = "SELECT  * FROM " + TABLE_CATEGORY + " WHERE " + KEY_ID + " = " + categoryId;

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) category = getCategoryFromCursor(cursor);
        cursor.close();

        return category;
    }

    /**
     * Alphabetical sorts by name ignoring case, MostRecent by updatedate newest first, UserDefined
     * by sequenceno. A SortOrder value not handled here adds no ORDER BY, which leaves the row
     * order to SQLite.
     */
    ArrayList<Category> getCategoryList(SortOrder sortOrder) {
        ArrayList<Category> categoryList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_CATEGORY;
        switch (sortOrder) {
            case Alphabetical:
                selectQuery = selectQuery + " ORDER BY " + KEY_NAME + " COLLATE NOCASE ASC";
                break;
            case MostRecent:
                selectQuery = selectQuery + " ORDER BY " + KEY_UPDATE_DATE + " DESC";
                break;
            case UserDefined:
                selectQuery = selectQuery + " ORDER BY " + KEY_SEQUENCE_NO + " ASC";
                break;
        }

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                categoryList.add(getCategoryFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return categoryList;
    }

    /**
     * Returns direct children only, the rows whose maincategoryid equals the given id, sorted by
     * the same three rules as getCategoryList. A category with id 0 or below gives an empty list
     * without a query.
     */
    public ArrayList<Category> getSubCategories(Category mainCategory, SortOrder sortOrder) {
        ArrayList<Category> categoryList = new ArrayList<>();

        if (mainCategory.getId() > 0) {

            String selectQuery = "SELECT * FROM " + TABLE_CATEGORY + " WHERE " + KEY_MAIN_CATEGORY_ID + " = " + mainCategory.getId();
            switch (sortOrder) {
                case Alphabetical:
                    selectQuery = selectQuery + " ORDER BY " + KEY_NAME + " COLLATE NOCASE ASC";
                    break;
                case MostRecent:
                    selectQuery = selectQuery + " ORDER BY " + KEY_UPDATE_DATE + " DESC";
                    break;
                case UserDefined:
                    selectQuery = selectQuery + " ORDER BY " + KEY_SEQUENCE_NO + " ASC";
                    break;
            }

            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    categoryList.add(getCategoryFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return categoryList;
    }

    /**
     * Counts by loading every category row into the cursor and taking its row count; an empty
     * table gives 0 because moveToFirst fails.
     */
    public int getCategoryCount() {
        int count = 0;

        String selectQuery = "SELECT * FROM " + TABLE_CATEGORY;

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Craft, hook and needle are stored as their getInt value, and a null one becomes
     * Constants.NoValue, so this path never writes SQL NULL to those columns. The id is excluded
     * as in the category mapper.
     */
    private ContentValues getContentValuesFromPattern(Pattern pattern) {
        ContentValues values = new ContentValues();

        values.put(KEY_CRAFT, (pattern.getCraft() != null ? pattern.getCraft().getInt() : Constants.NoValue));
        values.put(KEY_CROCHET_GAUGE_CROCHETS, pattern.getCrochetGaugeCrochets());
        values.put(KEY_CROCHET_GAUGE_ROWS, pattern.getCrochetGaugeRows());
        values.put(KEY_CROCHET_HOOK_MAX, (pattern.getCrochetHookMax() != null ? pattern.getCrochetHookMax().getInt() : Constants.NoValue));
        values.put(KEY_CROCHET_HOOK_MIN, (pattern.getCrochetHookMin() != null ? pattern.getCrochetHookMin().getInt() : Constants.NoValue));
        values.put(KEY_KNITTING_GAUGE_ROWS, pattern.getKnittingGaugeRows());
        values.put(KEY_KNITTING_GAUGE_STITCHES, pattern.getKnittingGaugeStitches());
        values.put(KEY_KNITTING_NEEDLE_MAX, (pattern.getKnittingNeedleMax() != null ? pattern.getKnittingNeedleMax().getInt() : Constants.NoValue));
        values.put(KEY_KNITTING_NEEDLE_MIN, (pattern.getKnittingNeedleMin() != null ? pattern.getKnittingNeedleMin().getInt() : Constants.NoValue));
        values.put(KEY_MODEL, pattern.getModel());
        values.put(KEY_NOTES, pattern.getNotes());
        values.put(KEY_NOTIONS, pattern.getNotions());
        values.put(KEY_RATING, pattern.getRating());
        values.put(KEY_SEQUENCE_NO, pattern.getSequenceNo());
        values.put(KEY_SIZE, pattern.getSize());
        values.put(KEY_SKILL_LEVEL, pattern.getSkillLevel());
        values.put(KEY_SOURCE, pattern.getSource());
        values.put(KEY_UPDATE_DATE, pattern.getUpdateDate());

        return values;
    }

    /**
     * Craft, hook and needle columns are handed to the Pattern constructor as plain ints, the form
     * getContentValuesFromPattern wrote them in.
     */
    private Pattern getPatternFromCursor(Cursor cursor) {
        if (cursor == null) return null;

        return new Pattern(
                getLong(cursor, KEY_ID),
                getInt(cursor, KEY_CRAFT),
                getInt(cursor, KEY_CROCHET_GAUGE_CROCHETS),
                getInt(cursor, KEY_CROCHET_GAUGE_ROWS),
                getInt(cursor, KEY_CROCHET_HOOK_MAX),
                getInt(cursor, KEY_CROCHET_HOOK_MIN),
                getInt(cursor, KEY_KNITTING_GAUGE_ROWS),
                getInt(cursor, KEY_KNITTING_GAUGE_STITCHES),
                getInt(cursor, KEY_KNITTING_NEEDLE_MAX),
                getInt(cursor, KEY_KNITTING_NEEDLE_MIN),
                getString(cursor, KEY_MODEL),
                getString(cursor, KEY_NOTES),
                getString(cursor, KEY_NOTIONS),
                getFloat(cursor, KEY_RATING),
                getInt(cursor, KEY_SEQUENCE_NO),
                getString(cursor, KEY_SIZE),
                getFloat(cursor, KEY_SKILL_LEVEL),
                getString(cursor, KEY_SOURCE),
                getLong(cursor, KEY_UPDATE_DATE));
    }

    /**
     * Same insert-or-update rule as updateCategory: an id of 0 takes the next pattern sequence
     * number, is inserted and the new row id returned; any other id updates that row and returns
     * it.
     */
    long updatePattern(Pattern pattern) {
        if (pattern.getId() == 0) {
            pattern.setSequenceNo(getNextPatternSequenceNo());
            return getWritableDatabase().insert(TABLE_PATTERN, null, getContentValuesFromPattern(pattern));
        } else {
            getWritableDatabase().update(TABLE_PATTERN, getContentValuesFromPattern(pattern), KEY_ID + " = ?", new String[] { String.valueOf(pattern.getId()) });
            return pattern.getId();
        }
    }

    /**
     * Deletes the pattern's thumbnails (matched by pattern id), its fabrics with their thumbnails,
     * its yarn rows and its category links before the pattern row.
     */
    void deletePattern(Pattern pattern) {
        SQLiteDatabase db = getWritableDatabase();

        for (Thumbnail thumbnail : getThumbnailsByPattern(pattern))
            deleteThumbnail(thumbnail);

        for (PatternFabric patternFabric : getPatternFabricsByPattern(pattern))
            deletePatternFabric(patternFabric);

        db.delete(TABLE_YARN, KEY_PATTERN_ID + " = ?", new String[] { String.valueOf(pattern.getId()) });
        db.delete(TABLE_PATTERN_CATEGORY, KEY_PATTERN_ID + " = ?", new String[] { String.valueOf(pattern.getId()) });
        db.delete(TABLE_PATTERN, KEY_ID + " = ?", new String[] { String.valueOf(pattern.getId()) });
    }

    /**
     * Works like getNextCategorySequenceNo on the pattern table: with sequence numbers up to 42
     * stored, the next pattern gets 43.
     */
    private int getNextPatternSequenceNo() {
        int sequenceNo = 0;

        Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(" + KEY_SEQUENCE_NO + ")" +
                " FROM " + TABLE_PATTERN, null);
        if (cursor.moveToFirst()) sequenceNo = cursor.getInt(0);
        cursor.close();

        return sequenceNo + 1;
    }

    /**
     * Returns null when no pattern row has this id.
     */
    public Pattern getPatternById(long patternId) {
        Pattern pattern = null;

        String selectQuery = "SELECT  * FROM " + TABLE_PATTERN + " WHERE " + KEY_ID + " = " + patternId;

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) pattern = getPatternFromCursor(cursor);
        cursor.close();

        return pattern;
    }

    /**
     * The where clause is rebuilt from the stored filter on every call. The table is aliased P
     * only when that clause is not empty, because its EXISTS subqueries refer to P._id; with no
     * active filter the plain select returns every pattern. Alphabetical order uses the model
     * column.
     */
    public ArrayList<Pattern> getFilteredPatternList(SortOrder sortOrder) {
        ArrayList<Pattern> patternList = new ArrayList<>();

        String patternFilterWhereClause = getPatternFilterWhereClause();
        String selectQuery = patternFilterWhereClause.isEmpty() ? "SELECT * FROM " + TABLE_PATTERN : "SELECT * FROM " + TABLE_PATTERN + " P WHERE " + patternFilterWhereClause;
        switch (sortOrder) {
            case Alphabetical:
                selectQuery = selectQuery + " ORDER BY " + KEY_MODEL + " COLLATE NOCASE ASC";
                break;
            case MostRecent:
                selectQuery = selectQuery + " ORDER BY " + KEY_UPDATE_DATE + " DESC";
                break;
            case UserDefined:
                selectQuery = selectQuery + " ORDER BY " + KEY_SEQUENCE_NO + " ASC";
                break;
        }

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                patternList.add(getPatternFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return patternList;
    }

    /**
     * Counts every pattern row the same way getCategoryCount counts categories; an empty table
     * gives 0.
     */
    public int getPatternCount() {
        int count = 0;

        String selectQuery = "SELECT * FROM " + TABLE_PATTERN;

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Stores the saved ids of both objects, so both should already have been inserted.
     */
    private ContentValues getContentValuesFromPatternCategory(Pattern pattern, Category category) {
        ContentValues values = new ContentValues();

        values.put(KEY_CATEGORY_ID, category.getId());
        values.put(KEY_PATTERN_ID, pattern.getId());

        return values;
    }

    /**
     * Only patterns linked directly to this category are returned, sorted by model ignoring case;
     * an unsaved category gives an empty list without a query.
     */
    public ArrayList<Pattern> getPatternsByCategory(Category category) {
        ArrayList<Pattern> patternList = new ArrayList<>();

        if (category.getId() > 0) {
            String selectQuery = "SELECT * FROM " + TABLE_PATTERN +
                    " WHERE " + KEY_ID +
                    " IN (SELECT " + KEY_PATTERN_ID +
                    " FROM " + TABLE_PATTERN_CATEGORY +
                    " WHERE " + KEY_CATEGORY_ID + " = " + category.getId() + ") ORDER BY " + KEY_MODEL + " COLLATE NOCASE ASC";

            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    patternList.add(getPatternFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return patternList;
    }

    /**
     * Joins the ids into a comma list, so [4, 9, 12] gives "4, 9, 12", and counts patterns whose
     * id appears in a link row for any of them. Because the match is an IN subquery, a pattern
     * linked to both 4 and 9 is counted once. An empty list returns 0 without a query.
     */
    public int getPatternCountByCategorySubTreeIds(ArrayList<Long> categorySubTreeIds) {
        int count = 0;

        int categorySubTreeIdsSize = categorySubTreeIds.size();
        if (categorySubTreeIdsSize > 0) {
            StringBuilder sb = new StringBuilder();
            for (Long id : categorySubTreeIds) {
                if (sb.length() != 0) sb.append(", ");
                sb.append(id);
            }

            String selectQuery = "SELECT "
                    + "COUNT(*) "
                    + "FROM " + TABLE_PATTERN + " "
                    + "WHERE " + KEY_ID + " IN "
                    + "("
                    + "SELECT "
                    + KEY_PATTERN_ID + " "
                    + "FROM " + TABLE_PATTERN_CATEGORY + " "
                    + "WHERE " + KEY_CATEGORY_ID + " IN "
                    + "(" + sb + ")"
                    + ")"
                    + " ORDER BY " + KEY_MODEL + " COLLATE NOCASE ASC";

            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }

    /**
     * Reverse of getPatternsByCategory: the categories linked to this pattern, sorted by name
     * ignoring case; an unsaved pattern gives an empty list.
     */
    public ArrayList<Category> getCategoriesByPattern(Pattern pattern) {
        ArrayList<Category> categoryList = new ArrayList<>();

        if (pattern.getId() > 0) {
            String selectQuery = "SELECT  * FROM " + TABLE_CATEGORY +
                    " WHERE " + KEY_ID +
                    " IN (SELECT " + KEY_CATEGORY_ID +
                    " FROM " + TABLE_PATTERN_CATEGORY +
                    " WHERE " + KEY_PATTERN_ID + " = " + pattern.getId() + ") ORDER BY " + KEY_NAME + " COLLATE NOCASE ASC";

            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    categoryList.add(getCategoryFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return categoryList;
    }

    /**
     * True when at least one link row exists for the pair.
     */
    private boolean isPatternCategory(Pattern pattern, Category category) {
        String selectQuery = "SELECT * FROM " + TABLE_PATTERN_CATEGORY + " WHERE " + KEY_CATEGORY_ID + " = " + category.getId() + " AND " + KEY_PATTERN_ID + " = " + pattern.getId();

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        boolean record = cursor.moveToFirst();
        cursor.close();

        return record;
    }

    /**
     * The table has no unique constraint, so the check before the insert is what keeps a pair to
     * one link row when this is called repeatedly.
     */
    void addPatternCategory(Pattern pattern, Category category) {
        if (!isPatternCategory(pattern, category)) {
            getWritableDatabase().insert(TABLE_PATTERN_CATEGORY, null, getContentValuesFromPatternCategory(pattern, category));
        }
    }

    /**
     * Deletes every link row for the pair; a pair that is not linked leaves the table unchanged.
     */
    void removePatternCategory(Pattern pattern, Category category) {
        getWritableDatabase().delete(TABLE_PATTERN_CATEGORY, KEY_PATTERN_ID + " = ? AND " + KEY_CATEGORY_ID + " = ?", new String[] { String.valueOf(pattern.getId()), String.valueOf(category.getId()) });
    }

    /**
     * Stores the owning pattern id with the fabric; the id column is left out as in the other
     * mappers.
     */
    private ContentValues getContentValuesFromPatternFabric(PatternFabric patternFabric) {
        ContentValues values = new ContentValues();

        values.put(KEY_ALTERNATIVE_WIDTH, patternFabric.getAlternativeWidth());
        values.put(KEY_ALTERNATIVE_YARDAGE, patternFabric.getAlternativeYardage());
        values.put(KEY_ELASTICITY, patternFabric.getElasticity());
        values.put(KEY_NOTES, patternFabric.getNotes());
        values.put(KEY_TYPE, patternFabric.getType());
        values.put(KEY_WEIGHT, patternFabric.getWeight());
        values.put(KEY_WIDTH, patternFabric.getWidth());
        values.put(KEY_YARDAGE, patternFabric.getYardage());
        values.put(KEY_PATTERN_ID, patternFabric.getPatternId());

        return values;
    }

    private PatternFabric getPatternFabricFromCursor(Cursor cursor) {
        if (cursor == null) return null;

        return new PatternFabric(
                getLong(cursor, KEY_ID),
                getInt(cursor, KEY_ALTERNATIVE_WIDTH),
                getInt(cursor, KEY_ALTERNATIVE_YARDAGE),
                getInt(cursor, KEY_ELASTICITY),
                getString(cursor, KEY_NOTES),
                getString(cursor, KEY_TYPE),
                getInt(cursor, KEY_WEIGHT),
                getInt(cursor, KEY_WIDTH),
                getInt(cursor, KEY_YARDAGE),
                getLong(cursor, KEY_PATTERN_ID));
    }

    /**
     * Insert-or-update by id as in updatePattern, but no sequence number is assigned; a pattern's
     * fabrics are listed by type instead.
     */
    long updatePatternFabric(PatternFabric patternFabric) {
        if (patternFabric.getId() == 0) {
            return getWritableDatabase().insert(TABLE_PATTERN_FABRIC, null, getContentValuesFromPatternFabric(patternFabric));
        } else {
            getWritableDatabase().update(TABLE_PATTERN_FABRIC, getContentValuesFromPatternFabric(patternFabric), KEY_ID + " = ?", new String[] { String.valueOf(patternFabric.getId()) });
            return patternFabric.getId();
        }
    }

    /**
     * Thumbnails matched by patternfabricid are removed before the fabric row, so none keep an
     * owner id that no longer exists.
     */
    void deletePatternFabric(PatternFabric patternFabric) {
        SQLiteDatabase db = getWritableDatabase();

        for (Thumbnail thumbnail : getThumbnailsByPatternFabric(patternFabric))
            deleteThumbnail(thumbnail);

        db.delete(TABLE_PATTERN_FABRIC, KEY_ID + " = ?", new String[] { String.valueOf(patternFabric.getId()) });
    }

    public PatternFabric getPatternFabricById(long patternFabricId) {
        PatternFabric patternFabric = null;

        String selectQuery = "SELECT  * FROM " + TABLE_PATTERN_FABRIC + " WHERE " + KEY_ID + " = " + patternFabricId;

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) patternFabric = getPatternFabricFromCursor(cursor);
        cursor.close();

        return patternFabric;
    }

    /**
     * There is no guard on the pattern id here, so the query runs for any id, 0 included. Fabrics
     * come back sorted by type ignoring case.
     */
    public ArrayList<PatternFabric> getPatternFabricsByPattern(Pattern pattern) {
        ArrayList<PatternFabric> patternFabricList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_PATTERN_FABRIC + " WHERE " + KEY_PATTERN_ID + " = " + pattern.getId() + " ORDER BY " + KEY_TYPE + " COLLATE NOCASE ASC";

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                patternFabricList.add(getPatternFabricFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return patternFabricList;
    }

    /**
     * Recommended hook, needle and yarn weight are written through getInt of their model types
     * with no null fallback, so a null from any of those getters throws NullPointerException here.
     */
    private ContentValues getContentValuesFromYarn(Yarn yarn) {
        ContentValues values = new ContentValues();

        values.put(KEY_BALL_QUANTITY, yarn.getBallQuantity());
        values.put(KEY_BALL_WEIGHT, yarn.getBallWeight());
        values.put(KEY_BALL_YARDAGE, yarn.getBallYardage());
        values.put(KEY_COLOR, yarn.getColor());
        values.put(KEY_FIBER, yarn.getFiber());
        values.put(KEY_ITEM_NUMBER, yarn.getItemNumber());
        values.put(KEY_NAME, yarn.getName());
        values.put(KEY_NOTES, yarn.getNotes());
        values.put(KEY_RECOMMENDED_CROCHET_GAUGE_CROCHETS, yarn.getRecommendedCrochetGaugeCrochets());
        values.put(KEY_RECOMMENDED_CROCHET_GAUGE_ROWS, yarn.getRecommendedCrochetGaugeRows());
        values.put(KEY_RECOMMENDED_CROCHET_HOOK_MAX, yarn.getRecommendedCrochetHookMax().getInt());
        values.put(KEY_RECOMMENDED_CROCHET_HOOK_MIN, yarn.getRecommendedCrochetHookMin().getInt());
        values.put(KEY_RECOMMENDED_KNITTING_GAUGE_ROWS, yarn.getRecommendedKnittingGaugeRows());
        values.put(KEY_RECOMMENDED_KNITTING_GAUGE_STITCHES, yarn.getRecommendedKnittingGaugeStitches());
        values.put(KEY_RECOMMENDED_KNITTING_NEEDLE_MAX, yarn.getRecommendedKnittingNeedleMax().getInt());
        values.put(KEY_RECOMMENDED_KNITTING_NEEDLE_MIN, yarn.getRecommendedKnittingNeedleMin().getInt());
        values.put(KEY_YARN_WEIGHT, yarn.getYarnWeight().getInt());
        values.put(KEY_PATTERN_ID, yarn.getPatternId());

        return values;
    }

    private Yarn getYarnFromCursor(Cursor cursor) {
        if (cursor == null) return null;

        return new Yarn(
                getLong(cursor, KEY_ID),
                getInt(cursor, KEY_BALL_QUANTITY),
                getFloat(cursor, KEY_BALL_WEIGHT),
                getInt(cursor, KEY_BALL_YARDAGE),
                getString(cursor, KEY_COLOR),
                getString(cursor, KEY_FIBER),
                getString(cursor, KEY_ITEM_NUMBER),
                getString(cursor, KEY_NAME),
                getString(cursor, KEY_NOTES),
                getInt(cursor, KEY_RECOMMENDED_CROCHET_GAUGE_CROCHETS),
                getInt(cursor, KEY_RECOMMENDED_CROCHET_GAUGE_ROWS),
                getInt(cursor, KEY_RECOMMENDED_CROCHET_HOOK_MAX),
                getInt(cursor, KEY_RECOMMENDED_CROCHET_HOOK_MIN),
                getInt(cursor, KEY_RECOMMENDED_KNITTING_GAUGE_ROWS),
                getInt(cursor, KEY_RECOMMENDED_KNITTING_GAUGE_STITCHES),
                getInt(cursor, KEY_RECOMMENDED_KNITTING_NEEDLE_MAX),
                getInt(cursor, KEY_RECOMMENDED_KNITTING_NEEDLE_MIN),
                getInt(cursor, KEY_YARN_WEIGHT),
                getLong(cursor, KEY_PATTERN_ID));
    }

    /**
     * Insert-or-update by id; yarns are read back sorted by name, so no sequence number is set.
     */
    long updateYarn(Yarn yarn) {
        if (yarn.getId() == 0) {
            return getWritableDatabase().insert(TABLE_YARN, null, getContentValuesFromYarn(yarn));
        } else {
            getWritableDatabase().update(TABLE_YARN, getContentValuesFromYarn(yarn), KEY_ID + " = ?", new String[] { String.valueOf(yarn.getId()) });
            return yarn.getId();
        }
    }

    /**
     * Thumbnails matched by yarnid go first, then the yarn row.
     */
    void deleteYarn(Yarn yarn) {
        SQLiteDatabase db = getWritableDatabase();

        for (Thumbnail thumbnail : getThumbnailsByYarn(yarn))
            deleteThumbnail(thumbnail);

        db.delete(TABLE_YARN, KEY_ID + " = ?", new String[] { String.valueOf(yarn.getId()) });
    }

    /**
     * Returns null when no yarn row has this id.
     */
    public Yarn getYarnById(long yarnId) {
        Yarn yarn = null;

        String selectQuery = "SELECT  * FROM " + TABLE_YARN + " WHERE " + KEY_ID + " = " + yarnId;

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) yarn = getYarnFromCursor(cursor);
        cursor.close();

        return yarn;
    }

    /**
     * Sorted by yarn name ignoring case; like the fabric query it runs for any pattern id, 0
     * included.
     */
    public ArrayList<Yarn> getYarnsByPattern(Pattern pattern) {
        ArrayList<Yarn> yarnList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_YARN + " WHERE " + KEY_PATTERN_ID + " = " + pattern.getId() + " ORDER BY " + KEY_NAME + " COLLATE NOCASE ASC";

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                yarnList.add(getYarnFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return yarnList;
    }

    /**
     * Every field is written, so each save replaces the whole filter row. Craft, hook, needle and
     * yarn weight go through getInt of their types and must not be null. The selected categories
     * are not part of this row; updatePatternFilter writes them separately.
     */
    private ContentValues getContentValuesFromPatternFilter(PatternFilter patternFilter) {
        ContentValues values = new ContentValues();

        values.put(KEY_CRAFT, patternFilter.getCraft().getInt());
        values.put(KEY_CROCHET_HOOK_MAX, patternFilter.getCrochetHookMax().getInt());
        values.put(KEY_CROCHET_HOOK_MIN, patternFilter.getCrochetHookMin().getInt());
        values.put(KEY_KNITTING_NEEDLE_MAX, patternFilter.getKnittingNeedleMax().getInt());
        values.put(KEY_KNITTING_NEEDLE_MIN, patternFilter.getKnittingNeedleMin().getInt());
        values.put(KEY_MODEL, patternFilter.getModel());
        values.put(KEY_NOTES, patternFilter.getNotes());
        values.put(KEY_NOTIONS, patternFilter.getNotions());
        values.put(KEY_RATING_MAX, patternFilter.getRatingMax());
        values.put(KEY_RATING_MIN, patternFilter.getRatingMin());
        values.put(KEY_SIZE, patternFilter.getSize());
        values.put(KEY_SKILL_LEVEL_MAX, patternFilter.getSkillLevelMax());
        values.put(KEY_SKILL_LEVEL_MIN, patternFilter.getSkillLevelMin());
        values.put(KEY_SOURCE, patternFilter.getSource());
        values.put(KEY_YARN_COLOR, patternFilter.getYarnColor());
        values.put(KEY_YARN_FIBER, patternFilter.getYarnFiber());
        values.put(KEY_YARN_ITEM_NUMBER, patternFilter.getYarnItemNumber());
        values.put(KEY_YARN_NAME, patternFilter.getYarnName());
        values.put(KEY_YARN_NOTES, patternFilter.getYarnNotes());
        values.put(KEY_YARN_WEIGHT_MAX, patternFilter.getYarnWeightMax().getInt());
        values.put(KEY_YARN_WEIGHT_MIN, patternFilter.getYarnWeightMin().getInt());
        values.put(KEY_ELASTICITY_MAX, patternFilter.getElasticityMax());
        values.put(KEY_ELASTICITY_MIN, patternFilter.getElasticityMin());
        values.put(KEY_FABRIC_TYPE, patternFilter.getFabricType());
        values.put(KEY_FABRIC_WIDTH_MAX, patternFilter.getFabricWidthMax());
        values.put(KEY_FABRIC_WIDTH_MIN, patternFilter.getFabricWidthMin());
        values.put(KEY_FABRIC_YARDAGE_MAX, patternFilter.getFabricYardageMax());
        values.put(KEY_FABRIC_YARDAGE_MIN, patternFilter.getFabricYardageMin());
        values.put(KEY_WEIGHT_MAX, patternFilter.getWeightMax());
        values.put(KEY_WEIGHT_MIN, patternFilter.getWeightMin());
        values.put(KEY_FABRIC_NOTES, patternFilter.getFabricNotes());
        values.put(KEY_MATCH_ALL_CATEGORIES, patternFilter.isMatchAllCategories());

        return values;
    }

    /**
     * matchallcategories is read through getBoolean, so only a stored 1 turns match-all on.
     */
    private PatternFilter getPatternFilterFromCursor(Cursor cursor) {
        if (cursor == null) return null;

        return new PatternFilter(
                getLong(cursor, KEY_ID),
                getInt(cursor, KEY_CRAFT),
                getInt(cursor, KEY_CROCHET_HOOK_MAX),
                getInt(cursor, KEY_CROCHET_HOOK_MIN),
                getInt(cursor, KEY_KNITTING_NEEDLE_MAX),
                getInt(cursor, KEY_KNITTING_NEEDLE_MIN),
                getString(cursor, KEY_MODEL),
                getString(cursor, KEY_NOTES),
                getString(cursor, KEY_NOTIONS),
                getFloat(cursor, KEY_RATING_MAX),
                getFloat(cursor, KEY_RATING_MIN),
                getString(cursor, KEY_SIZE),
                getFloat(cursor, KEY_SKILL_LEVEL_MAX),
                getFloat(cursor, KEY_SKILL_LEVEL_MIN),
                getString(cursor, KEY_SOURCE),
                getString(cursor, KEY_YARN_COLOR),
                getString(cursor, KEY_YARN_FIBER),
                getString(cursor, KEY_YARN_ITEM_NUMBER),
                getString(cursor, KEY_YARN_NAME),
                getString(cursor, KEY_YARN_NOTES),
                getInt(cursor, KEY_YARN_WEIGHT_MAX),
                getInt(cursor, KEY_YARN_WEIGHT_MIN),
                getInt(cursor, KEY_ELASTICITY_MAX),
                getInt(cursor, KEY_ELASTICITY_MIN),
                getString(cursor, KEY_FABRIC_TYPE),
                getInt(cursor, KEY_FABRIC_WIDTH_MAX),
                getInt(cursor, KEY_FABRIC_WIDTH_MIN),
                getInt(cursor, KEY_FABRIC_YARDAGE_MAX),
                getInt(cursor, KEY_FABRIC_YARDAGE_MIN),
                getInt(cursor, KEY_WEIGHT_MAX),
                getInt(cursor, KEY_WEIGHT_MIN),
                getString(cursor, KEY_FABRIC_NOTES),
                getBoolean(cursor, KEY_MATCH_ALL_CATEGORIES));
    }

    /**
     * Builds a filter with id 0, every number set to Constants.NoValue, every text empty and
     * match-all off, then inserts it as the single filter row. getPatternFilter calls this on
     * demand, not onCreate.
     */
    private void createPatternFilter(SQLiteDatabase db) {
        PatternFilter patternFilter = new PatternFilter(0,
                Constants.NoValue,
                Constants.NoValue,
                Constants.NoValue,
                Constants.NoValue,
                Constants.NoValue,
                "",
                "",
                "",
                Constants.NoValue,
                Constants.NoValue,
                "",
                Constants.NoValue,
                Constants.NoValue,
                "",
                "",
                "",
                "",
                "",
                "",
                Constants.NoValue,
                Constants.NoValue,
                Constants.NoValue,
                Constants.NoValue,
                "",
                Constants.NoValue,
                Constants.NoValue,
                Constants.NoValue,
                Constants.NoValue,
                Constants.NoValue,
                Constants.NoValue,
                "",
                false);
        db.insert(TABLE_PATTERN_FILTER, null, getContentValuesFromPatternFilter(patternFilter));
    }

    /**
     * Returns the first filter row. On an empty table it inserts the default filter and queries
     * again, so the first caller after creation gets a stored default. Null is returned only if
     * the row is still absent after that insert.
     */
    public PatternFilter getPatternFilter() {
        PatternFilter patternFilter = null;

        String selectQuery = "SELECT * FROM " + TABLE_PATTERN_FILTER;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            patternFilter = getPatternFilterFromCursor(cursor);
        } else {
            // The first cursor is closed here because the variable is reused for the second query;
            // the close after the branch handles whichever cursor is current.
            cursor.close();
            // createPatternFilter is given the writable database because getReadableDatabase can
            // hand back a read-only connection.
            createPatternFilter(getWritableDatabase());
            cursor = getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                patternFilter = getPatternFilterFromCursor(cursor);
            }
        }
        cursor.close();

        return patternFilter;
    }

    /**
     * Joins conditions with AND, so every active filter field must match; the first condition is
     * appended with no prefix.
     */
    private void addToWhereClause(StringBuilder sb, String text) {
        if (sb.length() > 0) sb.append(" AND ");
        sb.append(text);
    }

    /**
     * Reads the stored filter and turns each set field into one SQL condition; numbers count as
     * set when above 0, texts when not empty. Values are inlined as literals, with text passed
     * through fixSQLString and wrapped in LIKE '%...%' for a contains match. Yarn, fabric and
     * category conditions are EXISTS subqueries correlated on P._id, which is why
     * getFilteredPatternList aliases the pattern table as P. A filter with nothing set yields an
     * empty string.
     */
    private String getPatternFilterWhereClause() {
        PatternFilter patternFilter = getPatternFilter();
        StringBuilder sb = new StringBuilder();

        // Example: a craft value of 2 and a model of Bob's, with everything else unset, give:
        // craft = 2 AND model LIKE '%Bob''s%'.
        if (patternFilter.getCraft().getInt() > 0)
            addToWhereClause(sb, KEY_CRAFT + " = " + patternFilter.getCraft().getInt());
        // Tests against the filter maximum M: a pattern whose hook minimum is -999 is judged by
        // its maximum, any other by its minimum. With M = 50, a range of 40 to 60 passes (40 <=
        // 50), a minimum of -999 with a maximum of 45 passes (45 <= 50), and a range of 55 to 60
        // fails.
        if (patternFilter.getCrochetHookMax().getInt() > 0)
            addToWhereClause(sb, "((" + KEY_CROCHET_HOOK_MIN + " = -999 AND " + KEY_CROCHET_HOOK_MAX + " <= " + patternFilter.getCrochetHookMax().getInt() + ") OR (" + KEY_CROCHET_HOOK_MIN + " > -999 AND " + KEY_CROCHET_HOOK_MIN + " <= " + patternFilter.getCrochetHookMax().getInt() + "))");
        // Mirror test against the filter minimum m: a pattern whose hook maximum is -999 is judged
        // by its minimum, any other by its maximum. With m = 30, a range of 20 to 35 passes (35 >=
        // 30) and 10 to 25 fails. Together with the maximum test this keeps patterns whose range
        // overlaps the filter range.
        if (patternFilter.getCrochetHookMin().getInt() > 0) {
            addToWhereClause(sb, "((" + KEY_CROCHET_HOOK_MAX + " = -999 AND " + KEY_CROCHET_HOOK_MIN + " >= " + patternFilter.getCrochetHookMin().getInt() + ") OR (" + KEY_CROCHET_HOOK_MAX + " > -999 AND " + KEY_CROCHET_HOOK_MAX + " >= " + patternFilter.getCrochetHookMin().getInt() + "))");
        }
        // The same two overlap tests as for crochet hooks, applied to the knitting needle columns.
        if (patternFilter.getKnittingNeedleMax().getInt() > 0)
            addToWhereClause(sb, "((" + KEY_KNITTING_NEEDLE_MIN + " = -999 AND " + KEY_KNITTING_NEEDLE_MAX + " <= " + patternFilter.getKnittingNeedleMax().getInt() + ") OR (" + KEY_KNITTING_NEEDLE_MIN + " > -999 AND " + KEY_KNITTING_NEEDLE_MIN + " <= " + patternFilter.getKnittingNeedleMax().getInt() + "))");
        if (patternFilter.getKnittingNeedleMin().getInt() > 0) {
            addToWhereClause(sb, "((" + KEY_KNITTING_NEEDLE_MAX + " = -999 AND " + KEY_KNITTING_NEEDLE_MIN + " >= " + patternFilter.getKnittingNeedleMin().getInt() + ") OR (" + KEY_KNITTING_NEEDLE_MAX + " > -999 AND " + KEY_KNITTING_NEEDLE_MAX + " >= " + patternFilter.getKnittingNeedleMin().getInt() + "))");
        }
        // Pattern text filters are trimmed and quote-escaped, then matched anywhere in the column;
        // SQLite's LIKE ignores case for ASCII letters, and a % or _ in the value acts as a LIKE
        // wildcard.
        if (!patternFilter.getModel().isEmpty())
            addToWhereClause(sb, KEY_MODEL + " LIKE '%" + fixSQLString(patternFilter.getModel().trim()) + "%'");
        if (!patternFilter.getNotes().isEmpty())
            addToWhereClause(sb, KEY_NOTES + " LIKE '%" + fixSQLString(patternFilter.getNotes().trim()) + "%'");
        if (!patternFilter.getNotions().isEmpty())
            addToWhereClause(sb, KEY_NOTIONS + " LIKE '%" + fixSQLString(patternFilter.getNotions().trim()) + "%'");
        // Rating and skill level bounds are inclusive and each applies on its own, so a minimum of
        // 3 with no maximum keeps ratings of 3 and above.
        if (patternFilter.getRatingMin() > 0)
            addToWhereClause(sb, KEY_RATING + " >= " + patternFilter.getRatingMin());
        if (patternFilter.getRatingMax() > 0)
            addToWhereClause(sb, KEY_RATING + " <= " + patternFilter.getRatingMax());
        if (!patternFilter.getSize().isEmpty())
            addToWhereClause(sb, KEY_SIZE + " LIKE '%" + fixSQLString(patternFilter.getSize().trim()) + "%'");
        if (patternFilter.getSkillLevelMin() > 0)
            addToWhereClause(sb, KEY_SKILL_LEVEL + " >= " + patternFilter.getSkillLevelMin());
        if (patternFilter.getSkillLevelMax() > 0)
            addToWhereClause(sb, KEY_SKILL_LEVEL + " <= " + patternFilter.getSkillLevelMax());
        if (!patternFilter.getSource().isEmpty())
            addToWhereClause(sb, KEY_SOURCE + " LIKE '%" + fixSQLString(patternFilter.getSource().trim()) + "%'");
        // A yarn text filter passes when at least one yarn of the pattern contains the value.
        // These values are quote-escaped but not trimmed.
        if (!patternFilter.getYarnColor().isEmpty())
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_YARN + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_COLOR + " LIKE '%" + fixSQLString(patternFilter.getYarnColor()) + "%')");
        if (!patternFilter.getYarnFiber().isEmpty())
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_YARN + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_FIBER + " LIKE '%" + fixSQLString(patternFilter.getYarnFiber()) + "%')");
        if (!patternFilter.getYarnItemNumber().isEmpty())
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_YARN + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_ITEM_NUMBER + " LIKE '%" + fixSQLString(patternFilter.getYarnItemNumber()) + "%')");
        if (!patternFilter.getYarnName().isEmpty())
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_YARN + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_NAME + " LIKE '%" + fixSQLString(patternFilter.getYarnName()) + "%')");
        if (!patternFilter.getYarnNotes().isEmpty())
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_YARN + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_NOTES + " LIKE '%" + fixSQLString(patternFilter.getYarnNotes()) + "%')");
        // Each yarn weight bound is its own EXISTS, so the minimum and maximum may be met by
        // different yarns of one pattern: yarns of weight 2 and 6 pass a filter of 3 to 5.
        if (patternFilter.getYarnWeightMin().getInt() > 0)
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_YARN + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_YARN_WEIGHT + " >= " + patternFilter.getYarnWeightMin().getInt() + ")");
        if (patternFilter.getYarnWeightMax().getInt() > 0)
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_YARN + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_YARN_WEIGHT + " <= " + patternFilter.getYarnWeightMax().getInt() + ")");
        // Each selected category is widened to the ids CategoryHelper.fetchCategorySubTreeIds
        // returns for it. With match-all on, one EXISTS per selected category must hold; otherwise
        // one EXISTS covers the combined list. Id lists [3, 7] and [5] give IN (3, 7) AND ... IN
        // (5) in match-all mode, and a single IN (3, 7, 5) otherwise.
        if (patternFilter.getCategories().size() > 0) {
            if (patternFilter.isMatchAllCategories()) {
                for (Category category : patternFilter.getCategories()) {
                    StringBuilder categoryIds = new StringBuilder();
                    for (Long id : CategoryHelper.fetchCategorySubTreeIds(category.getId())) {
                        if (categoryIds.length() > 0) categoryIds.append(", ");
                        categoryIds.append(id);
                    }
                    addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_PATTERN_CATEGORY + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_CATEGORY_ID + " IN (" + categoryIds + "))");

                }
            } else {
                // Ids from all selected categories share one list, so a link to any of them
                // passes; an id repeated in the list does not change the IN result.
                StringBuilder categoryIds = new StringBuilder();
                for (Category category : patternFilter.getCategories()) {
                    for (Long id : CategoryHelper.fetchCategorySubTreeIds(category.getId())) {
                        if (categoryIds.length() > 0) categoryIds.append(", ");
                        categoryIds.append(id);
                    }
                }
                addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_PATTERN_CATEGORY + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_CATEGORY_ID + " IN (" + categoryIds + "))");
            }
        }

        // Width and yardage bounds accept either the main or the alternative value of a fabric:
        // with a width minimum of 140, a fabric of width 110 and alternative width 150 passes.
        // Each bound is its own EXISTS and may be met by a different fabric of the pattern.
        if (patternFilter.getFabricWidthMin() > 0)
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_PATTERN_FABRIC + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND (" + KEY_WIDTH + " >= " + patternFilter.getFabricWidthMin() + " OR " + KEY_ALTERNATIVE_WIDTH + " >= " + patternFilter.getFabricWidthMin() + "))");
        if (patternFilter.getFabricWidthMax() > 0)
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_PATTERN_FABRIC + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND (" + KEY_WIDTH + " <= " + patternFilter.getFabricWidthMax() + " OR " + KEY_ALTERNATIVE_WIDTH + " <= " + patternFilter.getFabricWidthMax() + "))");
        if (patternFilter.getFabricYardageMin() > 0)
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_PATTERN_FABRIC + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND (" + KEY_YARDAGE + " >= " + patternFilter.getFabricYardageMin() + " OR " + KEY_ALTERNATIVE_YARDAGE + " >= " + patternFilter.getFabricYardageMin() + "))");
        if (patternFilter.getFabricYardageMax() > 0)
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_PATTERN_FABRIC + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND (" + KEY_YARDAGE + " <= " + patternFilter.getFabricYardageMax() + " OR " + KEY_ALTERNATIVE_YARDAGE + " <= " + patternFilter.getFabricYardageMax() + "))");
        // Elasticity and weight bounds compare single fabric columns, inclusive at both ends.
        if (patternFilter.getElasticityMin() > 0)
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_PATTERN_FABRIC + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_ELASTICITY + " >= " + patternFilter.getElasticityMin() + ")");
        if (patternFilter.getElasticityMax() > 0)
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_PATTERN_FABRIC + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_ELASTICITY + " <= " + patternFilter.getElasticityMax() + ")");
        if (patternFilter.getWeightMin() > 0)
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_PATTERN_FABRIC + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_WEIGHT + " >= " + patternFilter.getWeightMin() + ")");
        if (patternFilter.getWeightMax() > 0)
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_PATTERN_FABRIC + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_WEIGHT + " <= " + patternFilter.getWeightMax() + ")");
        // Fabric text filters are trimmed and quote-escaped like the pattern text fields and pass
        // when any fabric of the pattern contains the value.
        if (!patternFilter.getFabricType().isEmpty())
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_PATTERN_FABRIC + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_TYPE + " LIKE '%" + fixSQLString(patternFilter.getFabricType().trim()) + "%')");
        if (!patternFilter.getFabricNotes().isEmpty())
            addToWhereClause(sb, "EXISTS (SELECT * FROM " + TABLE_PATTERN_FABRIC + " WHERE " + KEY_PATTERN_ID + " = P." + KEY_ID + " AND " + KEY_NOTES + " LIKE '%" + fixSQLString(patternFilter.getFabricNotes().trim()) + "%')");

        return sb.toString();
    }

    /**
     * The update has no where clause and overwrites every filter row; the category table is then
     * emptied and refilled, so afterwards it holds exactly the categories of
     * patternFilter.getCategories(). No filter row is inserted here, so on an empty filter table
     * the update changes nothing until getPatternFilter has created one.
     */
    void updatePatternFilter(PatternFilter patternFilter) {
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLE_PATTERN_FILTER, getContentValuesFromPatternFilter(patternFilter), null, null);
        db.delete(TABLE_PATTERN_FILTER_CATEGORY, "", null);

        // addPatternFilterCategory skips ids already present, so a category listed twice is stored
        // once.
        for (Category category : patternFilter.getCategories())
            addPatternFilterCategory(category);
    }

    /**
     * Only the category id is stored; names and order are read from the category table when
     * needed.
     */
    private ContentValues getContentValuesFromPatternFilterCategory(Category category) {
        ContentValues values = new ContentValues();

        values.put(KEY_CATEGORY_ID, category.getId());

        return values;
    }

    /**
     * Returns the stored filter categories as full rows sorted by name; an id whose category row
     * no longer exists is dropped by the IN subquery.
     */
    public ArrayList<Category> getCategoriesByPatternFilter() {
        ArrayList<Category> categoryList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_CATEGORY +
                " WHERE " + KEY_ID +
                " IN (SELECT " +  KEY_CATEGORY_ID +
                " FROM " + TABLE_PATTERN_FILTER_CATEGORY +
                ") ORDER BY " + KEY_NAME + " COLLATE NOCASE ASC";

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                categoryList.add(getCategoryFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return categoryList;
    }

    /**
     * True when the category id is already in the filter's category list.
     */
    private boolean isPatternFilterCategory(Category category) {
        String selectQuery = "SELECT * FROM " + TABLE_PATTERN_FILTER_CATEGORY + " WHERE " + KEY_CATEGORY_ID + " = " + category.getId();

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        boolean record = cursor.moveToFirst();
        cursor.close();

        return record;
    }

    /**
     * Check-then-insert keeps one row per category id.
     */
    void addPatternFilterCategory(Category category) {
        if (!isPatternFilterCategory(category))
            getWritableDatabase().insert(TABLE_PATTERN_FILTER_CATEGORY, null, getContentValuesFromPatternFilterCategory(category));
    }

    /**
     * Deletes every filter row for this category id; an id not in the list leaves the table
     * unchanged.
     */
    void removePatternFilterCategory(Category category) {
        getWritableDatabase().delete(TABLE_PATTERN_FILTER_CATEGORY, KEY_CATEGORY_ID + " = ?", new String[] { String.valueOf(category.getId()) });
    }

    /**
     * Sort orders, measurement system, picture quality, color mode and units reach the constructor
     * as ints; show help, synchronize and show count are read with getBoolean.
     */
    private Settings getSettingsFromCursor(Cursor cursor) {
        if (cursor == null) return null;

        return new Settings(
                getInt(cursor, KEY_CATEGORY_SORT_ORDER),
                getString(cursor, KEY_LICENSED_DEVICE_ID),
                getInt(cursor, KEY_MEASUREMENT_SYSTEM),
                getInt(cursor, KEY_PATTERN_SORT_ORDER),
                getInt(cursor, KEY_PICTURE_QUALITY),
                getLong(cursor, KEY_REVIEW_DATE),
                getBoolean(cursor, KEY_SHOW_HELP),
                getBoolean(cursor, KEY_SYNCHRONIZE),
                getString(cursor, KEY_VERSION),
                getInt(cursor, KEY_COLOR_MODE),
                getInt(cursor, KEY_DEFAULT_FABRIC_WIDTH),
                getInt(cursor, KEY_FABRIC_MEASURE_UNIT),
                getInt(cursor, KEY_WEIGHT_MEASURE_UNIT),
                getBoolean(cursor, KEY_SHOW_COUNT));
    }

    /**
     * Inserts the only settings row with its starting values: both sort orders Alphabetical,
     * Metric, Medium picture quality, a review date of 0, help shown, synchronizing off,
     * ColorMode.System, a default fabric width of 0, FabricMeasureUnit.Cms,
     * WeightMeasureUnit.GramPerM2 and counts hidden.
     */
    private void createSettings(SQLiteDatabase db) {
        Settings settings = new Settings(
                SortOrder.Alphabetical.getInt(),
                "",
                MeasurementSystem.Metric.getInt(),
                SortOrder.Alphabetical.getInt(),
                PictureQuality.Medium.getInt(),
                0,
                true,
                false, "1.0.0",
                ColorMode.System.getInt(),
                0,
                FabricMeasureUnit.Cms.getInt(),
                WeightMeasureUnit.GramPerM2.getInt(),
                false);

        db.insert(TABLE_SETTINGS, null, getContentValuesFromSettings(settings));
    }

    /**
     * Returns the first row, or null when the table is empty; unlike getPatternFilter it never
     * creates a missing row.
     */
    public Settings getSettings() {
        Settings settings = null;

        String selectQuery = "SELECT * FROM " + TABLE_SETTINGS;

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) settings = getSettingsFromCursor(cursor);
        cursor.close();

        return settings;
    }

    /**
     * Enum fields are stored through getInt and booleans as 1 or 0, the form getBoolean reads
     * back.
     */
    private ContentValues getContentValuesFromSettings(Settings settings) {
        ContentValues values = new ContentValues();

        values.put(KEY_CATEGORY_SORT_ORDER, settings.getCategorySortOrder().getInt());
        values.put(KEY_LICENSED_DEVICE_ID, settings.getLicensedDeviceId());
        values.put(KEY_MEASUREMENT_SYSTEM, settings.getMeasurementSystem().getInt());
        values.put(KEY_PATTERN_SORT_ORDER, settings.getPatternSortOrder().getInt());
        values.put(KEY_PICTURE_QUALITY, settings.getPictureQuality().getInt());
        values.put(KEY_REVIEW_DATE, settings.getReviewDate());
        values.put(KEY_SHOW_HELP, settings.isShowHelp());
        values.put(KEY_SYNCHRONIZE, settings.isSynchronize());
        values.put(KEY_VERSION, settings.getVersion());
        values.put(KEY_COLOR_MODE, settings.getColorMode().getInt());
        values.put(KEY_DEFAULT_FABRIC_WIDTH, settings.getDefaultFabricWidth());
        values.put(KEY_FABRIC_MEASURE_UNIT, settings.getFabricMeasureUnit().getInt());
        values.put(KEY_WEIGHT_MEASURE_UNIT, settings.getWeightMeasureUnit().getInt());
        values.put(KEY_SHOW_COUNT, settings.isShowCount());

        return values;
    }

    /**
     * No where clause, so every settings row takes these values; with the single row from
     * createSettings this is a plain overwrite, and on an empty table nothing is stored.
     */
    public void updateSettings(Settings settings) {
        getWritableDatabase().update(TABLE_SETTINGS, getContentValuesFromSettings(settings), null, null);
    }

    /**
     * All four owner columns are written as given; picture quality and attachment type go through
     * getInt, so those getters must not return null.
     */
    private ContentValues getContentValuesFromThumbnail(Thumbnail thumbnail) {
        ContentValues values = new ContentValues();

        values.put(KEY_CATEGORY_ID, thumbnail.getCategoryId());
        values.put(KEY_FILE_NAME, thumbnail.getFileName());
        values.put(KEY_PATTERN_ID, thumbnail.getPatternId());
        values.put(KEY_PICTURE_QUALITY, thumbnail.getPictureQuality().getInt());
        values.put(KEY_SEQUENCE_NO, thumbnail.getSequenceNo());
        values.put(KEY_THUMBNAIL_DATA, thumbnail.getThumbnailData());
        values.put(KEY_YARN_ID, thumbnail.getYarnId());
        values.put(KEY_ATTACHMENT_TYPE, thumbnail.getAttachmentType().getInt());
        values.put(KEY_PATTERN_FABRIC_ID, thumbnail.getPatternFabricId());

        return values;
    }

    private Thumbnail getThumbnailFromCursor(Cursor cursor) {
        if (cursor == null) return null;

        return new Thumbnail(
                getLong(cursor, KEY_ID),
                getLong(cursor, KEY_CATEGORY_ID),
                getString(cursor, KEY_FILE_NAME),
                getLong(cursor, KEY_PATTERN_ID),
                getInt(cursor, KEY_PICTURE_QUALITY),
                getInt(cursor, KEY_SEQUENCE_NO),
                getBlob(cursor, KEY_THUMBNAIL_DATA),
                getLong(cursor, KEY_YARN_ID),
                getInt(cursor, KEY_ATTACHMENT_TYPE),
                getLong(cursor, KEY_PATTERN_FABRIC_ID));
    }

    /**
     * Insert-or-update by id; unlike the other update methods the new row id is not returned.
     */
    void updateThumbnail(Thumbnail thumbnail) {
        if (thumbnail.getId() == 0) {
            getWritableDatabase().insert(TABLE_THUMBNAIL, null, getContentValuesFromThumbnail(thumbnail));
        } else {
            getWritableDatabase().update(TABLE_THUMBNAIL, getContentValuesFromThumbnail(thumbnail), KEY_ID + " = ?", new String[] { String.valueOf(thumbnail.getId()) });
        }
    }

    /**
     * Removes the database row only; the file named in filename is not touched here.
     */
    void deleteThumbnail(Thumbnail thumbnail) {
        getWritableDatabase().delete(TABLE_THUMBNAIL, KEY_ID + " = ?", new String[] { String.valueOf(thumbnail.getId()) });
    }

    /**
     * Each thumbnail query matches one owner column and sorts by sequenceno; an owner with id 0 or
     * below gives an empty list without a query.
     */
    public ArrayList<Thumbnail> getThumbnailsByCategory(Category category) {
        ArrayList<Thumbnail> thumbnailList = new ArrayList<>();

        if (category.getId() > 0) {
            String selectQuery = "SELECT * FROM " + TABLE_THUMBNAIL + " WHERE " + KEY_CATEGORY_ID + " = " + category.getId() + " ORDER BY " + KEY_SEQUENCE_NO + " ASC";

            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    thumbnailList.add(getThumbnailFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return thumbnailList;
    }

    public ArrayList<Thumbnail> getThumbnailsByPattern(Pattern pattern) {
        ArrayList<Thumbnail> thumbnailList = new ArrayList<>();

        if (pattern.getId() > 0) {
            // Matches by patternid only; deletePattern uses it for thumbnails attached straight to
            // the pattern.
            String selectQuery = "SELECT * FROM " + TABLE_THUMBNAIL + " WHERE " + KEY_PATTERN_ID + " = " + pattern.getId() + " ORDER BY " + KEY_SEQUENCE_NO + " ASC";

            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    thumbnailList.add(getThumbnailFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return thumbnailList;
    }

    public ArrayList<Thumbnail> getThumbnailsByPatternFabric(PatternFabric patternFabric) {
        ArrayList<Thumbnail> thumbnailList = new ArrayList<>();

        if (patternFabric.getId() > 0) {
            // Matches by patternfabricid; deletePatternFabric uses it to find the fabric's
            // thumbnails.
            String selectQuery = "SELECT * FROM " + TABLE_THUMBNAIL + " WHERE " + KEY_PATTERN_FABRIC_ID + " = " + patternFabric.getId() + " ORDER BY " + KEY_SEQUENCE_NO + " ASC";

            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    thumbnailList.add(getThumbnailFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return thumbnailList;
    }

    public ArrayList<Thumbnail> getThumbnailsByYarn(Yarn yarn) {
        ArrayList<Thumbnail> thumbnailList = new ArrayList<>();

        if (yarn.getId() > 0) {
            // Matches by yarnid; deleteYarn uses it before removing the yarn row.
            String selectQuery = "SELECT * FROM " + TABLE_THUMBNAIL + " WHERE " + KEY_YARN_ID + " = " + yarn.getId() + " ORDER BY " + KEY_SEQUENCE_NO + " ASC";

            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    thumbnailList.add(getThumbnailFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return thumbnailList;
    }

    /**
     * Counts every thumbnail row by loading them into the cursor; an empty table gives 0.
     */
    int getThumbnailCount() {
        int count = 0;

        String selectQuery = "SELECT * FROM " + TABLE_THUMBNAIL;

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Collects the file name of each thumbnail with the given attachment type, with no ORDER BY;
     * attachmenttype is indexed by createIndexes.
     */
    ArrayList<String> getThumbnailFileNames(AttachmentType attachmentType) {
        ArrayList<String> thumbnailFileNames = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_THUMBNAIL+ " WHERE " + KEY_ATTACHMENT_TYPE + " = " + attachmentType.getInt();

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                thumbnailFileNames.add(getString(cursor, KEY_FILE_NAME));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return thumbnailFileNames;
    }

    /**
     * Runs inside onCreate: settings first, then starting categories for the sewing or knitting
     * app type, numbered 1 to 15 or 1 to 16 and sharing one timestamp, so MostRecent order cannot
     * tell them apart. Any other app type gets settings only. Names come from context.getString,
     * so they are stored as text in the language active when the file is created.
     */
    private void createInitialData(SQLiteDatabase db) {
        Context context = SharedApplication.getContext();
        final long updateDate = new Date().getTime();

        createSettings(db);

        // The sequence numbers fix the order shown under UserDefined sorting, matching the order
        // of these calls.
        if (SharedApplication.getAppType() == AppType.SewingPatterns) {
            createCategory(db, context.getString(R.string.category_blazers), 1, updateDate);
            createCategory(db, context.getString(R.string.category_blouses), 2, updateDate);
            createCategory(db, context.getString(R.string.category_coats), 3, updateDate);
            createCategory(db, context.getString(R.string.category_dresses), 4, updateDate);
            createCategory(db, context.getString(R.string.category_jackets), 5, updateDate);
            createCategory(db, context.getString(R.string.category_jeans), 6, updateDate);
            createCategory(db, context.getString(R.string.category_shirts), 7, updateDate);
            createCategory(db, context.getString(R.string.category_shorts), 8, updateDate);
            createCategory(db, context.getString(R.string.category_skirts), 9, updateDate);
            createCategory(db, context.getString(R.string.category_sportswear), 10, updateDate);
            createCategory(db, context.getString(R.string.category_sweatshirts), 11, updateDate);
            createCategory(db, context.getString(R.string.category_t_shirts_tops), 12, updateDate);
            createCategory(db, context.getString(R.string.category_trousers), 13, updateDate);
            createCategory(db, context.getString(R.string.category_tunics), 14, updateDate);
            createCategory(db, context.getString(R.string.category_underwear), 15, updateDate);
        } else if (SharedApplication.getAppType() == AppType.KnittingPatterns) {
            createCategory(db, context.getString(R.string.category_bags), 1, updateDate);
            createCategory(db, context.getString(R.string.category_blankets), 2, updateDate);
            createCategory(db, context.getString(R.string.category_cardigans), 3, updateDate);
            createCategory(db, context.getString(R.string.category_cowls), 4, updateDate);
            createCategory(db, context.getString(R.string.category_dresses), 5, updateDate);
            createCategory(db, context.getString(R.string.category_hats), 6, updateDate);
            createCategory(db, context.getString(R.string.category_jackets), 7, updateDate);
            createCategory(db, context.getString(R.string.category_legwarmers), 8, updateDate);
            createCategory(db, context.getString(R.string.category_mittens), 9, updateDate);
            createCategory(db, context.getString(R.string.category_ponchos), 10, updateDate);
            createCategory(db, context.getString(R.string.category_scarves), 11, updateDate);
            createCategory(db, context.getString(R.string.category_shawls), 12, updateDate);
            createCategory(db, context.getString(R.string.category_slippers), 13, updateDate);
            createCategory(db, context.getString(R.string.category_socks), 14, updateDate);
            createCategory(db, context.getString(R.string.category_sweaters), 15, updateDate);
            createCategory(db, context.getString(R.string.category_waistcoats), 16, updateDate);
        }
    }

    /**
     * Inserts through the db passed in, because calling getWritableDatabase from inside onCreate
     * throws; updateCategory would do that and also pick its own sequence number. The new category
     * gets Constants.NoValue as parent, the value deleteCategory gives to categories moved to the
     * root.
     */
    private void createCategory(SQLiteDatabase db, String name, int sequenceNo, long updateDate) {
        Category category = new Category(0, Constants.NoValue, name, sequenceNo, updateDate);
        db.insert(TABLE_CATEGORY, null, getContentValuesFromCategory(category));
    }

    /**
     * The two app types receive different changes here: sewing gains the fabric table and the
     * filter's fabricnotes column, set to '' on existing rows, and knitting gains colormode in
     * settings. Inside the try, the first failing statement skips the rest of its branch and the
     * upgrade carries on.
     */
    private void upgradeSchemaTo101(SQLiteDatabase db) {
        try {
            if (SharedApplication.getAppType() == AppType.SewingPatterns) {
                db.execSQL(CREATE_TABLE_PATTERN_FABRIC);
                db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_FABRIC_NOTES + " TEXT ");
                db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_FABRIC_NOTES + " = ''");
            } else if (SharedApplication.getAppType() == AppType.KnittingPatterns) {
                db.execSQL("ALTER TABLE " + TABLE_SETTINGS + " ADD COLUMN " + KEY_COLOR_MODE + " INTEGER");
            }
        } catch (Exception e) {
            // Failed schema changes are ignored.
        }
    }

    /**
     * For the sewing app, copies fabric data from each pattern row into patternfabric rows. The
     * old columns are read by literal name and are not in CREATE_TABLE_PATTERN, so
     * getColumnIndexOrThrow throws if a pattern table lacks them, and this step has no catch. A
     * pattern gets a main fabric row when any main value is set, a lining row when lining width or
     * yardage is positive, and no rows when neither holds.
     */
    private void upgradeDataTo101(SQLiteDatabase db) {
        if (SharedApplication.getAppType() == AppType.SewingPatterns) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PATTERN, null);
            if (cursor.moveToFirst()) {
                do {
                    int elasticity = cursor.getInt(cursor.getColumnIndexOrThrow("elasticity"));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow("fabrictype"));
                    int weight = cursor.getInt(cursor.getColumnIndexOrThrow("weight"));
                    int width = cursor.getInt(cursor.getColumnIndexOrThrow("fabricwidth"));
                    int yardage = cursor.getInt(cursor.getColumnIndexOrThrow("fabricyardage"));
                    int liningWidth = cursor.getInt(cursor.getColumnIndexOrThrow("liningwidth"));
                    int liningYardage = cursor.getInt(cursor.getColumnIndexOrThrow("liningyardage"));
                    long patternId = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID));

                    // Example: elasticity 0, an empty type, weight 0, width 140 and yardage 250
                    // create one fabric row with those values and zero alternative width and
                    // yardage.
                    if (elasticity > 0 || !type.isEmpty() || weight > 0 || width > 0 || yardage > 0) {
                        PatternFabric patternFabric = new PatternFabric(0, 0, 0, elasticity, "", type, weight, width, yardage, patternId);
                        db.insert(TABLE_PATTERN_FABRIC, null, getContentValuesFromPatternFabric(patternFabric));
                    }

                    if (liningWidth > 0 || liningYardage > 0) {
                        // The lining row's type is the text from getString(R.string.lining) on the
                        // application context, with elasticity and weight 0.
                        PatternFabric patternFabric = new PatternFabric(0, 0, 0, 0, "", SharedApplication.getContext().getString(R.string.lining), 0, liningWidth, liningYardage, patternId);
                        db.insert(TABLE_PATTERN_FABRIC, null, getContentValuesFromPatternFabric(patternFabric));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Sewing: adds patternfabricid to thumbnails, set to 0 on existing rows, and creates lookup
     * indexes under the names createIndexes uses. Knitting: adds attachmenttype to thumbnails. A
     * failing statement skips the rest of its branch.
     */
    private void upgradeSchemaTo102(SQLiteDatabase db) {
        try {
            if (SharedApplication.getAppType() == AppType.SewingPatterns) {
                db.execSQL("ALTER TABLE " + TABLE_THUMBNAIL + " ADD COLUMN " + KEY_PATTERN_FABRIC_ID + " INTEGER");
                db.execSQL("UPDATE " + TABLE_THUMBNAIL + " SET " + KEY_PATTERN_FABRIC_ID + " = 0");
                createIndex(db, TABLE_CATEGORY, KEY_MAIN_CATEGORY_ID);
                createIndex(db, TABLE_PATTERN_CATEGORY, KEY_PATTERN_ID);
                createIndex(db, TABLE_PATTERN_CATEGORY, KEY_CATEGORY_ID);
                createIndex(db, TABLE_PATTERN_FABRIC, KEY_PATTERN_ID);
                createIndex(db, TABLE_PATTERN_FILTER_CATEGORY, KEY_CATEGORY_ID);
                createIndex(db, TABLE_THUMBNAIL, KEY_CATEGORY_ID);
                createIndex(db, TABLE_THUMBNAIL, KEY_PATTERN_ID);
                createIndex(db, TABLE_THUMBNAIL, KEY_PATTERN_FABRIC_ID);
            } else if (SharedApplication.getAppType() == AppType.KnittingPatterns) {
                db.execSQL("ALTER TABLE " + TABLE_THUMBNAIL + " ADD COLUMN " + KEY_ATTACHMENT_TYPE + " INTEGER");
            }
        } catch (Exception e) {
            // Failed schema changes are ignored.
        }
    }

    /**
     * Runs for both app types and marks every existing thumbnail as AttachmentType.Picture. On a
     * sewing file the column comes from upgradeSchemaTo107, which onUpgrade runs first.
     */
    private void upgradeDataTo102(SQLiteDatabase db) {
        String sql = "UPDATE " + TABLE_THUMBNAIL + " SET " + KEY_ATTACHMENT_TYPE + " = " + AttachmentType.Picture.getInt();
        db.execSQL(sql);
    }

    /**
     * Sewing only: adds the two alternative fabric columns, which hold NULL on existing fabric
     * rows until they are next saved.
     */
    private void upgradeSchemaTo103(SQLiteDatabase db) {
        try {
            if (SharedApplication.getAppType() == AppType.SewingPatterns) {
                db.execSQL("ALTER TABLE " + TABLE_PATTERN_FABRIC + " ADD COLUMN " + KEY_ALTERNATIVE_WIDTH + " INTEGER");
                db.execSQL("ALTER TABLE " + TABLE_PATTERN_FABRIC + " ADD COLUMN " + KEY_ALTERNATIVE_YARDAGE + " INTEGER");
            }
        } catch (Exception e) {
            // Failed schema changes are ignored.
        }
    }

    /**
     * Sewing only: adds matchallcategories; upgradeDataTo108 later sets it to 0 where it is NULL.
     */
    private void upgradeSchemaTo104(SQLiteDatabase db) {
        try {
            if (SharedApplication.getAppType() == AppType.SewingPatterns) {
                db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_MATCH_ALL_CATEGORIES + " BOOL");
            }
        } catch (Exception e) {
            // Failed schema changes are ignored.
        }
    }

    /**
     * Sewing only: adds defaultfabricwidth to settings; knitting gets it in upgradeSchemaTo108.
     */
    private void upgradeSchemaTo105(SQLiteDatabase db) {
        try {
            if (SharedApplication.getAppType() == AppType.SewingPatterns) {
                db.execSQL("ALTER TABLE " + TABLE_SETTINGS + " ADD COLUMN " + KEY_DEFAULT_FABRIC_WIDTH + " INTEGER");
            }
        } catch (Exception e) {
            // Failed schema changes are ignored.
        }
    }

    /**
     * Sewing only: adds colormode to settings; knitting gets it in upgradeSchemaTo101.
     */
    private void upgradeSchemaTo106(SQLiteDatabase db) {
        try {
            if (SharedApplication.getAppType() == AppType.SewingPatterns) {
                db.execSQL("ALTER TABLE " + TABLE_SETTINGS + " ADD COLUMN " + KEY_COLOR_MODE + " INTEGER");
            }
        } catch (Exception e) {
            // Failed schema changes are ignored.
        }
    }

    /**
     * Sewing only: adds attachmenttype to thumbnails; knitting gets it in upgradeSchemaTo102.
     */
    private void upgradeSchemaTo107(SQLiteDatabase db) {
        try {
            if (SharedApplication.getAppType() == AppType.SewingPatterns) {
                db.execSQL("ALTER TABLE " + TABLE_THUMBNAIL + " ADD COLUMN " + KEY_ATTACHMENT_TYPE + " INTEGER");
            }
        } catch (Exception e) {
            // Failed schema changes are ignored.
        }
    }

    /**
     * Marks every sewing thumbnail as AttachmentType.Picture. A sewing file older than 102 also
     * passes through upgradeDataTo102, which writes the same value, so running both gives the same
     * result.
     */
    private void upgradeDataTo107(SQLiteDatabase db) {
        if (SharedApplication.getAppType() == AppType.SewingPatterns) {
            String sql = "UPDATE " + TABLE_THUMBNAIL + " SET " + KEY_ATTACHMENT_TYPE + " = " + AttachmentType.Picture.getInt();
            db.execSQL(sql);
        }
    }

    /**
     * Sewing gains the craft, crochet and knitting pattern columns, the yarn filter columns,
     * measurementsystem, yarnid on thumbnails and the yarn table with its indexes; knitting gains
     * the fabric table, the fabric filter columns, the fabric settings columns and patternfabricid
     * on thumbnails with its indexes. This step has no try, so a failing statement propagates out
     * of onUpgrade and SQLiteOpenHelper rolls back the upgrade transaction.
     */
    private void upgradeSchemaTo108(SQLiteDatabase db) {
        if (SharedApplication.getAppType() == AppType.SewingPatterns) {
            db.execSQL("ALTER TABLE " + TABLE_PATTERN + " ADD COLUMN " + KEY_CRAFT + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN + " ADD COLUMN " + KEY_CROCHET_GAUGE_CROCHETS + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN + " ADD COLUMN " + KEY_CROCHET_GAUGE_ROWS + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN + " ADD COLUMN " + KEY_CROCHET_HOOK_MAX + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN + " ADD COLUMN " + KEY_CROCHET_HOOK_MIN + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN + " ADD COLUMN " + KEY_KNITTING_GAUGE_ROWS + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN + " ADD COLUMN " + KEY_KNITTING_GAUGE_STITCHES + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN + " ADD COLUMN " + KEY_KNITTING_NEEDLE_MAX + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN + " ADD COLUMN " + KEY_KNITTING_NEEDLE_MIN + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_CRAFT + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_CROCHET_HOOK_MAX + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_CROCHET_HOOK_MIN + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_KNITTING_NEEDLE_MAX + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_KNITTING_NEEDLE_MIN + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_YARN_COLOR + " TEXT");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_YARN_FIBER + " TEXT");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_YARN_ITEM_NUMBER + " TEXT");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_YARN_NAME + " TEXT");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_YARN_NOTES + " TEXT");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_YARN_WEIGHT_MAX + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_YARN_WEIGHT_MIN + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_SETTINGS + " ADD COLUMN " + KEY_MEASUREMENT_SYSTEM + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_THUMBNAIL + " ADD COLUMN " + KEY_YARN_ID + " INTEGER");
            db.execSQL(CREATE_TABLE_YARN);
            createIndex(db, TABLE_YARN, KEY_PATTERN_ID);
            createIndex(db, TABLE_THUMBNAIL, KEY_YARN_ID);
        } else if (SharedApplication.getAppType() == AppType.KnittingPatterns) {
            db.execSQL(CREATE_TABLE_PATTERN_FABRIC);
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_ELASTICITY_MAX + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_ELASTICITY_MIN + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_FABRIC_TYPE + " TEXT");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_FABRIC_WIDTH_MAX + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_FABRIC_WIDTH_MIN + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_FABRIC_YARDAGE_MAX + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_FABRIC_YARDAGE_MIN + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_WEIGHT_MAX + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_WEIGHT_MIN + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_FABRIC_NOTES + " TEXT");
            // Declared INTEGER here and BOOL in the create statement; SQLite gives these INTEGER
            // and NUMERIC affinity, both of which store 1 and 0 as integers for getBoolean.
            db.execSQL("ALTER TABLE " + TABLE_PATTERN_FILTER + " ADD COLUMN " + KEY_MATCH_ALL_CATEGORIES + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_SETTINGS + " ADD COLUMN " + KEY_DEFAULT_FABRIC_WIDTH + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_SETTINGS + " ADD COLUMN " + KEY_FABRIC_MEASURE_UNIT + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_SETTINGS + " ADD COLUMN " + KEY_WEIGHT_MEASURE_UNIT + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_THUMBNAIL + " ADD COLUMN " + KEY_PATTERN_FABRIC_ID + " INTEGER");
            createIndex(db, TABLE_PATTERN_FABRIC, KEY_PATTERN_ID);
            createIndex(db, TABLE_THUMBNAIL, KEY_PATTERN_FABRIC_ID);
        }
    }

    /**
     * Replaces NULL in the filter columns added by the 101, 104 and 108 schema steps: -999 for
     * numbers, '' for texts and 0 for match-all; it also changes a category parent id of 0 to
     * -999. Values already set are kept. The empty strings matter because
     * getPatternFilterWhereClause calls isEmpty on every text field.
     */
    private void upgradeDataTo108(SQLiteDatabase db) {
        db.execSQL("UPDATE " + TABLE_CATEGORY + " SET " + KEY_MAIN_CATEGORY_ID + " = -999 WHERE " + KEY_MAIN_CATEGORY_ID + " = 0");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_CRAFT + " = -999 WHERE " + KEY_CRAFT + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_CROCHET_HOOK_MIN + " = -999 WHERE " + KEY_CROCHET_HOOK_MIN + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_CROCHET_HOOK_MAX + " = -999 WHERE " + KEY_CROCHET_HOOK_MAX + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_KNITTING_NEEDLE_MIN + " = -999 WHERE " + KEY_KNITTING_NEEDLE_MIN + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_KNITTING_NEEDLE_MAX + " = -999 WHERE " + KEY_KNITTING_NEEDLE_MAX + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_KNITTING_NEEDLE_MIN + " = -999 WHERE " + KEY_KNITTING_NEEDLE_MIN + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_YARN_COLOR + " = '' WHERE " + KEY_YARN_COLOR + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_YARN_FIBER + " = '' WHERE " + KEY_YARN_FIBER + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_YARN_ITEM_NUMBER + " = '' WHERE " + KEY_YARN_ITEM_NUMBER + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_YARN_NAME + " = '' WHERE " + KEY_YARN_NAME + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_YARN_NOTES + " = '' WHERE " + KEY_YARN_NOTES + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_YARN_WEIGHT_MIN + " = -999 WHERE " + KEY_YARN_WEIGHT_MIN + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_YARN_WEIGHT_MAX + " = -999 WHERE " + KEY_YARN_WEIGHT_MAX + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_ELASTICITY_MIN + " = -999 WHERE " + KEY_ELASTICITY_MIN + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_ELASTICITY_MAX + " = -999 WHERE " + KEY_ELASTICITY_MAX + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_FABRIC_TYPE + " = '' WHERE " + KEY_FABRIC_TYPE + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_FABRIC_WIDTH_MIN + " = -999 WHERE " + KEY_FABRIC_WIDTH_MIN + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_FABRIC_WIDTH_MAX + " = -999 WHERE " + KEY_FABRIC_WIDTH_MAX + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_FABRIC_YARDAGE_MIN + " = -999 WHERE " + KEY_FABRIC_YARDAGE_MIN + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_FABRIC_YARDAGE_MAX + " = -999 WHERE " + KEY_FABRIC_YARDAGE_MAX + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_MATCH_ALL_CATEGORIES + " = " + 0 + " WHERE " + KEY_MATCH_ALL_CATEGORIES + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_WEIGHT_MIN + " = -999 WHERE " + KEY_WEIGHT_MIN + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_WEIGHT_MAX  + " = -999 WHERE " + KEY_WEIGHT_MAX + " IS NULL");
        db.execSQL("UPDATE " + TABLE_PATTERN_FILTER + " SET " + KEY_FABRIC_NOTES + " = '' WHERE " + KEY_FABRIC_NOTES + " IS NULL");
    }

    /**
     * Repeats the category parent update from upgradeDataTo108 on its own, so a file already at
     * version 108 also has any parent id of 0 changed to -999.
     */
    private void upgradeDataTo109(SQLiteDatabase db) {
        db.execSQL("UPDATE " + TABLE_CATEGORY + " SET " + KEY_MAIN_CATEGORY_ID + " = -999 WHERE " + KEY_MAIN_CATEGORY_ID + " = 0");
    }

    /**
     * Adds showcount to settings for both app types; the existing row keeps NULL there until
     * updateSettings writes it.
     */
    private void upgradeSchemaTo110(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + TABLE_SETTINGS + " ADD COLUMN " + KEY_SHOW_COUNT + " BOOL");
        } catch (Exception e) {
            // Failed schema changes are ignored.
        }
    }

    /**
     * Looks the column up by name on each call; getColumnIndexOrThrow throws
     * IllegalArgumentException when the cursor has no such column, so a mapper reading a table
     * that lacks a column fails rather than reading another one.
     */
    private int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Used for ids, owner ids and the updatedate and reviewdate values.
     */
    private long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
    }

     /**
      * Used for the REAL rating, skill level and ball weight columns.
      */
     private float getFloat(Cursor cursor, String columnName) {
        return cursor.getFloat(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Returns the thumbnail bytes stored in thumbnaildata.
     */
    private byte[] getBlob(Cursor cursor, String columnName) {
        return cursor.getBlob(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Only the integer 1 counts as true; 0, any other number and whatever getInt returns for NULL
     * give false.
     */
    private boolean getBoolean(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName)) == 1;
    }

    private String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Doubles each single quote so the value stays inside one SQL string literal: Bob's becomes
     * Bob''s. % and _ pass through unchanged and so still act as LIKE wildcards.
     */
    private String fixSQLString(String value) {
        return value.replace("'", "''");
    }
}
