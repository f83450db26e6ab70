/*
 * Reads files of fixed-size big-endian binary records into lists of AR, Event and Adventure beans,
 * and copies one stream to another. Each load method takes the file size from available() and
 * reads one record per loop into a reused ByteBuffer. That buffer is rewound and passed first to
 * parseBaseInfo or parseDetail, which consume its first 64 bytes, then to createMovieFileName for
 * the 16-byte name that follows. Records whose trigger type resolves to null are not added.
 * Coordinate and sensor fields are converted through CommonUtils.
 */
package jp.co.belnonex.ten.api.common.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.api.beans.AR;
import jp.co.belnonex.ten.api.beans.Adventure;
import jp.co.belnonex.ten.api.beans.Event;
import jp.co.belnonex.ten.api.constants.Const;

public final class CardFileIoUtils {
	/** 1秒をミリ秒にするための係数 */
	private static final long MILLISEC = 1000l;
	private static final int LEN_VREC_MOV_MNG_HEAD = 64;
	private static final int LEN_VREC_MOV_MNG = 80;
	private static final int LEN_FILE_NAME = 16;
	private static final int LEN_FILE_NAME_PREFIX = 12;
	private static final int LEN_FILE_NAME_SUFFIX = 4;
	private static final int LEN_MOV_PRCT = 512;
	private static final int LEN_ADV_MODE = 512;
	private static final long MAX_UINT = 0xffffffffL;
	private static final int EOF = -1;
	
	private CardFileIoUtils(){}
	
	/**
	 * Consumes exactly 64 bytes from the buffer's current position in a fixed order. Reserved
	 * fields are read and discarded so that later fields stay at their offsets, and the caller
	 * then reads the name from byte 64.
	 */
	private static final AR parseBaseInfo(final AR MODEL, final ByteBuffer BYTE_BUFFER) {
		MODEL.setTriggerType(Const.TriggerTypes.search(BYTE_BUFFER.get()));
		BYTE_BUFFER.get(); // Table番号
		// The unsigned seconds value becomes milliseconds: raw 1 gives 1000. Masking after
		// widening keeps raw 0xFFFFFFFF at 4294967295 instead of -1.
		MODEL.setDetectDate((((long) BYTE_BUFFER.getInt()) & MAX_UINT) * MILLISEC); // UINT32
		byte[] longitude = new byte[3];
		BYTE_BUFFER.get(longitude);
		MODEL.setLongitude(CommonUtils.convArcSec2Degree(longitude));
		byte[] latitude = new byte[3];
		BYTE_BUFFER.get(latitude);
		MODEL.setLatitude(CommonUtils.convArcSec2Degree(latitude));
		MODEL.setSpeed(BYTE_BUFFER.getShort()); // 車速
		BYTE_BUFFER.getShort(); // 予備
		MODEL.setGravitySensorX(CommonUtils.getSensorGValue(BYTE_BUFFER.getShort())); // 重力加速度センサX
		MODEL.setGravitySensorY(CommonUtils.getSensorGValue(BYTE_BUFFER.getShort())); // 重力加速度センサY
		MODEL.setGravitySensorZ(CommonUtils.getSensorGValue(BYTE_BUFFER.getShort())); // 重力加速度センサZ
		BYTE_BUFFER.getLong(); // ACC OFF時保存NG被写体検知
		MODEL.setSw(BYTE_BUFFER.get()); // SW検知時のステータス
		MODEL.setStatus(BYTE_BUFFER.get());// ステータス
		BYTE_BUFFER.getLong(); // 予備
		MODEL.setTimestamp((((long) BYTE_BUFFER.getInt()) & MAX_UINT)); // タイムスタンプ
		MODEL.setDataId((((long) BYTE_BUFFER.getInt()) & MAX_UINT)); // データID
		BYTE_BUFFER.getLong(); // 予備
		BYTE_BUFFER.getLong(); // 予備
		return MODEL;
	}
	
