/*
 * Reads and writes APP_SETTING, a table whose one settings row has app_id equal to
 * AppSettingEntity.APP_ID (101). Every select, update and delete here goes to the base class with
 * the same WHERE and WHERE_COND pair, which matches only that row. The class overrides the base
 * class's getTableName, createResultEntity and createContentValues hooks. Each single-field update
 * starts from a fresh entity, and createContentValues skips null fields, so only app_id and the
 * chosen column are written. Flags are stored as the text true or false and parsed back when read.
 */
package jp.co.belnonex.ten.common.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import jp.co.belnonex.ten.common.sqlite.AbstractSQLiteDao;
import jp.co.belnonex.ten.common.sqlite.entities.AppSettingEntity;

/***********************************************************************
* クラス名         ：AppSettingDao
*
* 概要                     ：アプリ設定情報テーブル(APP_SETTING)処理
*
***********************************************************************/
public final class AppSettingDao extends
        AbstractSQLiteDao<AppSettingEntity> {

   /** テーブル名 */
   private static final String TABLE_NAME = "APP_SETTING";
   /** テーブルドロップ文 */
   private static final String DROP_TABLE = "drop table "
           + TABLE_NAME + ";";
   /** WHERE句 */
   private static final String WHERE = AppSettingEntity.COL_NAME_APP_ID + " = ?";
   /** 変動部に対して設定する文字列 */
   private static final String[] WHERE_COND = { String
           .valueOf(AppSettingEntity.APP_ID) };

   /**
    * The context goes straight to the base DAO; nothing else is set up here.
    */
   public AppSettingDao(Context context) {
       super(context);
   }

   /**
    * Produces create table APP_SETTING(app_id integer primary key,password text,timezone
    * text,speed_unit integer,req_list_datetime integer,undisp_how_to text,undisp_license
    * text,timezone_auto text); the three flag columns are text because the flags are written as
    * the words true and false.
    */
   public final static String getSqlCreateTable() {
       StringBuilder sqlBuilder = new StringBuilder();
       //テーブル作成文
       sqlBuilder.append("create table ").append(TABLE_NAME).append('(');
       // In SQLite an integer primary key column is an alias for the rowid, so the fixed id 101 is
       // the row key and a second row with that id is rejected.
       sqlBuilder.append(AppSettingEntity.COL_NAME_APP_ID).append(" integer primary key").append(',');
       sqlBuilder.append(AppSettingEntity.COL_NAME_PASSWORD).append(" text").append(',');
       sqlBuilder.append(AppSettingEntity.COL_NAME_TIMEZONE).append(" text").append(',');
       sqlBuilder.append(AppSettingEntity.COL_NAME_SPEED_UNIT).append(" integer").append(',');
       sqlBuilder.append(AppSettingEntity.COL_NAME_REQ_LIST_DATETIME).append(" integer").append(',');
       sqlBuilder.append(AppSettingEntity.COL_NAME_UNDISPLAYED_HOWTO).append(" text").append(',');
       sqlBuilder.append(AppSettingEntity.COL_NAME_UNDISPALYED_LICENSE).append(" text").append(',');
       sqlBuilder.append(AppSettingEntity.COL_NAME_TIMEZONE_AUTO_SETTING_ON).append(" text");
       sqlBuilder.append(')');
       return sqlBuilder.toString();
   }

   public final static String getSqlDropTable() {
       //テーブル削除文
       return DROP_TABLE;
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   protected AppSettingEntity createResultEntity(Cursor cursor) {
       // Columns are looked up by name, so their order in the table does not matter; the query
       // must still return all eight.
       AppSettingEntity entity = new AppSettingEntity();

       entity.setAppId(cursor.getInt(cursor.getColumnIndex(
               AppSettingEntity.COL_NAME_APP_ID)));
       entity.setPassword(cursor.getString(cursor.getColumnIndex(
               AppSettingEntity.COL_NAME_PASSWORD)));
       entity.setTimezone(cursor.getString(cursor.getColumnIndex(
               AppSettingEntity.COL_NAME_TIMEZONE)));
       entity.setSpeedUnit(cursor.getInt(cursor.getColumnIndex(
               AppSettingEntity.COL_NAME_SPEED_UNIT)));
       entity.setRequestListDatetime(cursor.getLong(cursor.getColumnIndex(
               AppSettingEntity.COL_NAME_REQ_LIST_DATETIME)));
       // Boolean.valueOf gives true only for the text true, in any letter case. False, null or any
       // other text reads as false, so an unset flag column comes back as false, not null.
       entity.setUndispHowTo(Boolean.valueOf(cursor.getString(cursor.getColumnIndex(
               AppSettingEntity.COL_NAME_UNDISPLAYED_HOWTO))));
       entity.setUndispLicense(Boolean.valueOf(cursor.getString(cursor.getColumnIndex(
               AppSettingEntity.COL_NAME_UNDISPALYED_LICENSE))));
       entity.setTimezoneAuto(Boolean.valueOf(cursor.getString(cursor.getColumnIndex(
               AppSettingEntity.COL_NAME_TIMEZONE_AUTO_SETTING_ON))));
       return entity;
   }


   /**
    * Each update method works the same way: a new entity holds the default app id 101 plus one
    * value. The base update then applies app_id and that column to the row where app_id = 101. For
    * example, updateSpeedUnit(2) writes speed_unit "2" and app_id "101".
    */
   public final long updateSpeedUnit(int speedUnit) {
       AppSettingEntity entity = new AppSettingEntity();
       entity.setSpeedUnit(speedUnit);
       return super.update(entity, WHERE, WHERE_COND);
   }

   /**
    * A null argument leaves only app_id in the values, so the stored password is kept, not
    * cleared; the same holds for updateTimezone.
    */
   public final long updatePassword(String password) {
       AppSettingEntity entity = new AppSettingEntity();
       entity.setPassword(password);
       return super.update(entity, WHERE, WHERE_COND);
   }

   public final long updateReqListDatetime(long reqListDatetime) {
       AppSettingEntity entity = new AppSettingEntity();
       entity.setRequestListDatetime(reqListDatetime);
       return super.update(entity, WHERE, WHERE_COND);
   }

   public final long updateTimezone(String timezone) {
       AppSettingEntity entity = new AppSettingEntity();
       entity.setTimezone(timezone);
       return super.update(entity, WHERE, WHERE_COND);
   }

   public final long updateDispHowTo(boolean undispHowTo) {
       AppSettingEntity entity = new AppSettingEntity();
       entity.setUndispHowTo(undispHowTo);
       return super.update(entity, WHERE, WHERE_COND);
   }

   public final long updateDispLicense(boolean undispLicense) {
       AppSettingEntity entity = new AppSettingEntity();
       entity.setUndispLicense(undispLicense);
       return super.update(entity, WHERE, WHERE_COND);
   }

   public final long updateTimezoneAuto(boolean timezoneAuto) {
      AppSettingEntity entity = new AppSettingEntity();
      entity.setTimezoneAuto(timezoneAuto);
      return super.update(entity, WHERE, WHERE_COND);
   }

   /**
    * アプリ設定データの検索を行う。
    * @return アプリ設定データ
    */
   public final AppSettingEntity select() {

       // The app_id filter matches at most one row, because app_id is the primary key.
       List<AppSettingEntity> resultList = super.select(WHERE, WHERE_COND);

       // Before any settings row exists this returns null, so callers must handle that case.
       if (resultList.size() == 0) {
           return null;
       } else {
           return resultList.get(0);
       }
   }

   /**
    * アプリ設定データの削除を行う。
    * @return 削除された行数
    */
   public final long delete() {
      // Removes the settings row through the same filter; after this, select returns null.
      return super.delete(WHERE, WHERE_COND);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected String getTableName() {
       return TABLE_NAME;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected ContentValues createContentValues(AppSettingEntity entity) {
       ContentValues ret = new ContentValues();
       // Every new entity starts with appId 101, so app_id is written unless a caller has set it
       // to null.
       if(entity.getAppId() != null) {
           ret.put(AppSettingEntity.COL_NAME_APP_ID, entity.getAppId().toString());
       }
       if(entity.getPassword() != null) {
           ret.put(AppSettingEntity.COL_NAME_PASSWORD, entity.getPassword());
       }
       if(entity.getTimezone() != null) {
           ret.put(AppSettingEntity.COL_NAME_TIMEZONE, entity.getTimezone());
       }
       if(entity.getSpeedUnit() != null) {
           // Numbers are written as decimal text; the integer affinity of the column turns
           // well-formed numeric text back into an integer.
           ret.put(AppSettingEntity.COL_NAME_SPEED_UNIT, entity.getSpeedUnit().toString());
       }
       if(entity.getRequestListDatetime() != null) {
           ret.put(AppSettingEntity.COL_NAME_REQ_LIST_DATETIME, entity.getRequestListDatetime().toString());
       }
       if(entity.getUndispHowTo() != null) {
           // Boolean.toString yields true or false, the form that createResultEntity parses back.
           ret.put(AppSettingEntity.COL_NAME_UNDISPLAYED_HOWTO, entity.getUndispHowTo().toString());
       }
       if(entity.getUndispLicense() != null) {
           ret.put(AppSettingEntity.COL_NAME_UNDISPALYED_LICENSE, entity.getUndispLicense().toString());
       }
       if(entity.getTimezoneAuto() != null) {
           ret.put(AppSettingEntity.COL_NAME_TIMEZONE_AUTO_SETTING_ON, entity.getTimezoneAuto().toString());
       }
       return ret;
   }
}
