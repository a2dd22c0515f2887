package dk.velvatec.patterns.shared.viewmodel;

import android.widget.Filter;

import dk.velvatec.patterns.shared.adapters.ListItemAdapter;

import java.util.ArrayList;

/**
 * Filter that keeps the list items matching the search text and publishes them to the adapter.
 * @param <T> The type of list item being filtered.
 * @see ListItemAdapter
 * @see Filter
 */
public class ListItemFilter<T extends ListItem> extends Filter {
    private final ListItemAdapter<T> mListAdapter;
    private ArrayList<T> mListItems;
    private ArrayList<T> mFilteredListItems;

    /**
     * @param listItems The original list from which elements of type "T" can be retrieved.
     * @param listAdapter The listAdapter to which the filtered list is published.
     */
    public ListItemFilter(ArrayList<T> listItems, ListItemAdapter<T> listAdapter) {
        mListAdapter = listAdapter;
        resetListItems(listItems);
    }

    /**
     * @param listItems The new list of elements is loaded here
     */
    private void resetListItems(ArrayList<T> listItems) {
        // The filtered list starts empty and stays empty until the first filter run.
        this.mListItems = listItems;
        mFilteredListItems = new ArrayList<>();
    }

    /**
     * The filter is performed on a Background-thread rather than the UI-thread.
     * @param constraint This is the current search text, which should be filtered on.
     * @return The list items matching the search text.
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // The same list object is cleared and refilled on every run. It is also the object stored
        // in results.values and passed on in publishResults.
        mFilteredListItems.clear();
        FilterResults results = new FilterResults();
        for (T listItem : mListItems) {
            // The constraint is lowercased here because matchesSearch lowercases only the item
            // texts.
            boolean matchesSearch = listItem.matchesSearch(constraint.toString().toLowerCase());
            if (matchesSearch) {
                mFilteredListItems.add(listItem);
            }
        }
        results.values = mFilteredListItems;
        results.count = mFilteredListItems.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Publishes the field rather than results.values. Both refer to the same list.
        mListAdapter.setFilteredListItems(mFilteredListItems);
    }
}
