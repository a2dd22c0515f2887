/*
 * Grid version of ListItemFragment that keeps the same list lifecycle but swaps in a grid layout,
 * a GridLayoutManager whose column count comes from GridViewHelper, and a GridListItemAdapter.
 * After the parent has wired the list, it adds an inset decoration. An item click also takes focus
 * away from mSearchView.
 */
package dk.velvatec.patterns.shared.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.adapters.GridListItemAdapter;
import dk.velvatec.patterns.shared.adapters.ListItemAdapter;
import dk.velvatec.patterns.shared.helpers.GridViewHelper;
import dk.velvatec.patterns.shared.viewmodel.GridListItem;
import dk.velvatec.patterns.shared.viewmodel.ListItem;
import dk.velvatec.patterns.shared.views.GridInsetDecoration;

import java.util.ArrayList;

public abstract class GridListItemFragment extends ListItemFragment<GridListItem>
{
	protected SearchView mSearchView;

	protected int getLayout() {
		return R.layout.fragment_grid;
	}

	protected RecyclerView.LayoutManager getLayoutManager() {
		return new GridLayoutManager(getContext(), GridViewHelper.getNumberOfColumns());
	}

	protected ListItemAdapter<GridListItem> getAdapter() {
		// Passes the drag setting, with this fragment as both click and button listener.
		return new GridListItemAdapter(getListItems(), isDragEnabled(), this, this);
	}

	@Override
	public void onListItemClick(final ListItemAdapter.ViewHolder holder, final ListItem item) {
		super.onListItemClick(holder, item);
		// Runs after the base has cleared the adapter selection.
		mSearchView.clearFocus();
	}

	protected ArrayList<GridListItem> getListItems() {
		return new ArrayList<>();
	}

	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		// Runs after super has found mDragListView, so the grid layout must contain the
		// R.id.recyclerview view.
		mDragListView.getRecyclerView().addItemDecoration(new GridInsetDecoration(false));
		return view;
	}

	protected void setDragEnabled(final boolean enabled) {
		mDragListView.setDragEnabled(enabled);
		// Unlike the parent's fixed vertical-only setting, horizontal dragging is switched on and
		// off together with dragging.
		mDragListView.setCanDragHorizontally(enabled);
	}
}
