/*
 * Generic list screen: onCreate builds the adapter once from getListItems, and onCreateView
 * connects it to a DragListView using getLayoutManager. A drag records the item at its start
 * position and reports a move to onDragCompleted only when the position changed. onPause saves the
 * first fully visible row and onResume scrolls back to it. The click, button and drag hooks are
 * empty or minimal so subclasses can override them.
 */
package dk.velvatec.patterns.shared.fragments.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragListView;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.adapters.ListItemAdapter;
import dk.velvatec.patterns.shared.enums.Button;
import dk.velvatec.patterns.shared.interfaces.ButtonClickedListener;
import dk.velvatec.patterns.shared.interfaces.ListItemClickedListener;
import dk.velvatec.patterns.shared.interfaces.ListItemDraggedListener;
import dk.velvatec.patterns.shared.viewmodel.ListItem;
import dk.velvatec.patterns.shared.views.AlertDialog;

import java.util.ArrayList;
import java.util.Locale;

public class ListItemFragment<T extends ListItem> extends BaseFragment implements ListItemClickedListener, DragListView.DragListListener, ButtonClickedListener, ListItemDraggedListener
{
	protected DragListView mDragListView;
	/**
	 * Starts at 0, so the first resume scrolls to the top.
	 */
	private int mFirstVisiblePosition;
	protected ListItemAdapter<T> mListAdapter;
	/**
	 * Captured at drag start, since positions no longer identify it once the drop has reordered
	 * items.
	 */
	private ListItem mDragItem;

	@Override
	protected int getLayout() {
		return R.layout.fragment_list;
	}

	protected RecyclerView.LayoutManager getLayoutManager() {
		return new LinearLayoutManager(getContext());
	}

	@SuppressWarnings("unchecked")
	protected ListItemAdapter<T> getAdapter() {
		// The raw adapter type is why the unchecked warning is suppressed.
		return new ListItemAdapter(getListItems(), isDragEnabled(), this, this);
	}

	@Override
	public void onListItemClick(final ListItemAdapter.ViewHolder holder, final ListItem item) {
		mListAdapter.clearSelection();
	}

	@Override
	public void onButtonClicked(final ListItem item, final Button button) {

	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate rather than onCreateView, so getAdapter and getListItems run once
		// per fragment instance even if its view is rebuilt.
		mListAdapter = getAdapter();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (view != null) {
			mDragListView = view.findViewById(R.id.recyclerview);
			if (mDragListView != null) {
				mDragListView.setDragListListener(this);
				mDragListView.setDragEnabled(isDragEnabled());
				mDragListView.setLayoutManager(getLayoutManager());
				mDragListView.setAdapter(mListAdapter, true);
				// Only vertical dragging is allowed here; GridListItemFragment.setDragEnabled can
				// enable horizontal dragging.
				mDragListView.setCanDragHorizontally(false);
			}
			mListAdapter.clearFilter(mListAdapter.getListItems());
		}
		return view;
	}

	/**
	 * Package-private and false by default, so only subclasses in this package can turn dragging
	 * on.
	 */
	boolean isDragEnabled() {
		return false;
	}

	@NonNull
	protected ArrayList<T> getListItems() {
		return new ArrayList<>();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mDragListView != null) {
			RecyclerView.LayoutManager layoutManager = mDragListView.getRecyclerView().getLayoutManager();
			if (layoutManager != null) {
				layoutManager.scrollToPosition(mFirstVisiblePosition);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mDragListView != null) {
			RecyclerView.LayoutManager layoutManager = mDragListView.getRecyclerView().getLayoutManager();
			// GridLayoutManager extends LinearLayoutManager, so grid positions are saved too; when
			// no row is completely visible, NO_POSITION (-1) is stored.
			if (layoutManager instanceof LinearLayoutManager) {
				mFirstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
			}
		}
	}

	@Override
	public void onDragCompleted(final ListItem item, final int oldPosition, final int newPosition) {

	}

	@Override
	public void onItemDragStarted(final int position) {
		mDragItem = mListAdapter.getItemAtPosition(position);
	}

	@Override
	public void onItemDragging(final int itemPosition, final float x, final float y) {

	}

	@Override
	public void onItemDragEnded(final int fromPosition, final int toPosition) {
			if (fromPosition != toPosition) {
				// Dragging an item from position 2 to 5 calls onDragCompleted(item, 2, 5);
				// dropping it back at 2 calls nothing.
				onDragCompleted(mDragItem, fromPosition, toPosition);
			}
	}

	public void scrollToTop() {
		if (mDragListView != null) {
			mDragListView.getRecyclerView().scrollToPosition(0);
		}
	}

	protected void showDeleteDialog(final String title, final DialogInterface.OnClickListener deleteClickListener) {
		// The title is inserted into the delete_x format string using the device's default locale.
		AlertDialog dialog = new AlertDialog(String.format(Locale.getDefault(), getString(R.string.delete_x), title));
		dialog.setPositiveButton(R.string.delete, deleteClickListener);
		dialog.setNegativeButton(R.string.cancel);
		dialog.show();
	}
}