	/**
	 * The first 32 bytes follow the same layout as parseBaseInfo, followed by channel, picture,
	 * frame, event and a second timestamp. It also ends at byte 64, where callers read the 16-byte
	 * name, and Event callers then read the two flag bytes at 80 and 81.
	 */
	private static final <T extends AR> T parseDetail(final T MODEL, final ByteBuffer BYTE_BUFFER) {
		MODEL.setTriggerType(Const.TriggerTypes.search(BYTE_BUFFER.get()));
		BYTE_BUFFER.get(); // Table番号
		MODEL.setDetectDate((((long) BYTE_BUFFER.getInt()) & MAX_UINT) * MILLISEC); // UINT32
		byte[] longitude = new byte[3];
		BYTE_BUFFER.get(longitude);
		MODEL.setLongitude(CommonUtils.convArcSec2Degree(longitude));
		byte[] latitude = new byte[3];
		BYTE_BUFFER.get(latitude);
		MODEL.setLatitude(CommonUtils.convArcSec2Degree(latitude));
		MODEL.setSpeed(BYTE_BUFFER.getShort()); // 車速
		BYTE_BUFFER.getShort(); // 予備
		MODEL.setGravitySensorX(CommonUtils.getSensorGValue(BYTE_BUFFER.getShort())); // 重力加速度センサX
		MODEL.setGravitySensorY(CommonUtils.getSensorGValue(BYTE_BUFFER.getShort())); // 重力加速度センサY
		MODEL.setGravitySensorZ(CommonUtils.getSensorGValue(BYTE_BUFFER.getShort())); // 重力加速度センサZ
		BYTE_BUFFER.getLong(); // ACC OFF時保存NG被写体検知
		MODEL.setSw(BYTE_BUFFER.get()); // SW検知時のステータス
		MODEL.setStatus(BYTE_BUFFER.get());// ステータス
		MODEL.setInputChNo(BYTE_BUFFER.get());// 入力CHNo
		MODEL.setPictureNo(BYTE_BUFFER.getShort());// ピクチャNo
		MODEL.setFrameNo(BYTE_BUFFER.get());// フレームNo
		MODEL.setFrameSize((((long) BYTE_BUFFER.getInt()) & MAX_UINT));// フレームサイズ
		MODEL.setTimestamp((((long) BYTE_BUFFER.getInt()) & MAX_UINT)); // タイムスタンプ
		MODEL.setId(BYTE_BUFFER.get());// 外部識別No
		MODEL.setEventType(BYTE_BUFFER.getShort()); // イベント種別
		BYTE_BUFFER.getLong();// 予備
		BYTE_BUFFER.get();// 予備
		MODEL.setTimestamp2((((long) BYTE_BUFFER.getInt()) & MAX_UINT)); // タイムスタンプ
		MODEL.setDataId((((long) BYTE_BUFFER.getInt()) & MAX_UINT)); // データID
		
		return MODEL;
	}
	
