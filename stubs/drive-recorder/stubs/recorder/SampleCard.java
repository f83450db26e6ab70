// A stand-in for the drive recorder device's card, for the tests and the start only: writes a small
// sample card (recordings, their lists and the settings) for DriveRecorder to serve.
package stubs.recorder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Two trips of always-record files of 10 s each ({@code 231114120000_0001.._0004},
 * {@code 231115083000_0001.._0003}), each as {@code <name>.MP4} with its udat metadata, listed in
 * VREC_MOV_MNG.DAT; three events in MOV_PRCT.DAT (a G event 3 s into a file, so the file before is
 * wanted too; a switch event; a parking event), three adventure files in ADV_PRCT.DAT, and
 * SETINF.DAT with the given password.
 */
public final class SampleCard {
	private static final String[] TRIPS = { "231114120000", "231115083000" };
	/** Start of each trip's first file, in epoch seconds (12:00 and 08:30 in America/Los_Angeles). */
	private static final long[] STARTS = { 1699992000L, 1700065800L };
	/** The device clock (ms) at the start of each trip's first file. */
	private static final long[] CLOCKS = { 600000L, 60000L };
	private static final int[] FILES = { 4, 3 };
	private static final int SECONDS = 10;
	private static final int FRAMES = 5;
	private static final int AR_REC = 0x17, DETECT_G = 0x10, PARKING_REC = 0x12, DETECT_SW = 0x20, ADV = 0x25;

	private SampleCard() {}

	public static void write(File dir, String password) throws IOException {
		dir.mkdirs();
		ByteBuffer ar = filled(64 + 80 * (FILES[0] + FILES[1]));
		ar.position(64);
		for (int trip = 0; trip < TRIPS.length; trip++) {
			for (int no = 1; no <= FILES[trip]; no++) {
				long ms = clock(trip, no, 0);
				record(ar, AR_REC, trip, ms, no, 0, 0, false);
				ar.put(name(trip, no).replace("_", "").getBytes(StandardCharsets.US_ASCII));
				mp4(new File(dir, name(trip, no) + ".MP4"), trip, no);
			}
		}
		Files.write(new File(dir, "VREC_MOV_MNG.DAT").toPath(), ar.array());

		ByteBuffer events = filled(512 * 4);
		event(events, 1, DETECT_G, 0, 2, 3000, 0, 1, 0);
		event(events, 2, DETECT_SW, 0, 3, 1000, 0, 0, 0);
		event(events, 3, PARKING_REC, 1, 1, 2000, 0, 0, 1);
		Files.write(new File(dir, "MOV_PRCT.DAT").toPath(), events.array());

		ByteBuffer adventures = filled(512 * 4);
		event(adventures, 1, ADV, 0, 4, 0, 1, -1, -1);
		event(adventures, 2, ADV, 1, 2, 0, 1, -1, -1);
		event(adventures, 3, ADV, 1, 3, 0, 1, -1, -1);
		Files.write(new File(dir, "ADV_PRCT.DAT").toPath(), adventures.array());

		Files.write(new File(dir, "SETINF.DAT").toPath(), settings(password));
	}

	private static String name(int trip, int no) {
		return TRIPS[trip] + "_" + String.format("%04d", no);
	}

	private static long clock(int trip, int no, long offset) {
		return CLOCKS[trip] + (no - 1) * SECONDS * 1000L + offset;
	}

	private static ByteBuffer filled(int size) {
		ByteBuffer b = ByteBuffer.allocate(size);
		Arrays.fill(b.array(), (byte) 0xFF);
		return b;
	}

	/** An event or adventure in 512-byte block {@code block}: its file, its time in that file. */
	private static void event(ByteBuffer b, int block, int trigger, int trip, int no, long offset, int eventType, int protect, int parkingMovie) {
		b.position(512 * block);
		record(b, trigger, trip, clock(trip, no, offset), no, 0, eventType, true);
		b.put(name(trip, no).replace("_", "").getBytes(StandardCharsets.US_ASCII));
		b.put((byte) protect).put((byte) parkingMovie);
	}

