/*
 * Shows, adds or edits one category as a scrolling list of property rows: attachments, name, main
 * category, subcategories and patterns. State lives in mCategory and in working lists of
 * subcategories and patterns, with parallel lists that collect removed entries. onCreate fills
 * that state from saved state or from the database, and getListItems turns it into rows. Button,
 * drag and picker callbacks change the lists and refresh the rows. Done passes the category,
 * thumbnails and removed entries to CategoryHelper.saveCategory, and notifications reload
 * everything from the database.
 */
package dk.velvatec.patterns.shared.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.adapters.ListItemAdapter;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.enums.Button;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.enums.PropertyType;
import dk.velvatec.patterns.shared.fragments.base.BaseFragment;
import dk.velvatec.patterns.shared.fragments.base.PropertyListItemFragment;
import dk.velvatec.patterns.shared.helpers.CategoryHelper;
import dk.velvatec.patterns.shared.helpers.HelpHelper;
import dk.velvatec.patterns.shared.helpers.PatternHelper;
import dk.velvatec.patterns.shared.interfaces.AttachmentPickedListener;
import dk.velvatec.patterns.shared.interfaces.NotificationListener;
import dk.velvatec.patterns.shared.interfaces.PickCategoriesListener;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.Constants;
import dk.velvatec.patterns.shared.model.Pattern;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.patterns.shared.viewmodel.GridListItem;
import dk.velvatec.patterns.shared.viewmodel.ListItem;
import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;
import dk.velvatec.patterns.shared.views.AlertDialog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Acts as its own listener for app-wide notifications, picked attachments and the category picker,
 * so the results of those flows come back into this fragment's state.
 */
public class CategoryFragment extends PropertyListItemFragment implements NotificationListener, AttachmentPickedListener, PickCategoriesListener {

    /**
     * The category being shown or edited. It is loaded from the database when a positive id is
     * passed, and is a new Category otherwise.
     */
    private Category mCategory;
    /**
     * Working copy of the subcategories shown in the list. Delete moves entries from here into
     * mDeletedSubCategories.
     */
    private ArrayList<Category> mSubCategories = new ArrayList<>();
    /**
     * Subcategories removed in this session. Only this list, not mSubCategories, is handed to
     * saveCategory on Done.
     */
    private final ArrayList<Category> mDeletedSubCategories = new ArrayList<>();
    /**
     * Working copy of the patterns shown in the list. Delete moves entries from here into
     * mDeletedPatterns.
     */
    private ArrayList<Pattern> mPatterns = new ArrayList<>();
    /**
     * Patterns removed in this session, handed to saveCategory on Done.
     */
    private final ArrayList<Pattern> mDeletedPatterns = new ArrayList<>();
    /**
     * Holds the drag list's view hierarchy state between onPause and onResume. It is not written
     * to the Bundle, so it lasts only while this instance lives.
     */
    SparseArray<Parcelable> state = new SparseArray<>();

    @Override
    public void onPause() {
        // Saved before the base class pauses, while the list view is still intact.
        mDragListView.saveHierarchyState(state);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restored after the base class has resumed, so the view exists again.
        mDragListView.restoreHierarchyState(state);
    }

