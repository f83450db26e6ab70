/*
 * Builds the recorder's list files in 0xFF-filled buffers, writes them to a temporary folder and
 * checks what CardFileIoUtils loads from each path. VREC_MOV_MNG.DAT is a 64-byte start followed
 * by 80-byte records, while MOV_PRCT.DAT and ADV_PRCT.DAT are 512-byte blocks whose block 0 is a
 * header. record() writes the fields both layouts share, and each test sets the bytes that only
 * its own layout has.
 */
package jp.co.belnonex.ten.api.common.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.belnonex.ten.api.beans.AR;
import jp.co.belnonex.ten.api.beans.Adventure;
import jp.co.belnonex.ten.api.beans.Event;
import jp.co.belnonex.ten.api.constants.Const.TriggerTypes;

/** The DR's list files as CardFileIoUtils reads them: records kept or dropped, names, positions. */
public class CardFileIoUtilsTest {
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	/** 140.0° west as 24-bit sign-magnitude in 0.1″, and 35.0° north. */
	private static final int WEST_140 = 0x800000 | 5040000, NORTH_35 = 1260000;

	@Test
	public void alwaysRecordList() throws IOException {
		// A 64-byte start and four 80-byte records at 64, 144, 224 and 304; the last one is never
		// written, so it stays 0xFF padding.
		ByteBuffer b = filled(64 + 80 * 4);
		record(b, 64, 0x17, "231114120000", "0001");
		// In this layout the data id is at offset 44 of the record; it reads back as 101L.
		b.putInt(64 + 44, 101);
		record(b, 144, 0x99, "231114120000", "0002"); // unknown trigger: dropped
		record(b, 224, 0x00, "231114120000", "0003"); // NONE: kept
		// the last record is padding (0xFF): dropped
		List<AR> list = CardFileIoUtils.loadVRecMovMngDat(write("VREC_MOV_MNG.DAT", b));

		assertEquals(2, list.size());
		AR ar = list.get(0);
		// 1699992000 s reads as 1699992000000 ms. WEST_140 has bit 23 set, so 5040000 / 36000
		// gives -140.0, and 1260000 / 36000 gives 35.0. The 16 stored characters gain an
		// underscore after the twelfth.
		assertEquals(Arrays.asList(TriggerTypes.AR_REC, "231114120000_0001", 1699992000000L, -140.0, 35.0),
				Arrays.asList(ar.getTriggerType(), ar.getPictureName(), ar.getDetectDate(), ar.getLongitude(), ar.getLatitude()));
		// The -1500 that record() writes reads back as -1.5.
		assertEquals(Arrays.asList((short) 300, -1.5, 600000L, 101L),
				Arrays.asList(ar.getSpeed(), ar.getGravitySensorX(), ar.getTimestamp(), ar.getDataId()));
		assertEquals(TriggerTypes.NONE, list.get(1).getTriggerType());
		assertEquals("231114120000_0003", list.get(1).getPictureName());
	}

	@Test
	public void eventAndAdventureLists() throws IOException {
		ByteBuffer b = filled(512 * 4);
		// The header block holds a valid-looking record, so a count of 2 shows that block 0 is
		// skipped for its place and not for its content.
		record(b, 0, 0x10, "231114120000", "0009"); // block 0 is the header: skipped
		record(b, 512, 0x10, "231114120000", "0002");
		// Here byte 80 is the protect flag and byte 81 the parking-movie flag, and the data id
		// moves to offset 60.
		b.put(512 + 80, (byte) 1).put(512 + 81, (byte) 0);
		b.putInt(512 + 60, 102);
		// block 2 is padding (0xFF): dropped
		record(b, 1536, 0x12, "231115083000", "0001");
		b.put(1536 + 81, (byte) 1);
		List<Event> events = CardFileIoUtils.loadMovPrctDat(write("MOV_PRCT.DAT", b));

		assertEquals(2, events.size());
		Event g = events.get(0), parking = events.get(1);
		assertEquals(Arrays.asList(TriggerTypes.DETECT_G, "231114120000_0002", -140.0, 35.0, 600000L, 102L),
				Arrays.asList(g.getTriggerType(), g.getPictureName(), g.getLongitude(), g.getLatitude(), g.getTimestamp(), g.getDataId()));
		// The picture id is the block index: 1 here and 3 for the parking record, even though that
		// record is second in the list.
		assertEquals(Arrays.asList((byte) 1, (byte) 1, (byte) 0), Arrays.asList(g.getPictureID(), g.getProtect(), g.getValidateParkingMovie()));
		assertEquals(Arrays.asList(TriggerTypes.PARKING_REC, "231115083000_0001", (byte) 3, (byte) 1),
				Arrays.asList(parking.getTriggerType(), parking.getPictureName(), parking.getPictureID(), parking.getValidateParkingMovie()));

		// The same blocks as ADV_PRCT.DAT: block 1 kept, an unknown trigger dropped, then an adventure.
		record(b, 1024, 0x99, "231114120000", "0003");
		// Block 2 now has an unknown trigger and block 3 an adventure, so blocks 1 and 3 are kept;
		// the DETECT_G record still counts in this list.
		record(b, 1536, 0x25, "231115083000", "0002");
		List<Adventure> adventures = CardFileIoUtils.loadAdvPrctDat(write("ADV_PRCT.DAT", b));
		assertEquals(2, adventures.size());
		assertEquals(Arrays.asList(TriggerTypes.ADV, "231115083000_0002", (byte) 3),
				Arrays.asList(adventures.get(1).getTriggerType(), adventures.get(1).getPictureName(), adventures.get(1).getPictureID()));
	}

	/**
	 * Every byte left unwritten stays 0xFF, which the loaders read as padding.
	 */
	private static ByteBuffer filled(int size) {
		ByteBuffer b = ByteBuffer.allocate(size);
		Arrays.fill(b.array(), (byte) 0xFF);
		return b;
	}

	/**
	 * The fields both layouts share at {@code at}: trigger, date (s), position, speed, G, the
	 * device clock at 40 (600 s), and the file name at 64.
	 */
	private static void record(ByteBuffer b, int at, int trigger, String prefix, String number) {
		b.position(at);
		b.put((byte) trigger).put((byte) 0).putInt(1699992000);
		// Three big-endian bytes carry the 24-bit value with its sign at bit 23; the int's top
		// byte is dropped.
		b.put((byte) (WEST_140 >> 16)).put((byte) (WEST_140 >> 8)).put((byte) WEST_140);
		b.put((byte) (NORTH_35 >> 16)).put((byte) (NORTH_35 >> 8)).put((byte) NORTH_35);
		b.putShort((short) 300).putShort((short) 0).putShort((short) -1500);
		// The absolute put leaves the position where it is.
		b.putInt(at + 40, 600000);
		b.position(at + 64);
		b.put((prefix + number).getBytes(StandardCharsets.US_ASCII));
	}

	private String write(String name, ByteBuffer b) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), b.array());
		return f.getPath();
	}
}
