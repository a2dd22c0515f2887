/*
 * Base screen shown as a dialog-styled fragment with its own toolbar. onCreateView inflates the
 * layout returned by getLayout and keeps its toolbar. onStart then calls updateToolbar, which
 * fills the title, subtitle, menu, navigation icon and listeners from overridable hooks, so
 * subclasses change the toolbar by overriding those hooks. Closing goes through dismissFragment,
 * which chooses the activity's dialog pop or fragment pop from mControllerMode and sets
 * mIsClosing, so subclasses can tell a close from an ordinary pause.
 */
package dk.velvatec.patterns.shared.fragments.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedActivity;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.views.AlertDialog;

public class BaseFragment extends DialogFragment implements Toolbar.OnMenuItemClickListener
{
	protected Toolbar mToolbar;
	/**
	 * Starts as Show; subclasses may replace it before the toolbar icon or dismissFragment read
	 * it.
	 */
	protected ControllerMode mControllerMode = ControllerMode.Show;
	/**
	 * Package-private flag, set by dismissFragment or setIsClosing and read by subclasses in
	 * onPause.
	 */
	boolean mIsClosing = false;

	public void setIsClosing(final boolean isClosing) {
		mIsClosing = isClosing;
	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// setStyle only takes effect when called before the dialog is created, which is why it
		// sits in onCreate; STYLE_NO_TITLE drops the dialog's own title because the toolbar shows
		// it.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_Alert);
	}

	protected int getLayout() {
		return R.layout.fragment_base;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		final View view = inflater.inflate(getLayout(), container, false);
		// Stays null when the layout has no R.id.toolbar; updateToolbar checks for that.
		mToolbar = view.findViewById(R.id.toolbar);
		return view;
	}

	protected void dismissFragment() {
		mIsClosing = true;
		// Editable modes close through the activity's popDialogFragment, other modes through
		// popFragment; when no activity is attached nothing is popped, but mIsClosing is still
		// set.
		if (mControllerMode.isEditable()) {
			if (getSharedActivity() != null) {
				getSharedActivity().popDialogFragment();
			}
		} else {
			if (getSharedActivity() != null) {
				getSharedActivity().popFragment();
			}
		}
	}

	public SharedActivity getSharedActivity() {
		// Assumes the host is a SharedActivity, so any other host throws ClassCastException;
		// returns null when detached.
		return (SharedActivity) getActivity();
	}

	protected Menu getToolbarMenu(final Toolbar toolbar)
	{
		Menu menu = toolbar.getMenu();
		// The help item's visibility follows the Settings flag, and only when the menu contains
		// that item.
		if (menu.findItem(R.id.menu_help) != null) {
			SharedApplication.setMenuItemVisible(menu, R.id.menu_help, Settings.getInstance().isShowHelp());
		}
		// Every item is forced into the toolbar instead of the overflow menu.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return menu;
	}

	protected Drawable getToolbarNavigationIcon() {
		return ContextCompat.getDrawable(getSharedActivity(), R.drawable.ic_action_back_dark);
	}

	protected View.OnClickListener getToolbarNavigationOnClickListener(final BaseFragment fragment) {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismissFragment();
			}
		};
	}

	@Override
	public boolean onMenuItemClick(final MenuItem menuItem)
	{
		// The home item always uses popFragment, whatever the mode, and leaves mIsClosing
		// unchanged.
		if (menuItem.getItemId() == android.R.id.home) {
			getSharedActivity().popFragment();
			return true;
		}
		if (menuItem.getItemId() == R.id.menu_help) {
			// The help dialog takes the toolbar title as its heading and getHelpMessage as its
			// body.
			new AlertDialog(getHelpTitle(), getHelpMessage()).show();
			return true;
		}
		return false;
	}

	private String getHelpTitle() {
		return getToolbarTitle();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The toolbar is rebuilt on every start, so hook values that changed in the meantime show
		// up.
		updateToolbar();
	}

	protected void updateToolbar() {
		if (mToolbar != null && getSharedActivity() != null) {
			mToolbar.setTitle(getToolbarTitle());
			mToolbar.setSubtitle(getToolbarSubTitle());
			// Clearing first means each rebuild starts from an empty menu; getToolbarMenu only
			// adjusts items that are present after this point.
			mToolbar.getMenu().clear();
			getToolbarMenu(mToolbar);
			mToolbar.setNavigationIcon(getToolbarNavigationIcon());
			mToolbar.setOnMenuItemClickListener(this);
			mToolbar.setNavigationOnClickListener(getToolbarNavigationOnClickListener(this));
		}
	}

	@SuppressWarnings("SameReturnValue")
	private String getToolbarSubTitle() {
		return null;
	}

	public CharSequence getHelpMessage() {
		return "";
	}

	protected String getToolbarTitle() {
		return "";
	}

	/**
	 * Returning false reports the back press as not consumed; PropertyListItemFragment overrides
	 * it to dismiss and return true.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
