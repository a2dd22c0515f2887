/*
 * Callback for a picker choice on a property item, carrying five integer values.
 */
package dk.velvatec.patterns.shared.interfaces;

import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;

public interface PickerSelectedListener {
    void onPickerSelected(PropertyListItem pickerItem, int value1, int value2, int value3, int value4, int value5);
}
