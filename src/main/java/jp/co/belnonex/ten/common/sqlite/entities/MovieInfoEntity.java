/*
 * Holds one MOVIE_INFO row as nullable wrapper fields, each tagged with @TableColumn giving its
 * column name and declared type. The class also publishes the column names that MovieInfoDao uses
 * for its DDL and cursor lookups. ssid, listType and rowId form the table's primary key, and ssid,
 * listType, detectDate and pictureName form its unique key, so those fields decide which row an
 * entity stands for. The picture name, movie path and thumbnail path each come in two sets, and
 * the second set's names add _2 to the first set's base names. Null means unset: MovieInfoDao
 * leaves null fields out of what it writes.
 */
package jp.co.belnonex.ten.common.sqlite.entities;

import jp.co.belnonex.ten.common.sqlite.ISQLiteEntity;

public final class MovieInfoEntity implements ISQLiteEntity {

    /** SSID列名 */
    public static final String COL_NAME_SSID = "ssid";

    /** リストタイプ列名 */
    public static final String COL_NAME_LIST_TYPE = "list_type";

    /** ROW ID列名 */
    public static final String COL_NAME_ROW_ID = "row_id";

    /** イベントタイプ列名 */
    public static final String COL_NAME_EVENT_TYPE = "event_type";

    /** イベント発生日時列名 */
    public static final String COL_NAME_DETECT_DATE = "detect_date";

    /** トリガータイプ列名 */
    public static final String COL_NAME_TRIGGER_TYPE = "trigger_type";

    /** 写真ID列名 */
    public static final String COL_NAME_PICTURE_ID = "picture_id";

    /** 写真名のベース名 */
    static final String BASE_NAME_PICTURE = "picture_name";
    /** 動画ファイルパスのベース名 */
    static final String BASE_NAME_FILE_PATH_MOVIE = "file_path_movie";
    /** サムネイルファイルパスのベース名 */
    static final String BASE_NAME_FILE_PATH_THUMB = "file_path_thumb";

    /** 写真名列名 */
    public static final String COL_NAME_PICTURE_NAME = BASE_NAME_PICTURE;
    /** 動画ファイルパス列名 */
    public static final String COL_NAME_FILE_PATH_MOVIE = BASE_NAME_FILE_PATH_MOVIE;
    /** サムネイルファイルパス列名 */
    public static final String COL_NAME_FILE_PATH_THUMB = BASE_NAME_FILE_PATH_THUMB;

    /**
     * The second-set names are the base names plus _2, giving picture_name_2, file_path_movie_2
     * and file_path_thumb_2. Changing a base name renames the column in both sets.
     */
    public static final String COL_NAME_PICTURE_NAME_2 = BASE_NAME_PICTURE + "_2";
    public static final String COL_NAME_FILE_PATH_MOVIE_2 = BASE_NAME_FILE_PATH_MOVIE + "_2";
    public static final String COL_NAME_FILE_PATH_THUMB_2 = BASE_NAME_FILE_PATH_THUMB + "_2";

    /**
     * These four columns have no shared base name, so each name is spelled out directly.
     */
    public static final String COL_NAME_EVENT_TIMESTAMP = "event_timestamp";
    public static final String COL_NAME_FRAME_NO = "frame_no";
    public static final String COL_NAME_FILE_INDEX = "file_index";
    public static final String COL_NAME_CHECK_STATE = "check_state";

    /**
     * Part of both the primary key and the unique key.
     */
    @TableColumn(colName = COL_NAME_SSID, dataType = DataTypes.TEXT)
    private String ssid = null;

    /**
     * A Byte because MovieInfoDao narrows the stored int to byte, so only -128 to 127 round-trip;
     * the same applies to eventType, triggerType and pictureId.
     */
    @TableColumn(colName = COL_NAME_LIST_TYPE, dataType = DataTypes.INTEGER)
    private Byte listType = null;

    /**
     * The third part of the primary key; it only has to be unique within one ssid and list type.
     */
    @TableColumn(colName = COL_NAME_ROW_ID, dataType = DataTypes.INTEGER)
    private Integer rowId = null;

    /**
     * Part of the unique key. The field comes before eventType, although the table lists
     * event_type first; MovieInfoDao looks columns up by name, not by position.
     */
    @TableColumn(colName = COL_NAME_DETECT_DATE, dataType = DataTypes.INTEGER)
    private Long detectDate = null;

    @TableColumn(colName = COL_NAME_EVENT_TYPE, dataType = DataTypes.INTEGER)
    private Byte eventType = null;

    @TableColumn(colName = COL_NAME_TRIGGER_TYPE, dataType = DataTypes.INTEGER)
    private Byte triggerType = null;

