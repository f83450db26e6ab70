/*
 * Stand-in for android.support.v4.app.DialogFragment (support library 25), written from the
 * app's callers: show() adds it to the manager and shows the framework Dialog made by
 * onCreateDialog; once that dialog is gone (dismissed by its own buttons or by dismiss()) the
 * fragment is removed, getDialog() is null and the same instance can be shown again. The target
 * fragment and request code are kept.
 */
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
	private Dialog mDialog;
	private boolean mCancelable = true;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity());
	}

	public void show(final FragmentManager manager, final String tag) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// as the support library's commit, a show from another thread is done on the main thread
			new Handler(Looper.getMainLooper()).post(() -> show(manager, tag));
			return;
		}
		// Shown at once, even when already added; the library commits a transaction that runs
		// later and throws for a fragment already added.
		dismissInternal();
		manager.attach(this, 0, tag);
		Dialog dialog = onCreateDialog(null);
		dialog.setCancelable(mCancelable);
		dialog.setOnDismissListener(this);
		mDialog = dialog;
		dialog.show();
		manager.moveToState(this, manager.mState);
	}

	/** The dialog while it is showing, else null. */
	public Dialog getDialog() {
		return mDialog != null && mDialog.isShowing() ? mDialog : null;
	}

	public void setCancelable(boolean cancelable) {
		mCancelable = cancelable;
		if (mDialog != null) {
			mDialog.setCancelable(cancelable);
		}
	}

	public void dismiss() {
		dismissInternal();
	}

	public void dismissAllowingStateLoss() {
		dismissInternal();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dialog == mDialog) {
			dismissInternal();
		}
	}

	private void dismissInternal() {
		onRemoving();
		if (mFragmentManager != null) {
			mFragmentManager.remove(this);
		}
	}

	@Override
	void onRemoving() {
		Dialog dialog = mDialog;
		mDialog = null;
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
