/*
 * Holds shared constants: SQL WHERE fragments with ? placeholders, a one-second value in
 * milliseconds, a dialog theme, a default movie size, and enums that map between symbolic names
 * and the numeric codes exchanged as short or byte values. Each code enum stores its number in a
 * final field set by a private constructor. Each also offers a linear lookup that turns a raw
 * number back into a constant, returning null or a given default when nothing matches. The private
 * constructor keeps the class from being instantiated.
 */
package jp.co.belnonex.ten.display.utils;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.utils.BitmapUtils;

/**
 *
 * 定数系の定義を行う。直接newすることなく利用してもらうため、クラスはfinalとして定義。
 *
 */
public final class Const {

    /** 定数定義用クラス。 */
    private Const() {
    }

    /** 空文字列。初期値など“”で統一使用する。 */
    public static final String STR_EMPTY = "";

    /** Update,Delete等のSQL文作成用のWHERE句(ssid,list_type,detect_date,picture_name) */
    public static final String WHERE_COND_UK = "ssid = ? and list_type = ? and detect_date = ? and picture_name = ?";

    /**
     * ssid,detect_date,picture_nameの条件文。<br>
     * 引数1-3はString型
     */
    public static final String WHERE_COND_DETECTDATE = "ssid = ? and detect_date = ? and picture_name = ?";

    /** SSID指定でのSQL */
    public static final String WHERE_COND_SSID = "ssid = ?";

    /** SELECT/DELETE等のSQL文追加条件（ssid,list_type,row_id）。引数1-3はString型。 */
    public static final String WHERE_COND_PK = "ssid = ? and list_type = ? and row_id = ?";

    /**
     * select/delete等のSQL条件追加条件（ssid,list_type,check_state）。引数1-3はString型
     */
    public static final String WHERE_COND_CHECKSTATE = "ssid = ? and list_type = ? and check_state = ?";

    /** 1秒をミリ秒で定義。 */
    public static final long MILLIS = 1 * 1000;

    /**
     * Style resource used as the theme for the ContextThemeWrapper around the activity when
     * DRCommunicationErrorHandlerUtils.showWaitDialog builds its ProgressDialog spinner.
     */
    public static final int THEME_DIALOG = R.style.AppDialogTheme;

    /**
     * Built once when Const is loaded by passing 1920 and 1080 to BitmapUtils.Size, so every
     * caller receives this same shared instance.
     */
    public static final BitmapUtils.Size DEFAULT_MOVIE_SIZE = new BitmapUtils.Size(1920, 1080);

    /** 動画取得時の状態格納用。 */
    public static enum GetMovieStatus {
        /** なし */
        None,
        /** 全再生完了 */
        Complete,
        /** 対象イベントのみ完了 */
        Complete_Event,
        /** 次の動画を要求。 */
        WantNext,
        /** 前の動画を要求。 */
        WantPrev;
    }

    /**
     * Maps named device settings and data items to 16-bit codes; each literal is cast to short,
     * and all values stay below 0x8000, so every code is a positive short.
     */
    public static enum ClassCode {
        /** ファイル情報 0x0001 */
        FILE_INFO((short) 0x0001),
        /** 0x0002 */
        VERSION((short) 0x0002),
        /** 0x0155 */
        WIFI_PASS_01((short) 0x0155),
        /** 0x0156 */
        WIFI_PASS_02((short) 0x0156),
        /** 0x0157 */
        WIFI_PASS_03((short) 0x0157),
        /** 0x0158 */
        WIFI_PASS_04((short) 0x0158),
        /** 0x0159 */
        WIFI_PASS_DEF((short) 0x0159),
        /** 設定の復元 0x0160 */
        SETTING_RESTORE((short) 0x0160),
        /** ブザー音量 アクション 0x0301 */
        BUZZ_VOL_ACTION((short) 0x0301),
        /** ブザー音量 操作 0x0306 */
        BUZZ_VOL_OPERATION((short) 0x0306),
        /** ブザー音量 エラー 0x0307 */
        BUZZ_VOL_ERROR((short) 0x0307),
        /** ブザー音量 G検知 0x0308 */
        BUZZ_VOL_DETECT_G((short) 0x0308),
        /** センサー設定 マスト 0x0801 */
        SENSOR_SENCE_MAST((short) 0x0801),
        /** センサー設定 水平軸 0x0811 */
        SENSOR_SENCE_H_AXIS((short) 0x0811),
        /** センサー設定 方向 0x0812 */
        SENSOR_SENCE_DIRECTION((short) 0x0812),
        /**
         * トリップ動画数、イベント動画数0x1003
         **/
        VIDEO_QTY((short) 0x1003),
        /** 駐車監視 利用0x2000 */
        PARK_OBS_USE((short) 0x2000),
        /** 駐車監視 短時間モード0x2001 */
        PARK_OBS_QUICK_MODE_TIME((short) 0x2001),
        /** 駐車監視 G検知レベル0x2002 */
        PARK_OBS_GDETECT_LEVEL((short) 0x2002),
        /** 駐車監視の開始時間0x2004 **/
        PARK_OBS_START_TIME((short) 0x2004),
        /** 駐車監視のお知らせ時間0x2005*/
        PARK_OBS_NOTICE_TIME((short) 0x2005),
        /** アドバタイズモード利用0x3000 */
        ADV_MODE_USE((short) 0x3000),
        /** アドバタイズモード記憶数0x3001 */
        ADV_MODE_FILE_NUM((short) 0x3001),

