/*
 * Binds editable property rows. After the shared binding, each row's edit text, switch, rating
 * bar, help button and nested drag list, when its layout has them, are wired to the item and to
 * the matching listener. Items holding a nested list that are not editable lose their button bar
 * and action buttons.
 */
package dk.velvatec.patterns.shared.adapters;

import android.view.View;

import dk.velvatec.patterns.shared.helpers.ListItemHelper;
import dk.velvatec.patterns.shared.interfaces.ButtonClickedListener;
import dk.velvatec.patterns.shared.interfaces.ListItemClickedListener;
import dk.velvatec.patterns.shared.interfaces.RatingChangedListener;
import dk.velvatec.patterns.shared.interfaces.SwitchToggledListener;
import dk.velvatec.patterns.shared.interfaces.TextChangedListener;
import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;

import java.util.ArrayList;

public class PropertyListItemAdapter extends ListItemAdapter<PropertyListItem> {
    private final SwitchToggledListener mSwitchToggledListener;
    private final RatingChangedListener mRatingChangedListener;
    private final TextChangedListener mTextChangedListener;

    public PropertyListItemAdapter(ArrayList<PropertyListItem> itemList, SwitchToggledListener switchToggledListener, ListItemClickedListener onListItemClickedListener,RatingChangedListener ratingChangedListener, TextChangedListener textChangedListener, ButtonClickedListener buttonClickedListener) {
        // Property rows are never dragged on long press.
        super(itemList, false, onListItemClickedListener,buttonClickedListener);
        mSwitchToggledListener = switchToggledListener;
        mRatingChangedListener = ratingChangedListener;
        mTextChangedListener = textChangedListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Must run first: it sets holder.mItem and fills text, image and action buttons, which the
        // steps below build on or hide.
        super.onBindViewHolder(holder, position);
        if (holder.mEditTextView != null) {
            // Each editor view is handed the item and its listener; a null listener given to the
            // constructor reaches the helper as null.
            ListItemHelper.setupTextListItem(holder.mEditTextView, holder.mItem, mTextChangedListener);
        }
        if (holder.mSwitchView != null) {
            ListItemHelper.setupSwitchListItem(holder.mSwitchView, holder.mItem, mSwitchToggledListener);
        }
        if (holder.mRatingBar != null) {
            ListItemHelper.setupRatingListItem(holder.mRatingBar, holder.mItem, mRatingChangedListener);
        }
        if (holder.mHelpButton != null) {
            ListItemHelper.setupHelpButton(holder.mHelpButton,holder.mItem, mButtonClickedListener );
        }
        if (holder.mDragListView != null) {
            // The nested list gets the item alone, with no listener.
            ListItemHelper.setupGridListItem(holder.mDragListView, holder.mItem);
        }
        // Nested, non-editable lists get no edit buttons
        if (holder.mItem.getListItem() != null && !holder.mItem.isEditable()) {
            if (holder.mButtonBar != null) {
                // Hidden after the base class has set up the action buttons, so this overrides
                // that setup for such rows.
                holder.mButtonBar.setVisibility(View.GONE);
            }
            if (holder.mActionButton1 != null) {
                holder.mActionButton1.setVisibility(View.GONE);
            }
            if (holder.mActionButton2 != null) {
                holder.mActionButton2.setVisibility(View.GONE);
            }
        }
    }
}
