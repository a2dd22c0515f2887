/*
 * Holds the search criteria used to filter patterns: numeric min/max pairs, text fields, a craft,
 * and a set of categories with a match-all flag. Enum-valued criteria (craft, hook, needle, yarn
 * weight) are stored as integer codes and converted through each enum's fromInt and getInt on
 * every get and set. Categories load lazily from the database on first access and are then edited
 * in memory. Additions are marked Update, and removals are marked Delete but kept in the list.
 * clear resets every criterion to Constants.NoValue, an empty string or false, and keeps the id.
 */
package dk.velvatec.patterns.shared.model;

import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.Craft;
import dk.velvatec.patterns.shared.enums.CrochetHook;
import dk.velvatec.patterns.shared.enums.DatabaseOperation;
import dk.velvatec.patterns.shared.enums.KnittingNeedle;
import dk.velvatec.patterns.shared.enums.YarnWeight;

import java.util.ArrayList;

public class PatternFilter {

    private long mId;
    /**
     * Integer codes for enum criteria. The getters return whatever the enum's fromInt maps the
     * stored code to, including after clear sets it to Constants.NoValue.
     */
    private int mCraft;
    private int mCrochetHookMax;
    private int mCrochetHookMin;
    private int mKnittingNeedleMax;
    private int mKnittingNeedleMin;
    private String mModel;
    private String mNotes;
    private String mNotions;
    /**
     * Rating and skill level bounds are floats, while the other bound pairs are ints. clear sets
     * all of these bounds alike to Constants.NoValue.
     */
    private float mRatingMax;
    private float mRatingMin;
    private String mSize;
    private float mSkillLevelMax;
    private float mSkillLevelMin;
    private String mSource;
    private String mYarnColor;
    private String mYarnFiber;
    private String mYarnItemNumber;
    private String mYarnName;
    private String mYarnNotes;
    private int mYarnWeightMax;
    private int mYarnWeightMin;
    private int mElasticityMax;
    private int mElasticityMin;
    private String mFabricType;
    private int mFabricWidthMax;
    private int mFabricWidthMin;
    private int mFabricYardageMax;
    private int mFabricYardageMin;
    private boolean mMatchAllCategories;
    private int mWeightMax;
    private int mWeightMin;
    private String mFabricNotes;
    /**
     * Stays null until getCategories first runs, which fills it from the database. clear puts an
     * empty list here instead.
     */
    private ArrayList<Category> mCategories;

