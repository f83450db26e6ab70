/*
 * Opens the live camera screen from the recordings drawer and plays its stream in place of a
 * decoder. The test registers the live URL with Robolectric's media player and hands a prepared
 * player to the VideoView's listener. It then toggles the grid overlay and closes the screen, and
 * checks in the recorder's log that RTSP mode was switched on and later off.
 */
package jp.co.belnonex.ten.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.co.belnonex.ten.AppHost;
import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.Dcv011Activity;

/** The live camera (Dcv011), opened from the recordings' drawer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobTest {
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void liveViewStartsRtspPlaysTogglesTheGridAndEndsRtsp() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			// Drawer item 1 is the entry that opens Dcv011Activity.
			host.chooseInDrawer(host.firstRunToRecordings(), 1);
			Dcv011Activity live = host.runUntilShown(Dcv011Activity.class, 5000);

			// The DR switched to RTSP, the app plays the live URL; the host's media player prepares it.
			VideoView video = live.findViewById(R.id.video_view);
			// The shadow's URI stays null until the app sets the stream on the view.
			host.runUntil("the stream", 5000, () -> shadowOf(video).getVideoURIString() != null);
			String url = SettingProperties.getInstance().getString("live_camera_rtsp_url");
			assertEquals(url, shadowOf(video).getVideoURIString());
			// ShadowMediaPlayer prepares only data sources with registered media info; here the
			// stream is given 60 s.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(url);
			player.prepare();
			shadowOf(video).getOnPreparedListener().onPrepared(player);
			// Only the app's OnPreparedListener starts the player, so this checks that it does.
			assertTrue(player.isPlaying());

			View grid = live.findViewById(R.id.grid_line);
			// The grid starts fully transparent, and each tap on btn_grid_view flips its alpha
			// between 0 and 1.
			assertEquals(0f, grid.getAlpha(), 0f);
			host.click(live.findViewById(R.id.btn_grid_view));
			assertEquals(1f, grid.getAlpha(), 0f);
			host.click(live.findViewById(R.id.btn_grid_view));
			assertEquals(0f, grid.getAlpha(), 0f);

			// Closing ends RTSP mode; the simple restart takes the app back to the recordings.
			host.click(live.findViewById(R.id.btn_close));
			host.runUntilShown(Dcv000Activity.class, 10000);
			List<String> received = host.recorder.received();
			int start = received.indexOf("CHANGE_RTSP_MODE 00");
			// indexOf finds the first of each command, so the first 01 must follow the first 00.
			assertTrue(received.toString(), start >= 0 && received.indexOf("CHANGE_RTSP_MODE 01") > start);
		}
	}
}
