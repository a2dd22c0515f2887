/*
 * Spaces the items of a RecyclerView evenly using screen width, item width, column count and
 * density from GridViewHelper. One margin is computed once in the constructor. getItemOffsets
 * applies it per item: a single row for horizontal lists, and for vertical grids a split by column
 * so outer edges get the full margin.
 */
package dk.velvatec.patterns.shared.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velvatec.patterns.shared.helpers.GridViewHelper;

public class GridInsetDecoration extends RecyclerView.ItemDecoration {

	private final int mNumberOfColumns;
	private final int mMarginPixels;
	private final boolean mIsHorizontal;

	public GridInsetDecoration(boolean isHorizontal) {
		super();
		float density = GridViewHelper.getScreenDensity();
		int screenWidthPixels = Math.round(GridViewHelper.getScreenWidth() * density);
		int itemWidthPixels = Math.round(GridViewHelper.getItemWidth() * density);
		mIsHorizontal = isHorizontal;
		mNumberOfColumns = GridViewHelper.getNumberOfColumns();
		// Integer arithmetic: screen 360dp and item 100dp at density 2 give 720 and 200 px; with 3
		// columns (720 - 600) / 4 = 30 px.
		mMarginPixels = Math.round((screenWidthPixels - (itemWidthPixels * mNumberOfColumns)) / (mNumberOfColumns + 1));
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mIsHorizontal) {
			outRect.top = mMarginPixels;
			outRect.bottom = mMarginPixels;
			outRect.left = mMarginPixels;
			// Only the last item adds a right margin, so each gap between items is one margin
			// wide.
			if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
				outRect.right = mMarginPixels;
			} else {
				outRect.right = 0;
			}
		} else {
			// Requires a GridLayoutManager; other layout params make this cast throw.
			int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
			outRect.top = mMarginPixels;
			outRect.bottom = 0;
			if (column == 0) {
				outRect.left = mMarginPixels;
				// Inner sides are split so neighbouring offsets add up to one margin: with 3
				// columns and margin 30, first-column right 10 plus middle-column left 20 gives
				// 30.
				outRect.right = Math.round(mMarginPixels / ((mNumberOfColumns == 2) ? 2 : 3));
			} else if (column == mNumberOfColumns - 1) {
				outRect.left = Math.round(mMarginPixels / ((mNumberOfColumns == 2) ? 2 : 3));
				outRect.right = mMarginPixels;
			} else {
				outRect.left = Math.round(2 * mMarginPixels / ((mNumberOfColumns == 2) ? 4 : 3));
				outRect.right = Math.round(2 * mMarginPixels / ((mNumberOfColumns == 2) ? 4 : 3));
			}
		}
	}
}
