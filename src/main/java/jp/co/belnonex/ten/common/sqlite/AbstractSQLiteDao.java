package jp.co.belnonex.ten.common.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.common.utils.SettingProperties;

/* <TEN>
 * File: AbstractSQLiteDao.java
 * Result of any database processing is returned as a list of entities.
 *
 * </TEN> */
public abstract class AbstractSQLiteDao<ENTITY extends ISQLiteEntity> extends SQLiteOpenHelper {

    /** DataBase Version */
    private static final int DB_VERSION = 3;
    /** DataBase FileName(path) */
    private static final String DB_NAME = SettingProperties.getInstance().getString("database.name");

    /**
     * Instantiates a new abstract SQLite dao.
     *
     * @param context the context
     */
    public AbstractSQLiteDao(final Context context) {
        // The database file name is read once, when the class loads, from the "database.name"
        // setting; a DB_VERSION higher than the stored version triggers onUpgrade.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        for (String sql : SQLiteTableCreator.getSqlCreateTables()) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Drops every table and recreates it, so all stored rows are lost on any version change.
        for (String sql : SQLiteTableCreator.getSqlDropTables()) {
            db.execSQL(sql);
        }
        // Rebuilds the schema through onCreate so that create and drop lists stay in step in one
        // place.
        onCreate(db);
    }

    /**
     * This method is a generic search method that returns complex specification.
     *
     * @param where the where
     * @param whereArgs the where args
     * @return results list
     */
    public final List<ENTITY> select(final String where, final String[] whereArgs) {
        return select(where, whereArgs, null, null, null);
    }

    /**
     * Retrieves all records.
     *
     * @return Record all
     */
    public final List<ENTITY> selectAll() {
        return select(null, null, null, null, null);
    }

    /**
     * This method is a generic search method that returns complex specification.
     *
     * @param selection the selection
     * @param selectionArgs the selection args
     * @param groupBy the group by
     * @param having the having
     * @param orderBy the order by
     * @return multiple records
     */
    public final List<ENTITY> select(final String selection, final String[] selectionArgs
                                    , final String groupBy, final String having, final String orderBy) {
        List<ENTITY> resultList = new ArrayList<ENTITY>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            // Even this read runs in a transaction; endTransaction in finally commits only if
            // setTransactionSuccessful was reached.
            db.beginTransaction();
            cursor = db.query(
                    getTableName(), null, selection, selectionArgs, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                resultList.add(this.createQueryResult(cursor));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Errors are swallowed, so an empty list can mean no rows or a failure; if the loop
            // throws, the list holds the rows read so far.
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
                // The database is closed after every call, so each method reopens it.
                db.close();
            }
        }
        return resultList;
    }

    /**
     * Execute a multiple record insert.
     *
     * @param entityList the entity list
     * @return row ID of the last inserted row
     */
    public final long insert(final List<ENTITY> entityList) {
        // Stays 0 for an empty list or when any insert fails.
        long rowId = 0;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            String tableName = this.getTableName();
            for (ENTITY entity : entityList) {
                // insertOrThrow makes any failing row abort the loop. The transaction is then
                // rolled back, so no rows are kept, and 0 is returned.
                rowId = db.insertOrThrow(
                        tableName, null, this.createContentValues(entity));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            rowId = 0;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return rowId;
    }

    /**
     * This method performs a single record insert.
     *
     * @param entity the entity
     * @return row ID of the inserted row, 0 on error
     */
    public final long insert(final ENTITY entity) {
        long rowId = 0;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            // On failure the exception is logged and 0 is returned.
            rowId = db.insertOrThrow(
                    this.getTableName(), null, this.createContentValues(entity));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return rowId;
    }

    /**
     * Perform a record update.
     *
     * @param entity the entity
     * @param where the where
     * @param whereArgs the where args
     * @return the number of affected records
     */
    public final long update(
            final ENTITY entity, final String where, final String[] whereArgs) {
        long count = 0;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            // This is a count of rows changed, not a row id, and is 0 on error.
            count = db.update(
                    this.getTableName(), this.createContentValues(entity), where, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return count;
    }

    /**
     * Perform a record delete.
     *
     * @param where the where
     * @param whereArgs the where args
     * @return the number of affected records
     */
    public final long delete(final String where, final String[] whereArgs) {
        long count = 0;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            // A null where clause deletes every row in the table.
            count = db.delete(
                    this.getTableName(), where, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return count;
    }

    /**
     * Conversion cursor to the result entity.
     *
     * @param cursor the cursor
     * @return result entity
     * @throws Exception the exception
     */
    private ENTITY createQueryResult(final Cursor cursor) throws Exception {
        // Lets the checked Exception from conversion propagate to the caller's catch block.
        return this.createResultEntity(cursor);
    }

    /**
     * Gets the table name.
     *
     * @return table name
     */
    protected abstract String getTableName();

    /**
     * Converts the entity to DB ContentValues.
     *
     * @param entity the entity
     * @return ContentValues
     */
    protected abstract ContentValues createContentValues(ENTITY entity);

    /**
     * The query result into an entity.
     *
     * @param cursor the cursor
     * @return Entity
     */
    protected abstract ENTITY createResultEntity(Cursor cursor);
}
