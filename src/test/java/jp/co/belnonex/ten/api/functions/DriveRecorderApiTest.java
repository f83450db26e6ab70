/*
 * Runs the api's job classes over real sockets against the DriveRecorder stub, which serves a
 * SampleCard folder on the two configured ports. setUp writes the card with the default password
 * and starts the stub; most tests then connect first, and tearDown ends ConnectDR and stops the
 * stub. Every callback handler is a proxy feeding one shared queue, and next() takes the following
 * entry with a type check, so assertions must follow the order in which callbacks arrive. The stub
 * can answer a command with a chosen code, push frames, throttle, or send a file off its size, and
 * it logs what it received as text such as "DISCONNECT 00".
 */
package jp.co.belnonex.ten.api.functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.belnonex.ten.AppHost;
import jp.co.belnonex.ten.api.beans.AR;
import jp.co.belnonex.ten.api.beans.AdvListHolder;
import jp.co.belnonex.ten.api.beans.Adventure;
import jp.co.belnonex.ten.api.beans.ArListHolder;
import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.beans.DisconnectResult;
import jp.co.belnonex.ten.api.beans.Event;
import jp.co.belnonex.ten.api.beans.EventListHolder;
import jp.co.belnonex.ten.api.beans.MovieInfo;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.beans.SettingFileInfo;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.constants.Const.CmdId;
import jp.co.belnonex.ten.api.constants.Const.ResultCode;
import jp.co.belnonex.ten.api.constants.Const.TriggerTypes;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import stubs.recorder.DriveRecorder;
import stubs.recorder.SampleCard;

/** The api's jobs against the drive recorder stand-in serving a sample card. */
public class DriveRecorderApiTest {
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Shared by every handler in a test; an entry left unread shifts what each later next() call
	 * sees.
	 */
	private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
	private File card;
	private String root;
	private DriveRecorder recorder;

	@Before
	public void setUp() throws IOException {
		card = tmp.newFolder("card");
		// Ends with a separator because paths are joined by concatenation, as in root +
		// "GROUP.DAT".
		root = tmp.newFolder("app").getPath() + File.separator;
		SampleCard.write(card, AppHost.settingText("default_password"));
		recorder = new DriveRecorder(card);
		recorder.start(port(1), port(2));
		// The connect and disconnect handlers are static on ConnectDR, so they are set again
		// before each test.
		ConnectDR.setConnectCallbackHandler(handler(ConnectDR.ConnectCallbackHandler.class));
		ConnectDR.setDisconnectCallbackHandler(handler(ConnectDR.DisconnectCallbackHandler.class));
	}

	@After
	public void tearDown() {
		ConnectDR.destroy();
		recorder.stop();
	}

	private int port(int no) {
		return AppHost.setting("socket_port" + no);
	}

	/** A callback handler that queues what it is given: the result, or the ErrorCode. */
	private <T> T handler(Class<T> type) {
		// Any method whose name starts with "on" queues its first argument and returns the Boolean
		// from add. Other calls, such as equals or toString, go to the queue itself.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> method.getName().startsWith("on") ? results.add(args[0]) : method.invoke(results, args)));
	}

	private <T> T next(Class<T> type) throws InterruptedException {
		// Waits up to 20 seconds; a timeout gives null, which fails the type check with "got
		// null".
		Object result = results.poll(20, TimeUnit.SECONDS);
		assertTrue("got " + result, type.isInstance(result));
		return type.cast(result);
	}

	private byte connect(String password) throws InterruptedException {
		ConnectRequest request = new ConnectRequest();
		request.setAddress(AppHost.settingText("application.localhost"));
		request.setPortNo1(port(1));
		request.setPortNo2(port(2));
		request.setRootPath(root);
		request.setPassword(password);
		// connect returns 0 once the request is taken; the outcome arrives later as a ResultInt
		// through the callback.
		assertEquals(0, ConnectDR.connect(request));
		return next(ResultInt.class).byteValue();
	}

	private void connect() throws InterruptedException {
		assertEquals(ResultCode.OK, connect(AppHost.settingText("default_password")));
	}

	private byte[] read(String first, String... more) throws IOException {
		return Files.readAllBytes(Paths.get(first, more));
	}

