/*
 * Callback for a newly added yarn, or for an edit to an unsaved one.
 */
package dk.velvatec.patterns.shared.interfaces;

import dk.velvatec.patterns.shared.model.Yarn;

public interface YarnAddedListener {
    void didAddYarn(Yarn yarn);
    void didEditUnsavedYarn();
}
