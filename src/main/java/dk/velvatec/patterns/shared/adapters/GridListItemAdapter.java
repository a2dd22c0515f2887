/*
 * Binds grid rows on top of the shared list binding. After the base class fills text, image and
 * action buttons, each row's headline and detail are hidden or shown per item. The button bar and
 * both action buttons are shown and wired only for editable items, and hidden otherwise.
 */
package dk.velvatec.patterns.shared.adapters;

import android.view.View;

import dk.velvatec.patterns.shared.helpers.ListItemHelper;
import dk.velvatec.patterns.shared.interfaces.ButtonClickedListener;
import dk.velvatec.patterns.shared.interfaces.ListItemClickedListener;
import dk.velvatec.patterns.shared.viewmodel.GridListItem;

import java.util.ArrayList;

public class GridListItemAdapter extends ListItemAdapter<GridListItem> {


    public GridListItemAdapter(ArrayList<GridListItem> itemList, boolean dragOnLongPress, ListItemClickedListener onListItemClickedListener, ButtonClickedListener buttonClickedListener) {
        super(itemList, dragOnLongPress,onListItemClickedListener,buttonClickedListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Runs first because it sets holder.mItem, which every check below reads.
        super.onBindViewHolder(holder, position);

        if (holder.mHeadlineTextView != null) {
            // GONE also removes the view from layout, so a hidden headline leaves no empty space
            // in the cell.
            holder.mHeadlineTextView.setVisibility(holder.mItem.shouldHideHeadlineText() ? View.GONE : View.VISIBLE);
        }
        if (holder.mDetailTextView != null) {
            holder.mDetailTextView.setVisibility(holder.mItem.shouldHideDetailText() ? View.GONE : View.VISIBLE);
        }

        if (holder.mItem.isEditable()) {
            // Shown again, because a recycled holder may come from an item that hid them.
            if (holder.mButtonBar != null) {
                holder.mButtonBar.setVisibility(View.VISIBLE);
            }
            if (holder.mActionButton1 != null) {
                holder.mActionButton1.setVisibility(View.VISIBLE);
                // Index 0 goes with the first action button and 1 with the second.
                ListItemHelper.setupActionButton(0,holder.mActionButton1, holder.mItem, mButtonClickedListener);
            }
            if (holder.mActionButton2 != null) {
                holder.mActionButton2.setVisibility(View.VISIBLE);
                ListItemHelper.setupActionButton(1,holder.mActionButton2, holder.mItem, mButtonClickedListener);
            }
        } else {
            // Non-editable items get no button setup in this branch; their buttons are only
            // hidden.
            if (holder.mButtonBar != null) {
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
