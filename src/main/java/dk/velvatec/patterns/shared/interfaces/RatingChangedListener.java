/*
 * Callback that reports a property item's new float rating.
 */
package dk.velvatec.patterns.shared.interfaces;

import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;

public interface RatingChangedListener {
    void onRatingChanged(PropertyListItem ratingItem, float rating);
}
