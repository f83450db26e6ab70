/*
 * Builds the GROUP.DAT image from settings. The addList overloads turn setting beans, a file-info
 * marker and a Wi-Fi password into GroupDat records and append them to the caller's list, while
 * convert takes the records already read from Setinf.dat. outputGroupDat then writes the list to a
 * fixed-size file. Each GroupDat serializes to 8 bytes: a 2-byte class code, 5 setting bytes
 * padded with 0xFF, and 1 check byte. Records are written back to back in list order, so the order
 * of the addList calls decides the file layout, and every overload returns the same list so calls
 * can be chained.
 */
package jp.co.belnonex.ten.display.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueAdvMode;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueBuzzVol;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueParkObs;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueSensor;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueVideoQty;

/**
 * GROUP.datのutilityクラス
 *
 */
public final class GroupDatUtils {

    /** 出力ファイル名 */
    private static final String OUTPUT_FILE_NAME = "GROUP.DAT";

    /** 出力ファイルサイズ */
    private static final int OUTPUT_FILE_SIZE = 32768;

    /** FILE_INFO個別情報 */
    private static final GroupDat TARGET_FILE_INFO =
            new GroupDat(Const.ClassCode.FILE_INFO, (byte) 0x07, (byte) 0x14);

    /** 無線LANパスワードクラスコードの長さ */
    private static final int LEN_WIFI_PASS = 5;

    /** 無線LANパスワードクラスコード格納用 */
    private static final Const.ClassCode[] WIFI_PASS = new Const.ClassCode[] {
            Const.ClassCode.WIFI_PASS_01,
            Const.ClassCode.WIFI_PASS_02,
            Const.ClassCode.WIFI_PASS_03,
            Const.ClassCode.WIFI_PASS_04
    };

    /**
     * コンストラクタ<br>
     */
    private GroupDatUtils() {
        super();
    }

    /**
     * GroupDatをファイル出力する。<br>
     * @param datList GroupDatList
     * @param directoryPath ディレクトリパス
     * @return GROUP.datのファイルパス(失敗時、null)
     */
    public static final String outputGroupDat(
            List<GroupDat> datList, String directoryPath) {

        /* 出力ファイルパス */
        String path = null;

        /* 出力ファイルストリーム */
        FileOutputStream fos = null;

        // The whole file is staged in one 32768-byte buffer pre-filled with 0xFF, so the file
        // always has that size and every byte after the last record reads 0xFF; at 8 bytes per
        // record, 4096 records fill it.
        try {
            /* 出力データ */
            ByteBuffer out = ByteBuffer.allocate(OUTPUT_FILE_SIZE);
            /* 初期値を設定する */
            Arrays.fill(out.array(), (byte) 0xFF);
            /* 出力ファイル保存先フォルダ */
            File file = new File(directoryPath, OUTPUT_FILE_NAME);
            /* 出力ファイルストリーム作成 */
            fos = new FileOutputStream(file, false);

            /* 出力ファイルチャンネル */
            FileChannel out_fc = fos.getChannel();

            /* 出力対象取得する */
            for (GroupDat dat : datList) {
                // Each record is copied at the buffer's current position, so records land
                // consecutively in list order; createBytes returns a flipped buffer, so exactly
                // its 8 bytes are copied.
                out.put(dat.createBytes());
            }

            /* データ格納 */
            out.position(0);
            // Resetting only the position leaves the limit at capacity, so the full 32768 bytes
            // are written, padding included; the stream was opened with append set to false, so an
            // earlier GROUP.DAT is replaced.
            out_fc.write(out);

            /* 出力ファイルパスを設定する */
            path = file.getPath();
        } catch (IOException e) {
            /* 例外が発生した場合、ログ出力して処理を続行 */
            Log.w(GroupDatUtils.class.getSimpleName(), e.getMessage(), e);
        } finally {
            /* 出力ファイルストリームが存在すれば */
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                /* 例外が発生した場合、ログ出力して失敗とする */
                Log.w(GroupDatUtils.class.getSimpleName(), e.getMessage(), e);
                // A close failure also counts as failure: the path set after a successful write is
                // cleared, so the caller gets null.
                path = null;
            }
        }

