/*
 * Stand-in for android.support.v4.app.FragmentTransaction (support library 25), written from the
 * app's callers: add and replace in a container view, run by commit() on the main looper (or
 * when the activity starts, whichever comes first).
 */
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
	private final FragmentManager mManager;
	private final ArrayList<Runnable> mOps = new ArrayList<>();

	FragmentTransaction(FragmentManager manager) {
		mManager = manager;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		mOps.add(() -> mManager.add(fragment, containerViewId));
		return this;
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment) {
		mOps.add(() -> mManager.replace(fragment, containerViewId));
		return this;
	}

	/** @return -1: there is no back stack */
	public int commit() {
		// A repeated commit reruns the ops; the library throws.
		mManager.enqueue(() -> mOps.forEach(Runnable::run));
		return -1;
	}
}
