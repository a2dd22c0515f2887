/*
 * Backs a draggable RecyclerView list of view-model items with two lists: the full list and the
 * filtered list on screen, which start as the same instance. Positions, counts, view types and ids
 * are read from the filtered list, while additions go to the full list and setListItems resets
 * both. Each item's layout resource doubles as its view type, so onCreateViewHolder inflates
 * exactly that layout and the ViewHolder looks up whichever child views it has. Binding fills
 * those views, paints the row by selection and dark mode, and routes clicks to the listener or,
 * without one, to the row's switch.
 */
package dk.velvatec.patterns.shared.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.helpers.ListItemHelper;
import dk.velvatec.patterns.shared.interfaces.ButtonClickedListener;
import dk.velvatec.patterns.shared.interfaces.ListItemClickedListener;
import dk.velvatec.patterns.shared.viewmodel.ListItem;
import dk.velvatec.patterns.shared.viewmodel.ListItemFilter;
import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;

import java.util.ArrayList;

public class ListItemAdapter<T extends ListItem> extends DragItemAdapter<T, ListItemAdapter<T>.ViewHolder> {

    /**
     * Package-visible so subclasses in this package can pass it to their own button setup.
     */
    final ButtonClickedListener mButtonClickedListener;
    protected final boolean mDragOnLongPress;
    private final int mGrabHandleId;
    private final ListItemClickedListener mOnListItemClickedListener;

    /**
     * Replaced whenever setListItems or clearFilter is given a new list, so searches run over the
     * current full list.
     */
    private ListItemFilter<T> mFilter;

    /**
     * Same instance as mItemList until setFilteredListItems swaps in another list; addItem depends
     * on that identity.
     */
    private ArrayList<T> mFilteredItemList;
    /**
     * Last selected item seen during binding; only one is tracked, so clearSelection deselects
     * that one alone.
     */
    private T mSelectedItem;

