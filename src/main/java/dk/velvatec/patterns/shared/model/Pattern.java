/*
 * Models a pattern with crochet and knitting gauge and tool-size fields, text and rating fields,
 * and categories, yarns and fabrics loaded from the shared database helper. Enum-valued fields are
 * stored as ints and converted on each get and set. Every field setter except setSequenceNo flags
 * the pattern for a database Update through setUpdated. Categories, yarns and fabrics are fetched
 * once and cached in their fields, while thumbnails are queried on every call. Category membership
 * is edited in memory by marking entries Update or Delete, and getVisibleCategories hides the
 * deleted ones.
 */
package dk.velvatec.patterns.shared.model;

import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.Craft;
import dk.velvatec.patterns.shared.enums.CrochetHook;
import dk.velvatec.patterns.shared.enums.DatabaseOperation;
import dk.velvatec.patterns.shared.enums.KnittingNeedle;
import dk.velvatec.patterns.shared.viewmodel.GridListItem;

import java.io.Serializable;
import java.util.ArrayList;

public class Pattern extends GridListItem implements Serializable {
    private int mCraft;

    private int mCrochetGaugeCrochets;
    private int mCrochetGaugeRows;
    private int mCrochetHookMax;
    private int mCrochetHookMin;

    private int mKnittingGaugeStitches;
    private int mKnittingGaugeRows;
    private int mKnittingNeedleMax;
    private int mKnittingNeedleMin;

    private String mModel;
    private String mNotes;
    private String mNotions;
    private float mRating;
    private int mSequenceNo;
    private String mSize;
    private float mSkillLevel;
    private String mSource;

    private ArrayList<Category> mCategories;
    private ArrayList<Yarn> mYarns;
    private ArrayList<PatternFabric> mPatternFabrics;

    public Pattern() {
        // Defaults to the Knit craft, zero gauges, empty strings and NoValue (-999) for tools,
        // rating, skill level and sequence; updateDate -999 fails the > 0 test, so no update date
        // is set.
        this(0, Craft.Knit.getInt(), 0, 0, Constants.NoValue, Constants.NoValue, 0, 0, Constants.NoValue, Constants.NoValue, "", "", "", Constants.NoValue, Constants.NoValue, "", Constants.NoValue, "", Constants.NoValue);
    }

    /**
     * Takes knittingGaugeRows before knittingGaugeStitches, the reverse of the field order, so
     * callers must pass them in this order.
     */
    public Pattern(long id, int craft, int crochetGaugeCrochets, int crochetGaugeRows, int crochetHookMax, int crochetHookMin, int knittingGaugeRows, int knittingGaugeStitches, int knittingNeedleMax, int knittingNeedleMin, String model, String notes, String notions, float rating, int sequenceNo, String size, float skillLevel, String source, long updateDate) {
        super(id);
        mCraft = craft;
        mCrochetGaugeCrochets = crochetGaugeCrochets;
        mCrochetGaugeRows = crochetGaugeRows;
        mCrochetHookMax = crochetHookMax;
        mCrochetHookMin = crochetHookMin;
        mKnittingGaugeRows = knittingGaugeRows;
        mKnittingGaugeStitches = knittingGaugeStitches;
        mKnittingNeedleMax = knittingNeedleMax;
        mKnittingNeedleMin = knittingNeedleMin;
        mModel = model;
        mNotes = notes;
        mNotions = notions;
        mRating = rating;
        mSequenceNo = sequenceNo;
        mSize = size;
        mSkillLevel = skillLevel;
        mSource = source;
        if (updateDate > 0) {
            setUpdateDate(updateDate);
        }
    }

    //region Getters & Setters

    public Craft getCraft() {
        // mCraft holds the int from Craft.getInt, so a value saved by setCraft round-trips through
        // fromInt here.
        return Craft.fromInt(mCraft);
    }

    public void setCraft(Craft craft) {
        mCraft = craft.getInt();
        setUpdated();
    }

    public int getCrochetGaugeCrochets() {
        return mCrochetGaugeCrochets;
    }

    public void setCrochetGaugeCrochets(int crochetGaugeCrochets) {
        mCrochetGaugeCrochets = crochetGaugeCrochets;
        setUpdated();
    }

    public int getCrochetGaugeRows() {
        return mCrochetGaugeRows;
    }

    public void setCrochetGaugeRows(int crochetGaugeRows) {
        mCrochetGaugeRows = crochetGaugeRows;
        setUpdated();
    }

    public CrochetHook getCrochetHookMax() {
        return CrochetHook.fromInt(mCrochetHookMax);
    }

    public void setCrochetHookMax(CrochetHook crochetHook) {
        mCrochetHookMax = crochetHook.getInt();
        setUpdated();
    }

    public CrochetHook getCrochetHookMin() {
        return CrochetHook.fromInt(mCrochetHookMin);
    }

    public void setCrochetHookMin(CrochetHook crochetHook) {
        mCrochetHookMin = crochetHook.getInt();
        setUpdated();
    }

    public int getKnittingGaugeRows() {
        return mKnittingGaugeRows;
    }

    public void setKnittingGaugeRows(int knittingGaugeRows) {
        mKnittingGaugeRows = knittingGaugeRows;
        setUpdated();
    }

    public int getKnittingGaugeStitches() {
        return mKnittingGaugeStitches;
    }

