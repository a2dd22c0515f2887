/*
 * Callback for a list item click, passing both its adapter view holder and the item.
 */
package dk.velvatec.patterns.shared.interfaces;

import dk.velvatec.patterns.shared.adapters.ListItemAdapter;
import dk.velvatec.patterns.shared.viewmodel.ListItem;

public interface ListItemClickedListener {
    void onListItemClick(ListItemAdapter.ViewHolder holder, ListItem listItem);
}
