package jp.co.belnonex.ten;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import jp.co.belnonex.ten.display.activity.MainActivity;

/**
 * The start: runs the app on Robolectric as a host would, against the drive recorder stand-in with a
 * sample card, and for each screen it reaches saves a PNG under target/screens/ and prints its
 * visible text. Left out of the normal test run; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Screens from earlier runs are overwritten by name, not cleared.
		File screens = new File("target/screens");
		screens.mkdirs();
		try (AppHost host = new AppHost(new File("target/start"))) {
			host.launch();
			Object last = null;
			int count = 0;
			// The app rests when nothing new shows for a while: on a first run, on the licence screen.
			for (int quiet = 0; quiet < 100; quiet++) {
				host.step();
				AlertDialog dialog = AppHost.alertDialog();
				Object now = dialog != null ? dialog : host.top();
				// A screen counts as new only when it is a different object from the last one
				// saved. Each new one starts the quiet count over.
				if (now != null && now != last) {
					last = now;
					quiet = 0;
					// Lets the new screen run for a while before it is drawn, so the picture shows
					// it settled.
					host.run(500);
					// The running count leads the file name, so the PNGs list in the order the
					// screens were reached.
					save(screens, ++count + "-" + name(now), dialog != null ? dialog.getWindow().getDecorView()
							: host.top().getWindow().getDecorView());
				}
				// Only the prompt over MainActivity is answered, and only while a permission is
				// still missing. Once both are granted, later dialogs are left as they are.
				if (dialog != null && host.top() instanceof MainActivity && !granted(host.top())) {
					grant(host, dialog);
				}
			}
		}
	}

	private static boolean granted(Activity activity) {
		return activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/** The user answers the app's permission prompt, then the system's request, with yes. */
	private static void grant(AppHost host, AlertDialog prompt) {
		Activity activity = host.top();
		host.click(prompt, AlertDialog.BUTTON_POSITIVE);
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Robolectric records a permission request but never answers it. So the grant and the
		// callback are done here, as the system would do them.
		shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		// As when the system's dialog closes, the activity is paused and resumed.
		host.pauseAndResumeTop();
	}

	private static String name(Object screen) {
		return screen instanceof AlertDialog ? "dialog" : screen.getClass().getSimpleName();
	}

	private static void save(File dir, String name, View view) throws Exception {
		// Bitmap.createBitmap throws on a zero width or height, which a view not yet laid out has.
		// Such a view is saved as one pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + " (" + file + ")");
		for (String text : AppHost.texts(view)) {
			// Later lines of a multi-line text keep the same indent.
			System.out.println("   " + text.replace("\n", "\n   "));
		}
	}
}
