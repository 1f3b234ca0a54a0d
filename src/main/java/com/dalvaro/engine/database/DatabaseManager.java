/*
 * Owns the SQLite file through SQLiteOpenHelper and keeps a registry of tables keyed by name.
 * Registered tables are created when the database is first created, and on an upgrade every table
 * is dropped and recreated, discarding its rows. Connections are reference counted: openDatabase
 * increments the counter and returns the helper's writable database, while closeDB decrements it
 * and closes only at zero, so nested table calls share one open handle.
 */
package com.dalvaro.engine.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class DatabaseManager extends SQLiteOpenHelper {

    protected final Map<String, AbstractTable> tables = new HashMap<String, AbstractTable>();
    private final Context mContext;

    /**
     * Count of openDatabase calls not yet matched by closeDB.
     */
    public int mOpenedConnections = 0;

    public DatabaseManager(Context pContext, String pDatabaseName, int pVersion) {
        super(pContext, pDatabaseName, null, pVersion);
        mContext = pContext;
    }

    public void addTable(AbstractTable pTable) {
        // A second table with the same name replaces the first.
        tables.put(pTable.getTableName(), pTable);
    }

    public SQLiteDatabase openDatabase() {
        mOpenedConnections++;
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase pDB) {
        for (AbstractTable tbl : tables.values()) {
            tbl.onCreate(pDB);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase pDB, int pOldVersion, int pNewVersion) {
        for (AbstractTable tbl : tables.values()) {
            tbl.onDrop(pDB);
        }
        onCreate(pDB);
    }

    public void closeDB(SQLiteDatabase pDatabase) {
        mOpenedConnections--;
        if (mOpenedConnections == 0) {
            pDatabase.close();
        }
    }

    public void truncateAllTables() {
        for (AbstractTable tbl : tables.values()) {
            tbl.truncate();
        }
    }

    public void reset() {
        // Rows are deleted before the sequences are reset, so ids restart at 1.
        truncateAllTables();
        for (AbstractTable tbl : tables.values()) {
            tbl.resetAutoIncrement();
        }
    }

    public AbstractTable getTable(String pTableName) {
        return tables.get(pTableName);
    }

    protected Context getContext() {
        return mContext;
    }
}
