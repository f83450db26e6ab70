package jp.co.belnonex.ten.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import jp.co.belnonex.ten.AppHost;
import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.Dcv005Activity;
import jp.co.belnonex.ten.display.activity.Dcv005ActivityFull;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.view.custom.FtenCustomVideoViewPagerAdapter;
import jp.co.belnonex.ten.display.view.custom.FtenCustomViewPager;

/**
 * Playing a recording (Dcv005), full screen (Dcv005Full), save and share (Dcv009), from the start
 * as a user goes, against the drive recorder stand-in. Robolectric has no decoder or media scanner,
 * so the test does their part: it prepares each movie, moves its position as it plays, hands out its
 * frames, and completes the scans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerJobTest.MediaScanner.class)
public class PlayerJobTest {
	/** A trip's first recording on the sample card: 10 s, GPS moving north-west, 30 km/h + 1 km/h a second. */
	private static final String MOVIE = "231114120000_0001";
	/**
	 * 10 s in ms, matching the movie.
	 */
	private static final int DURATION = 10000;
	/** How far a movie plays on while the app runs one step. */
	private static final int TICK = 100;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void metadataMovesTheLabelsAndTheMarkerAsTheMoviePlays() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv005Activity player = openPlayer(host);
			GoogleMap map = map(host, player);
			VideoView video = prepare(host, videoView(player));
			assertTrue(video.isPlaying());
			// Speeds are shown in mph with the fraction dropped: 30 km/h is about 18.6 mph, shown
			// as 18.
			assertEquals("12:00 PM", text(player, R.id.txt_time_value));
			assertEquals("mph", text(player, R.id.txt_speed_unit));
			assertEquals("18", text(player, R.id.txt_speed_value)); // 30 km/h
			assertEquals("0.030", text(player, R.id.txt_motion_value));

			// Positions at .6 s keep a TICK either side within the same whole second: 3500 to 3700
			// ms all give 30 + 3 = 33 km/h.
			play(host, player, video, 3600, "20"); // 33 km/h
			MarkerOptions at3 = marker(map);
			assertEquals(34.13375, at3.getPosition().latitude, 1e-6);
			assertEquals(-118.291861, at3.getPosition().longitude, 1e-6);
			// The camera follows the marker.
			assertEquals(at3.getPosition(), map.getCameraPosition().target);
			// North at 3.6 s, north-west at 6.6 s, as the track turns.
			assertEquals(R.drawable.parts_map_on_direction_n, at3.getIcon().getResourceId());

			play(host, player, video, 6600, "22"); // 36 km/h
			MarkerOptions at6 = marker(map);
			assertTrue(at6.getPosition().latitude > at3.getPosition().latitude);
			assertTrue(at6.getPosition().longitude < at3.getPosition().longitude);
			assertEquals(R.drawable.parts_map_on_direction_nw, at6.getIcon().getResourceId());
		}
	}

	@Test
	public void fullScreenAndBackKeepThePosition() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv005Activity player = openPlayer(host);
			VideoView video = prepare(host, videoView(player));
			play(host, player, video, 4600, "21");

			host.click(player.findViewById(R.id.btn_movie_maximize));
			Dcv005ActivityFull full = host.runUntilShown(Dcv005ActivityFull.class, 5000);
			VideoView fullVideo = prepare(host, (VideoView) full.findViewById(R.id.video_view));
			// Full screen starts at the small player's position, within one TICK.
			assertEquals(4600, fullVideo.getCurrentPosition(), TICK);
			assertTrue(fullVideo.isPlaying());
			// A seek in full screen must carry back to the small player on close.
			fullVideo.seekTo(8700);

			host.click(full.findViewById(R.id.btn_close));
			assertSame(player, host.top());
			// 8.7 s gives 30 + 8 = 38 km/h, about 23.6 mph.
			assertEquals("23", text(player, R.id.txt_speed_value)); // 38 km/h
			video = prepare(host, videoView(player));
			assertEquals(8700, video.getCurrentPosition(), TICK);
			assertTrue(video.isPlaying());
			// The seek bar holds the position in ms exactly.
			assertEquals(8700, ((SeekBar) player.findViewById(R.id.seek_movie)).getProgress());
		}
	}

	/**
	 * Native graphics draw real pixels and encode a real JPEG, so the saved photo can be checked.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savingAPhotoWritesTheFrameWithItsOverlay() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv005Activity player = openPlayer(host);
			VideoView video = prepare(host, videoView(player));
			play(host, player, video, 3600, "20");
			Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.BLUE);
			// Frame times are in microseconds: 3600 ms is 3,600,000 µs.
			ShadowMediaMetadataRetriever.addFrame(shadowOf(video).getVideoURIString(), 3600 * 1000L, frame);

			shadowOf(player).clickMenuItem(R.id.menu_save);
			AlertDialog options = host.runUntilDialog(2000);
			host.click(options.findViewById(R.id.radio_photo));
			host.click(options.findViewById(R.id.sw_time));
			host.click(options.findViewById(R.id.sw_speed));
			host.click(options, AlertDialog.BUTTON_POSITIVE);

			// The report is any dialog other than the options one.
			host.runUntil("the report", 3000, () -> AppHost.alertDialog() != null && AppHost.alertDialog() != options);
			assertTrue(AppHost.texts(AppHost.alertDialog().getWindow().getDecorView()).contains("Save completed."));
			File[] saved = new File(Environment.getExternalStorageDirectory(), AppHost.settingText("save.external.storage.dir")).listFiles();
			// Exactly one file: the photo, and nothing else.
			assertEquals(1, saved.length);
			assertTrue(saved[0].getName().endsWith("_" + MOVIE + "_snapshot.jpg"));
			byte[] jpeg = Files.readAllBytes(saved[0].toPath());
			// Every JPEG starts with the bytes FF D8.
			assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
			Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			assertEquals(640, photo.getWidth());
			// Near the top, the frame's blue shows unchanged.
			assertTrue(Color.blue(photo.getPixel(320, 20)) > 230);
			// the overlay: a half-dark band along the bottom, with white text on it
			assertTrue(Color.blue(photo.getPixel(4, 330)) < 160);
			// Counts near-white pixels in the bottom 60 rows (y 300 to 359), where the overlay
			// text is.
			int white = 0;
			for (int x = 0; x < 640; x++)
				for (int y = 300; y < 360; y++)
					if (Color.red(photo.getPixel(x, y)) > 200 && Color.green(photo.getPixel(x, y)) > 200)
						white++;
			assertTrue(white > 50);
		}
	}

	@Test
	public void sharingSendsTheFileToTheChosenApp() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv005Activity player = openPlayer(host);
			prepare(host, videoView(player));
			// the host's part: the media store, and two apps that take videos, one of them listed for sharing
			MediaRows media = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
			// The first package in share_apps_video is listed; the other one takes videos but is
			// not listed.
			ComponentName listed = shareTarget(player, AppHost.settingText("share_apps_video").split(",")[0]);
			shareTarget(player, "org.example.other");

			shadowOf(player).clickMenuItem(R.id.menu_share);
			AlertDialog options = host.runUntilDialog(2000);
			host.click(options, AlertDialog.BUTTON_POSITIVE); // Video, as offered

			host.runUntil("the chooser", 3000, () -> AppHost.alertDialog() != null && AppHost.alertDialog() != options);
			ListView apps = AppHost.alertDialog().getListView();
			// Only the listed app is offered.
			assertEquals(1, apps.getCount());
			apps.performItemClick(apps.getChildAt(0), 0, 0);
			// Lets the send intent go out.
			host.step();

			// The last intent that left the app is the share.
			Intent sent = host.external.get(host.external.size() - 1);
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(listed, sent.getComponent());
			assertEquals("video/mp4", sent.getType());
			Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
			// Dropping the trailing row id leaves the base URI, e.g. ".../media/0" becomes
			// ".../media".
			assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Uri.parse(stream.toString().replaceAll("/\\d+$", "")));
			// The row id is the index into rows, as MediaRows.insert hands it out.
			File file = new File(media.rows.get((int) ContentUris.parseId(stream)).getAsString(MediaStore.MediaColumns.DATA));
			assertTrue(file.getName().endsWith("_" + MOVIE + ".MP4"));
			// The shared file is a byte-for-byte copy of the movie on the card.
			assertArrayEquals(Files.readAllBytes(new File(host.card, MOVIE + ".MP4").toPath()), Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void lyingFlatKeepsTheFullScreenInLandscape() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv005Activity player = openPlayer(host);
			prepare(host, videoView(player));
			SensorManager sensors = (SensorManager) player.getSystemService(Context.SENSOR_SERVICE);
			Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
			// Added before full screen opens, so the screen can find it when it registers its
			// listener.
			shadowOf(sensors).addSensor(accelerometer);
			host.click(player.findViewById(R.id.btn_movie_maximize));
			Dcv005ActivityFull full = host.runUntilShown(Dcv005ActivityFull.class, 5000);
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, full.getRequestedOrientation());

			// the phone held sideways, then laid on the table
			for (float[] gravity : new float[][] { { 9.8f, 0, 0 }, { 0, 0, 9.8f } }) {
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
				host.step();
			}
			// Lying flat does not turn the screen back from landscape.
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, full.getRequestedOrientation());
		}
	}

	/** From the start as a user goes: the first run, then a tap on the recording's row in the trips. */
	private static Dcv005Activity openPlayer(AppHost host) {
		Dcv000Activity recordings = host.firstRunToRecordings();
		ExpandableListView trips = (ExpandableListView) recordings.findViewById(R.id.expandablelv_allvideolist);
		host.runUntil("the trips", 10000, () -> trips.getExpandableListAdapter() != null);
		ExpandableListAdapter rows = trips.getExpandableListAdapter();
		for (int g = 0; g < rows.getGroupCount(); g++) {
			for (int c = 0; c < rows.getChildrenCount(g); c++) {
				Dcv000RowData row = (Dcv000RowData) rows.getChild(g, c);
				if (!row.isExistChild() && MOVIE.equals(row.getArData().getPictureName())) {
					trips.expandGroup(g);
					int at = trips.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					// Scrolling the row into view and laying it out first gives getChildAt a view
					// for it, counted from the first visible row.
					trips.setSelection(at);
					host.step();
					trips.performItemClick(trips.getChildAt(at - trips.getFirstVisiblePosition()), at, trips.getItemIdAtPosition(at));
					return host.runUntilShown(Dcv005Activity.class, 30000);
				}
			}
		}
		// Reached only when no row names MOVIE.
		throw new AssertionError(MOVIE + " is not in the trips");
	}

	/** The player's video view on the pager's current page. */
	private static VideoView videoView(Dcv005Activity player) {
		FtenCustomViewPager pager = (FtenCustomViewPager) player.findViewById(R.id.pager_video);
		return ((FtenCustomVideoViewPagerAdapter) pager.getAdapter()).getVideoView(pager.getCurrentItem());
	}

	/**
	 * The decoder's part: the movie set on the view is prepared, and what the app then does to the
	 * prepared player (seek, start, pause) shows on the view.
	 */
	private static VideoView prepare(AppHost host, VideoView view) throws Exception {
		ShadowVideoView shadow = shadowOf(view);
		shadow.setDuration(DURATION);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shadow.getVideoURIString()), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(shadow.getVideoURIString());
		mp.prepare();
		shadow.getOnPreparedListener().onPrepared(mp);
		// Lets the seek posted by the prepared player complete before its position is read.
		shadowOf(Looper.getMainLooper()).idle(); // the player's seek completes
		// ShadowVideoView does not follow the player, so the player's position and state are
		// copied onto the view.
		view.seekTo(mp.getCurrentPosition());
		if (mp.isPlaying())
			view.start();
		host.step();
		return view;
	}

	/** The movie plays on to ms; the app shows it within a tick of its sync task. */
	private static void play(AppHost host, Dcv005Activity player, VideoView video, int ms, String speed) {
		video.seekTo(ms);
		host.runUntil("speed " + speed + " at " + ms, 5000, () -> speed.equals(text(player, R.id.txt_speed_value)));
	}

	private static GoogleMap map(AppHost host, Dcv005Activity player) {
		// An array lets the callback lambda set the result.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) player.getFragment().getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		// getMapAsync calls back later; without this step map[0] stays null.
		host.step();
		return map[0];
	}

	private static MarkerOptions marker(GoogleMap map) {
		List<MarkerOptions> markers = map.getMarkers();
		// Exactly one marker, the current position.
		assertEquals(1, markers.size());
		return markers.get(0);
	}

	private static String text(Dcv005Activity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/** An installed app that takes ACTION_SEND of videos. */
	private static ComponentName shareTarget(Context context, String pkg) throws Exception {
		ComponentName target = new ComponentName(pkg, pkg + ".Share");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(target);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("video/*");
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(target, filter);
		return target;
	}

	/** The media store's part, as the system keeps it for an app with legacy storage: each row as given, under its index. */
	public static class MediaRows extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// A copy, so a later change by the caller does not alter the stored row.
			rows.add(new ContentValues(values));
			// Ids are indexes: the first row gets 0.
			return ContentUris.withAppendedId(uri, rows.size() - 1);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The media scanner's part: each file is scanned, then the caller is told, on the main looper. */
	@Implements(MediaScannerConnection.class)
	public static class MediaScanner {
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
				MediaScannerConnection.OnScanCompletedListener callback) {
			// One callback per path, posted so it runs later on the main thread, not inside
			// scanFile.
			for (String path : paths)
				new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, Uri.fromFile(new File(path))));
		}
	}

	/** The protected G event 3 s into the trip's second file: the player opens on the file before. */
	private static final String G_EVENT = "231114120000_0002";

	@Test
	public void afterAPauseTheNextFileStartsFromItsBeginningAndPlays() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv005Activity player = openEvent(host);
			VideoView first = prepare(host, videoView(player));
			play(host, player, first, 4600, "21");
			// After resume the position is kept and playback stays paused until Play.
			host.pauseAndResumeTop(); // the player keeps the position, paused
			first = prepare(host, videoView(player));
			assertFalse(first.isPlaying());
			host.click(player.findViewById(R.id.btn_movie_play));

			// the first file plays to its end, and the player goes on into the event's file
			shadowOf(first).getOnCompletionListener().onCompletion(null);
			host.step();
			VideoView second = prepare(host, videoView(player));
			assertTrue(shadowOf(second).getVideoURIString().endsWith(G_EVENT + ".MP4"));
			// The second file starts from its start, within one TICK.
			assertEquals(0, second.getCurrentPosition(), TICK);
			assertTrue(second.isPlaying());
		}
	}

	@Test
	public void fullScreenWithNoStoredRowGoesBack() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv005Activity player = openPlayer(host);
			prepare(host, videoView(player));
			// the rows stored for this network are gone meanwhile
			new MovieInfoDao(player).delete("ssid = ?", new String[] { WiFiDirectReceiver.getInstance().getSsid() });

			host.click(player.findViewById(R.id.btn_movie_maximize));
			Dcv005ActivityFull full = host.runUntilShown(Dcv005ActivityFull.class, 5000);
			host.back();
			full.onBackPressed(); // the key's release
			host.step();
			// Back from full screen returns to the same player even with no stored row.
			assertSame(player, host.top());
		}
	}

	@Test
	public void theNeighbouringMovieWithNoStoredRowIsStoredAndShown() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv005Activity player = openPlayer(host);
			prepare(host, videoView(player));
			// the rows stored for this network are gone meanwhile
			MovieInfoDao dao = new MovieInfoDao(player);
			String[] ssid = new String[] { WiFiDirectReceiver.getInstance().getSsid() };
			// Deletes every row stored for this network, so Next finds no stored row for the
			// neighbour.
			dao.delete("ssid = ?", ssid);

			// the next row is the G event, which plays with the file before it
			host.click(player.findViewById(R.id.btn_next));
			FtenCustomViewPager pager = (FtenCustomViewPager) player.findViewById(R.id.pager_video);
			// Two pages: the G event and the file before it.
			host.runUntil("the event's two files", 15000, () -> pager.getAdapter().getCount() == 2);
			List<MovieInfoEntity> rows = dao.select("ssid = ?", ssid);
			// The neighbour's row is stored again, and only that one.
			assertEquals(1, rows.size());
			assertEquals(G_EVENT, rows.get(0).getPictureName());
			assertTrue(rows.get(0).getFilePathMovie2().endsWith(G_EVENT + ".MP4"));
		}
	}

	/** From the start as a user goes: the first run, then a tap on the G event's row in the events. */
	private static Dcv005Activity openEvent(AppHost host) {
		Dcv000Activity recordings = host.firstRunToRecordings();
		TabHost tabs = recordings.findViewById(R.id.tab_host);
		// Tab 1 lists the events.
		host.click(tabs.getTabWidget().getChildTabViewAt(1));
		ExpandableListView events = recordings.findViewById(R.id.expandablelst_event);
		for (int i = 0; i < events.getCount(); i++) {
			if (G_EVENT.equals(((Dcv000RowData) events.getItemAtPosition(i)).getArData().getPictureName())) {
				// getChildAt counts from the first visible row.
				events.performItemClick(events.getChildAt(i - events.getFirstVisiblePosition()), i, events.getItemIdAtPosition(i));
				return host.runUntilShown(Dcv005Activity.class, 30000);
			}
		}
		throw new AssertionError(G_EVENT + " is not in the events");
	}
}
