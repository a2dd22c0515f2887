/*
 * Shows the root categories in a grid list, in a mode passed through the fragment arguments. In
 * show mode, tapping a category opens it, and the toolbar offers search, add and edit. Edit opens
 * a second instance of this fragment as a dialog. In that instance, categories can be reordered by
 * dragging and removed with a delete button. These changes are held in mCategories and
 * mDeletedCategories until Done saves both lists and posts CategoryChanged. Notifications and a
 * new sort order from the picker rebuild the list from CategoryHelper.
 */
package dk.velvatec.patterns.shared.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.adapters.ListItemAdapter;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.enums.PropertyType;
import dk.velvatec.patterns.shared.enums.SortOrder;
import dk.velvatec.patterns.shared.fragments.base.BaseFragment;
import dk.velvatec.patterns.shared.fragments.base.GridListItemFragment;
import dk.velvatec.patterns.shared.helpers.CategoryHelper;
import dk.velvatec.patterns.shared.helpers.HelpHelper;
import dk.velvatec.patterns.shared.helpers.PickerHelper;
import dk.velvatec.patterns.shared.interfaces.NotificationListener;
import dk.velvatec.patterns.shared.interfaces.PickerSelectedListener;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.viewmodel.GridListItem;
import dk.velvatec.patterns.shared.viewmodel.ListItem;
import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;

import java.util.ArrayList;

public class CategoryListFragment extends GridListItemFragment implements NotificationListener, PickerSelectedListener
{
    /**
     * Categories in the order the adapter shows them, so drag positions can index straight into
     * this list. It is replaced on every getListItems call and passed to saveCategoryList on Done.
     */
    private ArrayList<Category> mCategories;
    /**
     * Categories removed with the Delete button in this instance. It is handed to saveCategoryList
     * together with the remaining list, and reloadData does not clear it.
     */
    private final ArrayList<Category> mDeletedCategories = new ArrayList<>();

    // Instance creator
    public static CategoryListFragment newInstance(ControllerMode controllerMode)
    {
        // Fragment instance
        CategoryListFragment fragment = new CategoryListFragment();

        // Arguments
        Bundle args = new Bundle();
        // The mode is stored as its int form so it fits in the argument Bundle; onCreate turns it
        // back with ControllerMode.fromInt.
        args.putInt("ControllerMode", controllerMode.getInt());
        fragment.setArguments(args);

        return fragment;
    }

    // Life cycle
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Get arguments
        if (getArguments() != null)
        {
            // This is read before super.onCreate, so mControllerMode is already set when the base
            // class's onCreate runs.
            mControllerMode = ControllerMode.fromInt(getArguments().getInt("ControllerMode"));
        }

        // Super
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Super
        super.onViewCreated(view, savedInstanceState);

