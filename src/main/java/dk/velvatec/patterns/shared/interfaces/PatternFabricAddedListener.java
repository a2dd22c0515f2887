/*
 * Callback for a newly added pattern fabric, or for an edit to an unsaved one.
 */
package dk.velvatec.patterns.shared.interfaces;

import dk.velvatec.patterns.shared.model.PatternFabric;

public interface PatternFabricAddedListener {
    void didAddPatternFabric(PatternFabric patternFabric);
    void didEditUnsavedPatternFabric();
}
