/*
 * Callback that reports which button was clicked on which list item.
 */
package dk.velvatec.patterns.shared.interfaces;

import dk.velvatec.patterns.shared.enums.Button;
import dk.velvatec.patterns.shared.viewmodel.ListItem;

public interface ButtonClickedListener {
    void onButtonClicked(ListItem listItem, Button button);
}
