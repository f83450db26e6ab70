package jp.co.belnonex.ten;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.api.common.service.AbstractServiceManager;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.Dcv012Activity;
import jp.co.belnonex.ten.display.activity.Dcv013Activity;
import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.display.view.custom.DrawerMenuAdapter;
import stubs.recorder.DriveRecorder;
import stubs.recorder.SampleCard;

/**
 * Does the host's part for the app under Robolectric, and no more: the drive recorder stand-in with a
 * sample card on 127.0.0.1, the permissions a user grants, the main looper run in step with real time
 * (the DR client works on its own threads), and the activities the app starts and finishes, with
 * their results handed back to the caller.
 */
public final class AppHost implements Closeable {

	/** The card's password, the app's default one (setting.properties). */
	public static final String PASSWORD = "12345678";

	public final File card;
	public final DriveRecorder recorder;
	/** Intents for other apps (Wi-Fi settings, share targets ...), in order. */
	public final List<Intent> external = new ArrayList<Intent>();
	/** Every activity shown, in order. */
	public final List<Activity> shown = new ArrayList<Activity>();

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<ActivityController<? extends Activity>, Integer>();
	private final Application app = RuntimeEnvironment.getApplication();

	public AppHost(File dir) throws IOException {
		// The card is written before the recorder is made from it. The recorder listens on the
		// app's own configured ports, so the app reaches it with its default settings.
		card = new File(dir, "card");
		SampleCard.write(card, PASSWORD);
		recorder = new DriveRecorder(card);
		recorder.start(setting("socket_port1"), setting("socket_port2"));
	}

	/** A value of the app's setting.properties, as a number. */
	public static int setting(String key) {
		// A missing key gives null, which parseInt rejects with NumberFormatException.
		return Integer.parseInt(settingText(key));
	}

