/*
 * Holds one fabric entry of a pattern and presents it as a list item with a headline, a multi-line
 * detail text and search matching. Every setter stores the value and then calls setUpdated, which
 * flags this fabric for an Update database operation. When the fabric has a positive pattern id,
 * setUpdated also loads the owning pattern through the shared database helper and marks it
 * updated. The same pattern id decides whether thumbnails come from the database or from the
 * in-memory list. The constructor does not call setUpdated, so building a fabric does not flag it.
 */
package dk.velvatec.patterns.shared.model;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.enums.DatabaseOperation;
import dk.velvatec.patterns.shared.helpers.PatternFabricHelper;
import dk.velvatec.patterns.shared.viewmodel.GridListItem;

import java.io.Serializable;
import java.util.ArrayList;

public class PatternFabric extends GridListItem  implements Serializable {

    /**
     * The numeric measurements count as absent when zero or below: getDetailText writes a line
     * only for values above zero.
     */
    private int mAlternativeWidth;
    private int mAlternativeYardage;
    private int mElasticity;
    private String mNotes;
    private String mType;
    private int mWeight;
    private int mWidth;
    private int mYardage;
    /**
     * Only a value above zero links the fabric to a stored pattern. That link makes setters flag
     * the pattern too and makes getThumbnails read from the database.
     */
    private long mPatternId;

    public PatternFabric(long id,
                         int alternativeWidth,
                         int alternativeYardage,
                         int elasticity,
                         String notes,
                         String type,
                         int weight,
                         int width,
                         int yardage,
                         long patternId) {
        // Uses the picture-text-delete layout in Show mode, the same layout getListItemLayout
        // returns.
        super(id, R.layout.listitem_picture_text_delete, ControllerMode.Show);
        mAlternativeWidth = alternativeWidth;
        mAlternativeYardage = alternativeYardage;
        mElasticity = elasticity;
        mNotes = notes;
        mType = type;
        mWeight = weight;
        mWidth = width;
        mYardage = yardage;
        mPatternId = patternId;
    }

    public PatternFabric() {
        // Blank fabric: numbers zero, strings empty, and the pattern id set to Constants.NoValue.
        this(0, 0, 0, 0, "", "", 0, 0, 0, Constants.NoValue);
    }

    public int getAlternativeWidth() {
        return mAlternativeWidth;
    }

    /**
     * Like every setter here, this stores the value before calling setUpdated, so the update flag
     * always follows the new value.
     */
    public void setAlternativeWidth(int alternativeWidth) {
        mAlternativeWidth = alternativeWidth;
        setUpdated();
    }

    public int getAlternativeYardage() {
        return mAlternativeYardage;
    }

    public void setAlternativeYardage(int alternativeYardage) {
        mAlternativeYardage = alternativeYardage;
        setUpdated();
    }

    public int getElasticity() {
        return mElasticity;
    }

    public void setElasticity(int elasticity) {
        mElasticity = elasticity;
        setUpdated();
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
        setUpdated();
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
        setUpdated();
    }

    public int getYardage() {
        return mYardage;
    }

    public void setYardage(int yardage) {
        mYardage = yardage;
        setUpdated();
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String notes) {
        this.mNotes = notes;
        setUpdated();
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        mWeight = weight;
        setUpdated();
    }

    public long getPatternId() {
        return mPatternId;
    }

    public void setPatternId(long patternId) {
        mPatternId = patternId;
        setUpdated();
    }

    public Pattern getPattern() {
        // Runs a fresh lookup through the database helper on each call; the result is not cached
        // on the fabric.
        return SharedApplication.getDBHelper().getPatternById(mPatternId);
    }

    private void setUpdated() {
        // Flags this fabric itself for an Update operation before any pattern is touched.
        setDatabaseOperation(DatabaseOperation.Update, true);

        // A pattern id of zero or below has no stored pattern to flag. When linked, each setter
        // call costs one pattern lookup plus that pattern's own setUpdated.
        if (mPatternId > 0) {
            getPattern().setUpdated();
        }
    }

    @Override
    public long getListItemId() {
        // Offsets the database id by one million, so id 42 gives list item id 1000042. The list id
        // therefore always differs from getId.
        return getId() + 1000000;
    }