	/**
	 * The loop runs once per 80-byte slot after the 64-byte header. A 224-byte file gives offsets
	 * 64 and 144, so two records are parsed.
	 */
	public static final List<AR> loadVRecMovMngDat(String FILE_PATH) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(FILE_PATH)));
		try {
			int fileSize = bis.available();
			// ヘッダ部は読み飛ばす
			bis.read(ByteBuffer.allocate(LEN_VREC_MOV_MNG_HEAD).array());
			ByteBuffer byteBuffer = ByteBuffer.allocate(LEN_VREC_MOV_MNG);
			List<AR> result = new ArrayList<AR>();
			byte[] name = new byte[LEN_FILE_NAME];
			for (int offset = LEN_VREC_MOV_MNG_HEAD; offset < fileSize; offset+=LEN_VREC_MOV_MNG) {
				bis.read(byteBuffer.array());
				// Rewinding sets the position back to 0 after the previous record's reads, so
				// parsing starts at the first byte of the new record.
				byteBuffer.rewind();
				AR ar = parseBaseInfo(new AR(), byteBuffer);
				// The name occupies bytes 64 to 79. The array is reused on every pass, which holds
				// up because createMovieFileName builds new Strings from it.
				byteBuffer.get(name);
				ar.setPictureName(createMovieFileName(name));
				if (null != ar.getTriggerType()) {
					result.add(ar);
				}
			}
			return result;
		} finally {
			bis.close();
		}
	}
	
	public static final List<Event> loadMovPrctDat(final String FILE_PATH) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(FILE_PATH)));
		try {
			int fileSize = bis.available();
			ByteBuffer byteBuffer = ByteBuffer.allocate(LEN_MOV_PRCT);
			List<Event> result = new ArrayList<Event>();
			byte[] name = new byte[LEN_FILE_NAME];
			int count = 0;
			// count is the index of the 512-byte record. Record 0 is still read, which moves the
			// stream past it before it is skipped.
			for (int offset = 0; offset < fileSize; offset+=LEN_MOV_PRCT, count++) {
				bis.read(byteBuffer.array());
				byteBuffer.rewind();
				// 先頭データは無視
				if (0 == count) {
					continue;
				}
				Event ar = parseDetail(new Event(), byteBuffer);
				byteBuffer.get(name);
				ar.setPictureName(createMovieFileName(name));
				// The flag bytes sit at offsets 80 and 81, right after the name; the rest of the
				// 512-byte record is not read.
				ar.setProtect(byteBuffer.get());
				ar.setValidateParkingMovie(byteBuffer.get());
				// The picture ID is the record's index in the file, cut to its low 8 bits by the
				// cast: record 1 gives 1, and record 200 gives -56.
				ar.setPictureID((byte) count);
				if (null != ar.getTriggerType()) {
					result.add(ar);
				}
			}
			return result;
		} finally {
			bis.close();
		}
	}
	
	public static final List<Adventure> loadAdvPrctDat(final String FILE_PATH) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(FILE_PATH)));
		try {
			int fileSize = bis.available();
			ByteBuffer byteBuffer = ByteBuffer.allocate(LEN_ADV_MODE);
			List<Adventure> result = new ArrayList<Adventure>();
			byte[] name = new byte[LEN_FILE_NAME];
			int count = 0;
			// This follows the same walk as loadMovPrctDat with 512-byte records, skipping record
			// 0, but no flag bytes are read after the name.
			for (int offset = 0; offset < fileSize; offset+=LEN_ADV_MODE, count++) {
				bis.read(byteBuffer.array());
				byteBuffer.rewind();
				// 先頭データは無視
				if (0 == count) {
					continue;
				}
				Adventure ar = parseDetail(new Adventure(), byteBuffer);
				byteBuffer.get(name);
				ar.setPictureName(createMovieFileName(name));
				ar.setPictureID((byte) count);
				if (null != ar.getTriggerType()) {
					result.add(ar);
				}
			}
			return result;
		} finally {
			bis.close();
		}
	}

	/**
	 * Returns the number of bytes moved, reading until read reports -1. Output is flushed after
	 * every chunk, and neither stream is closed here. BUFFER must be non-empty, since reading into
	 * a zero-length array returns 0 and never reaches -1.
	 */
	public static long copy(final InputStream INPUT, final OutputStream OUTPUT, final byte[] BUFFER) throws IOException {
		long total = 0;
		int byteSize = 0;
		while (EOF != (byteSize = INPUT.read(BUFFER))) {
			OUTPUT.write(BUFFER, 0, byteSize);
			OUTPUT.flush();
			total += byteSize;
		}
		return total;
	}

	/**
	 * ファイル名を生成します。
	 * @param name
	 * @return 記録時のファイル名
	 */
	private static final String createMovieFileName(byte[] name) {
		// The 16 bytes are split 12 and 4 and joined with an underscore, so ABCDEFGHIJKLMNOP
		// becomes ABCDEFGHIJKL_MNOP. new String decodes with the platform default charset. An
		// array shorter than 16 bytes throws BufferUnderflowException.
		ByteBuffer prefixBuffer = ByteBuffer.wrap(name);
		byte[] prefix = new byte[LEN_FILE_NAME_PREFIX];
		byte[] suffix = new byte[LEN_FILE_NAME_SUFFIX];
		prefixBuffer.get(prefix);
		prefixBuffer.get(suffix);
		return new String(prefix) + "_" + new String(suffix);
	}

}
