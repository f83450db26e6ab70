/*
 * Stand-in for android.support.v4.app.FragmentManager (support library 25), written from the
 * app's callers. Keeps the fragments of one activity (or of one parent fragment), moves them
 * with their host's state, puts their views into the container views, and inflates
 * {@code <fragment>} tags (android:name or class, android:id, android:tag) into itself.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager implements LayoutInflater.Factory2 {
	/** android:name, android:id, android:tag (sorted by attribute id, as obtainStyledAttributes needs). */
	private static final int[] FRAGMENT_ATTRS = { android.R.attr.name, android.R.attr.id, android.R.attr.tag };

	private final FragmentActivity mActivity;	// null for a child manager
	private final Fragment mParent;			// null for an activity's manager
	final ArrayList<Fragment> mAdded = new ArrayList<>();
	private final ArrayList<Runnable> mPending = new ArrayList<>();
	int mState = Fragment.INITIALIZING;
	private boolean mDestroyed;

	FragmentManager(FragmentActivity activity, Fragment parent) {
		mActivity = activity;
		mParent = parent;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}

	public Fragment findFragmentById(int id) {
		for (int i = mAdded.size() - 1; i >= 0; i--) {
			if (mAdded.get(i).mFragmentId == id) {
				return mAdded.get(i);
			}
		}
		return null;
	}

	private FragmentActivity activity() {
		return mParent != null ? mParent.mActivity : mActivity;
	}

	/** Transactions run on the main looper, or at the latest when the activity starts. */
	void enqueue(Runnable ops) {
		mPending.add(ops);
		new Handler(Looper.getMainLooper()).post(this::execPendingActions);
	}

	void execPendingActions() {
		while (!mPending.isEmpty() && !mDestroyed) {
			mPending.remove(0).run();
		}
		mPending.clear();
	}

	void attach(Fragment f, int containerId, String tag) {
		// Adding a fragment again is allowed here; the library throws IllegalStateException for a
		// fragment already in its list.
		if (f.mFragmentManager != null) {
			f.mFragmentManager.remove(f);
		}
		f.mActivity = activity();
		f.mFragmentManager = this;
		f.mFragmentId = containerId;
		f.mContainerId = containerId;
		f.mTag = tag;
		mAdded.add(f);
	}

	void add(Fragment f, int containerId) {
		attach(f, containerId, null);
		moveToState(f, mState);
	}

	void replace(Fragment f, int containerId) {
		for (Fragment old : new ArrayList<>(mAdded)) {
			if (old.mContainerId == containerId && old != f) {
				remove(old);
			}
		}
		add(f, containerId);
	}

	void remove(Fragment f) {
		moveToState(f, Fragment.INITIALIZING);
		mAdded.remove(f);
		f.resetState();
	}

	/** Moves all fragments (and theirs, recursively) to the host's new state; INITIALIZING when it is destroyed. */
	void dispatch(int state) {
		mState = state;
		mDestroyed = state == Fragment.INITIALIZING;
		for (Fragment f : new ArrayList<>(mAdded)) {
			if (mDestroyed) {
				remove(f);
			} else {
				moveToState(f, state);
			}
		}
	}

	void dispatchConfigurationChanged(Configuration newConfig) {
		for (Fragment f : new ArrayList<>(mAdded)) {
			f.onConfigurationChanged(newConfig);
			if (f.mChildFragmentManager != null) {
				f.mChildFragmentManager.dispatchConfigurationChanged(newConfig);
			}
		}
	}

	/** Support-25 order: a parent before its children on the way up, after them on the way down. */
	void moveToState(Fragment f, int state) {
		if (f.mState < Fragment.CREATED && state >= Fragment.CREATED) {
			if (f.mView == null) {
				ViewGroup container = null;
				if (f.mContainerId != 0) {
					View root = mParent != null ? mParent.getView() : mActivity.getWindow().getDecorView();
					container = root == null ? null : (ViewGroup) root.findViewById(f.mContainerId);
					if (container == null) {
						throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId)
								+ " for fragment " + f);
					}
				}
				f.mView = f.onCreateView(f.createLayoutInflater(), container, null);
				if (f.mView != null && container != null) {
					container.addView(f.mView);
				}
			}
			up(f, Fragment.CREATED);
		}
		if (f.mState < Fragment.ACTIVITY_CREATED && state >= Fragment.ACTIVITY_CREATED) {
			f.onActivityCreated(null);
			up(f, Fragment.ACTIVITY_CREATED);
		}
		if (f.mState < Fragment.STARTED && state >= Fragment.STARTED) {
			f.onStart();
			up(f, Fragment.STARTED);
		}
		if (f.mState < Fragment.RESUMED && state >= Fragment.RESUMED) {
			f.onResume();
			up(f, Fragment.RESUMED);
		}
		if (f.mState > Fragment.STARTED && state <= Fragment.STARTED) {
			down(f, Fragment.STARTED);
			f.onPause();
		}
		if (f.mState > Fragment.ACTIVITY_CREATED && state <= Fragment.ACTIVITY_CREATED) {
			down(f, Fragment.ACTIVITY_CREATED);
			f.onStop();
		}
		if (f.mState > Fragment.INITIALIZING && state == Fragment.INITIALIZING) {
			down(f, Fragment.INITIALIZING);
			if (!f.mFromLayout && f.mView != null && f.mView.getParent() instanceof ViewGroup) {
				((ViewGroup) f.mView.getParent()).removeView(f.mView);
			}
			f.mView = null;
			f.onRemoving();
			f.onDestroy();
			f.resetState();
		}
	}

	private static void up(Fragment f, int state) {
		f.mState = state;
		if (f.mChildFragmentManager != null) {
			f.mChildFragmentManager.dispatch(state);
		}
	}

	private static void down(Fragment f, int state) {
		if (f.mChildFragmentManager != null) {
			f.mChildFragmentManager.dispatch(state);
		}
		f.mState = state;
	}

	/** Inflates a {@code <fragment>} tag: a new instance of the named class, its view created at once. */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if (!"fragment".equals(name)) {
			return null;
		}
		TypedArray a = context.obtainStyledAttributes(attrs, FRAGMENT_ATTRS);
		String className = attrs.getAttributeValue(null, "class");
		if (className == null) {
			className = a.getString(0);
		}
		int id = a.getResourceId(1, View.NO_ID);
		String tag = a.getString(2);
		a.recycle();
		Fragment f;
		try {
			f = (Fragment) Class.forName(className).getConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IllegalStateException("Unable to instantiate fragment " + className, e);
		}
		// No id, tag or parent id is demanded and no fragment with the same id is reused; the
		// library demands one of them and reuses on re-inflation.
		attach(f, parent != null ? parent.getId() : 0, tag);
		f.mFragmentId = id;
		f.mFromLayout = true;
		f.mView = f.onCreateView(f.createLayoutInflater(), (ViewGroup) parent, null);
		if (f.mView == null) {
			throw new IllegalStateException("Fragment " + className + " did not create a view.");
		}
		if (id != View.NO_ID) {
			f.mView.setId(id);
		}
		up(f, Fragment.CREATED);
		return f.mView;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return onCreateView(null, name, context, attrs);
	}
}
