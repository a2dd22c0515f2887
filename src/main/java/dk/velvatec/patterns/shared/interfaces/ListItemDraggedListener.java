/*
 * Callback after a drag finishes, giving the item's old and new positions.
 */
package dk.velvatec.patterns.shared.interfaces;

import dk.velvatec.patterns.shared.viewmodel.ListItem;

public interface ListItemDraggedListener {
    void onDragCompleted(ListItem listItem, int oldPosition, int newPosition);
}
