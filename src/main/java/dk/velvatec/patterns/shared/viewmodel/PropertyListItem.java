/*
 * Shows one property row in one of two modes: defined by a PropertyType, or wrapping another
 * ListItem, with mPropertyType null in the wrapping case. Most getters check the PropertyType
 * first and fall back to the wrapped item, so headline, layout, id, editability and buttons come
 * from whichever one is set. A PropertyType item may also carry a sub-list of GridListItems
 * together with the adapter and layout manager that show it. Clicks on sub items, button clicks
 * and finished drags are passed on to the listeners given at construction.
 */
package dk.velvatec.patterns.shared.viewmodel;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragListView;

import dk.velvatec.patterns.shared.adapters.GridListItemAdapter;
import dk.velvatec.patterns.shared.adapters.ListItemAdapter;
import dk.velvatec.patterns.shared.enums.Button;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.enums.PropertyType;
import dk.velvatec.patterns.shared.fragments.base.ListItemFragment;
import dk.velvatec.patterns.shared.interfaces.ButtonClickedListener;
import dk.velvatec.patterns.shared.interfaces.ListItemClickedListener;
import dk.velvatec.patterns.shared.interfaces.ListItemDraggedListener;

import java.util.ArrayList;

/**
 * List item showing a property, either defined by a PropertyType or wrapping another ListItem.
 * Rather than placing controllerMode in the model, this is placed in the viewmodel.
 *
 */