    @TableColumn(colName = COL_NAME_PICTURE_ID, dataType = DataTypes.INTEGER)
    private Byte pictureId = null;

    /**
     * Part of the unique key; as SQLite treats NULLs as distinct, a null name never clashes with
     * another row on that key.
     */
    @TableColumn(colName = COL_NAME_PICTURE_NAME, dataType = DataTypes.TEXT)
    private String pictureName = null;

    @TableColumn(colName = COL_NAME_FILE_PATH_MOVIE, dataType = DataTypes.TEXT)
    private String filePathMovie = null;

    @TableColumn(colName = COL_NAME_FILE_PATH_THUMB, dataType = DataTypes.TEXT)
    private String filePathThumb = null;

    /**
     * The second set of picture name, movie path and thumbnail path. MovieInfoDao reads and writes
     * it the same way as the first set, and it has no key role.
     */
    @TableColumn(colName = COL_NAME_PICTURE_NAME_2, dataType = DataTypes.TEXT)
    private String pictureName2 = null;

    @TableColumn(colName = COL_NAME_FILE_PATH_MOVIE_2, dataType = DataTypes.TEXT)
    private String filePathMovie2 = null;

    @TableColumn(colName = COL_NAME_FILE_PATH_THUMB_2, dataType = DataTypes.TEXT)
    private String filePathThumb2 = null;

    /**
     * A Long like detectDate, but MovieInfoDao writes it as a Long value rather than as decimal
     * text.
     */
    @TableColumn(colName = COL_NAME_EVENT_TIMESTAMP, dataType = DataTypes.INTEGER)
    private Long eventTimestamp = null;

    /**
     * frameNo, fileIndex and checkState are plain Integers read with getInt and have no key role.
     */
    @TableColumn(colName = COL_NAME_FRAME_NO, dataType = DataTypes.INTEGER)
    private Integer frameNo = null;

    @TableColumn(colName = COL_NAME_FILE_INDEX, dataType = DataTypes.INTEGER)
    private Integer fileIndex = null;

    @TableColumn(colName = COL_NAME_CHECK_STATE, dataType = DataTypes.INTEGER)
    private Integer checkState = null;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        // Changing ssid, listType or rowId makes the entity match a different primary-key row.
        this.ssid = ssid;
    }

    public Byte getListType() {
        return listType;
    }

    public void setListType(Byte listType) {
        this.listType = listType;
    }

    public Integer getRowId() {
        return rowId;
    }

    public void setRowId(Integer rowId) {
        this.rowId = rowId;
    }

    public Long getDetectDate() {
        return detectDate;
    }

    public void setDetectDate(Long detectDate) {
        this.detectDate = detectDate;
    }

    public Byte getEventType() {
        return eventType;
    }

    public void setEventType(Byte eventType) {
        this.eventType = eventType;
    }

    public Byte getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(Byte triggerType) {
        this.triggerType = triggerType;
    }

    public Byte getPictureId() {
        return pictureId;
    }

    public void setPictureId(Byte pictureId) {
        this.pictureId = pictureId;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        // Together with ssid, listType and detectDate, this value is checked by the unique key
        // when a row is written.
        this.pictureName = pictureName;
    }

    public String getFilePathMovie() {
        return filePathMovie;
    }

    public void setFilePathMovie(String filePathMovie) {
        this.filePathMovie = filePathMovie;
    }

    public String getFilePathThumb() {
        return filePathThumb;
    }

    public void setFilePathThumb(String filePathThumb) {
        this.filePathThumb = filePathThumb;
    }

    public String getPictureName2() {
        return pictureName2;
    }

    public void setPictureName2(String pictureName2) {
        this.pictureName2 = pictureName2;
    }

    public String getFilePathMovie2() {
        return filePathMovie2;
    }

    public void setFilePathMovie2(String filePathMovie2) {
        this.filePathMovie2 = filePathMovie2;
    }

    public String getFilePathThumb2() {
        return filePathThumb2;
    }

    public void setFilePathThumb2(String filePathThumb2) {
        this.filePathThumb2 = filePathThumb2;
    }

    public Long getEventTimestamp() {
        return eventTimestamp;
    }

    public void setEventTimestamp(Long eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
    }

    public Integer getFrameNo() {
        return frameNo;
    }

    public void setFrameNo(Integer frameNo) {
        this.frameNo = frameNo;
    }

    public Integer getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(Integer fileIndex) {
        this.fileIndex = fileIndex;
    }

    public Integer getCheckState() {
        return checkState;
    }

    public void setCheckState(Integer checkState) {
        this.checkState = checkState;
    }
}