    /**
     * A categoryId of 0 creates a new category. A mainCategoryId of 0 leaves the main category as
     * loaded or unset, because onCreate applies only positive values.
     */
    public static CategoryFragment newInstance(ControllerMode controllerMode, long categoryId, long mainCategoryId) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putInt("ControllerMode", controllerMode.getInt());
        args.putLong("CategoryId", categoryId);
        args.putLong("MainCategoryId", mainCategoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // On recreation, each list is rebuilt item by item with instanceof checks, because
        // getSerializable returns an untyped Serializable. Entries of the wrong type are dropped.
        // A missing key gives null, which fails instanceof and leaves that list empty.
        if (savedInstanceState != null) {
            mCategory = (Category) savedInstanceState.getSerializable("Category");

            Serializable subCategoryList = savedInstanceState.getSerializable("SubCategories");
            if (subCategoryList instanceof ArrayList<?>) {
                for (Object object : (ArrayList<?>) subCategoryList) {
                    if (object instanceof Category) {
                        mSubCategories.add((Category) object);
                    }
                }
            }

            Serializable deletedSubCategoryList = savedInstanceState.getSerializable("DeletedSubCategories");
            if (deletedSubCategoryList instanceof ArrayList<?>) {
                for (Object object : (ArrayList<?>) deletedSubCategoryList) {
                    if (object instanceof Category) {
                        mDeletedSubCategories.add((Category) object);
                    }
                }
            }

            Serializable patternList = savedInstanceState.getSerializable("Patterns");
            if (patternList instanceof ArrayList<?>) {
                for (Object object : (ArrayList<?>) patternList) {
                    if (object instanceof Pattern) {
                        mPatterns.add((Pattern) object);
                    }
                }
            }

            Serializable deletedPatternList = savedInstanceState.getSerializable("DeletedPatterns");
            if (deletedPatternList instanceof ArrayList<?>) {
                for (Object object : (ArrayList<?>) deletedPatternList) {
                    if (object instanceof Pattern) {
                        mDeletedPatterns.add((Pattern) object);
                    }
                }
            }

        } else {
            // First creation: the state comes from the arguments set by newInstance.
            Bundle args = getArguments();
            if (args != null) {

                long categoryId = args.getLong("CategoryId");
                // Only a positive id is looked up. The thumbnail, subcategory and pattern lists
                // are then taken from the loaded category in place of the field defaults.
                if (categoryId > 0) {
                    mCategory = SharedApplication.getDBHelper().getCategoryById(categoryId);

                    mThumbnails = mCategory.getThumbnails();
                    mSubCategories = mCategory.getSubCategories();
                    mPatterns = mCategory.getPatterns();
                } else {
                    mCategory = new Category();
                }

                // Applied after either branch, so a category added from a parent's subcategory
                // section starts with that parent as its main category. getLong returns 0 for a
                // missing key, which skips this step.
                long mainCategoryId = args.getLong("MainCategoryId");
                if (mainCategoryId > 0) {
                    mCategory.setMainCategoryId(mainCategoryId);
                }
            }
        }

        // The category and lists are set before the base class runs, and mControllerMode is read
        // only after this call.
        super.onCreate(savedInstanceState);

        // Only Add and Edit modes register as the app-wide receiver of category picks and picked
        // attachments.
        if (mControllerMode.isEditable()) {
            SharedApplication.setPickCategoriesListener(this);
            SharedApplication.setAttachmentPickedListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The removed lists are saved too, so removals not yet committed survive recreation
        // together with the edits.
        outState.putSerializable("Category", mCategory);
        outState.putSerializable("SubCategories", mSubCategories);
        outState.putSerializable("DeletedSubCategories", mDeletedSubCategories);
        outState.putSerializable("Patterns", mPatterns);
        outState.putSerializable("DeletedPatterns", mDeletedPatterns);
    }

    /**
     * Builds the rows in a fixed order: attachment header, pictures, detail header, name, main
     * category, subcategory section, pattern section. Editable modes show empty rows so they can
     * be filled, while Show hides empty values. In Show mode both section headers always appear.
     * In Edit mode a section appears only when it has entries, and in Add mode neither appears.
     */
    @Override
    protected ArrayList<PropertyListItem> getListItems() {
        ArrayList<PropertyListItem> items = new ArrayList<>();

        items.add(new PropertyListItem(PropertyType.AttachmentHeader, mControllerMode));

        if (mControllerMode.isEditable() || mThumbnails.size() > 0) {
            // The row gets its own ArrayList (a shallow copy), so later changes to mThumbnails
            // reach it only through refreshPictureList or a rebuild.
            ArrayList<GridListItem> listItems = new ArrayList<>(mThumbnails);
            items.add(new PropertyListItem(PropertyType.PictureList, mControllerMode, null, listItems, true, this, this, this));
        }

        items.add(new PropertyListItem(PropertyType.DetailHeader, mControllerMode));

        if (mControllerMode.isEditable() || !mCategory.getName().isEmpty()) {
            items.add(new PropertyListItem(PropertyType.Name, mControllerMode, mCategory.getName()));
        }

        Category mainCategory = mCategory.getMainCategory();
        if (mControllerMode.isEditable() || (mainCategory != null && !mainCategory.getName().isEmpty())) {
            // An empty string stands in when there is no main category, which happens only in
            // editable modes because of the condition above.
            items.add(new PropertyListItem(PropertyType.MainCategory, mControllerMode, mainCategory != null ? mainCategory.getName() : ""));
        }

        if (mControllerMode == ControllerMode.Show || (mControllerMode == ControllerMode.Edit && mSubCategories.size() > 0)) {
            items.add(new PropertyListItem(PropertyType.SubCategoryHeader, mControllerMode));
            if (mSubCategories.size() > 0) {
                ArrayList<GridListItem> listItems = new ArrayList<>(mSubCategories);
                items.add(new PropertyListItem(PropertyType.SubCategoryList, mControllerMode, null, listItems, false, this, this, this));
            }
        }

        if (mControllerMode == ControllerMode.Show || (mControllerMode == ControllerMode.Edit && mPatterns.size() > 0)) {
            items.add(new PropertyListItem(PropertyType.PatternHeader, mControllerMode));
            if (mPatterns.size() > 0) {
                ArrayList<GridListItem> listItems = new ArrayList<>(mPatterns);
                items.add(new PropertyListItem(PropertyType.PatternList, mControllerMode, null, listItems, false, this, this, this));
            }
        }

        return items;
    }

    @Override
    public void onListItemClick(ListItemAdapter.ViewHolder holder, ListItem item) {
        super.onListItemClick(holder, item);

        if (item instanceof PropertyListItem) {
            // Ends the method only for property rows. Other item types in Show mode fall through
            // to the checks below.
            if (!mControllerMode.isEditable()) return;

            PropertyListItem listItem = (PropertyListItem) item;
            switch (listItem.getPropertyType()) {
                case MainCategory:
                    PickCategoriesFragment pickCategoriesFragment = PickCategoriesFragment.newInstance(mCategory.getId());
                    // Registers again right before the picker opens. onCreate of any other
                    // editable instance also calls this setter, so this makes the result come back
                    // here.
                    SharedApplication.setPickCategoriesListener(this);
                    getSharedActivity().pushDialogFragment(pickCategoriesFragment);
                    break;
                case Name:
                    // Skipped when the field already has focus, so a click inside an active field
                    // does not reopen the keyboard.
                    if (holder.mEditTextView != null && !holder.mEditTextView.hasFocus()) {
                        getSharedActivity().showSoftKeyboard();
                        holder.mEditTextView.requestFocus();
                    }
                    break;
            }
        }

        if (item instanceof Category && !mControllerMode.isEditable()) {
            // Drilling into a subcategory passes the current category as its main category id, and
            // opens it in Show mode.
            CategoryFragment fragment = CategoryFragment.newInstance(ControllerMode.Show, item.getId(), mCategory.getId());
            getSharedActivity().pushFragment(fragment);
        }

        if (item instanceof Pattern && !mControllerMode.isEditable()) {
            // In Show mode the pattern id goes in the third argument. Adding a pattern instead
            // passes the category id in the second.
            PatternFragment fragment = PatternFragment.newInstance(ControllerMode.Show, 0, item.getId());
            getSharedActivity().pushFragment(fragment);
        }

        if (item instanceof Thumbnail && !mControllerMode.isEditable()) {
            Thumbnail thumbnail = (Thumbnail) item;
            switch (thumbnail.getAttachmentType()) {
                case Picture:
                    // The picture is identified by the thumbnail's category id and sequence
                    // number, with the other ids left at 0.
                    PictureFragment pictureFragment = PictureFragment.newInstance(thumbnail.getCategoryId(), 0, 0, 0, thumbnail.getSequenceNo());
                    getSharedActivity().pushFragment(pictureFragment);
                    break;
                case PDF:
                    // PDFs open by file name, with the category name passed along as well.
                    PDFFragment pdfFragment = PDFFragment.newInstance(mCategory.getName(), thumbnail.getFileName());
                    getSharedActivity().pushFragment(pdfFragment);
                    break;
            }
        }
    }

    @Override
    public String getToolbarTitle() {
        switch (mControllerMode) {
            case Add:
                return getString(R.string.add_category);
            case Edit:
                return getString(R.string.edit_category);
            default:
                return mCategory.getName();
        }
    }

    @Override
    public Menu getToolbarMenu(Toolbar toolbar) {
        // Edit and Delete are visible only in Show mode and Done only in editable modes, so each
        // mode has one way to leave with a change.
        toolbar.inflateMenu(R.menu.menu_property_list);

        Menu menu = toolbar.getMenu();
        SharedApplication.setMenuItemVisible(menu, R.id.menu_edit, !mControllerMode.isEditable());
        SharedApplication.setMenuItemVisible(menu, R.id.menu_done, mControllerMode.isEditable());
        SharedApplication.setMenuItemVisible(menu, R.id.menu_delete, !mControllerMode.isEditable());
        SharedApplication.setMenuItemVisible(menu, R.id.menu_help, Settings.getInstance().isShowHelp());

        return super.getToolbarMenu(toolbar);
    }

    @Override
    protected View.OnClickListener getToolbarNavigationOnClickListener(BaseFragment fragment) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControllerMode.isEditable()) {
                    CategoryHelper.cancelCategory(mCategory);
                }
                dismissFragment();
            }
        };
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit) {
            // Editing opens a second instance in Edit mode as a dialog. It passes 0 as the main
            // category id, so the main id loaded from the database is kept.
            getSharedActivity().pushDialogFragment(CategoryFragment.newInstance(ControllerMode.Edit, mCategory.getId(), 0));
            return true;
        }
        if (item.getItemId() == R.id.menu_done) {
            // Thumbnails are passed with their current list order, which drag and drop changes.
            // After saving, the CategoryChanged notification makes handleNotification reload the
            // category.
            CategoryHelper.saveCategory(mCategory, mThumbnails, mDeletedThumbnails, mDeletedSubCategories, mDeletedPatterns);
            getSharedActivity().postNotification(Notification.CategoryChanged);
            dismissFragment();
            return true;
        }
        if (item.getItemId() == R.id.menu_delete) {
            // The category is deleted only after the user confirms the dialog.
            showDeleteDialog(getString(R.string.category), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CategoryHelper.deleteCategory(mCategory);
                    dismissFragment();
                }
            });
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public CharSequence getHelpMessage() {
        return HelpHelper.getHelpMessageForCategory(mControllerMode);
    }

    @Override
    public void onTextChanged(PropertyListItem item, String text) {
        if (item.getPropertyType() == PropertyType.Name) {
            mCategory.setName(text);
            item.setValue(text);
            mListAdapter.refreshListItem(item);
        }
    }

    /**
     * Returns one more than the highest sequence number, and gaps are not reused. Sequence numbers
     * 1, 4 and 2 give 5, and an empty list gives 1.
     */
    private int getNextThumbnailSequenceNo() {
        int maxSequenceNo = 0;
        for (Thumbnail thumbnail : mThumbnails) {
            if (thumbnail.getSequenceNo() > maxSequenceNo) {
                maxSequenceNo = thumbnail.getSequenceNo();
            }
        }
        return maxSequenceNo + 1;
    }

    /**
     * refreshPictureList updates an existing picture row. The full rebuild then covers the case
     * where that row did not exist yet.
     */
    private void addThumbnail(Thumbnail thumbnail) {
        mThumbnails.add(thumbnail);
        refreshPictureList();
        mListAdapter.setListItems(getListItems());
    }

    /**
     * The thumbnail is kept in the removed list so the save can act on it, and then both the row
     * and the list are refreshed.
     */
    private void removeThumbnail(Thumbnail thumbnail) {
        mThumbnails.remove(thumbnail);
        mDeletedThumbnails.add(thumbnail);
        refreshPictureList();
        mListAdapter.setListItems(getListItems());
    }

    /**
     * Removes the entry from the nested adapter in place, finding the subcategory row by its
     * property type value and then the entry's position. The rows are not rebuilt, so the section
     * header stays even when the list becomes empty.
     */
    private void removeSubCategory(Category category) {
        mSubCategories.remove(category);
        mDeletedSubCategories.add(category);
        PropertyListItem propertyListItem = mListAdapter.getItemAtPosition(mListAdapter.getListItemPosition(PropertyType.SubCategoryList.getInt()));
        int position = propertyListItem.getListAdapter().getPositionForItem(category);
        propertyListItem.getListAdapter().removeItem(position);
    }

    /**
     * Works the same way as removeSubCategory, but for the pattern list row.
     */
    private void removePattern(Pattern pattern) {
        mPatterns.remove(pattern);
        mDeletedPatterns.add(pattern);
        PropertyListItem propertyListItem = mListAdapter.getItemAtPosition(mListAdapter.getListItemPosition(PropertyType.PatternList.getInt()));
        int position = propertyListItem.getListAdapter().getPositionForItem(pattern);
        propertyListItem.getListAdapter().removeItem(position);
    }

    @Override
    public void onButtonClicked(ListItem item, Button button) {
        switch (button) {
            case Add:
                if (item instanceof PropertyListItem) {
                    PropertyListItem propertyListItem = (PropertyListItem) item;
                    if (propertyListItem.getPropertyType() == PropertyType.SubCategoryHeader) {
                        // A new subcategory opens in Add mode with this category's id as its main
                        // category.
                        CategoryFragment categoryFragment = CategoryFragment.newInstance(ControllerMode.Add, 0, mCategory.getId());
                        getSharedActivity().pushDialogFragment(categoryFragment);
                    } else if (propertyListItem.getPropertyType() == PropertyType.PatternHeader && PatternHelper.canAddPattern()) {
                        PatternFragment patternFragment = PatternFragment.newInstance(ControllerMode.Add, mCategory.getId(), 0);
                        getSharedActivity().pushDialogFragment(patternFragment);
                    }
                }
                break;
            case Camera:
                getSharedActivity().pickAttachment(this, AttachmentType.Picture);
                break;
            case PDF:
                getSharedActivity().pickAttachment(this, AttachmentType.PDF);
                break;
            case Delete:
                // The item's type decides which working list loses the entry. Any other type is
                // ignored.
                if (item instanceof Thumbnail) {
                    removeThumbnail((Thumbnail) item);
                } else if (item instanceof Category) {
                    removeSubCategory((Category) item);
                } else if (item instanceof Pattern) {
                    removePattern((Pattern) item);
                }
                break;
            case Help:
                if (item instanceof PropertyListItem) {
                    PropertyListItem propertyListItem = (PropertyListItem) item;
                    if (propertyListItem.getPropertyType() == PropertyType.AttachmentHeader) {
                        // Each section header shows its own help text. The attachment, subcategory
                        // and pattern texts also receive the category.
                        AlertDialog alertDialog = new AlertDialog(item.getHeadlineText(), HelpHelper.getHelpMessageForCategoryAttachmentsSection(mControllerMode, mCategory));
                        alertDialog.show();
                    } else if (propertyListItem.getPropertyType() == PropertyType.DetailHeader) {
                        AlertDialog alertDialog = new AlertDialog(item.getHeadlineText(), HelpHelper.getHelpMessageForCategoryDetailsSection(mControllerMode));
                        alertDialog.show();
                    } else if (propertyListItem.getPropertyType() == PropertyType.SubCategoryHeader) {
                        AlertDialog alertDialog = new AlertDialog(item.getHeadlineText(), HelpHelper.getHelpMessageForCategorySubCategoriesSection(mControllerMode, mCategory));
                        alertDialog.show();
                    } else if (propertyListItem.getPropertyType() == PropertyType.PatternHeader) {
                        AlertDialog alertDialog = new AlertDialog(item.getHeadlineText(), HelpHelper.getHelpMessageForCategoryPatternsSection(mControllerMode, mCategory));
                        alertDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onDragCompleted(ListItem item, int fromPosition, int toPosition) {
        if (item instanceof PropertyListItem) {
            PropertyListItem listItem = (PropertyListItem) item;
            if (listItem.getPropertyType() == PropertyType.PictureList) {
                Thumbnail thumbnailMoved = mThumbnails.remove(fromPosition);
                mThumbnails.add(toPosition, thumbnailMoved);

                refreshPictureList();
            }
        }
    }

    @Override
    public void didPickAttachment(byte[] data, String fileName, AttachmentType attachmentType) {
        addThumbnail(new Thumbnail(mCategory.getId(), fileName, 0, getNextThumbnailSequenceNo(), data, 0, attachmentType.getInt(), 0));
    }

    /**
     * Finds the picture row by its property type value and gives it a fresh copy of mThumbnails.
     * Nothing happens when that row is not in the list.
     */
    private void refreshPictureList() {
        PropertyListItem propertyListItem = mListAdapter.getListItemById(PropertyType.PictureList.getInt());
        if (propertyListItem != null) {
            propertyListItem.setListItems(new ArrayList<>(mThumbnails));
        }
    }

    /**
     * Gives the pattern row a fresh copy of mPatterns, or does nothing when that row is absent.
     */
    private void refreshPatternList() {
        PropertyListItem propertyListItem = mListAdapter.getListItemById(PropertyType.PatternList.getInt());
        if (propertyListItem != null) {
            propertyListItem.setListItems(new ArrayList<>(mPatterns));
        }
    }

    /**
     * Gives the subcategory row a fresh copy of mSubCategories, or does nothing when that row is
     * absent.
     */
    private void refreshSubCategoryList() {
        PropertyListItem propertyListItem = mListAdapter.getListItemById(PropertyType.SubCategoryList.getInt());
        if (propertyListItem != null) {
            propertyListItem.setListItems(new ArrayList<>(mSubCategories));
        }
    }

    @Override
    public void handleNotification(Notification notification) {
        switch (notification) {
            case CategoryChanged:
            case PatternChanged:
            case DatabaseRestored:
                mCategory = SharedApplication.getDBHelper().getCategoryById(mCategory.getId());
                if (mCategory != null) {
                    mThumbnails = mCategory.getThumbnails();

                    refreshPictureList();

                    mSubCategories = mCategory.getSubCategories();

                    refreshSubCategoryList();

                    mPatterns = mCategory.getPatterns();

                    refreshPatternList();

                    mListAdapter.setListItems(getListItems());
                    if (mToolbar != null) {
                        mToolbar.setTitle(getToolbarTitle());
                    }
                } else {
                    dismissFragment();
                }
                break;
        }
    }

    @Override
    public boolean hasCategory(Category category) {
        return mCategory.getMainCategoryId() == category.getId();
    }

    @Override
    public void didPickCategories(ArrayList<Category> items) {
        for (Category category : items) {
            if (category.isChecked()) {
                mCategory.setMainCategoryId(category.getId());
                break;
            } else {
                if (category.getId() == mCategory.getMainCategoryId()) {
                    mCategory.setMainCategoryId(Constants.NoValue);
                }
            }
        }
        mListAdapter.setListItems(getListItems());
    }

    @Override
    public String getPickCategoriesTitle() {
        return String.format(SharedApplication.getContext().getString(R.string.pick_x), SharedApplication.getContext().getString(R.string.main_category));
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }
}
