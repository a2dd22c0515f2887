/*
 * Lets the user check categories in a list indented by hierarchy and reports them to a listener
 * taken from SharedApplication. The listener supplies the title, the starting checks and whether
 * one or several may be checked. On Done it receives the whole category list with its checked
 * flags. A positive CategoryId argument leaves that category's subtree out of the choices.
 * mCategories holds the state and survives recreation through the saved instance bundle, while
 * sortCategories builds the display order from it and prefixes subcategory names with spaces,
 * which Done trims off again.
 */
package dk.velvatec.patterns.shared.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.adapters.ListItemAdapter;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.enums.SortOrder;
import dk.velvatec.patterns.shared.fragments.base.BaseFragment;
import dk.velvatec.patterns.shared.fragments.base.ListItemFragment;
import dk.velvatec.patterns.shared.helpers.CategoryHelper;
import dk.velvatec.patterns.shared.helpers.HelpHelper;
import dk.velvatec.patterns.shared.interfaces.NotificationListener;
import dk.velvatec.patterns.shared.interfaces.PickCategoriesListener;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.viewmodel.ListItem;

import java.io.Serializable;
import java.util.ArrayList;

public class PickCategoriesFragment extends ListItemFragment implements
		NotificationListener
{
	private PickCategoriesListener mListener;

	/**
	 * Every category on offer, with its checked flag; this list is saved, restored, refetched and
	 * passed to the listener.
	 */
	private ArrayList<Category> mCategories = new ArrayList<>();
	/**
	 * mCategories in display order: each top-level category followed by its subtree, depth first.
	 */
	private ArrayList<Category> mSortedCategories = new ArrayList<>();
	
	/**
	 * A categoryId of 0 or below offers every category in alphabetical order.
	 */
	public  static PickCategoriesFragment newInstance(long categoryId) {
		PickCategoriesFragment fragment = new PickCategoriesFragment();
		Bundle args = new Bundle();
		args.putLong("CategoryId", categoryId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		// The mode is fixed to Edit, which decides whether the Done item is visible.
		mControllerMode = ControllerMode.Edit;
		mListener = SharedApplication.getPickCategoriesListener();

		// After recreation the saved list, with its checked flags and indented names, is used
		// instead of a new fetch; entries that aren't Category objects are dropped.
		if (savedInstanceState != null) {
			Serializable categories = savedInstanceState.getSerializable("Categories");

			if (categories instanceof ArrayList) {
				for (Object category : (ArrayList) categories) {
					if (category instanceof Category)
						mCategories.add((Category)category);
				}
			}
		}
		else {
			Bundle args = this.getArguments();

			long categoryId = (args != null) ? args.getLong("CategoryId") : 0;

			if (categoryId > 0)
				mCategories = CategoryHelper.fetchAllExceptSubTree(categoryId);
			else
				mCategories = CategoryHelper.fetchAll(SortOrder.Alphabetical);

			if (mListener != null) {
				for (Category category : mCategories) {
					category.setListItemLayout(R.layout.listitem_checkmark);
					category.setChecked(mListener.hasCategory(category));
				}
			}
			else {
				// Without a listener there is nothing to report to, so the fragment closes itself.
				dismissFragment();
			}
		}

		sortCategories();

		super.onCreate(savedInstanceState);
	}
	
	/**
	 * A category appears only if it is top level or its parent appears. For A with child B and
	 * grandchild C the order is "A", "    B", "        C".
	 */
	private void sortCategories() {
		mSortedCategories = new ArrayList<>();

		for (Category category : mCategories) {
			if (category.getMainCategory() == null) {
				mSortedCategories.add(category);
				addSubCategories(category, "    ");
			}
		}
	}

	/**
	 * Adds the direct children of category in mCategories order, each followed by its own children
	 * with four more spaces of indent.
	 */
	private void addSubCategories(Category category, String prefix) {
		for (Category c : mCategories) {
			if (c.getMainCategoryId() == category.getId()) {
				// This changes the stored name, so the indentation must be trimmed before the
				// names leave this fragment.
				// The name is trimmed first, as restored names already carry their indentation.
				c.setName(prefix + c.getName().trim());
				mSortedCategories.add(c);
				addSubCategories(c, "    " + prefix);
			}
		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only mCategories is saved, since sortCategories rebuilds the display order from it in
		// onCreate.
		outState.putSerializable("Categories", mCategories);
	}

	@Override public boolean onBackPressed() {
		// Back closes without calling the listener, so checks made here are not reported.
		dismissFragment();
		return true;
	}

	@Override protected int getLayout() {
		return R.layout.fragment_list;
	}
		
	@Override protected ArrayList<ListItem> getListItems() {
		return new ArrayList<>(mSortedCategories);
	}

	@Override public void onListItemClick(ListItemAdapter.ViewHolder holder, ListItem listItem) {
		if (listItem instanceof Category) {
			Category category = (Category)listItem;
			
			if (category.isChecked()) {
				category.setChecked(false);
			}
			else {
				// In single-select mode the first other checked category found is cleared and its
				// row redrawn before the tapped one is checked; unchecking needs no such step.
				if (!mListener.isMultiSelect()) {
					for (Category c : mCategories) {
						if (c.isChecked()) {
							c.setChecked(false);
							mListAdapter.refreshPosition(mListAdapter.getListItemPosition(c.getListItemId()));
							break;
						}
					}
				}

				category.setChecked(true);
			}

			mListAdapter.refreshListItem(listItem);
		}
	}

	@Override public String getToolbarTitle() {
		return mListener.getPickCategoriesTitle();
	}

	@Override public Menu getToolbarMenu(Toolbar toolbar) {
		toolbar.inflateMenu(R.menu.menu_pick_category);

		Menu menu = toolbar.getMenu();

		SharedApplication.setMenuItemVisible(menu, R.id.menu_add, true);
		SharedApplication.setMenuItemVisible(menu, R.id.menu_done, mControllerMode.isEditable());
		SharedApplication.setMenuItemVisible(menu, R.id.menu_help, Settings.getInstance().isShowHelp());

		return super.getToolbarMenu(toolbar);
	}

	@Override protected Drawable getToolbarNavigationIcon() {
		return ContextCompat.getDrawable(getSharedActivity(), R.drawable.ic_action_close_dark);
	}

	@Override protected View.OnClickListener getToolbarNavigationOnClickListener(BaseFragment fragment) {
		return new View.OnClickListener() {
			@Override public void onClick(View v) {
				dismissFragment();
			}
		};
	}

	@Override public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.menu_add) {
			getSharedActivity().pushDialogFragment(CategoryFragment.newInstance(ControllerMode.Add, 0, 0));
			return true;
		}
		else if (item.getItemId() == R.id.menu_done) {
			for (Category category : mCategories)
				category.setName(category.getName().trim());

			// The listener gets every offered category, checked or not, and tells the picked ones
			// by their checked flag.
			mListener.didPickCategories(mCategories);

			dismissFragment();

			return true;
		}

		return super.onMenuItemClick(item);
	}

	@Override public CharSequence getHelpMessage() {
		return HelpHelper.getHelpMessageForPickCategories();
	}

	@Override public void handleNotification(Notification notification) {
		switch (notification) {
			case CategoryChanged:
				reloadData();
				break;
			case PatternChanged:
			default:
				break;
		}
	}

	/**
	 * Checks are carried over by id rather than by object. A checked category still present after
	 * the refetch stays checked, and one left out of the new fetch loses its check.
	 */
	private void reloadData() {
		ArrayList<Category> checkedCategories = new ArrayList<>();

		for (Category category : mCategories) {
			if (category.isChecked())
				checkedCategories.add(category);
		}

		// The same set as in onCreate: a positive id leaves that category's subtree out.
		long categoryId = (getArguments() != null) ? getArguments().getLong("CategoryId") : 0;
		mCategories = (categoryId > 0) ? CategoryHelper.fetchAllExceptSubTree(categoryId) : CategoryHelper.fetchAll(SortOrder.Alphabetical);

		for (Category category : mCategories) {
			category.setListItemLayout(R.layout.listitem_checkmark);

			for (Category category2 : checkedCategories) {
				if (category2.getId() == category.getId())
					category.setChecked(true);
			}
		}

		sortCategories();

		mListAdapter.setListItems(getListItems());
	}
}
