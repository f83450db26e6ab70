/*
 * Stand-in for android.support.v4.view.ViewCompat (support library 25), written from the app's
 * callers: each call is the framework View's own method.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
	protected ViewCompat() {
	}

	public static void setAlpha(View view, float value) {
		view.setAlpha(value);
	}

	public static float getAlpha(View view) {
		return view.getAlpha();
	}
}
