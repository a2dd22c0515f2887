/*
 * Tracks progress of a long task in a static counter and shows it in one static horizontal
 * ProgressDialog. Callers reset the counter, open the dialog with a maximum, increment as work
 * finishes, and finally dismiss.
 */
package dk.velvatec.patterns.shared.helpers;

import android.app.ProgressDialog;

import dk.velvatec.patterns.shared.app.SharedApplication;

public class ProgressDialogHelper
{
//	<editor-fold defaultstate="collapsed" desc="Member variables">
	private static int mProgress;
	private static ProgressDialog mProgressDialog;
//	</editor-fold>


//  <editor-fold defaultstate="collapsed" desc="Package Methods">
	static void initializeProgress()
	{
		mProgress = 0;
	}

	static int getProgress()
	{
		return mProgress;
	}

	static void incrementProgress()
	{
		mProgress++;
		// The counter still advances when no dialog is showing, so getProgress stays accurate.
		if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.setProgress(mProgress);
	}

	static void showProgressDialog(int aMax, String aMessage)
	{
		// No dialog is created without a live activity; later increments then only move the
		// counter.
		if (SharedApplication.getActivity() != null && !SharedApplication.getActivity().isFinishing())
		{
			mProgressDialog = new ProgressDialog(SharedApplication.getActivity());
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgress(mProgress);
			mProgressDialog.setMax(aMax);
			// The message is a format string filled with the maximum, e.g. "%d items" with 12
			// gives "12 items".
			mProgressDialog.setMessage(String.format(aMessage, aMax));
			mProgressDialog.show();
		}
	}
//	</editor-fold>

//	<editor-fold defaultstate="collapsed" desc="Public Methods">
	public static void dismissProgressDialog()
	{
		// Dismiss progress dialog
		if (mProgressDialog != null)
		{
			if (mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			// A dismissed dialog is not kept, so its activity can go.
			mProgressDialog = null;
		}
	}
// </editor-fold>

}
