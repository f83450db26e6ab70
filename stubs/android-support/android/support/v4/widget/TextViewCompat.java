/*
 * Stand-in for android.support.v4.widget.TextViewCompat (support library 25), written from the
 * app's callers: the call is the framework TextView's own method.
 */
package android.support.v4.widget;

import android.widget.TextView;

public final class TextViewCompat {
	private TextViewCompat() {
	}

	public static void setTextAppearance(TextView textView, int resId) {
		// Needs API 23.
		textView.setTextAppearance(resId);
	}
}
