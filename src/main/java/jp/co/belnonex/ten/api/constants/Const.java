package jp.co.belnonex.ten.api.constants;

/**
 * 共通定数定義クラス。 <br/>
 * <br/>
 */
public final class Const {

	/**
	 * ファイル拡張子：MP4。
	 */
	public static final String EXTENSION_MP4 = ".MP4";

	/**
	 * コンストラクタ。 <br/>
	 * 定数クラスのため、インスタンス化を不可とする。
	 */
	private Const() {}

	/**
	 * Result code. <br/>
	 * <br/>
	 * Restrictions: <br/>
	 * None.
	 */
	public static final class ResultCode {
		/**
		 * Success.
		 */
		public static final byte OK = 0;
		/**
		 * Unspecified NG.
		 */
		public static final byte NG_OTHER = -1;
		/**
		 * Temporary terminal failure.<br/>
		 * (Brake information, battery information error)
		 */
		public static final byte NG_DRIVE = -2;
		/**
		 * No card and files. (Available during Get movie / thumbnail information).
		 */
		public static final byte NG_NO_SD_NO_FILE = -10;
		/**
		 * File not found / card out.
		 */
		public static final byte NG_MISSING_CARD = -11;
		/**
		 * Write the wrong data.
		 */
		public static final byte NG_DATA_WRONG = -12;
		/**
		 * Communication error.
		 */
		public static final byte NG_COMMUNICATION = -14;
		/**
		 * Connecting contact for other terminals.
		 */
		public static final byte NG_OTHER_TERMINAL_CONNECT = -15;
		/**
		 * Disconnection for causes other than intentional actions.
		 */
		public static final byte NG_DISCONNECT = -16;
		/**
		 * Cancel (use Get movie status and Get movie).
		 */
		public static final byte CANCEL = -103;
	}

	/**
	 * Command Id.. <br/>
	 * <br/>
	 * Restrictions: <br/>
	 * None.
	 */
	public enum CmdId {
		/**
		 * Undefined.
		 */
		NONE((short) 0xffff),
		/**
		 * 連携開始要求。
		 */
		CONNECT((short) 0x0800),
		/**
		 * 連携終了要求。
		 */
		DISCONNECT((short) 0x0801),
		/**
		 * 走行状態要求。
		 */
		DRIVE_COND((short) 0x0810),
		/**
		 * 設定情報取得要求。
		 */
		GET_SETTING((short) 0x0820),
		/**
		 * 設定情報送信要求。
		 */
		SEND_SETTING((short) 0x0830),
		/**
		 * BG近縁配信要求(フレーム間、サムネイル)。
		 */
		GET_THUMB((short) 0x0840),
		/**
		 * Each request ID has the 0x0800 bit set. Its response uses the same low bits with that
		 * bit cleared: GET_MOVIE 0x0850 pairs with RES_GET_MOVIE 0x0050, and GET_MOVIE_CANCEL
		 * 0x0852 pairs with RES_GET_MOVIE_CANCEL 0x0052.
		 */
		GET_MOVIE((short) 0x0850),
		GET_MOVIE_CANCEL((short) 0x0852),
		/**
		 * Response and push IDs have no 0x0800 bit, so search() can tell a reply from a request by
		 * value alone.
		 */
		RES_CONNECT((short) 0x0000),
		/**
		 * 連携終了応答。
		 */		
		RES_DISCONNECT((short) 0x0001),
		/**
		 * Push IDs take the odd low value next to their response, for example 0x0001 for the
		 * response and 0x0002 for the push. Keep new IDs clear of these slots.
		 */
		PUSH_DISCONNECT((short) 0x0002),
		RES_DRIVE_COND((short) 0x0010),
		RES_GET_SETTING((short) 0x0020),
		PUSH_GET_SETTING_CANCEL((short) 0x0021),
		RES_SEND_SETTING((short) 0x0030),
		PUSH_SEND_SETTING_RESULT((short) 0x0031),
		RES_GET_THUMB((short) 0x0040),
		PUSH_GET_THUMB_CANCEL((short) 0x0041),
		RES_GET_MOVIE((short) 0x0050),
		PUSH_GET_MOVIE_CANCEL((short) 0x0051),
		RES_GET_MOVIE_CANCEL((short) 0x0052),
		/**
		 * Follows the same pairing rule: 0x0880 is sent and 0x0080 is answered.
		 */
		CHANGE_RTSP_MODE((short) 0x0880),
		RES_CHANGE_RTSP_MODE((short) 0x0080);

