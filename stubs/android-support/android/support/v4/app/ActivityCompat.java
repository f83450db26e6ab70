/*
 * Stand-in for android.support.v4.app.ActivityCompat (support library 25), written from the
 * app's callers: each call is the framework Activity's own method (checkSelfPermission is
 * inherited from ContextCompat, as in the library).
 */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
	protected ActivityCompat() {
	}

	/**
	 * No API-level check here, unlike the library.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	public static void finishAffinity(Activity activity) {
		activity.finishAffinity();
	}
}
