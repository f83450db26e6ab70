/*
 * Stand-in for android.support.v4.content.ContextCompat (support library 25), written from the
 * app's callers: each call is the framework's own method.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;

public class ContextCompat {
	protected ContextCompat() {
	}

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}

	public static int getColor(Context context, int id) {
		// API 23 only; the library falls back.
		return context.getColor(id);
	}

	public static Drawable getDrawable(Context context, int id) {
		return context.getDrawable(id);
	}
}
