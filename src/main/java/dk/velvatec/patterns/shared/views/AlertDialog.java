/*
 * Wraps the AppCompat alert dialog builder so callers can build a dialog from string resources or
 * text without passing a context. The builder is bound to SharedApplication's current activity
 * when the object is created. Constructors chain to that one, so the message is set before the
 * title. show() builds and displays the dialog only while an activity is available and not
 * destroyed.
 */
package dk.velvatec.patterns.shared.views;

import android.content.DialogInterface;
import android.view.View;

import dk.velvatec.patterns.shared.app.SharedApplication;

public class AlertDialog {

	private final androidx.appcompat.app.AlertDialog.Builder mAlertDialog;

	public AlertDialog() {
		// The builder captures whichever activity is current at construction, so create the dialog
		// while that activity is still the one on screen.
		mAlertDialog = new androidx.appcompat.app.AlertDialog.Builder(SharedApplication.getActivity());
	}

	public AlertDialog(int stringId) {
		this();
		mAlertDialog.setMessage(SharedApplication.getContext().getText(stringId));
	}

	public AlertDialog(int titleId, int stringId) {
		this(stringId);
		mAlertDialog.setTitle(titleId);
	}

	public AlertDialog(String text) {
		this();
		mAlertDialog.setMessage(text);
	}

	public AlertDialog(CharSequence text) {
		this();
		mAlertDialog.setMessage(text);
	}

	public AlertDialog(String title, CharSequence text) {
		this();
		mAlertDialog.setTitle(title);
		mAlertDialog.setMessage(text);
	}

	public void setTitle(String title) {
		mAlertDialog.setTitle(title);
	}

	public void setTitle(int stringId) {
		setTitle(SharedApplication.getContext().getString(stringId));
	}

	public void setPositiveButton(int stringId, DialogInterface.OnClickListener listener) {
		mAlertDialog.setPositiveButton(stringId, listener);
	}

	public void setNegativeButton(int stringId) {
		// With a null listener the negative button only dismisses the dialog.
		mAlertDialog.setNegativeButton(stringId, null);
	}

	public void setView(View view) {
		mAlertDialog.setView(view);
	}

	public void show() {
		// This checks the activity current at call time, not the one captured by the builder; if
		// no live activity exists the dialog is silently not shown.
		if (SharedApplication.getActivity() != null && !SharedApplication.getActivity().isDestroyed()) {
			mAlertDialog.show();
		}
	}
}