	/** A value of the app's setting.properties. */
	public static String settingText(String key) {
		Properties p = new Properties();
		// The path is relative to the working directory, so tests must run from the module root.
		// The file is read again on every call.
		try (FileInputStream in = new FileInputStream("src/main/assets/setting.properties")) {
			p.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return p.getProperty(key);
	}

	/** The user grants the permissions the app asks for. */
	public void grantPermissions() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Starts the app from its launcher. */
	public MainActivity launch() {
		return (MainActivity) show(Robolectric.buildActivity(MainActivity.class)).get();
	}

	/**
	 * A first run as a user goes through it: the permissions granted, the licence scrolled to its end
	 * and agreed, the how-to paged through and closed; the app then connects to the stand-in.
	 */
	public void firstRun() {
		grantPermissions();
		launch();
		Dcv013Activity licence = runUntilShown(Dcv013Activity.class, 5000);
		scrollToEnd(licence.findViewById(R.id.scroll_view));
		click(licence.findViewById(R.id.btn_agree));
		Dcv012Activity howTo = runUntilShown(Dcv012Activity.class, 5000);
		// Three taps on btn_next, for pages 1 to 3, then btn_got_it. click fails if a button is
		// hidden or disabled at that point.
		for (int page = 1; page < 4; page++) {
			click(howTo.findViewById(R.id.btn_next));
		}
		click(howTo.findViewById(R.id.btn_got_it));
	}

	/** The first run, until the app has connected and shows the recordings it has listed. */
	public Dcv000Activity firstRunToRecordings() {
		firstRun();
		Dcv000Activity recordings = runUntilShown(Dcv000Activity.class, 20000);
		runUntil("the lists", 15000, () -> recordings.findViewById(R.id.txt_data_transfer).getVisibility() == View.VISIBLE);
		return recordings;
	}

	/** Runs the app for about ms milliseconds. */
	public void run(long ms) {
		// Steps come in 100 ms units, rounded up: 250 gives three steps, about 300 ms, and 0 gives
		// none.
		for (long t = 0; t < ms; t += 100) {
			step();
		}
	}

	/** Runs the app until the condition holds; fails after timeoutMs. */
	public void runUntil(String what, long timeoutMs, BooleanSupplier condition) {
		// The condition is checked before each step, so a condition that already holds costs no
		// step. A 5000 ms timeout allows 51 steps before the AssertionError.
		for (long t = 0; !condition.getAsBoolean(); t += 100) {
			if (t > timeoutMs) {
				throw new AssertionError("timed out waiting for " + what + "; on " + top());
			}
			step();
		}
	}

	/** Runs the app until an activity of the class is on top, and returns it. */
	public <T extends Activity> T runUntilShown(Class<T> cls, long timeoutMs) {
		runUntil(cls.getSimpleName(), timeoutMs, () -> cls.isInstance(top()));
		return cls.cast(top());
	}

	/** Runs the app until an alert dialog other than a progress one shows, and returns it. */
	public AlertDialog runUntilDialog(long timeoutMs) {
		runUntil("a dialog", timeoutMs, () -> alertDialog() != null);
		return alertDialog();
	}

	/** The alert dialog showing (not a progress one), or null. */
	public static AlertDialog alertDialog() {
		// ProgressDialog extends AlertDialog, so it is excluded explicitly. The first showing
		// match in ShadowDialog's order wins.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog)) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Taps a button of a dialog, as a user would. */
	public void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		step();
	}

	/** Scrolls a scroll view to the end of its content, as a user would. */
	public void scrollToEnd(ViewGroup scrollView) {
		// Scrolls to content height minus view height: 2400 and 800 give 1600. Content shorter
		// than the view gives a negative target.
		scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
		step();
	}

	/** Taps a view, as a user would: it must show and be enabled. */
	public void click(View view) {
		if (!view.isShown() || !view.isEnabled()) {
			throw new AssertionError("a user can't tap " + view);
		}
		view.performClick();
		step();
	}

	/** Opens the drawer of a screen that has one with its action-bar button, and returns its menu. */
	public ListView openDrawer(Activity screen) {
		shadowOf(screen).clickMenuItem(R.id.menu_drawer);
		step();
		ListView menu = drawerMenu(screen.getWindow().getDecorView());
		if (menu == null || !menu.isShown()) {
			throw new AssertionError("no drawer shows on " + screen);
		}
		return menu;
	}

	/** Opens the drawer of a screen and taps its entry at the position, as a user would. */
	public void chooseInDrawer(Activity screen, int position) {
		ListView menu = openDrawer(screen);
		// The row passed is the adapter's prebuilt view, and the id equals the position, as
		// DrawerMenuAdapter.getItemId returns.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		step();
	}

	private static ListView drawerMenu(View view) {
		// Searches depth-first, and the first match wins. ShareAppAdapter extends
		// DrawerMenuAdapter, so a share list earlier in the tree would match too.
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof DrawerMenuAdapter) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView menu = drawerMenu(((ViewGroup) view).getChildAt(i));
			if (menu != null) {
				return menu;
			}
		}
		return null;
	}

	/** The activity on top, or null once all are gone. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** Presses Back on the activity on top. */
	public void back() {
		Activity top = top();
		// An activity must be on top. If onKeyDown does not handle Back, nothing changes and no
		// step runs.
		if (!top.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))) {
			return;
		}
		step();
	}

	/** The activity on top loses and regains the screen, as when a system dialog closes. */
	public void pauseAndResumeTop() {
		stack.peek().pause().resume();
		step();
	}

	/** The system ends the activity on top and makes it again from its saved state, as it may while the app is away. */
	public void recreateTop() {
		stack.peek().recreate();
		// recreate makes a new activity instance, and it is added to shown, so shown then holds
		// that screen twice.
		shown.add(top());
		step();
	}

	/** The visible text of a view and its children, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden views are skipped with their whole subtree, as are empty texts; the order is
		// depth-first.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** One step: the main looper runs 100 ms of its work while the DR client's threads run as long. */
	public void step() {
		// The task record is set first, so the app reads the current top during this step's work.
		recordTopTask();
		// idleFor advances the looper's clock by 100 ms and runs what falls due. The sleep gives
		// the DR client's real threads the same 100 ms of wall time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Runs after the looper, so starts and finishes made in this step are handled within it.
		follow();
	}

	/** Starts the activities the app asked for and ends those that finished. */
	private void follow() {
		// Repeats until a pass changes nothing, so an activity that starts another or finishes
		// during its setup is handled in the same step.
		for (boolean changed = true; changed;) {
			changed = false;
			// Only the top activity's started intents are read, one per pass. The next pass reads
			// any that the new top started.
			IntentForResult next = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
			if (next != null) {
				changed = true;
				Class<? extends Activity> cls = appActivity(next.intent);
				if (cls == null) {
					external.add(next.intent);
				} else {
					// The caller is paused before the new activity is set up and stopped after it,
					// in the order Android uses.
					ActivityController<? extends Activity> caller = stack.peek();
					caller.pause();
					// end() delivers a result only for a recorded code of 0 or more.
					requestCodes.put(show(Robolectric.buildActivity(cls, next.intent)), next.requestCode);
					caller.stop();
				}
			}
			// Iterates over a copy because end() removes from stack, and ArrayDeque's iterator
			// would throw ConcurrentModificationException.
			for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(stack)) {
				if (c.get().isFinishing()) {
					changed = true;
					end(c);
				}
			}
		}
	}

	private ActivityController<? extends Activity> show(ActivityController<? extends Activity> controller) {
		// The controller is pushed before setup, so the new activity is already top while it sets
		// up, and its own start requests are read on the next pass.
		stack.push(controller);
		controller.setup();
		shown.add(controller.get());
		return controller;
	}

	/** Ends a finished activity; its caller, if on top again, gets its result and resumes. */
	private void end(ActivityController<? extends Activity> c) {
		// Only the top activity is resumed, so only it is paused here; the ones below were paused
		// and stopped when they were covered.
		boolean wasTop = c == stack.peek();
		stack.remove(c);
		Activity done = c.get();
		if (wasTop) {
			c.pause();
		}
		c.stop().destroy();
		ActivityController<? extends Activity> caller = stack.peek();
		if (wasTop && caller != null && !caller.get().isFinishing()) {
			// the app targets SDK 29, so Android hands the result over before onRestart/onStart
			Integer requestCode = requestCodes.remove(c);
			// The launched activity has no recorded code, and codes below 0 are skipped.
			if (requestCode != null && requestCode >= 0) {
				shadowOf(caller.get()).callOnActivityResult(requestCode, shadowOf(done).getResultCode(),
						shadowOf(done).getResultIntent());
			}
			caller.restart();
			caller.resume();
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> appActivity(Intent intent) {
		// Implicit intents and intents for other packages return null and go to external.
		if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Ends every activity and the connection, and stops the stand-in. */
	@Override
	public void close() {
		try {
			while (!stack.isEmpty()) {
				stack.pop().pause().stop().destroy();
			}
			ConnectDR.destroy();
			AbstractServiceManager.stopAll();
		} catch (Exception e) {
			throw new AssertionError(e);
		} finally {
			// The recorder is stopped even when the app's teardown throws.
			recorder.stop();
		}
	}

	/** The system's record of the task's top activity, which the app reads (ActivityManager.getRunningTasks). */
	private void recordTopTask() {
		List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<android.app.ActivityManager.RunningTaskInfo>();
		if (top() != null) {
			// One task whose topActivity is the current top, or an empty list once no activity
			// remains.
			tasks.add(new android.app.ActivityManager.RunningTaskInfo());
			tasks.get(0).topActivity = top().getComponentName();
		}
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}
}