	@Test
	public void connectChecksThePassword() throws Exception {
		// A wrong password is answered 0xF3, after which the same setup can still connect with the
		// right one.
		assertEquals((byte) 0xF3, connect("87654321"));
		connect();
		assertTrue(ConnectDR.isConnected());
	}

	@Test
	public void keepAliveGivesTheDeviceState() throws Exception {
		connect();
		DriveCondRequest cond = new DriveCondRequest();
		cond.setGetDriveCondRequestCallbackHandler(handler(DriveCondRequest.GetDriveCondRequestCallbackHandler.class));
		cond.getDriveCond();
		assertEquals(ResultCode.OK, next(ResultInt.class).byteValue());
		// The stub answers only the next DRIVE_COND with this code, and the api hands that code to
		// the callback as it is.
		recorder.answerNext(CmdId.DRIVE_COND, ResultCode.NG_DISCONNECT);
		cond.getDriveCond();
		assertEquals(ResultCode.NG_DISCONNECT, next(ResultInt.class).byteValue());
	}

	@Test
	public void listsAreDownloadedAndParsed() throws Exception {
		connect();
		AlwaysRecordList arList = new AlwaysRecordList();
		arList.setAlwaysRecordListRequestCallbackHandler(handler(AlwaysRecordList.AlwaysRecordListRequestCallbackHandler.class));
		arList.arListRequest();
		List<AR> ars = next(ArListHolder.class).getArList();
		EventList eventList = new EventList();
		eventList.setEventListRequestCallbackHandler(handler(EventList.EventListRequestCallbackHandler.class));
		eventList.eventListRequest();
		List<Event> events = next(EventListHolder.class).getEventList();
		AdventureList advList = new AdventureList();
		advList.setAdventureListRequestCallbackHandler(handler(AdventureList.AdventureListRequestCallbackHandler.class));
		advList.adventureListRequest();
		List<Adventure> advs = next(AdvListHolder.class).getAdventureList();

		// Each list job first saves its file under root, and the saved copies are byte-equal to
		// the card's.
		for (String name : new String[] { "VREC_MOV_MNG.DAT", "MOV_PRCT.DAT", "ADV_PRCT.DAT" })
			assertArrayEquals(read(card.getPath(), name), read(root, name));
		Set<String> names = new HashSet<String>();
		for (AR ar : ars) {
			// Names are twelve digits, an underscore and four digits, and each one names an MP4 on
			// the card.
			assertTrue(ar.getPictureName().matches("\\d{12}_\\d{4}"));
			assertTrue(new File(card, ar.getPictureName() + ".MP4").isFile());
			names.add(ar.getPictureName());
		}
		Set<TriggerTypes> triggers = EnumSet.noneOf(TriggerTypes.class);
		for (Event event : events) {
			// Every event names a recording from the always-record list.
			assertTrue(names.contains(event.getPictureName()));
			triggers.add(event.getTriggerType());
		}
		assertEquals(EnumSet.of(TriggerTypes.DETECT_G, TriggerTypes.PARKING_REC, TriggerTypes.DETECT_SW), triggers);
		assertFalse(advs.isEmpty());
		for (Adventure adv : advs)
			assertTrue(names.contains(adv.getPictureName()) && adv.getTriggerType() == TriggerTypes.ADV);

		// The list download goes through a GET_SETTING exchange, so an error answered there
		// reaches the holder as its result code, with a null list.
		recorder.answerNext(CmdId.GET_SETTING, ResultCode.NG_NO_SD_NO_FILE);
		arList.arListRequest();
		ArListHolder none = next(ArListHolder.class);
		assertEquals(ResultCode.NG_NO_SD_NO_FILE, none.getResultCode());
		assertNull(none.getArList());
	}