        /* 出力ファイルパスを返却する */
        return path;
    }

    /**
     * SetinfDatをGroupDatに変換する。<br>
     * @param dat SetinfDat
     * @return GroupDat
     */
    public static final List<GroupDat> convert(SetinfDatUtils.SetinfDat dat) {

        // Records come out in HashMap iteration order, not the order they had in Setinf.dat, and
        // each class code appears at most once because the map is keyed by it.
        Map<Const.ClassCode, GroupDat> allDat = dat.getSettings();
        return new ArrayList<GroupDat>(allDat.values());
    }

    /**
     * GROUP.dat対象ファイル情報を追加する。<br>
     *
     * @param dstList 格納先リスト
     * @return GroupDatList
     */
    public static final List<GroupDat> addList(List<GroupDat> dstList) {
        /* 対象データ要素の追加 */
        dstList.add(TARGET_FILE_INFO);
        return dstList;
    }


    /**
     * SettingValueBuzzVolを追加する。<br>
     * @param dstList 格納先リスト
     * @param value SettingValueBuzzVol
     * @return GroupDatList
     */
    public static final List<GroupDat> addList(List<GroupDat> dstList,
            SettingValueBuzzVol value) {

        // Four records are appended in a fixed order, each holding one byte from the bean in its
        // first setting byte; the other four bytes stay 0xFF.
        dstList.add(new GroupDat(
                Const.ClassCode.BUZZ_VOL_ACTION, value.getAction()));
        dstList.add(new GroupDat(
                Const.ClassCode.BUZZ_VOL_OPERATION, value.getOperation()));
        dstList.add(new GroupDat(
                Const.ClassCode.BUZZ_VOL_ERROR, value.getError()));
        dstList.add(new GroupDat(
                Const.ClassCode.BUZZ_VOL_DETECT_G, value.getDetectG()));

        return dstList;
    }

    /**
     * SettingValueSensorを追加する。<br>
     * @param dstList 格納先リスト
     * @param value SettingValueSensor
     * @return GroupDatList
     */
    public static final List<GroupDat> addList(List<GroupDat> dstList,
            SettingValueSensor value) {

        // Values are stored through num2bytesBCD; SetinfDat reads these codes back as a short from
        // the first two setting bytes and passes it through short2BCD.
        dstList.add(new GroupDat(Const.ClassCode.SENSOR_SENCE_MAST,
                CommonUtils.num2bytesBCD(value.getMaster())));
        dstList.add(new GroupDat(Const.ClassCode.SENSOR_SENCE_H_AXIS,
                CommonUtils.num2bytesBCD(value.getHorizontalAxis())));
        dstList.add(new GroupDat(Const.ClassCode.SENSOR_SENCE_DIRECTION,
                CommonUtils.num2bytesBCD(value.getDirection())));

        return dstList;
    }

    /**
     * SettingValueVideoQtyを追加する。<br>
     * @param dstList 格納先リスト
     * @param value SettingValueVideoQty
     * @return GroupDatList
     */
    public static final List<GroupDat> addList(List<GroupDat> dstList,
            SettingValueVideoQty value) {

        dstList.add(new GroupDat(Const.ClassCode.VIDEO_QTY,
                value.getQuality()));

        return dstList;
    }

    /**
     * SettingValueParkObsを追加する。<br>
     * @param dstList 格納先リスト
     * @param value SettingValueParkObs
     * @return GroupDatList
     */
    public static final List<GroupDat> addList(List<GroupDat> dstList,
            SettingValueParkObs value) {

       // When park recording is off, 0x00 is stored in place of the record mode, so the reader's
       // nonzero test on this single byte restores both the on/off flag and the mode.
       dstList.add(new GroupDat(
                Const.ClassCode.PARK_OBS_USE,
                (byte) (value.isParkRec() ? value.getRecMode() : 0x00)));
        dstList.add(new GroupDat(
                Const.ClassCode.PARK_OBS_QUICK_MODE_TIME,
                 CommonUtils.num2bytesBCD(value.getParkActionTime())));
        dstList.add(new GroupDat(
                Const.ClassCode.PARK_OBS_START_TIME,
                value.getParkStartTime()));
        dstList.add(new GroupDat(
                Const.ClassCode.PARK_OBS_NOTICE_TIME,
                value.getNoticeTime()));
        dstList.add(new GroupDat(
                Const.ClassCode.PARK_OBS_GDETECT_LEVEL,
                CommonUtils.num2bytesBCD(value.getParkGDetectLevel())));

        return dstList;
    }

    /**
     * SettingValueAdvModeを追加する。<br>
     * @param dstList 格納先リスト
     * @param value SettingValueAdvMode
     * @return GroupDatList
     */
    public static final List<GroupDat> addList(List<GroupDat> dstList,
            SettingValueAdvMode value) {

        // The switch is stored as 1 or 0, and the reader treats only 1 as on.
        int use = value.isSwAdvMode() ? 1 : 0;
        dstList.add(new GroupDat(
                Const.ClassCode.ADV_MODE_USE, (byte) use));
        dstList.add(new GroupDat(
                Const.ClassCode.ADV_MODE_FILE_NUM,
                CommonUtils.num2bytesBCD(value.getRecordingFileCount())));

        return dstList;
    }

    /**
     * wifiパスワードを追加する。<br>
     * @param dstList 格納先リスト
     * @param value wifiパスワード
     * @return GroupDatList
     */
    public static final List<GroupDat> addList(List<GroupDat> dstList,
            String value) {
        /* 対象バイト配列を生成する */
        ByteBuffer wifi = ByteBuffer.wrap(value.getBytes());
        // The password bytes are split into 5-byte chunks, one per WIFI_PASS code in order. There
        // are size / 5 + 1 passes, and the last pass writes size % 5 bytes plus one trailing 0x00.
        // For example, a 7-byte password gives 5 bytes under WIFI_PASS_01, then 2 bytes and 0x00
        // under WIFI_PASS_02. When size is a multiple of 5, lastBytes is 1 and the last pass adds
        // nothing, so a 10-byte password gives exactly two full chunks with no zero byte.
        // WIFI_PASS holds four codes, so up to 20 bytes map onto them.
        int size = wifi.capacity();
        /* 必要なWifiClassCodeの算出 */
        int classCodeNum = size / LEN_WIFI_PASS + 1;
        /* 余り算出 */
        int lastBytes = size % LEN_WIFI_PASS + 1;
        /* クラスコード設定着目位置 */
        int classCodePosition = 0;
        /* 繰り返しループ */
        for (int i = 0; i < classCodeNum; i++) {
            /* クラスコードセット位置チェック.
             * 最終クラスコードかどうか. */
            if (i + 1 == classCodeNum) {
                /* データセット条件チェック. */
                if (lastBytes != 1) {
                    /* クラスコードデータを生成する */
                    byte[] wifiCode = new byte[lastBytes];
                    /* データセット. */
                    wifi.get(wifiCode, 0, lastBytes - 1);
                    /* データを追加する */
                    dstList.add(new GroupDat(
                            WIFI_PASS[classCodePosition], wifiCode));
               }
            } else {
                /* クラスコードデータを生成する */
                byte[] wifiCode = new byte[LEN_WIFI_PASS];
                /* データセット. */
                wifi.get(wifiCode);
                /* データを追加する */
                dstList.add(new GroupDat(
                        WIFI_PASS[classCodePosition], wifiCode));
           }
            /* クラスコードの設定位置の変更 */
            classCodePosition++;
        }

        return dstList;
    }

    /**
     * GROUP.dat.<br>
     * 個別情報.
     */
    public static final class GroupDat {

        /** 設定値の長さ */
        private static final int LEN_PARAM = 5;

        /** 個別情報のバイト長(クラスコード+設定値+チェック値) */
        private static final int LENGTH = 8;

        /** デフォルト値 */
        private static final byte DEF_BYTE = (byte) 0xFF;

        /** 設定値(サイズ5) */
        private final ByteBuffer param = ByteBuffer.allocate(LEN_PARAM);

        /** クラスコード */
        private final Const.ClassCode code;

        /**
         * @param code クラスコード
         * @param param 設定値
         */
        public GroupDat(Const.ClassCode code, byte... param) {
            /* 初期値の設定 */
            Arrays.fill(this.param.array(), DEF_BYTE);
            this.code = code;
            // The varargs bytes are copied into the 5-byte buffer from its start. Fewer than 5
            // leave the rest at 0xFF, and more than 5 make put throw BufferOverflowException.
            // Because put copies the bytes, callers may reuse their array afterwards, as
            // createSetinfDat does.
            this.param.put(param);
            this.param.position(0);
        }

        /**
         * バイト配列を生成する.<br>
         * @return バイト配列
         */
        public ByteBuffer createBytes() {

            // バイト情報格納用
            ByteBuffer bytes = ByteBuffer.allocate(LENGTH);

            // クラスコードをShort化し格納する
            bytes.putShort(code.value());

            // 設定値を格納する
            bytes.put(param.array());

            // チェック情報とセット.
            bytes.put(CommonUtils.calcXorBytes(bytes.array()));

            // データを読み込み可能な状態にする
            bytes.flip();

            /* 生成したデータを返却する */
            return bytes;
        }

        /**
         * Short形式設定値取得<br>
         * @return short形式設定値
         */
        public final short getShortParam() {
            param.rewind();
            // Reads the first two setting bytes as one big-endian short, ByteBuffer's default
            // order; rewinding first makes repeated calls return the same value.
            return param.getShort();
        }

        /**
         * byte形式設定値取得<br>
         * @return byte形式設定値
         */
        public final byte getByteParam() {
            param.rewind();
            return param.get();
        }

        /**
         * そのまま設定値取得<br>
         * @return 設定値
         */
        public final byte[] getParam() {
            // Returns the buffer's backing array itself, so writing to the result changes this
            // record, including the shared TARGET_FILE_INFO instance.
            param.rewind();
            return param.array();
        }
    }
}