        // Set drag enabled
        if (mControllerMode != null)
        {
            // Dragging is enabled only when editing under the UserDefined sort order, because
            // onDragCompleted renumbers sequence numbers to match the dragged position.
            setDragEnabled(mControllerMode.isEditable() && Settings.getInstance().getCategorySortOrder() == SortOrder.UserDefined);
        }
    }

    // List item listener
    @Override
    public void onListItemClick(ListItemAdapter.ViewHolder holder, ListItem listItem)
    {
        // Verify
        if (listItem instanceof Category && !mControllerMode.isEditable())
        {
            // Show category fragment
            getSharedActivity().pushFragment(CategoryFragment.newInstance(ControllerMode.Show, listItem.getId(), 0));
        }
    }

    // Back handling
    @Override
    public boolean onBackPressed()
    {
        // In editable mode this list was pushed as a dialog, so back pops it. Because nothing is
        // saved before Done, unsaved reorders and deletions are dropped. Returning false leaves
        // back handling to the caller.
        if (mControllerMode.isEditable())
        {
            // Close dialog
            getSharedActivity().popDialogFragment();

            return true;
        }

        return false;
    }

    // Layout
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_list;
    }

    // Overridden
    @Override
    protected ArrayList<GridListItem> getListItems()
    {
        // Fetch categories
        mCategories = CategoryHelper.fetchRootCategories();

        // Set controller mode
        for(Category category : mCategories)
        {
            // Each category is given the fragment's mode so the item knows which mode it is listed
            // in.
            category.setControllerMode(mControllerMode);
        }

        // The adapter gets a new list holding the same categories. Removing an item from
        // mCategories therefore does not remove it from the adapter, which is why onButtonClicked
        // removes it from both.
        return new ArrayList<GridListItem>(mCategories);
    }

    // Reload data
    private void reloadData()
    {
        // Reset list adapter
        mListAdapter.clearFilter(this.getListItems());

        // Update
        updateToolbar();
    }

    // Notification listener
    @Override
    public void handleNotification(Notification notification)
    {
        // Changes to the database, categories or patterns rebuild the whole list. ShowCountChanged
        // only refreshes the toolbar, because the count appears only in the title.
        switch(notification)
        {
            case DatabaseRestored:
            case CategoryChanged:
            case PatternChanged:
                this.reloadData();
                break;
            case ShowCountChanged:
                this.updateToolbar();
                break;
            default:
                break;
        }
    }

    // List item long drag drop listener
    @Override
    public void onDragCompleted(ListItem listItem, int lastPosition, int newPosition)
    {
        // Super
        super.onDragCompleted(listItem, lastPosition, newPosition);

        // Update sequence nos.
        int sequenceNo = mCategories.get(newPosition).getSequenceNo();
        // Example with A..E at positions 0..4 and sequence numbers 1..5, dragged from 1 to 3: B
        // takes D's number 4, and C and D drop to 2 and 3. After the move the order is A,C,D,B,E
        // with numbers 1..5. Equal positions go to the else branch, where the loop is empty and
        // nothing changes.
        if(lastPosition < newPosition)
        {
            mCategories.get(lastPosition).setSequenceNo(sequenceNo);
            for(int i = lastPosition + 1; i <= newPosition; i++)
            {
                mCategories.get(i).setSequenceNo(mCategories.get(i).getSequenceNo() - 1);
            }
        } else
        {
            mCategories.get(lastPosition).setSequenceNo(sequenceNo);
            // Moving up, for example from 3 to 1: D takes B's number 2, and B and C rise to 3 and
            // 4. This gives A,D,B,C,E with numbers 1..5.
            for(int i = newPosition; i < lastPosition; i++)
            {
                mCategories.get(i).setSequenceNo(mCategories.get(i).getSequenceNo() + 1);
            }
        }

        // Update category list
        Category category = mCategories.remove(lastPosition);
        // The list is reordered only after renumbering, because the loops above index by the
        // positions from before the move.
        mCategories.add(newPosition, category);
    }

    // List button listener
    @Override
    public void onButtonClicked(ListItem item, dk.velvatec.patterns.shared.enums.Button button)
    {
        // Verify
        if(button == dk.velvatec.patterns.shared.enums.Button.Delete && item instanceof Category)
        {
            // Remove from list
            mCategories.remove(item);

            // Append to deleted items
            mDeletedCategories.add((Category)item);

            // Remove from adapter list
            int position = mListAdapter.getPositionForItem((GridListItem)item);
            // The adapter holds its own list, so the item is removed there as well, looked up by
            // its adapter position. The deletion is only saved when Done is pressed.
            mListAdapter.removeItem(position);
        }
    }

    // Toolbar
    @Override
    public String getToolbarTitle()
    {
        // Show mode gives the categories string, followed by " (5)" when five categories are
        // loaded and the show-count setting is on. Edit mode gives the edit title, and any other
        // mode gives an empty string.
        switch (mControllerMode)
        {
            case Show:
            {
                String title = SharedApplication.getContext().getString(R.string.categories);
                if (Settings.getInstance().isShowCount())
                {
                    return (title + " (" + mCategories.size() + ")");
                }

                return title;
            }
            case Edit:
                return getString(R.string.edit_categories);
            default:
                break;
        }

        return "";
    }

    @Override
    public Menu getToolbarMenu(Toolbar toolbar)
    {
        // Menu
        toolbar.inflateMenu(R.menu.menu_grid_list);
        Menu menu = toolbar.getMenu();

        // Search
        mSearchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
        // Submitting always filters. A text change filters only while the search field is
        // expanded. Returning false leaves the SearchView's default handling in place.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String s)
            {
                mListAdapter.filterList(s);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s)
            {
                if(!mSearchView.isIconified())
                {
                    mListAdapter.filterList(s);
                }

                return false;
            }
        });

        // Visibility
        SharedApplication.setMenuItemVisible(menu, R.id.menu_search, !mControllerMode.isEditable());
        // Search, add and edit are offered only outside editable mode, and Done only inside it.
        // Sort is shown in both modes, and the filter items are always hidden.
        SharedApplication.setMenuItemVisible(menu, R.id.menu_add, !mControllerMode.isEditable());
        SharedApplication.setMenuItemVisible(menu, R.id.menu_sort, true);
        SharedApplication.setMenuItemVisible(menu, R.id.menu_filter, false);
        SharedApplication.setMenuItemVisible(menu, R.id.menu_clear_filter, false);
        SharedApplication.setMenuItemVisible(menu, R.id.menu_edit, !mControllerMode.isEditable());
        SharedApplication.setMenuItemVisible(menu, R.id.menu_done, mControllerMode.isEditable());
        SharedApplication.setMenuItemVisible(menu, R.id.menu_help, Settings.getInstance().isShowHelp());

        return super.getToolbarMenu(toolbar);
    }

    @Override
    protected Drawable getToolbarNavigationIcon()
    {
        // Only the editable dialog gets a close icon, and the click listener below likewise acts
        // only in that mode.
        if(mControllerMode.isEditable())
        {
            return ContextCompat.getDrawable(getSharedActivity(), R.drawable.ic_action_close_dark);
        }

        return null;
    }

    @Override
    protected View.OnClickListener getToolbarNavigationOnClickListener(final BaseFragment fragment)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Verify
                if(mControllerMode.isEditable())
                {
                    dismissFragment();
                }
            }
        };
    }

    // Picker selected listener
    @Override
    public void onPickerSelected(PropertyListItem propertyListItem, int value1, int value2, int value3, int value4, int value5)
    {
        // Dispatch
        if(propertyListItem.getPropertyType() == PropertyType.SortOrder)
        {
            // Update sort order
            SortOrder sortOrder = SortOrder.fromInt(value1);
            // fromInt may yield null for a value it does not map, and in that case the setting and
            // the list are left unchanged.
            if(sortOrder != null)
            {
                // Update setting
                Settings.getInstance().setCategorySortOrder(sortOrder);

                // Reload data
                reloadData();

                // The sort menu shows in Edit mode too, so dragging follows the new order.
                setDragEnabled(mControllerMode.isEditable() && sortOrder == SortOrder.UserDefined);
            }
        }
    }

    // Menu option selected
    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        // Verify
        if(menuItem.getItemId() == R.id.menu_add)
        {
            // Show category
            getSharedActivity().pushDialogFragment(CategoryFragment.newInstance(ControllerMode.Add, 0, 0));

            // A new category is added in a CategoryFragment dialog in Add mode with id 0.
            return true;
        } else if(menuItem.getItemId() == R.id.menu_sort)
        {
            // Present picker
            PickerHelper.showPickerDialog(new PropertyListItem(PropertyType.SortOrder, mControllerMode), SharedApplication.getContext().getString(R.string.sort_order), Settings.getInstance().getCategorySortOrder().getInt(), this);

            // The picker opens on the current sort order, and its choice comes back to
            // onPickerSelected as value1.
            return true;
        } else if(menuItem.getItemId() == R.id.menu_edit)
        {
            // Show editable category list
            getSharedActivity().pushDialogFragment(CategoryListFragment.newInstance(ControllerMode.Edit));

            // The edit dialog is a separate instance. When its Done posts CategoryChanged, this
            // instance's handleNotification reloads the list.
            return true;
        } else if(menuItem.getItemId() == R.id.menu_done)
        {
            // Save categories
            CategoryHelper.saveCategoryList(mCategories, mDeletedCategories);

            // Notification
            getSharedActivity().postNotification(Notification.CategoryChanged);

            // Close fragment
            getSharedActivity().popDialogFragment();

            // Done saves the current order and the collected deletions in one call, then notifies
            // and closes. The notification is posted after saving so that reloaded lists read the
            // saved data.
            return true;
        }

        // Any other menu item goes to the base class.
        return super.onMenuItemClick(menuItem);
    }

    // Help
    @Override
    public CharSequence getHelpMessage()
    {
        // The help text depends on whether the list is shown or edited.
        return HelpHelper.getHelpMessageForCategoryList(mControllerMode);
    }
}
