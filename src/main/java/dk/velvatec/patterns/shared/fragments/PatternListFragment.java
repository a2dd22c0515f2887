/*
 * Shows the stored patterns as a grid in one of two modes read from the arguments. In Show mode a
 * tap opens the pattern, and the toolbar offers search, add, filter, clear filter and an Edit
 * action that opens a second instance of this fragment in Edit mode as a dialog. In Edit mode
 * patterns can be dragged into a new order or deleted. Both changes touch only mPatterns,
 * mDeletedPatterns and the adapter until Done hands them to PatternHelper.savePatternList and
 * posts PatternChanged. Notifications and sort or filter changes rerun getListItems, which
 * refetches from the database and resets the pending deletions.
 */
package dk.velvatec.patterns.shared.fragments;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.adapters.ListItemAdapter;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.Button;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.enums.PropertyType;
import dk.velvatec.patterns.shared.enums.SortOrder;
import dk.velvatec.patterns.shared.fragments.base.BaseFragment;
import dk.velvatec.patterns.shared.fragments.base.GridListItemFragment;
import dk.velvatec.patterns.shared.helpers.HelpHelper;
import dk.velvatec.patterns.shared.helpers.PatternFilterHelper;
import dk.velvatec.patterns.shared.helpers.PatternHelper;
import dk.velvatec.patterns.shared.helpers.PickerHelper;
import dk.velvatec.patterns.shared.interfaces.NotificationListener;
import dk.velvatec.patterns.shared.interfaces.PickerSelectedListener;
import dk.velvatec.patterns.shared.model.Pattern;
import dk.velvatec.patterns.shared.model.PatternFilter;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.viewmodel.GridListItem;
import dk.velvatec.patterns.shared.viewmodel.ListItem;
import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;

import java.util.ArrayList;