    public void setKnittingGaugeStitches(int knittingGaugeStitches) {
        mKnittingGaugeStitches = knittingGaugeStitches;
        setUpdated();
    }

    public KnittingNeedle getKnittingNeedleMax() {
        return KnittingNeedle.fromInt(mKnittingNeedleMax);
    }

    public void setKnittingNeedleMax(KnittingNeedle knittingNeedle) {
        mKnittingNeedleMax = knittingNeedle.getInt();
        setUpdated();
    }

    public KnittingNeedle getKnittingNeedleMin() {
        return KnittingNeedle.fromInt(mKnittingNeedleMin);
    }

    public void setKnittingNeedleMin(KnittingNeedle knittingNeedle) {
        mKnittingNeedleMin = knittingNeedle.getInt();
        setUpdated();
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
        setUpdated();
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String notes) {
        mNotes = notes;
        setUpdated();
    }

    public String getNotions() {
        return mNotions;
    }

    public void setNotions(String notions) {
        mNotions = notions;
        setUpdated();
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(float rating) {
        mRating = rating;
        setUpdated();
    }

    public int getSequenceNo() {
        return mSequenceNo;
    }

    public void setSequenceNo(int sequenceNo) {
        mSequenceNo = sequenceNo;
        // Passes false where setUpdated passes true, so a reorder flags Update differently from a
        // content edit.
        setDatabaseOperation(DatabaseOperation.Update, false);
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String size) {
        mSize = size;
        setUpdated();
    }

    public float getSkillLevel() {
        return mSkillLevel;
    }

    public void setSkillLevel(float skillLevel) {
        mSkillLevel = skillLevel;
        setUpdated();
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
        setUpdated();
    }

    //endregion Getters & Setters


    void setUpdated() {
        setDatabaseOperation(DatabaseOperation.Update, true);
    }

    /**
     * Compares by id against visible categories only, so an entry marked Delete no longer counts
     * even though it stays in the list.
     */
    public boolean hasCategory(Category category) {
        for (Category visibleCategory : getVisibleCategories()) {
            if (visibleCategory.getId() == category.getId()) return true;
        }
        return false;
    }

    public ArrayList<Category> getCategories() {
        // Loaded on first use and then cached; later calls return the same list, so additions and
        // Delete marks made through it persist in memory.
        if (mCategories == null) {
            mCategories = SharedApplication.getDBHelper().getCategoriesByPattern(this);
        }
        return mCategories;
    }

    public ArrayList<Yarn> getYarns() {
        if (mYarns == null) {
            mYarns = SharedApplication.getDBHelper().getYarnsByPattern(this);
        }
        return mYarns;
    }

    public ArrayList<Category> getVisibleCategories() {
        // Builds a new filtered list on each call, so adding to or removing from the result does
        // not change the cached categories.
        ArrayList<Category> visibleCategories = new ArrayList<>();
        for (Category category : getCategories()) {
            if (category.getDatabaseOperation() != DatabaseOperation.Delete) visibleCategories.add(category);
        }
        return visibleCategories;
    }

    public void addCategory(Category newCategory) {
        // Appends without checking for an existing entry with the same id; a duplicate id is then
        // matched by both hasCategory and removeCategory.
        newCategory.setDatabaseOperation(DatabaseOperation.Update, false);
        getCategories().add(newCategory);
    }

    /**
     * Marks every cached entry with a matching id as Delete instead of removing it; it reads
     * mCategories directly, so the list must already be loaded through getCategories.
     */
    public void removeCategory(Category visibleCategory) {
        for (Category category : mCategories) {
            if (category.getId() == visibleCategory.getId()) category.setDatabaseOperation(DatabaseOperation.Delete, false);
        }
    }

    @Override
    public ArrayList<Thumbnail> getThumbnails() {
        // Not cached: each call runs a new database query.
        return SharedApplication.getDBHelper().getThumbnailsByPattern(this);
    }

    public ArrayList<PatternFabric> getPatternFabrics() {
        // Cached on the first call, like categories and yarns.
        if (mPatternFabrics == null) {
            mPatternFabrics = SharedApplication.getDBHelper().getPatternFabricsByPattern(this);
        }
        return mPatternFabrics;
    }

    @Override
    public String getHeadlineText() {
        return mModel;
    }

    @Override
    public String getDetailText() {
        return mSource;
    }

    @Override
    public boolean matchesSearch(CharSequence filterString) {
        // Each text field is lowercased before the test while the filter is not, so a filter with
        // uppercase letters matches none of them. Checks stop at the first hit; for example,
        // filter "wool" with no text match falls through to fabrics, then to yarns.
        if (mModel != null && mModel.toLowerCase().contains(filterString)) return true;
        if (mNotes != null && mNotes.toLowerCase().contains(filterString)) return true;
        if (mNotions != null && mNotions.toLowerCase().contains(filterString)) return true;
        if (mSize != null && mSize.toLowerCase().contains(filterString)) return true;
        if (mSource != null && mSource.toLowerCase().contains(filterString)) return true;

        // Calling getPatternFabrics and getYarns here loads and caches those lists as a side
        // effect of searching.
        for (PatternFabric patternFabric : getPatternFabrics()) {
            if (patternFabric.matchesSearch(filterString)) return true;
        }

        for (Yarn yarn : getYarns()) {
            if (yarn.matchesSearch(filterString)) return true;
        }

        return false;
    }
}
