/*
 * Supplies the table SQL that AbstractSQLiteDao runs: onCreate executes the create list in order,
 * and onUpgrade runs the drop list and then onCreate, so any version change discards and rebuilds
 * both tables.
 */
package jp.co.belnonex.ten.common.sqlite;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.dao.MovieInfoDao;

public final class SQLiteTableCreator {

    private SQLiteTableCreator() {
    }

    /**
     * SQL for creating a table.
     * @return create table statements
     */
    public static final List<String> getSqlCreateTables() {
        // Each call builds a new list, so a caller may change it without affecting later calls.
        List<String> tables = new ArrayList<String>();
        tables.add(AppSettingDao.getSqlCreateTable());
        tables.add(MovieInfoDao.getSqlCreateTable());

        return tables;
    }

    /**
     * SQL table to delete.
     * @return drop table statements
     */
    public static final List<String> getSqlDropTables() {
        List<String> tables = new ArrayList<String>();
        // Drops follow the same table order as the creates.
        tables.add(AppSettingDao.getSqlDropTable());
        tables.add(MovieInfoDao.getSqlDropTable());

        return tables;
    }
}
