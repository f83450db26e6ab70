/*
 * Runs the app from its first start to Dcv000 against the sample card, then browses its three
 * tabs, downloads and cancels recordings, and answers the recorder's error codes. Assertions check
 * the lists' adapters, the row views, the cached files and the commands the recorder logged. Rows
 * are found by picture name through a flat-position search, and views are reached by subtracting
 * the first visible position. Downloads are looked for under the app's cache directory, in one
 * folder per command name. One test calls Dcv000Fragment.checkGetMovieStatus directly with built
 * AR and Event objects, to pin the time limits that decide when a neighbouring file is fetched
 * too.
 */
package jp.co.belnonex.ten.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import jp.co.belnonex.ten.AppHost;
import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.AR;
import jp.co.belnonex.ten.api.beans.Event;
import jp.co.belnonex.ten.api.constants.Const.CmdId;
import jp.co.belnonex.ten.api.constants.Const.ResultCode;
import jp.co.belnonex.ten.api.constants.Const.TriggerTypes;
import jp.co.belnonex.ten.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.Dcv005Activity;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv005ExtraValue;
import jp.co.belnonex.ten.display.fragments.Dcv000Fragment;
import jp.co.belnonex.ten.display.fragments.Dcv000Fragment.SelectRowData;
import jp.co.belnonex.ten.display.fragments.Dcv003Fragment;
import jp.co.belnonex.ten.display.utils.Const.GetMovieStatus;
import jp.co.belnonex.ten.display.utils.Const.ListType;
import jp.co.belnonex.ten.display.view.custom.AbstractFtenCustomRowHeader;