	@Test
	public void movieDownloadAndCancel() throws Exception {
		connect();
		String first = "231114120000_0001", second = "231114120000_0002";
		GetMovieData movie = new GetMovieData();
		movie.setGetMovieDataCallbackHandler(handler(GetMovieData.GetMovieDataCallbackHandler.class));

		// At 500 bytes a second the download is still running when cancel is called; the loop
		// waits up to 100 × 100 ms for the first bytes.
		recorder.setBytesPerSecond(500);
		movie.getMovie(Const.DataType.MOVIE, first);
		for (int i = 0; i < 100 && movie.getReceiveFileInfo().getReadSize() == 0; i++)
			Thread.sleep(100);
		// Cancelling gives a CANCEL result, leaves no file under GET_MOVIE and sends
		// GET_MOVIE_CANCEL to the stub.
		movie.cancel();
		assertEquals(ResultCode.CANCEL, next(MovieInfo.class).getReceiveResult());
		assertFalse(new File(root + "GET_MOVIE", first + ".MP4").exists());
		assertTrue(recorder.received().contains("GET_MOVIE_CANCEL 00"));

		recorder.setBytesPerSecond(1 << 20);
		movie.getMovie(Const.DataType.MOVIE, second);
		MovieInfo got = next(MovieInfo.class);
		assertEquals(ResultCode.OK, got.getReceiveResult());
		assertArrayEquals(read(card.getPath(), second + ".MP4"), read(got.getSaveFileFullPath()));
		// The stub serves the same MP4 as the thumbnail, which is saved under GET_THUMB.
		movie.getMovie(Const.DataType.THUMBNAIL, second);
		assertEquals(ResultCode.OK, next(MovieInfo.class).getReceiveResult());
		assertArrayEquals(read(card.getPath(), second + ".MP4"), read(root, "GET_THUMB", second + ".MP4"));
	}

	@Test
	public void settingsAreSentAndReadBack() throws Exception {
		connect();
		// GROUP.DAT as the app writes it: FILE_INFO, video quality 2, Wi-Fi password "abcdefgh"
		ByteBuffer group = ByteBuffer.allocate(32768);
		Arrays.fill(group.array(), (byte) 0xFF);
		// Each record is seven bytes plus an XOR check byte, eight in all. For the quality record
		// the check is 0x10 ^ 0x03 ^ 0x02 = 0x11, because the four 0xFF bytes cancel out. The
		// password spans items 0x55 and 0x56, and the second ends in 0x00.
		for (byte[] r : new byte[][] { { 0x00, 0x01, 0x07, 0x14, -1, -1, -1 }, { 0x10, 0x03, 0x02, -1, -1, -1, -1 },
				{ 0x01, 0x55, 'a', 'b', 'c', 'd', 'e' }, { 0x01, 0x56, 'f', 'g', 'h', 0x00, -1 } }) {
			byte check = 0;
			for (byte b : r)
				check ^= b;
			group.put(r).put(check);
		}
		Files.write(Paths.get(root, "GROUP.DAT"), group.array());
		SettingFileRequest request = new SettingFileRequest();
		request.setSendSettingFileRequestCallbackHandler(handler(SettingFileRequest.SendSettingFileRequestCallbackHandler.class));
		request.setGetSettingFileRequestCallbackHandler(handler(SettingFileRequest.GetSettingFileRequestCallbackHandler.class));
		assertEquals(0, request.sendSettingFile(root + "GROUP.DAT"));
		assertEquals(ResultCode.OK, next(ResultInt.class).byteValue());
		// The stub applies the sent file, so its password becomes the eight characters joined from
		// both records.
		assertEquals("abcdefgh", recorder.password());

		request.getSettingFile(Const.FileType.SETINF);
		byte[] setinf = read(next(SettingFileInfo.class).getSaveFileFullPath());
		assertArrayEquals(read(card.getPath(), "SETINF.DAT"), setinf);
		// A 24-byte header whose byte 8 counts the 8-byte records, so 10 records give 104 bytes.
		assertEquals(setinf.length, 24 + 8 * setinf[8]);
		int quality = -1;
		// The quality item 0x10 0x03 carries its value in its third byte, which holds the 2 sent
		// in GROUP.DAT.
		for (int at = 24; at < setinf.length; at += 8)
			if (setinf[at] == 0x10 && setinf[at + 1] == 0x03)
				quality = setinf[at + 2];
		assertEquals(2, quality);
	}