    public ListItemAdapter(ArrayList<T> itemList, boolean dragOnLongPress, ListItemClickedListener listItemClickedListener, ButtonClickedListener buttonClickedListener) {
        mItemList = itemList;
        mFilteredItemList = itemList;
        mGrabHandleId = R.id.listitem;
        mDragOnLongPress = dragOnLongPress;
        // Stable ids let RecyclerView keep rows matched across notifyDataSetChanged; the id is
        // each item's list item id.
        setHasStableIds(true);
        mOnListItemClickedListener = listItemClickedListener;
        mButtonClickedListener = buttonClickedListener;
        // The filter is built over this list, and setListItems rebuilds it over each new one.
        mFilter = new ListItemFilter<>(itemList, this);
        setItemList(itemList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id from getItemViewType, so an item whose
        // getListItemLayout returns a switch row layout gets that layout inflated.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Looked up in the filtered list, since positions here refer to the displayed list.
        holder.mItem = mFilteredItemList.get(position);
        if (holder.mHeadlineTextView != null) {
            holder.mHeadlineTextView.setText(holder.mItem.getHeadlineText());
        }
        if (holder.mDetailTextView != null) {
            holder.mDetailTextView.setText(holder.mItem.getDetailText());
            // getDetailTextColor gives a color resource id, resolved here through the application
            // context.
            holder.mDetailTextView.setTextColor(ContextCompat.getColor(SharedApplication.getContext(), holder.mItem.getDetailTextColor()));
        }
        if (holder.mImageView != null) {
            ListItemHelper.setupImage(holder.mImageView, holder.mItem);
        }

        if (holder.mActionButton1 != null) {
            ListItemHelper.setupActionButton(0,holder.mActionButton1, holder.mItem, mButtonClickedListener);
        }
        if (holder.mActionButton2 != null) {
            ListItemHelper.setupActionButton(1,holder.mActionButton2, holder.mItem, mButtonClickedListener);
        }

        // Both branches set a color because holders are recycled; skipping one would leave the
        // previous item's background on the row.
        if (holder.mItem.isSelected()) {
            // Remembered so that clearSelection can deselect it.
            mSelectedItem = holder.mItem;
            if (SharedApplication.isDarkMode()) {
                holder.mView.setBackgroundColor(ContextCompat.getColor(SharedApplication.getContext(), R.color.grey_800));
            } else {
                holder.mView.setBackgroundColor(ContextCompat.getColor(SharedApplication.getContext(), R.color.grey_200));
            }
        } else {
            if (SharedApplication.isDarkMode()) {
                holder.mView.setBackgroundColor(ContextCompat.getColor(SharedApplication.getContext(), R.color.grey_900));
            } else {
                holder.mView.setBackgroundColor(ContextCompat.getColor(SharedApplication.getContext(), R.color.white));
            }
        }

        holder.mView.setTag((holder.mItem.getListItemId()));
        // The listener reads holder.mItem when tapped, so it reports whichever item the holder
        // shows at that moment.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnListItemClickedListener != null) {
                    mOnListItemClickedListener.onListItemClick(holder, holder.mItem);
                } else {
                    // Without a click listener, tapping the row toggles its switch
                    if (holder.mSwitchView != null) {
                        holder.mSwitchView.setChecked(!holder.mSwitchView.isChecked());
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Items sharing a layout therefore share recycled holders.
        return mFilteredItemList.get(position).getListItemLayout();
    }

    @Override
    public long getUniqueItemId(int position) {
        return mFilteredItemList.get(position).getListItemId();
    }

    @Override
    public int getItemCount() {
        return mFilteredItemList.size();
    }

    public int getListItemPosition(long id) {
        // Linear scan of the displayed list: with ids [7, 3, 9], id 3 gives 1 and id 5 gives -1,
        // as does an item filtered out.
        for (int position = 0; position < mFilteredItemList.size(); position++) {
            if (mFilteredItemList.get(position).getListItemId() == id) {
                return position;
            }
        }
        return -1;
    }

    public T getItemAtPosition(int position) {
        return mFilteredItemList.get(position);
    }

    public void refreshPosition(int position) {
        // Negative positions, such as the -1 from a failed lookup, are ignored.
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public ArrayList<T> getListItems() {
        // Returns a shallow copy of the full list, so callers can reorder it without changing the
        // adapter's list, though the items themselves are shared.
        return new ArrayList<>(mItemList);
    }

    public T getListItemById(long id) {
        int position = getListItemPosition(id);
        if (position >= 0 ) {
            return getItemAtPosition(position);
        } else {
            return null;
        }
    }

    /**
     * Sets a new value on a property item found by id and redraws its row; other item types are
     * only redrawn.
     */
    public void refreshListItem(long id, Object value) {
        int position = getListItemPosition(id);
        T listItem = getItemAtPosition(position);
        if (listItem instanceof PropertyListItem) {
            ((PropertyListItem) listItem).setValue(value);
        }
        refreshPosition(position);
    }


    public void refreshListItem(T item) {
        // Replaces the displayed entry with the same id; when both lists are the same instance
        // this also updates the full list, and an item not displayed is left alone.
        int position = getListItemPosition(item.getListItemId());
        if (position >= 0) {
            mFilteredItemList.set(position, item);
            refreshPosition(position);
        }
    }

    public void clearSelection() {
        // Deselects the item remembered during binding and redraws its row so its background
        // returns to the unselected color.
        if(mSelectedItem != null) {
            mSelectedItem.setSelected(false);
            refreshListItem(mSelectedItem);
            mSelectedItem = null;
        }
    }

    public void addItem(T listItem) {
        mItemList.add(listItem);
        // The index is the last one in the full list, which is the displayed one only while no
        // filter has replaced it; a filtered list does not show the new item.
        if (mFilteredItemList == mItemList) {
            notifyItemInserted(mItemList.size() -1);
        }
    }

    public void filterList(String filterString) {
        // Delegates to the filter built over the current full list.
        mFilter.filter(filterString);
    }

    public void setListItems(ArrayList<T> listItems) {
        // Both lists become the same instance, which drops any current filtering, and later
        // searches run over the new list.
        mItemList = listItems;
        mFilter = new ListItemFilter<>(listItems, this);
        setFilteredListItems(listItems);
    }
    public void setFilteredListItems(ArrayList<T> listItems) {
        // Only the displayed list changes; the full list stays as it was, and every row is
        // rebound.
        mFilteredItemList = listItems;
        notifyDataSetChanged();
    }

    public void clearFilter(ArrayList<T> listItems) {
        // Resets both lists to listItems by way of setListItems, which builds the filter again.
        mFilter = new ListItemFilter<>(listItems, this);
        setListItems(listItems);
    }

    /**
     * Holds every child view a row layout may contain; findViewById returns null for views the
     * inflated layout lacks, which is why binding checks each one.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        final View mView;
        final TextView mHeadlineTextView;
        final TextView mDetailTextView;
        public final AppCompatEditText mEditTextView;
        final SwitchCompat mSwitchView;
        final AppCompatRatingBar mRatingBar;
        final AppCompatImageView mImageView;
        final DragListView mDragListView;
        final AppCompatImageButton mHelpButton;
        final AppCompatImageButton mActionButton1;
        final AppCompatImageButton mActionButton2;
        final TextView mButtonBar;
        T mItem;

        ViewHolder(View view) {
            // Passes the listitem id as grab handle and the long-press drag flag to the drag
            // library's holder.
            super(view, mGrabHandleId, mDragOnLongPress);
            mView = view;
            mHeadlineTextView = view.findViewById(R.id.headline_text);
            mDetailTextView = view.findViewById(R.id.detail_text);
            mEditTextView = view.findViewById(R.id.edit_text);
            mSwitchView = view.findViewById(R.id.switch_compat);
            mRatingBar = view.findViewById(R.id.rating_bar);
            mActionButton1 =view.findViewById(R.id.action_button1);
            mActionButton2 =view.findViewById(R.id.action_button2);
            mHelpButton =view.findViewById(R.id.help_button);
            mImageView = view.findViewById(R.id.image_view);
            mDragListView = view.findViewById(R.id.recyclerview);
            mButtonBar = view.findViewById(R.id.button_bar);
        }
    }
}