public class PatternListFragment extends GridListItemFragment implements
		NotificationListener,
		PickerSelectedListener
{
	/**
	 * The mode travels as its int code under "ControllerMode", so onCreate can rebuild it with
	 * ControllerMode.fromInt.
	 */
	public  static PatternListFragment newInstance(ControllerMode mode) {
		PatternListFragment fragment = new PatternListFragment();
		Bundle args = new Bundle();
		args.putInt("ControllerMode", mode.getInt());
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The loaded patterns in the order they were handed to the adapter; drag and delete keep it in
	 * step with the grid, and Done saves it.
	 */
	private ArrayList<Pattern> mPatterns;
	/**
	 * Patterns deleted in Edit mode since the last load, passed to savePatternList on Done; every
	 * reload empties it.
	 */
	private ArrayList<Pattern> mDeletedPatterns;

	private TextView mFilterTextView;

	@Override protected int getLayout() {
		return R.layout.fragment_filter_grid;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		Bundle args = this.getArguments();

		// The mode is read before super.onCreate, so it is already set while the base class's
		// onCreate runs.
		if (args != null)
			mControllerMode = ControllerMode.fromInt(args.getInt("ControllerMode"));

		super.onCreate(savedInstanceState);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		if (rootView != null) {
			mFilterTextView = rootView.findViewById(R.id.filter_text);
		}

		return rootView;
	}

	/**
	 * Shows the current_filter string plus a colon in bold, a blank line and the filter text, or
	 * clears and hides the label when the filter text is empty. The view is null until
	 * onCreateView has found it, so both branches check it.
	 */
	private void refreshFilterText() {
		String patternFilterText = PatternFilterHelper.getPatternFilterText();

		if (patternFilterText.isEmpty()) {
			if (mFilterTextView != null) {
				mFilterTextView.setText(null);
				mFilterTextView.setVisibility(View.GONE);
			}
		}
		else {
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			SpannableString filterText = new SpannableString(getSharedActivity().getString(R.string.current_filter) + ":");

			filterText.setSpan(new StyleSpan(Typeface.BOLD), 0, filterText.length(), 0);
			ssb.append(filterText).append("\n\n").append(patternFilterText);

			if (mFilterTextView != null) {
				mFilterTextView.setText(ssb);
				mFilterTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Dragging is allowed only in an editable mode with the user-defined sort order and no
		// filter, so the positions onDragCompleted receives index the whole list in
		// sequence-number order.
		if (mControllerMode != null)
			setDragEnabled(mControllerMode.isEditable() && Settings.getInstance().getPatternSortOrder() == SortOrder.UserDefined && PatternFilterHelper.getPatternFilterText().isEmpty());

		if (mFilterTextView != null)
			refreshFilterText();
	}

	/**
	 * Edit mode closes without calling savePatternList, so reorders and deletions since the last
	 * load are dropped; in Show mode false leaves Back to the caller.
	 */
	@Override public boolean onBackPressed() {
		if (mControllerMode.isEditable()) {
			dismissFragment();
			return true;
		}

		return false;
	}
	
	/**
	 * Refetches the filtered patterns in the current sort order and gives each the fragment's
	 * mode. The adapter gets a separate list from mPatterns. mDeletedPatterns is reset at the same
	 * time, so pending deletions are discarded on every reload.
	 */
	@Override protected ArrayList<GridListItem> getListItems() {
		mPatterns = SharedApplication.getDBHelper().getFilteredPatternList(Settings.getInstance().getPatternSortOrder());
		mDeletedPatterns = new ArrayList<>();

		for (Pattern pattern : mPatterns)
			pattern.setControllerMode(mControllerMode);
		
		return new ArrayList<GridListItem>(mPatterns);
	}

	/**
	 * The filter label is refreshed and a freshly fetched list goes to the adapter before the
	 * toolbar is updated, because this fragment's title count and clear-filter item are read from
	 * the new mPatterns and filter.
	 */
	private void reloadData() {
		refreshFilterText();

		mListAdapter.clearFilter(getListItems());

		updateToolbar();
	}

	@Override public void handleNotification(Notification notification) {
		// Notifications can arrive before the list has been built; without an adapter there is
		// nothing to refresh.
		if (mListAdapter == null)
			return;

		switch (notification) {
			case DatabaseRestored:
			case CategoryChanged:
			case PatternChanged:
				reloadData();
				break;
			case PatternFilterChanged:
				reloadData();
				refreshFilterText();
				break;
			case ShowCountChanged:
				// Only the title depends on the show-count setting, so the list is not refetched.
				updateToolbar();
				break;
			default:
				break;
		}
	}

	@Override public void onListItemClick(ListItemAdapter.ViewHolder holder, ListItem listItem) {
		// Taps open a pattern only in Show mode; in Edit mode rows respond to dragging and the
		// delete button instead.
		if (listItem instanceof Pattern && !mControllerMode.isEditable()) {
			getSharedActivity().pushFragment(PatternFragment.newInstance(ControllerMode.Show, 0, listItem.getId()));
		}
	}

	@Override public void onDragCompleted(ListItem listItem, int fromPosition, int toPosition) {
		super.onDragCompleted(listItem, fromPosition, toPosition);

		// The moved pattern takes the target's sequence number, and those it passed shift by one
		// toward its old slot. With numbers 1,2,3,4 at positions 0–3, a drag from 0 to 2 gives the
		// moved pattern 3 and turns 2,3 into 1,2. A drag from 3 to 1 gives it 2 and turns 2,3 into
		// 3,4. Either way the list reads 1,2,3,4 again after the move below. Equal positions
		// change nothing.
		int newSequenceNo = mPatterns.get(toPosition).getSequenceNo();

		if (fromPosition < toPosition) { // dragged down
			mPatterns.get(fromPosition).setSequenceNo(newSequenceNo);

			for (int i = fromPosition + 1; i <= toPosition; i++)
				mPatterns.get(i).setSequenceNo(mPatterns.get(i).getSequenceNo() - 1);
		}
		else { // dragged up
			mPatterns.get(fromPosition).setSequenceNo(newSequenceNo);

			for (int i = toPosition; i < fromPosition; i++)
				mPatterns.get(i).setSequenceNo(mPatterns.get(i).getSequenceNo() + 1);
		}

		// mPatterns is moved the same way, so its order keeps matching the positions of the next
		// drag.
		Pattern pattern = mPatterns.remove(fromPosition);
		mPatterns.add(toPosition, pattern);
	}
	
	@Override public void onButtonClicked(ListItem listItem, Button button) {
		// The deletion is only recorded and the row removed; nothing is saved until Done passes
		// mDeletedPatterns to savePatternList.
		if (button == Button.Delete && listItem instanceof Pattern) {
			mPatterns.remove(listItem);
			mDeletedPatterns.add((Pattern)listItem);
			// mPatterns and the adapter hold separate lists, so both are updated. The position is
			// looked up before the adapter removes the item.
			int position = mListAdapter.getPositionForItem((GridListItem)listItem);
			mListAdapter.removeItem(position);
		}
	}
	
	@Override public String getToolbarTitle() {
		switch (mControllerMode) {
			case Show: {
				String title = SharedApplication.getContext().getString(R.string.patterns);

				// With a filter active the count reads shown/total, e.g. "(12/40)" when 12 of 40
				// patterns pass the filter; without one it is just the loaded count, such as
				// "(40)".
				if (Settings.getInstance().isShowCount())
					title += (" (" + mPatterns.size() + (!PatternFilterHelper.getPatternFilterText().isEmpty() ? ("/" + SharedApplication.getDBHelper().getPatternCount()) : "") + ")");

				return title;
			}
			case Edit: {
				return getString(R.string.edit_patterns);
			}
			default:
				return "";
		}
	}

	@Override public Menu getToolbarMenu(Toolbar toolbar) {
		toolbar.inflateMenu(R.menu.menu_grid_list);

		Menu menu = toolbar.getMenu();

		MenuItem item = menu.findItem(R.id.menu_search);
		mSearchView = (SearchView)item.getActionView();
		// Filtering is done by the adapter on the loaded items. Returning false leaves the
		// SearchView's own handling in place, and text changes while the view is iconified are
		// skipped.
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override public boolean onQueryTextSubmit(String query) {
				mListAdapter.filterList(query);
				return false;
			}

			@Override public boolean onQueryTextChange(String newText) {
				if (!mSearchView.isIconified())
					mListAdapter.filterList(newText);

				return false;
			}
		});

		// Edit mode shows only sort, done and help; clear filter appears only in Show mode while a
		// filter is set.
		SharedApplication.setMenuItemVisible(menu, R.id.menu_search,           !mControllerMode.isEditable());
		SharedApplication.setMenuItemVisible(menu, R.id.menu_add,              !mControllerMode.isEditable());
		SharedApplication.setMenuItemVisible(menu, R.id.menu_sort,              true);
		SharedApplication.setMenuItemVisible(menu, R.id.menu_filter,           !mControllerMode.isEditable());
		SharedApplication.setMenuItemVisible(menu, R.id.menu_clear_filter,     !mControllerMode.isEditable() && !PatternFilterHelper.getPatternFilterText().isEmpty());
		SharedApplication.setMenuItemVisible(menu, R.id.menu_edit,             !mControllerMode.isEditable());
		SharedApplication.setMenuItemVisible(menu, R.id.menu_done,              mControllerMode.isEditable());
		SharedApplication.setMenuItemVisible(menu, R.id.menu_help,              Settings.getInstance().isShowHelp());

		return super.getToolbarMenu(toolbar);
	}

	@Override protected Drawable getToolbarNavigationIcon() {
		if (mControllerMode.isEditable())
			return ContextCompat.getDrawable(getSharedActivity(), R.drawable.ic_action_close_dark);

		return null;
	}

	@Override protected View.OnClickListener getToolbarNavigationOnClickListener(BaseFragment fragment) {
		return new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (mControllerMode.isEditable())
					dismissFragment();
			}
		};
	}

	@Override public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.menu_add) {
			// When canAddPattern refuses, the item still counts as handled.
			if (PatternHelper.canAddPattern())
				getSharedActivity().pushDialogFragment(PatternFragment.newInstance(ControllerMode.Add, 0, 0));

			return true;
		}
		else if (item.getItemId() == R.id.menu_sort) {
			// The picker starts at the current sort order's int code and reports the choice to
			// onPickerSelected.
			PickerHelper.showPickerDialog(
				new PropertyListItem(PropertyType.SortOrder, mControllerMode),
				SharedApplication.getContext().getString(R.string.sort_order),
				Settings.getInstance().getPatternSortOrder().getInt(),
				this
			);

			return true;
		}
		else if (item.getItemId() == R.id.menu_filter) {
			getSharedActivity().pushDialogFragment(PatternFilterFragment.newInstance());
			return true;
		}
		else if (item.getItemId() == R.id.menu_clear_filter) {
			// The stored filter is cleared and written back through PatternFilterHelper, then
			// reloadData refetches the list and hides the filter label.
			PatternFilter patternFilter = SharedApplication.getDBHelper().getPatternFilter();
			patternFilter.clear();
			PatternFilterHelper.updatePatternFilter(patternFilter);

			reloadData();

			return true;
		}
		else if (item.getItemId() == R.id.menu_edit) {
			// The Show-mode list reloads through handleNotification when the Edit instance posts
			// PatternChanged on Done.
			getSharedActivity().pushDialogFragment(PatternListFragment.newInstance(ControllerMode.Edit));
			return true;
		}
		else if (item.getItemId() == R.id.menu_done) {
			// The current order and the deletions are saved first, then the notification tells
			// listeners such as the Show-mode list to reload.
			PatternHelper.savePatternList(mPatterns, mDeletedPatterns);
			getSharedActivity().postNotification(Notification.PatternChanged);
			dismissFragment();
			return true;
		}

		return super.onMenuItemClick(item);
	}

	@Override public CharSequence getHelpMessage() {
		return HelpHelper.getHelpMessageForPatternList(mControllerMode);
	}

	@Override public void onPickerSelected(PropertyListItem propertyListItem, int value1, int value2, int value3, int value4, int value5) {
		if (propertyListItem.getPropertyType() == PropertyType.SortOrder) {
			// value1 is the picked row's index. An index with no matching SortOrder is ignored.
			SortOrder sortOrder = SortOrder.fromInt(value1);

			if (sortOrder != null) {
				Settings.getInstance().setPatternSortOrder(sortOrder);

				reloadData();

				// The sort menu shows in Edit mode too, so dragging follows the new order.
				setDragEnabled(mControllerMode.isEditable() && sortOrder == SortOrder.UserDefined && PatternFilterHelper.getPatternFilterText().isEmpty());
			}
		}
	}
}