    @Override
    public int getListItemLayout() {
        return R.layout.listitem_picture_text_delete;
    }

    @Override
    public String getHeadlineText() {
        // Localized label, then ": ", then the raw type; a type of "Denim" ends the headline with
        // ": Denim".
        return SharedApplication.getContext().getString(R.string.fabric_type) + ": " + mType;
    }

    @Override
    public String getDetailText() {
        // Emits one line per present field in a fixed order: elasticity, width, yardage,
        // alternative width, alternative yardage, weight, notes. The helper methods format each
        // number for display.
        StringBuilder detailText = new StringBuilder();

        if (mElasticity > 0) {
            // A newline is placed only before a line that follows another, so there is never a
            // leading or trailing newline. For example, width 150 and notes "lined" with every
            // other number at zero give exactly two lines, width then notes.
            if (detailText.length() > 0)
                detailText.append("\n");

            detailText.append(SharedApplication.getContext().getString(R.string.elasticity));
            detailText.append(": ");
            detailText.append(PatternFabricHelper.getElasticityText(mElasticity));
        }

        if (mWidth > 0) {
            if (detailText.length() > 0)
                detailText.append("\n");
            detailText.append(SharedApplication.getContext().getString(R.string.width));
            detailText.append(": ");
            detailText.append(PatternFabricHelper.getWidthText(mWidth));
        }

        if (mYardage > 0) {
            if (detailText.length() > 0)
                detailText.append("\n");
            detailText.append(SharedApplication.getContext().getString(R.string.yardage));
            detailText.append(": ");
            detailText.append(PatternFabricHelper.getYardageText(mYardage));
        }

        if (mAlternativeWidth > 0) {
            if (detailText.length() > 0)
                detailText.append("\n");
            detailText.append(SharedApplication.getContext().getString(R.string.alternative_width));
            detailText.append(": ");
            detailText.append(PatternFabricHelper.getWidthText(mAlternativeWidth));
        }

        if (mAlternativeYardage > 0) {
            if (detailText.length() > 0)
                detailText.append("\n");
            detailText.append(SharedApplication.getContext().getString(R.string.alternative_yardage));
            detailText.append(": ");
            detailText.append(PatternFabricHelper.getYardageText(mAlternativeYardage));
        }

        if (mWeight > 0) {
            if (detailText.length() > 0)
                detailText.append("\n");
            detailText.append(SharedApplication.getContext().getString(R.string.weight));
            detailText.append(": ");
            detailText.append(PatternFabricHelper.getWeightText(mWeight));
        }

        // Empty notes add no line. With all numbers at zero and empty notes, the result is an
        // empty string.
        if (!mNotes.isEmpty()) {
            if (detailText.length() > 0)
                detailText.append("\n");
            detailText.append(SharedApplication.getContext().getString(R.string.notes));
            detailText.append(": ");
            detailText.append(mNotes);
        }

        return detailText.toString();
    }

    @Override
    public int getDetailTextColor() {
        return R.color.colorReadonly;
    }

    /**
     * In-memory thumbnails, used only while the pattern id is not above zero.
     */
    private ArrayList<Thumbnail> mThumbnails = new ArrayList<>();

    public void setThumbnails(ArrayList<Thumbnail> thumbnails) {
        // Stores the given list reference as is; later changes to that list show through
        // getThumbnails.
        mThumbnails = thumbnails;
    }

    @Override
    public ArrayList<Thumbnail> getThumbnails() {
        // A fabric linked to a pattern reads its thumbnails from the database;
        // an unlinked one keeps them in memory.
        if (getPatternId() > 0)
            return  SharedApplication.getDBHelper().getThumbnailsByPatternFabric(this);
        return mThumbnails;
    }

    @Override
    public boolean matchesSearch(CharSequence filter) {
        // Stored text is lowercased before the substring test, but the filter is used as passed.
        // So the filter "den" matches the type "Denim" while "Den" does not. A null type or null
        // notes never matches.
        if ((mType != null && mType.toLowerCase().contains(filter)) ||
                (mNotes != null && mNotes.toLowerCase().contains(filter))) {
            return true;
        }
        return false;
    }
}
