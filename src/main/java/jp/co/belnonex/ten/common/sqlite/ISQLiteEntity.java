/*
 * Marker type that bounds AbstractSQLiteDao entities, plus a column annotation typed by SQLite's
 * storage classes.
 */
package jp.co.belnonex.ten.common.sqlite;

public interface ISQLiteEntity {
    @interface TableColumn {
        /** column data type */
        DataTypes dataType();
        /** column name */
        String colName();
    }
    enum DataTypes {
        NULL, INTEGER, REAL, TEXT, BLOB
    }
}
