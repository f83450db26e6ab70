/*
 * Parses Setinf.dat into a map of GroupDat records keyed by class code, then turns that map into
 * setting beans. Both load variants funnel into the stream version, which reads the input into one
 * buffer and hands it to createSetinfDat; any exception is logged and yields null. Each record's
 * check byte is recomputed through GroupDat.createBytes, the same encoding used for GROUP.DAT.
 * Only records with a known class code and a matching check byte are kept. The create methods then
 * read single bytes or BCD shorts from the map, and fields whose records are missing keep the
 * values the new bean starts with.
 */
package jp.co.belnonex.ten.display.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import jp.co.belnonex.ten.api.beans.SettingFileInfo;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.utils.Const.ClassCode;
import jp.co.belnonex.ten.display.utils.GroupDatUtils.GroupDat;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueAdvMode;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueBuzzVol;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueParkObs;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueSensor;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueVideoQty;

public final class SetinfDatUtils {

    /** 予備の長さ */
    private static final int LEN_RESERVE = 7;

    /** 設定値の長さ */
    private static final int LEN_PARAM = 5;

    /**
     * コンストラクタ<br>
     */
    private SetinfDatUtils() {
        super();
    }

    /**
     * 指定したSetInfo情報よりSetinfDatを読み込む。SetinfDatが異常時、nullを返す。<br>
     *
     * @param settingFileInfo 設定ファイル情報
     * @return setinfDat 設定ファイル
     */
    public static final SetinfDat load(SettingFileInfo settingFileInfo) {

        /* 設定ファイル */
        SetinfDat ret = null;

        // The FileInputStream is closed when the stream overload closes its BufferedInputStream
        // wrapper; a missing file throws before that overload runs, is logged here and returns
        // null.
        try {
            /* ファイルパスよりSetinf.datを読み込む */
            ret = load(new BufferedInputStream(new FileInputStream(
                    new File(settingFileInfo.getSaveFileFullPath()))));
        } catch (Exception e) {
            /* 例外が発生した場合、ログ出力 */
            Log.e(SetinfDatUtils.class.getSimpleName(), e.getMessage(), e);
        }

        /* 取得し結果を返却する */
        return ret;
    }

    /**
     * 指定した入力ストリームよりSetinfDatを読み込む。SetinfDatが異常時、nullを返す。<br>
     * @param inputStream 入力ストリーム
     * @return SetinfDat Setinfファイル
     */
    public static final SetinfDat load(InputStream inputStream) {
        /* SetinfDat */
        SetinfDat setinfDat = null;

        /* Setinf.dat読み込みストリーム */
        BufferedInputStream input = null;

        // The buffer is sized by available() and filled by a single read call. Any exception,
        // including BufferUnderflowException when the data is shorter than the header and records
        // need, is caught below, so setinfDat stays null rather than holding a partial result.
        try {
            /* Bufferの作成 */
            input = new BufferedInputStream(inputStream);

            /* 読み込みサイズ確保 */
            ByteBuffer settingInfo = ByteBuffer.allocate(input.available());
            /* ファイルの読み込み */
            input.read(settingInfo.array());
            /* 読み込み位置を設定する */
            settingInfo.rewind();
            /* 設定ファイルデータの生成 */
            setinfDat = createSetinfDat(settingInfo);
        } catch (Exception e) {
            /* 例外が発生した場合、ログ出力 */
            Log.e(SetinfDatUtils.class.getSimpleName(), e.getMessage(), e);
        } finally {
            try {
                /* Setinf.dat読み込みストリームを閉じる */
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                /* 例外が発生した場合ログ出力して失敗とする */
                Log.e(SetinfDatUtils.class.getSimpleName(), e.getMessage(), e);
                // A close failure discards an already parsed result, in the same way
                // outputGroupDat clears its path.
                setinfDat = null;
            }
        }

        /* 設定ファイルの生成結果を返却する */
        return setinfDat;
    }

