/*
 * Calls the result-code checks and the error handler of DRCommunicationErrorHandlerUtils on a
 * running Dcv013 screen. It compares the dialog each call leaves open, read as its texts in order,
 * with the expected title, message and buttons. The host and screen fields are set at the start of
 * the first test and are read by shown and s, which must not run before that. shown steps once,
 * collects the dialog's texts and dismisses the dialog, so that each check starts with no dialog
 * open.
 */
package jp.co.belnonex.ten.display.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.belnonex.ten.AppHost;
import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.display.activity.Dcv013Activity;
import jp.co.belnonex.ten.display.activity.MainActivity;

/** Which dialog each DR result code or error gives: its title, message and buttons. */
@RunWith(RobolectricTestRunner.class)
public class DRCommunicationErrorHandlerUtilsTest {
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();
	private AppHost host;
	private AbstractActivity screen;

	@Test
	public void resultCodesGiveTheirMessagesAndButtons() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			this.host = host;
			// Permissions are granted before launch, so the app reaches Dcv013, which then serves
			// as the screen for every dialog.
			host.grantPermissions();
			host.launch();
			screen = host.runUntilShown(Dcv013Activity.class, 5000);
			String title = s(R.string.str_ng_title_connect_error);
			// code, its message; the keep-alive check offers Reconnect only for -16, -2, -1 (and -12 if asked)
			Object[][] rules = { { -10, R.string.str_ng_no_sd_no_file, false }, { -11, R.string.str_ng_missing_card, false },
					{ -12, R.string.str_ng_data_wrong, false }, { -14, R.string.str_ng_communication, false },
					{ -15, R.string.str_ng_other_terminal_connect, false }, { -16, R.string.str_ng_disconnect, true },
					{ -1, R.string.str_ng_other, true } };
			for (Object[] rule : rules) {
				// The code is boxed as an Integer, so it is unboxed to int and then narrowed;
				// casting the Object straight to byte would fail at run time.
				byte code = (byte) (int) (Integer) rule[0];
				String msg = s((Integer) rule[1]);
				List<String> warn = Arrays.asList(title, msg, s(R.string.str_ok));
				// warn is the one-button form; reconnect is the two-button form, with Quit before
				// Reconnect.
				List<String> reconnect = Arrays.asList(title, msg, s(R.string.str_quit), s(R.string.str_reconnect));
				// With the flag off, the table's third column decides which form the plain check
				// shows; the ReConnect variant shows the two-button form for every code in the
				// table.
				assertEquals("" + code, (Boolean) rule[2] ? reconnect : warn,
						shown(DRCommunicationErrorHandlerUtils.checkResponseResultCode(screen, code, null, null, false)));
				assertEquals("" + code, reconnect,
						shown(DRCommunicationErrorHandlerUtils.checkResponseResultCodeReConnect(screen, code, null, null)));
			}
			// -2 ignores the title and message it is given and shows only its own drive message,
			// with no title line.
			List<String> noTitle = Arrays.asList(s(R.string.str_ng_drive), s(R.string.str_quit), s(R.string.str_reconnect));
			assertEquals(noTitle, shown(DRCommunicationErrorHandlerUtils.checkResponseResultCode(screen, (byte) -2, "T", "M", false)));
			assertEquals(noTitle, shown(DRCommunicationErrorHandlerUtils.checkResponseResultCodeReConnect(screen, (byte) -2, "T", "M")));
			// -12 with the flag on uses the caller's title and message and offers Reconnect.
			assertEquals(Arrays.asList("T", "M", s(R.string.str_quit), s(R.string.str_reconnect)),
					shown(DRCommunicationErrorHandlerUtils.checkResponseResultCode(screen, (byte) -12, "T", "M", true)));
			// Codes 0, 1 and -3 show nothing, and both checks return true.
			for (byte ok : new byte[] { 0, 1, -3 }) {
				assertEquals(Collections.singletonList("passed"),
						shown(DRCommunicationErrorHandlerUtils.checkResponseResultCode(screen, ok, null, null, true)));
				assertEquals(Collections.singletonList("passed"),
						shown(DRCommunicationErrorHandlerUtils.checkResponseResultCodeReConnect(screen, ok, null, null)));
			}

			// errors: a socket failure is a connection error, a failed save has only its title
			DRCommunicationErrorHandlerUtils.handlingError(screen, ErrorCode.ERR_SOCKET_READ, "", null);
			// handlingError returns nothing, so shown gets false and only the dialog's texts are
			// compared.
			assertEquals(Arrays.asList(title, s(R.string.str_ng_msg_connect_error), s(R.string.str_quit), s(R.string.str_reconnect)),
					shown(false));
			DRCommunicationErrorHandlerUtils.handlingError(screen, ErrorCode.ERR_SAVE_FILE, "", null);
			// A failed save shows only its title and the two buttons, with no message line.
			assertEquals(Arrays.asList(s(R.string.str_ng_title_fail_save_file), s(R.string.str_quit), s(R.string.str_reconnect)),
					shown(false));
		}
	}

	@Test
	public void anErrorOfAScreenBehindTheTopOneShowsNoDialog() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			host.grantPermissions();
			MainActivity main = host.launch();
			host.runUntilShown(Dcv013Activity.class, 5000);
			// The error is raised for MainActivity while Dcv013 is on top, and no dialog appears,
			// either on MainActivity or anywhere else.
			DRCommunicationErrorHandlerUtils.handlingError(main, ErrorCode.ERR_SOCKET_READ, "", null);
			host.step();
			assertNull(main.getAlertDialog());
			assertNull(AppHost.alertDialog());
		}
	}

	/** The dialog the check showed, as its texts (then closed), or "passed" if the code passed without one. */
	private List<String> shown(boolean passed) {
		// One step lets the dialog posted by the check appear before it is read.
		host.step();
		AlertDialog dialog = AppHost.alertDialog();
		List<String> texts = dialog == null ? new ArrayList<String>() : AppHost.texts(dialog.getWindow().getDecorView());
		// Dismissing here keeps this dialog from being read by the next check.
		DRCommunicationErrorHandlerUtils.dismissAlertDialog(screen);
		if (passed) {
			texts.add("passed");
		}
		return texts;
	}

	private String s(int id) {
		// Resolves strings through screen, so screen must be set before this is called.
		return screen.getString(id);
	}
}
