package jp.co.belnonex.ten.common.mp4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.belnonex.ten.common.mp4.beans.VideoConst.IconId;
import jp.co.belnonex.ten.common.mp4.beans.VideoFrame;

/**
 * The rules of the recorder's MP4 metadata that the player rests on and no screen shows plainly: the
 * udat entries must lie in the mdat, frames of another recording or of voice are dropped, a position
 * without a GPS fix reads as the void value, and the heading picks one of sixteen map icons.
 */
public class Mp4FileParserTest {
	/**
	 * The recording id in the base info; frames carrying another are dropped.
	 */
	private static final int DATA_ID = 101;
	/** A position as recorded: 1/10 arc-seconds, bit 23 for south or west; all ones without a fix. */
	private static final int NO_FIX = 0xFFFFFF;
	/** Where the 'free' guard of the mdat payload starts: after ftyp (24) and the mdat header (8). */
	private static final int PAYLOAD = 32;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void udatEntriesOutsideTheMdatAreRefused() throws Exception {
		byte[][] blocks = { block(frame(0, 1000, 1000, 0, DATA_ID)) };
		assertEquals(1, parse(movie(blocks)).size());
		// With one block, the udat holds two 8-byte entries after its 16-byte header, so its last
		// 16 bytes are the entries. The base info sits at +0 and +4, the block at +8 and +12.
		int entries = movie(blocks).length - 16;
		// The entry count field sits just before the entries.
		int count = entries - 4;
		// Each case builds a fresh movie, since patch writes in place. Offset 16 lies in ftyp.
		assertRefused(patch(movie(blocks), entries + 8, 16)); // a block before the mdat
		// The block holds 64 bytes and ends the mdat, so a length of 128 runs past it.
		assertRefused(patch(movie(blocks), entries + 12, 2 * 64)); // a block past its end
		assertRefused(patch(movie(blocks), entries + 12, -1));
		assertRefused(patch(movie(blocks), entries + 4, 47)); // base info short of 48 bytes
		// The box has room for two entries, not three.
		assertRefused(patch(movie(blocks), count, 3)); // more entries than the box holds
	}

	@Test
	public void framesOfOtherRecordingsAndOfVoiceAreDropped() throws Exception {
		List<Map<Integer, VideoFrame>> seconds = parse(movie(
				block(frame(0, 1000, 1000, 0, DATA_ID), frame(1, 1000, 1000, 0xAA, DATA_ID),
						frame(2, 1000, 1000, 0, DATA_ID + 1), frame(3, 1000, 1000, 0, DATA_ID)),
				block(frame(0, 1000, 1000, 0xAA, DATA_ID))));
		assertEquals(2, seconds.size()); // a second with nothing left keeps its place
		// Keys are frame numbers: frame 1 is voice (0xAA) and frame 2 has another recording id.
		assertArrayEquals(new Integer[] { 0, 3 }, seconds.get(0).keySet().toArray(new Integer[0]));
		assertTrue(seconds.get(1).isEmpty());
	}

	@Test
	public void positionsReadSignedAndWithoutAFixAsTheVoidValue() throws Exception {
		// 4257000 = 118.25 × 36000, with the west bit set; 1284524 / 36000 = 35.681222.
		List<Map<Integer, VideoFrame>> seconds = parse(movie(
				block(frame(0, 0x800000 | 4257000, 1284524, 0, DATA_ID), frame(1, NO_FIX, NO_FIX, 0, DATA_ID))));
		VideoFrame fix = seconds.get(0).get(0), none = seconds.get(0).get(1);
		assertEquals(-118.25, fix.getLongitude(), 0);
		assertEquals(35.681222, fix.getLatitude(), 0);
		// All ones reads as bit 23 set over 0x7FFFFF = 8388607, and 8388607 / 36000 = 233.016861,
		// negated.
		assertEquals(-233.016861, none.getLongitude(), 0);
		assertEquals(-233.016861, none.getLatitude(), 0);
	}

	@Test
	public void theHeadingPicksOneOfSixteenIcons() throws Exception {
		// from a start, one step every 22.5 degrees counter-clockwise from east, then a stop
		List<byte[]> track = new ArrayList<byte[]>();
		// Each step is 1000 units long (100″), with cos and sin rounded to whole units.
		int lon = 4000000, lat = 1000000;
		track.add(frame(0, lon, lat, 0, DATA_ID));
		for (int k = 0; k < 16; k++) {
			lon += (int) Math.round(1000 * Math.cos(Math.toRadians(22.5 * k)));
			lat += (int) Math.round(1000 * Math.sin(Math.toRadians(22.5 * k)));
			track.add(frame(k + 1, lon, lat, 0, DATA_ID));
		}
		// The same position again: a stop.
		track.add(frame(17, lon, lat, 0, DATA_ID));
		List<IconId> headings = new ArrayList<IconId>();
		for (VideoFrame f : parse(movie(block(track.toArray(new byte[0][])))).get(0).values())
			headings.add(f.getVideoFrameExtendedInfo().getDirection());
		IconId[] turns = { IconId.East, IconId.NorthEE, IconId.NorthEast, IconId.NNEast, IconId.North, IconId.NNWest,
				IconId.NorthWest, IconId.NorthWW, IconId.West, IconId.SouthWW, IconId.SouthWest, IconId.SSWest,
				IconId.South, IconId.SSEast, IconId.SouthEast, IconId.SouthEE };
		List<IconId> expected = new ArrayList<IconId>();
		expected.add(IconId.East); // the start takes the first heading
		for (IconId turn : turns)
			expected.add(turn);
		expected.add(IconId.SouthEE); // a stop keeps the last one
		assertEquals(expected, headings);

		// never moving: no heading at all
		for (VideoFrame f : parse(movie(block(frame(0, lon, lat, 0, DATA_ID), frame(1, lon, lat, 0, DATA_ID)))).get(0).values())
			assertEquals(IconId.None, f.getVideoFrameExtendedInfo().getDirection());
	}