    /**
     * 設定情報作成<br>
     * @param buffer バッファ
     * @return SetinfDat 設定情報
     */
    private static final SetinfDat createSetinfDat(ByteBuffer buffer) {
        /* バージョンデータ(byte8つタイムスタンプ) */
        long timeStamp = buffer.getLong();
        /* 設定値の個数 */
        byte number = buffer.get();

        /* 予備バイト列 */
        byte[] reserve = new byte[LEN_RESERVE];
        // The header takes 24 big-endian bytes: an 8-byte timestamp, 1 count byte, 7 reserved
        // bytes and an 8-byte ID. Only the count affects the result; the other header fields are
        // just logged.
        buffer.get(reserve);
        /* ID */
        long id = buffer.getLong();

        /* ログ出力 */
        Log.d(SetinfDat.class.getSimpleName(), "mills:" + timeStamp
              + ", count:" + number
              + ", reserve:" + CommonUtils.bytes2Integer(reserve)
              + ", ID:" + id);

        /* SettinfoDat生成 */
        SetinfDat settingFile = new SetinfDat();
        /* SettinfoDatデータマップ取得 */
        Map<ClassCode, GroupDat> settings = settingFile.getSettings();

        /* 設定値格納 */
        byte[] param = new byte[LEN_PARAM];

        /* サイズ設定個数繰り返しループ */
        for (int i = 0; i < number; i++) {
            /* CLASS CODE */
            short cc = buffer.getShort();
            /* 設定値 */
            buffer.get(param);
            /* チェックサム */
            byte sum = buffer.get();
            /* CLASS CODE検索 */
            ClassCode code = ClassCode.searchClassCode(cc);
            // Each record takes 8 bytes: a 2-byte class code, 5 setting bytes and 1 check byte.
            // The count is a signed byte, so a stored count of 0x80 or more is negative and no
            // records are read. The param array is reused for every record, which works because
            // the GroupDat constructor copies it; a GroupDat is built even for an unknown code,
            // but it is dropped by the null test below.
            GroupDat data = new GroupDat(code, param);

            /* データ格納 */
            if (code != null) {
                /* チェックが一致した場合のみデータを保持する */
                if (checkSum(data, sum)) {
                    // checkSum rebuilds the 8-byte record from the code and setting bytes and
                    // compares its last byte with the stored one. A later record with the same
                    // class code replaces an earlier one.
                    settings.put(code, data);
                } else {
                    // Only checksum mismatches are logged, while unknown codes are skipped
                    // silently; neither case stops later records from being parsed.
                    Log.w(SetinfDat.class.getSimpleName()
                            , "failed to checksum : " + code.name());
                }
            }
        }

        /* 設定ファイルデータを返却する */
        return settingFile;
    }

    /**
     * チェックサム<br>
     * @param data GroupDatデータ
     * @param check チェックコード
     * @return true:チェック成功, false:チェック失敗
     */
    private static final boolean checkSum(GroupDat data, byte check) {
        /* チェックサムよりBufferを作成する */
        ByteBuffer buffer = data.createBytes();
        /* 位置設定 */
        buffer.position(buffer.capacity() - 1);
        /* チェック情報の読み込み */
        byte checkValue = buffer.get();

        /* チェック対象 */
        return checkValue == check;
    }

    /**
     * SetinfDat.<br>
     * Setinf.datの読み込みラッパクラス
     *
     */
    public static final class SetinfDat {

        /** 設定値マップ */
        private final Map<ClassCode, GroupDat> settings;

        /**
         * コンストラクタ
         */
        public SetinfDat() {
            // Filled by createSetinfDat through getSettings; as a HashMap, its iteration order
            // follows no file order.
            this.settings = new HashMap<ClassCode, GroupDat>();
        }

        /**
         * 設定値マップを取得します。
         * @return 設定値マップ
         */
        public Map<ClassCode, GroupDat> getSettings() {
            // Returns the live map, not a copy, so GroupDatUtils.convert and any other caller see
            // and can change the same entries.
            return settings;
        }

        /**
         * SettingValueAdvMode生成<br>
         *
         * @return 生成したSettingValueAdvMode
         */
        public SettingValueAdvMode createSettingValueAdvMode() {
            /* 個別情報を取得する */
            GroupDat advModeUse =
                    settings.get(ClassCode.ADV_MODE_USE);
            GroupDat advModeFileNum =
                    settings.get(ClassCode.ADV_MODE_FILE_NUM);

            /* SettingValueAdvModeを作成する */
            SettingValueAdvMode advMode = new SettingValueAdvMode();

            /* 個別情報が存在すれば */
            if (advModeUse != null) {
                // The file count is applied only when the on/off record is present too; without
                // ADV_MODE_USE, both fields keep the new bean's values. Only a byte of exactly 1
                // means on.
                advMode.setSwAdvMode((advModeUse.getByteParam() == 1));
                if (advModeFileNum != null) {
                    // The count is the short from the first two setting bytes, passed through
                    // short2BCD.
                    advMode.setRecordingFileCount(CommonUtils
                            .short2BCD(advModeFileNum.getShortParam()));
                }
            }
            /* 生成したデータを返す */
            return advMode;
        }