    public PatternFilter(long id,
                         int craft,
                         int crochetHookMax,
                         int crochetHookMin,
                         int knittingNeedleMax,
                         int knittingNeedleMin,
                         String model,
                         String notes,
                         String notions,
                         float ratingMax,
                         float ratingMin,
                         String size,
                         float skillLevelMax,
                         float skillLevelMin,
                         String source,
                         String yarnColor,
                         String yarnFiber,
                         String yarnItemNumber,
                         String yarnName,
                         String yarnNotes,
                         int yarnWeightMax,
                         int yarnWeightMin,
                         int elasticityMax,
                         int elasticityMin,
                         String fabricType,
                         int fabricWidthMax,
                         int fabricWidthMin,
                         int fabricYardageMax,
                         int fabricYardageMin,
                         int weightMax,
                         int weightMin,
                         String fabricNotes,
                         boolean matchAllCategories) {
        // Categories are not part of the constructor, so a newly built filter loads its stored
        // categories lazily. The matchAllCategories argument, last in the list, is stored here
        // among the others.
        mId = id;
        mCraft = craft;
        mCrochetHookMax = crochetHookMax;
        mCrochetHookMin = crochetHookMin;
        mKnittingNeedleMax = knittingNeedleMax;
        mKnittingNeedleMin = knittingNeedleMin;
        mModel = model;
        mNotes = notes;
        mNotions = notions;
        mRatingMax = ratingMax;
        mRatingMin = ratingMin;
        mSize = size;
        mSkillLevelMax = skillLevelMax;
        mSkillLevelMin = skillLevelMin;
        mSource = source;
        mYarnColor = yarnColor;
        mYarnFiber = yarnFiber;
        mYarnItemNumber = yarnItemNumber;
        mYarnName = yarnName;
        mYarnNotes = yarnNotes;
        mYarnWeightMax = yarnWeightMax;
        mYarnWeightMin = yarnWeightMin;
        mElasticityMax = elasticityMax;
        mElasticityMin = elasticityMin;
        mFabricType = fabricType;
        mFabricWidthMax = fabricWidthMax;
        mFabricWidthMin = fabricWidthMin;
        mFabricYardageMax = fabricYardageMax;
        mFabricYardageMin = fabricYardageMin;
        mMatchAllCategories = matchAllCategories;
        mWeightMax = weightMax;
        mWeightMin = weightMin;
        mFabricNotes = fabricNotes;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public Craft getCraft() {
        return Craft.fromInt(mCraft);
    }

    public void setCraft(Craft craft) {
        // Stores the enum's integer code; a null argument throws NullPointerException at getInt,
        // as in the other enum setters.
        mCraft = craft.getInt();
    }

    public CrochetHook getCrochetHookMax() {
        return CrochetHook.fromInt(mCrochetHookMax);
    }

    public void setCrochetHookMax(CrochetHook crochetHookMax) {
        mCrochetHookMax = crochetHookMax.getInt();
    }

    public CrochetHook getCrochetHookMin() {
        return CrochetHook.fromInt(mCrochetHookMin);
    }

    public void setCrochetHookMin(CrochetHook crochetHookMin) {
        mCrochetHookMin = crochetHookMin.getInt();
    }

    public KnittingNeedle getKnittingNeedleMax() {
        return KnittingNeedle.fromInt(mKnittingNeedleMax);
    }

    public void setKnittingNeedleMax(KnittingNeedle knittingNeedleMax) {
        mKnittingNeedleMax = knittingNeedleMax.getInt();
    }

    public KnittingNeedle getKnittingNeedleMin() {
        return KnittingNeedle.fromInt(mKnittingNeedleMin);
    }

    public void setKnittingNeedleMin(KnittingNeedle knittingNeedleMin) {
        mKnittingNeedleMin = knittingNeedleMin.getInt();
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String notes) {
        mNotes = notes;
    }

    public String getNotions() {
        return mNotions;
    }

    public void setNotions(String notions) {
        mNotions = notions;
    }

    public float getRatingMax() {
        return mRatingMax;
    }

    public void setRatingMax(float ratingMax) {
        this.mRatingMax = ratingMax;
    }

    public float getRatingMin() {
        return mRatingMin;
    }

    public void setRatingMin(float ratingMin) {
        this.mRatingMin = ratingMin;
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String size) {
        mSize = size;
    }

    public float getSkillLevelMax() {
        return mSkillLevelMax;
    }

    public void setSkillLevelMax(float skillLevelMax) {
        this.mSkillLevelMax = skillLevelMax;
    }

    public float getSkillLevelMin() {
        return mSkillLevelMin;
    }

    public void setSkillLevelMin(float skillLevelMin) {
        this.mSkillLevelMin = skillLevelMin;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getYarnColor() {
        return mYarnColor;
    }

    public void setYarnColor(String yarnColor) {
        mYarnColor = yarnColor;
    }

    public String getYarnFiber() {
        return mYarnFiber;
    }

    public void setYarnFiber(String yarnFiber) {
        mYarnFiber = yarnFiber;
    }

    public String getYarnItemNumber() {
        return mYarnItemNumber;
    }

    public void setYarnItemNumber(String yarnItemNumber) {
        mYarnItemNumber = yarnItemNumber;
    }

    public String getYarnName() {
        return mYarnName;
    }

    public void setYarnName(String yarnName) {
        mYarnName = yarnName;
    }

    public String getYarnNotes() {
        return mYarnNotes;
    }

    public void setYarnNotes(String yarnNotes) {
        mYarnNotes = yarnNotes;
    }

    public YarnWeight getYarnWeightMax() {
        return YarnWeight.fromInt(mYarnWeightMax);
    }

    public void setYarnWeightMax(YarnWeight yarnWeightMax) {
        mYarnWeightMax = yarnWeightMax.getInt();
    }

    public YarnWeight getYarnWeightMin() {
        return YarnWeight.fromInt(mYarnWeightMin);
    }

    public void setYarnWeightMin(YarnWeight yarnWeightMin) {
        mYarnWeightMin = yarnWeightMin.getInt();
    }

    public ArrayList<Category> getCategories() {
        // Queries the database only while the cache is null, so every later call returns the same
        // list object. That list includes unsaved additions and Delete marks.
        if (mCategories == null)
            mCategories = SharedApplication.getDBHelper().getCategoriesByPatternFilter();
        return mCategories;
    }

    // Categories that are not marked for deletion
    public ArrayList<Category> getVisibleCategories() {
        // Builds a new list each call, so adding to the result does not change the filter, though
        // the Category objects are shared with it.
        ArrayList<Category> categories = new ArrayList<>();

        for (Category category : getCategories()) {
            if (category.getDatabaseOperation() != DatabaseOperation.Delete)
                categories.add(category);
        }
        return categories;
    }
    public void addCategory(Category category) {
        // The category is marked Update and then appended without a duplicate check. Adding an id
        // already present therefore leaves two entries with that id.
        category.setDatabaseOperation(DatabaseOperation.Update, false);
        getCategories().add(category);
    }

    public void removeCategory(Category category) {
        // Reads the cached field directly instead of calling getCategories. Categories must
        // already be loaded (by any getter) or set by clear before this runs.
        for (Category current : mCategories) {
            // Matches by id rather than object identity and marks every entry with that id as
            // Delete. The entries stay in the list, and getVisibleCategories leaves them out.
            if (current.getId() == category.getId())
                current.setDatabaseOperation(DatabaseOperation.Delete, false);
        }
    }

    public boolean hasCategory(Category category) {
        // Checks only entries not marked Delete. After removeCategory(c), hasCategory(c) is false
        // until addCategory appends a fresh Update entry with the same id.
        for (Category current : getVisibleCategories()) {
            if (current.getId() == category.getId())
                return true;
        }
        return false;
    }

    public int getElasticityMax() {
        return mElasticityMax;
    }

    public void setElasticityMax(int elasticityMax) {
        mElasticityMax = elasticityMax;
    }

    public int getElasticityMin() {
        return mElasticityMin;
    }

    public void setElasticityMin(int elasticityMin) {
        mElasticityMin = elasticityMin;
    }

    public String getFabricNotes() {
        return mFabricNotes;
    }

    public void setFabricNotes(String fabricNotes) {
        mFabricNotes = fabricNotes;
    }

    public String getFabricType() {
        return mFabricType;
    }

    public void setFabricType(String fabricType) {
        mFabricType = fabricType;
    }

    public int getFabricWidthMax() {
        return mFabricWidthMax;
    }

    public void setFabricWidthMax(int fabricWidthMax) {
        mFabricWidthMax = fabricWidthMax;
    }

    public int getFabricWidthMin() {
        return mFabricWidthMin;
    }

    public void setFabricWidthMin(int fabricWidthMin) {
        mFabricWidthMin = fabricWidthMin;
    }

    public int getFabricYardageMax() {
        return mFabricYardageMax;
    }

    public void setFabricYardageMax(int fabricYardageMax) {
        mFabricYardageMax = fabricYardageMax;
    }

    public int getFabricYardageMin() {
        return mFabricYardageMin;
    }

    public void setFabricYardageMin(int fabricYardageMin) {
        mFabricYardageMin = fabricYardageMin;
    }

    public boolean isMatchAllCategories() {
        return mMatchAllCategories;
    }

    public void setMatchAllCategories(boolean matchAllCategories) {
        mMatchAllCategories = matchAllCategories;
    }

    public int getWeightMax() {
        return mWeightMax;
    }

    public void setWeightMax(int weightMax) {
        mWeightMax = weightMax;
    }

    public int getWeightMin() {
        return mWeightMin;
    }

    public void setWeightMin(int weightMin) {
        mWeightMin = weightMin;
    }

    public void clear() {
        // Resets every criterion except mId: numeric and enum bounds become Constants.NoValue, and
        // text fields become empty strings.
        mCraft = Constants.NoValue;
        mCrochetHookMax = Constants.NoValue;
        mCrochetHookMin = Constants.NoValue;
        mKnittingNeedleMax = Constants.NoValue;
        mKnittingNeedleMin = Constants.NoValue;
        mModel = "";
        mNotes = "";
        mNotions = "";
        mRatingMax = Constants.NoValue;
        mRatingMin = Constants.NoValue;
        mSize = "";
        mSkillLevelMax = Constants.NoValue;
        mSkillLevelMin = Constants.NoValue;
        mSource = "";
        mYarnColor = "";
        mYarnFiber = "";
        mYarnItemNumber = "";
        mYarnName = "";
        mYarnNotes = "";
        mYarnWeightMax = Constants.NoValue;
        mYarnWeightMin = Constants.NoValue;
        // Replaces the list rather than marking entries, so earlier Update and Delete marks are
        // dropped with the old list. Because the new list is non-null, getCategories will not
        // reload the stored categories, and the cleared filter starts with none.
        mCategories = new ArrayList<>();
        mElasticityMax = Constants.NoValue;
        mElasticityMin = Constants.NoValue;
        mFabricType = "";
        mFabricWidthMax = Constants.NoValue;
        mFabricWidthMin = Constants.NoValue;
        mFabricYardageMax = Constants.NoValue;
        mFabricYardageMin = Constants.NoValue;
        // Category matching returns to false, the same as a constructor call with false.
        mMatchAllCategories = false;
        mWeightMax = Constants.NoValue;
        mWeightMin = Constants.NoValue;
        mFabricNotes = "";
    }
}