		/**
		 * 定数値
		 */
		private final short value;

		/**
		 * コンストラクタ。
		 *
		 * @param value 定数定義値。
		 */
		CmdId(final short value) {
			this.value = value;
		}

		/**
		 * getter(constant)
		 * 
		 * @return value.
		 */
		public short getValue() {
			return this.value;
		}

		/**
		 * Enumを検索する。
		 *
		 * @param value 検索するするコマンドID。
		 * @return 見つかったEnum。 見つからなかった場合は {@code null}
		 */
		public static final CmdId search(final short value) {
			// Linear scan over all constants. Every value is distinct, so at most one constant can
			// match.
			for (CmdId e : values()) {
				if (e.getValue() == value) {
					return e;
				}
			}
			// An unknown ID gives null, not NONE. Callers must check for null.
			return null;
		}
	}


	/**
	 * Function Id.. <br/>
	 * <br/>
	 * Restrictions: <br/>
	 * None.
	 */
	public enum FuncId {
		/**
		 * 連携開始要求/応答。
		 */
		CONNECT, 
		/**
		 * 連携終了要求/push応答。
		 */
		DISCONNECT, 
		/**
		 * Eventリスト取得要求/応答。
		 */
		REQ_EVENT_LIST, 
		/**
		 * Adventureリスト取得要求/応答。
		 */
		REQ_ADV_LIST, 
		/**
		 * Always Recordリスト取得要求/応答。
		 */
		REQ_AR_LIST, 
		/**
		 * BG配信データ要求/応答。
		 */
		REQ_AR_DATA, 
		/**
		 * Always Recordデータ配信キャンセル要求/応答。
		 */
		REQ_AR_DATA_CANCEL, 
		/**
		 * 走行状態要求/応答。
		 */
		REQ_DRIVE_COND, 
		/**
		 * 設定ファイル要求/応答。
		 */
		REQ_SETTING_FILE, 
		/**
		 * 設定ファイル送信/push応答。
		 */
		SEND_SETTING_FILE,
		/**
		 * RTSPモード変更要求/応答。
		 */
		CHANGE_RTSP_MODE
		;
	}

	/**
	 * Data type.. <br/>
	 * <br/>
	 * Restrictions: <br/>
	 * None.
	 */
	public enum DataType {
		/**
		 * Undefined.
		 */
		NONE((byte) (-1)),
		/**
		 * Thumbnail.
		 */		
		THUMBNAIL((byte) 0),
		/**
		 * Movie.
		 */
		MOVIE((byte) 1);

		/**
		 * 定数値
		 */
		private final byte value;

		/**
		 * コンストラクタ。
		 *
		 * @param value 定数定義値。
		 */
		DataType(final byte value) {
			this.value = value;
		}

		/**
		 * getter(constant)
		 * 
		 * @return value.
		 */
		public byte getValue() {
			return this.value;
		}
	}

	/**
	 * Event type.. <br/>
	 * <br/>
	 * Restrictions: <br/>
	 * None.
	 */
	public enum EventType {
		/**
		 * Undefined.
		 */
		NONE((byte) (-1)),
		/**
		 * Event trigger (Event type).
		 */
		DETECT((byte) 0x00),
		/**
		 * Adventure trigger (Adventure type).
		 */
		AVD((byte) 0x01);

		/**
		 * 定数値
		 */
		private final byte value;

		/**
		 * コンストラクタ。
		 *
		 * @param value 定数定義値。
		 */
		EventType(final byte value) {
			this.value = value;
		}

		/**
		 * getter(constant)
		 * 
		 * @return value.
		 */
		public byte getValue() {
			return this.value;
		}

