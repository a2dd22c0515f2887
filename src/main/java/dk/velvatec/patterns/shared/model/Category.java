/*
 * Models a category as a grid list item that can belong to a main category and be checked in a
 * picker. Field setters flag the item for a database Update. Related data (main category,
 * subcategories, patterns and thumbnails) is fetched from the shared database helper on each call
 * rather than cached. Its detail text switches between a pattern count and a check mark depending
 * on the list layout, and search recurses through subcategories.
 */
package dk.velvatec.patterns.shared.model;

import android.content.Context;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.DatabaseOperation;
import dk.velvatec.patterns.shared.enums.SortOrder;
import dk.velvatec.patterns.shared.helpers.CategoryHelper;
import dk.velvatec.patterns.shared.viewmodel.GridListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class Category extends GridListItem implements Serializable {
    private long mMainCategoryId;
    private String mName;
    private int mSequenceNo;

    private boolean mIsChecked = false;

    public Category() {
        // Id 0 and NoValue (-999) for the main category; update date 0 fails the > 0 test, so none
        // is set.
        this(0, Constants.NoValue, "", 0, 0);
    }

    public Category(long id, long mainCategoryId, String name, int sequenceNo, long updateDate) {
        super(id);
        mMainCategoryId = mainCategoryId;
        mName = name;
        mSequenceNo = sequenceNo;
        if (updateDate > 0) {
            setUpdateDate(updateDate);
        }
    }

    //region Getters & Setters

    public long getMainCategoryId() {
        return mMainCategoryId;
    }

    public void setMainCategoryId(long mainCategoryId) {
        mMainCategoryId = mainCategoryId;
        setUpdated();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
        setUpdated();
    }

    public int getSequenceNo() {
        return mSequenceNo;
    }

    public void setSequenceNo(int sequenceNo) {
        mSequenceNo = sequenceNo;
        // Unlike the other setters, this passes false as the second argument when flagging the
        // Update.
        setDatabaseOperation(DatabaseOperation.Update, false);
    }

    //endregion Getters & Setters

    private void setUpdated() {
        setDatabaseOperation(DatabaseOperation.Update, true);
    }

    public Category getMainCategory() {
        return SharedApplication.getDBHelper().getCategoryById(mMainCategoryId);
    }

    public ArrayList<Category> getSubCategories() {
        return SharedApplication.getDBHelper().getSubCategories(this, SortOrder.Alphabetical);
    }

    public ArrayList<Pattern> getPatterns() {
        return SharedApplication.getDBHelper().getPatternsByCategory(this);
    }

    @Override
    public ArrayList<Thumbnail> getThumbnails() {
        return SharedApplication.getDBHelper().getThumbnailsByCategory(this);
    }

    @Override
    public String getHeadlineText() {
        return mName;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    @Override
    public String getDetailText() {
        if (getListItemLayout() == R.layout.listitem_picture) {
            int numberOfPatterns = CategoryHelper.getNumberOfPatterns(this);
            // A count of exactly 1 takes the singular string resource, and any other count,
            // including 0, takes the plural; the word is lowercased in the default locale.
            return numberOfPatterns + " " + (numberOfPatterns == 1 ? SharedApplication.getContext().getString(R.string.pattern) : SharedApplication.getContext().getString(R.string.patterns)).toLowerCase(Locale.getDefault());
        } else {
            return mIsChecked ? "✓" : "";
        }
    }

    @Override
    public boolean matchesSearch(CharSequence filterString) {
        // Only the name is lowercased, so the filter must already be lowercase to match; each
        // level of recursion issues a fresh subcategory query.
        if (mName != null && mName.toLowerCase().contains(filterString)) return true;
        for (Category subCategory : getSubCategories()) {
            if (subCategory.matchesSearch(filterString)) return true;
        }
        return false;
    }

}
