/*
 * Stand-in for android.support.v4.app.FragmentActivity (support library 25), written from the
 * app's callers: a framework Activity that drives its support fragments with its own lifecycle,
 * in the support-25 order (fragments start inside onStart, resume in onPostResume, and pause,
 * stop and are destroyed inside onPause, onStop and onDestroy).
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fragments get no activity results and no saved state here; the library routes their results to
 * them and saves their state.
 */
public class FragmentActivity extends Activity {
	private final FragmentManager mFragments = new FragmentManager(this, null);
	private boolean mCreated;

	public FragmentManager getSupportFragmentManager() {
		return mFragments;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragments.dispatch(Fragment.CREATED);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!mCreated) {
			mCreated = true;
			mFragments.dispatch(Fragment.ACTIVITY_CREATED);
		}
		mFragments.execPendingActions();
		mFragments.dispatch(Fragment.STARTED);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		mFragments.execPendingActions();
		mFragments.dispatch(Fragment.RESUMED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFragments.dispatch(Fragment.STARTED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mFragments.dispatch(Fragment.ACTIVITY_CREATED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFragments.dispatch(Fragment.INITIALIZING);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mFragments.dispatchConfigurationChanged(newConfig);
	}

	/** {@code <fragment>} tags in the activity's own layout go to its manager. */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		View view = mFragments.onCreateView(parent, name, context, attrs);
		return view != null ? view : super.onCreateView(parent, name, context, attrs);
	}
}
