/*
 * Holds the APP_SETTING row as wrapper fields, each tagged with @TableColumn giving its column
 * name and declared type. AppSettingDao uses the public column-name constants for its DDL, cursor
 * lookups and ContentValues keys. appId starts at APP_ID (101) and every other field starts at
 * null. AppSettingDao leaves null fields out of what it writes, so a new instance with one setter
 * called describes a change to one column of the settings row. The three Boolean flags are
 * declared TEXT because they are stored as the words true and false.
 */
package jp.co.belnonex.ten.common.sqlite.entities;

import jp.co.belnonex.ten.common.sqlite.ISQLiteEntity;

/***********************************************************************
 * クラス名           ：AppSettingEntity
 *
 * 概要                       ：アプリ設定テーブルEntity
 *
***********************************************************************/
public final class AppSettingEntity implements ISQLiteEntity {

    /** App ID(このテーブルは1レコードの為、永続値に設定) */
    public static final int APP_ID = 101;

    /** アプリID列名 */
    public static final String COL_NAME_APP_ID = "app_id";

    /** パスワード列名 */
    public static final String COL_NAME_PASSWORD = "password";

    /** タイムゾーン列名 */
    public static final String COL_NAME_TIMEZONE = "timezone";

    /** 単位列名 */
    public static final String COL_NAME_SPEED_UNIT = "speed_unit";

    /** レコーダファイル一覧取得日時列名 */
    public static final String COL_NAME_REQ_LIST_DATETIME = "req_list_datetime";

    /** 未表示の遊びかた列名 */
    public static final String COL_NAME_UNDISPLAYED_HOWTO = "undisp_how_to";

    /** 未表示のライセンス列名 */
    public static final String COL_NAME_UNDISPALYED_LICENSE = "undisp_license";

    /** Auto(Location)をONにする列名 */
    public static final String COL_NAME_TIMEZONE_AUTO_SETTING_ON = "timezone_auto";

    /** アプリID */
    @TableColumn(colName = COL_NAME_APP_ID, dataType = DataTypes.INTEGER)
    private Integer appId = Integer.valueOf(APP_ID);

    /** パスワード */
    @TableColumn(colName = COL_NAME_PASSWORD, dataType = DataTypes.TEXT)
    private String password = null;

    /** タイムゾーン */
    @TableColumn(colName = COL_NAME_TIMEZONE, dataType = DataTypes.TEXT)
    private String timezone = null;

    /** 速度単位 */
    @TableColumn(colName = COL_NAME_SPEED_UNIT, dataType = DataTypes.INTEGER)
    private Integer speedUnit = null;

    /** レコーダファイル一覧取得日時 */
    @TableColumn(colName = COL_NAME_REQ_LIST_DATETIME, dataType = DataTypes.INTEGER)
    private Long requestListDatetime = null;

    /** 遊びかた未表示か */
    @TableColumn(colName = COL_NAME_UNDISPLAYED_HOWTO, dataType = DataTypes.TEXT)
    private Boolean undispHowTo = null;

    /** ライセンス未表示か */
    @TableColumn(colName = COL_NAME_UNDISPALYED_LICENSE, dataType = DataTypes.TEXT)
    private Boolean undispLicense = null;

    /** Auto(Location)をONにするかどうか */
    @TableColumn(colName = COL_NAME_TIMEZONE_AUTO_SETTING_ON, dataType = DataTypes.TEXT)
    private Boolean timezoneAuto = null;

    /**
     * @return appId
     */
    public Integer getAppId() {
        // Returns 101 for a new instance, so the DAO's values normally include app_id.
        return appId;
    }

    /**
     * @param appId セットする appId
     */
    public void setAppId(Integer appId) {
        // Null removes app_id from the written values. Any other id is written as app_id, while
        // the DAO still filters on 101.
        this.appId = appId;
    }

    /**
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password セットする password
     */
    public void setPassword(String password) {
        // Null here means AppSettingDao puts no password into its values, so it cannot be used to
        // clear the column.
        this.password = password;
    }

    /**
     * @return timezone
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     * @param timezone セットする timezone
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * @return speedUnit
     */
    public Integer getSpeedUnit() {
        return speedUnit;
    }

    /**
     * @param speedUnit セットする speedUnit
     */
    public void setSpeedUnit(Integer speedUnit) {
        this.speedUnit = speedUnit;
    }

    /**
     * @return requestListDatetime
     */
    public Long getRequestListDatetime() {
        // Held as a Long, so the full 64-bit value that getLong reads fits.
        return requestListDatetime;
    }

    /**
     * @param requestListDatetime セットする requestListDatetime
     */
    public void setRequestListDatetime(Long requestListDatetime) {
        this.requestListDatetime = requestListDatetime;
    }

    /**
     * @return undispHowTo
     */
    public Boolean getUndispHowTo() {
        // When loaded by AppSettingDao, a null or unrecognised column value gives false here, not
        // null; the same holds for undispLicense and timezoneAuto.
        return undispHowTo;
    }

    /**
     * @param undispHowTo セットする undispHowTo
     */
    public void setUndispHowTo(Boolean undispHowTo) {
        // Null leaves the flag out of the written values, so the stored flag is kept.
        this.undispHowTo = undispHowTo;
    }

    /**
     * @return undispLicense
     */
    public Boolean getUndispLicense() {
        return undispLicense;
    }

    /**
     * @param undispLicense セットする undispLicense
     */
    public void setUndispLicense(Boolean undispLicense) {
        this.undispLicense = undispLicense;
    }

    /**
     * @return timezoneAuto
     */
    public Boolean getTimezoneAuto() {
      return timezoneAuto;
    }

    /**
     * @param timezoneAuto セットする timezoneAuto
     */
    public void setTimezoneAuto(Boolean timezoneAuto) {
      this.timezoneAuto = timezoneAuto;
    }

}
