/*
 * Callback that reports a property item's switch being toggled on or off.
 */
package dk.velvatec.patterns.shared.interfaces;

import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;

public interface SwitchToggledListener {
    void onSwitchToggled(PropertyListItem switchItem, boolean isChecked);
}