        /**
         * SettingValueParkObs生成<br>
         *
         * @return 生成したSettingValueParkObs
         */
        public SettingValueParkObs createSettingValueParkObs() {
            /* 個別情報を取得する */
            GroupDat use = settings.get(ClassCode.PARK_OBS_USE);
            GroupDat quickModeTime =
                    settings.get(ClassCode.PARK_OBS_QUICK_MODE_TIME);
            GroupDat startTime =
                    settings.get(ClassCode.PARK_OBS_START_TIME);
            GroupDat noticeTime =
                    settings.get(ClassCode.PARK_OBS_NOTICE_TIME);
            GroupDat gDetectLevel =
                    settings.get(ClassCode.PARK_OBS_GDETECT_LEVEL);

            /* SettingValueParkObsを作成する */
            SettingValueParkObs parkObs = new SettingValueParkObs();
            /* 個別情報が存在すれば */
            if (use != null && quickModeTime != null
                    && startTime != null && noticeTime != null
                    && gDetectLevel != null) {
                // All five records must be present, or no field is set. One byte carries two
                // values: nonzero means park recording is on, and the same byte becomes the record
                // mode, so 0x00 gives off with mode 0.
                parkObs.setParkRec(use.getByteParam() != 0x00);
                parkObs.setRecMode(use.getByteParam());
                parkObs.setParkActionTime(CommonUtils
                        .short2BCD(quickModeTime.getShortParam()));
                parkObs.setParkStartTime(startTime.getByteParam());
                parkObs.setNoticeTime(noticeTime.getByteParam());
                parkObs.setParkGDetectLevel(CommonUtils
                        .short2BCD(gDetectLevel.getShortParam()));
            }
            /* 生成したデータを返す */
            return parkObs;
        }

        /**
         * SettingValueVideoQty生成<br>
         *
         * @return 生成したSettingValueVideoQty
         */
        public SettingValueVideoQty createSettingValueVideoQty() {

            /* 個別情報を取得する */
            GroupDat quality = settings.get(ClassCode.VIDEO_QTY);

            /* SettingValueVideoQtyを作成する */
            SettingValueVideoQty videoQty = new SettingValueVideoQty();
            if (quality != null) {
                videoQty.setQuality(quality.getByteParam());
            }
            /* 生成したデータを返す */
            return videoQty;


        }

        /**
         * SettingValueBuzzVol生成<br>
         *
         * @return 生成したSettingValueBuzzVol
         */
        public SettingValueBuzzVol createSettingValueBuzzVol() {

            /* 個別情報を取得する */
            GroupDat action = settings.get(ClassCode.BUZZ_VOL_ACTION);
            GroupDat operation = settings.get(ClassCode.BUZZ_VOL_OPERATION);
            GroupDat error = settings.get(ClassCode.BUZZ_VOL_ERROR);
            GroupDat detectG = settings.get(ClassCode.BUZZ_VOL_DETECT_G);

            /* SettingValueBuzzVolを作成する */
            SettingValueBuzzVol buzzVol = new SettingValueBuzzVol();
            // Each buzzer record is applied on its own, so a missing one leaves only that field
            // unset, unlike the all-or-nothing park settings.
            if (action != null) {
                buzzVol.setAction(action.getByteParam());
            }
            if (operation != null) {
                buzzVol.setOperation(operation.getByteParam());
            }
            if (error != null) {
                buzzVol.setError(error.getByteParam());
            }
            if (detectG != null) {
                buzzVol.setDetectG(detectG.getByteParam());
            }

            /* 生成したデータを返す */
            return buzzVol;
        }

        /**
         * SettingValueSensor生成<br>
         *
         * @return 生成したSettingValueSensor
         */
        public SettingValueSensor createSettingValueSensor() {
            /* 個別情報を取得する */
            GroupDat master = settings.get(ClassCode.SENSOR_SENCE_MAST);
            GroupDat horizontalAxis =
                    settings.get(ClassCode.SENSOR_SENCE_H_AXIS);
            GroupDat direction =
                    settings.get(ClassCode.SENSOR_SENCE_DIRECTION);

            /* SettingValueSensorを作成する */
            SettingValueSensor sensor = new SettingValueSensor();
            // As with the buzzer fields, each sensor value is applied independently, converted by
            // short2BCD from the first two setting bytes of its record.
            if (master != null) {
                sensor.setMaster(
                        CommonUtils.short2BCD(master.getShortParam()));
            }
            if (horizontalAxis != null) {
                sensor.setHorizontalAxis(CommonUtils
                        .short2BCD(horizontalAxis.getShortParam()));
            }
            if (direction != null) {
                sensor.setDirection(
                        CommonUtils.short2BCD(direction.getShortParam()));
            }

            /* 生成したデータを返す */
            return sensor;
        }
    }
}
