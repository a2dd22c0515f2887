/*
 * Callback that reports new text entered for a property item.
 */
package dk.velvatec.patterns.shared.interfaces;

import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;

public interface TextChangedListener {
    void onTextChanged(PropertyListItem textItem, String text);
}
