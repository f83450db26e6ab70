// A stand-in for the drive recorder device, for the tests and the start only: a small TCP server on
// 127.0.0.1 that speaks the DR protocol of jp.co.belnonex.ten.api over a card folder (see SampleCard).
package stubs.recorder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.belnonex.ten.api.common.utils.BinaryUtils;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.constants.Const.CmdId;
import jp.co.belnonex.ten.api.constants.Const.ResultCode;

/**
 * The device: the command line on one port, the data line on another, each served on its own
 * threads, always through the newest connection. Its password is kept in its SETINF.DAT, in the
 * Wi-Fi password records 0x0155-0x0158.
 */
public final class DriveRecorder {
	private static final short STX = (short) 0xF00F;
	private static final short ETX = (short) 0xAA55;
	/** The client parses one frame per 200 ms poll, so frames go out at least this far apart (ms). */
	private static final long GAP = 300;
	private static final String[] LISTS = { "SETINF.DAT", "MOV_PRCT.DAT", "VREC_MOV_MNG.DAT", "ADV_PRCT.DAT" };
	private static final int WIFI_PASS_01 = 0x0155, WIFI_PASS_04 = 0x0158;

	private final File card;
	private final List<Closeable> open = new CopyOnWriteArrayList<Closeable>();
	private final List<Thread> acceptors = new CopyOnWriteArrayList<Thread>();
	private final Map<CmdId, Byte> nextResults = new ConcurrentHashMap<CmdId, Byte>();
	private final Map<CmdId, Byte> pushesBefore = new ConcurrentHashMap<CmdId, Byte>();
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private volatile Socket cmdLine, dataLine;
	private volatile int bytesPerSecond = 512 * 1024;
	/** Counts GET_MOVIE_CANCEL; a movie transfer stops once it changes. */
	private volatile int cancels;
	/** Bytes the next file on the data line has more than its answer says, or fewer (then the line closes). */
	private volatile int nextFileOff;
	private long lastFrame;

	/** @param card the card folder: the list files, SETINF.DAT and {@code <name>.MP4} recordings */
	public DriveRecorder(File card) {
		this.card = card;
	}

	public void start(int port1, int port2) throws IOException {
		listen(port1, true);
		listen(port2, false);
	}

	/** Closes both ports and every connection, so the app finds the device gone. */
	public void stop() {
		for (Closeable c : open) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
		open.clear();
		// a port is free only once the thread waiting in accept() on it has left
		for (Thread t : acceptors) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		acceptors.clear();
	}

	/** Makes the next answer to {@code cmd} carry {@code result} (file answers then send no file). */
	public void answerNext(CmdId cmd, int result) {
		nextResults.put(cmd, (byte) result);
	}

	/** Makes the next answer to {@code cmd} go out in one write with a PUSH_DISCONNECT carrying {@code result} ahead of it. */
	public void pushBeforeNext(CmdId cmd, int result) {
		pushesBefore.put(cmd, (byte) result);
	}

	/** Makes the next file on the data line {@code bytes} longer than answered, or shorter and then closed. */
	public void sendNextFileOff(int bytes) {
		nextFileOff = bytes;
	}

	/** Tells the app the device ends the link (PUSH_DISCONNECT). */
	public void pushDisconnect(int result) throws IOException {
		send((short) 0, CmdId.PUSH_DISCONNECT, (byte) result);
	}

	/** The commands received so far, each as its name, a space and its payload in hex. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	/** The speed of the data line; set it low to keep a download running. */
	public void setBytesPerSecond(int bytesPerSecond) {
		this.bytesPerSecond = bytesPerSecond;
	}