	/**
	 * The 64 bytes shared by the lists and the MP4 metadata, for device clock {@code ms}: trigger,
	 * date (s), position (moving north-west), speed (0.1 km/h), G, status (0x04 GPS), then the list
	 * layout (timestamp at 40, data id at 44) or the detail layout (frame, timestamps, data id at 60).
	 */
	private static void record(ByteBuffer b, int trigger, int trip, long ms, int no, int frame, int eventType, boolean detail) {
		int start = b.position();
		int dataId = 100 * (trip + 1) + no;
		b.put((byte) trigger).put((byte) 0);
		b.putInt((int) (STARTS[trip] + (ms - CLOCKS[trip]) / 1000));
		int lon = 4257000 + (int) (ms / 400), lat = 1225800 + (int) (ms / 200);
		b.put((byte) (0x80 | lon >> 16)).put((byte) (lon >> 8)).put((byte) lon);
		b.put((byte) (lat >> 16)).put((byte) (lat >> 8)).put((byte) lat);
		b.putShort((short) (300 + ms / 1000 % 20 * 10)).putShort((short) 0);
		b.putShort((short) (trigger == DETECT_G ? 2400 : (ms / 200 % 5 - 2) * 100)).putShort((short) 150).putShort((short) 1000);
		b.position(start + 30);
		b.put((byte) 0).put((byte) 0x04);
		if (detail) {
			b.put((byte) 0).putShort((short) no).put((byte) frame).putInt(4096).putInt((int) ms);
			b.put((byte) 0).putShort((short) eventType);
			b.position(start + 56);
			b.putInt((int) ms).putInt(dataId);
		} else {
			b.position(start + 40);
			b.putInt((int) ms).putInt(dataId);
			b.position(start + 64);
		}
	}

	/** ftyp, then mdat (00000000 'free', base info, one block of FRAMES records a second), then udat. */
	private static void mp4(File f, int trip, int no) throws IOException {
		int mdat = 16 + 64 + SECONDS * FRAMES * 64;
		int udat = 16 + 8 * (1 + SECONDS);
		ByteBuffer b = filled(24 + mdat + udat);
		b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200);
		b.put("isommp41".getBytes(StandardCharsets.US_ASCII));
		b.putInt(mdat).put("mdat".getBytes(StandardCharsets.US_ASCII)).putInt(0).put("free".getBytes(StandardCharsets.US_ASCII));
		int base = b.position();
		record(b, AR_REC, trip, clock(trip, no, 0), no, 0, 0, false);
		for (int s = 0; s < SECONDS; s++)
			for (int i = 0; i < FRAMES; i++)
				record(b, AR_REC, trip, clock(trip, no, s * 1000L + i * 1000L / FRAMES), no, i, 0, true);
		b.putInt(udat).put("udat".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(1 + SECONDS);
		b.putInt(base).putInt(64);
		for (int s = 0; s < SECONDS; s++)
			b.putInt(base + 64 + s * FRAMES * 64).putInt(FRAMES * 64);
		Files.write(f.toPath(), b.array());
	}

	/** 24-byte header (time, count, reserve, id), then 8-byte records [code][5 param][XOR check]. */
	private static byte[] settings(String password) {
		byte[] pw = password.getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = filled(24 + 8 * (16 + (pw.length + 4) / 5));
		b.putLong(STARTS[0] * 1000L).put((byte) (b.capacity() / 8 - 3));
		b.putLong(16, 1L).position(24);
		setting(b, 0x0001, 0x07, 0x14); // file info
		setting(b, 0x1003, 1); // video quality: standard
		setting(b, 0x0301, 1); // buzzer action, operation, error, G detect: 0 low, 1 high, 2 off
		setting(b, 0x0306, 0);
		setting(b, 0x0307, 1);
		setting(b, 0x0308, 1);
		setting(b, 0x0801, 0x00, 0x50); // sensor master 50 (BCD)
		setting(b, 0x0811, 0x00, 0x10); // horizontal axis 10
		setting(b, 0x0812, 0x00, 0x00); // direction 0
		setting(b, 0x2000, 1); // parking: power save
		setting(b, 0x2001, 0x00, 0x60); // quick mode 60 s
		setting(b, 0x2002, 0x00, 0x30); // G level 30
		setting(b, 0x2004, 1); // start after 1 min
		setting(b, 0x2005, 2); // notice after 3 min
		setting(b, 0x3000, 1); // adventure mode on
		setting(b, 0x3001, 0x01, 0x00); // 100 adventure files
		// the Wi-Fi password in 5-byte parts, a short last part ending with 00
		for (int i = 0; 5 * i < pw.length; i++) {
			byte[] part = Arrays.copyOfRange(pw, 5 * i, Math.min(5 * i + 5, pw.length + 1));
			int[] param = new int[part.length];
			for (int j = 0; j < part.length; j++)
				param[j] = part[j];
			setting(b, 0x0155 + i, param);
		}
		return b.array();
	}

	private static void setting(ByteBuffer b, int code, int... param) {
		byte[] r = new byte[8];
		Arrays.fill(r, (byte) 0xFF);
		r[0] = (byte) (code >> 8);
		r[1] = (byte) code;
		for (int i = 0; i < param.length; i++)
			r[2 + i] = (byte) param[i];
		r[7] = 0;
		for (int i = 0; i < 7; i++)
			r[7] ^= r[i];
		b.put(r);
	}
}