        /**
         * Closing semicolon of the constant list; the trailing comma before it is legal Java, so a
         * new code can be added just above this line without touching the previous entry.
         */
        ;

        private final short value;

        /**
         * デフォルトコンストラクタ。
         * @param value カテゴリ
         */
        private ClassCode(short value) {
            this.value = value;
        }

        /** カテゴリを返却する。 **/
        public final short value() {
            return this.value;
        }

        /**
         * カテゴリにValueを持つEnumを返却する。
         * @param value カテゴリ
         * @return カテゴリにValueを持つEnum
         */
        public final static ClassCode searchClassCode(short value) {
            // Linear scan over values(), which returns a new array on each call; with 23 constants
            // the cost is small, and the first constant whose value matches is returned.
            for (ClassCode item : ClassCode.values()) {
                if (item.value == value) {
                    return item;
                }
            }
            // Reached when no constant holds the value, e.g. 0x0003, so callers must check for
            // null before calling value() or switching on the result, which would throw on null.
            return null;
        }

    }

    /**
     * List categories sent as single-byte codes from 0x00 to 0x05, looked up again with getType.
     */
    public static enum ListType {
        /** トリップ */
        TRIPS((byte) 0x00),
        /** すべてのイベント */
        EVENT_ALL((byte) 0x01),
        /** インシデントイベント */
        EVENT_INCIDENT((byte) 0x02),
        /** パーキングイベント */
        EVENT_PARKED((byte) 0x03),
        /** フラグイベント */
        EVENT_FLAGGED((byte) 0x04),
        /** アドバタイズ */
        ADV((byte) 0x05),

        ;
        private final byte value;

        private ListType(byte value) {
            this.value = value;
        }

        /**
         * Widens the byte to int, so getType compares byte against int; for these non-negative
         * codes the comparison matches directly, while a byte such as (byte)0x80 would read as
         * -128.
         */
        public int getValue() {
            return value;
        }

        public static final ListType getType(byte value) {
            // Uses a null default, so an unknown byte yields null rather than a fallback type.
            return getType(value, null);
        }

        public static final ListType getType(byte value, ListType defaultvalue) {
            for (ListType item : ListType.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }
            // Returned when no type matches, e.g. getType((byte)0x09, TRIPS) gives TRIPS and
            // getType((byte)0x09) gives null.
            return defaultvalue;
        }
    }

    /**
     * Position of an item within a list; None carries -1, apart from the non-negative codes of the
     * other positions.
     */
    public static enum ListPosType {
        /** 定義なし */
        None(-1),
        /** 最初 */
        First(0),
        /** 最後 */
        Last(1),
        /** 最初と最後 */
        FirstAndLast(2),
        ;

        private final int value;

        private ListPosType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static final ListPosType getType(int value) {
            return getType(value, null);
        }

        public static final ListPosType getType(int value, ListPosType defaultValue) {
            for (ListPosType item : ListPosType.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }
            // An int that matches no constant, e.g. 5, returns defaultValue, which is null when
            // called through getType(int).
            return defaultValue;
        }
    }

    /**
     * The cast keeps only the top bit set, so as a Java short this value reads as -32768, below
     * every positive ClassCode value.
     */
    public static final short DIRECTION_AUTO_LEAN = (short)0x8000;
}
