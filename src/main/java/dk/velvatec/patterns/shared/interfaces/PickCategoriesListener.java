/*
 * Supplies a category picker with its preselection, multi-select mode and title, and receives the
 * picked categories.
 */
package dk.velvatec.patterns.shared.interfaces;

import dk.velvatec.patterns.shared.model.Category;

import java.util.ArrayList;

public interface PickCategoriesListener {
    boolean hasCategory(Category category);
    void didPickCategories(ArrayList<Category> categories);
    boolean isMultiSelect();
    String getPickCategoriesTitle();
}
