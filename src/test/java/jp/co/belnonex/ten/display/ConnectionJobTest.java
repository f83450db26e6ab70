/*
 * Runs the whole app through AppHost from its first start to the recordings screen. Each test then
 * changes what the recorder answers, or whether it runs at all, and checks the dialog texts the
 * app shows and the commands the recorder logged. Dialog contents are compared as the ordered
 * texts of the dialog window: title, message, then the button labels. Each test owns one AppHost
 * on a fresh temporary folder, closed by try-with-resources. The Wi-Fi Direct test changes
 * process-wide state, namely the settings' debug flag and Build.VERSION.SDK_INT, and restores both
 * in a finally block.
 */
package jp.co.belnonex.ten.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import jp.co.belnonex.ten.AppHost;
import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.constants.Const.CmdId;
import jp.co.belnonex.ten.api.constants.Const.ResultCode;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;

/** The link to the DR: keep-alive, its loss and reconnection, and Wi-Fi Direct, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobTest {
	/**
	 * Gives each test a new, empty folder as AppHost's root, so no files carry over between tests.
	 */
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void keepAliveAndPushedResultsShowTheirDialogs() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			host.firstRunToRecordings();
			// Queues NG_NO_SD_NO_FILE as the answer to the next DRIVE_COND, so the first
			// keep-alive after the recordings load fails with that code.
			host.recorder.answerNext(CmdId.DRIVE_COND, ResultCode.NG_NO_SD_NO_FILE);
			AlertDialog dialog = host.runUntilDialog(8000);
			assertEquals(Arrays.asList(text(R.string.str_ng_title_connect_error), text(R.string.str_ng_no_sd_no_file),
					text(R.string.str_ok)), AppHost.texts(dialog.getWindow().getDecorView()));
			// The log must hold a DRIVE_COND with argument 00, which ties the dialog to a
			// keep-alive.
			assertTrue(host.recorder.received().contains("DRIVE_COND 00"));
			host.click(dialog, AlertDialog.BUTTON_POSITIVE);

			// A disconnect the recorder pushes without being asked brings a dialog with Quit and
			// Reconnect, not the single OK of the keep-alive error.
			host.recorder.pushDisconnect(ResultCode.NG_DISCONNECT);
			dialog = host.runUntilDialog(3000);
			assertEquals(Arrays.asList(text(R.string.str_ng_title_connect_error), text(R.string.str_ng_disconnect),
					text(R.string.str_quit), text(R.string.str_reconnect)), AppHost.texts(dialog.getWindow().getDecorView()));
		}
	}

	@Test
	public void standInGoneShowsConnectionErrorAndReconnectConnectsAgain() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			host.firstRunToRecordings();
			host.run(3000); // the recordings and thumbnails are in
			org.robolectric.shadows.ShadowLog.stream = System.out;
			System.out.println("STOPPING " + host.shown + " " + ((jp.co.belnonex.ten.common.display.AbstractActivity) host.top()).getFragment() + " " + ((jp.co.belnonex.ten.common.display.AbstractActivity) host.top()).getFragment().getActivity());
			// With the recorder gone, the app has to find the lost link by itself, so the test
			// allows 12 s for the connection-error dialog.
			host.recorder.stop();
			System.out.println("STOPPED");
			AlertDialog dialog = host.runUntilDialog(12000);
			assertEquals(Arrays.asList(text(R.string.str_ng_title_connect_error), text(R.string.str_ng_msg_connect_error),
					text(R.string.str_quit), text(R.string.str_reconnect)), AppHost.texts(dialog.getWindow().getDecorView()));
			// ConnectDR's static state is checked as well, so the error must also have ended the
			// connection, not just shown a dialog.
			assertFalse(ConnectDR.isConnected());

			// The recorder is back on both ports from the app's settings before Reconnect is
			// pressed, so the app's first attempt can succeed.
			host.recorder.start(AppHost.setting("socket_port1"), AppHost.setting("socket_port2"));
			// Only commands logged after this index count, so keep-alives from before the loss are
			// left out.
			int before = host.recorder.received().size();
			host.click(dialog, AlertDialog.BUTTON_POSITIVE);
			host.runUntil("the keep-alive again", 8000, () -> host.recorder.received().lastIndexOf("DRIVE_COND 00") > before);
			List<String> again = host.recorder.received().subList(before, host.recorder.received().size());
			// The new session must open with CONNECT carrying the password in hex; the list's text
			// is the failure message.
			assertTrue(again.toString(), again.get(0).startsWith("CONNECT " + hex(AppHost.PASSWORD)));
			assertTrue(ConnectDR.isConnected());
		}
	}

	/**
	 * Wi-Fi Direct as on a device of API 28, where the connection broadcast is sticky and drives
	 * WiFiDirectReceiver, with the app's settings out of debug mode.
	 */
	@Test
	public void p2pBroadcastsConnectToTheGroupOwnerAndLosingTheLinkOpensDcv001() throws Exception {
		Field field = SettingProperties.class.getDeclaredField("props");
		field.setAccessible(true);
		// Loads the settings from the assets first, so the reflected props field holds the
		// Properties that get changed and later restored.
		SettingProperties.getInstance().initialize(app.getAssets());
		Properties settings = (Properties) field.get(SettingProperties.getInstance());
		String debug = settings.getProperty("application.mode.debug");
		int sdk = Build.VERSION.SDK_INT;
		settings.setProperty("application.mode.debug", "0");
		WiFiDirectReceiver.getInstance().setDebugMode(false); // as in a new process
		// Robolectric's helper overwrites the static final SDK_INT, so any version checks in the
		// app take their API 28 branches for this test.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
		try (AppHost host = new AppHost(tmp.getRoot())) {
			// Sent before the first run. A sticky broadcast is kept and handed to each receiver
			// that registers for it later, so WiFiDirectReceiver sees the connection as soon as it
			// is registered.
			app.sendStickyBroadcast(p2p(true));
			host.firstRunToRecordings();
			// The address and network name come from the extras that p2p(true) builds.
			assertEquals("127.0.0.1", WiFiDirectReceiver.getInstance().getHostAddress());
			assertEquals("DIRECT-ab-Recorder", WiFiDirectReceiver.getInstance().getSsid());
			assertTrue(host.recorder.received().get(0).startsWith("CONNECT "));

			// The new sticky broadcast replaces the first one and reports the group gone.
			app.sendStickyBroadcast(p2p(false));
			AlertDialog dialog = host.runUntilDialog(3000);
			assertEquals(text(R.string.dcv001_rmk_001), AppHost.texts(dialog.getWindow().getDecorView()).get(0));
			assertFalse(WiFiDirectReceiver.getInstance().isConnected());
			host.click(dialog, AlertDialog.BUTTON_POSITIVE);
			// host.external records the intents that leave the app; the positive button must open
			// the system's Wi-Fi settings.
			assertEquals(Settings.ACTION_WIFI_SETTINGS, host.external.get(0).getAction());
		} finally {
			// Restores the process-wide values so later tests in the same run start from the
			// assets' settings and the real SDK level.
			settings.setProperty("application.mode.debug", debug);
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	/** The system's P2P connection broadcast: connected to a group owner on 127.0.0.1, or not. */
	private static Intent p2p(boolean connected) throws Exception {
		// The NetworkInfo's detailed state and its connected flag both follow the argument.
		NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, connected);
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = connected;
		info.groupOwnerAddress = connected ? InetAddress.getByName("127.0.0.1") : null;
		WifiP2pGroup group = new WifiP2pGroup();
		group.setNetworkName("DIRECT-ab-Recorder");
		return new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
				.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)
				.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info)
				.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group);
	}

	private String text(int id) {
		return app.getString(id);
	}

	/**
	 * Turns each byte of the string, in the platform charset, into two uppercase hex digits; "ab"
	 * gives "6162".
	 */
	private static String hex(String s) {
		StringBuilder out = new StringBuilder();
		for (byte b : s.getBytes()) {
			out.append(String.format("%02X", b));
		}
		return out.toString();
	}

	@Test
	public void aScreenMadeAgainFromItsSavedStateStillShowsTheKeepAliveDialogs() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			host.firstRunToRecordings();
			// The top activity is destroyed and rebuilt from its saved state before the keep-alive
			// fails, so the rebuilt screen must show the dialog.
			host.recreateTop();
			host.recorder.answerNext(CmdId.DRIVE_COND, ResultCode.NG_NO_SD_NO_FILE);
			AlertDialog dialog = host.runUntilDialog(8000);
			assertEquals(Arrays.asList(text(R.string.str_ng_title_connect_error), text(R.string.str_ng_no_sd_no_file),
					text(R.string.str_ok)), AppHost.texts(dialog.getWindow().getDecorView()));
		}
	}
}
