/*
 * Property list screen whose PropertyListItemAdapter reports switch, rating, text and picker
 * changes back to this fragment. onCreate reads mControllerMode from saved state, or otherwise
 * from the arguments, and restores the two thumbnail lists before super.onCreate builds the
 * adapter. While editable, each pause stores every thumbnail through SharedApplication unless the
 * screen is closing, and each resume retrieves them. onSaveInstanceState writes the mode and both
 * lists back under the same keys. Editable mode shows a close icon, and back always dismisses.
 */
package dk.velvatec.patterns.shared.fragments.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.adapters.ListItemAdapter;
import dk.velvatec.patterns.shared.adapters.PropertyListItemAdapter;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.interfaces.PickerSelectedListener;
import dk.velvatec.patterns.shared.interfaces.RatingChangedListener;
import dk.velvatec.patterns.shared.interfaces.SwitchToggledListener;
import dk.velvatec.patterns.shared.interfaces.TextChangedListener;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class PropertyListItemFragment extends ListItemFragment<PropertyListItem> implements SwitchToggledListener, RatingChangedListener, TextChangedListener, PickerSelectedListener, View.OnCreateContextMenuListener
{
	protected ArrayList<Thumbnail> mThumbnails = new ArrayList<>();
	/**
	 * Stored, retrieved and saved exactly like mThumbnails.
	 */
	protected ArrayList<Thumbnail> mDeletedThumbnails = new ArrayList<>();

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		// The mode is set before super.onCreate so it is already in place when getAdapter and
		// getListItems run.
		if (savedInstanceState != null) {
			// A missing key makes getInt return 0, which is passed on to ControllerMode.fromInt.
			mControllerMode = ControllerMode.fromInt(savedInstanceState.getInt("ControllerMode"));
			Serializable thumbnails = savedInstanceState.getSerializable("Thumbnails");
			// A missing key (null) or a value that is not an ArrayList leaves the list empty, and
			// elements that are not Thumbnail are skipped.
			if (thumbnails instanceof ArrayList) {
				for (Object obj : (ArrayList) thumbnails) {
					if (obj instanceof Thumbnail) {
						mThumbnails.add((Thumbnail) obj);
					}
				}
			}
			Serializable deletedThumbnails = savedInstanceState.getSerializable("DeletedThumbnails");
			if (deletedThumbnails instanceof ArrayList) {
				for (Object obj : (ArrayList) deletedThumbnails) {
					if (obj instanceof Thumbnail) {
						mDeletedThumbnails.add((Thumbnail) obj);
					}
				}
			}
		} else if (getArguments() != null) {
			// Arguments are read only on a fresh creation; without arguments the mode stays Show.
			mControllerMode = ControllerMode.fromInt(getArguments().getInt("ControllerMode"));
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Skipped while closing, so data for a screen that is being dismissed is not stored.
		if (mControllerMode.isEditable() && !mIsClosing) {
			for (Thumbnail thumbnail : mThumbnails) {
				SharedApplication.storeThumbnailData(thumbnail);
			}
			for (Thumbnail thumbnail : mDeletedThumbnails) {
				SharedApplication.storeThumbnailData(thumbnail);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Retrieval depends only on the mode and does not check mIsClosing.
		if (mControllerMode.isEditable()) {
			for (Thumbnail thumbnail : mThumbnails) {
				SharedApplication.retrieveThumbnailData(thumbnail);
			}
			for (Thumbnail thumbnail : mDeletedThumbnails) {
				SharedApplication.retrieveThumbnailData(thumbnail);
			}
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("ControllerMode", mControllerMode.getInt());
		// These keys must match the ones read in onCreate.
		outState.putSerializable("Thumbnails", mThumbnails);
		outState.putSerializable("DeletedThumbnails", mDeletedThumbnails);
	}

	@Override
	protected ListItemAdapter<PropertyListItem> getAdapter() {
		// This fragment fills all five listener slots; no drag setting is passed, unlike the
		// parent's adapter.
		return new PropertyListItemAdapter(getListItems(), this, this, this, this, this);
	}

	@Override
	protected ArrayList<PropertyListItem> getListItems() {
		return new ArrayList<>();
	}

	@Override
	protected Drawable getToolbarNavigationIcon() {
		if (mControllerMode.isEditable()) {
			return ContextCompat.getDrawable(getSharedActivity(), R.drawable.ic_action_close_dark);
		} else {
			return super.getToolbarNavigationIcon();
		}
	}

	@Override
	protected View.OnClickListener getToolbarNavigationOnClickListener(final BaseFragment fragment) {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismissFragment();
			}
		};
	}

	@Override
	public boolean onBackPressed() {
		// Always consumes the back press and closes by the mode-dependent path.
		dismissFragment();
		return true;
	}

	/**
	 * The four change callbacks are empty hooks for subclasses to override.
	 */
	@Override
	public void onSwitchToggled(final PropertyListItem item,final boolean isChecked)
	{

	}

	@Override
	public void onRatingChanged(final PropertyListItem item, final float rating)
	{

	}

	@Override
	public void onTextChanged(final PropertyListItem item, final String text) {

	}

	@Override
	public void onPickerSelected(final PropertyListItem item,final int value1,final int value2,final int value3,final int value4, int value5)
	{

	}
}
