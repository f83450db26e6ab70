/*
 * Drives the settings screen Dcv008 and its sub-screens through AppHost, which runs the app under
 * Robolectric against a recorder whose password and received commands the tests can read. Each
 * test builds a fresh AppHost in the temporary folder, runs the first-run path to the recordings,
 * and opens Settings from the drawer with openSettings. Edits are saved through Done and confirmed
 * in dialogs found by dialogSaying. Results are checked in the card's SETINF.DAT, in the
 * recorder's state and in the AppSettingDao row. The records and hex helpers turn raw bytes into
 * hex text, so files and CONNECT commands can be compared as strings.
 */
package jp.co.belnonex.ten.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnonex.ten.AppHost;
import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.Dcv005Activity;
import jp.co.belnonex.ten.display.activity.Dcv007Activity;
import jp.co.belnonex.ten.display.activity.Dcv008Activity;
import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.display.utils.SetinfDatUtils;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueBuzzVol;

/**
 * The DR's settings and the app's settings (Dcv008 with Dcv007 and the sub-screens), reached from the
 * drawer, against the DR stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	/**
	 * Nine ASCII characters: long enough to pass Dcv007's length check, which refuses "short", and
	 * expected back later in CONNECT and in the stored row.
	 */
	private static final String NEW_PASSWORD = "newpass99";

	/**
	 * TemporaryFolder gives each test its own folder, so each AppHost starts with its own card
	 * directory and files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void changedQualityBuzzerAndSubScreenValuesReachTheRecorderThroughGroupDat() throws Exception {
		// try-with-resources closes the host even when an assertion fails.
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv008Activity settings = openSettings(host, host.firstRunToRecordings());
			// Standard quality is checked first, so that the quality of 0 read after the save can
			// only come from choosing high.
			assertTrue(((RadioButton) settings.findViewById(R.id.radio_video_standard)).isChecked());
			host.click(settings.findViewById(R.id.radio_video_high));
			Activity sounds = openSubScreen(host, settings, R.id.btn_sounds);
			assertTrue(((RadioButton) sounds.findViewById(R.id.radio_sound_error_high)).isChecked());
			host.click(sounds.findViewById(R.id.radio_sound_error_off));
			backToSettings(host);
			Activity parking = openSubScreen(host, settings, R.id.btn_parking);
			host.click(parking.findViewById(R.id.radio_surveillance_quick));
			// Quick parking mode asks for confirmation, and the positive button accepts it; the
			// card should then hold rec mode 2.
			host.click(dialogSaying(host, R.string.dcv008_msg_pm_sureillcance_quick), AlertDialog.BUTTON_POSITIVE);
			backToSettings(host);
			// The direction slider is moved to its lowest position, and the save is expected to
			// write 145 for it.
			Activity sensor = openSubScreen(host, settings, R.id.btn_sensitivity);
			((SeekBar) sensor.findViewById(R.id.seek_direction)).setProgress(0);
			backToSettings(host);
			// Adventure progress 9 is expected to be saved as a recording file count of 10, one
			// more than the progress.
			Activity adventure = openSubScreen(host, settings, R.id.btn_adventure);
			((SeekBar) adventure.findViewById(R.id.seek_adventure)).setProgress(9);
			backToSettings(host);

			shadowOf(settings).clickMenuItem(R.id.menu_done);
			// Done asks for confirmation before saving; waiting for the success message below
			// means the card file is written before it is read.
			host.click(dialogSaying(host, R.string.dcv008_msg_confirm_save), AlertDialog.BUTTON_POSITIVE);
			dialogSaying(host, R.string.dcv008_msg_save_success);

			// The card is parsed with SetinfDatUtils, so each field is read back the way the app
			// reads it.
			SetinfDatUtils.SetinfDat card = SetinfDatUtils.load(new FileInputStream(new File(host.card, "SETINF.DAT")));
			assertEquals(0, card.createSettingValueVideoQty().getQuality());
			SettingValueBuzzVol buzzer = card.createSettingValueBuzzVol();
			// The error sound turned off is expected to read as 2, while the untouched operation
			// volume reads 0.
			assertEquals(2, buzzer.getError());
			assertEquals(0, buzzer.getOperation());
			assertEquals(2, card.createSettingValueParkObs().getRecMode());
			assertEquals(145, card.createSettingValueSensor().getDirection()); // -45
			assertEquals(10, card.createSettingValueAdvMode().getRecordingFileCount());
			// Only device settings changed here, so the recorder keeps the password it started
			// with.
			assertEquals(AppHost.PASSWORD, host.recorder.password());
		}
	}

	@Test
	public void newPasswordIsSentAndTheAppReconnectsWithIt() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv008Activity settings = openSettings(host, host.firstRunToRecordings());
			// Quality is changed as well, so that the save after the reconnect can be checked
			// below.
			host.click(settings.findViewById(R.id.radio_video_low));
			host.click(settings.findViewById(R.id.btn_password));
			Dcv007Activity password = host.runUntilShown(Dcv007Activity.class, 2000);
			type(password, AppHost.PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
			// Done is enabled only when the current password matches and both new entries agree
			// and pass the length check.
			assertTrue(password.findViewById(R.id.dcv007_btn_done).isEnabled());
			host.click(password.findViewById(R.id.dcv007_btn_done));
			host.click(dialogSaying(host, R.string.dcv008_msg_confirm_save), AlertDialog.BUTTON_POSITIVE);

			// back on Dcv008 the new password is sent at once, then the app restarts its connection
			long ok = System.currentTimeMillis();
			// Accepting the success dialog sends the new password, and the recorder already holds
			// it when the click returns.
			host.click(dialogSaying(host, R.string.dcv008_msg_save_success), AlertDialog.BUTTON_POSITIVE);
			assertEquals(NEW_PASSWORD, host.recorder.password());
			// the connect screen waits for the recorder's restart without holding up the main thread
			host.runUntilShown(MainActivity.class, 1000);
			host.step();
			// The 5 s bound is measured from just before the success click.
			assertTrue(System.currentTimeMillis() - ok < 5000);
			Dcv000Activity list = host.runUntilShown(Dcv000Activity.class, 40000);
			// The list may take up to 40 s to return, but it must not appear before 13.5 s have
			// passed since the save.
			assertTrue(System.currentTimeMillis() - ok >= 13500);
			List<String> received = host.recorder.received();
			assertTrue(received.contains("DISCONNECT 01"));
			// The last CONNECT, not the first one, must carry the new password in the 19-byte hex
			// form that hex builds.
			assertEquals("CONNECT " + hex(NEW_PASSWORD), lastOf(received, "CONNECT "));
			assertEquals(NEW_PASSWORD, new AppSettingDao(list).select().getPassword());

			settings = openSettings(host, list);
			// Low quality still showing after the reconnect shows that the device change was saved
			// along with the password.
			assertTrue(((RadioButton) settings.findViewById(R.id.radio_video_low)).isChecked());
		}
	}

	@Test
	public void defaultRestoresTheFactoryValuesKeepingThePassword() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv008Activity settings = openSettings(host, host.firstRunToRecordings());
			// A snapshot of the card's records before the reset, keyed by record code.
			Map<Integer, String> before = records(Files.readAllBytes(new File(host.card, "SETINF.DAT").toPath()));
			host.click(settings.findViewById(R.id.btn_default));
			host.click(dialogSaying(host, R.string.dcv008_msg_confirm_return_default), AlertDialog.BUTTON_POSITIVE);
			dialogSaying(host, R.string.dcv008_msg_save_success);

			Map<Integer, String> after = records(Files.readAllBytes(new File(host.card, "SETINF.DAT").toPath()));
			Map<Integer, String> factory;
			// Factory values come from the bundled asset and are parsed the same way as the card.
			try (InputStream in = settings.getAssets().open("default/SETINF.DAT")) {
				byte[] bytes = new byte[in.available()];
				in.read(bytes);
				factory = records(bytes);
			}
			// The card must differ from the factory values at first; otherwise the check after the
			// reset would prove nothing.
			assertFalse(before.entrySet().containsAll(factory.entrySet()));
			assertTrue(after.entrySet().containsAll(factory.entrySet()));
			assertEquals(AppHost.PASSWORD, host.recorder.password());
		}
	}

	@Test
	public void passwordEntriesAreRefusedWithTheirMessages() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv008Activity settings = openSettings(host, host.firstRunToRecordings());
			host.click(settings.findViewById(R.id.btn_password));
			Dcv007Activity password = host.runUntilShown(Dcv007Activity.class, 2000);
			View done = password.findViewById(R.id.dcv007_btn_done);
			TextView wrongCurrent = (TextView) password.findViewById(R.id.txt_current_password_mismatch);
			TextView wrongNew = (TextView) password.findViewById(R.id.txt_current_new_password_mismatch);

			// A wrong current password shows its own error line and keeps Done off.
			type(password, "87654321", NEW_PASSWORD, NEW_PASSWORD);
			assertTrue(wrongCurrent.isShown());
			assertFalse(done.isEnabled());

			// The right current password with a 5-character new one clears the first error and
			// shows the length message on the new-password line.
			type(password, AppHost.PASSWORD, "short", "short");
			assertFalse(wrongCurrent.isShown());
			assertTrue(wrongNew.isShown());
			assertEquals(password.getString(R.string.dcv007_msg_must_input_password_length), wrongNew.getText().toString());
			assertFalse(done.isEnabled());

			// A confirmation that differs by one character puts the mismatch message on that same
			// line, so one TextView carries both errors.
			type(password, AppHost.PASSWORD, NEW_PASSWORD, NEW_PASSWORD + "x");
			assertEquals(password.getString(R.string.dcv007_msg_unmatch_new_password), wrongNew.getText().toString());
			assertFalse(done.isEnabled());
		}
	}

	@Test
	public void speedUnitAndTimeZoneAreStoredAndUsedByTheListAndThePlayer() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv008Activity settings = openSettings(host, host.firstRunToRecordings());
			Spinner speed = (Spinner) settings.findViewById(R.id.spin_speed);
			assertEquals("mph", ((TextView) speed.getSelectedView()).getText().toString());
			// Speed index 1 is expected to store unit 1 and show km/h in the player; time-zone
			// index 6 is expected to store America/New_York.
			speed.setSelection(1);
			((Spinner) settings.findViewById(R.id.spin_timezone)).setSelection(6);
			// One step lets the spinners' selection callbacks run before Done is pressed.
			host.step();

			// no device setting changed: Done closes without sending (RESTART_SIMPLE)
			shadowOf(settings).clickMenuItem(R.id.menu_done);
			// Only the success dialog appears here, with no save confirmation before it.
			host.click(dialogSaying(host, R.string.dcv008_msg_save_success), AlertDialog.BUTTON_POSITIVE);
			Dcv000Activity list = host.runUntilShown(Dcv000Activity.class, 10000);
			AppSettingEntity stored = new AppSettingDao(list).select();
			assertEquals(1, (int) stored.getSpeedUnit());
			assertEquals("America/New_York", stored.getTimezone());
			// The commands are joined so that a single contains check covers every command
			// received.
			assertFalse(String.join(",", host.recorder.received()).contains("SEND_SETTING"));

			// the first trip began at 12:00 in Los Angeles
			host.runUntil("the trips", 20000, () -> AppHost.texts(list.getWindow().getDecorView()).contains("3:00 PM"));
			// Seeing 3:00 PM means the list moved that start three hours ahead, into New York
			// time.
			ExpandableListView trips = (ExpandableListView) list.findViewById(R.id.expandablelv_allvideolist);
			trips.expandGroup(0);
			host.run(500);
			// Flat position 2 of the expanded list is clicked to open a recording in the player.
			trips.performItemClick(trips.getChildAt(2), 2, trips.getItemIdAtPosition(2));
			Dcv005Activity player = host.runUntilShown(Dcv005Activity.class, 20000);
			host.run(500);
			assertEquals("km/h", ((TextView) player.findViewById(R.id.txt_speed_unit)).getText().toString());
		}
	}

	/** Opens Settings from the drawer of the recordings and waits until it shows the DR's values. */
	private static Dcv008Activity openSettings(AppHost host, Activity recordings) {
		// Drawer index 2 opens Settings.
		host.chooseInDrawer(recordings, 2);
		Dcv008Activity settings = host.runUntilShown(Dcv008Activity.class, 5000);
		// A listener on the sounds button is taken as the sign that the recorder's values have
		// loaded; the wait lasts up to 20 s.
		host.runUntil("the settings", 20000, () -> settings.findViewById(R.id.btn_sounds).hasOnClickListeners());
		return settings;
	}

	/** Taps a button of Settings and returns the sub-screen it opens, showing its values. */
	private static Activity openSubScreen(AppHost host, Activity settings, int button) {
		host.click(settings.findViewById(button));
		host.step();
		// Returns whatever activity is on top after one step, without checking its class.
		return host.top();
	}

	/** Back on a sub-screen returns its values to Settings. */
	private static void backToSettings(AppHost host) {
		host.back();
		// Waiting until Dcv008 is shown again makes sure the next tap lands on Settings.
		host.runUntilShown(Dcv008Activity.class, 2000);
	}

	/** Waits for a dialog showing the message and returns it. */
	private static AlertDialog dialogSaying(AppHost host, int message) {
		// The message is read from the application's resources, so it does not depend on which
		// activity shows the dialog.
		String text = RuntimeEnvironment.getApplication().getString(message);
		// Polls for up to 20 s until a dialog is open whose views contain the text.
		host.runUntil(text, 20000, () -> AppHost.alertDialog() != null
				&& AppHost.texts(AppHost.alertDialog().getWindow().getDecorView()).contains(text));
		return AppHost.alertDialog();
	}

	/**
	 * Fills current, new and confirm in that order; the tests assert right after this call, with
	 * no button pressed.
	 */
	private static void type(Activity dcv007, String current, String password, String again) {
		((EditText) dcv007.findViewById(R.id.edttxt_current_password)).setText(current);
		((EditText) dcv007.findViewById(R.id.edttxt_new_password)).setText(password);
		((EditText) dcv007.findViewById(R.id.edttxt_confirm_new_password)).setText(again);
	}

	/** A SETINF.DAT's records (code to its 8 bytes in hex) after the 24-byte header. */
	private static Map<Integer, String> records(byte[] setinf) {
		Map<Integer, String> records = new HashMap<Integer, String>();
		// setinf[8] holds the record count. Record i starts at 24 + 8i, so the third record starts
		// at 40.
		for (int i = 0; i < setinf[8]; i++) {
			int at = 24 + 8 * i;
			StringBuilder hex = new StringBuilder();
			for (int j = 0; j < 8; j++) {
				// Formatting a Byte with %02X adds 256 to negative values, so 0xFF prints as FF
				// and not as a sign-extended value.
				hex.append(String.format("%02X", setinf[at + j]));
			}
			// The key is the first two bytes read big-endian: bytes 01 02 give 258. The stored hex
			// covers all 8 bytes, key included.
			records.put(((setinf[at] & 0xFF) << 8) | (setinf[at + 1] & 0xFF), hex.toString());
		}
		return records;
	}

	/** A password as CONNECT carries it: 19 bytes, zero-padded, in hex. */
	private static String hex(String password) {
		// A password over 19 UTF-8 bytes makes arraycopy throw. For newpass99, nine bytes are
		// copied and ten stay zero, which gives 38 hex digits ending in twenty zeros.
		byte[] field = new byte[19];
		byte[] bytes = password.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, field, 0, bytes.length);
		StringBuilder hex = new StringBuilder();
		for (byte b : field) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	private static String lastOf(List<String> received, String prefix) {
		// Later matches overwrite earlier ones, so the result is the last command with the prefix,
		// or null if there is none.
		String last = null;
		for (String command : received) {
			if (command.startsWith(prefix)) {
				last = command;
			}
		}
		return last;
	}
}
