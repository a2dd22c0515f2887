/*
 * Static category operations backed by the application's database helper: listing, filtering root
 * categories, collecting a category's full subtree of ids, counting the patterns in that subtree,
 * and saving or cancelling edits. Each category and thumbnail carries a DatabaseOperation flag
 * that decides whether it is written, deleted or left alone. Thumbnail files are removed on disk
 * through AttachmentHelper alongside their database rows.
 */
package dk.velvatec.patterns.shared.helpers;

import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.DatabaseOperation;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.enums.SortOrder;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.Constants;
import dk.velvatec.patterns.shared.model.Pattern;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.model.Thumbnail;

import java.util.ArrayList;
import java.util.List;

public class CategoryHelper
{
    /**
     * Joins the names with ", ", and an empty list gives "". For example, A and B give "A, B". The
     * separator test checks whether the text built so far is empty, so after a first category with
     * an empty name no comma is added.
     */
    public static String getCategoriesString(ArrayList<Category> categories)
    {
        StringBuilder categoryString = new StringBuilder();
        for (Category category : categories)
        {
            categoryString.append(categoryString.toString().isEmpty() ? "" : ", ").append(category.getName());
        }
        return categoryString.toString();
    }

    public static ArrayList<Category> fetchAll(SortOrder sortOrder)
    {
        return SharedApplication.getDBHelper().getCategoryList(sortOrder);
    }

    /**
     * A root category is one whose mainCategoryId equals Constants.NoValue. The order follows the
     * category sort order in settings.
     */
    public static ArrayList<Category> fetchRootCategories()
    {
        ArrayList<Category> rootCategories = new ArrayList<>();
        SortOrder sortOrder = Settings.getInstance().getCategorySortOrder();
        for (Category category : fetchAll(sortOrder))
        {
            if (category.getMainCategoryId() == Constants.NoValue)
            {
                rootCategories.add(category);
            }
        }
        return rootCategories;
    }

    /**
     * Depth-first, with the category itself first and then each sub-category's subtree. For
     * example, 1 with children 2 (which has child 4) and 3 gives [1, 2, 4, 3].
     */
    static ArrayList<Long> fetchCategorySubTreeIds(long categoryId)
    {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(categoryId);
        Category category = SharedApplication.getDBHelper().getCategoryById(categoryId);
        for (Category cat : category.getSubCategories())
        {
            ids.addAll(fetchCategorySubTreeIds(cat.getId()));
        }
        return ids;
    }

    /**
     * Returns every category, alphabetically, except the given one and all its descendants.
     * Choosing one of these as a parent therefore cannot place a category under itself.
     */
    public static ArrayList<Category> fetchAllExceptSubTree(long categoryId)
    {
        ArrayList<Long> subTreeIds = fetchCategorySubTreeIds(categoryId);
        ArrayList<Category> categories = new ArrayList<>();
        List<Category> allCategories = fetchAll(SortOrder.Alphabetical);
        for (Category category : allCategories)
        {
            if (!subTreeIds.contains(category.getId()))
            {
                categories.add(category);
            }
        }
        return categories;
    }

    public static int getNumberOfPatterns(Category category)
    {
        // The count covers the category and every descendant, not just its direct patterns.
        ArrayList<Long> subTreeIds = fetchCategorySubTreeIds(category.getId());
        return SharedApplication.getDBHelper().getPatternCountByCategorySubTreeIds(subTreeIds);
    }

    /**
     * Only categories marked Update are written. Every entry of deletedCategories is then deleted,
     * after the updates.
     */
    public static void saveCategoryList(ArrayList<Category> categoryList, ArrayList<Category> deletedCategories)
    {
        for (Category category : categoryList)
        {
            if (category.getDatabaseOperation() == DatabaseOperation.Update)
            {
                SharedApplication.getDBHelper().updateCategory(category);
            }
        }

        for (Category category : deletedCategories)
        {
            SharedApplication.getDBHelper().deleteCategory(category);
        }
    }

    /**
     * Thumbnails flagged Update with id 0 were never stored in the database, so only their files
     * are deleted. Stored thumbnails keep their files.
     */
    public static void cancelCategory(Category category)
    {
        for (Thumbnail thumbnail : category.getThumbnails())
        {
            if (thumbnail.getDatabaseOperation() == DatabaseOperation.Update && thumbnail.getId() == 0)
            {
                AttachmentHelper.deleteAttachment(thumbnail.getAttachmentType(), thumbnail.getFileName());
            }
        }
    }

    public static void saveCategory(Category category, ArrayList<Thumbnail> thumbnails, ArrayList<Thumbnail> deletedThumbnails,
                                    ArrayList<Category> deletedSubCategories, ArrayList<Pattern> deletedPatterns)
    {
        long categoryId = category.getId();
        // A Delete flag skips every other step. Update writes the category and uses the id it
        // returns, so thumbnails of a new category get the new id; otherwise the existing id is
        // kept.
        if (category.getDatabaseOperation() == DatabaseOperation.Delete)
        {
            SharedApplication.getDBHelper().deleteCategory(category);
            return;
        } else if (category.getDatabaseOperation() == DatabaseOperation.Update)
        {
            categoryId = SharedApplication.getDBHelper().updateCategory(category);
        }
        int thumbnailCounter = 0;
        for (Thumbnail thumbnail : thumbnails)
        {
            // Sequence numbers run 1..n in list order, so reordering the list changes the stored
            // order.
            thumbnail.setSequenceNo(++thumbnailCounter);
            thumbnail.setCategoryId(categoryId);
            SharedApplication.getDBHelper().updateThumbnail(thumbnail);
        }

        for (Thumbnail thumbnail : deletedThumbnails)
        {
            AttachmentHelper.deleteAttachment(thumbnail.getAttachmentType(), thumbnail.getFileName());
            // Files are deleted in every case, but only thumbnails with a positive id have a
            // database row to remove.
            if (thumbnail.getId() > 0)
            {
                SharedApplication.getDBHelper().deleteThumbnail(thumbnail);
            }
        }

        for (Category cat : deletedSubCategories)
        {
            if (cat.getId() > 0)
            {
                // Removed sub-categories are not deleted; they become root categories.
                cat.setMainCategoryId(Constants.NoValue);
                SharedApplication.getDBHelper().updateCategory(cat);
            }
        }

        for (Pattern pattern : deletedPatterns)
        {
            // Only the pattern's link to this category is removed, and the pattern itself stays.
            SharedApplication.getDBHelper().removePatternCategory(pattern, category);
        }
    }

    public static void deleteCategory(Category category)
    {
        SharedApplication.getDBHelper().deleteCategory(category);
        // Notifies CategoryChanged after the delete, so observers reload from the database.
        SharedApplication.getActivity().postNotification(Notification.CategoryChanged);
    }
}
