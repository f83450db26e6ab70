/*
 * Maps rows of the MOVIE_INFO table to and from MovieInfoEntity. getSqlCreateTable defines
 * seventeen columns. They have a composite primary key on ssid, list_type and row_id and a second
 * unique key on ssid, list_type, detect_date and picture_name. getSqlDropTable returns the
 * matching drop statement. The class overrides the hooks that turn a cursor row into an entity and
 * an entity into ContentValues; it declares no queries of its own, so selects, inserts, updates
 * and deletes use the inherited base class methods.
 */
package jp.co.belnonex.ten.common.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jp.co.belnonex.ten.common.sqlite.AbstractSQLiteDao;
import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;

public class MovieInfoDao extends
        AbstractSQLiteDao<MovieInfoEntity> {

    private static final String TABLE_NAME = "MOVIE_INFO";
    private static final String DROP_TABLE = "drop table "
           + TABLE_NAME + ";";

    /**
     * The context goes straight to the base DAO.
     */
    public MovieInfoDao(Context context) {
        super(context);
    }

    /**
     * Produces create table MOVIE_INFO(ssid text,list_type integer,...,check_state integer,primary
     * key (ssid, list_type, row_id),unique (ssid, list_type, detect_date, picture_name)). Every
     * column clause, including the last, ends with a comma, so the table constraints can follow
     * directly.
     */
    public final static String getSqlCreateTable() {
        StringBuilder sqlBuilder = new StringBuilder();
        //テーブル作成文
        sqlBuilder.append("create table ").append(TABLE_NAME).append('(');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_SSID).append(" text").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_LIST_TYPE).append(" integer").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_ROW_ID).append(" integer").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_EVENT_TYPE).append(" integer").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_DETECT_DATE).append(" integer").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_TRIGGER_TYPE).append(" integer").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_PICTURE_ID).append(" integer").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_PICTURE_NAME).append(" text").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_FILE_PATH_MOVIE).append(" text").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_FILE_PATH_THUMB).append(" text").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_PICTURE_NAME_2).append(" text").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_FILE_PATH_MOVIE_2).append(" text").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_FILE_PATH_THUMB_2).append(" text").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_EVENT_TIMESTAMP).append(" integer").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_FRAME_NO).append(" integer").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_FILE_INDEX).append(" integer").append(',');
        sqlBuilder.append(MovieInfoEntity.COL_NAME_CHECK_STATE).append(" integer").append(',');

        // A row is identified by ssid, list_type and row_id together, so the same row_id can
        // repeat under another ssid or list type.
        sqlBuilder.append("primary key (");
        sqlBuilder.append(MovieInfoEntity.COL_NAME_SSID).append(", ");
        sqlBuilder.append(MovieInfoEntity.COL_NAME_LIST_TYPE).append(", ");
        sqlBuilder.append(MovieInfoEntity.COL_NAME_ROW_ID).append(')');

        // Separates the primary key clause from the unique clause; removing it makes the statement
        // invalid.
        sqlBuilder.append(',');

        // No two rows with the same ssid and list type may share both detect_date and
        // picture_name. SQLite treats NULLs as distinct in unique constraints, so a row with a
        // null picture_name or detect_date never clashes on this key.
        sqlBuilder.append("unique (");
        sqlBuilder.append(MovieInfoEntity.COL_NAME_SSID).append(", ");
        sqlBuilder.append(MovieInfoEntity.COL_NAME_LIST_TYPE).append(", ");
        sqlBuilder.append(MovieInfoEntity.COL_NAME_DETECT_DATE).append(", ");
        sqlBuilder.append(MovieInfoEntity.COL_NAME_PICTURE_NAME).append(')');

        // Closes the column list that was opened after the table name.
        sqlBuilder.append(')');

        return sqlBuilder.toString();
   }

   public final static String getSqlDropTable() {
       //テーブル削除文
       return DROP_TABLE;
   }

    @Override
    protected MovieInfoEntity createResultEntity(Cursor cursor) {
        // Every column is looked up by name, so the order of the columns in the table does not
        // matter here.
        MovieInfoEntity entity = new MovieInfoEntity();

        entity.setSsid(cursor.getString(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_SSID)));
        // list_type, event_type, trigger_type and picture_id are read as int and narrowed to byte,
        // so only values from -128 to 127 come back unchanged. A stored 200 reads back as -56 (200
        // - 256).
        entity.setListType((byte)cursor.getInt(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_LIST_TYPE)));
        // row_id is boxed explicitly with Integer.valueOf; the other int columns rely on
        // autoboxing, with the same result.
        entity.setRowId(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_ROW_ID))));
        entity.setEventType((byte)cursor.getInt(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_EVENT_TYPE)));
        // detect_date and event_timestamp are read with getLong, so values beyond the int range
        // come back intact.
        entity.setDetectDate(cursor.getLong(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_DETECT_DATE)));
        entity.setTriggerType((byte)cursor.getInt(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_TRIGGER_TYPE)));
        entity.setPictureId((byte)cursor.getInt(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_PICTURE_ID)));
        entity.setPictureName(cursor.getString(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_PICTURE_NAME)));
        entity.setFilePathMovie(cursor.getString(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_FILE_PATH_MOVIE)));
        entity.setFilePathThumb(cursor.getString(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_FILE_PATH_THUMB)));
        entity.setPictureName2(cursor.getString(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_PICTURE_NAME_2)));
        entity.setFilePathMovie2(cursor.getString(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_FILE_PATH_MOVIE_2)));
        entity.setFilePathThumb2(cursor.getString(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_FILE_PATH_THUMB_2)));
        entity.setEventTimestamp(cursor.getLong(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_EVENT_TIMESTAMP)));
        entity.setFrameNo(cursor.getInt(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_FRAME_NO)));
        entity.setFileIndex(cursor.getInt(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_FILE_INDEX)));
        entity.setCheckState(cursor.getInt(cursor.getColumnIndex(
                MovieInfoEntity.COL_NAME_CHECK_STATE)));

        return entity;
    }

    @Override
    protected ContentValues createContentValues(MovieInfoEntity entity) {
        // Only non-null fields go into the values, so a partly filled entity gives values for just
        // the columns it sets.
        ContentValues ret = new ContentValues();
        if(entity.getSsid() != null) {
            ret.put(MovieInfoEntity.COL_NAME_SSID, entity.getSsid());
        }
        if(entity.getListType() != null) {
            // The Byte and Integer fields go in through the numeric put overloads, so they are
            // stored as numbers, not text.
            ret.put(MovieInfoEntity.COL_NAME_LIST_TYPE, entity.getListType());
        }
        if(entity.getRowId() != null) {
            ret.put(MovieInfoEntity.COL_NAME_ROW_ID, entity.getRowId());
        }
        if(entity.getEventType() != null) {
            ret.put(MovieInfoEntity.COL_NAME_EVENT_TYPE, entity.getEventType());
        }
        if(entity.getDetectDate() != null) {
            // Only detect_date is written as decimal text; event_timestamp goes in as a Long. The
            // integer affinity of both columns stores both as integers, so getLong reads them the
            // same way.
            ret.put(MovieInfoEntity.COL_NAME_DETECT_DATE, entity.getDetectDate().toString());
        }
        if(entity.getTriggerType() != null) {
            ret.put(MovieInfoEntity.COL_NAME_TRIGGER_TYPE, entity.getTriggerType());
        }
        if(entity.getPictureId() != null) {
            ret.put(MovieInfoEntity.COL_NAME_PICTURE_ID, entity.getPictureId());
        }
        if(entity.getPictureName() != null) {
            ret.put(MovieInfoEntity.COL_NAME_PICTURE_NAME, entity.getPictureName());
        }
        if(entity.getFilePathMovie() != null) {
            ret.put(MovieInfoEntity.COL_NAME_FILE_PATH_MOVIE, entity.getFilePathMovie());
        }
        if(entity.getFilePathThumb() != null) {
            ret.put(MovieInfoEntity.COL_NAME_FILE_PATH_THUMB, entity.getFilePathThumb());
        }
        if(entity.getPictureName2() != null) {
            ret.put(MovieInfoEntity.COL_NAME_PICTURE_NAME_2, entity.getPictureName2());
        }
        if(entity.getFilePathMovie2() != null) {
            ret.put(MovieInfoEntity.COL_NAME_FILE_PATH_MOVIE_2, entity.getFilePathMovie2());
        }
        if(entity.getFilePathThumb2() != null) {
            ret.put(MovieInfoEntity.COL_NAME_FILE_PATH_THUMB_2, entity.getFilePathThumb2());
        }
        if(entity.getEventTimestamp() != null) {
            ret.put(MovieInfoEntity.COL_NAME_EVENT_TIMESTAMP, entity.getEventTimestamp());
        }
        if(entity.getFrameNo() != null) {
            ret.put(MovieInfoEntity.COL_NAME_FRAME_NO, entity.getFrameNo());
        }
        if(entity.getFileIndex() != null) {
            ret.put(MovieInfoEntity.COL_NAME_FILE_INDEX, entity.getFileIndex());
        }
        if(entity.getCheckState() != null) {
            ret.put(MovieInfoEntity.COL_NAME_CHECK_STATE, entity.getCheckState());
        }

        return ret;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}
