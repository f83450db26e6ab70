/*
 * Checks that settings written by GroupDatUtils into a 32768-byte GROUP.DAT come back as 8-byte
 * records, each ending in an XOR check byte. It then checks that those records, placed behind a
 * SETINF.DAT header, load through SetinfDatUtils into equal setting beans. The helpers build these
 * byte layouts and take them apart: records stops at the first record whose two code bytes are
 * both 0xFF. A third test corrupts one check byte and one code byte, and checks that
 * SetinfDatUtils drops those records but still reads the later ones.
 */
package jp.co.belnonex.ten.display.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.belnonex.ten.display.view.custom.beans.SettingValueAdvMode;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueBuzzVol;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueParkObs;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueSensor;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueVideoQty;

/** GROUP.DAT as GroupDatUtils writes it, and SETINF.DAT as SetinfDatUtils reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingFilesTest {

	/**
	 * Each test gets a fresh directory for outputGroupDat to write into.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void groupDatRecordsReadBackAsTheSameSettings() throws Exception {
		SettingValueVideoQty quality = new SettingValueVideoQty();
		quality.setQuality((byte) 2);
		SettingValueBuzzVol buzzer = new SettingValueBuzzVol();
		buzzer.setAction((byte) 2);
		buzzer.setError((byte) 1);
		SettingValueSensor sensor = new SettingValueSensor();
		sensor.setMaster((short) 70);
		sensor.setHorizontalAxis((short) 50);
		sensor.setDirection((short) 145); // -45
		SettingValueParkObs park = new SettingValueParkObs();
		park.setParkRec(true);
		park.setRecMode((byte) 2);
		park.setParkActionTime((short) 180);
		park.setParkStartTime((byte) 2);
		park.setNoticeTime((byte) 2);
		park.setParkGDetectLevel((short) 80);
		SettingValueAdvMode adventure = new SettingValueAdvMode();
		adventure.setSwAdvMode(true);
		adventure.setRecordingFileCount((short) 100);

		List<GroupDatUtils.GroupDat> list = new ArrayList<GroupDatUtils.GroupDat>();
		// The record added with no setting is the first in the file, which is why the test reads
		// the first value of the insertion-ordered map instead of looking it up by code.
		GroupDatUtils.addList(list);
		GroupDatUtils.addList(list, quality);
		GroupDatUtils.addList(list, buzzer);
		GroupDatUtils.addList(list, sensor);
		GroupDatUtils.addList(list, park);
		GroupDatUtils.addList(list, adventure);
		GroupDatUtils.addList(list, "abcdefghijk");
		byte[] group = Files.readAllBytes(Paths.get(GroupDatUtils.outputGroupDat(list, tmp.getRoot().getPath())));

		// The file always has this fixed size, and records takes everything after the last record
		// as 0xFF padding.
		assertEquals(32768, group.length);
		Map<Integer, String> records = records(group);
		assertEquals(list.size(), records.size());
		assertEquals("00010714FFFFFFED", records.values().iterator().next());
		assertEquals("08010070FFFFFF86", records.get(0x0801));
		assertEquals("08120145FFFFFFA1", records.get(0x0812));
		assertEquals("20010180FFFFFF5F", records.get(0x2001));
		// A worked check byte: 0x20 ^ 0x00 ^ 0x02 is 0x22, and the four 0xFF bytes cancel in
		// pairs, so the check byte is 0x22.
		assertEquals("200002FFFFFFFF22", records.get(0x2000));
		assertEquals("30010100FFFFFFCF", records.get(0x3001));
		// The 11 characters fill codes 0x0155 to 0x0157 five at a time. The last record holds "k",
		// then a 0x00 end marker, then 0xFF filler.
		assertEquals("6162636465", records.get(0x0155).substring(4, 14));
		assertEquals("666768696A", records.get(0x0156).substring(4, 14));
		assertEquals("6B00FFFFFF", records.get(0x0157).substring(4, 14));
		assertFalse(records.containsKey(0x0158));

		// The records GROUP.DAT holds are reused unchanged as the records of a SETINF.DAT.
		SetinfDatUtils.SetinfDat read = SetinfDatUtils.load(new ByteArrayInputStream(setinf(group, records.size())));
		assertEquals(2, read.createSettingValueVideoQty().getQuality());
		SettingValueBuzzVol buzzerRead = read.createSettingValueBuzzVol();
		// Operation and detectG were never set on the written bean, so they are expected to read
		// back as 0.
		assertEquals("2 0 1 0", buzzerRead.getAction() + " " + buzzerRead.getOperation() + " " + buzzerRead.getError()
				+ " " + buzzerRead.getDetectG());
		SettingValueSensor sensorRead = read.createSettingValueSensor();
		assertEquals("70 50 145", sensorRead.getMaster() + " " + sensorRead.getHorizontalAxis() + " " + sensorRead.getDirection());
		SettingValueParkObs parkRead = read.createSettingValueParkObs();
		assertEquals("true 2 180 2 2 80", parkRead.isParkRec() + " " + parkRead.getRecMode() + " " + parkRead.getParkActionTime()
				+ " " + parkRead.getParkStartTime() + " " + parkRead.getNoticeTime() + " " + parkRead.getParkGDetectLevel());
		SettingValueAdvMode adventureRead = read.createSettingValueAdvMode();
		assertTrue(adventureRead.isSwAdvMode());
		assertEquals(100, adventureRead.getRecordingFileCount());
	}

	@Test
	public void passwordOfWholeRecordsHasNoEndMarker() {
		List<GroupDatUtils.GroupDat> list = new ArrayList<GroupDatUtils.GroupDat>();
		GroupDatUtils.addList(list, "abcdefghij");
		// Ten characters exactly fill two records of five, so no third record is added just to
		// hold an end marker.
		assertEquals(2, list.size());
		assertEquals("666768696A", hex(list.get(1).getParam()));
	}

	@Test
	public void setinfDatDropsRecordsWithABadCheckByteOrAnUnknownCode() throws Exception {
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		records.write(record(Const.ClassCode.VIDEO_QTY, (byte) 2), 0, 8);
		records.write(record(Const.ClassCode.BUZZ_VOL_ERROR, (byte) 2), 0, 8);
		records.write(record(Const.ClassCode.PARK_OBS_USE, (byte) 1), 0, 8);
		records.write(record(Const.ClassCode.ADV_MODE_USE, (byte) 1), 0, 8);
		byte[] bytes = records.toByteArray();
		// Bytes 0 to 7 are the first record, so byte 7 is its check byte. Flipping one bit makes
		// the XOR fail.
		bytes[7] ^= 1; // the video quality's check byte
		// Byte 9 is the low byte of the second record's code.
		bytes[9] = 0x77; // the buzzer's code, now unknown

		SetinfDatUtils.SetinfDat read = SetinfDatUtils.load(new ByteArrayInputStream(setinf(bytes, 4)));
		assertEquals(0, read.createSettingValueVideoQty().getQuality());
		assertEquals(0, read.createSettingValueBuzzVol().getError());
		// parking takes all five of its records or none
		assertFalse(read.createSettingValueParkObs().isParkRec());
		// the adventure records after them are still read
		assertTrue(read.createSettingValueAdvMode().isSwAdvMode());
	}

	private static byte[] record(Const.ClassCode code, byte... param) {
		return new GroupDatUtils.GroupDat(code, param).createBytes().array();
	}

	/** A SETINF.DAT of the first count records: the 24-byte header, then the records. */
	private static byte[] setinf(byte[] records, int count) {
		// The buffer is the 24-byte header plus 8 bytes per record; a count of 4 gives 56 bytes.
		ByteBuffer setinf = ByteBuffer.allocate(24 + 8 * count);
		// The long fills bytes 0 to 7 and the count is byte 8; the rest of the header up to offset
		// 24 stays zero.
		setinf.putLong(1700000000000L).put((byte) count).position(24);
		setinf.put(records, 0, 8 * count);
		return setinf.array();
	}

	/** The records up to the 0xFF padding, by code, each in hex; every check byte is the XOR of the 7 before it. */
	private static Map<Integer, String> records(byte[] group) {
		Map<Integer, String> records = new LinkedHashMap<Integer, String>();
		// The loop goes on while the two code bytes are not both 0xFF. As ints, their AND is -1
		// only when each is 0xFF.
		for (int at = 0; (group[at] & group[at + 1]) != -1; at += 8) {
			byte check = 0;
			for (int i = 0; i < 7; i++) {
				check ^= group[at + i];
			}
			assertEquals(check, group[at + 7]);
			byte[] record = new byte[8];
			System.arraycopy(group, at, record, 0, 8);
			// The key is the big-endian code from the first two bytes; 0x08 then 0x01 gives
			// 0x0801.
			records.put(((group[at] & 0xFF) << 8) | (group[at + 1] & 0xFF), hex(record));
		}
		return records;
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// Formatting a Byte with %02X prints its unsigned value, so -1 appears as FF.
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