	/** The password CONNECT is checked against. */
	public String password() throws IOException {
		Map<Integer, byte[]> settings = readSettings();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int code = WIFI_PASS_01; code <= WIFI_PASS_04 && settings.containsKey(code); code++) {
			for (int i = 2; i < 7; i++) {
				byte b = settings.get(code)[i];
				if (b == 0 || b == -1)
					return new String(out.toByteArray(), StandardCharsets.UTF_8);
				out.write(b);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private interface Job {
		void run() throws Exception;
	}

	private Thread spawn(final Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (IOException e) {
				// the connection or the stand-in ended
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void listen(int port, final boolean isCmdLine) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		open.add(server);
		acceptors.add(spawn(() -> {
			while (true) {
				final Socket s = server.accept();
				open.add(s);
				if (server.isClosed())
					s.close(); // stop() ran meanwhile
				if (isCmdLine) {
					cmdLine = s;
					spawn(() -> serve(s));
				} else {
					dataLine = s;
				}
			}
		}));
	}

	/** Reads the frames of one command-line connection: STX, LEN, then LEN bytes. */
	private void serve(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		while (true) {
			if (in.readShort() != STX)
				continue;
			byte[] frame = new byte[in.readUnsignedShort()];
			in.readFully(frame);
			ByteBuffer b = ByteBuffer.wrap(frame, 19, 4);
			short counter = b.getShort();
			CmdId cmd = CmdId.search(b.getShort());
			byte[] payload = Arrays.copyOfRange(frame, 23, frame.length - 6);
			if (cmd != null)
				handle(counter, cmd, payload);
		}
	}

	private void handle(short counter, CmdId cmd, byte[] p) throws Exception {
		StringBuilder log = new StringBuilder(cmd.name()).append(' ');
		for (byte b : p)
			log.append(String.format("%02X", b));
		received.add(log.toString());

		Byte forced = nextResults.remove(cmd);
		byte result = forced != null ? forced : ResultCode.OK;
		switch (cmd) {
		case CONNECT:
			String given = new String(p, StandardCharsets.UTF_8).replace("\0", "");
			if (forced == null && !given.equals(password()))
				result = (byte) 0xF3;
			send(counter, cmd, result);
			break;
		case GET_SETTING:
			boolean known = p.length == 1 && p[0] >= 0 && p[0] < LISTS.length;
			sendFile(counter, cmd, known ? result : ResultCode.NG_DATA_WRONG, known ? LISTS[p[0]] : "");
			break;
		case GET_MOVIE:
		case GET_THUMB:
			sendFile(counter, cmd, result, new String(p, StandardCharsets.US_ASCII) + Const.EXTENSION_MP4);
			break;
		case GET_MOVIE_CANCEL:
			cancels++;
			send(counter, cmd, result);
			break;
		case SEND_SETTING:
			if (p.length != 7)
				result = ResultCode.NG_DATA_WRONG;
			send(counter, cmd, result);
			if (result == ResultCode.OK)
				receiveSettings(ByteBuffer.wrap(p, 1, 6));
			break;
		case DRIVE_COND:
		case CHANGE_RTSP_MODE:
		case DISCONNECT:
			send(counter, cmd, result);
			break;
		default:
			break;
		}
	}

	/** Answers [result][size][crc] and, on 0, writes exactly size bytes on the data line. */
	private void sendFile(short counter, CmdId cmd, byte result, String name) throws Exception {
		File f = new File(card, name);
		if (result == ResultCode.OK && !f.isFile())
			result = ResultCode.NG_NO_SD_NO_FILE;
		final byte[] bytes = result == ResultCode.OK ? Files.readAllBytes(f.toPath()) : new byte[0];
		ByteBuffer answer = ByteBuffer.allocate(7);
		answer.put(result).putInt(bytes.length).putShort((short) BinaryUtils.calcCRC16Ex(bytes));
		send(counter, cmd, answer.array());
		if (result != ResultCode.OK)
			return;
		final Socket line = dataLine;
		final int cancel = cmd == CmdId.GET_MOVIE ? cancels : -1;
		final int off = nextFileOff;
		nextFileOff = 0;
		final byte[] sent = Arrays.copyOf(bytes, bytes.length + off);
		spawn(() -> {
			OutputStream out = line.getOutputStream();
			long start = System.currentTimeMillis();
			for (int done = 0; done < sent.length && (cancel < 0 || cancel == cancels);) {
				int n = Math.min(sent.length - done, Math.max(1, bytesPerSecond / 20));
				out.write(sent, done, n);
				out.flush();
				done += n;
				long wait = start + done * 1000L / bytesPerSecond - System.currentTimeMillis();
				if (wait > 0)
					Thread.sleep(wait);
			}
			if (off < 0)
				line.close();
		});
	}

	/** Takes GROUP.DAT from the data line, applies it and pushes the outcome. */
	private void receiveSettings(final ByteBuffer body) {
		final Socket line = dataLine;
		spawn(() -> {
			byte[] group = new byte[body.getInt()];
			short crc = body.getShort();
			new DataInputStream(line.getInputStream()).readFully(group);
			boolean ok = crc == (short) BinaryUtils.calcCRC16Ex(group) && apply(group);
			send((short) 0, CmdId.PUSH_SEND_SETTING_RESULT, ok ? ResultCode.OK : ResultCode.NG_DATA_WRONG);
		});
	}

	/**
	 * Replaces or adds each 8-byte record of GROUP.DAT (up to the 0xFF padding) in SETINF.DAT; new
	 * Wi-Fi password records replace all the old ones. Nothing is changed if a check byte is wrong.
	 */
	private boolean apply(byte[] group) throws IOException {
		synchronized (card) {
			Map<Integer, byte[]> settings = readSettings();
			boolean newPassword = false;
			for (int i = 0; i + 8 <= group.length && (group[i] & group[i + 1]) != -1; i += 8) {
				byte[] record = Arrays.copyOfRange(group, i, i + 8);
				byte check = 0;
				for (int j = 0; j < 7; j++)
					check ^= record[j];
				if (check != record[7])
					return false;
				int code = ((record[0] & 0xFF) << 8) | (record[1] & 0xFF);
				if (code >= WIFI_PASS_01 && code <= WIFI_PASS_04 && !newPassword) {
					newPassword = true;
					for (int c = WIFI_PASS_01; c <= WIFI_PASS_04; c++)
						settings.remove(c);
				}
				settings.put(code, record);
			}
			File f = new File(card, LISTS[0]);
			ByteBuffer out = ByteBuffer.allocate(24 + 8 * settings.size());
			out.put(Files.readAllBytes(f.toPath()), 0, 24);
			out.put(8, (byte) settings.size());
			for (byte[] record : settings.values())
				out.put(record);
			Files.write(f.toPath(), out.array());
			return true;
		}
	}

	/** SETINF.DAT's records by class code: a 24-byte header (count at byte 8), then 8-byte records. */
	private Map<Integer, byte[]> readSettings() throws IOException {
		synchronized (card) {
			byte[] setinf = Files.readAllBytes(new File(card, LISTS[0]).toPath());
			Map<Integer, byte[]> settings = new LinkedHashMap<Integer, byte[]>();
			for (int i = 0; i < setinf[8]; i++) {
				int at = 24 + 8 * i;
				settings.put(((setinf[at] & 0xFF) << 8) | (setinf[at + 1] & 0xFF), Arrays.copyOfRange(setinf, at, at + 8));
			}
			return settings;
		}
	}

	/** Answers a request (its id without the 0x0800 bit) or pushes, in one write, GAP after the last frame. */
	private void send(short counter, CmdId cmd, byte... payload) throws IOException {
		Byte push = pushesBefore.remove(cmd);
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		if (push != null)
			frames.write(frame((short) 0, CmdId.PUSH_DISCONNECT, push));
		frames.write(frame(counter, cmd, payload));
		synchronized (this) {
			try {
				Thread.sleep(Math.max(0, lastFrame + GAP - System.currentTimeMillis()));
			} catch (InterruptedException e) {
			}
			OutputStream out = cmdLine.getOutputStream();
			out.write(frames.toByteArray());
			out.flush();
			lastFrame = System.currentTimeMillis();
		}
	}

	private static byte[] frame(short counter, CmdId cmd, byte... payload) {
		short id = (short) (cmd.getValue() & ~0x0800);
		ByteBuffer f = ByteBuffer.allocate(33 + payload.length);
		f.putShort(STX).putShort((short) (29 + payload.length)).put(new byte[] { 3, 1, 0 });
		for (int i = 0; i < 15; i++)
			f.put((byte) 0xFF);
		f.put((byte) 2).putShort(counter).putShort(id).put(payload);
		f.putShort((short) BinaryUtils.calcCRC16Ex(Arrays.copyOfRange(f.array(), 4, f.position())));
		f.putShort((short) BinaryUtils.calcSimpleBytesAdd(Arrays.copyOfRange(f.array(), 2, f.position())));
		f.putShort(ETX);
		return f.array();
	}
}