/**
 * Browsing the DR's recordings (Dcv000 with its Trips, Events and Adventure tabs) and downloading
 * one, through the app from its start against the stand-in's sample card.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsJobTest {
	/** The G event 3 s into the trip's second file, protected: the file before is wanted too. */
	private static final String G_EVENT = "231114120000_0002", G_EVENT_PREV = "231114120000_0001";
	/**
	 * The event that only the user filter shows, and the one without a registered thumbnail frame.
	 */
	private static final String SW_EVENT = "231114120000_0003";

	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tabsShowTheCardsRowsAndTheEventsFilter() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
			// Registers a frame for G_EVENT's cached thumbnail path before the first run.
			// Robolectric's retriever then returns a bitmap for that file only, and SW_EVENT's row
			// falls back to raw/no_image.
			ShadowMediaMetadataRetriever.addFrame(cache("GET_THUMB", G_EVENT).getPath(), 0, frame);
			Dcv000Activity dcv000 = host.firstRunToRecordings();
			TextView title = dcv000.findViewById(R.id.txt_title);

			// Trips: two trips, newest first; the first file of the older one is not downloaded yet.
			ExpandableListView trips = dcv000.findViewById(R.id.expandablelv_allvideolist);
			assertEquals(2, trips.getExpandableListAdapter().getGroupCount());
			// The first visible row is the header of group 0, the newer trip, shown as date, comma
			// and time.
			assertEquals(Arrays.asList("Nov 15, 2023", ",", "8:30 AM"), AppHost.texts(trips.getChildAt(0)));
			// A tap on flat position 1 lays out the second trip's rows, which are then read from
			// the adapter by picture name.
			tap(host, trips, 1);
			List<String> files = new ArrayList<String>();
			for (int i = 0; i < trips.getExpandableListAdapter().getChildrenCount(1); i++) {
				files.add(((Dcv000RowData) trips.getExpandableListAdapter().getChild(1, i)).getArData().getPictureName());
			}
			// Within a trip the files are listed from the last number down to the first.
			assertEquals(Arrays.asList("231114120000_0004", SW_EVENT, G_EVENT, G_EVENT_PREV), files);
			host.run(500);
			// Selects child 3 of group 1, the trip's first file, so its row has a view that row()
			// can reach.
			trips.setSelectedChild(1, 3, true);
			host.run(300);
			View first = row(trips, G_EVENT_PREV);
			assertEquals(0xFFFFF4E5, ((ColorDrawable) first.getBackground()).getColor());

			// Events: three rows, all new; each asked the DR for its thumbnail.
			TabHost tabs = dcv000.findViewById(R.id.tab_host);
			host.click(tabs.getTabWidget().getChildTabViewAt(1));
			assertEquals("Events", title.getText().toString());
			// The tab badge shows the event count as text.
			assertEquals("3", badge(tabs, 1));
			ExpandableListView events = dcv000.findViewById(R.id.expandablelst_event);
			assertEquals(3, events.getExpandableListAdapter().getGroupCount());
			// The thumbnails come from the recorder asynchronously, so row views are read only
			// once every visible row has its background.
			thumbnails(host, events);
			assertEquals(288, thumbnail(row(events, G_EVENT)).getWidth());
			assertEquals(96, thumbnail(row(events, SW_EVENT)).getWidth()); // raw/no_image

			// The filter shows only the rows of its trigger type.
			String[] only = { G_EVENT, "231115083000_0001", SW_EVENT };
			// Parallel to only: crash shows G_EVENT, park shows the newer trip's file, user shows
			// SW_EVENT.
			int[] radios = { R.id.radio_crash, R.id.radio_park, R.id.radio_user };
			for (int i = 0; i < radios.length; i++) {
				host.click(dcv000.findViewById(radios[i]));
				assertEquals(1, events.getExpandableListAdapter().getGroupCount());
				assertEquals(only[i], name(events, 0));
			}
			// Choosing All brings back all three rows, so filtering only hides rows and never
			// drops them.
			host.click(dcv000.findViewById(R.id.radio_all));
			assertEquals(3, events.getExpandableListAdapter().getGroupCount());

			// Adventure: the trips' runs of adventure files, two groups, both new.
			host.click(tabs.getTabWidget().getChildTabViewAt(2));
			assertEquals("Adventure", title.getText().toString());
			assertEquals("2", badge(tabs, 2));
			ExpandableListView adventures = dcv000.findViewById(R.id.list_adventure);
			assertEquals(2, adventures.getExpandableListAdapter().getGroupCount());
			// The first adventure group holds two files.
			assertEquals(2, adventures.getExpandableListAdapter().getChildrenCount(0));
		}
	}

	@Test
	public void aTappedEventDownloadsItsFilesAndOpensThePlayer() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv000Activity dcv000 = host.firstRunToRecordings();
			ExpandableListView events = eventsTab(host, dcv000);
			tap(host, events, position(events, G_EVENT));
			// Right after the tap, a progress dialog is up whose negative button reads Cancel.
			assertEquals("Cancel", progress().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			Dcv005Activity player = host.runUntilShown(Dcv005Activity.class, 15000);

			// Names go to the recorder as hex, and the event's download must also fetch the file
			// before it.
			assertTrue(host.recorder.received().containsAll(Arrays.asList(
					"GET_MOVIE " + hex(G_EVENT), "GET_MOVIE " + hex(G_EVENT_PREV))));
			Dcv005ExtraValue value = (Dcv005ExtraValue) player.getIntent().getSerializableExtra(Dcv005ExtraValue.EXTRA_VALUE_NAME);
			assertEquals(G_EVENT, value.getPictureName());
			// Finds the stored row by the network SSID and the list type and row id passed to the
			// player in its intent extra.
			MovieInfoEntity movie = new MovieInfoDao(player).select("ssid = ? and list_type = ? and row_id = ?",
					new String[] { WiFiDirectReceiver.getInstance().getSsid(), String.valueOf(value.getListType()),
							String.valueOf(value.getRowId()) }).get(0);
			// The earlier file is the first movie path and the event's own file is the second,
			// which matches playback order.
			assertEquals(cache("GET_MOVIE", G_EVENT_PREV).getPath(), movie.getFilePathMovie());
			assertEquals(cache("GET_MOVIE", G_EVENT).getPath(), movie.getFilePathMovie2());
			// The cached event file must equal the card's file byte for byte.
			assertArrayEquals(Files.readAllBytes(new File(host.card, G_EVENT + ".MP4").toPath()),
					Files.readAllBytes(cache("GET_MOVIE", G_EVENT).toPath()));
		}
	}

	@Test
	public void cancelStopsTheDownloadAndStaysOnTheList() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv000Activity dcv000 = host.firstRunToRecordings();
			ExpandableListView events = eventsTab(host, dcv000);
			thumbnails(host, events);
			// Slows the recorder so the download is still running when Cancel is pressed.
			host.recorder.setBytesPerSecond(500);
			tap(host, events, position(events, SW_EVENT));
			File movie = cache("GET_MOVIE", SW_EVENT);
			// Cancel is pressed only once the partial file exists, so cancelling must also remove
			// a file already begun.
			host.runUntil("the download", 5000, movie::exists);
			host.click(progress(), AlertDialog.BUTTON_NEGATIVE);
			// At 500 B/s the movie would take 7 s: the app drops the part it has at once.
			host.runUntil("the download's end", 3000, () -> !movie.exists());
			// One more second lets any late steps run, so the checks below would see a player or
			// dialog opened after the cancel.
			host.run(1000);

			assertTrue(host.recorder.received().contains("GET_MOVIE_CANCEL 00"));
			assertFalse(movie.exists());
			assertFalse(host.shown.stream().anyMatch(a -> a instanceof Dcv005Activity));
			assertEquals(dcv000, host.top());
			assertNull(progress());
			assertNull(AppHost.alertDialog());
		}
	}

	@Test
	public void errorCodesFromTheDrShowTheirDialogsAndTheListsReload() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv000Activity dcv000 = host.firstRunToRecordings();
			ExpandableListView events = eventsTab(host, dcv000);
			thumbnails(host, events);
			ExpandableListView trips = dcv000.findViewById(R.id.expandablelv_allvideolist);
			Object shown = trips.getExpandableListAdapter();

			// No such file for the movie: a warning; OK reads the lists again.
			host.recorder.answerNext(CmdId.GET_MOVIE, ResultCode.NG_NO_SD_NO_FILE);
			tap(host, events, position(events, SW_EVENT));
			AlertDialog warning = host.runUntilDialog(5000);
			assertEquals("The video could not be downloaded.", message(warning));
			// A warning has no negative button, only OK.
			assertEquals(View.GONE, warning.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

			// The vehicle is moving: the AR list request shows that code's message; Reconnect reads the lists again.
			host.recorder.answerNext(CmdId.GET_SETTING, ResultCode.NG_DRIVE);
			host.click(warning, AlertDialog.BUTTON_POSITIVE);
			host.runUntil("the next dialog", 5000, () -> AppHost.alertDialog() != null && AppHost.alertDialog() != warning);
			AlertDialog drive = AppHost.alertDialog();
			assertEquals("This cannot be done while the vehicle is moving.", message(drive));
			host.click(drive, AlertDialog.BUTTON_POSITIVE);
			// The lists count as reloaded once the trips adapter is a new object and no progress
			// dialog is left.
			host.runUntil("the lists again", 15000, () -> trips.getExpandableListAdapter() != shown && progress() == null);

			// Each list shows its rows once.
			assertNull(AppHost.alertDialog());
			// These are the counts from the first load, so the reloads added no duplicate rows.
			assertEquals(2, trips.getExpandableListAdapter().getGroupCount());
			assertEquals(3, events.getExpandableListAdapter().getGroupCount());
			assertEquals(2, ((ExpandableListView) dcv000.findViewById(R.id.list_adventure)).getExpandableListAdapter().getGroupCount());
		}
	}

	@Test
	public void anEventNeedsTheNeighbouringFileNearItsEdge() {
		// Files of a minute, starting at 600 s, 660 s and 720 s on the device clock.
		List<AR> files = Arrays.asList(ar("X_0001", 600000), ar("X_0002", 660000), ar("X_0003", 720000));
		// Unprotected: the next file when it starts within 8 s after the event.
		assertEquals(GetMovieStatus.WantNext, status(files, event(TriggerTypes.DETECT_SW, "X_0002", 712000, 0)));
		assertEquals(GetMovieStatus.Complete_Event, status(files, event(TriggerTypes.DETECT_SW, "X_0002", 711999, 0)));
		// X_0003 is the last file, so there is no next file to want.
		assertEquals(GetMovieStatus.Complete_Event, status(files, event(TriggerTypes.DETECT_SW, "X_0003", 779000, 0)));
		// Protected: the file before when the 12 s before the event reach into it.
		assertEquals(GetMovieStatus.WantPrev, status(files, event(TriggerTypes.DETECT_G, "X_0002", 672000, 1)));
		assertEquals(GetMovieStatus.Complete_Event, status(files, event(TriggerTypes.DETECT_G, "X_0002", 672001, 1)));
		// X_0001 has no file before it.
		assertEquals(GetMovieStatus.Complete_Event, status(files, event(TriggerTypes.DETECT_G, "X_0001", 601000, 1)));
		// Parking: the next file when it starts within 60 s after the event, whatever its protection.
		assertEquals(GetMovieStatus.WantNext, status(files, event(TriggerTypes.PARKING_REC, "X_0002", 660000, 1)));
		assertEquals(GetMovieStatus.Complete_Event, status(files, event(TriggerTypes.PARKING_REC, "X_0003", 720000, 0)));
		// Both files already there, or no event at all.
		Dcv000RowData both = row(event(TriggerTypes.DETECT_SW, "X_0002", 712000, 0));
		// Two movie paths on the row mean both files are already there, so nothing more is fetched
		// even though the gap is 8000 ms.
		both.addMoviePath("a");
		both.addMoviePath("b");
		assertEquals(GetMovieStatus.Complete_Event, Dcv000Fragment.checkGetMovieStatus(files, select(both)));
		// A plain AR, not an Event, gets Complete rather than Complete_Event.
		assertEquals(GetMovieStatus.Complete, status(files, files.get(1)));
	}

	@Test
	public void downloadedFilesAreKeptWhenTheListsAreReadAgainAndAMissingOneIsFetchedAgain() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv000Activity dcv000 = host.firstRunToRecordings();
			ExpandableListView events = eventsTab(host, dcv000);
			thumbnails(host, events);
			tap(host, events, position(events, G_EVENT));
			host.runUntilShown(Dcv005Activity.class, 15000).onBackPressed();
			host.runUntilShown(Dcv000Activity.class, 2000);
			// the event's second file is gone; a failed download's OK reads the lists again
			assertTrue(cache("GET_MOVIE", G_EVENT).delete());
			Object shown = events.getExpandableListAdapter();
			// A failed download of another row is used only to make OK read the lists again.
			host.recorder.answerNext(CmdId.GET_MOVIE, ResultCode.NG_NO_SD_NO_FILE);
			tap(host, events, position(events, SW_EVENT));
			host.click(host.runUntilDialog(5000), AlertDialog.BUTTON_POSITIVE);
			host.runUntil("the lists again", 15000, () -> events.getExpandableListAdapter() != shown && progress() == null);

			MovieInfoEntity movie = new MovieInfoDao(dcv000).select("ssid = ? and list_type = ? and picture_name = ?",
					new String[] { WiFiDirectReceiver.getInstance().getSsid(), String.valueOf(ListType.EVENT_ALL.getValue()),
							G_EVENT }).get(0);
			// After the reload the stored row keeps the earlier file's path, so reading the lists
			// did not clear downloaded paths.
			assertEquals(cache("GET_MOVIE", G_EVENT_PREV).getPath(), movie.getFilePathMovie());
			thumbnails(host, events);
			tap(host, events, position(events, G_EVENT));
			host.runUntilShown(Dcv005Activity.class, 15000);
			// GET_MOVIE for G_EVENT has been sent exactly twice: the first download and the
			// refetch of the deleted file.
			assertEquals(2, host.recorder.received().stream().filter(("GET_MOVIE " + hex(G_EVENT))::equals).count());
			assertTrue(cache("GET_MOVIE", G_EVENT).exists());
		}
	}

	@Test
	public void aScreenEndedByTheSystemClosesItsProgressDialog() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv000Activity dcv000 = host.firstRunToRecordings();
			ExpandableListView events = eventsTab(host, dcv000);
			thumbnails(host, events);
			// A slow transfer keeps the progress dialog up while the activity is rebuilt.
			host.recorder.setBytesPerSecond(500);
			tap(host, events, position(events, SW_EVENT));
			ProgressDialog download = progress();
			host.recreateTop();
			// The dialog held from before the rebuild must be closed, not left showing.
			assertFalse(download.isShowing());
		}
	}

	@Test
	public void thePinnedHeaderFollowsTheOpenTrip() throws Exception {
		try (AppHost host = new AppHost(tmp.getRoot())) {
			Dcv000Activity dcv000 = host.firstRunToRecordings();
			ExpandableListView trips = dcv000.findViewById(R.id.expandablelv_allvideolist);
			ViewGroup parent = (ViewGroup) trips.getParent();
			for (int g = 0; g < 2; g++) {
				// the user opens each trip in turn and scrolls its row away under its pinned copy
				int row = trips.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
				trips.setSelection(row);
				host.step();
				tap(host, trips, row);
				host.run(1000);
				trips.setSelection(trips.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)));
				host.step();
				// Scrolls in 10 px steps, a little over the first row's height in total; for a 100
				// px row that is 11 steps, 110 px.
				for (int y = trips.getChildAt(0).getHeight() + 10; y > 0; y -= 10) {
					trips.scrollListBy(10);
				}
				host.step();
			}
			int headers = 0;
			for (int i = 0; i < parent.getChildCount(); i++) {
				if (parent.getChildAt(i) instanceof AbstractFtenCustomRowHeader) {
					headers++;
				}
			}
			// Header views added beside the list are counted, and opening a second trip must not
			// leave a second pinned header.
			assertEquals(1, headers);
		}
	}

	private static AR ar(String name, long timestamp) {
		AR ar = new AR();
		ar.setPictureName(name);
		ar.setTimestamp(timestamp);
		return ar;
	}

	private static Event event(TriggerTypes trigger, String name, long timestamp, int protect) {
		Event event = new Event();
		event.setTriggerType(trigger);
		event.setPictureName(name);
		event.setTimestamp(timestamp);
		// The protection flag is stored as a byte, and any nonzero value counts as protected here.
		event.setProtect((byte) protect);
		return event;
	}

	private static Dcv000RowData row(AR ar) {
		Dcv000RowData row = new Dcv000RowData();
		row.setArData(ar);
		// EVENT_ALL is the list type given to every row built for the status checks.
		row.setListType((byte) ListType.EVENT_ALL.getValue());
		return row;
	}

	private static SelectRowData select(Dcv000RowData row) {
		// Only the row and a new Dcv003Fragment are given; the other two arguments stay null.
		return new SelectRowData(row, null, new Dcv003Fragment(), null);
	}

	private static GetMovieStatus status(List<AR> files, AR selected) {
		return Dcv000Fragment.checkGetMovieStatus(files, select(row(selected)));
	}

	/** Runs the app until each event row shows its thumbnail (or raw/no_image). */
	private static void thumbnails(AppHost host, ExpandableListView events) {
		host.runUntil("the thumbnails", 15000, () -> {
			for (int i = 0; i < events.getChildCount(); i++) {
				if (events.getChildAt(i).findViewById(R.id.img_bg).getBackground() == null) {
					return false;
				}
			}
			// An empty list does not count as done, or the wait would end before any rows are laid
			// out.
			return events.getChildCount() > 0;
		});
	}

	private static ExpandableListView eventsTab(AppHost host, Dcv000Activity dcv000) {
		TabHost tabs = dcv000.findViewById(R.id.tab_host);
		host.click(tabs.getTabWidget().getChildTabViewAt(1));
		return dcv000.findViewById(R.id.expandablelst_event);
	}

	/** The user taps the list's row at a flat position. */
	private static void tap(AppHost host, ExpandableListView list, int position) {
		// getChildAt takes the index among the views on screen, so the flat position minus the
		// first visible one; a row off screen gives null.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		host.step();
	}

	private static int position(ExpandableListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			// Every item must be a Dcv000RowData, group headers included, or the cast fails.
			if (name.equals(((Dcv000RowData) list.getItemAtPosition(i)).getArData().getPictureName())) {
				return i;
			}
		}
		// Fails the test when no row has that picture name.
		throw new AssertionError(name + " not listed");
	}

	private static View row(ExpandableListView list, String name) {
		return list.getChildAt(position(list, name) - list.getFirstVisiblePosition());
	}

	private static String name(ExpandableListView list, int position) {
		return ((Dcv000RowData) list.getItemAtPosition(position)).getArData().getPictureName();
	}

	private static Bitmap thumbnail(View eventRow) {
		return ((BitmapDrawable) eventRow.findViewById(R.id.img_bg).getBackground()).getBitmap();
	}

	private static String badge(TabHost tabs, int tab) {
		return ((TextView) tabs.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.txt_row_count)).getText().toString();
	}

	private static ProgressDialog progress() {
		// Gives the first ProgressDialog that is still showing, or null, so callers can check that
		// none is left.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof ProgressDialog) {
				return (ProgressDialog) d;
			}
		}
		return null;
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static File cache(String folder, String name) {
		// Builds cacheDir/folder/name.MP4; cache("GET_MOVIE", SW_EVENT) ends in
		// GET_MOVIE/231114120000_0003.MP4.
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), folder + File.separator + name + ".MP4");
	}

	private static String hex(String name) {
		StringBuilder s = new StringBuilder();
		for (char c : name.toCharArray()) {
			// Each char becomes at least two uppercase hex digits, so "A_" gives "415F"; a char
			// above 0xFF would give more.
			s.append(String.format("%02X", (int) c));
		}
		return s.toString();
	}
}