	private List<Map<Integer, VideoFrame>> parse(byte[] movie) throws IOException {
		// The file is deleted in finally because TemporaryFolder.newFile fails on a name that
		// exists, and a test parses more than once.
		File f = tmp.newFile("x.mp4");
		Files.write(f.toPath(), movie);
		Mp4FileParser parser = new Mp4FileParser();
		try {
			parser.parse(f.getPath());
			return parser.getVideoFrameList();
		} finally {
			parser.close();
			f.delete();
		}
	}

	/**
	 * Only an IOException counts as a refusal; anything else fails the test.
	 */
	private void assertRefused(byte[] movie) {
		try {
			parse(movie);
			fail("parsed");
		} catch (IOException e) {
			// refused
		}
	}

	private static byte[] patch(byte[] movie, int at, int value) {
		// Writes big-endian, in place, and returns the same array.
		ByteBuffer.wrap(movie).putInt(at, value);
		return movie;
	}

	/** ftyp; mdat with a 'free' guard, the base info and the blocks; udat with an entry for each. */
	private static byte[] movie(byte[]... blocks) {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		// A 'free' box of size 0 takes eight bytes, so the base info starts at PAYLOAD + 8 = 40.
		payload.write(new byte[] { 0, 0, 0, 0, 'f', 'r', 'e', 'e' }, 0, 8);
		ByteBuffer base = ByteBuffer.allocate(64);
		// Base info: the trigger, a zero byte, the date in seconds, and DATA_ID at 44.
		base.put((byte) 0x17).put((byte) 0).putInt(1699992000).position(44);
		base.putInt(DATA_ID);
		payload.write(base.array(), 0, 64);
		// A 16-byte header, then an 8-byte offset and length for the base info and for each block.
		ByteBuffer udat = ByteBuffer.allocate(16 + 8 * (1 + blocks.length));
		udat.putInt(udat.capacity()).put(ascii("udat")).putInt(0).putInt(1 + blocks.length);
		udat.putInt(PAYLOAD + 8).putInt(64);
		for (byte[] block : blocks) {
			// Offsets count from the start of the file: PAYLOAD plus what the payload holds so
			// far.
			udat.putInt(PAYLOAD + payload.size()).putInt(block.length);
			payload.write(block, 0, block.length);
		}
		ByteBuffer b = ByteBuffer.allocate(PAYLOAD + payload.size() + udat.capacity());
		// ftyp is 24 bytes: size, 'ftypisom', 0x200 and 'isommp41'.
		b.putInt(24).put(ascii("ftypisom")).putInt(0x200).put(ascii("isommp41"));
		// The mdat size counts its 8-byte header, and udat follows right after it.
		b.putInt(8 + payload.size()).put(ascii("mdat")).put(payload.toByteArray()).put(udat.array());
		return b.array();
	}

	private static byte[] block(byte[]... frames) {
		ByteBuffer b = ByteBuffer.allocate(64 * frames.length);
		for (byte[] f : frames)
			b.put(f);
		return b.array();
	}

	/** A 64-byte frame record: frame number, position, record id (0xAA: voice) and recording id. */
	private static byte[] frame(int no, int lon, int lat, int id, int dataId) {
		ByteBuffer b = ByteBuffer.allocate(64);
		// The date moves one second per frame number.
		b.put((byte) 0x17).put((byte) 0).putInt(1699992000 + no);
		b.put((byte) (lon >> 16)).put((byte) (lon >> 8)).put((byte) lon);
		b.put((byte) (lat >> 16)).put((byte) (lat >> 8)).put((byte) lat);
		b.putShort((short) 300).putShort((short) 0).putShort((short) 800).putShort((short) 0).putShort((short) 8000);
		b.position(30);
		// The frame number goes at 35 and the clock at 40, 200 apart per frame. The id byte
		// follows at 44.
		b.put((byte) 0).put((byte) 0x04).put((byte) 0).putShort((short) 1).put((byte) no).putInt(4096).putInt(600000 + 200 * no);
		b.put((byte) id).putShort((short) 0);
		b.position(60);
		// The recording id sits at 60 and is compared with DATA_ID.
		b.putInt(dataId);
		return b.array();
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}
}