public class PropertyListItem extends ListItem
        implements ListItemClickedListener, ButtonClickedListener, DragListView.DragListListener {
    private PropertyType mPropertyType;
    private Object mDisplayValue;
    private ArrayList<GridListItem> mListItems;
    private GridListItemAdapter mListAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private boolean mIsHorizontal = false;
    private ListItemClickedListener mListItemClickedListener;
    private ListItemDraggedListener mListItemDraggedListener;
    private ListItem mListItem;

    /**
     * Instantiates a new PropertyListItem
     * @param propertyType The type should be defined by PropertyType.
     * @param controllerMode The mode which the listitem should have
     * @param displayValue The value shown as detail text.
     * @param listItems If there are more listitems in a list under each listitem it should be inserted here.
     * @param isHorizontal Whether the listitem in general should consist of elements which stack horizontal or just vertical.
     * @param listItemClickedListener Notified when a sub list item is clicked.
     * @param buttonClickedListener Notified when a button of this or a sub list item is clicked.
     * @param listItemDraggedListener Notified when a drag of a sub list item ends at another position.
     */
    public PropertyListItem(PropertyType propertyType, ControllerMode controllerMode,
                            Object displayValue, ArrayList<GridListItem> listItems, boolean isHorizontal,
                            ListItemClickedListener listItemClickedListener, ButtonClickedListener buttonClickedListener,
                            ListItemDraggedListener listItemDraggedListener) {
        // Id 0 makes ModelObject mark this item for Update with a fresh update date. The stored
        // layout 0 is never returned, because getListItemLayout is overridden below.
        super(0, 0, controllerMode);
        mPropertyType = propertyType;
        mDisplayValue = displayValue;
        // The given list is kept by reference, not copied. Each sub item gets this item's
        // controller mode and button listener, so a Delete button shown by an editable
        // GridListItem reports to the same listener as this item.
        if (listItems != null) {
            mListItems = listItems;
            for (ListItem item : listItems) {
                item.setControllerMode(controllerMode);
                item.setButtonClickedListener(buttonClickedListener);
            }
        }
        mIsHorizontal = isHorizontal;
        mListItemClickedListener = listItemClickedListener;
        mButtonClickedListener = buttonClickedListener;
        mListItemDraggedListener = listItemDraggedListener;
    }

    /**
     * Wraps an existing item and takes its id; any nonzero id leaves the operation as None. No
     * listeners are set here, so clicks and drags are not forwarded.
     */
    public PropertyListItem(ListItem listItem, ControllerMode controllerMode) {
        super(listItem.getId(), 0, controllerMode);
        mListItem = listItem;
        mControllerMode = controllerMode;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public PropertyListItem(PropertyType propertyType, ControllerMode controllerMode) {
        this(propertyType, controllerMode, null, null, false, null, null, null);
    }

    public PropertyListItem(PropertyType propertyType, ControllerMode controllerMode, Object displayValue) {
        this(propertyType, controllerMode, displayValue, null, false, null, null, null);
    }

    public boolean isHorizontal() { return mIsHorizontal; }
    /**
     * Unboxes the display value, so a value that is not a Float throws ClassCastException, and a
     * null value throws NullPointerException.
     */
    public float getFloatValue() { return (Float) mDisplayValue; }
    public ListItem getListItem() { return mListItem; }

    public GridListItemAdapter getListAdapter() { return mListAdapter; }
    public void setListAdapter(GridListItemAdapter listAdapter) { mListAdapter = listAdapter; }

    public void setValue(Object value) {
        mDisplayValue = value;
    }

    public PropertyType getPropertyType() {
        return mPropertyType;
    }

    public ArrayList<GridListItem> getListItems() {
        return mListItems;
    }

    /**
     * Only pushes the list to the adapter if one is attached. Unlike the constructor, it does not
     * set the controller mode or button listener on the new items.
     */
    public void setListItems(ArrayList<GridListItem> listItems) {
        mListItems = listItems;
        if (mListAdapter != null) {
            mListAdapter.setListItems(listItems);
        }
    }

    @Override
    public void onListItemClick(ListItemAdapter.ViewHolder viewHolder, ListItem listItem) {
        if (mListItemClickedListener != null) {
            mListItemClickedListener.onListItemClick(viewHolder, listItem);
        }
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragging(int itemPosition, float x, float y) {

    }

    /**
     * Forwards only real moves: a drag from position 2 to 2 sends nothing. Passing this tells the
     * listener which property's sub-list was reordered.
     */
    @Override
    public void onItemDragEnded(int fromPosition, int toPosition) {
        if (mListItemDraggedListener != null && fromPosition != toPosition) {
            mListItemDraggedListener.onDragCompleted(this, fromPosition, toPosition);
        }
    }

    @Override
    public long getListItemId() {
        // The id comes from the property type's int, then from the wrapped item's id. It is -1
        // only when neither is set.
        if (mPropertyType != null) {
            return mPropertyType.getInt();
        }
        else if (mListItem != null) {
            return mListItem.getListItemId();
        }
        return -1L;
    }

    @Override
    public int getListItemLayout() {
        if (mPropertyType != null) {
            return mPropertyType.getListItemLayout(mControllerMode);
        }
        // With no property type, this assumes a wrapped item is present.
        return mListItem.getListItemLayout();
    }

    @Override
    public String getHeadlineText() {
        if (mPropertyType != null) {
            return mPropertyType.getText();
        }
        return mListItem.getHeadlineText();
    }

    @Override
    public CharSequence getDetailText() {
        if (mPropertyType != null) {
            // A null value gives an empty string rather than null, so matchesSearch still works.
            // For example, 3.5f gives "3.5".
            return mDisplayValue != null ? mDisplayValue.toString() : "";
        }
        return mListItem.getDetailText();
    }

    public Object getListItemDetail() { return mDisplayValue; }

    @Override
    public boolean isFocusable() {
        if (mPropertyType != null) {
            return mPropertyType.isFocusable();
        }
        return super.isFocusable();
    }

    @Override
    public boolean isEditable() {
        // When a controller mode is set, both it and the type or wrapped item must be editable.
        // Without a mode, the type or wrapped item decides alone.
        if (mControllerMode != null) {
            if (mPropertyType != null) {
                return mPropertyType.isEditable() && mControllerMode.isEditable();
            }
            return mListItem.isEditable() && mControllerMode.isEditable();
        }
        else {
            if (mPropertyType != null) {
                return mPropertyType.isEditable();
            }
            return mListItem.isEditable();
        }
    }

    @Override
    public ArrayList<Button> getButtons() {
        if (mPropertyType != null) {
            return mPropertyType.getButtons(mControllerMode);
        }
        // A wrapped item shows its own buttons only in editable mode. Otherwise a new empty list
        // is returned, so callers never get null here.
        return mListItem != null && mControllerMode.isEditable() ? mListItem.getButtons() : new ArrayList<>();
    }

    @Override
    public byte[] getThumbnailData() {
        // Only a wrapped item can supply a thumbnail. A PropertyType item always returns null.
        return mListItem == null ? null : mListItem.getThumbnailData();
    }

    @Override
    public int getDetailTextColor() {
        // A wrapped item's colour wins, which keeps a GridListItem's read-only colour. Otherwise
        // ListItem picks the colour from the controller mode.
        if (mListItem != null) {
            return mListItem.getDetailTextColor();
        }
        return super.getDetailTextColor();
    }

    @Override
    public CharSequence getHelpMessage(ListItemFragment fragment) {
        // Both modes return an empty help message here, whatever the wrapped item would give.
        return "";
    }
}