	@Test
	public void disconnectFromEitherSide() throws Exception {
		connect();
		// A disconnect pushed by the stub reaches the disconnect handler as PUSH, carrying the
		// pushed code.
		recorder.pushDisconnect(ResultCode.NG_DISCONNECT);
		DisconnectResult pushed = next(DisconnectResult.class);
		assertEquals(DisconnectResult.ActionCode.PUSH, pushed.getAction());
		assertEquals(ResultCode.NG_DISCONNECT, pushed.getResult());

		// An app-side disconnect returns 0 and then reports RESPONSE with OK once the stub has
		// answered.
		assertEquals(0, ConnectDR.disconnect(0));
		DisconnectResult done = next(DisconnectResult.class);
		assertEquals(DisconnectResult.ActionCode.RESPONSE, done.getAction());
		assertEquals(ResultCode.OK, done.getResult());
		assertTrue(recorder.received().contains("DISCONNECT 00"));
		assertFalse(ConnectDR.isConnected());
	}

	@Test
	public void framesAreTakenOneByOne() throws Exception {
		connect();
		// a push and a reply in one write: both are taken
		recorder.pushBeforeNext(CmdId.DRIVE_COND, ResultCode.NG_DISCONNECT);
		DriveCondRequest cond = new DriveCondRequest();
		cond.setGetDriveCondRequestCallbackHandler(handler(DriveCondRequest.GetDriveCondRequestCallbackHandler.class));
		cond.getDriveCond();
		assertEquals(ResultCode.NG_DISCONNECT, next(DisconnectResult.class).getResult());
		assertEquals(ResultCode.OK, next(ResultInt.class).byteValue());

		// a reply whose size field holds the STX value F0 0F
		String name = "231114120000_0009";
		// 0xF00F is 61455 bytes, so the reply's size field holds the bytes F0 0F, which the reader
		// must not take for the start of a frame.
		byte[] movie = new byte[0xF00F];
		Files.write(Paths.get(card.getPath(), name + ".MP4"), movie);
		GetMovieData get = new GetMovieData();
		get.setGetMovieDataCallbackHandler(handler(GetMovieData.GetMovieDataCallbackHandler.class));
		get.getMovie(Const.DataType.MOVIE, name);
		assertArrayEquals(movie, read(next(MovieInfo.class).getSaveFileFullPath()));
	}

	@Test
	public void fileIsTakenToItsAnsweredSize() throws Exception {
		connect();
		// The stub sends the next file 100 bytes off its answered size; the saved copy still
		// equals the card's, so only the answered size is kept.
		recorder.sendNextFileOff(100);
		AlwaysRecordList arList = new AlwaysRecordList();
		arList.setAlwaysRecordListRequestCallbackHandler(handler(AlwaysRecordList.AlwaysRecordListRequestCallbackHandler.class));
		arList.arListRequest();
		assertFalse(next(ArListHolder.class).getArList().isEmpty());
		assertArrayEquals(read(card.getPath(), "VREC_MOV_MNG.DAT"), read(root, "VREC_MOV_MNG.DAT"));
	}

	@Test
	public void fileCutShortIsAnError() throws Exception {
		connect();
		// With the file 100 bytes short, the job reports ERR_SOCKET_READ and leaves no file
		// behind.
		recorder.sendNextFileOff(-100);
		AlwaysRecordList arList = new AlwaysRecordList();
		arList.setAlwaysRecordListRequestCallbackHandler(handler(AlwaysRecordList.AlwaysRecordListRequestCallbackHandler.class));
		arList.arListRequest();
		assertEquals(ErrorCode.ERR_SOCKET_READ, next(ErrorCode.class));
		assertFalse(new File(root, "VREC_MOV_MNG.DAT").exists());
	}

	@Test
	public void cancelWithNoDownloadLeavesTheNextOne() throws Exception {
		connect();
		GetMovieData movie = new GetMovieData();
		movie.setGetMovieDataCallbackHandler(handler(GetMovieData.GetMovieDataCallbackHandler.class));
		// A cancel made while nothing is downloading must not carry over to the next download.
		movie.cancel();
		movie.getMovie(Const.DataType.MOVIE, "231114120000_0001");
		assertEquals(ResultCode.OK, next(MovieInfo.class).getReceiveResult());
	}

	@Test
	public void disconnectWithoutConnection() throws Exception {
		// Without a connection, disconnect still returns 0 and then reports ERR_OTHER through the
		// callback.
		assertEquals(0, ConnectDR.disconnect(0));
		assertEquals(ErrorCode.ERR_OTHER, next(ErrorCode.class));
	}
}
