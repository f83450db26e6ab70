/*
 * Stand-in for android.support.v4.app.Fragment (support library 25, which no registry here
 * serves), written from the app's callers. A plain class driven by its FragmentManager through
 * the host activity's lifecycle; resources, strings and activity starts go to the framework
 * Activity that hosts it.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
	static final int INITIALIZING = 0;		// not attached, or removed
	static final int CREATED = 1;			// view created
	static final int ACTIVITY_CREATED = 2;	// also the stopped state
	static final int STARTED = 3;
	static final int RESUMED = 4;

	int mState = INITIALIZING;
	FragmentActivity mActivity;
	FragmentManager mFragmentManager;
	FragmentManager mChildFragmentManager;
	View mView;
	int mFragmentId;
	int mContainerId;
	String mTag;
	boolean mFromLayout;
	private Bundle mArguments;
	private Fragment mTarget;
	private int mTargetRequestCode;

	public final FragmentActivity getActivity() {
		return mActivity;
	}

	public Context getContext() {
		return mActivity;
	}

	public View getView() {
		return mView;
	}

	public final FragmentManager getFragmentManager() {
		return mFragmentManager;
	}

	/** The manager of the fragments inside this one, e.g. those of {@code <fragment>} tags in its layout. */
	public final FragmentManager getChildFragmentManager() {
		if (mChildFragmentManager == null) {
			mChildFragmentManager = new FragmentManager(null, this);
			mChildFragmentManager.mState = mState;
		}
		return mChildFragmentManager;
	}

	public final String getTag() {
		return mTag;
	}

	public void setArguments(Bundle args) {
		// Accepted at any time here; the library throws IllegalStateException once the fragment is
		// active.
		mArguments = args;
	}

	public final Bundle getArguments() {
		return mArguments;
	}

	public void setTargetFragment(Fragment fragment, int requestCode) {
		mTarget = fragment;
		mTargetRequestCode = requestCode;
	}

	public final Fragment getTargetFragment() {
		return mTarget;
	}

	public final int getTargetRequestCode() {
		return mTargetRequestCode;
	}

	public final Resources getResources() {
		if (mActivity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to Activity");
		}
		return mActivity.getResources();
	}

	public final CharSequence getText(int resId) {
		return getResources().getText(resId);
	}

	public final String getString(int resId) {
		return getResources().getString(resId);
	}

	public void startActivity(Intent intent) {
		if (mActivity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to Activity");
		}
		mActivity.startActivity(intent);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/**
	 * Overrides of these callbacks need not call super here; the library throws
	 * SuperNotCalledException when they don't.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** The inflater handed to onCreateView: the activity's, with {@code <fragment>} tags going to the child manager. */
	LayoutInflater createLayoutInflater() {
		LayoutInflater inflater = mActivity.getLayoutInflater().cloneInContext(mActivity);
		inflater.setFactory2(getChildFragmentManager());
		return inflater;
	}

	/** Called by the manager as the fragment is removed, before onDestroy. */
	void onRemoving() {
	}

	/** Back to the state of a new instance (arguments and target kept), so it can be added again. */
	void resetState() {
		mState = INITIALIZING;
		mActivity = null;
		mFragmentManager = null;
		mChildFragmentManager = null;
		mView = null;
		mFragmentId = 0;
		mContainerId = 0;
		mTag = null;
		mFromLayout = false;
	}
}