		/**
		 * Enumを検索する。
		 *
		 * @param value 検索するするトリガー.
		 * @return 見つかったEnum。 見つからなかった場合は {@code null}
		 */
		public static final EventType search(final short value) {
			// The short argument is compared against the byte value, which is sign-extended. So -1
			// finds NONE, and a byte read from the wire matches without masking.
			for (EventType e : values()) {
				if (e.getValue() == value) {
					return e;
				}
			}
			// Null means the trigger value is not defined. This is separate from NONE, which is a
			// real match for -1.
			return null;
		}
	}

	/**
	 * Trigger type.. <br/>
	 * <br/>
	 * Restrictions: <br/>
	 * None.
	 */
	public enum TriggerTypes {

		/**
		 * Undefined.
		 */
		NONE((byte) 0x00),
		/**
		 * Constant value G change detection.
		 */
		DETECT_G((byte) 0x10),
		/**
		 * Constant speed change detection.
		 */
		VARIABLE_SPEED((byte) 0x11),
		/**
		 * Parking recording.
		 */
		PARKING_REC((byte) 0x12),
		/**
		 * BG Recording.
		 */
		AR_REC((byte) 0x17),
		/**
		 * Switch detection.
		 */
		DETECT_SW((byte) 0x20),
		/**
		 * Disturbance detector 1.
		 */
		VARIABLE_D1((byte) 0x21),
		/**
		 * Disturbance detector 2.
		 */
		VARIABLE_D2((byte) 0x22),
		/**
		 * Disturbance detector 3.
		 */
		VARIABLE_D3((byte) 0x23),
		/**
		 * Disturbance detector 4.
		 */
		VARIABLE_D4((byte) 0x24),
		/**
		 * Adventure.
		 */
		ADV((byte) 0x25),
		/**
		 * Manual (Emergency Btn)
		 */
		URGENCY((byte) 0x32),
		/**
		 * END is 64, above every real trigger value. Only an exact 64 matches it.
		 */
		END((byte) 64);

		/**
		 * 定数値
		 */
		private final byte value;

		/**
		 * コンストラクタ。
		 *
		 * @param value 定数定義値。
		 */
		TriggerTypes(final byte value) {
			this.value = value;
		}

		/**
		 * getter(constant)
		 * 
		 * @return value.
		 */
		public byte getValue() {
			return this.value;
		}

		/**
		 * Enumを検索する。
		 *
		 * @param value 検索するするトリガー.
		 * @return 見つかったEnum。 見つからなかった場合は {@code null}
		 */
		public static final TriggerTypes search(final short value) {
			// A value of 0 returns NONE rather than null, because NONE is defined as 0x00.
			for (TriggerTypes e : values()) {
				if (e.getValue() == value) {
					return e;
				}
			}
			return null;
		}
	}

	/**
	 * FILE TYPE.. <br/>
	 * <br/>
	 * Restrictions: <br/>
	 * None.
	 */
	public enum FileType {
		/**
		 * Divice(SET.INF).
		 */
		SETINF((byte) 0x00, "SETINF.DAT"),
		/**
		 * Event recording file.
		 */
		MOV_PRCT((byte) 0x01, "MOV_PRCT.DAT"),
		/**
		 * Always recording file.
		 */
		VREC_MOV_MNG((byte) 0x02, "VREC_MOV_MNG.DAT"),
		/**
		 * GPS trip recording file
		 */
		ADV_PRCT((byte) 0x03, "ADV_PRCT.DAT"),
		/**
		 * still image file.
		 */
		GROUP((byte) 0x00, "GROUP.DAT");

		/**
		 * 定数値
		 */
		private final byte code;

		/**
		 * File Name
		 */
		private final String fileName;

		/**
		 * コンストラクタ。
		 *
		 * @param code     Design value.
		 * @param fileName FileName.
		 */
		FileType(final byte code, final String fileName) {
			// The code values are not unique: SETINF and GROUP both use 0x00. Identify a file by
			// the constant itself or by its file name, never by code alone.
			this.code = code;
			this.fileName = fileName;
		}

		/**
		 * getter(constant)
		 * 
		 * @return value.
		 */
		public byte code() {
			return this.code;
		}

		/**
		 * getter(constant)
		 * 
		 * @return value.
		 */
		public String fileName() {
			return this.fileName;
		}
		
	}
}
