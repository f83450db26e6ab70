/*
 * Drives the app's real activities under Robolectric through AppHost, which runs them over a
 * temporary folder with a DriveRecorder stub (host.recorder) serving a card (host.card). The
 * host's run and runUntil helpers advance the app until a screen, a dialog or a condition appears
 * within a time limit. Each test checks what is shown, the AppSettingEntity stored through
 * AppSettingDao, and the commands the stub logged. Every test opens the host in
 * try-with-resources, so it is closed even when an assertion fails.
 */
package jp.co.belnonex.ten.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import jp.co.belnonex.ten.AppHost;
import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.Dcv012Activity;
import jp.co.belnonex.ten.display.activity.Dcv013Activity;
import jp.co.belnonex.ten.display.activity.MainActivity;
import stubs.recorder.SampleCard;

/** The connection jobs from the start: first run, licence, how-to, connect, password, drawer. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void firstRunAsksPermissionShowsLicenceAndHowToThenConnects() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			MainActivity main = host.launch();
			host.step();
			// the app's own prompt, then the system's request, which the user grants
			host.click(host.alertDialog(), AlertDialog.BUTTON_POSITIVE);
			// The shadow keeps the last permission request; after granting, its own request code
			// and permissions are passed back to the activity by hand.
			PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
			assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
			host.grantPermissions();
			main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
					new int[] { PackageManager.PERMISSION_GRANTED });
			host.pauseAndResumeTop();

			// The first run stores defaults: the host's password and this time zone.
			AppSettingEntity defaults = new AppSettingDao(main).select();
			assertEquals(AppHost.PASSWORD, defaults.getPassword());
			assertEquals("America/Los_Angeles", defaults.getTimezone());

			Dcv013Activity licence = host.runUntilShown(Dcv013Activity.class, 5000);
			assertTrue(((TextView) licence.findViewById(R.id.lbl_license)).getText().toString()
					.contains("License Agreement"));
			View agree = licence.findViewById(R.id.btn_agree);
			// Agree stays disabled until the licence has been scrolled to its end.
			assertFalse(agree.isEnabled());
			host.scrollToEnd(licence.findViewById(R.id.scroll_view));
			assertTrue(agree.isEnabled());
			host.click(agree);

			Dcv012Activity howTo = host.runUntilShown(Dcv012Activity.class, 5000);
			ViewPager pager = (ViewPager) howTo.findViewById(R.id.pager);
			// Four pages: next from page 0 shows prev, and prev returns to page 0. Three more
			// nexts then reach the last page, where next is gone and got-it leads on.
			assertEquals(4, pager.getAdapter().getCount());
			host.click(howTo.findViewById(R.id.btn_next));
			assertEquals(View.VISIBLE, howTo.findViewById(R.id.btn_prev).getVisibility());
			host.click(howTo.findViewById(R.id.btn_prev));
			assertEquals(0, pager.getCurrentItem());
			for (int page = 1; page < 4; page++) {
				host.click(howTo.findViewById(R.id.btn_next));
			}
			assertEquals(View.GONE, howTo.findViewById(R.id.btn_next).getVisibility());
			host.click(howTo.findViewById(R.id.btn_got_it));

			host.runUntilShown(Dcv000Activity.class, 20000);
			AppSettingEntity stored = new AppSettingDao(main).select();
			// Agreeing and finishing the how-to store both flags as true.
			assertTrue(stored.getUndispLicense());
			assertTrue(stored.getUndispHowTo());
			// The first command the stub received is CONNECT with this password field; only its
			// first 24 characters are compared.
			assertEquals("CONNECT 3132333435363738", host.recorder.received().get(0).substring(0, 24));
			// After connecting, the app sends the DRIVE_COND keep-alive.
			host.runUntil("the keep-alive", 5000, () -> host.recorder.received().contains("DRIVE_COND 00"));
		}
	}

	@Test
	public void cancelOnTheLicenceAsksAndEndsTheApp() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			// Permission is granted before launch, so no prompt comes ahead of the licence.
			host.grantPermissions();
			host.launch();
			Dcv013Activity licence = host.runUntilShown(Dcv013Activity.class, 5000);
			host.click(licence.findViewById(R.id.btn_cancel));
			// The confirmation's positive button ends the app: no activity is left on top, and
			// nothing was sent to the stub.
			host.click(host.runUntilDialog(1000), AlertDialog.BUTTON_POSITIVE);
			host.runUntil("the app to end", 2000, () -> host.top() == null);
			assertTrue(host.recorder.received().isEmpty());
		}
	}

	@Test
	public void wrongPasswordOpensTheDialogWhichRefusesAnOverLongOneAndTakesTheRightOne() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			// The card's password differs from the stored default, so the first connect fails and
			// the password dialog opens.
			SampleCard.write(host.card, "87654321");
			host.firstRun();
			AlertDialog dialog = host.runUntilDialog(15000);
			// Seventeen characters are refused without a connect: a new dialog appears, and the
			// stub still holds only the first CONNECT.
			type(dialog, "12345678901234567");
			host.click(dialog, AlertDialog.BUTTON_POSITIVE);
			dialog = host.runUntilDialog(1000);
			assertEquals(1, count(host.recorder.received(), "CONNECT"));

			type(dialog, "87654321");
			host.click(dialog, AlertDialog.BUTTON_POSITIVE);
			host.runUntilShown(Dcv000Activity.class, 15000);
			assertEquals(2, count(host.recorder.received(), "CONNECT"));
			// The right password is stored once the app has run for a while after connecting.
			host.run(500);
			assertEquals("87654321", new AppSettingDao(host.top()).select().getPassword());
		}
	}

	@Test
	public void reconnectDialogWhenTheRecorderIsDownConnectsOnceItIsBack() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			// With the stub down, the connect fails and the dialog offers reconnect or quit.
			host.recorder.stop();
			host.firstRun();
			AlertDialog dialog = host.runUntilDialog(15000);
			assertEquals(host.top().getString(R.string.str_reconnect), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			assertEquals(host.top().getString(R.string.str_quit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

			// Restarting the stub on the same ports lets the reconnect button succeed.
			host.recorder.start(AppHost.setting("socket_port1"), AppHost.setting("socket_port2"));
			host.click(dialog, AlertDialog.BUTTON_POSITIVE);
			host.runUntilShown(Dcv000Activity.class, 15000);
			assertTrue(host.recorder.received().get(0).startsWith("CONNECT 3132333435363738"));
		}
	}

	@Test
	public void drawerEntryOpensItsScreen() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv000Activity recordings = host.firstRunToRecordings();
			// Drawer entry 4 opens the licence for reading only, with OK shown and agree hidden;
			// OK returns to the recordings and leaves no dialog open.
			host.chooseInDrawer(recordings, 4);
			Dcv013Activity licence = host.runUntilShown(Dcv013Activity.class, 2000);
			assertEquals(View.VISIBLE, licence.findViewById(R.id.btn_ok).getVisibility());
			assertEquals(View.GONE, licence.findViewById(R.id.btn_agree).getVisibility());
			host.click(licence.findViewById(R.id.btn_ok));
			assertNotNull(host.runUntilShown(Dcv000Activity.class, 2000));
			assertNull(AppHost.alertDialog());
		}
	}

	private static void type(AlertDialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.edittxt_dcv000_dialog_password)).setText(text);
	}

	private static int count(List<String> commands, String name) {
		int n = 0;
		for (String command : commands) {
			// The trailing space makes the name match as a whole word, so a command whose name
			// merely begins with it is not counted.
			n += command.startsWith(name + " ") ? 1 : 0;
		}
		return n;
	}
}
